/*
 * Routes an in-app link, already split by BluedUrlParser into an action name and a parameter map,
 * to one page-router call or system intent, and reports whether that call succeeded. Each action
 * branch reads its own keys from the map and turns numeric strings into ints with fallback
 * defaults. Some identifiers are passed through EncryptTool.encodeIds before routing. Most
 * branches delegate to the router returned by BluedSimilarity.getPageRouter(). "navigation" starts
 * a VIEW intent itself, and "remove_emotion" updates EmotionManager and may call a JavaScript
 * function back through the JSExecutor. The class holds no state, so calls are independent of each
 * other.
 */
package com.bramevo.android.similarity.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bramevo.android.similarity.BluedSimilarity;
import com.bramevo.android.similarity.h5.js.JSExecutor;
import com.bramevo.android.similarity.utils.CommonTools;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.emoticon.manager.EmotionManager;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class BluedUrlHandler {

    /**
     * Dispatches a parsed in-app URL to the matching page or action.
     * Returns true if the action was handled.
     */
    public static boolean handle(Context context, BluedUrlParser parser, JSExecutor executor) {
        // handled is set only inside a branch that performs its action, so a null parser, an
        // action matching no branch, or a branch whose guards fail all return false.
        boolean handled = false;
        if (parser != null) {
            // Every comparison puts the literal first, so a null action matches no branch and
            // falls through to false.
            String action = parser.getAction();
            Map<String, String> params = parser.getParams();
            if ("navigation".equals(action)) {
                String longitude;
                String latitude;
                String location = null;
                // With no parameter map both coordinates stay null, so the emptiness check below
                // skips the intent.
                if (params != null) {
                    longitude = params.get("longitude");
                    latitude = params.get("latitude");
                    location = params.get("location");
                } else {
                    latitude = null;
                    longitude = null;
                }
                // Both coordinates are required; the location label is optional and only decorates
                // the destination.
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    String mapUrl = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
                    // Worked example: latitude "31.2", longitude "121.5", location "Main St" gives
                    // ...daddr=31.2,121.5(Main+St), because form encoding turns the space into
                    // '+'. Without a location the address ends after the longitude.
                    String url = !TextUtils.isEmpty(location) ? mapUrl + "(" + URLEncoder.encode(location) + ")" : mapUrl;
                    // If no installed activity accepts the VIEW intent, startActivity throws and
                    // the exception leaves handle, so handled is set true only after a successful
                    // start.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    handled = true;
                }
            } else if ("webbrowse".equals(action)) {
                String webUrl = null;
                int fromPage;
                if (params != null) {
                    webUrl = params.get("weburl");
                    // fromPage defaults to -1. A missing key gives parseInt a null and it throws,
                    // so the silent catch keeps -1 for both absent and non-numeric values.
                    fromPage = -1;
                    try {
                        fromPage = Integer.parseInt(params.get("webFromPage"));
                    } catch (Exception e) {
                    }
                } else {
                    fromPage = -1;
                }
                // Only a non-empty weburl is routed. The result is whatever openWebPage returns.
                if (!TextUtils.isEmpty(webUrl)) {
                    handled = BluedSimilarity.getPageRouter().openWebPage(context, webUrl, fromPage);
                }
            } else if ("profile".equals(action)) {
                String uid;
                String name;
                // The profile tab defaults to -1 when absent or not a number, unlike the topic
                // branch, which defaults to 0.
                int tab = -1;
                if (params != null) {
                    uid = params.get("uid");
                    name = params.get("name");
                    try {
                        tab = Integer.parseInt(params.get("tab"));
                    } catch (Exception e) {
                    }
                    String enc = params.get("enc");
                    // Only the exact value "1" turns on encoding. The emptiness test keeps equals
                    // from running on a null.
                    boolean encrypted = !TextUtils.isEmpty(enc) && enc.equals("1");
                    // The uid is encoded only when enc=1. The liveplay branch encodes its uid
                    // unconditionally.
                    if (encrypted && !TextUtils.isEmpty(uid)) {
                        uid = EncryptTool.encodeIds(uid);
                    }
                } else {
                    name = null;
                    uid = null;
                }
                // A uid takes precedence over a name. When both are empty nothing opens and
                // handled stays false.
                if (!TextUtils.isEmpty(uid)) {
                    handled = BluedSimilarity.getPageRouter().openUserPageById(context, uid, tab);
                } else if (!TextUtils.isEmpty(name)) {
                    handled = BluedSimilarity.getPageRouter().openUserPageByName(context, name, tab);
                }
            } else if ("remove_emotion".equals(action)) {
                String code;
                String callback;
                if (params != null) {
                    code = params.get("code");
                    callback = params.get("fun");
                } else {
                    callback = null;
                    code = null;
                }
                // The emotion is removed whenever a code is present, independent of whether a
                // callback follows.
                if (!TextUtils.isEmpty(code)) {
                    EmotionManager.removeEmotion(code);
                }
                // The callback must be a plain function name. The code goes in as a quoted string,
                // URL-encoded because the web view decodes a javascript: address before running it.
                if (!TextUtils.isEmpty(callback) && callback.matches("[\\w$.]+") && executor != null) {
                    // Worked example: fun "cb" and code ab give javascript:cb('1',%22ab%22).
                    // JSONObject.quote wraps the code in escaped double quotes and Uri.encode
                    // percent-encodes them. A null code is quoted as an empty string.
                    String js = "javascript:" + callback + "('1'," + Uri.encode(JSONObject.quote(code)) + ")";
                    executor.execute(executor.getWebView(), js);
                }
                // remove_emotion always reports handled, even with no code and no callback.
                handled = true;
            } else if ("livelist".equals(action)) {
                // The live tab opens only when a parameter map exists; with a null map the branch
                // returns false.
                if (params != null) {
                    String pageValue = params.get("page");
                    String id = params.get("id");
                    int page;
                    try {
                        page = Integer.valueOf(pageValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 0;
                    }
                    handled = BluedSimilarity.getPageRouter().openLiveTab(context);
                }
            } else if ("liveplay".equals(action)) {
                if (params != null) {
                    String lid = params.get("lid");
                    String uid = params.get("uid");
                    String from = params.get("from");
                    // Any non-empty uid is encoded here without the enc flag the profile branch
                    // needs.
                    if (!TextUtils.isEmpty(uid)) {
                        uid = EncryptTool.encodeIds(uid);
                    }
                    // A missing source defaults to "web".
                    if (TextUtils.isEmpty(from)) {
                        from = "web";
                    }
                    // A present executor means the link came from a web view, so the web-view
                    // variant of playback is chosen; otherwise the plain playLive route is used.
                    // Both receive the lid converted by CommonTools.parseLong.
                    if (executor != null) {
                        handled = BluedSimilarity.getPageRouter().playLiveFromWebView(context, CommonTools.parseLong(lid), uid, from);
                    } else {
                        handled = BluedSimilarity.getPageRouter().playLive(context, CommonTools.parseLong(lid), uid, from);
                    }
                }
            } else if ("feed".equals(action)) {
                if (params != null) {
                    String feedId = params.get("fid");
                    String adsValue = params.get("ads");
                    int ads;
                    // Checking for emptiness first skips the exception and stack trace for the
                    // common missing-key case. ads is 0 whether the value is missing or
                    // unparseable.
                    if (!TextUtils.isEmpty(adsValue)) {
                        try {
                            ads = Integer.valueOf(adsValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ads = 0;
                        }
                    } else {
                        ads = 0;
                    }
                    // The id is encoded only when present. The check that follows tests the
                    // encoded value, so an empty result opens nothing.
                    if (!TextUtils.isEmpty(feedId)) {
                        feedId = EncryptTool.encodeIds(feedId);
                    }
                    if (!TextUtils.isEmpty(feedId)) {
                        // The feed detail is always opened with the source tag "web".
                        handled = BluedSimilarity.getPageRouter().openFeedDetails(context, feedId, ads, "web");
                    }
                }
            } else if ("topic".equals(action)) {
                if (params != null) {
                    String name = params.get("name");
                    String id = params.get("id");
                    // The topic tab defaults to 0, and parse failures, including a missing key,
                    // leave it there.
                    int tab = 0;
                    try {
                        tab = Integer.parseInt(params.get("tab"));
                    } catch (Exception e) {
                    }
                    // An id is preferred over a name. With neither present handled stays false.
                    if (!TextUtils.isEmpty(id)) {
                        handled = BluedSimilarity.getPageRouter().openTopicById(context, id, tab);
                    } else if (!TextUtils.isEmpty(name)) {
                        handled = BluedSimilarity.getPageRouter().openTopicByName(context, name, tab);
                    }
                }
            } else if ("identityauth".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openIdentityAuth(context);
            } else if ("group".equals(action)) {
                if (params != null) {
                    String groupId = params.get("id");
                    // Same pattern as feed: encode only if present, then require the encoded id to
                    // be non-empty before routing.
                    if (!TextUtils.isEmpty(groupId)) {
                        groupId = EncryptTool.encodeIds(groupId);
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        handled = BluedSimilarity.getPageRouter().openGroupInfo(context, groupId);
                    }
                }
            } else if ("charge".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openWallet(context);
            } else if ("point_list".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openPointList(context);
            } else if ("point".equals(action)) {
                if (params != null) {
                    String id = params.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        // The point id is always encoded before it reaches openPoint.
                        String pointId = EncryptTool.encodeIds(id);
                        handled = BluedSimilarity.getPageRouter().openPoint(context, pointId);
                    }
                }
            } else if ("group_search".equals(action)) {
                if (params != null) {
                    String key = params.get("key");
                    if (!TextUtils.isEmpty(key)) {
                        handled = BluedSimilarity.getPageRouter().openGroupSearch(context, key);
                    }
                }
            } else if ("set_pwd".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openPasswordSetting(context);
            } else if ("set_privacy".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openPrivacySetting(context);
            } else if ("set_language".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openLanguageSetting(context);
            } else if ("set_notify".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openRemindSetting(context);
            } else if ("friends".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openFriendsList(context);
            } else if ("blacklist".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openBlacklist(context);
            } else if ("feedback".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openFeedback(context);
            } else if ("about".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openAboutBlued(context);
            } else if ("hotman".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openHotman(context);
            } else if ("game_center".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openGameCenter(context);
            } else if ("blued_pay".equals(action)) {
                if (params != null) {
                    String goodsIdValue = params.get("goods_id");
                    String sign = params.get("sign");
                    String time = params.get("t");
                    String token = params.get("token");
                    String body = params.get("body");
                    int goodsId;
                    try {
                        goodsId = Integer.valueOf(goodsIdValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        goodsId = 0;
                    }
                    // goods_id must parse to a non-zero int, and sign, t and token must all be
                    // non-empty. For example, goods_id "abc" becomes 0 and nothing opens. Only
                    // goodsId and body are forwarded, and body may be null.
                    if (goodsId != 0 && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(token)) {
                        handled = BluedSimilarity.getPageRouter().openPay(context, goodsId, body);
                    }
                }
            } else if ("game_lrs".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openGameLrs(context);
            } else if ("post_feed".equals(action)) {
                if (params != null) {
                    String title = params.get("title");
                    String image = params.get("image");
                    // title and image go to postFeed unchecked, so either may be null when the key
                    // is absent.
                    handled = BluedSimilarity.getPageRouter().postFeed(context, title, image);
                }
            } else if ("discovery".equals(action)) {
                if (params != null) {
                    String pageValue = params.get("page");
                    String tabValue = params.get("tab");
                    int page = 0;
                    int tab = 0;
                    // Both values are parsed in one try. With page "2" and tab "x", page keeps 2
                    // and tab stays 0. If page fails first, tab is never parsed and both stay 0.
                    try {
                        page = Integer.valueOf(pageValue);
                        tab = Integer.valueOf(tabValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // openDiscovery runs even when the parsing failed, using the defaults of 0.
                    handled = BluedSimilarity.getPageRouter().openDiscovery(context, page, tab);
                }
            } else if ("bind_phone".equals(action)) {
                handled = BluedSimilarity.getPageRouter().bindPhone(context);
            } else if ("nearby".equals(action)) {
                if (params != null) {
                    String pageValue = params.get("page");
                    int page = 0;
                    try {
                        // An absent or non-numeric page leaves 0, and the nearby page still opens.
                        page = Integer.valueOf(pageValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = BluedSimilarity.getPageRouter().openNearby(context, page);
                }
            } else if ("flash".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openFlash(context);
            } else if ("nearby_module_detail".equals(action)) {
                if (params != null) {
                    String moduleIdValue = params.get("module_id");
                    int moduleId = 0;
                    try {
                        // moduleId falls back to 0. module_name is read separately and may be
                        // null.
                        moduleId = Integer.valueOf(moduleIdValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String moduleName = params.get("module_name");
                    handled = BluedSimilarity.getPageRouter().openNearbyModuleDetail(context, moduleId, moduleName);
                }
            } else if ("visit_record".equals(action)) {
                if (params != null) {
                    String pageValue = params.get("page");
                    int page = 0;
                    try {
                        page = Integer.valueOf(pageValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = BluedSimilarity.getPageRouter().openVisitorList(context);
                }
            } else if ("my_group".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openGroupList(context);
            } else if ("home_message".equals(action)) {
                // Unlike most branches, the message page opens even with no parameter map, using
                // page 0.
                int page = 0;
                if (params != null) {
                    String pageValue = params.get("page");
                    try {
                        // Parsing happens only with a map present. Failures print a stack trace
                        // and keep page 0.
                        page = Integer.valueOf(pageValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handled = BluedSimilarity.getPageRouter().openMessagePage(context, page);
            } else if ("home_my_page".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openMyProfile(context);
            } else if ("follow_and_fans".equals(action)) {
                if (params != null) {
                    String pageValue = params.get("page");
                    int page = 0;
                    try {
                        page = Integer.valueOf(pageValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = BluedSimilarity.getPageRouter().openFansList(context);
                }
            } else if ("modify_profile".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openModifyProfile(context);
            } else if ("picture_lib".equals(action)) {
                String id = params.get("id");
                handled = BluedSimilarity.getPageRouter().openPictureLib(context, id);
            } else if ("game_wawa".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openGameWawa(context);
            } else if ("game_wawa_room".equals(action)) {
                if (params != null) {
                    String roomIdValue = params.get("id");
                    int roomId = 0;
                    try {
                        // roomId stays 0 when id is missing or not an integer, and the room is
                        // still requested.
                        roomId = Integer.valueOf(roomIdValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = BluedSimilarity.getPageRouter().openGameWawaRoom(context, roomId);
                }
            } else if ("search_user".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openSearch(context);
            } else if ("tag_combine".equals(action)) {
                if (params != null) {
                    String tagId = params.get("tag_id");
                    String tagName = params.get("tag_name");
                    String tabValue = params.get("tab");
                    // tab defaults to 0. tag_id and tag_name are forwarded as read and may be
                    // null.
                    int tab = 0;
                    try {
                        tab = Integer.valueOf(tabValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = BluedSimilarity.getPageRouter().openTagCombine(context, tagId, tagName, tab);
                }
            } else if ("flash_video".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openFlashVideo(context);
            } else if ("game_hall".equals(action)) {
                handled = BluedSimilarity.getPageRouter().openGameHall(context);
            } else if ("nearby_feed".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openNearbyFeed(context);
            } else if ("nearby_group".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openNearbyGroup(context);
            } else if ("live_stream".equalsIgnoreCase(action)) {
                if (params != null) {
                    String type = params.get("type");
                    String screen = params.get("screen");
                    String isPrivate = params.get("private");
                    String description = params.get("description");
                    String countdownValue = params.get("countdown");
                    int countdown = 0;
                    try {
                        countdown = Integer.valueOf(countdownValue);
                    } catch (Exception e) {
                    }
                    // Opening the live start page still requires a non-null parameter map to enter
                    // this branch.
                    handled = BluedSimilarity.getPageRouter().openLiveStart(context);
                }
            } else if ("vip_pay_dialog".equalsIgnoreCase(action)) {
                String gradeValue = params.get("vip_grade");
                int grade = 0;
                try {
                    grade = Integer.valueOf(gradeValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The three vip actions all end in the same openVip(context) call.
                handled = BluedSimilarity.getPageRouter().openVip(context);
            } else if ("vip_pay_page".equalsIgnoreCase(action)) {
                String gradeValue = params.get("vip_grade");
                String targetUid = params.get("target_uid");
                String activityId = params.get("activity_id");
                int grade = 0;
                try {
                    grade = Integer.valueOf(gradeValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = BluedSimilarity.getPageRouter().openVip(context);
            } else if ("vip_pay_direct".equalsIgnoreCase(action)) {
                String id = params.get("id");
                String targetUid = params.get("target_uid");
                String activityId = params.get("activity_id");
                String exchangeId = params.get("exchange_id");
                handled = BluedSimilarity.getPageRouter().openVip(context);
            } else if ("new_fans".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openNewFans(context);
            } else if ("shine_video_list".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openShineVideoList(context);
            } else if ("shine_video_detail".equalsIgnoreCase(action)) {
                String feedId = params.get("feed_id");
                // feed_id is forwarded as read, without the encodeIds step the feed branch
                // applies.
                handled = BluedSimilarity.getPageRouter().openShineVideoDetail(context, feedId);
            } else if ("store_tb".equalsIgnoreCase(action)) {
                String itemId = params.get("item_id");
                String pid = params.get("pid");
                handled = BluedSimilarity.getPageRouter().openShop(context);
            } else if ("app_icon_change".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openAppIconChange(context);
            } else if ("live_countries".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openLiveCountries(context);
            } else if ("new_faces".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openDistanceMoreUsers(context);
            } else if ("map_find".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openNearbyMap(context);
            } else if ("live_apply".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openLiveApply(context);
            } else if ("my_account".equalsIgnoreCase(action)) {
                handled = BluedSimilarity.getPageRouter().openMyAccount(context);
            }
        }
        // The value reflects only the one branch that matched, since the chain is exclusive.
        return handled;
    }
}
