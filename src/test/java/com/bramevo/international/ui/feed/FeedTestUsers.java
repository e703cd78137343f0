package com.bramevo.international.ui.feed;

import com.bramevo.TestSupport;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.user.UserInfo;
import com.google.gson.Gson;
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
    private String token;
    private final OkHttpClient http = new OkHttpClient();

    FeedTestUsers(String name) {
        user = TestSupport.server.addUser("email", name.toLowerCase() + "@feed.test", "secret1", name);
        token = TestSupport.server.createSession(user);
    }

    /** Signs this user in in the app (TEMPORARY until TestSupport logs in through the app). */
    FeedTestUsers signIn() {
        Gson gson = new Gson();
        UserInfo.getInstance().setLoginResult(gson.fromJson(gson.toJson(user.profile), BluedLoginResult.class));
        UserInfo.getInstance().setAccessToken(LoginRegisterTools.formatAccessToken(token));
        return this;
    }

    /** Ends this user's session on the server (the app's requests are refused from now on). */
    void endSession() {
        TestSupport.server.endSession(token);
    }

    /** Opens a new session and signs in with it. */
    FeedTestUsers renewSession() {
        token = TestSupport.server.createSession(user);
        return signIn();
    }

    String uid() {
        return user.uid;
    }

    /** Posts a text; returns the post's id. */
    String post(String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return call("POST", "/ticktocks/me", body).get(0).getAsJsonObject().get("feed_id").getAsString();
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
        return call("POST", "/ticktocks/me", body).get(0).getAsJsonObject().get("feed_id").getAsString();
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
                .header("Authorization", "Basic " + token).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            return reply.getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        }
    }

    void follow(FeedTestUsers other) throws IOException {
        call("POST", "/users/" + uid() + "/followed/" + other.uid(), new JsonObject());
    }

    /** Comments on a post; returns the comment's id. */
    String comment(String feedId, String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        body.addProperty("is_reply", "0");
        return call("POST", "/ticktocks/" + feedId + "/comments", body).get(0).getAsJsonObject().get("comment_id").getAsString();
    }

    void deletePost(String feedId) throws IOException {
        call("DELETE", "/ticktocks/" + feedId, null);
    }

    void like(String feedId) throws IOException {
        call("POST", "/ticktocks/" + feedId + "/liked/" + uid(), new JsonObject());
    }

    /** What this user's feed of followed users holds now, newest first (data items). */
    JsonArray feed() throws IOException {
        return call("GET", "/ticktocks/users/" + uid() + "?filter=follows&page=1&size=50", null);
    }

    /** The post with its comments, as its page loads it. */
    JsonObject details(String feedId) throws IOException {
        return call("GET", "/ticktocks/" + feedId + "/comments?page=1&size=50", null).get(0).getAsJsonObject();
    }

    private JsonArray call(String method, String path, JsonObject body) throws IOException {
        Request.Builder request = new Request.Builder().url(TestSupport.server.getBaseUrl() + path)
                .header("Authorization", "Basic " + token);
        if (body != null || !"GET".equals(method)) {
            request.method(method, RequestBody.create(MediaType.parse("application/json"), body == null ? "{}" : body.toString()));
        }
        try (Response response = http.newCall(request.build()).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + ": " + reply);
            }
            return reply.getAsJsonArray("data");
        }
    }
}
