/*
 * Builds a share panel that rises from the bottom of the screen and turns a tap on one of its
 * items into a share, a forward or a copied link. The constructor inflates the panel for one share
 * type and wraps it in a PopMenuFromBottom. show stores the entity and extras and opens the menu,
 * and onClick later reads those stored values, so show or shareByPlatformName must run before any
 * item is tapped. Platform, email and SMS shares go to a BluedShareUtil, forwards go to
 * BluedForwardUtils, and the copy item puts text on the clipboard. shareByPlatformName skips the
 * panel and shares straight to a platform given by name.
 */
package com.bramevo.international.ui.share_custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.share.Constants;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.customview.PopMenuFromBottom;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.feed.model.FeedShare;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.forward.model.ForwardFeedEntity;
import com.bramevo.international.ui.share_custom.model.ShareFilterEntity;
import com.bramevo.international.ui.share_custom.util.BluedShareUtil;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class ShareToPlatform implements View.OnClickListener {
    private Context context;
    private PopMenuFromBottom popMenu;
    /**
     * Entity for the current share; each show or shareByPlatformName call replaces it, and onClick
     * reads it when an item is tapped.
     */
    private ShareFilterEntity shareEntity;
    private BluedShareUtil shareUtil;
    /**
     * Extras from the last show call; the forward item reads profile keys from it for type 1 and a
     * feedData entry for type 3.
     */
    private HashMap<String, Object> extraData;
    /**
     * Chooses both the items built into the panel and what the forward and copy-link items do: 6
     * gets copy, email and SMS items, and every other value gets forward and copy items.
     */
    private int shareType;

    /**
     * Created once and reused; it is passed to the Facebook share, which shows it while a local
     * image uploads.
     */
    private Dialog loadingDialog;

    public interface COME_CODE {
    }

    public ShareToPlatform(Context context, Activity activity, ShareTool.ShareBackListener shareBackListener, int shareType) {
        this.context = context;
        this.shareType = shareType;
        this.shareUtil = new BluedShareUtil(activity, shareBackListener);
        // The panel view has to exist before the pop-up menu that wraps it is created.
        View shareView = createSharePanel(context, shareType);
        popMenu = new PopMenuFromBottom(context, shareView);
        loadingDialog = CommonMethod.getLoadingDialog(context);

        // Types 1 and 2 force the forward item visible; the item is only added to the panel when
        // shareType is not 6, so the lookup finds it for these two types.
        if (shareType == 1 || shareType == 2) {
            shareView.findViewById(R.id.share_icon_forward).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the base panel, wires the fixed platform icons to this listener, then appends
     * type-dependent items to the first row, all with the same width.
     */
    private View createSharePanel(Context mContext, int shareType) {
        View shareView = LayoutInflater.from(mContext).inflate(R.layout.layout_share_panel, null);
        LinearLayout panelGallery = (LinearLayout) shareView.findViewById(R.id.share_icon_row1);
        // The platform icons are in the layout; their clicks go to onClick like the items below.
        for (int id : new int[]{R.id.share_icon_facebook, R.id.share_icon_facebook_lite, R.id.share_icon_messenger,
                R.id.share_icon_twitter, R.id.share_icon_whatsapp, R.id.share_icon_line}) {
            shareView.findViewById(id).setOnClickListener(this);
        }
        int screenWidth = AppInfo.screenWidth;
        // Fits about four and a half items across the screen after a 20dp margin; e.g. a 1080px
        // screen where dip2px returns 60 gives (1080 - 60) / 4.5 = 226.67, truncated to 226px per
        // item.
        int iconWidth = (int) ((screenWidth - DensityUtils.dip2px(mContext, 20)) / 4.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ids given to these items are the ids onClick switches on, so an item added here
        // needs a matching case there.
        switch (shareType) {
            case 6:
                TextView copy = createShareItem(mContext, R.string.web_share_copy_url, R.drawable.icon_share_copy_url, R.id.share_icon_copy_url);
                panelGallery.addView(copy, layoutParams);
                TextView email = createShareItem(mContext, R.string.ssdk_email, R.drawable.icon_share_email, R.id.share_icon_email);
                panelGallery.addView(email, layoutParams);
                TextView sms = createShareItem(mContext, R.string.ssdk_sms, R.drawable.icon_share_sms, R.id.share_icon_sms);
                panelGallery.addView(sms, layoutParams);
                break;
            default:
                TextView forward = createShareItem(mContext, R.string.forward_to, R.drawable.icon_share_forward, R.id.share_icon_forward);
                panelGallery.addView(forward, layoutParams);
                TextView copyUrl = createShareItem(mContext, R.string.web_share_copy_url, R.drawable.icon_share_copy_url, R.id.share_icon_copy_url);
                panelGallery.addView(copyUrl, layoutParams);
                break;
        }

        return shareView;
    }

    /**
     * Builds one item with its icon above its label and this class as its click listener; the id
     * passed in is how onClick tells items apart.
     */
    private TextView createShareItem(Context context, int text, int icon, int id) {
        TextView shareItem = new TextView(context);
        shareItem.setText(text);
        shareItem.setGravity(Gravity.CENTER_HORIZONTAL);
        shareItem.setCompoundDrawablePadding(DensityUtils.dip2px(context, 10));
        TextViewCompat.setTextAppearance(shareItem, R.style.share_logo_style);
        // Colour and the 12sp size are set after the text appearance, so they override whatever
        // the style defines for those attributes.
        shareItem.setTextColor(ContextCompat.getColor(context, R.color.action_sheet_share_text));
        shareItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shareItem.setCompoundDrawables(null, drawable, null, null);
        shareItem.setClickable(true);
        shareItem.setId(id);
        shareItem.setOnClickListener(this);
        return shareItem;
    }

    /**
     * 显示分享面板
     *
     * @param shareEntity
     * @param extraData
     */
    public void show(ShareFilterEntity shareEntity, HashMap extraData) {
        // The entity and extras are stored before the menu opens so the next click acts on this
        // call's data. For types 1 and 3, a null extraData makes the forward item do nothing.
        this.shareEntity = shareEntity;
        this.extraData = extraData;

        if (popMenu != null) {
            popMenu.showMenu();
        }
    }

    /**
     * 根据渠道名快捷分享
     *
     * @param shareEntity
     * @param platform
     */
    public void shareByPlatformName(ShareFilterEntity shareEntity, String platform) {
        // A null or empty name returns without touching the stored entity, and a non-empty name
        // that matches none of the six constants stores the entity but shares nothing. Email, SMS,
        // forward and copy are reachable only through the panel.
        if (!TextUtils.isEmpty(platform)) {
            this.shareEntity = shareEntity;
            // 分享渠道名称
            if (platform.equals(Constants.TwitterNAME)) {
                // This changes pType on the caller's own entity before shareToTwitter copies it
                // into the outgoing message, the same as the panel's Twitter click does.
                this.shareEntity.pType = 64;
                shareUtil.shareToTwitter(this.shareEntity);
            } else if (platform.equals(Constants.FacebookNAME)) {
                shareUtil.shareToFacebook(this.shareEntity, loadingDialog);
            } else if (platform.equals(Constants.FacebookLiteNAME)) {
                shareUtil.shareToFacebookLite(this.shareEntity);
            } else if (platform.equals(Constants.MessengerNAME)) {
                shareUtil.shareToMessenger(this.shareEntity);
            } else if (platform.equals(Constants.LineNAME)) {
                shareUtil.shareToLine(this.shareEntity);
            } else if (platform.equals(Constants.WhatsappNAME)) {
                shareUtil.shareToWhatsapp(this.shareEntity);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The menu is hidden on every click, including ids that match no case, before the action
        // runs.
        if (popMenu != null) {
            popMenu.hideMenu();
        }

        // Every case except a forward for type 1 or 3 reads the shareEntity stored by show, so
        // that entity must be set before the panel is used.
        switch (v.getId()) {
            case R.id.share_icon_twitter:
                shareEntity.pType = 64;
                shareUtil.shareToTwitter(shareEntity);
                break;
            case R.id.share_icon_facebook:
                shareUtil.shareToFacebook(shareEntity, loadingDialog);
                break;
            case R.id.share_icon_facebook_lite:
                shareUtil.shareToFacebookLite(shareEntity);
                break;
            case R.id.share_icon_messenger:
                shareUtil.shareToMessenger(shareEntity);
                break;
            case R.id.share_icon_line:
                shareUtil.shareToLine(shareEntity);
                break;
            case R.id.share_icon_whatsapp:
                shareUtil.shareToWhatsapp(shareEntity);
                break;
            case R.id.share_icon_email:
                shareUtil.shareByEmail(shareEntity);
                break;
            case R.id.share_icon_sms:
                shareUtil.shareBySms(shareEntity);
                break;
            case R.id.share_icon_forward:
                // 达人页面
                if (shareType == 1) {
                    if (extraData != null) {
                        shareUtil.forwardProfile(extraData);
                    }
                }
                // Shared content: its link is forwarded as a web page
                else if (shareType == 2 || shareType == 5) {
                    BluedForwardUtils.getInstance().forwardWebPage(context, shareEntity.targetUrl, Uri.parse(shareEntity.targetUrl).getHost(),
                            shareEntity.netImgUrl, shareEntity.title, shareEntity.summary);
                }
                // 动态
                else if (shareType == 3) {
                    // The feedData value is cast to BluedIngSelfFeed, so anything else stored
                    // under that key throws ClassCastException.
                    if (extraData != null && extraData.containsKey("feedData")) {
                        BluedIngSelfFeed bluedIngSelfFeed = (BluedIngSelfFeed) extraData.get("feedData");
                        // A feed whose is_url is the string 1 is forwarded as a web page built
                        // from its feed_extras; any other value, null included, is forwarded as a
                        // feed.
                        if ("1".equals(bluedIngSelfFeed.is_url)) {
                            FeedShare feedShare = bluedIngSelfFeed.feed_extras;
                            String shareUrl = feedShare.url;
                            String shareWebName = feedShare.domain;
                            // Only the first thumbnail is used; a null or empty list gives an
                            // empty image URL.
                            String shareImageUrl = feedShare.thumb != null && !feedShare.thumb.isEmpty() ? feedShare.thumb.get(0) : "";
                            String shareTitle = feedShare.title;
                            String shareContent = feedShare.description;

                            BluedForwardUtils.getInstance().forwardWebPage(context, shareUrl, shareWebName, shareImageUrl, shareTitle, shareContent);
                        } else {
                            ForwardFeedEntity forwardFeedEntity = new ForwardFeedEntity();
                            forwardFeedEntity.feed_id = bluedIngSelfFeed.feed_id;
                            forwardFeedEntity.feed_profile_avatar = bluedIngSelfFeed.user_avatar;
                            // Numeric fields arrive as strings and go through StringDealwith
                            // helpers that are given 0 as the default.
                            forwardFeedEntity.feed_profile_avatar_v = StringDealwith.parseIntOrDefault(bluedIngSelfFeed.vbadge, 0);
                            forwardFeedEntity.feed_profile_nickName = bluedIngSelfFeed.user_name;
                            // The image URL and image count come from feed_pics even for video
                            // feeds; an empty array gives an empty URL and a count of 0.
                            forwardFeedEntity.feed_img_url = bluedIngSelfFeed.feed_pics.length > 0 ? bluedIngSelfFeed.feed_pics[0] : "";
                            forwardFeedEntity.feed_img_num = bluedIngSelfFeed.feed_pics.length;
                            forwardFeedEntity.feed_text = bluedIngSelfFeed.feed_content;
                            forwardFeedEntity.feed_area = bluedIngSelfFeed.location;
                            forwardFeedEntity.feed_time = StringDealwith.parseLongOrDefault(bluedIngSelfFeed.feed_timestamp, 0L);
                            forwardFeedEntity.feed_is_video = StringDealwith.parseIntOrDefault(bluedIngSelfFeed.is_videos, 0);
                            // Only an is_videos value that parses to 1 selects the first video
                            // cover and video dimensions; any other value uses the first picture's
                            // size. A missing first entry gives 0, e.g. a feed_pics_width of
                            // {"720"} gives 720 and an empty array gives 0.
                            if (forwardFeedEntity.feed_is_video == 1) {
                                forwardFeedEntity.feed_video_cover_url = bluedIngSelfFeed.feed_videos.length > 0 ? bluedIngSelfFeed.feed_videos[0] : "";
                                forwardFeedEntity.feed_img_width = bluedIngSelfFeed.feed_videos_width.length > 0 ? StringDealwith.parseIntOrDefault(bluedIngSelfFeed.feed_videos_width[0], 0) : 0;
                                forwardFeedEntity.feed_img_height = bluedIngSelfFeed.feed_videos_height.length > 0 ? StringDealwith.parseIntOrDefault(bluedIngSelfFeed.feed_videos_height[0], 0) : 0;
                            } else {
                                forwardFeedEntity.feed_img_width = bluedIngSelfFeed.feed_pics_width.length > 0 ? StringDealwith.parseIntOrDefault(bluedIngSelfFeed.feed_pics_width[0], 0) : 0;
                                forwardFeedEntity.feed_img_height = bluedIngSelfFeed.feed_pics_height.length > 0 ? StringDealwith.parseIntOrDefault(bluedIngSelfFeed.feed_pics_height[0], 0) : 0;
                            }
                            BluedForwardUtils.getInstance().forwardFeed(context, forwardFeedEntity);
                        }
                    }
                }
                break;
            case R.id.share_icon_copy_url:
                // Type 1 prefixes share_url_for_user and a space, type 6 copies the bare URL, and
                // every other type prefixes share_url_for_other and a space; e.g. a targetUrl of u
                // under type 2 becomes the share_url_for_other text, a space, then u.
                String shareStr = "";
                switch (shareType) {
                    case 1:
                        shareStr = context.getString(R.string.share_url_for_user) + " " + shareEntity.targetUrl;
                        break;
                    case 6:
                        shareStr = shareEntity.targetUrl;
                        break;
                    default:
                        shareStr = context.getString(R.string.share_url_for_other) + " " +shareEntity.targetUrl;
                        break;
                }
                BiaoCommonUtils.copyToClipboard(context, shareStr);
                AppMethods.showToast(R.string.copy);
                break;
            default:
                break;
        }
    }
}
