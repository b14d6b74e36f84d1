/*
 * Downloads an APK through the system DownloadManager into the public Downloads directory and
 * opens the package installer when a download finishes. start launches the service, as a
 * foreground service on Android 8.0+, where onCreate posts the notification this needs.
 * onStartCommand registers a receiver for download-complete broadcasts, then queues the URL unless
 * a running download already matches the file name. The receiver looks up the finished file,
 * builds an install intent (a FileProvider URI on 7.0+, a file URI before) and stops the service.
 */
package com.mobile.punch.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.mobile.punch.R;

import java.io.File;

/**
 * 1.下载新版apk到系统默认的下载目录
 * <p>
 * 2.下载完成发送系统广播：DownloadManager.ACTION_DOWNLOAD_COMPLETE
 * <p>
 * 3.接收广播，安装最新版本的apk
 * <p>
 * 4.适配7.0
 * <p>
 */
public class DownloadAppService extends Service {
    /**
     * apk Name
     */
    private String fileName;
    /**
     * Replaced on each start command and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;

    static public void start(Context context, String downUrl) {
        Intent intent = new Intent(context, DownloadAppService.class);
        intent.putExtra("downUrl", downUrl);
        // A service started with startForegroundService has to call startForeground soon after,
        // which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 是否重复下载
     *
     * @param downloadManager 下载
     */
    private boolean isDownloading(DownloadManager downloadManager) {
        // Scans running downloads and matches any whose local path contains fileName without its
        // extension. Example: fileName "app-1.2.apk" gives "app-1.2", which matches
        // ".../Download/app-1.2.apk". A name with no dot is used whole. It depends on download()
        // setting fileName first.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        while (cursor.moveToNext()) {
            String path = getLocalPath(cursor);
            if (!TextUtils.isEmpty(fileName) && path.contains(fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf(".")))) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    private String getLocalPath(Cursor cursor) {
        String path;
        // On 7.0+ it takes the path from the local URI column, giving "" when that is null. On
        // older versions it reads the local filename column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            path = localUri != null ? Uri.parse(localUri).getPath() : "";
        } else {
            path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        return path;
    }

    /**
     * 只要收到广播 则执行安装逻辑
     *
     * @param context    上下文
     * @param downLoadId 对应id
     */
    private void openApk(Context context, long downLoadId) {
        // Finds the download by id. With no matching row or no path it returns without starting
        // the installer.
        String path;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query baseQuery = new DownloadManager.Query();
        baseQuery.setFilterById(downLoadId);
        Cursor cursor = downloadManager.query(baseQuery);
        if (cursor.moveToFirst()) {
            path = getLocalPath(cursor);
        } else {
            path = "";
        }
        cursor.close();
        if (TextUtils.isEmpty(path)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(path);
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".file_provider",
                    apk);
            //Granting Temporary Permissions to a URI
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private void download(String downUrl) {
        // Empty or null URLs are ignored and nothing is queued.
        if ("".equals(downUrl) || downUrl == null) return;
        //创建下载任务
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        request.setMimeType("application/vnd.android.package-archive");
        fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(getResources().getString(R.string.app_name));
        // If a matching download is already running, this request is dropped, and the receiver
        // waits for the running one to complete instead.
        if (!isDownloading(downloadManager)) {
            downloadManager.enqueue(request);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // On 8.0+ it creates a low-importance channel and enters the foreground with a
        // notification on it. If the NotificationManager is null, it returns without doing either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "xxx";
            String channelName = "xxx";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (service == null) return;
            service.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();
            startForeground(101, notification);
        }
    }

    @Override
    public void onDestroy() {
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The previous receiver is removed before a new one is made, so repeated start commands
        // leave only one receiver to launch the installer.
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when the broadcast carries no id, and such broadcasts skip the
                // install.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1) {
                    openApk(context, downloadId);
                }
                // The service stops after the first completion broadcast, whether or not an
                // installer was opened.
                stopSelf();
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //动态注册一个广播
        registerReceiver(downloadReceiver, filter);
        // A START_STICKY restart can deliver a null intent. In that case the receiver is
        // registered but no download is queued.
        if (intent != null && intent.getStringExtra("downUrl") != null) {
            download(intent.getStringExtra("downUrl"));
        }
        return START_STICKY;
    }
}
