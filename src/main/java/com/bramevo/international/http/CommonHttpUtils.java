/*
 * Builds and sends the app's REST calls. Most static methods here follow one pattern: they form a
 * URL from BluedHttpUrl.getBaseUrl() plus a path, fill a parameter map from
 * BluedHttpTools.createParams(), add headers from BluedHttpTools.getHeaders, and pass the request
 * to HttpManager, whose handler or response object receives the reply. Calls that change or remove
 * a resource mostly go out as a POST whose query string carries http_method_override=PUT or
 * DELETE. Passport, device and registration-tracking calls first serialize their fields with Gson
 * and encrypt the JSON with AesCrypto, then send that cipher text under the "_" key. Many calls
 * read shared state rather than taking it as an argument: the logged-in uid from UserInfo,
 * location and push token from BluedPreferences, and device identifiers from AppInfo and
 * BluedApplication. No method returns the reply itself; the two that return a value hand back the
 * HttpRequestWrapper from execute().
 */
package com.bramevo.international.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.BinaryHttpResponseHandler;
import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.HttpRequestWrapper;
import com.bramevo.android.core.net.HttpResponseHandler;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedHttpTools;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.international.app.BluedApplication;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolPriority;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.discover.model.MapsApiUtils;
import com.bramevo.international.ui.group.model.GroupNotifySettingEntity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.FirebaseUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.Methods;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class CommonHttpUtils {
    /**
     * Holds the fully qualified class name, set in the static block below. addGroupMembers puts it
     * at the front of the tag on each per-target log line it writes.
     */
    private static String logTag;

    static {
        String cname = CommonHttpUtils.class.getName();
        CommonHttpUtils.logTag = cname;
    }

    /**
     * Public, non-final strings that the static block below sets to "email", "fast" and "mobile".
     * Because they are not final, code outside this class can reassign them after the class is
     * initialized.
     */
    public static String typeEmail;
    public static String typeFast;
    public static String typeMobile;

    static {
        CommonHttpUtils.typeEmail = "email";
        CommonHttpUtils.typeMobile = "mobile";
        CommonHttpUtils.typeFast = "fast";
    }

    /**
     * LOG_EVENT and the four nested interfaces after it declare no members here, so they add no
     * constants or methods to this class.
     */
    public interface LOG_EVENT {
    }

    public interface SET_PWD_FROM {
    }

    public interface LOG_FROM {
    }

    public interface LOG_SERVICE {
    }

    public interface LOG_OPERATOR {
    }

    /**
     * Fires a GET with no response handler, so the caller gets no result or error back. A null or
     * empty url returns before any request is built. The header flag follows login state:
     * getHeaders(true) once UserInfo reports a login, and getHeaders(false) otherwise.
     */
    public static void loadUrl(String url) {
        if (StringDealwith.isNullOrEmpty(url)) {
            return;
        }
        // String.replace substitutes the current network type for every occurrence of the
        // placeholder. For example, if getNetworkType() returns "wifi", a URL ending in
        // "&net=__CONN_TYPE__" is sent as "&net=wifi".
        if (url.contains("__CONN_TYPE__")) {
            url = url.replace("__CONN_TYPE__", CommonMethod.getNetworkType());
        }
        if (UserInfo.getInstance().isLoggedIn()) {
            HttpManager.get(url, null).setHeaders(BluedHttpTools.getHeaders(true)).execute();
        } else {
            HttpManager.get(url, null).setHeaders(BluedHttpTools.getHeaders(false)).execute();
        }
    }

    /**
     * The name is URL-encoded into the query string itself instead of going through setParams.
     * When the name is null or empty nothing is sent, and any exception is caught and dropped, so
     * in both cases the handler is never called.
     */
    public static void getUserByName(Context context, StringHttpResponseHandler handler, String name, IRequestHost requestHost) {
        try {
            if (!StringDealwith.isNullOrEmpty(name)) {
                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into "+", so "a b" becomes "a+b" in the query.
                String encodedName = URLEncoder.encode(name);
                String url = BluedHttpUrl.getBaseUrl() + "/users/name?name=" + encodedName;
                HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletion goes out as a POST whose query string carries http_method_override=DELETE. The
     * photo id travels in the body, turned into text by appending an empty string, so pid 12 is
     * sent as "12".
     */
    public static void deletePrivacyPhoto(String uid, int pid, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/privacy/photos?http_method_override=DELETE";
        Map params = BluedHttpTools.createParams();
        params.put("pid", pid + "");
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts the avatar value and the pid to the uid's privacy photo list. deletePrivacyPhoto
     * targets the same path with the DELETE override added.
     */
    public static void addPrivacyPhoto(String uid, String avatar, int pid, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/privacy/photos";
        Map params = BluedHttpTools.createParams();
        params.put("avatar", avatar);
        params.put("pid", pid + "");
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs a privacy upload token with action=privacy fixed in the query; no parameter map or body
     * is attached.
     */
    public static void getPrivacyQiniuToken(StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?action=privacy";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * The module string becomes the last path segment, so one method serves any privacy module.
     * getPrivacySetting reads the same path with a GET. The new value goes in the body under the
     * "stage" key.
     */
    public static void updatePrivacyStage(String uid, String module, String value, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/privacy/" + module;
        Map params = BluedHttpTools.createParams();
        params.put("stage", value);
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts with no entity set, so the request carries only the URL and the logged-in headers.
     */
    public static void closePrivacy(String uid, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/privacy/close";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * from is appended unencoded and only when non-empty. For uid "42" and from "chat" the URL is
     * ".../users/42?from=chat"; with an empty from it ends at the uid.
     */
    public static void getUserInfo(StringHttpResponseHandler handler, String uid, String from, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid;
        if (!TextUtils.isEmpty(from)) {
            url = url + "?from=" + from;
        }
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Builds a GET on /users. The search filters are packed into one JSON string under "filters",
     * while sort, position, paging and the next-page cursor values stay as separate query
     * parameters. Each filter is added only when its value is non-empty, so a search with every
     * filter empty sends "filters" as "{}".
     */
    public static void findUserList(Context context, StringHttpResponseHandler handler, String sort_by, String longitude, String latitude, String distance, String ethnicity, String age, String height, String weight, String has_avatar, String online, String vbadge, String tags, String mate, String name, String start, String limit, String nextMinDist, String nextSkipUid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("sort_by", sort_by);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // A plain HashMap rather than a createParams map, because it is only serialized to JSON
        // and then nested inside params as one string value.
        Map filters = new HashMap();
        Gson gson = new Gson();
        if (!StringDealwith.isNullOrEmpty(age)) {
            filters.put("age", age);
        }
        if (!StringDealwith.isNullOrEmpty(height)) {
            filters.put("height", height);
        }
        if (!StringDealwith.isNullOrEmpty(weight)) {
            filters.put("weight", weight);
        }
        if (!StringDealwith.isNullOrEmpty(has_avatar)) {
            filters.put("has_avatar", has_avatar);
        }
        if (!StringDealwith.isNullOrEmpty(online)) {
            filters.put("online", online);
        }
        // Any non-empty vbadge value is replaced by the fixed filter value "4"; the text the
        // caller passed is never sent.
        if (!StringDealwith.isNullOrEmpty(vbadge)) {
            filters.put("vbadge", "4");
        }
        if (!StringDealwith.isNullOrEmpty(name)) {
            filters.put("name", name);
        }
        if (!StringDealwith.isNullOrEmpty(ethnicity)) {
            filters.put("ethnicity", ethnicity);
        }
        if (!StringDealwith.isNullOrEmpty(tags)) {
            filters.put("tags", tags);
        }
        // mate is left out when it is empty or when its text contains "0" or "-1". So "2" is sent
        // while "0" and "-1" are not; contains() matches anywhere in the text, so "10" is left out
        // as well.
        if (!(StringDealwith.isNullOrEmpty(mate) || mate.contains("0") || mate.contains("-1"))) {
            filters.put("mate", mate);
        }
        // Gson serializes the filter map into one JSON object string. For example, age "18-30" and
        // online "1" with every other filter empty produce an object with just those two keys.
        params.put("filters", gson.toJson(filters));
        params.put("start", start);
        params.put("limit", limit);
        params.put("next_min_dist", nextMinDist);
        params.put("next_skip_uid", nextSkipUid);
        String url = BluedHttpUrl.getBaseUrl() + "/users";
        // Logs the URL and the full parameter map before the request goes out.
        LogUtils.logHttp("findUserList", url + "<>" + params.toString());
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Logs in with an identity and password. Credentials, captcha token, location and device
     * identifiers are gathered into one map, serialized by Gson and encrypted, and the cipher text
     * goes in the body under "_". The password is placed as given; this method does not call
     * hashPassword, unlike changePassword and resetPassword. Headers come from getHeaders(false),
     * the same flag loadUrl uses when nobody is logged in.
     */
    public static void passportLogin(StringHttpResponseHandler handler, String type, String identity, String password, IRequestHost requestHost, String token, String captcha) {
        Map params = BluedHttpTools.createParams();
        Map login = new HashMap();
        login.put("type", type);
        login.put("identity", identity);
        login.put("password", password);
        // dev_id joins the payload only when getDeviceUuid() returns non-empty text.
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            login.put("dev_id", dev_id);
        }
        // device_token prefers the saved preference value, falls back to the Firebase token label,
        // and is left out when both are empty. Several of the passport and device calls below
        // repeat this same three-way choice.
        String fcmToken = BluedPreferences.getDeviceToken("");
        if (!TextUtils.isEmpty(fcmToken)) {
            login.put("device_token", BluedPreferences.getDeviceToken(""));
        } else if (!TextUtils.isEmpty(FirebaseUtils.getInstance().getFcmTokenLabel())) {
            login.put("device_token", FirebaseUtils.getInstance().getFcmTokenLabel());
        }
        // Latitude and longitude come from stored preferences, not from the method's arguments.
        login.put("lat", BluedPreferences.getLatitude());
        login.put("lon", BluedPreferences.getLongitude());
        login.put("token", token);
        login.put("captcha", captcha);
        login.put("mac", AppInfo.mac);
        login.put("imei", AppInfo.imei);
        login.put("channel", AppInfo.channel);
        login.put("smid", BluedApplication.getSmid());
        login.put("dev_dna", BluedApplication.getDeviceDna());
        Gson gson = new Gson();
        // If serializing or encrypting throws, the stack trace is printed and "_" is never added,
        // yet the request below is still sent with the remaining params.
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(login)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/auth";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * A null or empty token returns without a request. The uid in the path is taken from the
     * current login result.
     */
    public static void updateDeviceToken(StringHttpResponseHandler handler, IRequestHost requestHost, String deviceToken) {
        if (!TextUtils.isEmpty(deviceToken)) {
            Map params = BluedHttpTools.createParams();
            params.put("device_token", deviceToken);
            String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/device";
            HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        }
    }

    /**
     * Logging out is a POST with http_method_override=DELETE on the same /passport/auth path that
     * passportLogin posts to; the body is the bare createParams map.
     */
    public static void logoutPassport(StringHttpResponseHandler handler, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/passport/auth?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends nothing unless UserInfo reports a login, since the path needs the logged-in uid. The
     * doubles are turned into text by concatenation, so 121.47 is sent as "121.47".
     */
    public static void updateLocation(StringHttpResponseHandler handler, double longitude, double latitude, IRequestHost requestHost) {
        if (UserInfo.getInstance().isLoggedIn()) {
            Map params = BluedHttpTools.createParams();
            String path = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/location?http_method_override=PUT";
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
            HttpManager.post(path, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        }
    }

    /**
     * page and size are passed as query parameters through setParams on a GET.
     */
    public static void getVisitors(Context context, StringHttpResponseHandler handler, String uid, String page, String size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/visitors";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Keywords are put into the map as given and sent through setParams, unlike getUserByName,
     * which encodes its value straight into the URL.
     */
    public static void searchUsers(Context context, StringHttpResponseHandler handler, String keywords, String page, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("keywords", keywords);
        params.put("page", page);
        String url = BluedHttpUrl.getBaseUrl() + "/users/search";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * An empty createParams map is attached with setParams, and from is appended to the query only
     * when it is non-empty.
     */
    public static void followUser(StringHttpResponseHandler handler, String uid, String targetUid, String from, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/followed/" + targetUid;
        if (!TextUtils.isEmpty(from)) {
            url = url + "?from=" + from;
        }
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Targets the same path as followUser, with http_method_override=DELETE added to the query.
     */
    public static void unfollowUser(StringHttpResponseHandler handler, String uid, String targetUid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/followed/" + targetUid + "?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Fetches a user's feed with filter, paging, time zone offset and position passed as query
     * parameters.
     */
    public static void getUserTicktocks(Context context, StringHttpResponseHandler handler, String uid, String filter, String page, String size, String gmt, String lot, String lat, String distance_v3, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("filter", filter);
        params.put("page", page);
        params.put("size", size);
        params.put("gmt", gmt);
        params.put("lot", lot);
        params.put("lat", lat);
        // distance is sent for every filter except "explore". A null filter also gets it, because
        // "explore".equals(null) is false.
        if (!"explore".equals(filter)) {
            params.put("distance", distance_v3);
        }
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/users/" + uid;
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GETs the information list for a user's feed with page, size and filter as query parameters.
     */
    public static void getUserInformation(Context context, StringHttpResponseHandler handler, String uid, String page, String size, String filter, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        params.put("filter", filter);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/users/" + uid + "/information";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Lists comments of one post by paging and time zone; the post id goes into the path.
     */
    public static void getTicktockComments(Context context, StringHttpResponseHandler handler, String tuid, String page, String size, String gmt, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        params.put("gmt", gmt);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tuid + "/comments";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Same paging and time zone shape as getTicktockComments, but for the user timeline path.
     */
    public static void getUserTimeline(Context context, StringHttpResponseHandler handler, String uid, String page, String size, String gmt, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        params.put("gmt", gmt);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/users/" + uid + "/timeline";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Lists who liked a post, paged by page and size.
     */
    public static void getTicktockLiked(Context context, StringHttpResponseHandler handler, String tuid, String page, String size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tuid + "/liked";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Requests a chat upload token whose ops and isBurn parameters are chosen from the message
     * type of the given ChattingModel.
     */
    public static void getChatUploadToken(BluedUIHttpResponse baseHttpResponse, ChattingModel chattingModel, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu/chat";
        Map params = BluedHttpTools.createParams();
        // Types 2, 3 and 5 ask for images, voice and videos with isBurn "0"; 24 and 25 ask for
        // images and videos with isBurn "1". Any other msgType adds neither key, so only what
        // createParams started with goes out.
        switch (chattingModel.msgType) {
            case 2:
                params.put("ops", "images");
                params.put("isBurn", "0");
                break;
            case 3:
                params.put("ops", "voice");
                params.put("isBurn", "0");
                break;
            case 5:
                params.put("ops", "videos");
                params.put("isBurn", "0");
                break;
            case 24:
                params.put("ops", "images");
                params.put("isBurn", "1");
                break;
            case 25:
                params.put("ops", "videos");
                params.put("isBurn", "1");
                break;
        }
        HttpManager.get(url, baseHttpResponse, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * A GET that still sets an entity built from the createParams map; the action is carried by
     * the fixed query string.
     */
    public static void getAvatarQiniuToken(StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?filter=token&action=avatar";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Same token request shape as getAvatarQiniuToken, with action=ticktocks in the query.
     */
    public static void getTicktocksQiniuToken(Context context, StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?filter=token&action=ticktocks";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Same shape again, with action=videos and ops=ticktocks fixed in the query.
     */
    public static void getVideosQiniuToken(Context context, StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?filter=token&action=videos&ops=ticktocks";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Builds and sends the same request as getAvatarQiniuToken.
     */
    public static void getAvatarQiniuToken2(StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?filter=token&action=avatar";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * gid is concatenated onto the query string without encoding.
     */
    public static void getGroupsQiniuToken(StringHttpResponseHandler handler, String gid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/qiniu?filter=token&action=groups" + "&gid=" + gid;
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The path uses the logged-in uid, so the call only addresses the current user's photos; the
     * photo id goes in the body under "pid".
     */
    public static void deleteUserPhoto(Context context, StringHttpResponseHandler handler, String pid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("pid", pid);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/photos?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Replaces the avatar through the PUT override, with the path uid from the login result and
     * the pid supplied by the caller. updateAvatarPid sends the same request but reads pid from
     * the login result instead.
     */
    public static void updateAvatar(StringHttpResponseHandler handler, String avatar, String raw_avatar, String pid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("avatar", avatar);
        params.put("raw_avatar", raw_avatar);
        params.put("pid", pid);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/avatar?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * gid is sent twice: once in the path and once in the body.
     */
    public static void uploadGroupAttachment(StringHttpResponseHandler handler, String avatar, String gid) {
        Map params = BluedHttpTools.createParams();
        params.put("avatar", avatar);
        params.put("gid", gid);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + gid + "/attachments";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Same paging shape as getVisitors, for the /visited list of the given uid.
     */
    public static void getVisitedUsers(Context context, StringHttpResponseHandler handler, String uid, String page, String size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/visited";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * The caller builds the field map, and it goes straight into buildEntity without passing
     * through createParams.
     */
    public static void updateUserInfo(Context context, StringHttpResponseHandler handler, String uid, Map<String, String> params, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Both passwords are run through hashPassword before sending. If hashing throws, the stack
     * trace is printed and the request still goes out; when the second hash fails after the first
     * succeeded, only "current" is in the body.
     */
    public static void changePassword(Context context, StringHttpResponseHandler handler, String uid, String password_current, String password_new, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        try {
            params.put("current", BluedHttpTools.hashPassword(password_current));
            params.put("new", BluedHttpTools.hashPassword(password_new));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/password?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends only when CommonMethod.isNetworkAvailable() is true; otherwise the handler is never called.
     */
    public static void getMyFansList(Context context, StringHttpResponseHandler handler, String uid, String page, String size, IRequestHost requestHost) {
        if (CommonMethod.isNetworkAvailable()) {
            Map params = BluedHttpTools.createParams();
            params.put("page", page);
            params.put("size", size);
            String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/followers";
            // Logs the URL and params before the request is sent.
            LogUtils.logHttp("getMyFansList", url + ">>>" + params.toString());
            HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
        }
    }

    /**
     * Like getMyFansList, sends only while CommonMethod.isNetworkAvailable() is true, so the
     * handler is never called when offline. sort is added only when it is non-empty.
     */
    public static void getMyFollowList(Context context, StringHttpResponseHandler handler, String uid, String page, String size, String sort, IRequestHost requestHost) {
        if (CommonMethod.isNetworkAvailable()) {
            Map params = BluedHttpTools.createParams();
            params.put("page", page);
            params.put("size", size);
            if (!TextUtils.isEmpty(sort)) {
                params.put("sort", sort);
            }
            String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/followed";
            // The log line builds its own query from page and size, so it leaves out sort even
            // when sort is sent.
            LogUtils.logHttp("begin getMyFollowList", url + "?page=" + page + "&size=" + size);
            HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
        }
    }

    /**
     * Publishes a feed post as either a link post or a media post. With is_url 1 and non-null
     * extras, the body carries is_url and the parsed extras JSON; otherwise it carries width,
     * height and the pics and videos arrays. Text, device, time zone and location fields go in
     * both cases.
     */
    public static void publishTicktock(Context context, StringHttpResponseHandler handler, String uid, String text, String lot, String lat, String os, String iphone, String gmt, String[] pics, String[] videos, String width, String height, int is_url, String extras, String location_lat, String location_lot, String location) {
        Map params = BluedHttpTools.createParams();
        params.put("text", text);
        params.put("lot", lot);
        params.put("lat", lat);
        params.put("os", os);
        params.put("iphone", iphone);
        params.put("gmt", gmt);
        params.put("location_lot", location_lot);
        params.put("location_lat", location_lat);
        params.put("location", location);
        if (is_url == 1 && extras != null) {
            // Puts the Integer 1, not the text "1", and below it a parsed JsonElement, so this map
            // holds non-string values that reach buildEntity as objects.
            params.put("is_url", 1);
            try {
                // If extras is not valid JSON the exception is dropped and "extras" is simply
                // absent, while is_url stays 1.
                params.put("extras", new JsonParser().parse(extras));
            } catch (Exception e) {
            }
        } else {
            params.put("width", width);
            params.put("height", height);
            // pics and videos are String arrays put into the map as arrays, not joined into text.
            params.put("pics", pics);
            params.put("videos", videos);
        }
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/me";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * tid and uid appear both in the path and in the params map; from is appended to the query
     * only when non-empty.
     */
    public static void likeTicktock(Context context, StringHttpResponseHandler handler, String uid, String tid, String from, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("tid", tid);
        params.put("uid", uid);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tid + "/liked/" + uid;
        if (!TextUtils.isEmpty(from)) {
            url = url + "?from=" + from;
        }
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Uses the same path as likeTicktock with http_method_override=DELETE, and no from parameter.
     */
    public static void unlikeTicktock(Context context, StringHttpResponseHandler handler, String uid, String tid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("tid", tid);
        params.put("uid", uid);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tid + "/liked/" + uid + "?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GET counterpart of updatePrivacyStage on the same module path.
     */
    public static void getPrivacySetting(StringHttpResponseHandler handler, String uid, String module, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/privacy/" + module;
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Pages by offset and size rather than by page number.
     */
    public static void getBlacklist(Context context, StringHttpResponseHandler handler, String uid, String offset, String size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("offset", offset);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/blacklist";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * The body is an explicit null entity; the cast gives null the static type HttpEntity so the
     * setEntity overload taking that type is chosen.
     */
    public static void addToBlacklist(Context context, StringHttpResponseHandler handler, String uid, String targetUid, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/blacklist/" + targetUid;
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity((HttpEntity) null).execute();
    }

    /**
     * Same null-entity POST as addToBlacklist, with http_method_override=DELETE on the same target
     * path.
     */
    public static void removeFromBlacklist(Context context, StringHttpResponseHandler handler, String uid, String targetUid, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/blacklist/" + targetUid + "?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity((HttpEntity) null).execute();
    }

    /**
     * Completes registration by token. Name, password, height, weight, birthday, settled city,
     * location and device identifiers are encrypted together under "_" and posted to
     * /passport/binding with getHeaders(false). The password goes in as given, without
     * hashPassword.
     */
    public static void completeProfile(StringHttpResponseHandler handler, String token, String name, String password, String height, String weight, String birthday, String ethnicity) {
        Map params = BluedHttpTools.createParams();
        Map login = new HashMap();
        login.put("token", token);
        login.put("password", password);
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            login.put("dev_id", dev_id);
        }
        String fcmToken = BluedPreferences.getDeviceToken("");
        if (!TextUtils.isEmpty(fcmToken)) {
            login.put("device_token", BluedPreferences.getDeviceToken(""));
        } else if (!TextUtils.isEmpty(FirebaseUtils.getInstance().getFcmTokenLabel())) {
            login.put("device_token", FirebaseUtils.getInstance().getFcmTokenLabel());
        }
        login.put("name", name);
        login.put("height", height);
        login.put("weight", weight);
        login.put("birthday", birthday);
        login.put("city_settled", BluedPreferences.getCitySettled());
        login.put("ethnicity", ethnicity);
        login.put("lat", BluedPreferences.getLatitude());
        login.put("lon", BluedPreferences.getLongitude());
        login.put("mac", AppInfo.mac);
        login.put("imei", AppInfo.imei);
        login.put("channel", AppInfo.channel);
        login.put("smid", BluedApplication.getSmid());
        login.put("dev_dna", BluedApplication.getDeviceDna());
        // Writes mac, imei and channel to the default log before the payload is encrypted.
        LogUtils.logDefault("mac,imei,channel==" + AppInfo.mac + "," + AppInfo.imei + "," + AppInfo.channel);
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(login)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/binding";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Carries only token and name, encrypted under "_", with getHeaders(false).
     */
    public static void updatePassportName(StringHttpResponseHandler handler, String token, String name) {
        Map params = BluedHttpTools.createParams();
        Map profile = new HashMap();
        profile.put("token", token);
        profile.put("name", name);
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(profile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/name";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The identity argument is stored under "type", with stage "token". identifyIdentity,
     * verifyIdentityCode, resetPassword and regIdentity post to the same path and differ by their
     * stage value.
     */
    public static void requestIdentityToken(StringHttpResponseHandler handler, String identity) {
        Map params = BluedHttpTools.createParams();
        Map active = new HashMap();
        active.put("type", identity);
        active.put("stage", "token");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(active)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The two int arguments are turned into text before encryption, so identifyType 1 is sent as
     * "1". stage is fixed to "identify".
     */
    public static void identifyIdentity(StringHttpResponseHandler handler, String identity, String token, String captcha, String type, String confirmIdentity, int identifyType, int voiceCall) {
        Map params = BluedHttpTools.createParams();
        Map active = new HashMap();
        active.put("identity", identity);
        active.put("token", token);
        active.put("captcha", captcha);
        active.put("type", type);
        active.put("stage", "identify");
        active.put("confirm_identity", confirmIdentity);
        active.put("identify_type", identifyType + "");
        active.put("voice_call", voiceCall + "");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(active)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * gesture_content is sent under the "captcha" key, and stage is fixed to "verify".
     */
    public static void verifyIdentityCode(StringHttpResponseHandler handler, String token, String code, String gesture_content, String type) {
        Map params = BluedHttpTools.createParams();
        Map verify = new HashMap();
        verify.put("token", token);
        verify.put("code", code);
        verify.put("captcha", gesture_content);
        verify.put("type", type);
        verify.put("stage", "verify");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(verify)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The new password is hashed before it joins the encrypted map. A NoSuchAlgorithmException
     * leaves "password" out while the rest, with stage "reset" and the device identifiers, is
     * still sent.
     */
    public static void resetPassword(StringHttpResponseHandler handler, String token, String type, String password) {
        Map params = BluedHttpTools.createParams();
        Map reset = new HashMap();
        reset.put("token", token);
        reset.put("type", type);
        try {
            reset.put("password", BluedHttpTools.hashPassword(password));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        reset.put("stage", "reset");
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            reset.put("dev_id", dev_id);
        }
        String fcmToken = BluedPreferences.getDeviceToken("");
        if (!TextUtils.isEmpty(fcmToken)) {
            reset.put("device_token", BluedPreferences.getDeviceToken(""));
        } else if (!TextUtils.isEmpty(FirebaseUtils.getInstance().getFcmTokenLabel())) {
            reset.put("device_token", FirebaseUtils.getInstance().getFcmTokenLabel());
        }
        reset.put("smid", BluedApplication.getSmid());
        reset.put("dev_dna", BluedApplication.getDeviceDna());
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(reset)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Unlike the passport calls above, this uses getHeaders(true). stage 0 sends "identify" and 1
     * sends "pre"; any other value sends no stage key. The code argument goes under
     * "confirm_identity", and the password is hashed first.
     */
    public static void bindIdentity(StringHttpResponseHandler handler, String identity, String type, String code, String password, int stage) {
        Map params = BluedHttpTools.createParams();
        Map bind = new HashMap();
        bind.put("identity", identity);
        bind.put("type", type);
        switch (stage) {
            case 0:
                bind.put("stage", "identify");
                break;
            case 1:
                bind.put("stage", "pre");
                break;
        }
        bind.put("confirm_identity", code);
        try {
            bind.put("password", BluedHttpTools.hashPassword(password));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(bind)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity/binding";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * stage 0 maps to "verify" and 1 to "pre_verify"; any other value leaves stage out of the
     * encrypted map.
     */
    public static void verifyBindingCode(StringHttpResponseHandler handler, String code, int stage) {
        Map params = BluedHttpTools.createParams();
        Map verify = new HashMap();
        verify.put("code", code);
        switch (stage) {
            case 0:
                verify.put("stage", "verify");
                break;
            case 1:
                verify.put("stage", "pre_verify");
                break;
        }
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(verify)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity/binding";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * stage 0 sends "query" and 1 sends "verify"; any other value sends no stage key. This call
     * builds its body with buildFormEntity (a form body) rather than buildEntity (JSON).
     */
    public static void bindEmail(StringHttpResponseHandler handler, String email, String code, String password, int stage) {
        Map params = BluedHttpTools.createParams();
        Map bind = new HashMap();
        bind.put("email", email);
        bind.put("code", code);
        switch (stage) {
            case 0:
                bind.put("stage", "query");
                break;
            case 1:
                bind.put("stage", "verify");
                break;
        }
        try {
            // A hashing failure leaves "password" out and an encryption failure leaves "_" out;
            // the form request is sent in either case.
            bind.put("password", BluedHttpTools.hashPassword(password));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(bind)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/email/binding";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildFormEntity(params)).execute();
    }

    /**
     * Carries only stage "transfer", encrypted, to the identity binding path with
     * getHeaders(true).
     */
    public static void transferIdentity(StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        Map transfer = new HashMap();
        transfer.put("stage", "transfer");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(transfer)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity/binding";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Registers with stage "reg"; gesture_content goes under "captcha" and headers use
     * getHeaders(false).
     */
    public static void regIdentity(StringHttpResponseHandler handler, String type, String token, String gesture_content, String identity) {
        Map params = BluedHttpTools.createParams();
        Map reg = new HashMap();
        reg.put("type", type);
        reg.put("token", token);
        reg.put("captcha", gesture_content);
        reg.put("identity", identity);
        reg.put("stage", "reg");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(reg)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Builds and sends the same request as regIdentity, field for field.
     */
    public static void regIdentity2(StringHttpResponseHandler handler, String type, String token, String gesture_content, String identity) {
        Map params = BluedHttpTools.createParams();
        Map reg = new HashMap();
        reg.put("type", type);
        reg.put("token", token);
        reg.put("captcha", gesture_content);
        reg.put("identity", identity);
        reg.put("stage", "reg");
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(reg)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/passport/identity";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Encrypts the third-party access token and user id together with the device identifiers and
     * push token, then picks the endpoint from type.
     */
    public static void thirdPartyLogin(StringHttpResponseHandler handler, String access_token, String user_id, String name3rd, String type) {
        Map params = BluedHttpTools.createParams();
        Map params2 = new HashMap();
        params2.put("access_token", access_token);
        params2.put("user_id", user_id);
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            params2.put("dev_id", dev_id);
        }
        String fcmToken = BluedPreferences.getDeviceToken("");
        if (!TextUtils.isEmpty(fcmToken)) {
            params2.put("device_token", BluedPreferences.getDeviceToken(""));
        } else if (!TextUtils.isEmpty(FirebaseUtils.getInstance().getFcmTokenLabel())) {
            params2.put("device_token", FirebaseUtils.getInstance().getFcmTokenLabel());
        }
        params2.put("mac", AppInfo.mac);
        params2.put("imei", AppInfo.imei);
        params2.put("channel", AppInfo.channel);
        params2.put("smid", BluedApplication.getSmid());
        params2.put("dev_dna", BluedApplication.getDeviceDna());
        // name_3rd joins the payload only when it is non-empty.
        if (!TextUtils.isEmpty(name3rd)) {
            params2.put("name_3rd", name3rd);
        }
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(params2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "";
        // Only "facebook", "twitter" and "google" set a path; any other type leaves url as the
        // empty string it started as.
        if ("facebook".equals(type)) {
            url = BluedHttpUrl.getBaseUrl() + "/passport/3rd/facebook/auth";
        } else if ("twitter".equals(type)) {
            url = BluedHttpUrl.getBaseUrl() + "/passport/3rd/twitter/auth";
        } else if ("google".equals(type)) {
            url = BluedHttpUrl.getBaseUrl() + "/passport/3rd/google/auth";
        }
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * reason goes in the body; the URL and params are logged before sending.
     */
    public static void reportTicktock(Context context, StringHttpResponseHandler handler, String tuid, String reason, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/blued/objectionable/ticktocks/" + tuid;
        params.put("reason", reason);
        LogUtils.logHttp("举报动态", url + " >>>>" + params.toString());
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Reports platform, OS release and the app's version name and code as query parameters, with
     * getHeaders(false).
     */
    public static void updateVersion(Context context, StringHttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        params.put("platform", "Android");
        params.put("platform_version", Build.VERSION.RELEASE);
        params.put("version", CommonMethod.getVersionName());
        params.put("version_code", CommonMethod.getVersionCode());
        String url = BluedHttpUrl.getBaseUrl() + "/blued";
        LogUtils.logHttp("updateVersion", url + "<>" + params.toString());
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setParams(params).execute();
    }

    /**
     * is_reply and reply_id are put as given, even when empty; only from is conditional and is
     * appended to the query only when non-empty.
     */
    public static void postTicktockComment(Context context, StringHttpResponseHandler handler, String tuid, String text, String gmt, String isReply, String replyId, String from, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("text", text);
        params.put("gmt", gmt);
        params.put("is_reply", isReply);
        params.put("reply_id", replyId);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tuid + "/comments";
        if (!TextUtils.isEmpty(from)) {
            url = url + "?from=" + from;
        }
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts the DELETE override with the bare createParams map as body.
     */
    public static void deleteTicktock(Context context, StringHttpResponseHandler handler, String tid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tid + "?http_method_override=DELETE";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * contents goes in the body of a POST to the feedback path.
     */
    public static void sendFeedback(Context context, StringHttpResponseHandler handler, String contents, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("contents", contents);
        String url = BluedHttpUrl.getBaseUrl() + "/blued/feedback";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * uid names the owner in the path, while the remote user the note is about goes under the
     * "uid" key in the body, with the note text under "note".
     */
    public static void addUserNote(Context context, StringHttpResponseHandler handler, String uid, String record, String remote, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("uid", remote);
        params.put("note", record);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/notes";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs the group data for the given id with an empty parameter map and no request host.
     */
    public static void getGroupMe(StringHttpResponseHandler handler, String uid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/me";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Sends nothing when name is empty. Position comes from stored preferences, and type_2 is
     * turned into text.
     */
    public static void createGroup(StringHttpResponseHandler handler, String name, String description, String city, int type_2) {
        if (!TextUtils.isEmpty(name)) {
            Map params = BluedHttpTools.createParams();
            params.put("name", name);
            params.put("description", description);
            params.put("city", city);
            params.put("longitude", BluedPreferences.getLongitude());
            params.put("latitude", BluedPreferences.getLatitude());
            params.put("type_2", type_2 + "");
            String url = BluedHttpUrl.getBaseUrl() + "/groups";
            HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        }
    }

    /**
     * Skips the call when uid is empty, and sends each optional field only when non-empty. For
     * example, name "A" with every other field null gives a body with just "name" beside whatever
     * createParams holds.
     */
    public static void updateGroup(Context context, StringHttpResponseHandler handler, String uid, String name, String description, String city, String type, String action, String type_2, IRequestHost requestHost) {
        if (!TextUtils.isEmpty(uid)) {
            Map params = BluedHttpTools.createParams();
            if (!StringDealwith.isNullOrEmpty(name)) {
                params.put("name", name);
            }
            if (!StringDealwith.isNullOrEmpty(description)) {
                params.put("description", description);
            }
            if (!StringDealwith.isNullOrEmpty(city)) {
                params.put("city", city);
            }
            if (!StringDealwith.isNullOrEmpty(type)) {
                params.put("type", type);
            }
            if (!StringDealwith.isNullOrEmpty(action)) {
                params.put("action", action);
            }
            if (!StringDealwith.isNullOrEmpty(type_2)) {
                params.put("type_2", type_2);
            }
            String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "?http_method_override=PUT";
            HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        }
    }

    /**
     * filter goes as a query parameter on a GET for the group id.
     */
    public static void getGroupInfo(Context context, StringHttpResponseHandler handler, String gid, String filter, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + gid;
        params.put("filter", filter);
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GETs the basic record for a group id, with an empty parameter map.
     */
    public static void getGroupBasic(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/basic";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Same shape as getGroupBasic, on the users path.
     */
    public static void getUserBasic(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/basic";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Asks for translation from "auto" into the language reported by AppMethods.getLanguage().
     */
    public static void translateText(StringHttpResponseHandler handler, String contents, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("from", "auto");
        params.put("to", AppMethods.getLanguage());
        params.put("contents", contents);
        String url = BluedHttpUrl.getBaseUrl() + "/blued/translator";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * noDisturb true becomes "1" and false "0"; the remote user id goes under "uid" while the path
     * holds the owner uid.
     */
    public static void setChatNoDisturb(StringHttpResponseHandler handler, String uid, String remote, boolean noDisturb, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("uid", remote);
        params.put("nodisturb", noDisturb ? "1" : "0");
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/chat?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The path uses the logged-in uid from the login result; updateGroupNotifySettings writes to
     * the same path with a PUT override.
     */
    public static void getGroupSettings(StringHttpResponseHandler handler, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/setting";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Pairs group ids and flags by index into GroupNotifySettingEntity objects and sends them as
     * one "groups" array. Nothing is sent when either array is null or the lengths differ. For
     * example, remote {"g1","g2"} with noDisturb {1,0} gives g1 with 1 and g2 with 0; two empty
     * arrays still send an empty list.
     */
    public static void updateGroupNotifySettings(StringHttpResponseHandler handler, IRequestHost requestHost, String[] remote, int[] noDisturb) {
        if (remote != null && noDisturb != null && remote.length == noDisturb.length) {
            Map params = BluedHttpTools.createParams();
            GroupNotifySettingEntity[] entities = new GroupNotifySettingEntity[remote.length];
            for (int i = 0; i < remote.length; i++) {
                GroupNotifySettingEntity entity = new GroupNotifySettingEntity();
                entity.gid = remote[i];
                entity.nodisturb = noDisturb[i];
                entities[i] = entity;
            }
            params.put("groups", entities);
            String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/setting?http_method_override=PUT";
            HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        }
    }

    /**
     * Posts a message to the group's member path; removeGroupMembers and quitGroup reach the same
     * path with the DELETE override.
     */
    public static void sendGroupInvite(Context context, StringHttpResponseHandler handler, String uid, String message) {
        Map params = BluedHttpTools.createParams();
        params.put("message", message);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends nothing for a null or empty id array. Each target id is logged with its index, then
     * the whole array is posted under "target_id".
     */
    public static void addGroupMembers(StringHttpResponseHandler handler, String gid, String[] targetIds, IRequestHost requestHost) {
        if (targetIds != null) {
            if (targetIds.length != 0) {
                Map params = BluedHttpTools.createParams();
                params.put("target_id", targetIds);
                if (!(targetIds == null || targetIds.length <= 0)) {
                    for (int i = 0; i < targetIds.length; i++) {
                        // The tag is logTag followed by a fixed label and the index, so the first
                        // id is logged under a tag ending in "target_id0:".
                        LogUtils.logHttp(logTag + "inGroupForInvite  group   target_id" + i + ":", targetIds[i]);
                    }
                }
                String url = BluedHttpUrl.getBaseUrl() + "/groups/" + gid + "/members";
                HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
            }
        }
    }

    /**
     * Lists group information for a user by page and size, without a request host.
     */
    public static void getGroupList(Context context, StringHttpResponseHandler handler, String uid, String page, String size) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GETs one information entry by uid and gid, both in the path, with no parameters.
     */
    public static void getGroupInformationDetail(Context context, StringHttpResponseHandler handler, String uid, String gid, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information/" + gid;
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Posts iid to the same information path that getGroupList reads.
     */
    public static void addGroupInformation(Context context, StringHttpResponseHandler handler, String uid, String iid) {
        Map params = BluedHttpTools.createParams();
        params.put("iid", iid);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends no target_id, unlike removeGroupMembers, which posts to the same URL with one.
     */
    public static void quitGroup(Context context, StringHttpResponseHandler handler, String uid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members?http_method_override=DELETE";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * ids go under "target_id" as an array in the body of a DELETE-override post.
     */
    public static void removeGroupMembers(Context context, StringHttpResponseHandler handler, String uid, String[] ids) {
        Map params = BluedHttpTools.createParams();
        params.put("target_id", ids);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members?http_method_override=DELETE";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts the DELETE override to the group path itself, with the bare createParams body.
     */
    public static void dismissGroup(Context context, StringHttpResponseHandler handler, String uid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "?http_method_override=DELETE";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs a group's members with the sort order as the only added parameter.
     */
    public static void getGroupMembersSorted(Context context, StringHttpResponseHandler handler, String uid, String sort, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("sort", sort);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Paged form of getGroupMembersSorted; page and size are ints turned into text.
     */
    public static void getGroupMembersPage(StringHttpResponseHandler handler, String uid, String sort, int page, int size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("sort", sort);
        params.put("page", page + "");
        params.put("size", size + "");
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GETs /groups with filter, paging, location and type as query parameters and no request host.
     */
    public static void getGroupsList(Context context, StringHttpResponseHandler handler, String filter, String page, String size, String location, String type) {
        Map params = BluedHttpTools.createParams();
        params.put("filter", filter);
        params.put("page", page);
        params.put("size", size);
        params.put("location", location);
        params.put("type", type);
        String url = BluedHttpUrl.getBaseUrl() + "/groups";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * GETs the group list of a user with an empty parameter map.
     */
    public static void getUserGroups(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid;
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Adds sort and both coordinates to the parameters getGroupsList sends, and passes a request
     * host.
     */
    public static void getFilteredGroupList(Context context, StringHttpResponseHandler handler, String filter, String page, String size, String location, String type, String sort, String longitude, String latitude, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("filter", filter);
        params.put("page", page);
        params.put("size", size);
        params.put("location", location);
        params.put("type", type);
        params.put("sort", sort);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        String url = BluedHttpUrl.getBaseUrl() + "/groups";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Position comes from stored preferences rather than arguments; the int arguments are turned
     * into text.
     */
    public static void getRecommendGroups(StringHttpResponseHandler handler, String filter, int page, int size, int offset, int origin, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("filter", filter);
        params.put("page", page + "");
        params.put("size", size + "");
        params.put("offset", offset + "");
        params.put("origin", origin + "");
        params.put("longitude", BluedPreferences.getLongitude());
        params.put("latitude", BluedPreferences.getLatitude());
        String url = BluedHttpUrl.getBaseUrl() + "/groups/recommend";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Searches groups by keywords with sort and paging, without a request host.
     */
    public static void searchGroups(Context context, StringHttpResponseHandler handler, String keywords, String sort, String page, String size) {
        Map params = BluedHttpTools.createParams();
        params.put("keywords", keywords);
        params.put("sort", sort);
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/search";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * filterType 0 selects "nearby" and 1 selects "hot"; any other value leaves url empty.
     * classifyId goes into the path, so 3 with filterType 1 gives "/groups/classify/3?filter=hot".
     */
    public static void getGroupClassify(StringHttpResponseHandler handler, int classifyId, int filterType, int page, int size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page + "");
        params.put("size", size + "");
        String url = "";
        switch (filterType) {
            case 0:
                url = BluedHttpUrl.getBaseUrl() + "/groups/classify/" + classifyId + "?filter=nearby";
                break;
            case 1:
                url = BluedHttpUrl.getBaseUrl() + "/groups/classify/" + classifyId + "?filter=hot";
                break;
        }
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * reason goes in the body; the group id is the last path segment.
     */
    public static void reportGroup(Context context, StringHttpResponseHandler handler, String gid, String reason) {
        Map params = BluedHttpTools.createParams();
        params.put("reason", reason);
        String url = BluedHttpUrl.getBaseUrl() + "/blued/objectionable/groups/" + gid;
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs the admin list of a group with an empty parameter map.
     */
    public static void getGroupAdmins(Context context, StringHttpResponseHandler handler, String uid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/admins";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Posts a single target id under "target_id" to the admin path.
     */
    public static void addGroupAdmin(Context context, StringHttpResponseHandler handler, String uid, String targetId) {
        Map params = BluedHttpTools.createParams();
        params.put("target_id", targetId);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/admins";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Same body as addGroupAdmin, posted with http_method_override=DELETE.
     */
    public static void removeGroupAdmin(Context context, StringHttpResponseHandler handler, String uid, String targetId) {
        Map params = BluedHttpTools.createParams();
        params.put("target_id", targetId);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/admins?http_method_override=DELETE";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Searches a group's members by keywords and filter as query parameters.
     */
    public static void searchGroupMembers(Context context, StringHttpResponseHandler handler, String uid, String keywords, String filter) {
        Map params = BluedHttpTools.createParams();
        params.put("keywords", keywords);
        params.put("filter", filter);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/" + uid + "/members/search";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Each of the three flags is sent only when non-empty, and the JSON of the map is logged
     * before sending.
     */
    public static void setPrivacy(Context context, StringHttpResponseHandler handler, String uid, String is_access_follows, String is_access_groups, String is_invisible) {
        Map params = BluedHttpTools.createParams();
        if (!StringDealwith.isNullOrEmpty(is_access_follows)) {
            params.put("is_access_follows", is_access_follows);
        }
        if (!StringDealwith.isNullOrEmpty(is_access_groups)) {
            params.put("is_access_groups", is_access_groups);
        }
        if (!StringDealwith.isNullOrEmpty(is_invisible)) {
            params.put("is_invisible", is_invisible);
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/setting?http_method_override=PUT";
        LogUtils.logHttp("setPrivacy", "url:" + url + ";;;" + new Gson().toJson(params));
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends only while CommonMethod.isNetworkAvailable() is true. The URL is logged after
     * execute() has been called, not before.
     */
    public static void getUserSetting(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        if (CommonMethod.isNetworkAvailable()) {
            String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/setting";
            HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
            LogUtils.logDefault("HttpManager 调用：" + url);
        }
    }

    /**
     * reason_option is turned into text; the uid in the path comes from the login result.
     */
    public static void cancelAccount(StringHttpResponseHandler handler, int reason_option, String reason_other, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("reason_option", reason_option + "");
        params.put("reason_other", reason_other);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/cancel";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * type picks the single key that is sent: 0 is_show_msg_txt, 1 is_followed_push, 2
     * is_comment_push, 3 is_live_push, 4 is_strangers_msg, 5 is_like_push, 6 is_at_push. Type 3
     * with setting 1 sends is_live_push "1". Any other type adds no key but still posts the PUT
     * override.
     */
    public static void updatePushSetting(StringHttpResponseHandler handler, int type, int setting) {
        Map params = BluedHttpTools.createParams();
        switch (type) {
            case 0:
                params.put("is_show_msg_txt", setting + "");
                break;
            case 1:
                params.put("is_followed_push", setting + "");
                break;
            case 2:
                params.put("is_comment_push", setting + "");
                break;
            case 3:
                params.put("is_live_push", setting + "");
                break;
            case 4:
                params.put("is_strangers_msg", setting + "");
                break;
            case 5:
                params.put("is_like_push", setting + "");
                break;
            case 6:
                params.put("is_at_push", setting + "");
                break;
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/setting?http_method_override=PUT";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs the logged-in user's settings; the uid comes from the login result.
     */
    public static void getMySetting(StringHttpResponseHandler handler, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/setting";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Returns without a request when either id is empty; cid goes in the body of a DELETE-override
     * post.
     */
    public static void deleteFeedComment(Context context, StringHttpResponseHandler handler, String tuid, String cid, IRequestHost requestHost) {
        if (StringDealwith.isNullOrEmpty(tuid) || StringDealwith.isNullOrEmpty(cid)) {
            return;
        }
        Map params = BluedHttpTools.createParams();
        params.put("cid", cid);
        String url = BluedHttpUrl.getBaseUrl() + "/ticktocks/" + tuid + "/comments?http_method_override=DELETE";
        LogUtils.logHttp("delFeedComment", url + "<>" + params.toString());
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The uid in the path comes from the login result; the URL and params are logged before
     * sending.
     */
    public static void getFriendsList(Context context, StringHttpResponseHandler handler, String page, String size, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("page", page);
        params.put("size", size);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/friends";
        LogUtils.logHttp("getFriendsList", url + "  >>" + params.toString());
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Empty keywords send nothing, and any exception is caught and dropped, so the handler hears
     * nothing in either case. The keywords are URL-encoded into the query string.
     */
    public static void searchFriends(Context context, StringHttpResponseHandler handler, String keywords, IRequestHost requestHost) {
        try {
            if (!StringDealwith.isNullOrEmpty(keywords)) {
                String encodedKeywords = URLEncoder.encode(keywords);
                String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/friends/search?keywords=" + encodedKeywords;
                HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * exclude_id is appended as given. The network type is uppercased and kept only when it
     * matches 2G, 3G, 4G or WIFI; anything else becomes "UNKNOWN", so "5g" is sent as
     * conn_type=UNKNOWN.
     */
    public static void getSplash(Context context, String id, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = (BluedHttpUrl.getBaseUrl() + "/blued/splash") + "?exclude_id=" + id;
        String conn_type = CommonMethod.getNetworkType().toUpperCase();
        if (!conn_type.equalsIgnoreCase("2G") && !conn_type.equalsIgnoreCase("3G") && !conn_type.equalsIgnoreCase("4G") && !conn_type.equalsIgnoreCase("wifi")) {
            conn_type = "unknown".toUpperCase();
        }
        url = url + "&conn_type=" + conn_type;
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * GETs hot topics with filter=explore fixed in the query.
     */
    public static void getHotTopics(Context context, StringHttpResponseHandler handler, IRequestHost requestHost) {
        HttpManager.get((BluedHttpUrl.getBaseUrl() + "/ticktocks/topics/hot") + "?filter=explore", handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Builds the query by concatenation: more adds "&more=1" and isFromReg adds "&is_reg=1". For
     * example, more true, next_page 2 and isFromReg false give
     * "/users?sort_by=scroll_oversea&more=1&next_page=2".
     */
    public static void getOverseaUsers(StringHttpResponseHandler handler, IRequestHost requestHost, int next_page, boolean more, boolean isFromReg) {
        HttpManager.get(((((BluedHttpUrl.getBaseUrl() + "/users?sort_by=scroll_oversea") + (more ? "&more=1" : "")) + "&next_page=" + next_page) + (isFromReg ? "&is_reg=1" : "")) + "", handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * page and size are concatenated into the URL without encoding.
     */
    public static void getHotTopicsPage(Context context, StringHttpResponseHandler handler, String page, String size, IRequestHost requestHost) {
        HttpManager.get((BluedHttpUrl.getBaseUrl() + "/ticktocks/topics/hot?page=" + page) + "&size=" + size, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * The keywords are URL-encoded before going into the map under "q"; page and size are ints
     * turned into text.
     */
    public static void searchTopics(StringHttpResponseHandler handler, int page, int size, String keywords, IRequestHost requestHost) {
        Map param = BluedHttpTools.createParams();
        param.put("page", page + "");
        param.put("size", size + "");
        param.put("q", URLEncoder.encode(keywords));
        HttpManager.get(BluedHttpUrl.getBaseUrl() + "/ticktocks/topics/search", handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(param).execute();
    }

    /**
     * Skips an empty topic and drops any exception. The topic name is URL-encoded, filter, page
     * and size are appended as given, and "v=v2" is always added.
     */
    public static void getTopicFeeds(Context context, StringHttpResponseHandler handler, String topic, String filter, String page, String size, IRequestHost requestHost) {
        try {
            if (!StringDealwith.isNullOrEmpty(topic)) {
                String encodedTopic = URLEncoder.encode(topic);
                String url = ((((BluedHttpUrl.getBaseUrl() + "/ticktocks/topics?name=" + encodedTopic) + "&filter=" + filter) + "&page=" + page) + "&size=" + size) + "&v=v2";
                LogUtils.logHttp("getTopicFeedsList", url);
                HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same request as getTopicFeeds but keyed by topics_id, which is not encoded, and without a
     * try block.
     */
    public static void getTopicFeedsById(Context context, StringHttpResponseHandler handler, String topics_id, String filter, String page, String size, IRequestHost requestHost) {
        if (!StringDealwith.isNullOrEmpty(topics_id)) {
            HttpManager.get(((((BluedHttpUrl.getBaseUrl() + "/ticktocks/topics?topics_id=" + topics_id) + "&filter=" + filter) + "&page=" + page) + "&size=" + size) + "&v=v2", handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
        }
    }

    /**
     * The version argument is sent under the "name" parameter.
     */
    public static void getEmotions(Context context, StringHttpResponseHandler handler, String version) {
        Map params = BluedHttpTools.createParams();
        params.put("name", version);
        String url = BluedHttpUrl.getBaseUrl() + "/blued/emotions";
        HttpManager.get(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * The reply is binary, so this uses a binary handler with the usual headers.
     */
    public static void getQrCode(Context context, BinaryHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/passport/qrcode";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Builds a nearby-search URL on the public Google Maps Places API from the position, distance
     * ranking, the key read through CommonMethod.getMetaDataValue under "GOOGLEPLACE", and the
     * language suffix from MapsApiUtils. keyword is URL-encoded and added only when non-empty; the
     * page token is appended as given. It is sent as a POST with the app's own headers.
     */
    public static void getNearbyPlaces(Context context, double latitude, double longitude, String keyword, String next_page_token, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + "," + longitude + "&rankby=distance" + "&sensor=false" + "&key=" + CommonMethod.getMetaDataValue(context, "GOOGLEPLACE") + MapsApiUtils.getLanguageParam();
        if (!TextUtils.isEmpty(keyword)) {
            url = url + "&keyword=" + URLEncoder.encode(keyword);
        }
        if (!StringDealwith.isNullOrEmpty(next_page_token)) {
            url = url + "&pagetoken=" + next_page_token;
        }
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Uploads the file at path through HttpManager.upload, under the field name "pic[]".
     */
    public static void uploadReportAttachments(Context context, StringHttpResponseHandler handler, String path) {
        HttpManager.upload(BluedHttpUrl.getBaseUrl() + "/blued/report/attachments", path, "pic[]", handler).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Files a report whose path segment comes from type: 1 users, 2 ticktocks, 3 photos, 4 groups;
     * any other type leaves the segment empty. For example, type 4 with target "88" posts to
     * "/blued/report/groups/88".
     */
    public static void reportContent(Context context, BluedUIHttpResponse handler, String contents, String[] attachments, int type, String target, long lid, int reason, IRequestHost requestHost) {
        String type_name = "";
        switch (type) {
            case 1:
                type_name = "users";
                break;
            case 2:
                type_name = "ticktocks";
                break;
            case 3:
                type_name = "photos";
                break;
            case 4:
                type_name = "groups";
                break;
        }
        Map params = BluedHttpTools.createParams();
        params.put("reason", reason + "");
        params.put("contents", contents);
        // lid is put as a long value, not as text.
        params.put("lid", lid);
        // Attachments are sent only when the array is non-null and non-empty and type is not 3.
        if (!(attachments == null || type == 3 || attachments.length <= 0)) {
            params.put("attachments", attachments);
        }
        String url = (BluedHttpUrl.getBaseUrl() + "/blued/report/" + type_name) + "/" + target;
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Reads uid and the current avatar pid from the login result; an empty pid is sent as "0".
     */
    public static void updateAvatarPid(Context context, StringHttpResponseHandler handler, String avatar, String raw_avatar, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String uid = UserInfo.getInstance().getLoginResult().getUid();
        String pid = UserInfo.getInstance().getLoginResult().getAvatar_pid();
        if (TextUtils.isEmpty(pid)) {
            params.put("pid", "0");
        } else {
            params.put("pid", pid);
        }
        params.put("avatar", avatar);
        params.put("raw_avatar", raw_avatar);
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/avatar?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Like addGroupInformation but adds filter to the body and passes a request host.
     */
    public static void addGroupInformationFiltered(Context context, StringHttpResponseHandler handler, String uid, String iid, String filter, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("iid", iid);
        params.put("filter", filter);
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts to the clean path with the bare createParams body.
     */
    public static void cleanGroupInformation(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information/clean";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * content goes under "_" as given; this method does not encrypt it.
     */
    public static void uploadBioTrack(Context context, StringHttpResponseHandler handler, String content) {
        String url = BluedHttpUrl.getBaseUrl() + "/biotrack/record";
        Map params = BluedHttpTools.createParams();
        params.put("_", content);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Returns at once without building or sending a request.
     */
    public static void doNothing(Context context, StringHttpResponseHandler handler) {
    }

    /**
     * Same shape as uploadBioTrack: content is placed under "_" unchanged, on the debug path.
     */
    public static void uploadDebugLog(Context context, StringHttpResponseHandler handler, String content) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/debug";
        Map params = BluedHttpTools.createParams();
        params.put("_", content);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * The PUT override is posted for one information id in the path, with the bare createParams
     * body.
     */
    public static void updateGroupInformation(Context context, StringHttpResponseHandler handler, String uid, String iid) {
        Map params = BluedHttpTools.createParams();
        String url = BluedHttpUrl.getBaseUrl() + "/groups/users/" + uid + "/information/" + iid + "?http_method_override=PUT";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * GETs the tag list with no parameters.
     */
    public static void getUserTags(Context context, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/tags";
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * longitude and latitude come from the caller as text and go as query parameters.
     */
    public static void getAds(Context context, StringHttpResponseHandler handler, String longitude, String latitude, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/blued/ads";
        Map params = BluedHttpTools.createParams();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }

    /**
     * Posts the PUT override to the uid's language path with no entity set.
     */
    public static void setUserLang(Context context, StringHttpResponseHandler handler, String uid, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + uid + "/lang?http_method_override=PUT";
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * isWho picks "sharing" over "shared". Both paths end in "?", so page and size are appended
     * directly; uuid "5", page 1 and size 20 give "/users/5/privacy/sharing?page=1&size=20".
     */
    public static void getPrivacySharing(boolean isWho, String uuid, int page, int size, BluedUIHttpResponse handler, IRequestHost requestHost) {
        String path;
        if (isWho) {
            path = "/users/" + uuid + "/privacy/sharing?";
        } else {
            path = "/users/" + uuid + "/privacy/shared?";
        }
        HttpManager.get((BluedHttpUrl.getBaseUrl() + path) + "page=" + page + "&size=" + size, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * If building or starting the request throws, the handler's onFailure is called with null
     * instead of the exception escaping to the caller.
     */
    public static void sendLiveFeedback(String contents, StringHttpResponseHandler handler, IRequestHost requestHost) {
        try {
            String url = BluedHttpUrl.getBaseUrl() + "/blued/live/feedback";
            Map params = BluedHttpTools.createParams();
            params.put("contents", contents);
            HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
        } catch (Exception e) {
            handler.onFailure(null);
        }
    }

    /**
     * Sends the device identifiers and push token, encrypted under "_", to /biotrack/a with
     * getHeaders(false); it accepts the generic HttpResponseHandler type.
     */
    public static void uploadDeviceInfo(HttpResponseHandler handler) {
        Map params = BluedHttpTools.createParams();
        Map login = new HashMap();
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            login.put("dev_id", dev_id);
        }
        String fcmToken = BluedPreferences.getDeviceToken("");
        if (!TextUtils.isEmpty(fcmToken)) {
            login.put("device_token", BluedPreferences.getDeviceToken(""));
        } else if (!TextUtils.isEmpty(FirebaseUtils.getInstance().getFcmTokenLabel())) {
            login.put("device_token", FirebaseUtils.getInstance().getFcmTokenLabel());
        }
        login.put("mac", AppInfo.mac);
        login.put("imei", AppInfo.imei);
        login.put("channel", AppInfo.channel);
        login.put("smid", BluedApplication.getSmid());
        login.put("dev_dna", BluedApplication.getDeviceDna());
        Gson gson = new Gson();
        try {
            params.put("_", AesCrypto.encrypt(gson.toJson(login)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/biotrack/a";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Moves the request building onto ThreadPoolManager at THREAD_PRIORITY_LOWEST under the task
     * name "eventCurrentTrackForReg", so the caller returns before the login result, device uuid
     * and encryption are touched. The arguments are final so the anonymous runnable can capture
     * them.
     */
    public static void trackRegEvent(final StringHttpResponseHandler handler, final String firstOpenOrForm, final String regOrSex) {
        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("eventCurrentTrackForReg", ThreadPoolPriority.THREAD_PRIORITY_LOWEST) {
            @Override
            public void run() {
                // Calls the base run() first, then builds and posts the event inside the pooled
                // task.
                super.run();
                Map params = BluedHttpTools.createParams();
                Map topic = new HashMap();
                topic.put("type", firstOpenOrForm);
                topic.put("event", regOrSex);
                topic.put("channel", AppInfo.channel);
                topic.put("mac", AppInfo.mac);
                topic.put("imei", AppInfo.imei);
                String dev_id = Methods.getDeviceUuid();
                if (!TextUtils.isEmpty(dev_id)) {
                    topic.put("dev_id", dev_id);
                }
                // The uid is read from the login result when the task runs, not when trackRegEvent
                // was called.
                topic.put("uid", UserInfo.getInstance().getLoginResult().getUid());
                Gson gson = new Gson();
                try {
                    // The plain JSON is logged before it is encrypted.
                    LogUtils.logHttp("TrackEventTool", "注册埋点JSON串：" + gson.toJson(topic));
                    params.put("_", AesCrypto.encrypt(gson.toJson(topic)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = BluedHttpUrl.getBaseUrl() + "/biotrack/e";
                HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
            }
        });
    }

    /**
     * Same event payload as trackRegEvent but built on the calling thread, with type fixed to
     * "reg" and an elapse_time added only when non-empty.
     */
    public static void trackRegEventWithTime(StringHttpResponseHandler handler, String event, String elapseTime) {
        Map params = BluedHttpTools.createParams();
        Map topic = new HashMap();
        topic.put("type", "reg");
        topic.put("event", event);
        if (!TextUtils.isEmpty(elapseTime)) {
            topic.put("elapse_time", elapseTime);
        }
        topic.put("channel", AppInfo.channel);
        topic.put("mac", AppInfo.mac);
        topic.put("imei", AppInfo.imei);
        String dev_id = Methods.getDeviceUuid();
        if (!TextUtils.isEmpty(dev_id)) {
            topic.put("dev_id", dev_id);
        }
        topic.put("uid", UserInfo.getInstance().getLoginResult().getUid());
        Gson gson = new Gson();
        try {
            LogUtils.logHttp("TrackEventTool", "注册埋点JSON串：" + gson.toJson(topic));
            params.put("_", AesCrypto.encrypt(gson.toJson(topic)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/biotrack/e";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Exchanges an authorization code for a token directly with the public Instagram OAuth
     * endpoint. It builds its own header map instead of calling getHeaders, sends a form-encoded
     * body, and returns the HttpRequestWrapper from execute() to the caller.
     */
    public static HttpRequestWrapper getInstagramToken(String clientId, String clientSecret, String grantType, String redirectUri, String code, StringHttpResponseHandler handler, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", grantType);
        params.put("redirect_uri", redirectUri);
        params.put("code", code);
        Map headers = new HashMap();
        headers.put("Accept", "*/*");
        headers.put("Connection", "keep-alive");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", AppMethods.getLanguage());
        headers.put("User-Agent", AppInfo.userAgent);
        return HttpManager.post("https://api.instagram.com/oauth/access_token", handler, requestHost).setHeaders(headers).setEntity(BluedHttpTools.buildFormEntity(params)).execute();
    }

    /**
     * Binds an Instagram account to the logged-in user; the path uid comes from the login result.
     */
    public static void bindInstagram(String access_token, String user_id, String name3rd, BluedUIHttpResponse<BluedEntityA<Object>> response, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("access_token", access_token);
        params.put("user_id", user_id);
        params.put("name_3rd", name3rd);
        // Gson serializes params before "_" is inserted, so the cipher text holds access_token,
        // user_id and name_3rd plus anything createParams started with.
        Gson gson = new Gson();
        try {
            // The encrypted copy is added to the same map that holds the plain values
            params.put("_", AesCrypto.encrypt(gson.toJson(params)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/3rd/instagram/binding";
        HttpManager.post(url, response, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * countPerGet is appended to the query as the count value.
     */
    public static void getInstagramFeed(int countPerGet, BluedUIHttpResponse response, IRequestHost requestHost) {
        String url = (BluedHttpUrl.getBaseUrl() + "/ticktocks/instagram") + "?count=" + countPerGet;
        HttpManager.get(url, response, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * isSync true is sent as "1" and false as "0".
     */
    public static void syncInstagram(boolean isSync, BluedUIHttpResponse response, IRequestHost requestHost) {
        Map params = BluedHttpTools.createParams();
        params.put("is_sync", isSync ? "1" : "0");
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/3rd/instagram/sync";
        HttpManager.post(url, response, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Posts with no entity to the unbinding path of the logged-in uid.
     */
    public static void unbindInstagram(BluedUIHttpResponse response, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + "/3rd/instagram/unbinding";
        HttpManager.post(url, response, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Logs an event for service with no handler, empty from and pn, event 0, no event info and an
     * empty operator, so the operator is filled in from CommonMethod.
     */
    public static void logEvent(String service) {
        logEventInternal(null, service, "", "", 0, null);
    }

    /**
     * Passes an empty operator, so the full overload falls back to CommonMethod.getNetworkOperator().
     */
    private static void logEventInternal(StringHttpResponseHandler handler, String service, String from, String pn, int event, Map<String, String> eventInfo) {
        logEventInternal(handler, service, from, pn, event, eventInfo, "");
    }

    /**
     * Builds the /live/log body: service unconditionally, from and pn only when non-empty, event
     * as text, the network type when non-empty, and an operator.
     */
    private static void logEventInternal(StringHttpResponseHandler handler, String service, String from, String pn, int event, Map<String, String> eventInfo, String operator) {
        Map params = BluedHttpTools.createParams();
        params.put("service", service);
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(pn)) {
            params.put("pn", pn);
        }
        // Starts empty so that a Gson failure leaves event_info out of the body.
        String eventInfoJson = "";
        try {
            eventInfoJson = new Gson().toJson(eventInfo);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(eventInfoJson)) {
            params.put("event_info", eventInfoJson);
        }
        params.put("event", event + "");
        String network = CommonMethod.getNetworkType();
        if (!TextUtils.isEmpty(network)) {
            params.put("network", network);
        }
        // An empty operator falls back to the value from CommonMethod.getNetworkOperator().
        if (TextUtils.isEmpty(operator)) {
            params.put("operator", CommonMethod.getNetworkOperator());
        } else {
            params.put("operator", operator);
        }
        String url = BluedHttpUrl.getBaseUrl() + "/live/log";
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Formats the path with the login uid as %1$s and destUid as %2$s, so uid "7" and destUid "9"
     * give "/users/7/close_oversea/9", and returns the wrapper from execute().
     */
    public static HttpRequestWrapper closeOversea(String type, String destUid, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + String.format("/users/%1$s/close_oversea/%2$s", UserInfo.getInstance().getLoginResult().getUid(), destUid);
        Map params = BluedHttpTools.createParams();
        params.put("type", type);
        return HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * content is placed unchanged under the single key "A".
     */
    public static void uploadIaTrack(StringHttpResponseHandler handler, String content) {
        String url = BluedHttpUrl.getBaseUrl() + "/biotrack/ia";
        Map params = BluedHttpTools.createParams();
        params.put("A", content);
        HttpManager.post(url, handler).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildEntity(params)).execute();
    }

    /**
     * Sends the raw byte array with gzip turned on and no response handler, through
     * HttpManager.request rather than get or post.
     */
    public static void uploadStatistics(byte[] content) {
        HttpManager.request(BluedHttpUrl.getBaseUrl() + "/blued/statistics").setHeaders(BluedHttpTools.getHeaders(true)).setData(content).setGzip(true).execute();
    }

    /**
     * Maps the tag type to a binding path for "tag_facebook", "tag_twitter" and "tag_google";
     * these tag values differ from the plain names thirdPartyLogin checks. The fields are
     * encrypted into a separate map that holds only "_", sent as a form body.
     */
    public static void bindThirdParty(String type, String access_token, String user_id, int confirm, String name3rd, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String path = "";
        if ("tag_facebook".equals(type)) {
            path = "/3rd/facebook/binding";
        } else if ("tag_twitter".equals(type)) {
            path = "/3rd/twitter/binding";
        } else if ("tag_google".equals(type)) {
            path = "/3rd/google/binding";
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + path;
        Map params = BluedHttpTools.createParams();
        params.put("access_token", access_token);
        params.put("user_id", user_id);
        params.put("confirm", confirm + "");
        params.put("name_3rd", name3rd);
        Gson gson = new Gson();
        // Stays null if encryption throws, and that null is what buildFormEntity receives.
        Map encryptParams = null;
        try {
            String jsonStr = AesCrypto.encrypt(gson.toJson(params));
            encryptParams = BluedHttpTools.createParams();
            encryptParams.put("_", jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setEntity(BluedHttpTools.buildFormEntity(encryptParams)).execute();
    }

    /**
     * Same tag-to-path mapping as bindThirdParty, posting to the unbinding path with no entity
     * set.
     */
    public static void unbindThirdParty(String type, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String path = "";
        if ("tag_facebook".equals(type)) {
            path = "/3rd/facebook/unbinding";
        } else if ("tag_twitter".equals(type)) {
            path = "/3rd/twitter/unbinding";
        } else if ("tag_google".equals(type)) {
            path = "/3rd/google/unbinding";
        }
        String url = BluedHttpUrl.getBaseUrl() + "/users/" + UserInfo.getInstance().getLoginResult().getUid() + path;
        HttpManager.post(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /**
     * Empty input sends nothing; otherwise the text goes as a form field under "contents" with
     * getHeaders(false), and the null handler and host mean no reply is delivered.
     */
    public static void sendQrMonitor(String url) {
        if (!TextUtils.isEmpty(url)) {
            String apiUrl = BluedHttpUrl.getBaseUrl() + "/blued/monitor/qrcode";
            Map params = BluedHttpTools.createParams();
            params.put("contents", url);
            HttpManager.post(apiUrl, null, null).setHeaders(BluedHttpTools.getHeaders(false)).setEntity(BluedHttpTools.buildFormEntity(params)).execute();
        }
    }

    /**
     * Page size is fixed at "10"; categorys goes under "cid" and index under "page".
     */
    public static void getGifIndex(String categorys, String index, StringHttpResponseHandler handler, IRequestHost requestHost) {
        String url = BluedHttpUrl.getBaseUrl() + "/users/gif/index";
        Map params = BluedHttpTools.createParams();
        params.put("cid", categorys);
        params.put("page", index);
        params.put("size", "10");
        HttpManager.get(url, handler, requestHost).setHeaders(BluedHttpTools.getHeaders(true)).setParams(params).execute();
    }
}
