package com.bramevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.pool.ExecutorFactory;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.LoginV2Fragment;
import com.bramevo.international.user.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.BackendServer;

/**
 * What the tests share: the backend stand-in, waiting for the app's requests, and opening screens
 * the way the app does. Each test class runs in its own JVM (pom), since the app keeps state in
 * statics as a process does.
 */
public final class TestSupport {

    public static BackendServer server;

    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's server-address setting at it. */
    public static BackendServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(0);
        BluedHttpUrl.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /**
     * Makes an email account (password "secret1") on the stand-in and logs it in through the app's
     * login page; the screens the login opened are passed over.
     */
    public static BackendServer.User login(String name) {
        BackendServer.User user = server.addUser("email", name.toLowerCase() + "@example.org", "secret1", name);
        Bundle args = new Bundle();
        args.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
        View page = showFragment(LoginV2Fragment.class, args).getView();
        page.findViewById(R.id.rb_email).performClick();
        View tab = page.findViewById(R.id.login_v2_email_layout);
        ((TextView) tab.findViewById(R.id.et_email)).setText(user.identities.get("email"));
        ((TextView) tab.findViewById(R.id.et_password)).setText("secret1");
        page.findViewById(R.id.tv_to_login).performClick();
        idle();
        if (!UserInfo.getInstance().isLoggedIn()) {
            throw new IllegalStateException("login failed");
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return user;
    }

    /** Runs the main looper until the app's background work (HTTP, pools) has finished and answered. */
    public static void idle() {
        for (int quietRounds = 0, i = 0; quietRounds < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quietRounds = poolsQuiet() ? quietRounds + 1 : 0;
            sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run), then idles. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    private static boolean poolsQuiet() {
        ExecutorFactory f = ExecutorFactory.getInstance();
        for (ExecutorService e : new ExecutorService[]{f.getForegroundExecutor(), f.getNormalExecutor(), f.getBackgroundExecutor()}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Opens a fragment in TerminalActivity as TerminalActivity.showFragment does, and returns it. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle args) {
        Intent intent = TerminalActivity.buildIntent(RuntimeEnvironment.getApplication(), fragmentClass, args).getIntent();
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        idle();
        return (F) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Starts, one after another, the activities the app asked to start (Robolectric records them),
     * and returns the last one, or current when the app started none.
     */
    public static Activity followStartedActivities(Activity current) throws Exception {
        idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            idle();
        }
        return current;
    }

    /** The texts of the visible TextViews (buttons included) under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
