/*
 * Declares one method for each page that shared code may ask the host app to open. Callers pass
 * the Context to open from, plus whatever identifies the page, and read the boolean to learn
 * whether a page was shown. Parameters such as id, type and the extra strings get their meaning
 * from the implementation, not from here. Because none of the methods has a default body, adding a
 * page means adding a method here and in every implementing class.
 */
package com.bramevo.android.similarity.operation_provider;

import android.content.Context;

/**
 * Opens the app's pages for shared code (web links, in-app actions). Each method returns true
 * when it opened something; features the app does not have return false.
 */
public interface IOpenPageOperProvider {

    boolean openWebPage(Context context, String url, int id);

    /**
     * A user page can be reached by uid here or by name below, and both take the same trailing int
     * id.
     */
    boolean openUserPageById(Context context, String uid, int id);

    boolean openUserPageByName(Context context, String name, int id);

    boolean openHome(Context context);

    /**
     * The id is an int here, while openPaySuccess takes its id as a String.
     */
    boolean openPay(Context context, int id, String extra);

    /**
     * The type is a long here, as role_type is in openPartyLink, unlike the int types that other
     * methods take.
     */
    boolean openExternalLink(Context context, long type, String url, String extra);

    boolean openPartyLink(Context context, long role_type, String url, String extra);

    boolean openFeedDetails(Context context, String feedId, int id, String extra);

    /**
     * Topics can likewise be opened by name or by id, and the id is a String, not a number.
     */
    boolean openTopicByName(Context context, String topicName, int id);

    boolean openTopicById(Context context, String topicId, int id);

    boolean openLiveTab(Context context);

    boolean openGroupInfo(Context context, String type);

    boolean openGroupList(Context context);

    boolean openAccountPage(Context context);

    boolean openGroupChat(Context context, String groupId);

    boolean openGroupSearch(Context context, String type);

    boolean openPasswordSetting(Context context);

    boolean openPrivacySetting(Context context);

    boolean openLanguageSetting(Context context);

    boolean openRemindSetting(Context context);

    boolean openFriendsList(Context context);

    boolean openBlacklist(Context context);

    boolean openFeedback(Context context);

    boolean openAboutBlued(Context context);

    boolean openWallet(Context context);

    boolean openCoupon(Context context);

    /**
     * Four free-form strings follow the int type, and nothing here fixes what each one carries.
     */
    boolean openRechargePage(Context context, int type, String extra1, String extra2, String extra3, String extra4);

    boolean openShop(Context context);

    boolean openAdvertise(Context context, String url, String extra);

    boolean openAudioLiveGroup(Context context, int type, int roomId);

    boolean openLiveRank(Context context);

    boolean openVideoSquare(Context context, int type);

    boolean openVip(Context context);

    boolean openGroupMembers(Context context, int type, String group_id);

    boolean openLiveStart(Context context);

    boolean openFansList(Context context);

    boolean openGiftRank(Context context, int id);

    boolean openVisitorList(Context context);

    boolean openPaySuccess(Context context, String id);

    boolean openFavoriteList(Context context);

    boolean openTaskCenter(Context context, int id);

    boolean openNearbyMap(Context context);

    /**
     * Takes a group id and a topic id, both as Strings, plus an int subtype.
     */
    boolean openSmallGroup(Context context, String gid, String topicId, int subType);

    boolean openSearch(Context context);

    boolean openScanner(Context context);

    boolean openMyProfile(Context context);

    boolean openChatPage(Context context);

    /**
     * Takes a url, then three extra strings, then an int id, in that order.
     */
    boolean openOfficialEvent(Context context, String url, String extra1, String extra2, String extra3, int id);

    boolean openRankList(Context context, int id);

    boolean openImageUpload(Context context, int type, String tChatId, String phone);

    boolean openCurrentChat(Context context);

    boolean openGeneralSetting(Context context);

    boolean openPartyRoom(Context context, String roomId);

    boolean openCardDetails(Context context, String cardId, String extra);

    /**
     * The room id is a String here, while openAudioLiveGroup takes its roomId as an int and
     * openPartyRoom takes a String.
     */
    boolean openLiveRoomByQrCode(Context context, String roomId, String extra1, String extra2, String extra3);

    boolean openPapaList(Context context);

    boolean openMessagePage(Context context, int type);

    boolean openSameCityUsers(Context context);

    boolean openDistanceMoreUsers(Context context);

    boolean openGemRecharge(Context context);

    boolean openGemShop(Context context);

    boolean openMyAccount(Context context);

    boolean openAboutMe(Context context, int type);

    // Pages in-app links name that this app does not have.

    boolean playLive(Context context, long liveId, String uid, String from);

    /**
     * Takes the same liveId, uid and from as playLive.
     */
    boolean playLiveFromWebView(Context context, long liveId, String uid, String from);

    boolean openIdentityAuth(Context context);

    boolean openPointList(Context context);

    boolean openPoint(Context context, String pointId);

    boolean openHotman(Context context);

    boolean openGameCenter(Context context);

    boolean openGameLrs(Context context);

    boolean postFeed(Context context, String title, String image);

    /**
     * Both page and tab are ints, while openNearby takes only the page.
     */
    boolean openDiscovery(Context context, int page, int tab);

    boolean bindPhone(Context context);

    boolean openNearby(Context context, int page);

    boolean openFlash(Context context);

    /**
     * The module is passed both by its int id and by its name.
     */
    boolean openNearbyModuleDetail(Context context, int moduleId, String moduleName);

    boolean openModifyProfile(Context context);

    boolean openPictureLib(Context context, String id);

    boolean openGameWawa(Context context);

    boolean openGameWawaRoom(Context context, int roomId);

    /**
     * A tag is passed by both id and name, together with the int tab to show.
     */
    boolean openTagCombine(Context context, String tagId, String tagName, int tab);

    boolean openFlashVideo(Context context);

    boolean openGameHall(Context context);

    boolean openNearbyFeed(Context context);

    boolean openNearbyGroup(Context context);

    boolean openNewFans(Context context);

    boolean openShineVideoList(Context context);

    /**
     * Takes the feed id as a String, as openFeedDetails does.
     */
    boolean openShineVideoDetail(Context context, String feedId);

    boolean openAppIconChange(Context context);

    boolean openLiveCountries(Context context);

    /**
     * Takes only a Context, so no page-specific data can reach the implementation through this
     * call.
     */
    boolean openLiveApply(Context context);
}
