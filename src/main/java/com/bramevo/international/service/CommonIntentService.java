/*
 * Runs profile-avatar uploads, group-avatar uploads and version-update checks on the IntentService
 * worker, each started by a static helper that packs an action tag and its arguments into intent
 * extras. onHandleIntent dispatches on that tag. The profile path chains asynchronous callbacks:
 * compress the image, fetch an upload token, upload, optionally repeat for the original image,
 * then send both URLs to the server and store them in the cached login result. The fields
 * imagePath and originalImagePath carry state between those steps. The group path skips
 * compression and goes from token to upload to the group attachment update.
 */
package com.bramevo.international.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.init.InitTaskManager;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.Houyi;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.CommonTools;
import com.bramevo.android.update_version.UpdateVersionUtils;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CommonIntentService extends IntentService {
    private final String LOG_TAG = "CommonIntentService";
    /**
     * Extra keys and action tags. The static starters write these keys and onHandleIntent reads
     * them back, so both sides must use the same constants.
     */
    private final static String i_s_file_path = "i_s_file_path";
    private final static String i_s_original_file_path = "i_s_original_file_path";
    private final static String i_s_tag = "i_s_tag";
    private final static String i_s_upload_profile_avatar = "i_s_upload_profile_avatar";
    private final static String i_s_tag_update_version = "i_s_tag_update_version";
    private final static String i_s_upload_group_avatar = "i_s_upload_group_avatar";
    private final static String i_s_upload_group_id = "i_s_upload_group_id";
    /**
     * State of the profile-avatar chain, read and rewritten by the upload callbacks; a later
     * profile intent overwrites both values.
     */
    private String imagePath;
    private String originalImagePath;

    /**
     * Returns false before AppInfo is initialized, and on API 26 and later when the app is not in
     * the foreground, where the platform refuses background service starts. Each starter then
     * drops its request without queuing it.
     */
    public static boolean canStartService(Context context) {
        if (!AppInfo.isInitialized()) {
            return false;
        } else if (Build.VERSION.SDK_INT >= 26 && !CommonTools.isAppForeground(context)) {
            Log.e("CommonIntentService", "AutoStartService Start Exception In Background");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queues a version check; the intent carries only the action tag.
     */
    public static void startUpdateVersion(Context context) {
        Intent intent = new Intent(context, CommonIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putString(i_s_tag, i_s_tag_update_version);
        intent.putExtras(bundle);
        if (canStartService(context)) {
            context.startService(intent);
        }
    }

    /**
     * Queues a group avatar upload of the local file at path; onHandleIntent ignores it unless
     * both path and id are non-empty.
     */
    public static void startGroupAvatarUpload(Context context, String path, String id) {
        Intent intent = new Intent(context, CommonIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putString(i_s_tag, i_s_upload_group_avatar);
        bundle.putString(i_s_file_path, path);
        bundle.putString(i_s_upload_group_id, id);
        intent.putExtras(bundle);
        if (canStartService(context)) {
            context.startService(intent);
        }
    }

    /**
     * Queues a profile avatar upload. If original_path is null or empty, only path is uploaded.
     */
    public static void startProfileAvatarUpload(Context context, String path, String original_path) {
        Intent intent = new Intent(context, CommonIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putString(i_s_tag, i_s_upload_profile_avatar);
        bundle.putString(i_s_file_path, path);
        bundle.putString(i_s_original_file_path, original_path);
        intent.putExtras(bundle);
        if (canStartService(context)) {
            context.startService(intent);
        }
    }

    /**
     * The name given to super becomes the name of the worker thread.
     */
    public CommonIntentService() {
        super("CommonIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stops at once if app initialization has not finished; onHandleIntent repeats this check
        // for intents that still arrive.
        if (!InitTaskManager.isInitFinished()) {
            stopSelf();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Reports the start to the VdsAgent hook before the normal IntentService handling queues
        // the intent.
        VdsAgent.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.logCommon(LOG_TAG, "onHandleIntent");
        // A null intent, or one without extras, carries no action, so nothing is done.
        if (null == intent || null == intent.getExtras()) {
            return;
        }
        if (!InitTaskManager.isInitFinished()) {
            stopSelf();
            return;
        }
        // The file path is read for every action, but only the two upload actions use it.
        String action = intent.getExtras().getString(i_s_tag);
        String filePath = intent.getExtras().getString(i_s_file_path);
        LogUtils.logCommon(LOG_TAG, "action===" + action);
        LogUtils.logCommon(LOG_TAG, "imagePath===" + filePath);
        if (i_s_upload_profile_avatar.equals(action)) {
            imagePath = filePath;
            // A missing original path becomes the empty string, which the upload callback treats
            // as having no second image.
            originalImagePath = intent.getExtras().containsKey(i_s_original_file_path) ? intent.getExtras().getString(i_s_original_file_path) : "";
            // compressImage skips null or empty paths, so no separate emptiness check is made
            // here.
            compressImage(imagePath);
        } else if (i_s_upload_group_avatar.equals(action)) {
            // Unlike the profile path, the group path returns early on an empty file path, also
            // needs a group id, and is not compressed first.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            String groupId = intent.getExtras().getString(i_s_upload_group_id);
            if (!TextUtils.isEmpty(groupId)) {
                fetchGroupUploadToken(filePath, groupId);
            }
        } else if (i_s_tag_update_version.equals(action)) {
            // The false argument is passed straight to UpdateVersionUtils.checkUpdate.
            UpdateVersionUtils.checkUpdate(this, false);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.logCommon(LOG_TAG, "CommonIntentService  onDestroy");
        super.onDestroy();
    }

    /**
     * Compresses path into a cache file and fetches an upload token for the compressed copy only
     * on success. The start and error callbacks do nothing, so a failed compression ends the
     * chain.
     */
    private void compressImage(String path) {
        if (!StringDealwith.isNullOrEmpty(path)) {
            String dstPath = RecyclingUtils.getCacheFilePath("photo");
            Houyi.getInstance().load(path, dstPath).setCompressListener(new Houyi.OnCompressListener() {
                @Override
                public void onCompressStart() {

                }

                @Override
                public void onCompressSuccess(String path) {
                    fetchUploadToken(path);
                }

                @Override
                public void onCompressError(Throwable e) {

                }
            }).launch();
        }
    }

    /**
     * Asks the server for an avatar upload token. The first album in the response data and the
     * extra's upload settings feed uploadToQiniu.
     */
    private void fetchUploadToken(final String filePath) {
        CommonHttpUtils.getAvatarQiniuToken(new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {
            @Override
            public void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> entity) {
                // Without data, nothing further happens and no upload starts.
                if (entity.hasData()) {
                    BluedAlbum album = entity.data.get(0);
                    String token = null, domain = null, ip = null;
                    QiniuUploadExtra extra = entity.extra;
                    // upload.host is passed as the token, backup as the backup domain and ip as
                    // the ip. If extra or upload is missing, all three stay null and are passed as
                    // null.
                    if (extra != null && extra.upload != null) {
                        token = extra.upload.host;
                        domain = extra.upload.backup;
                        ip = extra.upload.ip;
                    }
                    uploadToQiniu(token, domain, ip, filePath, album);
                }
            }
        });
    }

    /**
     * Uploads the file whose local path is the key. The listener never reports cancellation and
     * ignores failure and progress, so a failed upload ends the chain.
     */
    private void uploadToQiniu(String token, String uploadBackUp, String ip, String key, BluedAlbum album) {
        CommonMethod.uploadToQiniu(token, uploadBackUp, ip, key, album, new CommonMethod.QiNiuListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess(String url, String key) {
                // Tells the first upload from the second by whether imagePath is still a local
                // path. On the first pass, imagePath becomes the returned url; if an original path
                // exists, it is compressed and uploaded too, and this returns without updating the
                // profile. On the second pass, imagePath now starts with http, so this url becomes
                // originalImagePath. Example: imagePath /cache/a.jpg and originalImagePath
                // /cache/b.jpg lead to two uploads, after which both fields hold URLs and
                // updateProfileAvatar runs once.
                if (!imagePath.startsWith("http")) {  //file
                    imagePath = url;
                    if (!TextUtils.isEmpty(originalImagePath)) {
                        compressImage(originalImagePath);
                        return;
                    }
                } else {
                    originalImagePath = url;
                }
                // Reached after the second upload, or after the only upload when no original path
                // was given, in which case originalImagePath is still empty or null.
                updateProfileAvatar();
            }

            @Override
            public void onFailure(String s) {

            }

            @Override
            public void onProgress(String text, double percent) {

            }
        });
    }

    /**
     * Sends both URLs to the server; the empty string and the null host are fixed arguments to
     * CommonHttpUtils.updateAvatar.
     */
    private void updateProfileAvatar() {
        BluedUIHttpResponse fileBluedIUiListener = new BluedUIHttpResponse() {
            @Override
            public void onUIUpdate(BluedEntity o) {
                BluedEntityA<BluedAlbum> entity = (BluedEntityA<BluedAlbum>) o;
                handleResult(entity);
            }

            public void handleResult(BluedEntityA<BluedAlbum> response) {
                // When the server answers, the cached login result takes the new URLs, whatever
                // the response contains.
                UserInfo.getInstance().getLoginResult().setAvatar(imagePath);
                UserInfo.getInstance().getLoginResult().setRaw_avatar(originalImagePath);
            }
        };
        CommonHttpUtils.updateAvatar(fileBluedIUiListener, imagePath, originalImagePath, "", (IRequestHost) null);
    }

    /**
     * Group version of fetchUploadToken: the token request is scoped by groupId, and the same
     * field mapping and null handling apply.
     */
    private void fetchGroupUploadToken(final String filePath, final String groupId) {
        CommonHttpUtils.getGroupsQiniuToken(new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {
            @Override
            public void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> entity) {
                if (entity.hasData()) {
                    BluedAlbum album = entity.data.get(0);
                    String token = null, domain = null, ip = null;
                    QiniuUploadExtra extra = entity.extra;
                    if (extra != null && extra.upload != null) {
                        token = extra.upload.host;
                        domain = extra.upload.backup;
                        ip = extra.upload.ip;
                    }
                    uploadGroupToQiniu(token, domain, ip, filePath, groupId, album);
                }
            }
        }, groupId);
    }

    /**
     * Same upload call as uploadToQiniu, but success goes straight to updateGroupAvatar, with no
     * second image and no state kept in fields. groupId is final so the listener can capture it.
     */
    private void uploadGroupToQiniu(String token, String uploadBackUp, String ip, String key, final String groupId, BluedAlbum album) {
        CommonMethod.uploadToQiniu(token, uploadBackUp, ip, key, album, new CommonMethod.QiNiuListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess(String url, String key) {
                updateGroupAvatar(url, groupId);
            }

            @Override
            public void onFailure(String s) {

            }

            @Override
            public void onProgress(String text, double percent) {

            }
        });
    }

    /**
     * Registers the uploaded URL as the group's avatar. The response handler is empty, so the
     * result is not checked.
     */
    private void updateGroupAvatar(String avatar, String groupId) {
        BluedUIHttpResponse fileBluedIUiListener = new BluedUIHttpResponse() {
            @Override
            public void onUIUpdate(BluedEntity o) {
                BluedEntityA<BluedAlbum> entity = (BluedEntityA<BluedAlbum>) o;
                handleResult(entity);
            }

            public void handleResult(BluedEntityA<BluedAlbum> response) {

            }
        };
        CommonHttpUtils.uploadGroupAttachment(fileBluedIUiListener, avatar, groupId);
    }
}
