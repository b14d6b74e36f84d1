/*
 * Robolectric tests that drive the punch home screen against the local test server. They log in by
 * token, feed fake GPS fixes, answer the scan and camera screens, and check screen texts, toasts,
 * dialogs, started intents, saved MMKV entries and the shared upload queue. setUp grants location
 * and camera, exempts the app from battery optimisation, keeps the update prompt away, and resets
 * PunchConstant's queue and location helper. Helpers chain into flows: home logs in and opens the
 * screen, and punchIn scans a site code and takes a photo.
 */
package com.mobile.punch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobile.base.bean.NotifyBean;
import com.mobile.common.api.ApiService;
import com.mobile.common.bean.WorkSiteBean;
import com.mobile.common.util.CommonUtil;
import com.mobile.host.AppHost;
import com.mobile.punch.activity.PunchHomeActivity;
import com.mobile.punch.activity.ScanActivity;
import com.mobile.punch.api.Api;
import com.mobile.punch.bean.UploadLocation;
import com.mobile.punch.constant.PunchConstant;
import com.mobile.punch.service.DownloadAppService;
import com.mobile.punch.service.LocationUploader;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.api.ApiEngine;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.LoginActivity;
import com.mobile.user.api.JobService;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PunchHomeTest extends AppHost {
    /**
     * Accounts the local server accepts: an ordinary worker, a special-punch user, and an admin
     * allowed to verify records; all share one password.
     */
    private static final String WORKER = "13600001004", SPECIAL = "13600001005", ADMIN = "13800000002";
    private Application app;
    private ShadowLocationManager location;
    private MMKV mmkv;
    /**
     * Kept so a test can take the first home screen through pause, stop and destroy before opening
     * a second one.
     */
    private ActivityController<PunchHomeActivity> controller;
    /**
     * Addresses collected from location_updated events; filled only in tests that register this
     * instance on EventBus.
     */
    private final List<String> addresses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Consent comes first, so the network scaffold exists before token() or any screen sends a
        // request.
        agreed();
        // Stores 2 as the ignored version, the value that cancelling the update dialog saves, so
        // the dialog stays away unless a test resets it to 0.
        SPUtil.putInt("version_ignored", 2);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // With the exemption on, the scan button goes straight to scanning;
        // scanNeedsBatteryOptimisationOffAndASiteCode turns it off to see the block.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        location = shadowOf(app.getSystemService(LocationManager.class));
        // MMKV is read directly to observe what the app saved: the upload token, the punch site
        // and queued location batches.
        mmkv = MMKV.defaultMMKV();
        // process-wide state, as a new process starts with it
        PunchConstant.INSTANCE.setSyncLocationUtil(null);
        // A new mutable list, because tests add to this queue and compare against it.
        PunchConstant.INSTANCE.setNeedDataSource(new ArrayList<>());
    }

    private String token(String tel) {
        // Logs in through the JobService proxy and blocks for the reply, returning only the token;
        // stored user info is left untouched.
        return ApiEngine.getInstance().getProxy(JobService.class).requestUserToken(com.mobile.user.api.Api.API_LOGIN,
                ParamBodyUtil.convertObjectToBody(new ApiParams().with("tel", tel).with("password", "12345678"))).blockingFirst().getToken();
    }

    /** Logged in as LoginPresenter leaves it (token stored; the user comes from the server), then the home screen. */
    private PunchHomeActivity home(String tel) throws Exception {
        SPUtil.putString("user_token", token(tel));
        // Waits until the app has put mmkv_upload_token into MMKV, so the screen starts with that
        // token present.
        waitFor(() -> mmkv.decodeString("mmkv_upload_token") != null);
        // setup() runs create, start, post-create, resume and visible in order, as a launch on a
        // device would.
        controller = Robolectric.buildActivity(PunchHomeActivity.class).setup();
        return controller.get();
    }

    private static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // Accuracy and both clocks are set so the fix is a complete Location, not just
        // coordinates.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with its own view holds its text there, so the first visible text is read; a
        // plain toast gives its text directly. Null when no toast has been shown.
        return toast == null ? null : toast.getView() != null ? texts(toast.getView()).get(0) : ShadowToast.getTextOfLatestToast();
    }

    /** The scan screen the home screen started, shown the QR code of the given text. */
    private ScanActivity scan(Activity home, String code) throws Exception {
        // Consumes the start intent, so later getNextStartedActivity calls see only what the home
        // screen starts next.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // Built from that exact intent, so any extras the home screen put on it reach the scan
        // screen.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        show(scan, code);
        return scan;
    }

    private static void show(ScanActivity scan, String code) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix and paints it black on white, so the
        // scanner's bitmap decode path receives a readable code in place of camera frames.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((ZXingView) scan.findViewById(R.id.zxing_view)).decodeQRCode(qr);
        // Idles the main looper once, so whatever the decode posted there runs before the caller
        // checks.
        waitFor(() -> true);
    }

    /** The camera app answers the capture intent: it writes a picture where it was asked to. */
    private void takePhoto(Activity home) throws Exception {
        // The capture intent may follow background work, so it is awaited with peek, which leaves
        // it in place to be consumed on the next line.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the content Uri the app prepared; the picture has to exist there before
        // the result is delivered.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // Writes a 64 by 48 JPEG at quality 90, so the Uri holds a decodable picture.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data Intent, as a camera that wrote to EXTRA_OUTPUT returns it; the
        // app has to read the picture from its own Uri.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private void punchIn(PunchHomeActivity home, Location at) throws Exception {
        // Set before the scan, so a fix is already known when the punch needs a location.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        home.findViewById(R.id.btn_scan).performClick();
        scan(home, "worksiteId=1");
        takePhoto(home);
        // The punch-in counts as finished once the status reads 上班中.
        waitFor(() -> "上班中".equals(text(home, R.id.tv_work_status)));
    }

    private static Dialog dialogWith(String text) {
        // Searches every dialog shown so far, not only the latest, and returns the first still
        // showing whose texts include the exact string; null if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyBean event) {
        // Only location_updated events count; each adds the address of the UploadLocation it
        // carries, so the list's size counts handled fixes.
        if ("location_updated".equals(event.getNotifyType())) addresses.add(((UploadLocation) event.getNotifyData()).getAddress());
    }

    private WorkSiteBean savedSite() {
        // Parses the site the app stored under mmkv_punch_site; the tests expect null after an
        // ordinary worker punches out.
        return CommonUtil.INSTANCE.parseMMKVObject("mmkv_punch_site", WorkSiteBean.class);
    }

    @Test
    public void punchInScansLocatesTakesAPhotoAndStartsWork() throws Exception {
        PunchHomeActivity home = home(WORKER);
        // The greeting is filled from the user data the server returns, so the test waits for it.
        waitFor(() -> "您好，赵六".equals(text(home, R.id.tv_name)));

        // Near the site. The test that gets a mismatch warning punches at 31.2400, about 0.0095°
        // of latitude further north, roughly 1 km.
        punchIn(home, fix(31.2305, 121.4738));

        // Exactly one tone played during the punch.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("结束打卡", text(home, R.id.tv_punch));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_punch_info).getVisibility());
        WorkSiteBean site = savedSite();
        assertTrue(site.getStartPunch());
        assertEquals(1, site.getWorkSiteId());
        // A positive id shows the server created a punch record for this punch.
        assertTrue(site.getPunchRecordId() > 0);
        // The punch fix reaches the shared upload queue asynchronously, and exactly one entry is
        // expected.
        waitFor(() -> PunchConstant.INSTANCE.getNeedDataSource().size() == 1);

        // a point queued while the queue's upload is under way stays queued
        UploadLocation later = new UploadLocation();
        // Starts uploading the queue as it stands; the point added on the next line must survive
        // when the sent entries are removed.
        LocationUploader.INSTANCE.upload();
        PunchConstant.INSTANCE.getNeedDataSource().add(later);
        // The upload counts as over when the batch stored under mmkv_location_info_1 is deleted.
        waitFor(() -> !mmkv.contains("mmkv_location_info_1"));
        // Only the late point remains, so the uploader removed just what it sent and not the whole
        // list.
        assertEquals(Arrays.asList(later), PunchConstant.INSTANCE.getNeedDataSource());
    }

    @Test
    public void punchOutAtTheSameSiteUploadsTheTrackAndReturnsToScan() throws Exception {
        // Registers the test so onEvent records the address of every location update.
        EventBus.getDefault().register(this);
        PunchHomeActivity first = home(WORKER);
        punchIn(first, fix(31.2304, 121.4737));
        waitFor(() -> addresses.size() == 2); // the punch fix and the first tracked fix
        // A live update about 0.0008° north and 0.0009° east of the punch fix, roughly 120 m away,
        // fed as a moving fix rather than a last known one.
        location.simulateLocation(fix(31.2312, 121.4746));
        waitFor(() -> addresses.size() == 3);
        assertEquals("我的位置：上海市黄浦区西藏中路128号", text(first, R.id.tv_my_address));
        // Three updates were seen, yet the queue and the batch stored in MMKV each hold two
        // points.
        assertEquals(2, PunchConstant.INSTANCE.getNeedDataSource().size());
        assertEquals(2, CommonUtil.INSTANCE.parseMMKVArray("mmkv_location_info_1", UploadLocation.class).size());

        // The first screen goes through full teardown before a new one is built, as when the app
        // is closed and reopened in the same process.
        controller.pause().stop().destroy();
        PunchHomeActivity home = Robolectric.buildActivity(PunchHomeActivity.class).setup().get();
        // The new screen restores the working state and address from what was saved, without a new
        // punch.
        assertEquals("上班中", text(home, R.id.tv_work_status));
        assertEquals("我的位置：上海市黄浦区西藏中路128号", text(home, R.id.tv_my_address));

        home.findViewById(R.id.btn_punch).performClick();
        scan(home, "worksiteId=2");
        // A code for a different site is refused with this toast.
        waitFor(() -> "扫描的工地与当前打卡工地不一致".equals(toast()));
        // No camera intent follows a refused scan.
        assertNull(shadowOf(home).peekNextStartedActivity());

        home.findViewById(R.id.btn_punch).performClick();
        // Scanning the current site's code again and taking a photo ends the punch.
        scan(home, "worksiteId=1");
        takePhoto(home);
        // The punch out counts as done when the scan area is visible again and the final upload
        // has drained the queue.
        waitFor(() -> home.findViewById(R.id.ll_scan_info).getVisibility() == View.VISIBLE
                && PunchConstant.INSTANCE.getNeedDataSource().isEmpty());
        // All punch state is cleared: the stored batch, the saved site and the site held in
        // PunchConstant.
        assertFalse(mmkv.contains("mmkv_location_info_1"));
        assertNull(savedSite());
        assertNull(PunchConstant.INSTANCE.getCurrentSiteBean());
    }

    @Test
    public void punchAwayFromTheSiteBlocksUntilTheRecordIsVerified() throws Exception {
        PunchHomeActivity home = home(WORKER);
        // About 1 km north of where the other tests punch, which should trigger the mismatch
        // warning.
        punchIn(home, fix(31.2400, 121.4737));
        // Expected to be showing already when punchIn returns; a missing dialog would make the
        // next assertion throw.
        Dialog warn = dialogWith("打卡位置与工地位置不符，等待管理员审核");
        long shown = System.currentTimeMillis();
        // Running the looper for over a second shows the warning does not close by itself right
        // away.
        waitFor(() -> System.currentTimeMillis() > shown + 1000);
        assertTrue(warn.isShowing());

        // The admin verifies under its own token; the worker's token is then restored, so the
        // screen's later checks run as the worker.
        String worker = SPUtil.getString("user_token");
        SPUtil.putString("user_token", token(ADMIN));
        // pass=true approves the record the worker's punch created, whose id is read from the
        // saved site.
        ApiEngine.getInstance().getProxy(ApiService.class).verifyPunchRecord(Api.API_VERIFY_PUNCH_RECORD, ParamBodyUtil.convertObjectToBody(
                new ApiParams().with("punchRecordId", savedSite().getPunchRecordId()).with("pass", true))).blockingFirst();
        SPUtil.putString("user_token", worker);

        // waitFor's 10 s limit allows for that 5 s interval with time to spare.
        waitFor(() -> !warn.isShowing()); // the next check, 5 s after the last
    }

    @Test
    public void specialPunchUserPunchesWithoutScanOrPhotoAndStaysAtHisSite() throws Exception {
        // Logs in through the real login screen, so the app itself stores whatever it keeps for a
        // special-punch user.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(SPECIAL);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("12345678");
        login.findViewById(R.id.btn_login).performClick();
        // Login is over when its screen finishes; home is then built from the intent that login
        // started.
        waitFor(login::isFinishing);
        PunchHomeActivity home = Robolectric.buildActivity(PunchHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A special-punch user starts in 待上班 with no scan area required.
        assertEquals("待上班", text(home, R.id.tv_work_status));
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));

        // Two presses start and then end work directly; the check below confirms no scan or camera
        // screen was started.
        home.findViewById(R.id.btn_punch).performClick();
        waitFor(() -> "上班中".equals(text(home, R.id.tv_work_status)));
        home.findViewById(R.id.btn_punch).performClick();
        waitFor(() -> "待上班".equals(text(home, R.id.tv_work_status)));

        // No activity was started by either punch.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("开始打卡", text(home, R.id.tv_punch));
        WorkSiteBean site = savedSite();
        assertEquals(1, site.getWorkSiteId());
        // The site stays stored after punching out, with startPunch cleared.
        assertFalse(site.getStartPunch());

        // with no site stored, he scans like any worker
        mmkv.remove("mmkv_punch_site");
        PunchHomeActivity again = Robolectric.buildActivity(PunchHomeActivity.class).setup().get();
        // Without the stored site, a new screen shows the scan area as it does for an ordinary
        // worker.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_scan_info).getVisibility());
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstallerOrIsIgnored() throws Exception {
        // With the ignored version reset to 0, the update dialog is expected.
        SPUtil.putInt("version_ignored", 0);
        // as on a device: the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        PunchHomeActivity home = home(WORKER);
        // Waits for a showing dialog whose texts include 版本更新.
        waitFor(() -> shownDialog() != null && screenTexts(home).contains("版本更新"));
        shownDialog().findViewById(R.id.btn_confirm).performClick();
        // Confirming first requests storage permission under code 1026.
        assertEquals(1026, shadowOf(home).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // Grants both permissions and delivers the result by hand, as a user accepting the system
        // prompt would.
        home.onRequestPermissionsResult(1026, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The grant led the app to start the download service; Robolectric only records started
        // services, so the test runs this one itself.
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(DownloadAppService.class, start).create().startCommand(0, 1);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // At least one download is queued, and a request is recorded under its id.
        assertTrue(shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))) != null);
        // Broadcasts completion for that id, as the system download manager does when a download
        // finishes.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer intent uses the package-archive type with a content Uri rather than a file
        // path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        PunchHomeActivity again = Robolectric.buildActivity(PunchHomeActivity.class).setup().get();
        // The dialog is expected again on a new screen, since confirming did not record the
        // version as ignored.
        waitFor(() -> shownDialog() != null && screenTexts(again).contains("版本更新"));
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancelling stores 2 as the ignored version, the same value setUp presets.
        assertEquals(2, SPUtil.getInt("version_ignored", 0));
    }

    @Test
    public void scanNeedsBatteryOptimisationOffAndASiteCode() throws Exception {
        PunchHomeActivity home = home(WORKER);
        // Turning the exemption off makes the scan button show the battery dialog instead of the
        // scanner.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        home.findViewById(R.id.btn_scan).performClick();
        assertTrue(screenTexts(home).contains(home.getString(R.string.permission_battery_title)));
        assertNull(shadowOf(home).getNextStartedActivity());

        shownDialog().dismiss();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        home.findViewById(R.id.btn_scan).performClick();
        // A URL that carries worksiteId=1 in its query is not taken as a site code.
        ScanActivity scan = scan(home, "https://example.com/?worksiteId=1");
        assertEquals("无效的工地二维码", toast());
        assertFalse(scan.isFinishing());
        // scanning goes on: the site's code is taken next
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds of looper time pass first, so anything the scanner scheduled after the
        // rejection has run.
        show(scan, "worksiteId=1");
        // A bare worksiteId code is accepted, and the scan screen closes.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void noFixBeforeLocationPermissionAndLocationService() throws Exception {
        // Permission denied and location off while a last known fix exists: the test checks the
        // photo step waits for both.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.setLocationEnabled(false);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));
        PunchHomeActivity home = home(WORKER);
        home.findViewById(R.id.btn_scan).performClick();
        scan(home, "worksiteId=1");
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        // After the scan, location permission is requested under code 1028.
        assertEquals(1028, shadowOf(home).getLastRequestedPermission().requestCode);
        // Discards whatever start the permission request left queued, so the checks below see only
        // later starts.
        shadowOf(home).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the grant by hand for the activity's own location permission list, marking both
        // entries granted.
        home.onRequestPermissionsResult(1028, home.getLocationPerms(), new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Location is still off, so a dialog asks for it; confirming opens the location settings
        // screen.
        dialogWith("打卡需要定位，请打开手机的位置信息（GPS）").findViewById(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Nothing else, the camera in particular, starts while location is off.
        assertNull(shadowOf(home).getNextStartedActivity());

        location.setLocationEnabled(true);
        // Leaving settings returns RESULT_CANCELED; the camera is expected next because location
        // is now on.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        // A token the server does not accept.
        SPUtil.putString("user_token", "expired");
        Robolectric.buildActivity(PunchHomeActivity.class).setup();
        // The app clears the stored token first; the login screen start follows.
        waitFor(() -> SPUtil.getString("user_token").isEmpty());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
