/*
 * Compresses one image file with the Luban library into the directory from
 * PathUtils.getCompressDir() and passes the compressed file's path to the view.
 */
package com.mobile.common.presenter;

import com.mobile.common.util.PathUtils;
import com.mobile.common.view.CompressPhotoView;
import com.mobile.scaffold.presenter.BasePresenterImpl;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CompressPhotoPresenter<V extends CompressPhotoView> extends BasePresenterImpl<V> {
    public CompressPhotoPresenter(V mView) {
        super(mView);
    }

    /**
     * Uses an ignoreBy threshold of 500 and turns off setFocusAlpha; launch() starts the
     * compression.
     */
    public void compress(String cropPhotoPath) {
        Luban.with(mBaseActivity).load(cropPhotoPath) // 传人要压缩的图片
                .ignoreBy(500).setTargetDir(PathUtils.getCompressDir())
                .setFocusAlpha(false)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The view receives the absolute path of the compressed output file, not
                        // the original path.
                        mView.compressPhotoOk(file.getAbsolutePath());
                    }

                    // Start and error callbacks are empty, so when compression fails the view gets
                    // no callback at all.
                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }
}
