/*
 * Builds a map of multipart bodies keyed by part name. The File overloads send the file as
 * multipart/form-data, optionally wrapped in ProgressRequestBody. The String overload sends JSON
 * text.
 */
package com.mobile.scaffold.net;

import com.mobile.scaffold.net.progress.ProgressListener;
import com.mobile.scaffold.net.progress.ProgressRequestBody;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 上传文件或头像数据
 */
public class ApiPartParams extends HashMap<String, RequestBody> {


    /**
     * A file name without a dot gives a part name without a suffix.
     */
    public void with(String key, File file) {
        final String fileName = file.getName();
        String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The key carries the rest of the disposition header. Key "avatar" with file "me.png" at
        // millisecond 1234 yields the header name="avatar"; filename="1234.png". The server
        // therefore gets a timestamp name, and two calls with the same key only collide within the
        // same millisecond.
        put(key + "\"; filename=\"" + System.currentTimeMillis() + suffix, fileBody);
    }

    public void with(String key, File file, ProgressListener progressListener) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ProgressRequestBody body = new ProgressRequestBody(fileBody, progressListener);
        final String fileName = file.getName();
        String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
        put(key + "\"; filename=\"" + System.currentTimeMillis() + suffix, body);
    }

    public void with(String key, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        put(key, body);
    }
}
