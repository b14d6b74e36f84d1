/*
 * Sets up Bugly crash reporting so that only the app's main process uploads reports.
 * initCrashReport reads the current process name from /proc/<pid>/cmdline through readProcessName
 * and compares it with the package name to set the upload flag.
 */
package com.mobile.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashInit {

    /**
     * cmdline pads the name with NUL bytes. trim strips them, because it removes every char at or
     * below U+0020.
     */
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, including a missing file, ends in a null return.
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void initCrashReport(Context context) {
        // 配置bugly
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // A null name from a failed read also counts as the upload process, so reporting stays on.
        // A name like "com.app:remote" differs from the package name and does not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);

    }

}
