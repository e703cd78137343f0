/*
 * Shared helpers for relationship values and follow-button display, reached through a lazily
 * created single instance. setFollowButtonState maps an int relationship type to one of three
 * looks: follow, following or friend. setVisibilityByType hides an icon for the same two types
 * that show the following and friend looks.
 */
package com.bramevo.international.ui.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.utils.StringDealwith;

public class UserUtils {

    private static UserUtils instance = null;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    /**
     * 判断关系值是否为 6
     */
    public boolean isTypeSix(String relationship) {
        // The string is parsed by parseIntOrDefault with 0 as the default argument. "6" gives
        // true, and any other number gives false.
        int tempRelationship = StringDealwith.parseIntOrDefault(relationship, 0);
        if (tempRelationship == 6) {
            return true;
        }
        return false;
    }

    /**
     * 根据 type 设置关注按钮的状态
     * type 为 0 或 2 :订阅状态
     * type 为 1 :已订阅状态
     * type 为 3 :互粉状态
     */
    public void setFollowButtonState(Context context, TextView tvFollow, int type) {
        // A null context or null view makes the method a no-op.
        if (context == null || tvFollow == null) {
            return;
        }
        switch (type) {
            case 0: // 订阅状态
            case 2: // 订阅状态
                setFollowState(context, tvFollow);
                break;
            case 1: // 已订阅状态
                setFollowingState(context, tvFollow);
                break;
            case 3: // 互粉状态
                setFriendState(context, tvFollow);
                break;
            // Any type outside 0 to 3 falls back to the follow look, so negative or unknown values
            // still show a follow button.
            default: // 订阅状态
                setFollowState(context, tvFollow);
                break;
        }
    }

    public void setFollowState(Context context, TextView tvFollow) {
        tvFollow.setBackgroundResource(R.drawable.shape_lr_follow);
        tvFollow.setText(context.getResources().getString(R.string.attention_follow));
        tvFollow.setTextColor(ContextCompat.getColor(context, R.color.color_E030E3));
    }

    /**
     * The following and friend looks share one background and text color and differ only in the
     * label.
     */
    public void setFollowingState(Context context, TextView tvFollow) {
        tvFollow.setBackgroundResource(R.drawable.shape_lr_following);
        tvFollow.setText(context.getResources().getString(R.string.following));
        tvFollow.setTextColor(ContextCompat.getColor(context, R.color.lr_text_color_following));
    }

    public void setFriendState(Context context, TextView tvFollow) {
        tvFollow.setBackgroundResource(R.drawable.shape_lr_following);
        tvFollow.setText(context.getResources().getString(R.string.friend));
        tvFollow.setTextColor(ContextCompat.getColor(context, R.color.lr_text_color_following));
    }

    /**
     * 根据关注状态设置 icon 的 visibility
     * 已订阅 和 互粉 时不展示
     */
    public void setVisibilityByType(int type, ImageView flHi) {
        if (flHi == null) {
            return;
        }
        // Types 1 and 3 are the ones setFollowButtonState shows as following and friend. All other
        // values, including unknown ones, leave the icon visible.
        if (type == 1 || type == 3) {
            flHi.setVisibility(View.GONE);
        } else {
            flHi.setVisibility(View.VISIBLE);
        }
    }
}
