package com.mobile.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照文件
 */
public class CameraFileUtil {

    /**
     * Opens the camera for a result, writing into fileName in the app's files folder, and returns
     * that file's path at once.
     */
    public static String openCamera(Activity activity, String fileName, int requestCode) {
        File file = new File(activity.getFilesDir(), fileName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file_provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }
}
