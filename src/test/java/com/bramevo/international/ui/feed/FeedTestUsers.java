package com.bramevo.international.ui.feed;

import com.bramevo.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.BackendServer;

/**
 * The people of the feed tests: the signed-in user, and others who act on the stand-in directly
 * over its routes, as their own devices would.
 */
final class FeedTestUsers {

    final BackendServer.User user;

    FeedTestUsers(String name) {
        user = TestSupport.server.addUser("email", name.toLowerCase() + "@feed.test", "secret1", name);
    }

    /** Logs this user in through the app (again: with a new session). */
    FeedTestUsers signIn() {
        TestSupport.login(user, "secret1");
        return this;
    }

    String uid() {
        return user.uid;
    }

    /** Posts a text; returns the post's id. */
    String post(String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return TestSupport.call(user, "POST", "/ticktocks/me", body.toString()).get(0).getAsJsonObject().get("feed_id").getAsString();
    }

    /** Posts a text with one picture (already uploaded, width x height); returns the post's id. */
    String postWithPhoto(String text, int width, int height) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        JsonArray pics = new JsonArray();
        pics.add(TestSupport.server.getBaseUrl() + "/blued/qiniu/files/none.jpg");
        body.add("pics", pics);
        body.addProperty("width", String.valueOf(width));
        body.addProperty("height", String.valueOf(height));
        return TestSupport.call(user, "POST", "/ticktocks/me", body.toString()).get(0).getAsJsonObject().get("feed_id").getAsString();
    }

    /** Uploads a width x height PNG as the app does; returns its address. */
    String uploadPhoto(int width, int height) throws IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", "photo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        Request request = new Request.Builder().url(TestSupport.server.getBaseUrl() + "/blued/qiniu/upload")
                .header("Authorization", "Basic " + TestSupport.server.createSession(user)).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            return reply.getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        }
    }

    void follow(FeedTestUsers other) throws IOException {
        TestSupport.call(user, "POST", "/users/" + uid() + "/followed/" + other.uid(), null);
    }

    /** Comments on a post; returns the comment's id. */
    String comment(String feedId, String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        body.addProperty("is_reply", "0");
        return TestSupport.call(user, "POST", "/ticktocks/" + feedId + "/comments", body.toString()).get(0).getAsJsonObject().get("comment_id").getAsString();
    }

    void deletePost(String feedId) throws IOException {
        TestSupport.call(user, "DELETE", "/ticktocks/" + feedId, null);
    }

    void like(String feedId) throws IOException {
        TestSupport.call(user, "POST", "/ticktocks/" + feedId + "/liked/" + uid(), null);
    }

    /** What this user's feed of followed users holds now, newest first (data items). */
    JsonArray feed() throws IOException {
        return TestSupport.call(user, "GET", "/ticktocks/users/" + uid() + "?filter=follows&page=1&size=50", null);
    }

    /** The post with its comments, as its page loads it. */
    JsonObject details(String feedId) throws IOException {
        return TestSupport.call(user, "GET", "/ticktocks/" + feedId + "/comments?page=1&size=50", null).get(0).getAsJsonObject();
    }
}
