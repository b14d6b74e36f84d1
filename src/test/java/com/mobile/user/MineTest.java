/*
 * Robolectric tests for the mine screen and the edit-registration screen it opens, run against the
 * backend reached through ApiEngine proxies. Each test logs in as a seeded account or a freshly
 * registered one and starts the screen with setup(). It then taps views and waits on view state,
 * shared preferences, MMKV keys or EventBus notices. Tests also share server state:
 * registerFreshUser creates a new account on every call, and exitSpecialPunch puts its user back
 * into special punch at the end so later runs find it there. launch is reused by SettingsTest.
 */
package com.mobile.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.bean.NotifyBean;
import com.mobile.common.BaseApplication;
import com.mobile.common.api.ApiService;
import com.mobile.common.api.CommonApi;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.common.bean.WorkTypeBean;
import com.mobile.host.AppHost;
import com.mobile.scaffold.net.ApiException;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.api.ApiEngine;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.EditRegisterInfoActivity;
import com.mobile.user.activity.LoginActivity;
import com.mobile.user.activity.MineActivity;
import com.mobile.user.activity.SiteManageActivity;
import com.mobile.user.adapter.PunchRecordAdapter;
import com.mobile.user.api.Api;
import com.mobile.user.api.JobService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppHost {

    /**
     * Collects the notify type of each NotifyBean posted on the default EventBus; a test must
     * register an instance before the action whose notice it checks, since the bus only delivers
     * to registered subscribers.
     */
    public static class Events {
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void on(NotifyBean bean) {
            types.add(bean.getNotifyType());
        }
    }

    static String registerFreshUser() throws Exception {
        // nextInt(100_000_000) gives 0 to 99,999,999 and %08d pads it to eight digits, so 42
        // becomes 13900000042, an 11-digit number unlikely to be registered already.
        String tel = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        // smsCode is handed the send-code request to run and returns the code for that number,
        // which the register call below needs.
        String code = smsCode(tel, () -> ApiEngine.getInstance().getProxy(ApiService.class)
                .requestVoidByParams(CommonApi.API_SEND_CODE, new ApiParams().with("tel", tel)).blockingFirst());
        // Registers with that code, one job id and an 8-character password, blocking until the
        // response arrives, then logs in as the new number.
        ApiEngine.getInstance().getProxy(JobService.class).requestUserToken(Api.API_REGISTER, ParamBodyUtil.convertObjectToBody(new ApiParams()
                .with("realName", "赵六").with("tel", tel).with("idCardNo", "310101199505054567").with("code", code)
                .with("jobs", Arrays.asList(1L)).with("password", "12345678"))).blockingFirst();
        login(tel);
        return tel;
    }

    /**
     * Runs MineActivity through its full setup with the punching extra, which decides whether log
     * out and account closing are refused.
     */
    static MineActivity launch(boolean punching) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineActivity.class).putExtra("punching", punching);
        return Robolectric.buildActivity(MineActivity.class, intent).setup().get();
    }

    /** Lets the refresh layout's animations run. */
    static boolean later() {
        // Returning true lets this be chained with && inside a waitFor condition, so each check of
        // the condition also advances the main looper by 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /**
     * Throws a NullPointerException when the activity started nothing, so it is only used where a
     * start is expected.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void recordsArePagedByLastIdAndOpenTheirTrack() throws Exception {
        login("13800000001");
        // The controller is kept so the lifecycle can be cycled below; the seeded account's first
        // page holds exactly ten records.
        ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity activity = controller.get();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        PunchRecordAdapter adapter = (PunchRecordAdapter) list.getAdapter();
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // back from a record's track (or the background): the list is not loaded again
        controller.pause().stop().restart().start().resume();
        // The wall-clock wait of over 500 ms, with the looper idled each check, gives a reload
        // started by the restart time to land before the count is checked.
        long back = System.currentTimeMillis();
        waitFor(() -> later() && System.currentTimeMillis() > back + 500);
        assertEquals(10, adapter.getItemCount());

        // autoLoadMore returns true only when it starts a load, so this also proves the layout
        // accepted the request.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> later() && adapter.getItemCount() > 10);
        List<PunchRecordBean> data = adapter.getData();
        // Ids must fall strictly across the joined pages, so a repeated or reordered row at the
        // page seam fails here; the last id being 1 shows the list reached the lowest id.
        for (int i = 1; i < data.size(); i++) {
            assertTrue(data.get(i).getId() < data.get(i - 1).getId());
        }
        assertEquals(1, (int) data.get(data.size() - 1).getId());
        waitFor(() -> later() && refresh.getState() == RefreshState.None);
        // Once the spinner has settled after the last page, autoLoadMore returns false, so the
        // layout no longer offers another load.
        assertFalse(refresh.autoLoadMore());

        // Tapping the first row starts the track screen of another module by class name, carrying
        // the tapped record plus worker and site data as extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent track = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mobile.punch.activity.WorkerTrackActivity", track.getComponent().getClassName());
        assertEquals(data.get(0).getId(), ((PunchRecordBean) track.getSerializableExtra("punch_record")).getId());
        assertTrue(track.hasExtra("worker_data") && track.hasExtra("site_data"));
    }

    @Test
    public void failedLoadMoreEndsItsSpinner() throws Exception {
        login("13800000001");
        MineActivity activity = launch(false);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Replacing the token makes the next request fail; the test then checks the load-more
        // state still returns to None instead of spinning, and that no rows were added or dropped.
        SPUtil.putString("user_token", "expired");
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> later() && refresh.getState() == RefreshState.None);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void logOutKeepsConsentIgnoredVersionAndUploadTokenOnly() throws Exception {
        login("13800000001");
        // Values set before logging out so the test can check which keys survive; the upload token
        // is read only after it has appeared in MMKV.
        SPUtil.putInt("version_ignored", 7);
        MMKV mmkv = BaseApplication.instance.getMmkvInstance();
        waitFor(() -> mmkv.contains("mmkv_upload_token"));
        String uploadToken = mmkv.decodeString("mmkv_upload_token");
        MineActivity activity = launch(false);

        activity.findViewById(R.id.exit).performClick();

        // Only consent, the ignored version and the upload token must remain; the user token
        // becomes an empty string and the cached user info is gone from both memory and MMKV.
        assertEquals("", SPUtil.getString("user_token"));
        assertNull(BaseApplication.instance.getUserInfoBean());
        assertFalse(mmkv.contains("mmkv_user_info"));
        assertTrue(SPUtil.getBoolean("agree_use", false));
        assertEquals(7, SPUtil.getInt("version_ignored", 0));
        assertEquals(uploadToken, mmkv.decodeString("mmkv_upload_token"));
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void closeAccountCancelledKeepsTheUserAndConfirmedDeletesItAndLogsOut() throws Exception {
        // A new account is used because the confirmed branch deletes it on the server.
        String tel = registerFreshUser();
        MineActivity activity = launch(false);

        activity.findViewById(R.id.ll_close_account).performClick();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // The half-second wall-clock wait gives any request started by the cancel time to clear
        // the user info before it is checked.
        long cancelled = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > cancelled + 500);
        assertNotNull(BaseApplication.instance.getUserInfoBean());
        assertNull(shadowOf(activity).getNextStartedActivity());
        login(tel);

        activity.findViewById(R.id.ll_close_account).performClick();
        shownDialog().findViewById(R.id.btn_confirm).performClick();
        // Completion of the delete is observed through the cleared user info before the screen
        // change is checked.
        waitFor(() -> BaseApplication.instance.getUserInfoBean() == null);

        assertEquals(LoginActivity.class.getName(), startedClass(activity));
        // Logging in with the deleted number must now be refused with ApiException code 1001;
        // fail() catches the case where it succeeds.
        try {
            login(tel);
            fail();
        } catch (ApiException e) {
            assertEquals(1001, e.getCode());
        }
    }

    @Test
    public void logOutAndCloseAccountAreRefusedWhilePunchedIn() {
        login("13800000001");
        // With punching true both taps only toast, so no confirm dialog, no token change and no
        // screen start may follow.
        MineActivity activity = launch(true);

        activity.findViewById(R.id.exit).performClick();
        assertEquals(activity.getString(R.string.punching_not_exit), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_close_account).performClick();
        assertEquals(activity.getString(R.string.punching_not_close_account), ShadowToast.getTextOfLatestToast());

        assertNull(shownDialog());
        assertFalse(SPUtil.getString("user_token").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void siteManagementOnlyForAdministrators() {
        // Two seeded accounts: the first must not see site management, the second sees it and
        // tapping it opens SiteManageActivity.
        login("13800000001");
        assertEquals(View.GONE, launch(false).findViewById(R.id.ll_site_manage).getVisibility());

        login("13800000002");
        MineActivity activity = launch(false);
        View siteManage = activity.findViewById(R.id.ll_site_manage);
        assertEquals(View.VISIBLE, siteManage.getVisibility());
        siteManage.performClick();
        assertEquals(SiteManageActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void exitSpecialPunch() throws Exception {
        login("13800000003");
        // Registered before launch so the exit_special_punch notice posted by the tap is recorded.
        Events events = new Events();
        EventBus.getDefault().register(events);
        MineActivity activity = launch(false);
        View exit = activity.findViewById(R.id.tv_exit_special_punch);
        assertEquals(View.VISIBLE, exit.getVisibility());

        exit.performClick();
        // The asserts wait for the button to hide; after that both the app flag and a fresh login
        // must report no special-punch worksite.
        waitFor(() -> exit.getVisibility() == View.GONE);
        assertTrue(events.types.contains("exit_special_punch"));
        assertFalse(BaseApplication.instance.isSpecialPunch());
        assertNull(login("13800000003").getSpecialPunchWorksite());

        // the seeded special-punch user again, for other tests: an administrator's verification as special punch
        login("13800000002");
        // blockingFirst makes the restoring request, record 15 at worksite 1 with specialPunch
        // true, finish before the test returns.
        ApiEngine.getInstance().get(ApiService.class).verifyPunchRecord("https://api.example/app/worksite/punch-record/verify",
                ParamBodyUtil.convertObjectToBody(new ApiParams().with("punchRecordId", 15).with("worksiteId", 1)
                        .with("specialPunch", true))).blockingFirst();
    }

    /** Work types: the list screen answers with the chosen ones. */
    private static void chooseElectrician(EditRegisterInfoActivity activity) {
        // The started list activity is never run; its result is faked with one WorkTypeBean, id 4,
        // so only the edit screen's result handling is exercised, and the label check confirms it
        // was applied.
        activity.findViewById(R.id.ll_work_type).performClick();
        WorkTypeBean electrician = new WorkTypeBean();
        electrician.setWorkTypeId(4);
        electrician.setName("电工");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_data", new ArrayList<>(Arrays.asList(electrician))));
        assertEquals("电工", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void editRegistrationInfo() throws Exception {
        String tel = registerFreshUser();
        Events events = new Events();
        EventBus.getDefault().register(events);
        MineActivity mine = launch(false);
        mine.findViewById(R.id.tv_edit_info).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        // The intent MineActivity started is passed on so the edit screen gets the extras it would
        // get in the app; its fields come prefilled from the fresh user.
        EditRegisterInfoActivity activity = Robolectric.buildActivity(EditRegisterInfoActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        assertEquals("赵六", name.getText().toString());
        assertEquals(tel, ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("木工", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_pwd)).setText("123");
        ((EditText) activity.findViewById(R.id.et_code)).setText("000000");
        // A three-character password is rejected with the length message before any request;
        // clearing it afterwards lets the later submit go through without a new password.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.password_length_not_enough), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("");

        // photo: the camera writes the file the app asked for
        waitFor(() -> BaseApplication.instance.getMmkvInstance().contains("mmkv_upload_token"));
        // Camera permission is granted first so the photo tap starts the camera intent rather than
        // asking; the wait above makes sure the upload token is stored before the upload starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The JPEG is written before the result is delivered, since the screen reads the file once
        // RESULT_OK arrives.
        try (FileOutputStream out = new FileOutputStream(activity.getFilesDir() + "/photo.jpg")) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The dialog count taken before the result lets the wait tell the upload dialog has both
        // opened and closed, instead of passing at once because no dialog was up yet.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && shownDialog() == null);

        chooseElectrician(activity);

        // smsCode runs the send-code tap and returns the code sent to this number.
        String code = smsCode(tel, () -> activity.findViewById(R.id.btn_send_code).performClick());
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        name.setText("赵小六");
        // Waits until no dialog is shown, so the register tap is made with no request dialog on
        // screen.
        waitFor(() -> shownDialog() == null);
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(activity::isFinishing);

        assertEquals("赵小六", BaseApplication.instance.getUserInfoBean().getRealName());
        // The avatar URL must point at the uploaded file, and the first job must be the type
        // chosen above.
        assertTrue(BaseApplication.instance.getUserInfoBean().getAvatar().contains("/files/"));
        assertEquals("电工", BaseApplication.instance.getUserInfoBean().getJobs().get(0).getName());
        assertTrue(events.types.contains("register_info_changed"));
        // MineActivity, still alive behind the edit screen, must refresh its name after the change
        // notice.
        waitFor(() -> "赵小六".equals(((TextView) mine.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void editingOnlyTheWorkTypesTellsTheOtherScreens() throws Exception {
        // Only the work types change here, with no name, password or photo change, yet the change
        // notice must still be posted.
        String tel = registerFreshUser();
        Events events = new Events();
        EventBus.getDefault().register(events);
        MineActivity mine = launch(false);
        mine.findViewById(R.id.tv_edit_info).performClick();
        EditRegisterInfoActivity activity = Robolectric.buildActivity(EditRegisterInfoActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        chooseElectrician(activity);
        String code = smsCode(tel, () -> activity.findViewById(R.id.btn_send_code).performClick());
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        waitFor(() -> shownDialog() == null);
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(activity::isFinishing);

        assertEquals("电工", BaseApplication.instance.getUserInfoBean().getJobs().get(0).getName());
        assertTrue(events.types.contains("register_info_changed"));
    }
}
