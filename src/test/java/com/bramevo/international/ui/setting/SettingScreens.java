package com.bramevo.international.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.customview.LockPatternView;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.SignInActivity;
import com.bramevo.international.user.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * What the settings tests share: signing in as a stand-in account, following the screens the app
 * opens, and answering its dialogs.
 */
final class SettingScreens {

    private SettingScreens() {
    }

    /**
     * Logs user in through the app's sign-in screens (landing, then the email tab of the login
     * page) with the password the account was made with; the screens it opened are passed over.
     */
    static void login(BackendServer.User user, String password) throws Exception {
        if (UserInfo.getInstance().isLoggedIn()) {
            UserInfo.getInstance().logout();
        }
        // Past the app's guard against double taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SignInActivity landing = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.idle();
        landing.findViewById(R.id.tv_log_in).performClick();
        Activity loginScreen = next(null);
        View login = page(loginScreen).getView();
        login.findViewById(R.id.rb_email).performClick();
        View emailTab = login.findViewById(R.id.login_v2_email_layout);
        ((TextView) emailTab.findViewById(R.id.et_email)).setText(user.identities.get("email"));
        ((TextView) emailTab.findViewById(R.id.et_password)).setText(password);
        tap(login, R.id.tv_to_login);
        clearStartedActivities();
        if (!UserInfo.getInstance().isLoggedIn()) {
            throw new IllegalStateException("login failed: " + lastToast());
        }
    }

    /** The screen the app opened last (after the taps so far), built and idle. */
    static Activity next(Activity current) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return TestSupport.followStartedActivities(current);
    }

    /** The page a TerminalActivity shows. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F page(Activity activity) {
        return (F) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the view and lets the app answer. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        TestSupport.idle();
    }

    /** The data items of a GET to the stand-in as user, e.g. the user's settings. */
    static JsonArray data(BackendServer server, BackendServer.User user, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + server.createSession(user));
        try (InputStream in = connection.getInputStream()) {
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            return new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data");
        }
    }

    /** The first data item of a GET to the stand-in as user. */
    static JsonObject get(BackendServer server, BackendServer.User user, String path) throws Exception {
        return data(server, user, path).get(0).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Sends one request to the stand-in as user (to set up what other screens would do), e.g.
     * call(server, alex, "POST", "/users/2/followed/1"); PUT and DELETE go as the app sends them.
     */
    static void call(BackendServer server, BackendServer.User user, String method, String path) throws Exception {
        String override = "POST".equals(method) ? "" : (path.contains("?") ? "&" : "?") + "http_method_override=" + method;
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path + override).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic " + server.createSession(user));
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException(method + " " + path + ": " + connection.getResponseCode());
        }
    }

    /** Picks an item of the items dialog shown last. */
    static void chooseDialogItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(null, position, position);
        TestSupport.idle();
    }

    /** Draws a gesture through the dots, numbered 0 to 8 row by row, as a finger does. */
    static void drawPattern(LockPatternView view, int... dots) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (view.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (view.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        TestSupport.idle();
    }

    /** Row index of the list (headers not counted) as the list shows it. */
    static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    /** The texts of each row the list's adapter makes, row by row. */
    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                texts.add(String.join(" ", TestSupport.visibleTexts(adapter.getView(i, null, list))));
            }
        }
        return texts;
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean finished(Activity activity) {
        return activity.isFinishing();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void clearStartedActivities() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }
}
