/*
 * Robolectric tests for the register screen: a full sign-up that ends on the punch home screen,
 * the order in which field checks refuse to submit, and a failed photo upload. The helpers drive
 * the screens the register screen starts by hand. chooseWorkTypes runs WorkTypeList and feeds its
 * real result back, and takePhoto answers the camera intent by writing a JPEG into the output URI
 * it carries. Each test first runs consent(), which also waits for the upload token that
 * takePhoto's upload needs.
 */
package com.mobile.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.common.BaseApplication;
import com.mobile.host.AppHost;
import com.mobile.punch.activity.PunchHomeActivity;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.LoginActivity;
import com.mobile.user.activity.RegisterActivity;
import com.mobile.user.activity.WorkTypeList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

import static com.mobile.user.LoginTest.nextStarted;
import static com.mobile.user.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppHost {

    @Before
    public void consent() throws Exception {
        agreed();
        waitFor(() -> BaseApplication.instance.getMmkvInstance().contains("mmkv_upload_token"));
    }

    private static String freshTel() {
        // With a 13-digit millisecond clock, dropping the first five digits leaves eight, so the
        // number has 11 digits, and calls a millisecond or more apart get different numbers.
        return "139" + String.valueOf(System.currentTimeMillis()).substring(5);
    }

    /**
     * Fills every text field with valid values; the code is passed in so tests can use a real SMS
     * code or a dummy one.
     */
    private static void fill(Activity activity, String tel, String code) {
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_card, "310101199001011234");
        type(activity, R.id.et_phone, tel);
        type(activity, R.id.et_pwd, "abcd1234");
        type(activity, R.id.et_code, code);
    }

    /** Opens the work-type list the register screen starts, taps the given rows, saves and hands the result back. */
    private static void chooseWorkTypes(Activity activity, int... rows) throws Exception {
        activity.findViewById(R.id.ll_work_type).performClick();
        // getNextStartedActivityForResult keeps the request intent, which is handed back with
        // WorkTypeList's own result code and intent so the real result path is used.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        WorkTypeList list = Robolectric.buildActivity(WorkTypeList.class, started.intent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the refresh layout's animation
            // Four rows must be laid out before tapping, because getChildAt indexes the views on
            // screen.
            return recycler.getChildCount() == 4;
        });
        assertTrue(texts(recycler).contains("木工"));
        // Rows are tapped in the given order and may repeat; the registration test taps row 2
        // twice and expects only two types, so a second tap is expected to undo the first.
        for (int row : rows) {
            recycler.getChildAt(row).performClick();
        }
        list.findViewById(R.id.right_operate).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Taps the photo, answers the camera intent with a real image in the file it names, waits for the upload. */
    private static void takePhoto(Activity activity) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The image goes to the URI in EXTRA_OUTPUT, the place the screen asked the camera to
        // write.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // the upload dialog shows after compression and closes when the upload ends
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && shownDialog() == null);
    }

    /** Taps register and expects the check's message and no request (a request shows its progress dialog when it starts). */
    private static void registerShows(Activity activity, String message) {
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
    }

    @Test
    public void registerWithPhotoAndWorkTypesOpensPunchHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Started from the login screen's intent, so finishing after success can also be checked
        // on the login activity.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        String tel = freshTel();
        // LoginTest.sendCode returns the code sent to the new number.
        fill(activity, tel, LoginTest.sendCode(activity, tel));
        chooseWorkTypes(activity, 1, 2, 0, 2);
        assertEquals("钢筋工,木工", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        takePhoto(activity);

        // A successful register must finish both screens, open PunchHomeActivity flagged
        // fromRegister and store a non-empty user token.
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(activity::isFinishing);
        assertTrue(login.isFinishing());
        Intent home = nextStarted();
        assertEquals(PunchHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromRegister", false));
        assertFalse(SPUtil.getString("user_token").isEmpty());
    }

    @Test
    public void eachFieldCheckShowsItsMessageAndSendsNothing() throws Exception {
        // Each registerShows names the first failing check, and fixing one field at a time shows
        // the order: name, ID number, phone (a 10-digit number still fails), password of at least
        // 8 characters (7 fails), code, work type, then photo.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        registerShows(activity, "请输入姓名");
        type(activity, R.id.et_name, "张三");
        registerShows(activity, "请输入证件号码");
        type(activity, R.id.et_card, "310101199001011234");
        registerShows(activity, "请输入正确的手机号");
        type(activity, R.id.et_phone, "1390000000");
        registerShows(activity, "请输入正确的手机号");
        type(activity, R.id.et_phone, "13900000000");
        registerShows(activity, "密码不能少于8位");
        type(activity, R.id.et_pwd, "abcd123");
        registerShows(activity, "密码不能少于8位");
        type(activity, R.id.et_pwd, "abcd1234");
        registerShows(activity, "请输入验证码");
        type(activity, R.id.et_code, "123456");
        registerShows(activity, "请选择工种");
        chooseWorkTypes(activity, 0);
        registerShows(activity, "请上传头像照片");
    }

    @Test
    public void failedUploadShowsMessageAndClearsTheKey() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, freshTel(), "123456");
        chooseWorkTypes(activity, 0);
        takePhoto(activity);
        // The first photo uploads; the token is then replaced so the second upload fails, and the
        // register check afterwards shows the earlier photo no longer counts.
        BaseApplication.instance.getMmkvInstance().encode("mmkv_upload_token", "wrong");
        takePhoto(activity);
        assertEquals("照片上传失败", ShadowToast.getTextOfLatestToast());

        registerShows(activity, "请上传头像照片");
    }
}
