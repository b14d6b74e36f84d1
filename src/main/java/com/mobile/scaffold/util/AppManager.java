/*
 * Holds process-wide configuration and looks up facts about the running app. One eagerly created
 * singleton keeps the build type, interceptor, error handler, DNS and timeout that callers set and
 * later read back. Static helpers find the running Application by reflection and derive from it
 * the version name, the app label, and whether the current process is not the main one.
 */
package com.mobile.scaffold.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mobile.scaffold.interfaces.ScaffoldSubscribeError;

import okhttp3.Dns;
import okhttp3.Interceptor;

/**
 * 脚手架全局配置
 */
public class AppManager {
    /**
     * Created together with the class, so every getInstance call returns this same object and all
     * callers share its fields.
     */
    private static final AppManager INSTANCE = new AppManager();

    private String buildType = "release";
    private Interceptor platformInterceptor;
    private ScaffoldSubscribeError subscribeError;
    /**
     * Stays 30 until setRequestTimeOut changes it; the setter checks no range.
     */
    private int requestTimeOut = 30;
    private Dns platformDns;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * The running Application, as the framework knows it.
     */
    public static Application getApp() {
        try {
            // Reaches the framework's hidden ActivityThread.currentApplication by reflection, so
            // callers need no Context; any reflection failure is rethrown as
            // IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCurrentVersionName() {
        try {
            // A package the manager cannot find yields an empty string rather than an exception,
            // so the user agent would then show an empty version.
            return getApp().getPackageManager().getPackageInfo(getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName() {
        return getApp().getApplicationInfo().loadLabel(getApp().getPackageManager()).toString();
    }

    /**
     * True when this process is not the app's main process (named after the package).
     */
    public static boolean isInOtherProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        // A missing service, a null process list or a pid absent from the list all fall through to
        // false, as the main process does.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    // For example, a process named with a ':push' suffix after the package
                    // compares unequal, so the method returns true.
                    return !context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public void init(String buildType) {
        this.buildType = buildType;
    }

    public boolean isBuildDebug() {
        // Only the exact lowercase "debug" counts; "Debug", "release" or a null set through init
        // all return false.
        return "debug".equals(buildType);
    }

    public Interceptor getPlatformInterceptor() {
        return platformInterceptor;
    }

    public void setPlatformInterceptor(Interceptor platformInterceptor) {
        this.platformInterceptor = platformInterceptor;
    }

    public ScaffoldSubscribeError getSubscribeError() {
        return subscribeError;
    }

    public void setSubscribeError(ScaffoldSubscribeError subscribeError) {
        this.subscribeError = subscribeError;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public void setRequestTimeOut(int requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    public Dns getPlatformDns() {
        return platformDns;
    }

    public void setPlatformDns(Dns platformDns) {
        this.platformDns = platformDns;
    }
}
