package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for Qiniu's UploadManager (its storage service can't be had): a form upload
 * (token, key, file) to the local server's /upload, whose origin is the "app.server" system
 * property. The handler runs on the main thread.
 */
public final class UploadManager {
    private final OkHttpClient client;
    private final ExecutorService tasks;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
        tasks = Executors.newFixedThreadPool(config.concurrentTaskCount, r -> {
            Thread t = new Thread(r, "qiniu-upload");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Unlike Qiniu, which reads extra parameters, a MIME type and progress callbacks from options,
     * this stub ignores it.
     */
    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        tasks.execute(() -> {
            ResponseInfo info = upload(new File(filePath), key, token);
            main.post(() -> handler.complete(key, info, info.response));
        });
    }

    private ResponseInfo upload(File file, String key, String token) {
        String origin = System.getProperty("app.server");
        if (origin == null || origin.isEmpty()) return new ResponseInfo(ResponseInfo.InvalidArgument, "no upload host: app.server is not set", null);
        if (token == null || token.isEmpty()) return new ResponseInfo(ResponseInfo.InvalidToken, "invalid token", null);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        if (key != null) body.addFormDataPart("key", key);
        // A missing or unreadable file fails while the body is written and comes back as
        // NetworkError, where Qiniu reports a file error; an empty file is sent, where Qiniu
        // refuses it as zero size.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(origin + "/upload").post(body.build()).build();
        try (Response r = client.newCall(request).execute()) {
            String text = r.body() != null ? r.body().string() : "";
            JSONObject json = text.isEmpty() ? null : new JSONObject(text);
            String error = r.isSuccessful() ? null : json != null ? json.optString("error", r.message()) : r.message();
            return new ResponseInfo(r.code(), error, json);
        } catch (IOException | JSONException e) {
            return new ResponseInfo(ResponseInfo.NetworkError, e.toString(), null);
        }
    }
}
