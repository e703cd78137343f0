/*
 * Turns a ShareFilterEntity into a share on one platform and passes the outcome to a
 * ShareTool.ShareBackListener. Platform shares register a ShareCallbackListener with the
 * ShareProvider singleton and then start that platform's activity, while email and SMS go through
 * system intents with no callback. A Facebook share whose image is a local file first shows a
 * dialog, fetches an upload token, uploads the file, and only then registers the callback and
 * shares with the key it gets back. forwardProfile reads profile fields from a map and hands them
 * to BluedForwardUtils.
 */
package com.bramevo.international.ui.share_custom.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.share.CallbackListener;
import com.bramevo.android.share.Constants;
import com.bramevo.android.share.ShareProvider;
import com.bramevo.android.share.Util;
import com.bramevo.android.share.facebook.ShareFBBean;
import com.bramevo.android.share.facebook.ShareFBMainActivity;
import com.bramevo.android.share.facebook.ShareFBUtils;
import com.bramevo.android.share.facebookLite.FacebookLiteActivity;
import com.bramevo.android.share.line.LineActivity;
import com.bramevo.android.share.messenger.MessengerActivity;
import com.bramevo.android.share.msg.MsgImageText;
import com.bramevo.android.share.twitter.TTActivity;
import com.bramevo.android.share.twitter.TwitterActivity;
import com.bramevo.android.share.whatsapp.WhatsappActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.share_custom.model.ShareFilterEntity;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;
import java.util.HashMap;

public class BluedShareUtil {

    /**
     * Starts every share activity and serves as the context for client checks and toasts.
     */
    private Activity activity;

    /**
     * One listener made in the constructor and registered for most shares; Facebook Lite and the
     * Facebook share after an upload register new instances, which behave the same because they
     * read the outer fields.
     */
    private ShareCallbackListener callbackListener;
    private ShareTool.ShareBackListener shareListener;

    /**
     * Maps ShareProvider callbacks onto the ShareBackListener, notifying it first when it is set,
     * then adding toasts for some platforms.
     */
    class ShareCallbackListener implements CallbackListener {

        private ShareCallbackListener() {
        }

        @Override
        public void onSuccess(String platform) {
            if (shareListener != null) {
                shareListener.onShareSuccess(platform);
            }

            // A Twitter success toasts and returns. A Facebook success toasts only when
            // Util.isClientAvailable reports the checked package unavailable. Other platforms get
            // no toast.
            if(TextUtils.equals(platform, Constants.TwitterNAME)) {
                AppMethods.showToast(R.string.ssdk_oks_share_completed, true, true);
                return;
            }

            if(TextUtils.equals(platform, Constants.FacebookNAME)) {
                if(!Util.isClientAvailable(activity,"com.facebook.katana")){
                    AppMethods.showToast(R.string.ssdk_oks_share_completed, true, true);
                }
            }
        }

        @Override
        public void onFailure(String platform) {
            if (shareListener != null) {
                shareListener.onShareFailure(platform);
            }

            // Only the two Wechat names get a failure toast; every other platform relies on the
            // listener alone.
            if(TextUtils.equals(platform, Constants.WechatNAME)) {
                Toast toast = Toast.makeText(activity, R.string.ssdk_oks_share_failed, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            } else if(TextUtils.equals(platform, Constants.WechatMomentsNAME)) {
                Toast toast = Toast.makeText(activity, R.string.ssdk_oks_share_failed, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }

        @Override
        public void onCancel(String platform) {
            if (shareListener != null) {
                shareListener.onShareCancel(platform);
            }

            // As in onFailure, only the two Wechat names get a toast, here with the cancelled
            // text.
            if(TextUtils.equals(platform, Constants.WechatNAME)) {
                Toast toast = Toast.makeText(activity, R.string.ssdk_oks_share_canceled, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            } else if(TextUtils.equals(platform, Constants.WechatMomentsNAME)) {
                Toast toast = Toast.makeText(activity, R.string.ssdk_oks_share_canceled, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }

        @Override
        public void onResume(String platform) {
            // The provider's onResume reaches the listener as onShareComplete.
            if (shareListener != null) {
                shareListener.onShareComplete(platform);
            }
        }
    }

    public BluedShareUtil(Activity activity, ShareTool.ShareBackListener shareBackListener) {
        this.activity = activity;
        this.shareListener = shareBackListener;
        this.callbackListener = new ShareCallbackListener();
    }

    /**
     * Missing keys become empty strings, while a key that is present with a null value passes null
     * on. Every value must be a String or the cast throws ClassCastException; e.g. a map holding
     * only uid 5 forwards uid 5 and six empty fields.
     */
    public void forwardProfile(HashMap extra) {
        if (extra != null) {
            String uid = extra.containsKey("uid") ? (String) extra.get("uid") : "";
            String avatar = extra.containsKey("avatar") ? (String) extra.get("avatar") : "";
            String name = extra.containsKey("name") ? (String) extra.get("name") : "";
            String age = extra.containsKey("age") ? (String) extra.get("age") : "";
            String height = extra.containsKey("height") ? (String) extra.get("height") : "";
            String weight = extra.containsKey("weight") ? (String) extra.get("weight") : "";
            String desc = extra.containsKey("description") ? (String) extra.get("description") : "";
            BluedForwardUtils.getInstance().forwardProfile(activity, uid, avatar, name, age, height, weight, desc);
        }
    }

    /**
     * 分享到Twitter
     *
     * @param shareEntity
     */
    public void shareToTwitter(ShareFilterEntity shareEntity) {
        MsgImageText msg = new MsgImageText();
        msg.pType = shareEntity.pType;
        msg.appName = shareEntity.appName;
        msg.title = shareEntity.title;
        msg.summary = shareEntity.summary;
        msg.imageUrl = shareEntity.imageUrl;
        msg.targetUrl = shareEntity.targetUrl;
        // Only targetUrl and summary are swapped from null to empty; title, imageUrl and appName
        // are copied as they are.
        if (msg.targetUrl == null)
            msg.targetUrl = "";
        if (msg.summary == null)
            msg.summary = "";

        Intent it;
        // When Util.isClientAvailable reports that package available, TwitterActivity is used;
        // otherwise TTActivity receives the same message and share mode.
        if (Util.isClientAvailable(activity, "com.twitter.android")) {
            it = new Intent(activity, TwitterActivity.class);
        } else {
            it = new Intent(activity, TTActivity.class);
        }

        it.putExtra("TTEnetry_jrj_show", msg);
        it.putExtra("intent_mode", TwitterActivity.INTENT_MODE_SHARE);
        // The callback is registered before the activity starts, so it is in place before the
        // share screen can report back.
        ShareProvider.getInstance().registerCallback(callbackListener);
        activity.startActivity(it);
    }

    /**
     * 分享到Facebook
     *
     * @param shareEntity
     */
    public void shareToFacebook(ShareFilterEntity shareEntity, Dialog dialog) {
        ShareFBBean shareBean = new ShareFBBean();
        shareBean.description = shareEntity.summary;
        shareBean.intentMode = ShareFBMainActivity.INTENT_MODE_LINK;
        shareBean.title = shareEntity.title;
        shareBean.url = shareEntity.targetUrl;

        // A non-empty netImgUrl that starts with http, which includes https, is used directly;
        // otherwise an existing local file at imageUrl is uploaded first; otherwise
        // ShareTool.defaultImageUrl is used. E.g. a netImgUrl starting with ftp and no local file
        // gets the default image.
        if(!StringDealwith.isNullOrEmpty(shareEntity.netImgUrl)
                && shareEntity.netImgUrl.startsWith("http")){
            shareBean.imageUrl = shareEntity.netImgUrl;
        }else{
            // A null path becomes an empty string because the File constructor throws on null.
            File f = new File(shareEntity.imageUrl == null ? "" : shareEntity.imageUrl);
            if (TextUtils.isEmpty(shareEntity.imageUrl) || !f.exists()) {
                shareBean.imageUrl = ShareTool.defaultImageUrl;
            } else {
                // 先上图片再分享
                uploadImageAndShare(shareBean, shareEntity, dialog);
                // Returns without registering the callback; the upload path registers one only
                // after the upload succeeds.
                return;
            }
        }

        ShareProvider.getInstance().registerCallback(callbackListener);
        ShareFBUtils.shareToFB(activity, shareBean, null);
    }

    public void shareToFacebookLite(ShareFilterEntity shareEntity) {
        // Facebook Lite, Line and WhatsApp receive the link and summary as the linkUrl and content
        // extras; Messenger receives only linkUrl.
        Intent it = new Intent(activity, FacebookLiteActivity.class);
        it.putExtra("linkUrl", shareEntity.targetUrl);
        it.putExtra("content", shareEntity.summary);
        ShareProvider.getInstance().registerCallback(new ShareCallbackListener());
        activity.startActivity(it);
    }

    /**
     * 分享到Messenger
     *
     * @param shareEntity
     */
    public void shareToMessenger(ShareFilterEntity shareEntity) {
        Intent it = new Intent(activity, MessengerActivity.class);
        it.putExtra("linkUrl", shareEntity.targetUrl);
        ShareProvider.getInstance().registerCallback(callbackListener);
        activity.startActivity(it);
    }

    /**
     * 分享到Line
     *
     * @param shareEntity
     */
    public void shareToLine(ShareFilterEntity shareEntity) {
        Intent it = new Intent(activity, LineActivity.class);
        it.putExtra("linkUrl", shareEntity.targetUrl);
        it.putExtra("content", shareEntity.summary);
        ShareProvider.getInstance().registerCallback(callbackListener);
        activity.startActivity(it);
    }

    /**
     * 分享到Whatsapp
     *
     * @param shareEntity
     */
    public void shareToWhatsapp(ShareFilterEntity shareEntity) {
        Intent it = new Intent(activity, WhatsappActivity.class);
        it.putExtra("linkUrl", shareEntity.targetUrl);
        it.putExtra("content", shareEntity.summary);
        ShareProvider.getInstance().registerCallback(callbackListener);
        activity.startActivity(it);
    }

    /**
     * 以邮件的方式分享
     *
     * @param shareEntity
     */
    public void shareByEmail(ShareFilterEntity shareEntity) {
        // No callback is registered here or for SMS, so the ShareBackListener hears nothing from
        // these two shares.
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("plain/text");
        it.putExtra(android.content.Intent.EXTRA_SUBJECT, shareEntity.title);
        // Summary and link are joined with no separator, e.g. Look and u give Looku, and a null
        // summary becomes the text null.
        it.putExtra(android.content.Intent.EXTRA_TEXT, shareEntity.summary + shareEntity.targetUrl);
        activity.startActivity(Intent.createChooser(it, "请选择邮件发送内容"));
    }

    /**
     * 以短信的方式分享
     *
     * @param shareEntity
     */
    public void shareBySms(ShareFilterEntity shareEntity) {
        // The SMS body is built the same way as the email text.
        String smsBody = shareEntity.summary + shareEntity.targetUrl;
        Uri smsToUri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_VIEW, smsToUri);
        it.putExtra("sms_body", smsBody);
        it.setType("vnd.android-dir/mms-sms");
        activity.startActivity(it);
    }

    /**
     * Shows the dialog, requests an upload token, then uploads. A token error or a response with
     * no album data closes the dialog here; the upload callbacks close it otherwise.
     */
    private void uploadImageAndShare(final ShareFBBean bean, final ShareFilterEntity shareEntity, final Dialog mDialog) {
        CommonMethod.showDialog(mDialog);
        CommonHttpUtils.getTicktocksQiniuToken(activity, new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {

            // Set by onHandleError and read by onUIFinish, which closes the dialog only after an
            // error.
            private boolean hasError = false;
            @Override
            protected void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> entity) {
                // Only the first album is used; with no extra the three hosts stay null and are
                // passed on as null.
                if (entity.hasData()) {
                    BluedAlbum bluedAlbum = entity.data.get(0);
                    String picHost = null, picBackup = null, picIp = null;
                    QiniuUploadExtra extra = entity.extra;
                    if (extra != null) {
                        picHost = extra.upload.host;
                        picBackup = extra.upload.backup;
                        picIp = extra.upload.ip;
                    }
                    // If the dialog was dismissed while the token request ran, the upload and the
                    // share are both skipped.
                    if (mDialog.isShowing()) {
                        shareImageToFacebook(picHost, picBackup, picIp, shareEntity.imageUrl, bluedAlbum, bean, mDialog);
                    }
                } else {
                    CommonMethod.closeDialog(mDialog);
                }
            }

            @Override
            public boolean onHandleError(int errorCode, String errorMessage, String code_3) {
                hasError = true;
                return super.onHandleError(errorCode, errorMessage, code_3);
            }

            @Override
            protected void onUIFinish() {
                if (hasError) {
                    CommonMethod.closeDialog(mDialog);
                }
                super.onUIFinish();
            }
        });
    }

    /**
     * 上传图片然后分享
     *
     * @param picHost
     * @param picBackup
     * @param picIp
     * @param filepath
     * @param bean
     */
    private void shareImageToFacebook(String picHost, String picBackup, String picIp, String filepath, BluedAlbum album, ShareFBBean bean, Dialog mDialog) {
        // The file goes through ImageUtils.prepareForUpload before the upload; progress is
        // ignored, and because isCancelled returns false this code never cancels the upload.
        CommonMethod.uploadToQiniu(picHost, picBackup, picIp, ImageUtils.prepareForUpload(filepath), album, new CommonMethod.QiNiuListener() {
            @Override
            public void onProgress(String key, double percent) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess(String key, String response) {
                // A non-empty key becomes the Facebook image URL and the share runs with a new
                // callback; an empty key shows a network error toast instead. The dialog closes in
                // both cases, and onFailure closes it with no toast.
                if (!StringDealwith.isNullOrEmpty(key)) {
                    bean.imageUrl = key;
                    ShareProvider.getInstance().registerCallback(new ShareCallbackListener());
                    ShareFBUtils.shareToFB(activity, bean, null);
                } else {
                    AppMethods.showToast(activity.getResources().getString(R.string.common_net_error));
                }
                CommonMethod.closeDialog(mDialog);
            }

            @Override
            public void onFailure(String errorInfo) {
                CommonMethod.closeDialog(mDialog);
            }
        });
    }
}
