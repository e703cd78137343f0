package com.bramevo.international.ui.group;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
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

    /** Creates a group as owner and returns its id. */
    static String createGroup(User owner, String name, int type, double latitude, double longitude) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        body.put("description", "About " + name);
        body.put("city", "1_86_11");
        body.put("type_2", String.valueOf(type));
        body.put("latitude", String.valueOf(latitude));
        body.put("longitude", String.valueOf(longitude));
        return TestSupport.call(owner, "POST", "/groups", new Gson().toJson(body)).get(0).getAsJsonObject().get("groups_gid").getAsString();
    }

    /** user asks to join and the owner agrees. */
    static void addMember(User owner, String gid, User user) throws IOException {
        TestSupport.call(user, "POST", "/groups/" + gid + "/members", "{\"message\":\"hi\"}");
        for (JsonElement item : notifications(owner)) {
            JsonObject information = item.getAsJsonObject();
            if (information.get("status").getAsInt() == 0 && user.uid.equals(information.get("uid").getAsString())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("iid", information.get("iid").getAsString());
                TestSupport.call(owner, "POST", "/groups/users/" + owner.uid + "/information", answer.toString());
            }
        }
    }

    static JsonArray notifications(User user) throws IOException {
        return TestSupport.call(user, "GET", "/groups/users/" + user.uid + "/information?size=100", null);
    }

    /** The group as user sees it. */
    static JsonObject group(User user, String gid) throws IOException {
        return TestSupport.call(user, "GET", "/groups/" + gid, null).get(0).getAsJsonObject();
    }

    /** The uids of the group's members, latest first. */
    static String members(User user, String gid) throws IOException {
        StringBuilder uids = new StringBuilder();
        JsonObject page = TestSupport.call(user, "GET", "/groups/" + gid + "/members?size=200", null).get(0).getAsJsonObject();
        for (JsonElement member : page.getAsJsonArray("members")) {
            uids.append(uids.length() == 0 ? "" : ",").append(member.getAsJsonObject().get("uid").getAsString());
        }
        return uids.toString();
    }

    /** The group's page, as user opens it. */
    static GroupInfoFragment openGroup(User user, String gid) {
        TestSupport.login(user, "secret1");
        Bundle args = new Bundle();
        args.putString("gid", gid);
        return TestSupport.showFragment(GroupInfoFragment.class, args);
    }

    /** The message of the dialog shown last. */
    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types text at the end of the field, as a keyboard (or a paste) would. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionStart(), text);
    }
}
