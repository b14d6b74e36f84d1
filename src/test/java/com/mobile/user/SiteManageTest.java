/*
 * Robolectric tests drive the user module's screens after logging in with the admin number.
 * siteToWorkersToRecordsToTrack goes from the site list through the worker list and punch records
 * to the track screen, opening each next activity from the intent the previous click started. The
 * second test pages through one worker's punch records with load-more until a page comes back
 * short, then refreshes back to the first page. The static helpers build the opening extras, lay
 * out a RecyclerView so a row's view exists, run one SmartRefreshLayout load-more to completion,
 * and read the map fragment's line and markers by reflection.
 */
package com.mobile.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.common.bean.SiteBean;
import com.mobile.common.bean.WorkerBean;
import com.mobile.host.AppHost;
import com.mobile.punch.activity.WorkerTrackActivity;
import com.mobile.punch.fragment.BaseMapFragment;
import com.mobile.user.activity.PunchRecordActivity;
import com.mobile.user.activity.SiteManageActivity;
import com.mobile.user.activity.WorkerListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteManageTest extends AppHost {

    public static void loginAdmin() {
        login("13800000002");
    }

    /** The extras that open worker 1's records (or track) at site 1. */
    public static Intent worker1AtSite1() {
        SiteBean site = new SiteBean();
        site.setSiteId(1);
        site.setName("西藏中路一期工地");
        site.setAddress("上海市黄浦区西藏中路100号");
        WorkerBean worker = new WorkerBean();
        worker.setWorkerId(1);
        worker.setRealName("张三");
        return new Intent().putExtra("site_data", site).putExtra("worker_data", worker);
    }

    /** The row's view once the list has laid out its items. */
    public static View row(RecyclerView list, int position) throws Exception {
        // The list is measured and laid out by hand on every check, 480 by 4000 px, because
        // RecyclerView binds only rows that fit; the tall height lets rows deep in the first page
        // get a view holder without scrolling.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again after the wait because the lambda can only return a boolean; the last
        // check found it non-null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Loads more through the layout, until it has settled again. */
    public static void loadMore(SmartRefreshLayout layout) throws Exception {
        // autoLoadMore returns false when the layout refuses to start a load, so a refused load
        // fails here instead of inside the wait below.
        assertTrue(layout.autoLoadMore());
        // A one-element array so the lambda can write it; it latches once the state leaves None,
        // so the wait ends only after a load has started and then settled back to None, not at
        // once before the load begins.
        boolean[] busy = {false};
        waitFor(() -> {
            // Each check advances the main looper by 100 ms so the layout's delayed callbacks and
            // animations actually run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            busy[0] |= layout.getState() != RefreshState.None;
            return busy[0] && layout.getState() == RefreshState.None;
        });
    }

    /** The points of the line and of the markers the track screen's map fragment keeps. */
    public static List<List<String>> drawn(Activity activity) throws Exception {
        BaseMapFragment map = (BaseMapFragment) ((WorkerTrackActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map_container);
        // The line and marker list are read by field name through reflection; renaming either
        // field makes getDeclaredField throw NoSuchFieldException.
        Field line = BaseMapFragment.class.getDeclaredField("mPolyline");
        Field markers = BaseMapFragment.class.getDeclaredField("mMarkerSource");
        line.setAccessible(true);
        markers.setAccessible(true);
        List<String> points = new ArrayList<>();
        for (Object m : (List<?>) markers.get(map)) points.add(text(((Marker) m).getPosition()));
        // Stays null until the fragment has a polyline, which is what the track test waits on.
        List<String> path = null;
        if (line.get(map) != null) {
            path = new ArrayList<>();
            for (LatLng p : ((Polyline) line.get(map)).getPoints()) path.add(text(p));
        }
        // Index 0 is the line's points, or null; index 1 is the marker positions. Both are text so
        // they can be compared with equals.
        return Arrays.asList(path, points);
    }

    private static String text(LatLng p) {
        // For LatLng(31.23, 121.47) this gives "31.23,121.47", so equal coordinates give equal
        // strings.
        return p.latitude + "," + p.longitude;
    }

    @Test
    public void siteToWorkersToRecordsToTrack() throws Exception {
        loginAdmin();
        SiteManageActivity sites = Robolectric.buildActivity(SiteManageActivity.class).setup().get();
        RecyclerView siteList = sites.findViewById(R.id.recycler_view);
        // Exactly three sites must have arrived before the first row is read, so the click lands
        // on the loaded list.
        waitFor(() -> siteList.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(siteList, 0)).contains("西藏中路一期工地"));
        row(siteList, 0).findViewById(R.id.ll_info).performClick();

        WorkerListActivity workers = Robolectric.buildActivity(WorkerListActivity.class,
                shadowOf(sites).getNextStartedActivity()).setup().get();
        assertTrue(screenTexts(workers).contains("【西藏中路一期工地】工人列表"));
        RecyclerView workerList = workers.findViewById(R.id.recycler_view);
        waitFor(() -> workerList.getAdapter().getItemCount() > 0);
        int zhang = 0;
        while (!texts(row(workerList, zhang)).contains("张三")) zhang++;
        row(workerList, zhang).findViewById(R.id.ll_info).performClick();

        PunchRecordActivity records = Robolectric.buildActivity(PunchRecordActivity.class,
                shadowOf(workers).getNextStartedActivity()).setup().get();
        RecyclerView recordList = records.findViewById(R.id.recycler_view);
        waitFor(() -> recordList.getAdapter().getItemCount() == 5);
        List<String> first = texts(row(recordList, 0));
        assertTrue(first.contains("工地名称：西藏中路一期工地"));
        assertTrue(first.contains("工地地址：上海市黄浦区西藏中路100号"));
        // The record row itself, not ll_info, must open the track screen, as the class-name check
        // below confirms.
        row(recordList, 0).performClick();

        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(WorkerTrackActivity.class.getName(), next.getComponent().getClassName());
        WorkerTrackActivity track = Robolectric.buildActivity(WorkerTrackActivity.class, next).setup().get();
        // Read back from the started intent so the start address on screen can be compared with
        // the record that was passed on.
        PunchRecordBean record = (PunchRecordBean) next.getSerializableExtra("punch_record");
        waitFor(() -> drawn(track).get(0) != null);
        // The track has three points, and the markers must match them in number, position and
        // order, since the two lists are compared with equals.
        assertEquals(3, drawn(track).get(0).size());
        assertEquals(drawn(track).get(0), drawn(track).get(1));
        // Looked up inside block_punch_record2, so a view with the same id elsewhere on the screen
        // cannot satisfy the check.
        TextView start = track.findViewById(R.id.block_punch_record2).findViewById(R.id.tv_start_adr);
        assertEquals("上班打卡地址：" + record.getStartAdr(), start.getText().toString());
        assertTrue(screenTexts(track).contains("上班打卡地址：" + record.getStartAdr()));
    }

    @Test
    public void shortPageEndsLoadMoreAndRefreshReloadsFromStart() throws Exception {
        loginAdmin();
        PunchRecordActivity records = Robolectric.buildActivity(PunchRecordActivity.class,
                worker1AtSite1()).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = records.findViewById(R.id.refresh_layout);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Loads pages until one adds other than five rows; with 12 records the count goes 5, 10,
        // 12, and the loop stops after the load that added 2.
        int before;
        do {
            before = list.getAdapter().getItemCount();
            loadMore(refresh);
        } while (list.getAdapter().getItemCount() - before == 5);
        assertTrue(list.getAdapter().getItemCount() > 5);
        // After the short page, load-more must be switched off, so autoLoadMore now refuses.
        assertFalse(refresh.autoLoadMore());

        assertTrue(refresh.autoRefresh());
        // Refresh must drop the later pages; the wait passes only once the adapter is back to the
        // five rows of the first page.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 5;
        });
    }
}
