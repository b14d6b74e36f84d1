/*
 * Tests LoginActivity for password login, SMS code login, the stored-token shortcut, input checks
 * and server error messages. A successful login stores the token in SPUtil and the user in
 * BaseApplication and MMKV, starts PunchHomeActivity and finishes the login screen. The static
 * helpers are package-visible so other tests in this package can log in the same way. Each test
 * records consent through agreed() before any screen opens.
 */
package com.mobile.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.common.BaseApplication;
import com.mobile.common.bean.UserInfoBean;
import com.mobile.common.util.CommonUtil;
import com.mobile.host.AppHost;
import com.mobile.punch.activity.PunchHomeActivity;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {

    @Before
    public void consent() {
        agreed();
    }

    /**
     * Sets the text directly, with no key events, which the screen must still read when a button
     * is clicked.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Intent nextStarted() {
        // Robolectric removes each started intent as it is returned, so a second call gives the
        // next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A successful login must both start the punch home screen and finish the login screen.
     */
    static void assertPunchHomeOpened(Activity login) {
        assertEquals(PunchHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** Taps send code; the countdown starts once the server confirms. Returns the code the server sent. */
    static String sendCode(Activity activity, String tel) throws Exception {
        type(activity, R.id.et_phone, tel);
        View send = activity.findViewById(R.id.btn_send_code);
        // smsCode from AppHost captures the code the server sends to tel while the click runs.
        String code = smsCode(tel, () -> send.performClick());
        // The button is only disabled once the server confirms, and its label then shows the
        // 60-second countdown text.
        waitFor(() -> !send.isEnabled());
        assertEquals("60秒后重新获取", ((TextView) send).getText().toString());
        return code;
    }

    @Test
    public void passwordLoginStoresTokenAndUserAndOpensPunchHome() throws Exception {
        // A punch site is stored in advance so the test can check that login removes it.
        BaseApplication.instance.getMmkvInstance().encode("mmkv_punch_site", "{}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_phone, "13800000001");
        type(activity, R.id.et_pwd, "12345678");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);

        assertPunchHomeOpened(activity);
        assertFalse(SPUtil.getString("user_token").isEmpty());
        assertEquals("13800000001", BaseApplication.instance.getUserInfoBean().getTel());
        assertEquals("13800000001", CommonUtil.INSTANCE.parseMMKVObject("mmkv_user_info", UserInfoBean.class).getTel());
        // this worker is not punched in: a site left from before is dropped
        assertFalse(BaseApplication.instance.getMmkvInstance().contains("mmkv_punch_site"));
    }

    @Test
    public void codeLoginSendsCodeStartsCountdownAndLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tv_style switches between the password and code layouts.
        activity.findViewById(R.id.tv_style).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_code_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pwd_layout).getVisibility());
        // the send button is detached and attached again (as when its screen part is rebuilt)
        View send = activity.findViewById(R.id.btn_send_code);
        ViewGroup row = (ViewGroup) send.getParent();
        int at = row.indexOfChild(send);
        row.removeView(send);
        // The view goes back at its old index, so the layout is unchanged while the countdown must
        // keep driving the reattached button.
        row.addView(send, at);

        // The code the server sent is typed in, so the login uses a real fixture code.
        type(activity, R.id.et_code, sendCode(activity, "13800000001"));
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertPunchHomeOpened(activity);
    }

    @Test
    public void storedTokenOpensPunchHomeAtOnce() {
        // With a token already stored, opening the screen goes straight to punch home with no
        // input.
        SPUtil.putString("user_token", "stored");
        assertPunchHomeOpened(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    @Test
    public void badInputShowsTheMessageAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String message = activity.getString(R.string.input_right_login_info);
        // A ten-digit phone number is rejected with the same message as the empty password below.
        type(activity, R.id.et_phone, "1380000000");
        type(activity, R.id.et_pwd, "12345678");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone, "13800000001");
        type(activity, R.id.et_pwd, "");
        // The toast record is reset, so the assertion cannot pass on the earlier identical toast.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        // In code mode a password without a code is still rejected.
        activity.findViewById(R.id.tv_style).performClick();
        type(activity, R.id.et_pwd, "12345678");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone, "1380000000");
        // A short number keeps the send button enabled, meaning no countdown started.
        activity.findViewById(R.id.btn_send_code).performClick();
        assertTrue(activity.findViewById(R.id.btn_send_code).isEnabled());
        // a request shows its progress dialog when it starts, and the looper has not run since
        assertNull(shownDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_phone, "13800000001");
        type(activity, R.id.et_pwd, "wrong-password");
        activity.findViewById(R.id.btn_login).performClick();
        // The server's errmsg is shown as the toast, the screen stays open and no token is stored.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(SPUtil.getString("user_token").isEmpty());
    }
}
