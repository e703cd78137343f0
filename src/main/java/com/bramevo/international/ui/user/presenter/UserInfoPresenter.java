/*
 * Drives a user-profile screen: the constructor builds a provisional UserInfoEntity from the
 * screen's intent bundle, and requestUserInfo then fetches the full profile through the shared
 * userInfoResponse. Profile actions such as follow, blacklist, private-photo lock, note editing,
 * copying or translating the description, and the share menu each send their own request. Their
 * callbacks change the same userInfo object in place and push it back to the view. When the
 * profile is the logged-in user's own, server data is also copied into the UserInfo login-result
 * singleton and observers are notified. The constructor must finish, setting the request host and
 * reading the bundle, before any request is made, because the uid and the self flag come from that
 * bundle.
 */
package com.bramevo.international.ui.user.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.find.observer.BlackListDataObserver;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.home.HomeArgumentHelper;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.model.MsgContentTranslatedEntity;
import com.bramevo.international.ui.setting.fragment.ModifyUserInfoFragment;
import com.bramevo.international.ui.share_custom.ShareToPlatform;
import com.bramevo.international.ui.share_custom.model.ShareFilterEntity;
import com.bramevo.international.ui.share_custom.util.BluedShareUtil;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.contract.IUserInfoContract;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.bramevo.international.ui.user.model.SharedItemFilter;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import com.bramevo.international.ui.user.observer.RelationshipObserver;
import com.bramevo.international.ui.user.view.PersonalShareControllerDialog;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Implements the contract's presenter side and is itself passed as the callback argument to
 * CommonMethod.addOrRemoveAttention in follow().
 */
public class UserInfoPresenter implements IUserInfoContract.IPresenter, CommonMethod.IAddOrRemoveAttentionDone {
    /**
     * Screen that receives every update; all callbacks call it without a null check.
     */
    private IUserInfoContract.IView view;

    /**
     * Must be an Activity: the constructor casts it for BluedShareUtil, and other uses need it for
     * dialogs and resources.
     */
    private Context context;
    private LoadOptions loadOptions;
    /**
     * One loading dialog is shared by every action request; each request shows it in onUIStart and
     * closes it in onUIFinish.
     */
    private Dialog loadingDialog;
    /**
     * The single profile entity. initFromBundle creates it, handleData replaces it with the
     * server's copy, and action callbacks edit it in place. getUid2, isFollowable and
     * togglePrivacyPhoto use it without a null check, so they expect a bundle to have been present
     * or a response to have arrived.
     */
    private UserInfoEntity userInfo;
    private BluedShareUtil shareUtil;

    /**
     * Taken from the bundle, or from nearbyUser when one is supplied. The value "0000" makes
     * requestUserInfo look the user up by nickname, and handleData then swaps in the server's uid.
     */
    private String uid;
    /**
     * Avatar URL from the bundle only; showShareDialog builds the share image from this field
     * rather than from userInfo.avatar.
     */
    private String avatar;
    private String nickname;
    private DistanceNearbyUser nearbyUser;

    /**
     * Simple class name, passed to startChat as its tag argument.
     */
    private String tag = UserInfoPresenter.class.getSimpleName();
    /**
     * Read from "from_code"; initFromBundle uses it to pick which extra bundle values to read. It
     * stays 0 when the key is absent.
     */
    private int fromCode = 0;
    /**
     * Public so that callers can put the one-shot private-photo flag into the bundle under the
     * same key.
     */
    public static String ifShowPrivacyPhotoKey = "ifShowPrivacyPhoto";
    private String appName = "blued";
    /**
     * Set to "nearby" for fromCode 3 and left empty otherwise; it is sent with the profile request
     * and with follow/unfollow.
     */
    private String fromSource = "";

    /**
     * True only when the bundle uid equals the logged-in uid. It switches on mirroring into the
     * login singleton and turns off the blocked and follow checks.
     */
    private boolean self = false;
    /**
     * Recomputed from the relationship on every profile response.
     */
    private boolean isBlacked = false;
    /**
     * One-shot flag from the bundle, read and cleared by consumePrivacyPhotoFlag.
     */
    private boolean showPrivacyPhoto = false;
    /**
     * Set at the start of toggleBlacklist, before the server answers: true when adding, false when
     * removing. openMessageIfNeeded reads it.
     */
    public boolean addedToBlack;
    /**
     * Read from "from_need_to_message_list" only when fromCode is 5.
     */
    public boolean needToMessageList;
    /**
     * Together with translateState, this decides whether the menu offers translate or untranslate
     * for the description.
     */
    private boolean translated = false;
    /**
     * Set to 2 while a translation request is running, 1 after a translation result is shown, and
     * -1 after a failure; it starts at 0.
     */
    private int translateState = 0;

    private IRequestHost requestHost;
    /**
     * One response object is reused for every profile request; its per-request flags are reset in
     * onUIStart.
     */
    public BluedUIHttpResponse userInfoResponse;


    /**
     * The order matters: the response object must exist before updateRequestHost binds it, and
     * initFromBundle must set uid, nickname and self before refresh or requestUserInfo is called.
     */
    public UserInfoPresenter(Context context, IUserInfoContract.IView view, LoadOptions loadOptions, IRequestHost requestHost) {
        this.view = view;
        this.context = context;
        this.loadingDialog = CommonMethod.getLoadingDialog(context);
        this.requestHost = requestHost;
        this.loadOptions = loadOptions;

        // The anonymous response tracks two flags per request, succeeded and notFound, which
        // onUIFinish combines to choose the page state.
        userInfoResponse = new BluedUIHttpResponse<BluedEntityA<UserInfoEntity>>(requestHost) {

            boolean succeeded;
            boolean notFound;

            @Override
            public void onSuccess(String responseJson) {
                super.onSuccess(responseJson);
            }

            @Override
            protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
                handleData(entity);
            }

            protected void handleData(BluedEntityA<UserInfoEntity> userInfoEntityA) {
                // A response with no single data changes nothing, so the bundle-built entity stays
                // on screen.
                if (userInfoEntityA.getSingleData() != null) {
                    userInfo = userInfoEntityA.getSingleData();
                    // After a lookup by nickname, the real uid is kept so that later report, note
                    // and blacklist calls use it instead of "0000".
                    if ("0000".equals(uid)) {
                        uid = userInfo.uid;
                    }
                    // Only other users can be blocked: relationship "8" or "12" sets the flag, any
                    // other value clears it, and the user's own profile never sets it.
                    if (!self &&
                            (userInfo.relationship.equals("8") || userInfo.relationship.equals("12"))) {
                        isBlacked = true;
                    } else {
                        isBlacked = false;
                    }
                    // The view is updated before the self mirroring below, so it never waits on
                    // the observer notification.
                    view.showUserInfo(userInfo);

                    // For the user's own profile, the fresh counters and profile fields are
                    // written into the login-result singleton. SystemSettingObserver is then
                    // notified so that other screens read the new values.
                    if (self) {
                        LogUtils.errorTagged("get userinfo name", userInfo.name);
                        UserInfo.getInstance().getLoginResult().setName(userInfo.name);
                        UserInfo.getInstance().getLoginResult().setDescription(userInfo.description);
                        UserInfo.getInstance().getLoginResult().setFollowedCount(userInfo.followed_count);
                        UserInfo.getInstance().getLoginResult().setFollowerCount(userInfo.followers_count);
                        UserInfo.getInstance().getLoginResult().setGroupsCount(userInfo.groups_count);
                        UserInfo.getInstance().getLoginResult().setFriendCount(userInfo.friends_count);
                        UserInfo.getInstance().getLoginResult().setBlackCount(userInfo.black_count);
                        UserInfo.getInstance().getLoginResult().setBlackMax(userInfo.black_allowed_count);
                        UserInfo.getInstance().getLoginResult().setAvatarPid(userInfo.avatar_pid);
                        UserInfo.getInstance().getLoginResult().setAlbum(userInfo.album);
                        UserInfo.getInstance().getLoginResult().setVBadge(userInfo.vbadge);
                        UserInfo.getInstance().getLoginResult().setAvatar(userInfo.avatar);
                        UserInfo.getInstance().getLoginResult().setLanguages(userInfo.languages);
                        UserInfo.getInstance().getLoginResult().setLanguagesText(userInfo.languages_text);
                        SystemSettingObserver.getInstance().notifyObservers();
                    } else if (!userInfo.relationship.equals("0") && userInfo.relationship.equals("2")) {
                    }
                }
            }

            @Override
            public void onUIStart() {
                // Each request starts by showing page 0 and clearing both flags, so results from
                // an earlier attempt do not carry over.
                view.showPage(0);
                succeeded = false;
                notFound = false;
                super.onUIStart();
            }

            @Override
            public boolean onHandleError(int errorCode, String message, String errorMsg) {
                // Only 404 marks the user as not found; any other error code sets succeeded, which
                // makes onUIFinish show page 2.
                if (errorCode == 404) {
                    notFound = true;
                }
                else {
                    succeeded = true;
                }

                return super.onHandleError(errorCode, message, errorMsg);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();

                // Traced cases: a normal success leaves succeeded false, so with a network nothing
                // more happens, and without one page 2 is shown. A 404 with a network calls
                // view.refreshData. Any other error goes to page 2.
                if (!succeeded && CommonMethod.isNetworkAvailable()) {
                    if (notFound) {
                        view.refreshData();
                    }
                }
                else {
                    view.showPage(2);
                }
            }
        };

        // Binds the freshly built response to the request host passed in.
        updateRequestHost();
        initFromBundle();

        // Throws ClassCastException if the context is not an Activity.
        shareUtil = new BluedShareUtil((Activity) context, null);
    }


    /**
     * Fills userInfo from the intent bundle before the network answers. With a null bundle nothing
     * is set, and userInfo stays as it was, possibly null.
     */
    public void initFromBundle() {
        Bundle bundle = this.view.getIntentBundle();
        if (bundle != null) {
            // An existing entity is reused, so calling this again overwrites its fields instead of
            // replacing the object.
            if (userInfo == null) {
                userInfo = new UserInfoEntity();
            }

            this.uid = bundle.getString("uid");
            this.avatar = bundle.getString("avatar");
            // The avatar is copied even when it is null, so a bundle without "avatar" clears any
            // avatar already set.
            this.userInfo.avatar = this.avatar;
            this.nickname = bundle.getString("nickname");
            // Bundle.getInt already returns 0 for a missing key; the catch keeps a bad bundle from
            // stopping the rest of the read.
            try {
                this.fromCode = bundle.getInt("from_code");
            } catch (Exception e) {
            }

            // An empty uid or nickname from the bundle does not overwrite the entity's existing
            // value.
            if (!StringDealwith.isNullOrEmpty(this.uid)) {
                this.userInfo.uid = this.uid;
            }
            if (!StringDealwith.isNullOrEmpty(this.nickname)) {
                this.userInfo.name = this.nickname;
            }

            // Code 3 tags requests as coming from nearby, 4 reads the private-photo flag, and 5
            // reads the message-list flag. Case 5 falls into default, which only breaks.
            switch (fromCode) {
                case 3:
                    this.fromSource = "nearby";
                    break;
                case 4:
                    this.showPrivacyPhoto = bundle.getBoolean(ifShowPrivacyPhotoKey);
                    break;
                case 5:
                    this.needToMessageList = bundle.getBoolean("from_need_to_message_list");
                default:
                    break;
            }

            // A serialized nearby user, when present, replaces uid and nickname and fills the
            // listed profile fields, so the profile can appear before the request returns.
            nearbyUser = (DistanceNearbyUser) bundle.getSerializable("user");
            if (nearbyUser != null) {
                this.uid = nearbyUser.uid;
                this.nickname = nearbyUser.name;
                this.userInfo.name = nearbyUser.name;
                this.userInfo.uid = nearbyUser.uid;
                this.userInfo.age = nearbyUser.age;
                this.userInfo.description = nearbyUser.description;
                this.userInfo.distance = nearbyUser.distance;
                this.userInfo.height = nearbyUser.height;
                this.userInfo.note = nearbyUser.note;
                this.userInfo.online_state = nearbyUser.online_state;
                this.userInfo.role = nearbyUser.role;
                this.userInfo.weight = nearbyUser.weight;
                this.userInfo.vbadge = nearbyUser.vbadge;
            }

            // An empty or null uid always counts as another user's profile.
            if (!StringDealwith.isNullOrEmpty(this.uid) && this.uid.equals(UserInfo.getInstance().getLoginResult().getUid())) {
                self = true;
            }
            else {
                self = false;
            }
            // The user's own profile is filled from the login result, so it shows locally known
            // values right away; anchor is filled only in this branch.
            if (self) {
                this.userInfo.name = UserInfo.getInstance().getLoginResult().getName();
                this.userInfo.uid = UserInfo.getInstance().getLoginResult().getUid();
                this.userInfo.age = UserInfo.getInstance().getLoginResult().getAge();
                this.userInfo.description = UserInfo.getInstance().getLoginResult().getDescription();
                this.userInfo.distance = UserInfo.getInstance().getLoginResult().getDistance();
                this.userInfo.height = UserInfo.getInstance().getLoginResult().getHeight();
                this.userInfo.note = UserInfo.getInstance().getLoginResult().getNote();
                this.userInfo.online_state = UserInfo.getInstance().getLoginResult().getOnline_state();
                this.userInfo.weight = UserInfo.getInstance().getLoginResult().getWeight();
                this.userInfo.vbadge = UserInfo.getInstance().getLoginResult().getVBadge();
                this.userInfo.anchor = UserInfo.getInstance().getLoginResult().getOversea_anchor();
            }
        }
    }

    /**
     * Same as refresh, which is the same as requestUserInfo.
     */
    public void reload() {
        refresh();
    }

    @Override
    public void showLoading() {
        // Shows the shared loading dialog.
        CommonMethod.showDialog(loadingDialog);
    }

    /**
     * Stores the new relationship and redraws the view. A value that parses to 3 also opens the
     * user detail; a non-numeric value parses to 0 and does not.
     */
    @Override
    public void updateRelationship(String relationship) {
        this.userInfo.relationship = relationship;
        this.view.updateUserInfo(this.userInfo);

        if (StringDealwith.parseIntOrDefault(userInfo.relationship, 0) == 3) {
            view.showUserDetail(userInfo);
        }

        // Other screens are told about the change, keyed by the entity's uid; this throws if
        // userInfo is null.
        RelationshipObserver.getInstance().notifyObservers(getUid2(), relationship);
    }


    /**
     * Same as updateRelationship, but never opens the user detail.
     */
    @Override
    public void updateRelationshipOnly(String relationship) {
        this.userInfo.relationship = relationship;
        this.view.updateUserInfo(this.userInfo);

        RelationshipObserver.getInstance().notifyObservers(getUid2(), relationship);
    }

    @Override
    public void hideLoading() {
        // Closes the shared loading dialog.
        CommonMethod.closeDialog(loadingDialog);
    }

    public boolean isBlocked() {
        // Returns the value computed by the last profile response; it is false before any
        // response.
        return this.isBlacked;
    }

    /**
     * Always false for the user's own profile; otherwise it returns
     * CommonMethod.isRelationshipBlocked for the current relationship. follow, startChat and the
     * share row do nothing when it returns true.
     */
    public boolean isFollowable() {
        if (self) {
            return false;
        }

        return CommonMethod.isRelationshipBlocked(userInfo.relationship);
    }

    // 加入黑名单相关
    public void toggleBlacklist() {
        // With no entity the call does nothing, and addedToBlack is left unchanged.
        if (userInfo != null) {
            // Only in_blacklist "1" takes the removal path; any other value, including null, sends
            // an add request.
            if ("1".equals(userInfo.in_blacklist)) {
                addedToBlack = false;

                // Both calls send the logged-in uid and this.uid, so a lookup by name must have
                // replaced "0000" first.
                CommonHttpUtils.removeFromBlacklist(context, new BluedUIHttpResponse(requestHost) {
                    @Override
                    protected void onUIUpdate(BluedEntity entity) {
                        handleResult((BluedEntityA<Object>) entity);
                    }

                    @Override
                    public void onUIStart() {
                        super.onUIStart();
                        CommonMethod.showDialog(loadingDialog);
                    }

                    protected void handleResult(BluedEntityA<Object> result) {
                        // Only code 200 counts as success; any other code shows a failure toast
                        // and leaves the entity unchanged.
                        if (result.code == 200) {
                            AppMethods.showToast(R.string.remove_black_success);
                            // The local entity is reset to "0" for both fields, and the login
                            // result's blacklist counter is decreased to match.
                            userInfo.in_blacklist = "0";
                            userInfo.relationship = "0";

                            // The view is redrawn first, then settings, blacklist and user-info
                            // observers are notified so that other lists refresh.
                            view.updateUserInfo(userInfo);
                            UserInfo.getInstance().getLoginResult().removeUserBlackCount();
                            SystemSettingObserver.getInstance().notifyObservers();
                            BlackListDataObserver.getInstance().notifyObservers();
                            UserInfoDataObserver.getInstance().notifyObservers();

                            RelationshipObserver.getInstance().notifyObservers(getUid2(), "0");
                        } else {
                            AppMethods.showToast(R.string.operate_fail);
                        }
                    }

                    @Override
                    protected void onUIFinish() {
                        super.onUIFinish();
                        CommonMethod.closeDialog(loadingDialog);
                    }
                }, UserInfo.getInstance().getLoginResult().getUid(), this.uid, this.requestHost);
            } else {
                // The add branch records addedToBlack as true before the request is sent.
                addedToBlack = true;
                CommonHttpUtils.addToBlacklist(context, new BluedUIHttpResponse(requestHost) {
                    @Override
                    protected void onUIUpdate(BluedEntity entity) {
                        handleResult((BluedEntityA<Object>) entity);
                    }

                    @Override
                    public void onUIStart() {
                        super.onUIStart();
                        CommonMethod.showDialog(loadingDialog);
                    }

                    protected void handleResult(BluedEntityA<Object> result) {
                        if (result.code == 200) {
                            AppMethods.showToast(R.string.add_black_success);
                            userInfo.in_blacklist = "1";
                            // Relationship "8" matches one of the values handleData treats as
                            // blocked, so a later reload keeps the blocked state; observers,
                            // however, receive "4".
                            userInfo.relationship = "8";

                            view.updateUserInfo(userInfo);
                            // Both updateUserInfo and showUserInfo are called, so the full profile
                            // is redrawn with the new blacklist state.
                            view.showUserInfo(userInfo);
                            UserInfo.getInstance().getLoginResult().addUserBlackCount();
                            SystemSettingObserver.getInstance().notifyObservers();
                            BlackListDataObserver.getInstance().notifyObservers();
                            UserInfoDataObserver.getInstance().notifyObservers();

                            RelationshipObserver.getInstance().notifyObservers(getUid2(), "4");

                            // Removes the chat session with this user. The uid must be a decimal
                            // number string, since Long.valueOf throws NumberFormatException
                            // otherwise.
                            ChatHelperV4.getInstance().deleteSession(Long.valueOf(userInfo.uid));

                        } else {
                            AppMethods.showToast(R.string.operate_fail);
                        }
                    }

                    @Override
                    protected void onUIFinish() {
                        super.onUIFinish();
                        CommonMethod.closeDialog(loadingDialog);
                    }
                }, UserInfo.getInstance().getLoginResult().getUid(), this.uid, this.requestHost);
            }
        }
    }

    public void togglePrivacyPhoto() {
        // A current privacy_status of 1 sends "open"; any other status sends "close".
        CommonHttpUtils.updatePrivacyStage(UserInfo.getInstance().getLoginResult().getUid(), userInfo.uid, userInfo.privacy_status == 1 ? "open" : "close", (StringHttpResponseHandler) new BluedUIHttpResponse(requestHost) {
            @Override
            protected void onUIUpdate(BluedEntity entity) {
                handleResult((BluedEntityA<Object>) entity);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            protected void handleResult(BluedEntityA<Object> result) {
                // Whenever a result is delivered, the local status is flipped without checking the
                // result code. Status 1 becomes 2 and an unlock message is sent into the chat; any
                // other status becomes 1.
                if (userInfo.privacy_status == 1) {
                    userInfo.privacy_status = 2;
                    AppMethods.showToast(R.string.it_has_been_unlocked);
                    // The vbadge string is parsed as an int, with 0 when it is not numeric.
                    ChatHelperV4.getInstance().sendPhotoUnlockMessage(userInfo.uid, userInfo.name, userInfo.avatar,
                            StringDealwith.parseIntOrDefault(userInfo.vbadge, 0));
                } else {
                    userInfo.privacy_status = 1;
                    AppMethods.showToast(R.string.it_has_been_relocked);
                }
                view.updateUserInfo(userInfo);
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, requestHost);
    }

    public void follow() {
        // With no entity, follow does nothing.
        if (userInfo != null) {
            // Nothing is sent when the relationship is unknown (empty) or isFollowable returns
            // true.
            if (StringDealwith.isNullOrEmpty(userInfo.relationship)) {
            } else if (isFollowable()) {
            } else {
                // Passing this as the callback lets the attention result return to the presenter;
                // the final true is passed through unchanged.
                CommonMethod.addOrRemoveAttention(context, this, userInfo.uid, userInfo.relationship, fromSource, requestHost, true);
            }
        }
    }


    public void report() {
        // Opens the report screen for this.uid, which can still be "0000" before a lookup by name
        // finishes.
        ReportFragment.start(context, 1, uid);
    }

    /**
     * Empty on purpose: the empty-state action has nothing to trigger here.
     */
    public void onEmptyAction() {}

    public void startChat() {
        // Chat opens only when isFollowable returns false, and the event is recorded before the
        // chat starts.
        if (userInfo != null && !isFollowable()) {
            DataCollectManager.getInstance().recordEvent("MC", System.currentTimeMillis(), "UP");
            // Long.valueOf requires the uid to be numeric, the same rule as the blacklist path.
            ChatHelperV4.getInstance().startChat(context, Long.valueOf(userInfo.uid), userInfo.name, userInfo.avatar, userInfo.vbadge, userInfo.distance, tag, 0);
        }
    }

    public boolean isVerified() {
        // Only the exact vbadge string "6" counts as verified; a null or any other value does not.
        return userInfo != null && userInfo.vbadge != null && "6".equals(userInfo.vbadge);
    }

    /** A tap on the verified badge says what it stands for. */
    public void onVerifyClick() {
        if (isVerified()) {
            AppMethods.showToast(R.string.user_verified_hint);
        }
    }

    /**
     * Whether the private photos on screen stay when the profile is shown again. The server's
     * list always replaces them: nothing edits that list on this screen.
     */
    public boolean keepLocalPrivacyPhotos() {
        return false;
    }

    public void editNote() {
        // For the user's own profile, the note opens the profile editor with code 603. For another
        // user it needs a non-null note (an empty one is allowed); a null note only shows a
        // failure toast.
        if (self) {
            ModifyUserInfoFragment.show(context, 603);
        } else if (userInfo.note != null) {
            CommonAlertDialog.showInputDialog(context,
                    context.getResources().getString(R.string.common_string_notice), 20,
                    null, null, null, userInfo.note,
                    context.getString(R.string.please_input_user_comment),
                    new CommonAlertDialog.TextOnClickListener() {
                        @Override
                        public void onTextClick(final String text) {
                            // Entering the same text as the current note sends nothing and shows
                            // the input prompt again.
                            if (!text.equals(userInfo.note)) {
                                CommonHttpUtils.addUserNote(context, new BluedUIHttpResponse(requestHost) {
                                    @Override
                                    protected void onUIUpdate(BluedEntity entity) {
                                        handleResult((BluedEntityA<Object>) entity);
                                    }

                                    @Override
                                    public void onUIStart() {
                                        super.onUIStart();
                                        CommonMethod.showDialog(loadingDialog);
                                    }

                                    protected void handleResult(BluedEntityA<Object> result) {
                                        if (result.code == 200) {
                                            AppMethods.showToast(R.string.modify_note_success);
                                            // The local note changes only after a 200 reply, and
                                            // the profile is then redrawn with it.
                                            userInfo.note = text;
                                            view.showUserInfo(userInfo);
                                        } else {
                                            AppMethods.showToast(R.string.operate_fail);
                                        }
                                    }

                                    @Override
                                    protected void onUIFinish() {
                                        super.onUIFinish();
                                        CommonMethod.closeDialog(loadingDialog);
                                    }
                                }, UserInfo.getInstance().getLoginResult().getUid(), text, uid, requestHost);
                            } else {
                                AppMethods.showToast(R.string.please_input_user_comment);
                            }
                        }
                    }, null);
        } else {
            // Reached when the note field never arrived for another user's profile.
            AppMethods.showToast(R.string.operate_fail);
        }
    }

    public boolean isSelf() {
        // Returns the self flag set in initFromBundle.
        return self;
    }

    public String getUid2() {
        // Reads the entity's uid, not this.uid; the two differ only until a lookup by name
        // completes.
        return userInfo.uid;
    }

    public String getDescription2() {
        return userInfo.description;
    }

    public void refresh(){
        requestUserInfo();
    }

    public void updateRequestHost(){
        // Safe to call again after the host changes, because only the shared response is rebound.
        if(userInfoResponse != null){
            userInfoResponse.setRequestHost(requestHost);
        }
    }

    /**
     * Returns the flag once and then clears it: the first call after a bundle with the flag set
     * returns true, and later calls return false.
     */
    public boolean consumePrivacyPhotoFlag() {
        boolean isShow = showPrivacyPhoto;
        if (showPrivacyPhoto) {
            showPrivacyPhoto = false;
        }
        return isShow;
    }

    public void requestUserInfo () {
        // A lookup by name happens only for uid "0000" with a non-empty nickname. Otherwise the
        // uid is sent as it is, even when it is null or "0000" with no nickname.
        if ("0000".equals(uid) && !StringDealwith.isNullOrEmpty(nickname)) {
            CommonHttpUtils.getUserByName(context, userInfoResponse, nickname, requestHost);
        }
        else {
            CommonHttpUtils.getUserInfo(userInfoResponse, uid, fromSource, requestHost);
        }
    }

    public UserInfoEntity getUserInfo(){
        // Returns the live entity, not a copy, so callers that change it also change what the
        // presenter sends.
        return userInfo;
    }

    public void syncFromSelf() {
        // Copies the login result into the entity so that the user's own profile shows edits made
        // elsewhere without a new request; it does nothing for other users or before an entity
        // exists.
        if ((null != userInfo) && isSelf()) {
            BluedLoginResult bluedLoginResult = UserInfo.getInstance().getLoginResult();

            userInfo.avatar = bluedLoginResult.getAvatar();
            userInfo.avatar_pid = bluedLoginResult.getAvatar_pid();
            userInfo.vbadge = bluedLoginResult.getVBadge();
            userInfo.name = bluedLoginResult.getName();
            userInfo.description = bluedLoginResult.getDescription();
            userInfo.age = bluedLoginResult.getAge();
            userInfo.height = bluedLoginResult.getHeight();
            userInfo.weight = bluedLoginResult.getWeight();

            userInfo.ethnicity = bluedLoginResult.getEthnicity();
            userInfo.tags_oversea = bluedLoginResult.getTags_oversea();
            userInfo.relationship = bluedLoginResult.getRelationship();
            userInfo.city_settled = bluedLoginResult.getCity_settled();
            userInfo.role = bluedLoginResult.getRole();
            userInfo.hometown = bluedLoginResult.getHometown();
            userInfo.shape = bluedLoginResult.getShape();
            userInfo.mate = bluedLoginResult.getMate();
            userInfo.languages = bluedLoginResult.getLanguages();
            // Read through the singleton again; this is the same object as bluedLoginResult.
            userInfo.languages_text = UserInfo.getInstance().getLoginResult().getLanguagesText();
            userInfo.raw_avatar = bluedLoginResult.getRaw_avatar();

            view.showUserInfo(userInfo);
        }
    }

    public void showTranslateOrCopyMenu(final boolean onlyCopy) {
        // The label reads untranslate only when the description is non-empty, translateState is 1
        // and translated is true. Every other combination shows translate.
        String translateText = null;
        if (!StringDealwith.isNullOrEmpty(getDescription2())) {
            if (!StringDealwith.isNullOrEmpty(getDescription2()) && translateState == 1) {
                if (translated) {
                    translateText = context.getResources().getString(R.string.biao_msg_content_untranslate);
                } else {
                    translateText = context.getResources().getString(R.string.biao_msg_content_translate);
                }
            } else {
                translateText = context.getResources().getString(R.string.biao_msg_content_translate);
            }
        } else {
            translateText = context.getResources().getString(R.string.biao_msg_content_translate);
        }
        String copyText = context.getResources().getString(R.string.common_copy);
        String reportText = context.getResources().getString(R.string.common_report);
        // The full menu has three items: copy, translate and report.
        String[] items = { copyText, translateText, reportText };
        // In copy-only mode the translate item is dropped, which shifts report from index 2 to
        // index 1.
        if (onlyCopy) {
            items = new String[]{ copyText, reportText};
        }

        final String[] finalItems = items;
        final int finalLength = items.length;
        CommonAlertDialog.showItemsDialog(context, "", finalItems, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // The item length decides the index mapping. With two items, 0 copies and 1
                // reports; with three, 0 copies, 1 toggles translation and 2 reports.
                if (finalLength == 2) {
                    switch (which) {
                        case 0:
                            copyText();
                            break;
                        case 1:
                            reportUser();
                            break;
                        default:
                            break;

                    }
                } else if (finalLength == 3) {
                    switch (which) {
                        case 0:
                            copyText();
                            break;
                        case 1:
                            toggleTranslate();
                            break;
                        case 2:
                            reportUser();
                            break;
                        default:
                            break;

                    }
                }
            }

            private void copyText() {
                // In copy-only mode the view's input text is copied; otherwise the profile
                // description is.
                String description = onlyCopy ? view.getInputText() : getDescription2();
                BiaoCommonUtils.copyToClipboard(context, description);
                AppMethods.showToast(context.getResources().getString(R.string.copy));
            }

            private void reportUser() {
                // Report is offered from this menu only when a description exists, and it uses the
                // entity's uid.
                if (!StringDealwith.isNullOrEmpty(getDescription2())) {
                    ReportFragment.start(context, 1, getUid2());
                }
            }

            private void toggleTranslate() {
                // translate
                if (StringDealwith.isNullOrEmpty(view.getInputText())) {
                    translateText(getDescription2());
                    translateState = 2;
                    translated = true;
                    view.showLoading();
                } else {
                    if (translated) {
                        view.hideLoading();
                        translated = false;
                    } else {
                        view.finishView();
                        translated = true;
                    }
                }
            }
        });
    }


    /**
     * Decodes the text and sends it for translation; the result is shown through view.showToast. A
     * null or empty query sends nothing.
     */
    public void translateText(String query) {
        if (!StringDealwith.isNullOrEmpty(query)) {
            String urlQuery = "";
            try {
                // A "%" not followed by two hex digits becomes "%25", so URLDecoder does not
                // throw. For example, "50% off" becomes "50%25 off" and decodes back to "50% off",
                // while a "+" still decodes to a space.
                query = query.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                // If decoding fails, urlQuery stays "" and that empty string is sent.
                urlQuery = URLDecoder.decode(query, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommonHttpUtils.translateText(new BluedUIHttpResponse<BluedEntityA<MsgContentTranslatedEntity>>(requestHost) {
                boolean failed;

                @Override
                protected void onUIUpdate(BluedEntityA<MsgContentTranslatedEntity> entity) {
                    handleResult(entity);
                }

                @Override
                protected void onUIStart() {
                    super.onUIStart();
                    failed = false;
                }

                protected void handleResult(BluedEntityA<MsgContentTranslatedEntity> result) {
                    MsgContentTranslatedEntity translatedEntity = result.getSingleData();
                    // Only the first translation entry is used, and only when its dst is
                    // non-empty. An empty result leaves the state unchanged.
                    if (translatedEntity != null && translatedEntity != null &&
                            translatedEntity.trans_result != null &&
                            translatedEntity.trans_result.size() > 0) {
                        String dst = translatedEntity.trans_result.get(0).dst;
                        if (!StringDealwith.isNullOrEmpty(dst)) {
                            view.showToast(dst);
                            // State 1 together with translated makes the next menu offer
                            // untranslate.
                            translateState = 1;
                            translated = true;
                        }
                    }
                }

                @Override
                public boolean onHandleError(int errorCode, String errorMessage, String errorBody) {
                    // Any error code counts as a failure; onUIFinish checks this flag.
                    failed = true;
                    return super.onHandleError(errorCode, errorMessage, errorBody);
                }

                @Override
                protected void onUIFinish() {
                    super.onUIFinish();
                    // On failure the loading state is cleared, the state is set to -1 and
                    // translated is reset, so the menu offers translate again.
                    if (failed) {
                        view.hideLoading();
                        translateState = -1;
                        translated = false;
                        AppMethods.showToast(context.getResources().getString(R.string.biao_msg_content_translate_error));
                    }
                }
            }, urlQuery, requestHost);
        }
    }

    public void openMessageIfNeeded() {
        // The message tab opens only when both flags are set: the bundle asked for the message
        // list and the last blacklist action was an add.
        if (needToMessageList && addedToBlack) {
            HomeArgumentHelper.openHomeTab(context, "msg", null);
        }
    }

    /**
     * Builds a SharedItemFilter from the current entity so the dialog shows matching rows, then
     * sends each clicked row to an action. Other rows are matched by their label text, so the
     * labels here must equal the strings the dialog shows.
     */
    public void showShareDialog(Activity activity) {
        String ssdk_blued = context.getResources().getString(R.string.ssdk_blued);
        String webShareCopyUrl = context.getResources().getString(R.string.web_share_copy_url);
        String addComment = context.getResources().getString(R.string.add_comment);
        String unlock = context.getResources().getString(R.string.msg_unlock_photo);
        String relock = context.getResources().getString(R.string.relock_private_photos_to_him);
        String removeFromBlack = context.getResources().getString(R.string.remove_from_black);
        String addToBlack = context.getResources().getString(R.string.add_to_black);
        String cancelFocus = context.getResources().getString(R.string.liveVideo_followingHost_label_cancelFocus);
        String report = context.getResources().getString(R.string.report);

        SharedItemFilter shareedItemFilter = new SharedItemFilter();

        if (userInfo != null) {
            // privacy_status 1 makes isLocked false; status 0 makes isShowLocked false; any other
            // value sets both true.
            shareedItemFilter.isLocked  = userInfo.privacy_status != 1;
            shareedItemFilter.isShowLocked = userInfo.privacy_status != 0;
        }

        if (userInfo != null && userInfo.in_blacklist != null) {
            shareedItemFilter.isBlacked = userInfo.in_blacklist.equals("1");
        }

        if (userInfo != null && userInfo.relationship != null) {
            // Relationship "1" or "3" counts as followed, which decides which follow row the
            // dialog shows.
            shareedItemFilter.isFocused = userInfo.relationship.equals("1") || userInfo.relationship.equals("3");
        }

        shareedItemFilter.isSelf = self;
        PersonalShareControllerDialog.show(activity, shareedItemFilter, new PersonalShareControllerDialog.OnItemClickListener() {
            @Override
            public void onItemClick2(int viewID, String text) {
                // A row with no text does nothing.
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                // viewID 0 marks a share-target row, and text names the platform. Any other id is
                // an action row.
                if (viewID == 0) {
                    // Nothing is shared when isFollowable returns true.
                    if (isFollowable()) {
                        return;
                    } else if (text.equals(ssdk_blued)) {
                        // The in-app target receives the profile fields as a map and forwards the
                        // profile inside the app.
                        HashMap map = new HashMap<>();
                        map.put("uid", userInfo.uid);
                        map.put("avatar", userInfo.avatar);
                        map.put("name", userInfo.name);
                        map.put("age", userInfo.age);
                        map.put("height", userInfo.height);
                        map.put("weight", userInfo.weight);
                        map.put("description", userInfo.description);

                        shareUtil.forwardProfile(map);
                    } else {
                        ShareFilterEntity data = new ShareFilterEntity();
                        data.appName = appName;
                        // The share image comes from the bundle avatar field, with the screen-size
                        // suffix added.
                        data.netImgUrl = ImageUtils.appendScreenSizeSuffix(avatar);
                        // The link is the share base URL plus the value from EncryptTool.decodeIds
                        // for the uid, followed by "&app=4"; the copy-link action below builds the
                        // same link.
                        data.targetUrl = BluedHttpUrl.getUserShareUrl() + EncryptTool.decodeIds(userInfo.uid) + "&app=4";
                        data.title = context.getResources().getString(R.string.share_title_profile1) +
                                userInfo.name + context.getResources().getString(R.string.share_title_profile2);
                        data.summary = data.title;
                        data.isVideo = false;

                        Bitmap bitmap =ImageUtils.loadBitmap(data.netImgUrl, loadOptions);
                        // When no bitmap is available for the avatar, a snapshot of the view's
                        // RecyclerView is saved and shared instead.
                        if (bitmap != null) {
                            data.imageUrl = ShareTool.getInstance().saveBitmap(bitmap, false);
                        } else {
                            Bitmap viewTopBitmap = CommonMethod.getViewBitmap(view.getRecyclerView());
                            data.imageUrl = ShareTool.getInstance().saveBitmap(viewTopBitmap, true);
                        }
                        new ShareToPlatform(context, activity, null, 1).shareByPlatformName(data, text);
                    }
                } else {
                    // Each action row is routed by comparing its label to the resource strings
                    // read above.
                    if (text.equals(addComment)) {
                        editNote();
                    } else if (text.equals(unlock) || text.equals(relock)) { //private photo
                        // Unlock and relock both use the same toggle; the current privacy_status
                        // decides which way it goes.
                        togglePrivacyPhoto();
                        BuriedPointTool.getInstance().sendUserPoint("profile_lock");
                    } else if (text.equals(removeFromBlack) || text.equals(addToBlack)) { // 黑名单
                        toggleBlacklist();
                    } else if (text.equals(cancelFocus)) { // 取消关注
                        // Cancel-follow goes through follow, which sends the current relationship
                        // to addOrRemoveAttention.
                        follow();
                    } else if (text.equals(report)) { // 举报
                        report();
                    } else if (text.equals(webShareCopyUrl)) { // 复制分享链接
                        // The copied text is the localized prefix, a space, and the same share
                        // link as above.
                        String url = context.getString(R.string.share_url_for_user) + " " + BluedHttpUrl.getUserShareUrl() + EncryptTool.decodeIds(userInfo.uid) + "&app=4";
                        BiaoCommonUtils.copyToClipboard(context, url);
                        AppMethods.showToast(R.string.copy);
                    }
                }
            }
        });
    }

    public void showFollowDialog() {
        // The confirmation dialog is shown only the first time; after that, follow runs directly.
        if (BluedPreferences.isFollowDialogShown()) {
            follow();
        } else {
            // The preference is saved before the dialog shows, so cancelling the dialog still
            // counts as shown.
            BluedPreferences.setFollowDialogShown(true);
            // The dialog is built with theme argument 3.
            final AlertDialog dialog = new AlertDialog.Builder(context,
                    3).create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The layout is set on the window after show(), and the width is applied last through
            // setAttributes, so the custom size replaces the default one.
            dialog.show();
            VdsAgent.showDialog((Dialog) dialog);
            window.setContentView(R.layout.dialog_follow_him);

            window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Cancel only closes the dialog and does not follow.
                    dialog.cancel();
                }
            });

            window.findViewById(R.id.follow).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.cancel();
                    // The follow button closes the dialog first and then runs the same follow path
                    // as later taps.
                    follow();
                }
            });

            // The width of 280 dp is converted to pixels for this device's density.
            params.width = DensityUtils.dip2px(context, 280.0f);

            window.setAttributes(params);
        }
    }

}
