/*
 * Robolectric tests for the worker track screen, each run logged in as the administrator. The
 * screen opens for worker 1 at site 1, either bare or with a punch record extra. The tests pick
 * days in a calendar dialog and check the drawn route points and punch times, save the track image
 * through the media store once storage permission is granted, and verify a warned record opened
 * from the records list. The helpers open, pick and text cover the repeated steps. After each
 * action they wait until no dialog is showing, so the screen's asynchronous load has finished
 * before anything is asserted.
 */
package com.mobile.punch;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.haibin.calendarview.CalendarView;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.host.AppHost;
import com.mobile.punch.activity.WorkerTrackActivity;
import com.mobile.user.SiteManageTest;
import com.mobile.user.activity.PunchRecordActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkerTrackTest extends AppHost {

    /**
     * Runs before every test, so each screen opens with an administrator session already stored.
     */
    @Before
    public void login() {
        SiteManageTest.loginAdmin();
    }

    /** Worker 1 at site 1, with the given record or none. */
    private WorkerTrackActivity open(PunchRecordBean record) throws Exception {
        Intent intent = SiteManageTest.worker1AtSite1();
        // The record travels under the key "punch_record"; with null the screen opens without one
        // and loads today's track.
        if (record != null) intent.putExtra("punch_record", record);
        WorkerTrackActivity track = Robolectric.buildActivity(WorkerTrackActivity.class, intent).setup().get();
        // The screen shows a progress dialog while loading, so waiting until none is shown means
        // the first load is done.
        waitFor(() -> shownDialog() == null);
        return track;
    }

    /**
     * Picks the day daysAgo days before today and returns it as LocalDate.toString gives it
     * (year-month-day), the same form the tests expect in tv_time.
     */
    private static String pick(WorkerTrackActivity track, int daysAgo) throws Exception {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // Clicking the date row opens the calendar dialog, which shownDialog then returns as the
        // dialog on top.
        track.findViewById(R.id.ll_time).performClick();
        Dialog dialog = shownDialog();
        ((CalendarView) dialog.findViewById(R.id.calendarView)).scrollToCalendar(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming starts a load for the chosen day, and the dialog disappearing marks that load
        // as finished.
        waitFor(() -> shownDialog() == null);
        return day.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dayPickedInCalendarShowsThatDaysTrackAndCancelReturnsToToday() throws Exception {
        WorkerTrackActivity track = open(null);
        String day = pick(track, 2);

        assertEquals(day, text(track.findViewById(R.id.ll_time), R.id.tv_time));
        // Two days ago the fixture holds three points, and drawn(track) returns them per drawn
        // list in this order.
        assertEquals(Arrays.asList("31.2304,121.4737", "31.2312,121.4746", "31.2305,121.4738"), SiteManageTest.drawn(track).get(0));
        // The second drawn list must hold the same points, in the same order, as the first.
        assertEquals(SiteManageTest.drawn(track).get(0), SiteManageTest.drawn(track).get(1));
        assertEquals("08:04", text(track.findViewById(R.id.block_punch_record), R.id.tv_punch_start_time));
        assertEquals("17:34", text(track.findViewById(R.id.block_punch_record2), R.id.tv_punch_end_time));

        // Reopening the calendar and cancelling must put the shown day back to today rather than
        // leave the picked day.
        track.findViewById(R.id.ll_time).performClick();
        shownDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(LocalDate.now().toString(), text(track.findViewById(R.id.ll_time), R.id.tv_time));
    }

    @Test
    public void dayWithoutPointsKeepsThePreviousDay() throws Exception {
        WorkerTrackActivity track = open(null);
        String day = pick(track, 2);
        // Forty days ago has no points, so this pick is rejected after the day two days ago was
        // shown.
        String empty = pick(track, 40);

        // The toast is the rejected date followed by a fixed suffix, and the date, points and
        // start time of the earlier day all stay.
        assertEquals(empty + "未上班", ShadowToast.getTextOfLatestToast());
        assertEquals(day, text(track.findViewById(R.id.ll_time), R.id.tv_time));
        assertEquals(3, SiteManageTest.drawn(track).get(0).size());
        assertEquals("08:04", text(track.findViewById(R.id.block_punch_record), R.id.tv_punch_start_time));
    }

    /**
     * Native graphics makes the bitmap rendering produce real image bytes instead of an empty
     * stub.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveTrackAsksForStorageThenWritesThePng() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The insert is expected to yield the first row's URI ("/1"), so the written image bytes
        // land in png.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
        PunchRecordBean record = new PunchRecordBean();
        record.setId(14);
        // The start is 150 hours 5 minutes before the end, and the duration must show as
        // hours:minutes without wrapping at 24, giving "150:05".
        record.setStartAt(DateTime.now().minusHours(150).minusMinutes(5));
        record.setEndAt(DateTime.now());
        WorkerTrackActivity track = open(record);
        assertEquals("150:05", text(track.findViewById(R.id.block_punch_record), R.id.tv_punch_duration));

        track.findViewById(R.id.save_traces).performClick();
        // Saving first asks for both read and write storage, in this order.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(perms, shadowOf(track).getLastRequestedPermission().requestedPermissions);
        // Robolectric delivers no permission result itself, so the grant is recorded on the
        // application and the callback is called directly with request code 1026 and both grants.
        shadowOf(app).grantPermissions(perms);
        track.onRequestPermissionsResult(1026, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The image is written off the main thread, so the test waits for the first bytes.
        waitFor(() -> png.size() > 0);

        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The file name is the record id plus ".png", and the path ends in a folder named after
        // the site and its id.
        assertEquals("14.png", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("/我的/西藏中路一期工地_1"));
        // Bytes 1 to 3 of a PNG signature spell "PNG", which shows the image was actually encoded.
        assertEquals("PNG", new String(png.toByteArray(), 1, 3));
        assertEquals("保存轨迹成功", ShadowToast.getTextOfLatestToast());
    }

    /** Position of record 9 in worker 1's records, loading more until it is there. */
    private static int record9(PunchRecordActivity records) throws Exception {
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // Waits for the first page before reading the adapter.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int at = 0;
        // The end-of-data check comes first, so get(at) is only reached while at is inside the
        // loaded rows.
        while (at == adapter.getItemCount() || ((PunchRecordBean) adapter.getData().get(at)).getId() != 9) {
            if (at == adapter.getItemCount()) SiteManageTest.loadMore(records.findViewById(R.id.refresh_layout));
            else at++;
        }
        return at;
    }

    @Test
    public void administratorVerifiesAWarnedRecordAndTheListClearsItsWarning() throws Exception {
        PunchRecordActivity records = Robolectric.buildActivity(PunchRecordActivity.class,
                SiteManageTest.worker1AtSite1()).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        int at = record9(records);
        View row = SiteManageTest.row(list, at);
        // Record 9 starts out warned in the fixture data.
        assertEquals(View.VISIBLE, row.findViewById(R.id.warn).getVisibility());
        row.performClick();
        // Clicking the row starts the track screen, and its intent is taken from the records
        // activity and opened by hand.
        WorkerTrackActivity track = Robolectric.buildActivity(WorkerTrackActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        waitFor(() -> shownDialog() == null);

        track.findViewById(R.id.verify).performClick();
        Dialog dialog = shownDialog();
        // Picks a verification type before confirming, since the dialog rejects a confirm without
        // one.
        dialog.findViewById(R.id.normal_verify).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The verify button hides once the server accepts the verification.
        waitFor(() -> track.findViewById(R.id.verify).getVisibility() == View.GONE);

        assertEquals(View.GONE, track.findViewById(R.id.warn).getVisibility());
        // The already open list clears the row's warning in place, without a reload.
        assertEquals(View.GONE, SiteManageTest.row(list, at).findViewById(R.id.warn).getVisibility());

        // A fresh records screen loads from the server again, so the cleared warning must have
        // been stored there.
        PunchRecordActivity reloaded = Robolectric.buildActivity(PunchRecordActivity.class,
                SiteManageTest.worker1AtSite1()).setup().get();
        int again = record9(reloaded);
        RecyclerView reloadedList = reloaded.findViewById(R.id.recycler_view);
        assertFalse(((PunchRecordBean) ((BaseQuickAdapter<?, ?>) reloadedList.getAdapter()).getData().get(again)).getWarn());
        assertEquals(View.GONE, SiteManageTest.row(reloadedList, again).findViewById(R.id.warn).getVisibility());
    }

    @Test
    public void verificationNeedsAType() throws Exception {
        // A local record with the warn flag set, so the verify button is shown without going
        // through the list.
        PunchRecordBean record = new PunchRecordBean();
        record.setId(9);
        record.setStartAt(DateTime.now());
        record.setWarn(true);
        WorkerTrackActivity track = open(record);
        track.findViewById(R.id.verify).performClick();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals("审核类型必选", ShadowToast.getTextOfLatestToast());
        // After the rejected confirm the dialog stays open and the record stays unverified.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, track.findViewById(R.id.verify).getVisibility());
    }
}
