/*
 * Wraps one private SharedPreferences file with typed static accessors: each value has a private
 * key constant, a getter that supplies a default when the key was never written, and a setter that
 * writes through apply(). The private get and put helpers fetch the preferences from the
 * application context on every call, so any class can use the accessors without an instance.
 * Writes reach the disk in the background, yet a read right after a setter in the same process
 * already sees the new value.
 */
package com.bramevo.international.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramevo.android.core.AppInfo;

/**
 * The app's settings and one-time flags, kept in one SharedPreferences file. Every value has one
 * key; a value that some screens write and others read goes through the same getter and setter.
 */
public class BluedPreferences {

    /** Saved mobile login info, dropped on logout when no mobile account is left. */
    public static final String MOBILE_LOGIN_INFO = "mobile_login_info";

    /**
     * Renaming this file name or any key below leaves the values already stored under the old name
     * unread, and the getters fall back to their defaults.
     */
    private static final String FILE_NAME = "blued_preferences";

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOCATION_ADDRESS = "location_address";
    private static final String LAST_LOCATION_TIME = "last_location_time";
    private static final String CITY_SETTLED = "city_settled";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String LOGIN_STATUS = "login_status";
    private static final String LINKED_MOBILE = "linked_mobile";
    private static final String MOBILE_LINKED = "mobile_linked";
    private static final String UNIT_SYSTEM = "unit_system";
    private static final String LOCK_PATTERN = "lock_pattern";
    private static final String LOCK_PATTERN_ON = "lock_pattern_on";
    private static final String FILTER_ENABLED = "filter_enabled";
    private static final String FILTER_AGE = "filter_age";
    private static final String FILTER_ROLE = "filter_role";
    private static final String FILTER_RACE = "filter_race";
    private static final String FILTER_REGION = "filter_region";
    private static final String FILTER_TAG = "filter_tag";
    private static final String FILTER_HEIGHT = "filter_height";
    private static final String FILTER_HEIGHT_INCH = "filter_height_inch";
    private static final String FILTER_WEIGHT = "filter_weight";
    private static final String FILTER_WEIGHT_LBS = "filter_weight_lbs";
    private static final String FILTER_VIP = "filter_vip";
    private static final String FILTER_PHOTO = "filter_photo";
    private static final String FILTER_REAL = "filter_real";
    private static final String SOUND_ENABLED = "sound_enabled";
    private static final String VIBRATE_ENABLED = "vibrate_enabled";
    private static final String PUSH_NOTICE_ON = "push_notice_on";
    private static final String STRANGER_MSG_ENABLED = "stranger_msg_enabled";
    private static final String SHOW_MSG_TEXT = "show_msg_text";
    private static final String VIDEO_1V1_PERMISSIONS = "video_1v1_permissions";
    private static final String VIDEO_1V1_WARNING = "video_1v1_warning";
    private static final String SETTING_REMIND_SYNCED = "setting_remind_synced";
    private static final String PRIVACY_SETTING_UPDATED = "privacy_setting_updated";
    private static final String GROUP_REMIND_SYNCED = "group_remind_synced";
    private static final String GROUP_TYPE_DOT_SHOWN = "group_type_dot_shown";
    private static final String GROUP_MUTE_DOT_SHOWN = "group_mute_dot_shown";
    private static final String FOLLOW_DIALOG_SHOWN = "follow_dialog_shown";
    private static final String PRIVATE_PHOTOS_DIALOG_SHOWN = "private_photos_dialog_shown";
    private static final String MY_ACCOUNT_CLICKED = "my_account_clicked";
    private static final String SETTING_CLICKED = "setting_clicked";
    private static final String MSG_MENU_CLICKED = "msg_menu_clicked";
    private static final String LOOK_ME_UNREAD_COUNT = "look_me_unread_count";
    private static final String APP_ICON_INDEX = "app_icon_index";
    private static final String LANGUAGE_SELECTED = "language_selected";
    private static final String LANGUAGE_REPORTED = "language_reported";
    private static final String APP_ACTIVE_TIME = "app_active_time";
    private static final String APP_ACTIVE_REPORTED = "app_active_reported";
    private static final String UPLOAD_AVATAR_CLOSE_TIME = "upload_avatar_close_time";
    private static final String LAST_PHOTO_FOLDER = "last_photo_folder";
    private static final String EARPIECE_PLAYBACK = "earpiece_playback";
    private static final String SHOW_GIF_GUIDE = "show_gif_guide";
    private static final String SHOW_CHAT_ROOM_GUIDE = "show_chat_room_guide";
    private static final String CHAT_ROOM_LEFT = "chat_room_left";
    private static final String INVITE_AGREE_NOTICE_MUTED = "invite_agree_notice_muted";
    private static final String PRIVATE_INVITE_DO_NOT_REMIND = "private_invite_do_not_remind";

    /**
     * Looks the file up through the application context, not an activity, so it works wherever
     * AppInfo already holds a context; the platform caches the instance, so calling this on every
     * access stays cheap. Being public, it also lets other classes edit keys such as
     * MOBILE_LOGIN_INFO directly.
     */
    public static SharedPreferences getPreferences() {
        return AppInfo.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    private static void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk asynchronously without
        // reporting failure; every typed setter below goes through a helper like this one.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Each typed getter must read a key written with the same type; SharedPreferences throws
     * ClassCastException otherwise, so each key has to keep one type.
     */
    private static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    private static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    private static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Removes any key of this file, including public ones such as MOBILE_LOGIN_INFO; the matching
     * getter then returns its default again.
     */
    public static void removeKey(String key) {
        getPreferences().edit().remove(key).apply();
    }

    // Location: coordinates are kept as text, the form the requests send them in.

    public static String getLatitude() {
        // Defaults to "0" when no location was ever saved, so callers get a parsable number rather
        // than null.
        return getString(LATITUDE, "0");
    }

    public static void setLatitude(double latitude) {
        // String.valueOf keeps the full double, so 31.2304 is stored as "31.2304" and read back as
        // that text.
        putString(LATITUDE, String.valueOf(latitude));
    }

    public static String getLongitude() {
        return getString(LONGITUDE, "0");
    }

    public static void setLongitude(double longitude) {
        putString(LONGITUDE, String.valueOf(longitude));
    }

    public static String getLocationAddress() {
        return getString(LOCATION_ADDRESS, "");
    }

    public static long getLastLocationTime() {
        // 0 means no location time has been saved yet.
        return getLong(LAST_LOCATION_TIME, 0L);
    }

    public static void setLastLocationTime(long time) {
        putLong(LAST_LOCATION_TIME, time);
    }

    public static String getCitySettled() {
        return getString(CITY_SETTLED, "");
    }

    // Account

    public static String getDeviceToken(String defValue) {
        // The caller supplies the default, so a missing token comes back as whatever the caller
        // passes, null included.
        return getString(DEVICE_TOKEN, defValue);
    }

    public static void setLoginStatus(boolean loggedIn) {
        putBoolean(LOGIN_STATUS, loggedIn);
    }

    public static void setLinkedMobile(String mobile) {
        putString(LINKED_MOBILE, mobile);
    }

    public static void setMobileLinked(int linked) {
        putInt(MOBILE_LINKED, linked);
    }

    /** 0 follows the locale, 1 metric, 2 imperial (see CommonMethod.getUnitSystemType). */
    public static int getUnitSystem() {
        // The 0 default means a fresh install follows the locale until the user picks a unit.
        return getInt(UNIT_SYSTEM, 0);
    }

    public static void setUnitSystem(int unitSystem) {
        putInt(UNIT_SYSTEM, unitSystem);
    }

    // Gesture lock: written by the setup screen, read by the start-up and settings screens.

    public static String getLockPattern() {
        // Pattern and on-flag are separate keys: saving a pattern does not turn the lock on, and
        // turning it off leaves the pattern stored.
        return getString(LOCK_PATTERN, "");
    }

    public static void setLockPattern(String pattern) {
        putString(LOCK_PATTERN, pattern);
    }

    public static boolean isLockPatternOn() {
        return getBoolean(LOCK_PATTERN_ON, false);
    }

    public static void setLockPatternOn(boolean on) {
        putBoolean(LOCK_PATTERN_ON, on);
    }

    // Nearby filter. Height and weight hold "min-max" positions in the picker arrays of their unit.

    public static boolean isFilterEnabled() {
        // Defaults to off; the criteria below are kept even while the filter is disabled, because
        // only FILTER_ENABLED changes when it is switched.
        return getBoolean(FILTER_ENABLED, false);
    }

    public static String getFilterAge() {
        return getString(FILTER_AGE, "");
    }

    public static String getFilterRole() {
        return getString(FILTER_ROLE, "");
    }

    public static String getFilterRace() {
        return getString(FILTER_RACE, "");
    }

    public static String getFilterRegion() {
        return getString(FILTER_REGION, "");
    }

    public static String getFilterTag() {
        return getString(FILTER_TAG, "");
    }

    public static String getFilterHeight() {
        return getString(FILTER_HEIGHT, "");
    }

    /**
     * Metric and imperial positions live under separate keys, so switching the unit system keeps
     * each unit's last choice; a "2-10" saved here stays untouched while inches go to
     * FILTER_HEIGHT_INCH.
     */
    public static void setFilterHeight(String positions) {
        putString(FILTER_HEIGHT, positions);
    }

    public static String getFilterHeightInch() {
        return getString(FILTER_HEIGHT_INCH, "");
    }

    public static void setFilterHeightInch(String positions) {
        putString(FILTER_HEIGHT_INCH, positions);
    }

    public static String getFilterWeight() {
        return getString(FILTER_WEIGHT, "");
    }

    /**
     * As with height, kilograms and pounds are stored apart, and a reader has to pick the key that
     * matches the current unit system.
     */
    public static void setFilterWeight(String positions) {
        putString(FILTER_WEIGHT, positions);
    }

    public static String getFilterWeightLbs() {
        return getString(FILTER_WEIGHT_LBS, "");
    }

    public static void setFilterWeightLbs(String positions) {
        putString(FILTER_WEIGHT_LBS, positions);
    }

    /**
     * The VIP, photo and real flags all default to false, so a fresh filter narrows nothing by
     * them.
     */
    public static boolean isFilterVip() {
        return getBoolean(FILTER_VIP, false);
    }

    public static boolean isFilterPhoto() {
        return getBoolean(FILTER_PHOTO, false);
    }

    public static boolean isFilterReal() {
        return getBoolean(FILTER_REAL, false);
    }

    // Written by the find filter screen.

    public static void setFilterEnabled(boolean enabled) {
        putBoolean(FILTER_ENABLED, enabled);
    }

    public static void setFilterAge(String positions) {
        putString(FILTER_AGE, positions);
    }

    public static void setFilterRace(String positions) {
        putString(FILTER_RACE, positions);
    }

    public static void setFilterVip(boolean on) {
        putBoolean(FILTER_VIP, on);
    }

    public static void setFilterPhoto(boolean on) {
        putBoolean(FILTER_PHOTO, on);
    }

    public static void setFilterReal(boolean on) {
        putBoolean(FILTER_REAL, on);
    }

    // Notifications and privacy

    public static boolean isSoundEnabled() {
        // Sound, vibration and push notices default to true, so a fresh install gets every alert
        // until the user turns one off.
        return getBoolean(SOUND_ENABLED, true);
    }

    public static void setSoundEnabled(boolean enabled) {
        putBoolean(SOUND_ENABLED, enabled);
    }

    public static boolean isVibrateEnabled() {
        return getBoolean(VIBRATE_ENABLED, true);
    }

    public static void setVibrateEnabled(boolean enabled) {
        putBoolean(VIBRATE_ENABLED, enabled);
    }

    public static boolean isPushNoticeOn() {
        return getBoolean(PUSH_NOTICE_ON, true);
    }

    public static void setPushNoticeOn(boolean on) {
        putBoolean(PUSH_NOTICE_ON, on);
    }

    public static void setStrangerMsgEnabled(boolean enabled) {
        putBoolean(STRANGER_MSG_ENABLED, enabled);
    }

    public static void setShowMsgText(boolean show) {
        putBoolean(SHOW_MSG_TEXT, show);
    }

    public static void setVideo1v1Permissions(int permissions) {
        putInt(VIDEO_1V1_PERMISSIONS, permissions);
    }

    public static void setVideo1v1Warning(int warning) {
        putInt(VIDEO_1V1_WARNING, warning);
    }

    /**
     * Starts false, so a reader sees the not-yet-synced state until setSettingRemindSynced(true)
     * is stored; the group flag below works the same way.
     */
    public static boolean isSettingRemindSynced() {
        return getBoolean(SETTING_REMIND_SYNCED, false);
    }

    public static void setSettingRemindSynced(boolean synced) {
        putBoolean(SETTING_REMIND_SYNCED, synced);
    }

    public static boolean isPrivacySettingUpdated() {
        return getBoolean(PRIVACY_SETTING_UPDATED, false);
    }

    public static void setPrivacySettingUpdated(boolean updated) {
        putBoolean(PRIVACY_SETTING_UPDATED, updated);
    }

    public static boolean isGroupRemindSynced() {
        return getBoolean(GROUP_REMIND_SYNCED, false);
    }

    public static void setGroupRemindSynced(boolean synced) {
        putBoolean(GROUP_REMIND_SYNCED, synced);
    }

    // One-time hints and badges

    public static boolean isGroupTypeDotShown() {
        // Each hint flag starts false and stays true once set, so a caller that checks it before
        // showing its hint or dot shows it once per install.
        return getBoolean(GROUP_TYPE_DOT_SHOWN, false);
    }

    public static void setGroupTypeDotShown(boolean shown) {
        putBoolean(GROUP_TYPE_DOT_SHOWN, shown);
    }

    public static boolean isGroupMuteDotShown() {
        return getBoolean(GROUP_MUTE_DOT_SHOWN, false);
    }

    public static void setGroupMuteDotShown(boolean shown) {
        putBoolean(GROUP_MUTE_DOT_SHOWN, shown);
    }

    public static boolean isFollowDialogShown() {
        return getBoolean(FOLLOW_DIALOG_SHOWN, false);
    }

    public static void setFollowDialogShown(boolean shown) {
        putBoolean(FOLLOW_DIALOG_SHOWN, shown);
    }

    public static boolean isPrivatePhotosDialogShown() {
        return getBoolean(PRIVATE_PHOTOS_DIALOG_SHOWN, false);
    }

    public static void setPrivatePhotosDialogShown(boolean shown) {
        putBoolean(PRIVATE_PHOTOS_DIALOG_SHOWN, shown);
    }

    public static boolean isMyAccountClicked() {
        return getBoolean(MY_ACCOUNT_CLICKED, false);
    }

    public static void setMyAccountClicked(boolean clicked) {
        putBoolean(MY_ACCOUNT_CLICKED, clicked);
    }

    public static void setSettingClicked(boolean clicked) {
        putBoolean(SETTING_CLICKED, clicked);
    }

    public static boolean isMsgMenuClicked() {
        return getBoolean(MSG_MENU_CLICKED, false);
    }

    /**
     * Takes no argument and always stores true, so no setter in this class clears the flag again.
     */
    public static void setMsgMenuClicked() {
        putBoolean(MSG_MENU_CLICKED, true);
    }

    public static void setLookMeUnreadCount(int count) {
        putInt(LOOK_ME_UNREAD_COUNT, count);
    }

    public static int getAppIconIndex() {
        // 0 is the default icon index.
        return getInt(APP_ICON_INDEX, 0);
    }

    public static void setAppIconIndex(int index) {
        putInt(APP_ICON_INDEX, index);
    }

    public static boolean isLanguageSelected() {
        return getBoolean(LANGUAGE_SELECTED, false);
    }

    public static void setLanguageSelected(boolean selected) {
        putBoolean(LANGUAGE_SELECTED, selected);
    }

    public static boolean isLanguageReported() {
        return getBoolean(LANGUAGE_REPORTED, false);
    }

    public static void setLanguageReported(boolean reported) {
        putBoolean(LANGUAGE_REPORTED, reported);
    }

    public static void setAppActiveTime(long time) {
        putLong(APP_ACTIVE_TIME, time);
    }

    public static boolean isAppActiveReported() {
        return getBoolean(APP_ACTIVE_REPORTED, false);
    }

    public static void setAppActiveReported() {
        // Like setMsgMenuClicked, this can only store true; the flag stays set unless the key is
        // removed.
        putBoolean(APP_ACTIVE_REPORTED, true);
    }

    public static void setUploadAvatarCloseTime(long time) {
        putLong(UPLOAD_AVATAR_CLOSE_TIME, time);
    }

    public static String getLastPhotoFolder() {
        return getString(LAST_PHOTO_FOLDER, "");
    }

    public static void setLastPhotoFolder(String folder) {
        putString(LAST_PHOTO_FOLDER, folder);
    }

    // Chat

    public static boolean isEarpiecePlayback() {
        // Only read here, with false as the default.
        return getBoolean(EARPIECE_PLAYBACK, false);
    }

    public static boolean shouldShowGifGuide() {
        // Both guides default to true and show until a caller stores false.
        return getBoolean(SHOW_GIF_GUIDE, true);
    }

    public static void setShowGifGuide(boolean show) {
        putBoolean(SHOW_GIF_GUIDE, show);
    }

    public static boolean shouldShowChatRoomGuide() {
        return getBoolean(SHOW_CHAT_ROOM_GUIDE, true);
    }

    public static void setChatRoomGuideShow(boolean show) {
        putBoolean(SHOW_CHAT_ROOM_GUIDE, show);
    }

    /** Set when the user leaves the chat room by hand; the room is then not joined on connect. */
    public static boolean isChatRoomAutoJoinDisabled() {
        // Getter and setter word the same key differently: setChatRoomLeft(true) makes this return
        // true.
        return getBoolean(CHAT_ROOM_LEFT, false);
    }

    public static void setChatRoomLeft(boolean left) {
        putBoolean(CHAT_ROOM_LEFT, left);
    }

    public static boolean isInviteAgreeNoticeMuted() {
        return getBoolean(INVITE_AGREE_NOTICE_MUTED, false);
    }

    public static void setInviteAgreeNoticeMuted(boolean muted) {
        putBoolean(INVITE_AGREE_NOTICE_MUTED, muted);
    }

    public static boolean getPrivateInviteDoNotRemind() {
        // Defaults to false, so the reminder keeps showing until the user opts out.
        return getBoolean(PRIVATE_INVITE_DO_NOT_REMIND, false);
    }

    public static void setPrivateInviteDoNotRemind(boolean doNotRemind) {
        putBoolean(PRIVATE_INVITE_DO_NOT_REMIND, doNotRemind);
    }
}
