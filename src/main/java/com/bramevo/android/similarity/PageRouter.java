package com.bramevo.android.similarity;

import android.content.Context;

import com.bramevo.android.similarity.operation_provider.IOpenPageOperProvider;

/**
 * The pages that in-app links (BluedUrlHandler) can open, passed on to the app's
 * IOpenPageOperProvider. Each returns true when a page was opened; links to features this app
 * does not have (live, games, payments, ...) return false.
 */
public class PageRouter {

    private final IOpenPageOperProvider provider;

    public PageRouter(IOpenPageOperProvider provider) {
        this.provider = provider;
    }

    public boolean openWebPage(Context context, String url, int fromPage) {
        return provider.openWebPage(context, url, fromPage);
    }

    public boolean openProfileById(Context context, String uid, int tab) {
        return provider.openUserPageById(context, uid, tab);
    }

    public boolean openProfileByName(Context context, String name, int tab) {
        return provider.openUserPageByName(context, name, tab);
    }

    public boolean openFeed(Context context, String feedId, int ads, String from) {
        return provider.openFeedDetails(context, feedId, ads, from);
    }

    public boolean openTopicById(Context context, String topicId, int tab) {
        return provider.openTopicById(context, topicId, tab);
    }

    public boolean openTopicByName(Context context, String name, int tab) {
        return provider.openTopicByName(context, name, tab);
    }

    public boolean openGroup(Context context, String groupId) {
        return provider.openGroupInfo(context, groupId);
    }

    public boolean searchGroup(Context context, String key) {
        return provider.openGroupSearch(context, key);
    }

    public boolean openMyGroups(Context context) {
        return provider.openGroupList(context);
    }

    public boolean openSetPassword(Context context) {
        return provider.openPasswordSetting(context);
    }

    public boolean openPrivacySettings(Context context) {
        return provider.openPrivacySetting(context);
    }

    public boolean openLanguageSettings(Context context) {
        return provider.openLanguageSetting(context);
    }

    public boolean openNotifySettings(Context context) {
        return provider.openRemindSetting(context);
    }

    public boolean openFriends(Context context) {
        return provider.openFriendsList(context);
    }

    public boolean openBlacklist(Context context) {
        return provider.openBlacklist(context);
    }

    public boolean openFeedback(Context context) {
        return provider.openFeedback(context);
    }

    public boolean openAbout(Context context) {
        return provider.openAboutBlued(context);
    }

    public boolean openHomeMessage(Context context, int page) {
        return provider.openMessagePage(context, page);
    }

    public boolean openMyPage(Context context) {
        return provider.openMyProfile(context);
    }

    public boolean openMyAccount(Context context) {
        return provider.openMyAccount(context);
    }

    public boolean openFollowAndFans(Context context, int page) {
        return provider.openFansList(context);
    }

    public boolean openVisitRecord(Context context, int page) {
        return provider.openVisitorList(context);
    }

    public boolean openNewFaces(Context context) {
        return provider.openDistanceMoreUsers(context);
    }

    public boolean openMapFind(Context context) {
        return provider.openNearbyMap(context);
    }

    public boolean openSearchUser(Context context) {
        return provider.openSearch(context);
    }

    public boolean openLiveList(Context context, int page, String id) {
        return provider.openLiveTab(context);
    }

    public boolean startLiveStream(Context context, String type, String screen, String isPrivate,
            String description, int countdown) {
        return provider.openLiveStart(context);
    }

    public boolean openCharge(Context context) {
        return provider.openWallet(context);
    }

    public boolean pay(Context context, int goodsId, String sign, String time, String token, String body) {
        return provider.openPay(context, goodsId, body);
    }

    public boolean showVipPayDialog(Context context, int grade) {
        return provider.openVip(context);
    }

    public boolean openVipPayPage(Context context, int grade, String targetUid, String activityId) {
        return provider.openVip(context);
    }

    public boolean payVipDirect(Context context, String id, String targetUid, String activityId, String exchangeId) {
        return provider.openVip(context);
    }

    public boolean openTaobaoStore(Context context, String itemId, String pid) {
        return provider.openShop(context);
    }

    // Features without a page in this app.

    public boolean playLive(Context context, long liveId, String uid, String from) {
        return false;
    }

    public boolean playLiveFromWebView(Context context, long liveId, String uid, String from) {
        return false;
    }

    public boolean openIdentityAuth(Context context) {
        return false;
    }

    public boolean openPointList(Context context) {
        return false;
    }

    public boolean openPoint(Context context, String pointId) {
        return false;
    }

    public boolean openHotman(Context context) {
        return false;
    }

    public boolean openGameCenter(Context context) {
        return false;
    }

    public boolean openGameLrs(Context context) {
        return false;
    }

    public boolean postFeed(Context context, String title, String image) {
        return false;
    }

    public boolean openDiscovery(Context context, int page, int tab) {
        return false;
    }

    public boolean bindPhone(Context context) {
        return false;
    }

    public boolean openNearby(Context context, int page) {
        return false;
    }

    public boolean openFlash(Context context) {
        return false;
    }

    public boolean openNearbyModuleDetail(Context context, int moduleId, String moduleName) {
        return false;
    }

    public boolean openModifyProfile(Context context) {
        return false;
    }

    public boolean openPictureLib(Context context, String id) {
        return false;
    }

    public boolean openGameWawa(Context context) {
        return false;
    }

    public boolean openGameWawaRoom(Context context, int roomId) {
        return false;
    }

    public boolean openTagCombine(Context context, String tagId, String tagName, int tab) {
        return false;
    }

    public boolean openFlashVideo(Context context) {
        return false;
    }

    public boolean openGameHall(Context context) {
        return false;
    }

    public boolean openNearbyFeed(Context context) {
        return false;
    }

    public boolean openNearbyGroup(Context context) {
        return false;
    }

    public boolean openNewFans(Context context) {
        return false;
    }

    public boolean openShineVideoList(Context context) {
        return false;
    }

    public boolean openShineVideoDetail(Context context, String feedId) {
        return false;
    }

    public boolean openAppIconChange(Context context) {
        return false;
    }

    public boolean openLiveCountries(Context context) {
        return false;
    }

    public boolean openLiveApply(Context context) {
        return false;
    }
}
