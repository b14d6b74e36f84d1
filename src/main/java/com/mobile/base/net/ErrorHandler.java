/*
 * Reacts to API failures: code 501 clears the stored token and sends the user to the login route
 * at most once per ten seconds, while other codes only show a toast when the caller asks for one.
 */
package com.mobile.base.net;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mobile.scaffold.interfaces.ScaffoldSubscribeError;
import com.mobile.scaffold.net.ApiException;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.scaffold.util.ToastUtil;

/**
 * 错误异常处理类
 */
public class ErrorHandler implements ScaffoldSubscribeError {
    private long lastErrorTime = 0L;

    @Override
    public void handleError(ApiException ex, Context context, boolean isApiToast) {
        if(ex.getCode() == 501) {
            // Read before the clear below, so it records whether a token existed when this 501
            // arrived; a toast is shown only when none did.
            boolean autoLogin = !SPUtil.getString("user_token").isEmpty();
            SPUtil.putString("user_token", "");
            long now = System.currentTimeMillis();
            // The token is cleared on every 501, even inside the window. lastErrorTime starts at
            // 0, so the first 501 always passes; a 501 at 100000 ms navigates, one at 105000 ms is
            // skipped, one at 111000 ms navigates again.
            if(now - lastErrorTime > 10 * 1000) {
                lastErrorTime = now;
                if (!autoLogin) {
                    ToastUtil.showSafe(ex.getMessage());
                }
                // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes
                // the existing back stack so the user cannot return to pages opened with the old
                // token.
                ARouter.getInstance().build("/login/home/page").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation(context);
            }
        } else {
            if (isApiToast) {
                ToastUtil.show(ex.getMessage());
            }
        }
    }
}
