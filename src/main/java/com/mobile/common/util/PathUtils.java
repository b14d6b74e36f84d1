/*
 * Returns the path of the folder for compressed images inside the app cache dir.
 */
package com.mobile.common.util;

import com.mobile.common.BaseApplication;

import java.io.File;

public class PathUtils {

    /**
     * 压缩图片目录，不存在则创建
     */
    public static String getCompressDir() {
        File dir = new File(BaseApplication.context.getCacheDir(), "compress");
        // mkdirs returns false when the folder already exists. That result is ignored, so the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
