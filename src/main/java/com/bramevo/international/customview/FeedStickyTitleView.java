/*
 * Header bar with the logged-in user's avatar and two ways into posting. The avatar and the edit
 * text open the new-post screen, and the add icon opens photo selection, each through
 * TerminalActivity.showFragment. The avatar URL comes from UserInfo's login result when the view
 * is inflated, and refreshAvatar reloads it only when it changes. The topic given to setTopic goes
 * into the bundle on the next click.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.NewsFeedPostFragment;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FeedStickyTitleView extends LinearLayout implements View.OnClickListener {

    private String topic;
    private String avatarUrl;
    private View rootView;
    private LoadOptions avatarOptions;
    private RoundedImageView avatarView;
    private ImageView addView;
    private TextView editView;

    private Context context;


    public FeedStickyTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public FeedStickyTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FeedStickyTitleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void initViews() {
        // With attachToRoot true, inflate returns this bar, so rootView is the bar itself and the
        // whole bar gets the same click listener.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_feed_post_live_sticky, this, true);

        rootView.setOnClickListener(this);

        avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_header_view);
        avatarView.setOnClickListener(this);

        avatarOptions = new LoadOptions();
        // The same round placeholder is shown while loading and when the load fails.
        avatarOptions.failImageResId = R.drawable.user_bg_round;
        avatarOptions.defaultImageResId = R.drawable.user_bg_round;
        avatarUrl = UserInfo.getInstance().getLoginResult().getAvatar();

        avatarView.loadImage(ImageUtils.appendSizeSuffix(0, avatarUrl), avatarOptions, null);

        editView = (TextView) rootView.findViewById(R.id.tv_edit_feed);
        editView.setOnClickListener(this);

        addView = (ImageView) rootView.findViewById(R.id.iv_add_feed);
        addView.setOnClickListener(this);
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Skips empty URLs and the URL already shown, so repeated calls don't reload the image.
     */
    public void refreshAvatar() {
        String newAvatarUrl = UserInfo.getInstance().getLoginResult().getAvatar();
        if (TextUtils.isEmpty(newAvatarUrl)) {
            return;
        }

        if (newAvatarUrl.equals(avatarUrl)) {
            return;
        }

        if (null != avatarView && null != avatarOptions) {
            // The stored URL changes only when a load is actually issued.
            avatarUrl = newAvatarUrl;
            avatarView.loadImage(ImageUtils.appendSizeSuffix(0, avatarUrl), avatarOptions, null);
        }
    }

    public void hideAvatar() {
        if (null != avatarView) {
            avatarView.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_header_view:
            case R.id.tv_edit_feed:
                // With a topic, the bundle carries topic_discussion and select_photo 10; without
                // one, select_photo is 0. The add-photo case below builds the same bundle.
                Bundle newPostBundle = new Bundle();
                if (!StringDealwith.isNullOrEmpty(topic)) {
                    newPostBundle.putString("topic_discussion", topic);
                    newPostBundle.putInt("select_photo", 10);
                } else {
                    newPostBundle.putInt("select_photo", 0);
                }
                TerminalActivity.showFragment(context, NewsFeedPostFragment.class, newPostBundle);
                break;
            case R.id.iv_add_feed:
                Bundle selectPhotoBundle = new Bundle();
                if (!StringDealwith.isNullOrEmpty(topic)) {
                    selectPhotoBundle.putString("topic_discussion", topic);
                    selectPhotoBundle.putInt("select_photo", 10);
                } else {
                    selectPhotoBundle.putInt("select_photo", 0);
                }
                TerminalActivity.showFragment(context, PhotoSelectFragment.class, selectPhotoBundle);


                break;

            default:
                break;
        }
    }

}
