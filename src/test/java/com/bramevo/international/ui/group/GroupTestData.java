package com.bramevo.international.ui.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.user.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.BackendServer.User;

/**
 * What the group tests set up on the stand-in before the app acts, and what they read back from
 * it: other users' requests, sent to the server as those users.
 */
final class GroupTestData {

    private GroupTestData() {
    }

    /** A user with a place, as the app would have registered him. */
    static User user(String name, double latitude, double longitude) {
        User user = TestSupport.server.addUser("email", name.toLowerCase() + "@example.com", "secret1", name);
        user.profile.put("latitude", String.valueOf(latitude));
        user.profile.put("longitude", String.valueOf(longitude));
        user.profile.put("age", "30");
        user.profile.put("height", "180");
        user.profile.put("weight", "75");
        return user;
    }

    /** TEMPORARY until TestSupport logs in through the app: makes user the signed-in user, as a password login does. */
    static void logIn(User user) {
        BluedLoginResult result = new Gson().fromJson(new Gson().toJson(user.profile), BluedLoginResult.class);
        UserInfo.getInstance().setUsername(user.identities.get("email"));
        UserInfo.getInstance().setPasswordSha(user.passwordSha);
        UserInfo.getInstance().setLoginResult(result);
        UserInfo.getInstance().setAccessToken(LoginRegisterTools.formatAccessToken(TestSupport.server.createSession(user)));
        UserInfo.getInstance().setLoginType(0);
    }

    /** Creates a group as owner and returns its id. */
    static String createGroup(User owner, String name, int type, double latitude, double longitude) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        body.put("description", "About " + name);
        body.put("city", "1_86_11");
        body.put("type_2", String.valueOf(type));
        body.put("latitude", String.valueOf(latitude));
        body.put("longitude", String.valueOf(longitude));
        return call(owner, "POST", "/groups", body).getAsJsonArray("data").get(0).getAsJsonObject().get("groups_gid").getAsString();
    }

    /** user asks to join and the owner agrees. */
    static void addMember(User owner, String gid, User user) {
        Map<String, Object> ask = new LinkedHashMap<>();
        ask.put("message", "hi");
        call(user, "POST", "/groups/" + gid + "/members", ask);
        for (JsonElement item : notifications(owner)) {
            JsonObject information = item.getAsJsonObject();
            if (information.get("status").getAsInt() == 0 && user.uid.equals(information.get("uid").getAsString())) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("iid", information.get("iid").getAsString());
                call(owner, "POST", "/groups/users/" + owner.uid + "/information", answer);
            }
        }
    }

    static JsonArray notifications(User user) {
        return call(user, "GET", "/groups/users/" + user.uid + "/information?size=100", null).getAsJsonArray("data");
    }

    /** The group as user sees it. */
    static JsonObject group(User user, String gid) {
        return call(user, "GET", "/groups/" + gid, null).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** The uids of the group's members, latest first. */
    static String members(User user, String gid) {
        StringBuilder uids = new StringBuilder();
        JsonObject page = call(user, "GET", "/groups/" + gid + "/members?size=200", null).getAsJsonArray("data").get(0).getAsJsonObject();
        for (JsonElement member : page.getAsJsonArray("members")) {
            uids.append(uids.length() == 0 ? "" : ",").append(member.getAsJsonObject().get("uid").getAsString());
        }
        return uids.toString();
    }

    /** The message of the dialog shown last. */
    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the view showing text in the dialog shown last (a button or an action sheet item). */
    static void tapInLatestDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        TestSupport.idle();
    }

    /** The visible view under root that shows text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text at the end of the field, as a keyboard (or a paste) would. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionStart(), text);
    }

    /** Taps the list row that holds view, as a finger on it would. */
    static void tapListRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    /** Opens the screen that from started for a result, as the system would, and returns it. */
    static Activity openStartedForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The start is also on the application's list of started activities: taken off it here.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(TerminalActivity.class, started.intent).setup().get();
        TestSupport.idle();
        return screen;
    }

    /** Hands the result of the finished screen back to from, which started it. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestSupport.idle();
    }

    /** The fragment a TerminalActivity shows. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F page(Activity screen) {
        return (F) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
    }

    /** Sends one request as user and returns the reply's JSON. */
    static JsonObject call(User user, String method, String path, Map<String, Object> body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Basic " + TestSupport.server.createSession(user));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
