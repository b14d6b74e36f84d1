/*
 * Robolectric tests of LoginActivity's first-launch privacy dialog and of start-up logging.
 * Agreeing stores agree_use, hides the dialog, and sets the error subscriber, the upload manager
 * and a new default crash handler. Declining leaves agree_use unset and finishes the activity. A
 * stored agree_use skips the dialog. Once the log token is cached, AliyunLogger writes into
 * log_data.dat.
 */
package com.mobile.user;

import android.app.Dialog;
import android.content.Context;

import com.mobile.base.net.ErrorHandler;
import com.mobile.common.BaseApplication;
import com.mobile.common.util.AliyunLogger;
import com.mobile.host.AppHost;
import com.mobile.scaffold.util.AppManager;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void firstRunAgreeStoresConsentAndStartsWhatWaitsForIt() throws Exception {
        // The subscriber and the static uploadManager, hence set(null, null), are cleared first,
        // so the assertions below pass only if the consent click sets them again.
        AppManager.getInstance().setSubscribeError(null);
        Field upload = BaseApplication.class.getDeclaredField("uploadManager");
        upload.setAccessible(true);
        upload.set(null, null);
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = shownDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("隐私保护政策"));
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(SPUtil.getBoolean("agree_use", false));
        assertTrue(AppManager.getInstance().getSubscribeError() instanceof ErrorHandler);
        assertNotNull(BaseApplication.Companion.getUploadManager());
        assertNotSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void logTokenFetchedAtStartSetsUpTheLogger() throws Exception {
        // Waits until the token fetched at start is cached in MMKV, since logging is only expected
        // to reach the file once it is there.
        waitFor(() -> BaseApplication.instance.getMmkvInstance().contains("mmkv_log_token"));
        AliyunLogger.log("step", "punch_start");
        File file = new File(RuntimeEnvironment.getApplication().getDir("log", Context.MODE_PRIVATE), "log_data.dat");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("punch_start"));
    }

    @Test
    public void declineClosesTheApp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(SPUtil.getBoolean("agree_use", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunShowsNoDialog() {
        // Stores consent before the activity starts, as an earlier agreement would, so no dialog
        // should appear.
        SPUtil.putBoolean("agree_use", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());
    }
}
