/*
 * Shows one row per user who liked the post. setLikers replaces the whole list and redraws it.
 * getView reuses recycled rows, loads each round avatar with a shared placeholder, and sets the
 * name. It also puts a click listener on the row that opens that user's profile from the stored
 * activity.
 */
package com.bramevo.international.ui.feed.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the people who liked a post, for the details page's likes tab; a row opens the profile.
 */
public class ZanAdapter extends BaseAdapter {

    /**
     * The activity serves two purposes: it inflates rows, and it is the screen the profile is
     * started from.
     */
    private final Activity activity;
    private final List<BluedRecommendUsers> likers = new ArrayList<BluedRecommendUsers>();
    /**
     * user_bg_round is shown both while an avatar loads and when loading fails.
     */
    private final LoadOptions avatarOptions = new LoadOptions();

    public ZanAdapter(Activity activity, IRequestHost requestHost, BaseAdapter hostAdapter) {
        this.activity = activity;
        avatarOptions.defaultImageResId = R.drawable.user_bg_round;
        avatarOptions.failImageResId = R.drawable.user_bg_round;
    }

    public void setLikers(List<BluedRecommendUsers> users) {
        likers.clear();
        // users must not be null, since addAll is called on it directly.
        likers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likers.size();
    }

    @Override
    public BluedRecommendUsers getItem(int position) {
        return likers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_feed_liker, parent, false);
        }
        final BluedRecommendUsers user = likers.get(position);
        RoundedImageView avatarView = (RoundedImageView) convertView.findViewById(R.id.riv_common_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.name_view);
        // Only the loaded picture goes through ImageUtils.appendSizeSuffix; the click below passes
        // on the avatar value as stored.
        avatarView.loadImage(ImageUtils.appendSizeSuffix(1, user.avatar), avatarOptions, null);
        nameView.setText(user.name);
        // The listener is set again on every bind, which replaces the one from a recycled row, so
        // a tap always opens the user now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoFragment.startWithBadge(activity, user.uid, user.name, user.avatar, user.vbadge);
            }
        });
        return convertView;
    }
}
