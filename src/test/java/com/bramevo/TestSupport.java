package com.bramevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.android.core.pool.ExecutorFactory;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.LoginV2Fragment;
import com.bramevo.international.user.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.BackendServer;

/**
 * What the tests share: the backend stand-in, waiting for the app's requests, and opening screens
 * the way the app does. Each test class runs in its own JVM (pom), since the app keeps state in
 * statics as a process does.
 */
public final class TestSupport {

    public static BackendServer server;

    /** The screens openForResult built, with the request each answers. */
    private static final Map<Activity, ShadowActivity.IntentForResult> OPENED_FOR_RESULT = new HashMap<>();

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

    /** Makes an email account (password "secret1") on the stand-in and logs it in through the app's login page. */
    public static BackendServer.User login(String name) {
        return login(server.addUser("email", name.toLowerCase() + "@example.org", "secret1", name), "secret1");
    }

    /**
     * Logs user (an email account of the stand-in) in through the app's login page, after logging
     * out whoever is logged in; the screens the login opened are passed over.
     */
    public static BackendServer.User login(BackendServer.User user, String password) {
        if (UserInfo.getInstance().isLoggedIn()) {
            UserInfo.getInstance().logout();
        }
        Bundle args = new Bundle();
        args.putInt(LoginRegisterTools.KEY_LOGIN_TYPE, 0);
        View page = showFragment(LoginV2Fragment.class, args).getView();
        page.findViewById(R.id.rb_email).performClick();
        View tab = page.findViewById(R.id.login_v2_email_layout);
        ((TextView) tab.findViewById(R.id.et_email)).setText(user.identities.get("email"));
        ((TextView) tab.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.tv_to_login).performClick();
        idle();
        if (!UserInfo.getInstance().isLoggedIn()) {
            throw new IllegalStateException("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return user;
    }

    /**
     * Calls the stand-in as user would from their own device (a JSON body, or none); returns the
     * reply's data items, and throws when the stand-in refuses.
     */
    public static JsonArray call(BackendServer.User user, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + path)
                .header("Authorization", "Basic " + server.createSession(user));
        if (!"GET".equals(method)) {
            request.method(method, RequestBody.create(MediaType.parse("application/json"), json == null ? "{}" : json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String reply = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + reply);
            }
            return new JsonParser().parse(reply).getAsJsonObject().getAsJsonArray("data");
        }
    }

    /** Ends the app's session on the stand-in: the app's requests are refused from now on. */
    public static void endSession() {
        server.endSession(UserInfo.getInstance().getAccessToken().substring("Basic ".length()));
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

    /** Idles, letting time pass, until the condition holds (at most 10 s); returns whether it does. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(100);
            idleFor(100);
        }
        idle();
        return condition.getAsBoolean();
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
    public static <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle args) {
        Intent intent = TerminalActivity.buildIntent(RuntimeEnvironment.getApplication(), fragmentClass, args).getIntent();
        Activity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        idle();
        return page(activity);
    }

    /**
     * Starts, one after another, the activities the app asked to start (Robolectric records them),
     * and returns the last one, or current when the app started none.
     */
    public static Activity followStartedActivities(Activity current) throws Exception {
        idle();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next); // Robolectric hands the latest first
        }
        for (Intent next : started) {
            current = open(next);
        }
        return started.isEmpty() ? current : followStartedActivities(current);
    }

    /** Builds the activity an intent the app started names, as the system would, and idles. */
    public static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The page (fragment) a TerminalActivity shows. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F page(Activity activity) {
        return (F) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** The next start from asked for a result, taken off the list of started screens too (not built). */
    public static ShadowActivity.IntentForResult startedForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started;
    }

    /** Builds the screen from started for a result; returnResult hands its result back. */
    public static Activity openForResult(Activity from) {
        ShadowActivity.IntentForResult started = startedForResult(from);
        Activity screen = open(started.intent);
        OPENED_FOR_RESULT.put(screen, started);
        return screen;
    }

    /** Hands the result the finished screen (built by openForResult) set back to from, which opened it. */
    public static void returnResult(Activity from, Activity finished) {
        // By request code: screens of the same activity class look alike to receiveResult.
        shadowOf(from).callOnActivityResult(OPENED_FOR_RESULT.get(finished).requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Answers the photo picker from started for a result (not built) with the file at path, as the picker does. */
    public static void pickPhoto(Activity from, String path) {
        ShadowActivity.IntentForResult started = startedForResult(from);
        Intent data = new Intent().putExtra("photo_path", path).putExtra("original_photo_path", path);
        shadowOf(from).callOnActivityResult(started.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Lets the app's double-tap guard (half a second between opens) pass before the next open. The
     * clock starts again with each test while the guard keeps its last time, so that is cleared.
     */
    public static void pause() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        try {
            Field last = KeyBoardFragment.class.getDeclaredField("lastOpenTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last, and lets the app answer. */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Picks the item at position of the items dialog (or menu) shown last. */
    public static void chooseDialogItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the visible text (or the clickable view or list row holding it) under root; fails when there is none. */
    public static void tap(View root, String text) {
        View view = find(root, TextView.class, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A list row without its own listener is tapped through its list.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps text in the dialog (or action sheet) shown last. */
    public static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * The first visible view under root (in layout order) of the type, showing text unless text is
     * null; null when there is none.
     */
    public static <V extends View> V find(View root, Class<V> type, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
