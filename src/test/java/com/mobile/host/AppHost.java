package com.mobile.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mobile.base.net.AppScaffold;
import com.mobile.common.BaseApplication;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.api.ApiEngine;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.api.Api;
import com.mobile.user.api.JobService;
import com.mobile.user.bean.UserTokenBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host side of every app test (the local server is started by ServerListener): resetting static state,
 * waiting for the app's background requests while the main looper runs, and reading what the screen shows.
 */
public abstract class AppHost {
    /**
     * ARouter, EventBus and FileProvider (its roots point into one test's data folder) keep static state
     * between tests in one sandbox, as a process would; each test starts as a new process.
     */
    @After
    public void resetStatics() throws Exception {
        ARouter.getInstance().destroy();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** As after consent: the network scaffold and the upload manager are set up. */
    public static void agreed() {
        SPUtil.putBoolean("agree_use", true);
        AppScaffold.INSTANCE.setAppScaffoldApi(BaseApplication.instance);
        BaseApplication.instance.initUploadManager();
    }

    /** Logs in through the app's JobService (after consent) and stores token and user as LoginPresenter does. */
    public static UserTokenBean login(String tel) {
        agreed();
        UserTokenBean bean = ApiEngine.getInstance().getProxy(JobService.class).requestUserToken(Api.API_LOGIN,
                ParamBodyUtil.convertObjectToBody(new ApiParams().with("tel", tel).with("password", "12345678"))).blockingFirst();
        SPUtil.putString("user_token", bean.getToken());
        BaseApplication.instance.setUserInfoBean(bean.getUserInfo());
        BaseApplication.instance.saveUserInfo();
        return bean;
    }

    /** Runs send, which asks the server for a code, and reads the code the server prints (its log is this JVM's stdout). */
    public static String smsCode(String tel, Callable<?> send) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                seen.write(b);
            }
        }, true));
        try {
            send.call();
            Pattern pattern = Pattern.compile("SMS code for " + tel + ": (\\d+)");
            waitFor(() -> pattern.matcher(seen.toString()).find());
            Matcher m = pattern.matcher(seen.toString());
            m.find();
            return m.group(1);
        } finally {
            System.setOut(out);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The texts the user sees in a view tree. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> screenTexts(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }
}
