/*
 * Builds a ShareFilterEntity from plain content or from a feed and hands it to ShareToPlatform.
 * ShareToPlatform either shows a platform picker dialog or shares straight to one named platform.
 * Images come from a network URL or from a bitmap or view capture, which saveBitmap writes to one
 * local cache file. Each entry point passes its own theme type to dispatchShare. A single lazily
 * created instance serves all callers, and showSharePopMenu builds the bottom sheet of share icons
 * separately.
 */
package com.bramevo.international.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.share.Constants;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.PopMenuFromBottom;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.share_custom.ShareToPlatform;
import com.bramevo.international.ui.share_custom.model.ShareFilterEntity;

import java.util.HashMap;

public class ShareTool {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ShareTool instance;
    /**
     * Fallback network image for picture feeds that have neither a picture nor an avatar.
     */
    public static String defaultImageUrl = "http://cdn.example/app-logo.png-500";

    public static ShareTool getInstance() {
        if (instance == null) {
            synchronized (ShareTool.class) {
                if (instance == null) {
                    instance = new ShareTool();
                }
            }
        }
        return instance;
    }

    /**
     * 分享的是内容
     *
     * @param content
     * @param url
     * @param view
     * @param imageBitmap
     */
    public void shareContent(Activity context, String picUrl, View view, Bitmap imageBitmap, String url, String title, String content, int isvideo, final String platformName) {
        ShareFilterEntity filterEntity = new ShareFilterEntity();
        filterEntity.title = title;
        filterEntity.summary = content;
        filterEntity.netImgUrl = picUrl;
        filterEntity.targetUrl = url;
        filterEntity.isVideo = false;

        // A given bitmap wins over capturing the view; with neither, imageUrl is not assigned and
        // only netImgUrl describes the image.
        if (imageBitmap != null) {
            String imgUrl = saveBitmap(imageBitmap, false);
            filterEntity.imageUrl = imgUrl;
        } else if (view != null) {
            Bitmap bitflish = CommonMethod.getViewBitmap(view);
            String imgUrl = saveBitmap(bitflish, true);

            filterEntity.imageUrl = imgUrl;
        }
        // Only the value 2 marks the share as video; any other value keeps isVideo false.
        if (isvideo == 2) {
            filterEntity.isVideo = true;
        }

        // A null platform name shows the picker dialog; this path uses theme type 2 and no result
        // listener.
        dispatchShare(context, filterEntity, platformName, null, 2, null);
    }

    /**
     * 分享的是feed
     *
     * @param shareVideoBit  视频feed截图用的View
     * @param shareFeedBit   照片feed截图用的View
     * @param feedScreenShot 分享的Feed截图
     * @param feedEntity     分享的Feed实体
     */
    public void shareFeed(Context context, View shareVideoBit, View shareFeedBit, Bitmap feedScreenShot, BluedIngSelfFeed feedEntity) {
        ShareFilterEntity filterEntity = new ShareFilterEntity();
        // A feed whose is_videos is missing, blank or the text null is not shared at all;
        // otherwise only "1" means video.
        if (!StringDealwith.isNullOrEmpty(feedEntity.is_videos)) {
            filterEntity.isVideo = feedEntity.is_videos.equals("1");
        } else {
            return;
        }
        filterEntity.summary = "" + BluedCommonUtils.parseAtMentions(feedEntity.feed_content, false);
        // Writes the mention-parsed text back into the caller's feed, which also travels to the
        // share dialog through the extra map.
        feedEntity.feed_content = filterEntity.summary;
        // The target URL is the feed share base URL plus the decoded feed id and the fixed suffix
        // &app=4.
        filterEntity.targetUrl = BluedHttpUrl.getFeedShareUrl() + EncryptTool.decodeIds(feedEntity.feed_id) + "&app=4";
        // 分享文本处理
        if (StringDealwith.isNullOrEmpty(filterEntity.summary)) {
            // When no text is left, the summary becomes the author's name plus a picture or video
            // placeholder string.
            if (!filterEntity.isVideo) {
                filterEntity.summary = feedEntity.user_name + " " + context.getResources().getString(R.string.feed_share_mainbody_null_for_pic);
            } else {
                filterEntity.summary = feedEntity.user_name + " " + context.getResources().getString(R.string.feed_share_mainbody_null_for_sight);
            }
        }
        if (!filterEntity.isVideo) {
            // 照片feed
            filterEntity.title = context.getResources().getString(R.string.feed_share_title_pic);

            // Picks the first picture, else the avatar, else empty, which the check below turns
            // into defaultImageUrl.
            if (feedEntity.feed_pics != null && feedEntity.feed_pics.length > 0) {
                filterEntity.netImgUrl = feedEntity.feed_pics[0];
            } else if (!StringDealwith.isNullOrEmpty(feedEntity.user_avatar)) {
                filterEntity.netImgUrl = feedEntity.user_avatar;
            } else {
                filterEntity.netImgUrl = "";
            }

            // The screenshot wins over the view capture; capture bitmaps are saved with the view
            // flag set.
            if (feedScreenShot != null) {
                filterEntity.imageUrl = saveBitmap(feedScreenShot, false);
            } else if (shareFeedBit != null) {
                Bitmap bitflish = CommonMethod.getViewBitmap(shareFeedBit);
                filterEntity.imageUrl = saveBitmap(bitflish, true);
            }

            if (StringDealwith.isNullOrEmpty(filterEntity.netImgUrl)) {
                filterEntity.netImgUrl = defaultImageUrl;
            }


        } else {
            // 视频feed
            filterEntity.title = context.getResources().getString(R.string.feed_share_title_video);

            // Video feeds never set netImgUrl; their only image is the screenshot, else the
            // capture of shareVideoBit.
            if (feedScreenShot != null) {
                filterEntity.imageUrl = saveBitmap(feedScreenShot, false);
            } else if (shareVideoBit != null) {
                // 这边直接view截图，不用去那么麻烦的做截屏
                Bitmap bitflish = CommonMethod.getViewBitmap(shareVideoBit);
                filterEntity.imageUrl = saveBitmap(bitflish, true);
            }
        }

        HashMap mHashMap = new HashMap();
        // The feed goes to the dialog under the key feedData; with no platform name the picker
        // dialog is always shown, using theme type 3.
        mHashMap.put("feedData", feedEntity);

        dispatchShare(context, filterEntity, null, null, 3, mHashMap);
    }

    /**
     * 分享的是内容
     *
     * @param content
     * @param url
     * @param view
     */
    public void shareContentAndDismiss(Activity context, String picUrl, View view, String url, String title, String content, int isvideo, final String platformName, Dialog dialog) {

        ShareFilterEntity filterEntity = new ShareFilterEntity();
        filterEntity.title = title;
        filterEntity.summary = content;
        filterEntity.isVideo = false;
        filterEntity.netImgUrl = picUrl;
        filterEntity.targetUrl = url;
        if (isvideo == 2) {
            filterEntity.isVideo = true;
        }
        if (view != null) {
            Bitmap bitflish = CommonMethod.getViewBitmap(view);
            String imgUrl = saveBitmap(bitflish, true);
            filterEntity.imageUrl = imgUrl;
        }

        // The given dialog is closed before the share starts; unlike shareContent, no ready bitmap
        // can be passed, and theme type 5 is used.
        CommonMethod.closeDialog(dialog);

        dispatchShare(context, filterEntity, platformName, null, 5, null);
    }

    /**
     * 按平台名分享，未指定平台时展示分享对话框
     */
    private void dispatchShare(Context context, ShareFilterEntity filterEntity, String platformName, final ShareBackListener backListener, int themType,HashMap extra) {
        // context must be an Activity because it is cast for ShareToPlatform. Only twitter, fb and
        // fb_lite map to platforms, and any other name shares nothing.
        if (platformName == null || platformName.equals("")) {
            //展示分享的对话框
            new ShareToPlatform(context, (Activity) context, backListener,themType).show(filterEntity,extra);
        } else if (platformName.equals("twitter")) {
            new ShareToPlatform(context, (Activity) context, backListener,themType).shareByPlatformName(filterEntity, Constants.TwitterNAME);
        } else if (platformName.equals("fb")) {
            new ShareToPlatform(context, (Activity) context, backListener,themType).shareByPlatformName(filterEntity, Constants.FacebookNAME);
        } else if (platformName.equals("fb_lite")) {
            new ShareToPlatform(context, (Activity) context, backListener,themType).shareByPlatformName(filterEntity, Constants.FacebookLiteNAME);
        }
    }


    /**
     * 缓存图片到本地
     *
     * @param bitmap 压缩前的bitmap
     * @return 返回本地缓存图片路径
     */
    public String saveBitmap(Bitmap bitmap, boolean view) {

        // A null bitmap yields an empty path, leaving the entity without a local image.
        if (bitmap == null) {
            return "";
        }

        // The path is the same for every call, so each save overwrites the previous share image;
        // the view flag and quality 100 go to ImageDispose.
        String imageUrl = RecyclingUtils.getDiskCachePath("shareImg") + ".jpg";

        ImageDispose.saveBitmapToFile(imageUrl, bitmap, 100, view);
        return imageUrl;
    }


    /**
     * Callbacks for a share's outcome, each given a message; the entry points here pass a null
     * listener.
     */
    public interface ShareBackListener {
        public void onShareFailure(String msg);

        public void onShareSuccess(String msg);

        public void onShareCancel(String msg);

        public void onShareComplete(String msg);
    }


    /**
     * 显示分享
     *
     * @param context
     */
    public void showSharePopMenu(Context context, int shareType, PopMenuFromBottom.ActionSheetListener itemEvent) {
        // Item ids handed to PopMenuFromBottom together with the inflated layout.
        int[] icon_res = new int[]{
                R.id.share_icon_forward,
                R.id.share_icon_timeline,
                R.id.share_icon_facebook,
                R.id.share_icon_facebook_lite,
                R.id.share_icon_twitter,
        };
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.share_nine_layout, null);


        // The Facebook Lite icon is made visible only when that app is installed.
        if (BluedCommonUtils.isAppInstalled(context, "com.facebook.lite")) {
            contentView.findViewById(R.id.share_icon_facebook_lite).setVisibility(View.VISIBLE);
        }


        switch (shareType) {
            // Share type 2 shows the forward icon and hides tv_share_temp1; other types leave the
            // layout as inflated.
            case 2:
                contentView.findViewById(R.id.share_icon_forward).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.tv_share_temp1).setVisibility(View.GONE);
                break;
        }
        PopMenuFromBottom.show(context, contentView, icon_res, itemEvent);
    }


}
