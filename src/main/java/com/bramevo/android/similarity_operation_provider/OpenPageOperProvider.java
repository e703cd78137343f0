/*
 * Turns page-open requests, such as those coming from links or web pages, into screens of this
 * app, and reports with the boolean result whether anything was opened. Supported routes either
 * call a fragment's own static launcher or hand a fragment class and an optional Bundle to
 * TerminalActivity.showFragment. Profile and topic routes send a tracking event through
 * BuriedPointTool before the page opens. External and party links share openInBrowser, which turns
 * the url into a full address and passes it to the system. The class keeps no state of its own.
 * Its only side effects outside navigation are the static MsgFragment flag set by openMessagePage
 * and the unread counters cleared by openAboutMe.
 */
package com.bramevo.android.similarity_operation_provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.operation_provider.IOpenPageOperProvider;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.feed.fragment.TopicDetailsFragment;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.find.fragment.AboutMeFragment;
import com.bramevo.international.ui.find.fragment.DistanceMoreUserFragment;
import com.bramevo.international.ui.group.GroupInfoFragment;
import com.bramevo.international.ui.group.GroupSearchListFragment;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.msg.MsgFragment;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.setting.fragment.AboutBluedFragment;
import com.bramevo.international.ui.setting.fragment.BlacklistFragment;
import com.bramevo.international.ui.setting.fragment.FeedbackFragment;
import com.bramevo.international.ui.setting.fragment.FriendslistFragment;
import com.bramevo.international.ui.setting.fragment.LanguageSelectFragment;
import com.bramevo.international.ui.setting.fragment.MyAccountFragment;
import com.bramevo.international.ui.setting.fragment.PasswordSettingFragment;
import com.bramevo.international.ui.setting.fragment.PrivacySettingFragment;
import com.bramevo.international.ui.setting.fragment.RemindSettingFragment;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.utils.BluedPreferences;

/**
 * 打开页面
 */
public class OpenPageOperProvider implements IOpenPageOperProvider {

    /**
     * open h5
     */
    @Override
    public boolean openWebPage(Context context, String url, int id) {
        // The id argument is forwarded to the web page fragment unchanged, and true tells the
        // caller the request was handled here.
        WebViewShowInfoFragment.open(context, url, id);
        return true;
    }

    /**
     * 打开个人页
     * 个人页面要打点
     */
    @Override
    public boolean openUserPageById(Context context, String uid, int id) {
        // The tracking event is sent before the profile opens, with an empty value. The id
        // argument is not read.
        BuriedPointTool.getInstance().sendBuriedPoint("profile_h5", "");
        UserInfoFragment.startByUid(context, uid);
        return true;
    }

    /**
     * 打开个人页
     * 个人页面要打点
     */
    @Override
    public boolean openUserPageByName(Context context, String name, int id) {
        // This sends the same "profile_h5" event as openUserPageById, so in tracking a profile
        // opened by name looks the same as one opened by uid.
        BuriedPointTool.getInstance().sendBuriedPoint("profile_h5", "");
        UserInfoFragment.startByName(context, name);
        return true;
    }

    @Override
    public boolean openHome(Context context) {
        // The home page is opened with no extra arguments. openMessagePage uses the tab variant of
        // the same helper instead.
        HomeArgumentHelper.openHome(context);
        return true;
    }

    @Override
    public boolean openPay(Context context, int id, String extra) {
        // Returning false tells the caller that no pay page was opened. The id and extra arguments
        // are ignored.
        return false;
    }

    @Override
    public boolean openExternalLink(Context context, long type, String url, String extra) {
        // The type and extra arguments are ignored, so every external link, whatever its type,
        // goes to openInBrowser.
        openInBrowser(context, url);
        return true;
    }

    @Override
    public boolean openPartyLink(Context context, long role_type, String url, String extra) {
        // This follows the same browser path as openExternalLink. Neither role_type nor extra is
        // read.
        openInBrowser(context, url);
        return true;
    }

    /**
     * The url is first expanded by BluedHttpUrl.getFullUrl and then parsed into the Uri for a
     * plain ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given
     * context is not an Activity; Android refuses to start an activity from a non-Activity context
     * without it.
     */
    private void openInBrowser(Context context, String url) {
        Uri uri = Uri.parse(BluedHttpUrl.getFullUrl(url));
        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开动态详情
     */
    @Override
    public boolean openFeedDetails(Context context, String feedId, int id, String extra) {
        // Only feedId identifies the post. A newly built, empty BluedIngSelfFeed is passed
        // together with the source label "web" and 0, and the id and extra arguments are not used.
        FeedDetailsFragment.start(context, feedId, new BluedIngSelfFeed(), "web", 0);
        return true;
    }

    /**
     * @param topicName 话题名称
     */
    @Override
    public boolean openTopicByName(Context context, String topicName, int id) {
        // Both topic routes send the identical "topic_approach" / "topic<link" event, so tracking
        // cannot tell whether a topic was opened by name or by id.
        BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<link");
        TopicDetailsFragment.showByTopicName(context, topicName);
        return true;
    }

    /**
     * @param topicId 话题ID
     */
    @Override
    public boolean openTopicById(Context context, String topicId, int id) {
        BuriedPointTool.getInstance().sendBuriedPoint("topic_approach", "topic<link");
        // Only topicId reaches the topic page; the id argument is dropped.
        TopicDetailsFragment.showByTopicId(context, topicId);
        return true;
    }

    @Override
    public boolean openLiveTab(Context context) {
        // Returning false means no live tab is shown, and the caller decides what happens next.
        return false;
    }

    @Override
    public boolean openGroupInfo(Context context, String type) {
        Bundle bundle = new Bundle();
        // The type parameter is stored under the "gid" key, so callers must pass the group id in
        // it.
        bundle.putString("gid", type);
        TerminalActivity.showFragment(context, GroupInfoFragment.class, bundle);
        return true;
    }

    @Override
    public boolean openGroupList(Context context) {
        return false;
    }

    @Override
    public boolean openAccountPage(Context context) {
        return false;
    }

    @Override
    public boolean openGroupChat(Context context, String groupId) {
        return false;
    }

    @Override
    public boolean openGroupSearch(Context context, String type) {
        // The type value is passed through unchanged as the search fragment's argument.
        GroupSearchListFragment.show(context, type);
        return true;
    }

    @Override
    public boolean openPasswordSetting(Context context) {
        // Passing null as the bundle means the password settings fragment starts with no
        // arguments. The privacy, remind, friends, blacklist and about pages below open the same
        // way.
        TerminalActivity.showFragment(context, PasswordSettingFragment.class, null);
        return true;
    }

    @Override
    public boolean openPrivacySetting(Context context) {
        TerminalActivity.showFragment(context, PrivacySettingFragment.class, null);
        return true;
    }

    @Override
    public boolean openLanguageSetting(Context context) {
        // Language settings use the fragment's own launch method instead of TerminalActivity.
        LanguageSelectFragment.launch(context);
        return true;
    }

    @Override
    public boolean openRemindSetting(Context context) {
        TerminalActivity.showFragment(context, RemindSettingFragment.class, null);
        return true;
    }

    @Override
    public boolean openFriendsList(Context context) {
        TerminalActivity.showFragment(context, FriendslistFragment.class, null);
        return true;
    }

    /**
     *  屏蔽名单
     */
    @Override
    public boolean openBlacklist(Context context) {
        TerminalActivity.showFragment(context, BlacklistFragment.class, null);
        return true;
    }

    @Override
    public boolean openFeedback(Context context) {
        // Feedback opens through its fragment's own start method and takes no arguments.
        FeedbackFragment.start(context);
        return true;
    }

    @Override
    public boolean openAboutBlued(Context context) {
        TerminalActivity.showFragment(context, AboutBluedFragment.class, null);
        return true;
    }

    @Override
    public boolean openWallet(Context context) {
        // Returning false leaves the wallet request unhandled, and so do the coupon, recharge and
        // shop routes that follow.
        return false;
    }

    @Override
    public boolean openCoupon(Context context) {
        return false;
    }

    @Override
    public boolean openRechargePage(Context context, int type, String extra1,
                     String extra2, String extra3, String extra4) {
        // None of the four extra strings or the type is read before returning false.
        return false;
    }

    @Override
    public boolean openShop(Context context) {
        return false;
    }


    @Override
    public boolean openAdvertise(Context context, String url, String extra) {
        // The url is not opened here, unlike in openWebPage or openExternalLink, so an advertise
        // link leads nowhere.
        return false;
    }

    @Override
    public boolean openAudioLiveGroup(Context context, int type, int roomId) {
        return false;
    }

    @Override
    public boolean openLiveRank(Context context) {
        return false;
    }

    @Override
    public boolean openVideoSquare(Context context, int type) {
        return false;
    }

    @Override
    public boolean openVip(Context context) {
        return false;
    }

    /**
     * The group_id is ignored. Compare openGroupInfo, which does open a page for a group id.
     */
    @Override
    public boolean openGroupMembers(Context context, int type, String group_id) {
        return false;
    }

    @Override
    public boolean openLiveStart(Context context) {
        return false;
    }

    @Override
    public boolean openFansList(Context context) {
        return false;
    }

    @Override
    public boolean openGiftRank(Context context, int id) {
        return false;
    }

    @Override
    public boolean openVisitorList(Context context) {
        return false;
    }

    @Override
    public boolean openPaySuccess(Context context, String id) {
        // No pay-success screen is shown for the given id.
        return false;
    }

    @Override
    public boolean openFavoriteList(Context context) {
        return false;
    }

    @Override
    public boolean openTaskCenter(Context context, int id) {
        return false;
    }

    @Override
    public boolean openNearbyMap(Context context) {
        return false;
    }

    @Override
    public boolean openSmallGroup(Context context, String gid, String topicId, int subType) {
        // None of gid, topicId or subType is read, so opening a small group does nothing.
        return false;
    }

    @Override
    public boolean openSearch(Context context) {
        return false;
    }

    @Override
    public boolean openScanner(Context context) {
        return false;
    }

    @Override
    public boolean openMyProfile(Context context) {
        return false;
    }

    @Override
    public boolean openChatPage(Context context) {
        // The chat page is not opened. The message tab is reachable only through openMessagePage.
        return false;
    }

    @Override
    public boolean openOfficialEvent(Context context, String url, String extra1, String extra2, String extra3, int id) {
        // The url of an official event is not opened in the browser or in the web page.
        return false;
    }

    @Override
    public boolean openRankList(Context context, int id) {
        return false;
    }

    @Override
    public boolean openImageUpload(Context context, int type, String tChatId, String phone) {
        // The upload arguments type, tChatId and phone are all ignored.
        return false;
    }

    @Override
    public boolean openCurrentChat(Context context) {
        return false;
    }

    @Override
    public boolean openGeneralSetting(Context context) {
        // A general setting request returns false, while the individual settings pages above each
        // return true.
        return false;
    }

    @Override
    public boolean openPartyRoom(Context context, String roomId) {
        return false;
    }

    @Override
    public boolean openCardDetails(Context context, String cardId, String extra) {
        return false;
    }

    @Override
    public boolean openLiveRoomByQrCode(Context context, String roomId, String extra1, String extra2, String extra3) {
        // Scanning a live room code leads nowhere here, because all four arguments are ignored.
        return false;
    }

    @Override
    public boolean openPapaList(Context context) {
        return false;
    }

    /**
     * 消息页面
     * @param context 上下文
     * @param type <br/>
     */
    @Override
    public boolean openMessagePage(Context context, int type) {
        Bundle bundle = new Bundle();
        // With type 1 the static MsgFragment.pendingOpenNotifications flag is set before the home
        // tab opens, and the bundle asks for notifications. Type 0 asks for the conversation list.
        // Any other value, for example 2, leaves the bundle empty, so only the "msg" tab is
        // selected. All three cases return true.
        if (type == 1) {
            MsgFragment.pendingOpenNotifications = true;//直接打开通知
            bundle.putString("arg_open_homeactivity_ope", "ope_msg_notifications");
        } else if (type == 0) {
            bundle.putString("arg_open_homeactivity_ope", "ope_msg_conversation");
        }
        HomeArgumentHelper.openHomeTab(context, "msg", bundle);
        return true;
    }

    @Override
    public boolean openSameCityUsers(Context context) {
        return false;
    }

    @Override
    public boolean openDistanceMoreUsers(Context context) {
        // The route carries no parameters, so the fixed argument 1 is the only value it ever
        // passes.
        DistanceMoreUserFragment.start(context,1);
        return true;
    }

    @Override
    public boolean openGemRecharge(Context context) {
        return false;
    }

    @Override
    public boolean openGemShop(Context context) {
        return false;
    }

    @Override
    public boolean openMyAccount(Context context) {
        // The account page opens through MyAccountFragment's own start method.
        MyAccountFragment.start(context);
        return true;
    }

    @Override
    public boolean openAboutMe(Context context, int type) {
        // Both the stored unread count and the chat session counter for session 4L are cleared
        // before the page is shown. The type argument is not read.
        BluedPreferences.setLookMeUnreadCount(0);//清除未读数量
        ChatHelperV4.getInstance().clearSessionUnread(4L);
        TerminalActivity.showFragment(context, AboutMeFragment.class, null);
        return true;
    }

    // Pages in-app links name that this app does not have: they open nothing.

    @Override
    public boolean playLive(Context context, long liveId, String uid, String from) {
        // Neither liveId, uid nor from is used, so a live play request starts nothing.
        return false;
    }

    @Override
    public boolean playLiveFromWebView(Context context, long liveId, String uid, String from) {
        return false;
    }

    @Override
    public boolean openIdentityAuth(Context context) {
        return false;
    }

    @Override
    public boolean openPointList(Context context) {
        return false;
    }

    @Override
    public boolean openPoint(Context context, String pointId) {
        return false;
    }

    @Override
    public boolean openHotman(Context context) {
        return false;
    }

    @Override
    public boolean openGameCenter(Context context) {
        return false;
    }

    @Override
    public boolean openGameLrs(Context context) {
        return false;
    }

    /**
     * The title and image are ignored and no post is created.
     */
    @Override
    public boolean postFeed(Context context, String title, String image) {
        return false;
    }

    @Override
    public boolean openDiscovery(Context context, int page, int tab) {
        // The page and tab indexes are not read.
        return false;
    }

    @Override
    public boolean bindPhone(Context context) {
        return false;
    }

    @Override
    public boolean openNearby(Context context, int page) {
        return false;
    }

    @Override
    public boolean openFlash(Context context) {
        return false;
    }

    @Override
    public boolean openNearbyModuleDetail(Context context, int moduleId, String moduleName) {
        // The moduleId and moduleName are dropped.
        return false;
    }

    @Override
    public boolean openModifyProfile(Context context) {
        return false;
    }

    @Override
    public boolean openPictureLib(Context context, String id) {
        return false;
    }

    @Override
    public boolean openGameWawa(Context context) {
        return false;
    }

    @Override
    public boolean openGameWawaRoom(Context context, int roomId) {
        return false;
    }

    @Override
    public boolean openTagCombine(Context context, String tagId, String tagName, int tab) {
        // None of tagId, tagName or tab reaches a page.
        return false;
    }

    @Override
    public boolean openFlashVideo(Context context) {
        return false;
    }

    @Override
    public boolean openGameHall(Context context) {
        return false;
    }

    @Override
    public boolean openNearbyFeed(Context context) {
        return false;
    }

    @Override
    public boolean openNearbyGroup(Context context) {
        return false;
    }

    @Override
    public boolean openNewFans(Context context) {
        return false;
    }

    @Override
    public boolean openShineVideoList(Context context) {
        return false;
    }

    @Override
    public boolean openShineVideoDetail(Context context, String feedId) {
        // The feedId is ignored, unlike openFeedDetails, which opens a feed from its id.
        return false;
    }

    @Override
    public boolean openAppIconChange(Context context) {
        return false;
    }

    @Override
    public boolean openLiveCountries(Context context) {
        return false;
    }

    @Override
    public boolean openLiveApply(Context context) {
        // Like every route after the divider comment, this returns false with no side effect.
        return false;
    }
}
