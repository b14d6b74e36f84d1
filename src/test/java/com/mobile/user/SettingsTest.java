/*
 * Robolectric tests for the screens reached from the mine page: settings with its feedback and
 * about pages, and the background-run settings page. Screens are chained by hand: each tap's
 * started intent is taken with next and opened with open, which runs full setup. settings() logs
 * in as a seeded account and goes through MineTest.launch.
 */
package com.mobile.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.common.activity.WebActivity;
import com.mobile.host.AppHost;
import com.mobile.user.activity.AboutUsActivity;
import com.mobile.user.activity.FeedbackActivity;
import com.mobile.user.activity.MineActivity;
import com.mobile.user.activity.SetActivity;
import com.mobile.user.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the full lifecycle up to resumed and returns the activity, so views can be read at
     * once.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The settings screen, opened from the mine page. */
    private static SettingsActivity settings() {
        login("13800000001");
        MineActivity mine = MineTest.launch(false);
        mine.findViewById(R.id.tv_settings).performClick();
        return open(SettingsActivity.class, next(mine));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackDraftIsKeptThenSubmitted() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.feedback).performClick();
        Intent intent = next(settings);
        // The same intent is opened three times; text surviving a back tap into a new instance
        // shows the draft is kept outside the activity, and the empty field after submitting shows
        // it was cleared.
        FeedbackActivity draft = open(FeedbackActivity.class, intent);
        ((EditText) draft.findViewById(R.id.feedback_content)).setText("打卡按钮太小");
        draft.findViewById(R.id.back_layout).performClick();
        assertTrue(draft.isFinishing());

        FeedbackActivity activity = open(FeedbackActivity.class, intent);
        assertEquals("打卡按钮太小", text(activity, R.id.feedback_content));
        activity.findViewById(R.id.right_operate).performClick();
        waitFor(activity::isFinishing);

        // The success message is looked for among the texts of the toast's view rather than read
        // with getTextOfLatestToast.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.commit_ok)));
        assertEquals("", open(FeedbackActivity.class, intent).<EditText>findViewById(R.id.feedback_content).getText().toString());
    }

    @Test
    public void blankFeedbackIsNotSent() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity activity = open(FeedbackActivity.class, next(settings));
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("  ");
        activity.findViewById(R.id.right_operate).performClick();

        assertEquals(activity.getString(R.string.feedback_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndTheThreeAgreements() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity activity = open(AboutUsActivity.class, next(settings));

        assertEquals("Version 1.0", text(activity, R.id.version));
        Spanned protocols = (Spanned) ((TextView) activity.findViewById(R.id.protocols)).getText();
        List<String> urls = new ArrayList<>();
        // Collects each link's URL; the assert expects three, for the service, register and
        // privacy agreements, in that order.
        for (URLSpan span : protocols.getSpans(0, protocols.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        assertEquals(Arrays.asList("https://app.example/agreement/service.html", "https://app.example/agreement/register.html",
                "https://app.example/agreement/privacy.html"), urls);
        assertEquals("《服务协议》、《注册协议》、《隐私协议》", protocols.toString());
    }

    @Test
    public void backgroundRunSettings() {
        login("13800000001");
        MineActivity mine = MineTest.launch(false);
        mine.findViewById(R.id.ll_set).performClick();
        Intent intent = next(mine);
        // Opened first with defaults, battery optimisation not ignored and the default brand, so
        // the button offers to open it and the generic location tip shows.
        SetActivity before = open(SetActivity.class, intent);
        assertEquals(before.getString(R.string.go_open_str), text(before, R.id.btn_permission_battery));
        assertEquals(before.getString(R.string.location_permission_tip), text(before, R.id.tv_location_permission_tip));

        // The same intent is opened again after the shadowed PowerManager reports the app exempt
        // and the brand is changed, so both texts must switch to the opened state and the
        // brand-specific tip.
        shadowOf((PowerManager) mine.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(mine.getPackageName(), true);
        ShadowBuild.setBrand("Xiaomi");
        SetActivity activity = open(SetActivity.class, intent);
        assertEquals(activity.getString(R.string.opened_permission_battery_str), text(activity, R.id.btn_permission_battery));
        assertEquals(activity.getString(R.string.location_permission_tip_xiaomi), text(activity, R.id.tv_location_permission_tip));

        activity.findViewById(R.id.btn_permission_battery).performClick();
        Intent battery = next(activity);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The request is addressed to this app's package through a package: URI.
        assertEquals("package:com.mobile.user", battery.getDataString());
        activity.findViewById(R.id.btn_permission_start).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(activity).getAction());

        activity.findViewById(R.id.go_to_help).performClick();
        WebActivity help = open(WebActivity.class, next(activity));
        assertEquals("后台运行设置帮助", text(help, R.id.title_view));
        String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The help URL must end with the permission help path carrying os and osVersion query
        // values.
        assertTrue(url, url.endsWith("/app/common/help/permission?os=xiaomi&osVersion=12"));
    }
}
