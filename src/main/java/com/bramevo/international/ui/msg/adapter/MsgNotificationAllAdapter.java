/*
 * Turns a list of notification models into rows for an Android list, one inflated layout per row
 * with its views cached in a ViewHolder. getView clears what a recycled row may still show, then
 * calls bindAvatar, bindContent and bindTime in turn; bindContent picks the row's look from the
 * model's type and calls bindFeedPreview or bindFollowButton where they apply. The row, avatar,
 * name, description and follow button each get their own click listener, which open a feed, a
 * profile or a user list, or call follow and unfollow on the fragment's listPresenter. The adapter
 * keeps the list it is given, not a copy, so changes to that list appear once the list view
 * redraws.
 */
package com.bramevo.international.ui.msg.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.ui.feed.fragment.FeedDetailsFragment;
import com.bramevo.international.ui.find.fragment.RecommendUsersFragment;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.msg.MsgNotificationAllFragment;
import com.bramevo.international.ui.msg.model.MsgNotificationAllModel;
import com.bramevo.international.ui.user.BuriedPointTool;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class MsgNotificationAllAdapter extends BaseAdapter {
    private String tag = MsgNotificationAllAdapter.class.getSimpleName();
    /**
     * Used to inflate rows, read strings and start screens; the avatar click casts it to Activity,
     * so it must be an Activity for that tap to work.
     */
    private Context context;
    private List<MsgNotificationAllModel> models;
    private LayoutInflater inflater;
    /**
     * Only used to reach listPresenter when the follow button is tapped.
     */
    private MsgNotificationAllFragment fragment;


    public MsgNotificationAllAdapter(Context context,MsgNotificationAllFragment fragment, List<MsgNotificationAllModel> models) {
        this.fragment = fragment;
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Reads the shared list on every call, so its size must not change without the list view
        // being told.
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the position and are not stable across
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row: inflate it and store a ViewHolder in its tag;
        // otherwise reuse the holder so findViewById runs once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_notification_all, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MsgNotificationAllModel model = models.get(position);
        // Recycled rows keep text, listeners and visibility from the model they last showed, so
        // these are reset first. Without this, a type 3 row could keep a type 0 row's click
        // target, or a preview picture. Only bindFeedPreview and bindFollowButton make the hidden
        // views visible again.
        holder.name.setText("");
        holder.desc.setText("");
        holder.name.setOnClickListener(null);
        holder.desc.setOnClickListener(null);
        holder.textContext.setVisibility(View.GONE);
        holder.pic.setVisibility(View.GONE);
        holder.videoFlag.setVisibility(View.GONE);
        holder.followButton.setVisibility(View.GONE);
        if (model != null) {

            bindAvatar(holder, model);
            bindContent(holder, model);
            bindTime(holder, model);

            // 每一个item的点击处理
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Tapping anywhere else on the row: types 0, 2 and 4 open the feed detail for
                    // feed_id, type 3 opens the sender's profile, and any other type does nothing.
                    switch (model.type) {
                        case 0:
                        case 2:
                        case 4:
                            FeedDetailsFragment.start(context, model.info.feed_id, null, "", 0);
                            break;
                        case 3:
                            UserInfoFragment.startByUid(context, model.info.uid);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // A null model gets a blank time, the placeholder avatar and no row or avatar click,
            // so a reused row does not act on stale data.
            holder.time.setText("");
            holder.avatar.setImageResource(R.drawable.user_bg_round);
            holder.avatar.setOnClickListener(null);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    // 绑定头像与认证图标
    private void bindAvatar(ViewHolder holder, MsgNotificationAllModel model) {
        // The same placeholder covers both loading and failure, so a missing avatar URL still
        // shows a round background.
        LoadOptions options = new LoadOptions();
        options.defaultImageResId = R.drawable.user_bg_round;
        options.failImageResId = R.drawable.user_bg_round;
        holder.avatar.loadImage(ImageUtils.appendSizeSuffix(0,
                model.info.avatar), options, null);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Before opening the profile, the tap is logged by both DataCollectManager and
                // BuriedPointTool; the profile gets the name, sized avatar and badge so it can
                // draw them at once.
                DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(), "UT");// 进入用户主页
                BuriedPointTool.getInstance().sendUserPoint("profile_tt");
                UserInfoFragment.startWithBadge((Activity) context, model.info.uid, model.info.name,
                        ImageUtils.appendSizeSuffix(0, model.info.avatar),
                        model.info.vbadge);
            }
        });
        // The verified icon is set from vbadge and live with a fixed style value of 3.
        CommonMethod.setVerifyIcon(holder.avatarVerified, model.info.vbadge,
                model.info.live, 3);
    }

    // 绑定列表内容
    private void bindContent(ViewHolder holder, MsgNotificationAllModel model) {
        // Type 0 shows the sender and the parsed content text with a feed preview; type 3 shows a
        // fixed follow line and a follow button; types 2 and 4 list several senders. Any other
        // type leaves name and description blank.
        switch (model.type) {
            case 0:
                holder.name.setText(model.info.name);
                // At-mentions are parsed first and emotion markup is then sized to the
                // description's text size so inline icons match the text.
                CharSequence sequence = BluedCommonUtils
                        .emotionText(BluedCommonUtils.parseAtMentions(model.info.content, false), (int) holder.desc.getTextSize());
                holder.desc.setText(sequence);
                bindFeedPreview(holder, model);
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        UserInfoFragment.startByUid(context, model.info.uid);
                    }
                });
                // In type 0 the name opens the sender's profile while the description opens the
                // feed itself.
                holder.desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        FeedDetailsFragment.start(context, model.info.feed_id, null, "", 0);
                    }
                });
                break;
            case 3:
                holder.name.setText(model.info.name);
                holder.desc.setText(context.getResources().getString(R.string.msg_notification_item_follow));
                bindFollowButton(holder, model);
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        UserInfoFragment.startByUid(context, model.info.uid);
                    }
                });
                // For a follow notice both the name and the description lead to the follower's
                // profile.
                holder.desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        UserInfoFragment.startByUid(context, model.info.uid);
                    }
                });
                break;
            case 4:
            case 2:
                List<String> names = model.info.names;
                List<Integer> uids = model.info.uids;
                // If either list is null nothing is bound, so the row keeps the blank name and
                // description set in getView and shows no preview.
                if (names != null && uids != null) {
                    StringBuffer name = new StringBuffer();
                    for (int i = 0; i < names.size(); i++) {
                        // Long names are shortened only when there is more than one: names
                        // ["Alexandra", "Bo"] give "Alexa...,Bo", while a lone "Alexandra" is kept
                        // whole. The break before appending a comma leaves no trailing separator.
                        if (names.size() > 1 && names.get(i).length() > 8) {
                            name.append(names.get(i).substring(0, 5) + "...");
                        } else {
                            name.append(names.get(i));
                        }
                        if (i == names.size() - 1) {
                            break;
                        }
                        name.append(",");
                    }
                    holder.name.setText(name.toString());
                    int other_num = model.info.other_num;

                    String des = "";
                    String bottom = "";
                    // other_num counts senders beyond the listed names. With a US locale and more
                    // than one extra, the plural strings are used; in every other case, including
                    // other_num 1 or a non-US locale, the singular strings are used.
                    if (other_num > 0) {
                        if (model.type == 2) {
                            if (BiaoCommonUtils.isUsLocale(context) && other_num > 1) {
                                des = context.getResources().getString(R.string.msg_notification_item_like_post_others);
                                bottom = String.format(context.getResources().getString(R.string.msg_notification_item_like_post_others1), other_num);
                            } else {
                                des = context.getResources().getString(R.string.msg_notification_item_like_post_other);
                                bottom = String.format(context.getResources().getString(R.string.msg_notification_item_like_post_other1), other_num);
                            }
                        } else if (model.type == 4) {
                            if (BiaoCommonUtils.isUsLocale(context) && other_num > 1) {
                                des = context.getResources().getString(R.string.msg_notification_item_at_post_others);
                                bottom = String.format(context.getResources().getString(R.string.msg_notification_item_at_post_others1), other_num);
                            } else {
                                des = context.getResources().getString(R.string.msg_notification_item_at_post_other);
                                bottom = String.format(context.getResources().getString(R.string.msg_notification_item_at_post_other1), other_num);
                            }
                        }
                        // The chosen description string is formatted with the count a second time
                        // here, so it must hold at most a matching placeholder.
                        String string = String.format(des, other_num);
                        holder.desc.setText(string);
                        // The formatted count phrase is passed to setClickableText so it is drawn
                        // in the name colour inside the description; the listener list passed is
                        // empty.
                        String[] strings = {bottom};
                        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
                        LoginRegisterTools.setClickableText(context,holder.desc, R.color.biao_msg_notification_item_name_color, false, strings, listeners);
                    } else {
                        // With no extra senders, only a fixed sentence for type 2 or type 4 is
                        // shown.
                        if (model.type == 2) {
                            holder.desc.setText(context.getResources().getString(R.string.msg_notification_item_like_post));
                        } else if (model.type == 4) {
                            holder.desc.setText(context.getResources().getString(R.string.msg_notification_item_at_post));
                        }
                    }
                    // For type 2 the name and description open a user list for the feed with a
                    // fixed mode of 2; for type 4 they open the feed detail instead.
                    if (model.type == 2) {
                        holder.name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                RecommendUsersFragment.startWithFeedTid(context, 2, model.info.feed_id);
                            }
                        });
                        holder.desc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                RecommendUsersFragment.startWithFeedTid(context, 2, model.info.feed_id);
                            }
                        });
                    } else if (model.type == 4) {
                        holder.name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                FeedDetailsFragment.start(context, model.info.feed_id, null, "", 0);
                            }
                        });
                        holder.desc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                FeedDetailsFragment.start(context, model.info.feed_id, null, "", 0);
                            }
                        });
                    }
                    bindFeedPreview(holder, model);
                }
                break;
            default:
                break;
        }
    }

    private void bindTime(ViewHolder holder, MsgNotificationAllModel model) {
        // The timestamp is turned into a string, converted to milliseconds and then formatted for
        // display against the context.
        if (!TextUtils.isEmpty(model.info.timestamp + "")) {
            holder.time.setText(CommonMethod.formatTimestamp(context, CommonMethod.toTimeMillis(model.info.timestamp + "")));
        } else {
            holder.time.setText("");
        }

    }

    // 绑定动态预览
    private void bindFeedPreview(ViewHolder holder, MsgNotificationAllModel model) {
        // Preview priority is pictures first, then video, then text. Only the first picture or
        // video entry is shown; a video needs is_videos equal to "1" and a non-empty list, and
        // also shows the video flag over the image.
        if (model.info.feed_pics != null && model.info.feed_pics.size() > 0) {
            holder.textContext.setVisibility(View.GONE);
            holder.videoFlag.setVisibility(View.GONE);
            holder.pic.setVisibility(View.VISIBLE);
            LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.defaultpicture;
            options.defaultImageResId = R.drawable.defaultpicture;
            holder.pic.loadImage(model.info.feed_pics.get(0), options, null);
        } else if ("1".equals(model.info.is_videos) && model.info.feed_videos != null && model.info.feed_videos.size() > 0) {
            holder.textContext.setVisibility(View.GONE);
            holder.pic.setVisibility(View.VISIBLE);
            holder.videoFlag.setVisibility(View.VISIBLE);
            LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.defaultpicture;
            options.defaultImageResId = R.drawable.defaultpicture;
            holder.pic.loadImage(model.info.feed_videos.get(0), options, null);
        } else {
            holder.pic.setVisibility(View.GONE);
            holder.videoFlag.setVisibility(View.GONE);
            holder.textContext.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(model.info.feed_content)) {
                // The emotion size comes from the description's text size, not this view's, so
                // previews match the description.
                CharSequence feedcontent = BluedCommonUtils.emotionText(BluedCommonUtils.parseAtMentions(model.info.feed_content, false), (int) holder.desc.getTextSize());
                holder.textContext.setText(feedcontent);
            } else {
                holder.textContext.setText("");
            }
        }
    }

    // 绑定关注按钮
    private void bindFollowButton(ViewHolder holder, final MsgNotificationAllModel model) {
        // Only type 3 rows reach this, so the follow button stays hidden on all other rows.
        holder.followButton.setVisibility(View.VISIBLE);
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The relationship is parsed when tapped, not when bound, so it uses the model's
                // value at that moment; a missing or unparseable value gives 0 and is treated as
                // not following.
                int status = StringDealwith.parseIntOrDefault(model.info.relationship, 0);
                // 0/2: not following yet, 1/3: already following
                switch (status) {
                    case 0:
                    case 2:
                        fragment.listPresenter.follow(model);
                        break;
                    case 1:
                    case 3:
                        fragment.listPresenter.cancelFollow(model);
                        break;
                    // Any status besides 0 to 3 also follows.
                    default:
                        fragment.listPresenter.follow(model);
                        break;
                }
            }
        });
        // The button's look is set from the relationship as it is at bind time, using the same
        // default of 0.
        UserUtils.getInstance().setFollowButtonState(context, holder.followButton, StringDealwith
                .parseIntOrDefault(model.info.relationship, 0));
    }


    /**
     * Holds the row's view lookups so getView can rebind a recycled row without searching the
     * layout again; itemView and root are stored but not read by the adapter.
     */
    static class ViewHolder {
        View itemView;
        RoundedImageView avatar;
        ImageView avatarVerified;
        TextView name;
        TextView desc;
        TextView time;
        AutoAttachRecyclingImageView pic;
        ImageView videoFlag;
        TextView textContext;
        TextView followButton;
        LinearLayout root;


        ViewHolder(View view) {
            itemView = view;
            avatar = (RoundedImageView) view.findViewById(R.id.msg_friend_item_avatar);
            avatarVerified = (ImageView) view.findViewById(R.id.msg_friend_item_avatar_v);
            name = (TextView) view.findViewById(R.id.msg_notification_name);
            desc = (TextView) view.findViewById(R.id.msg_notification_desc);
            time = (TextView) view.findViewById(R.id.msg_notification_time);
            pic = (AutoAttachRecyclingImageView) view.findViewById(R.id.msg_notification_pic);
            videoFlag = (ImageView) view.findViewById(R.id.msg_notification_video_flag);
            textContext = (TextView) view.findViewById(R.id.msg_notification_text_context);
            followButton = (TextView) view.findViewById(R.id.msg_notification_follow);
            root = (LinearLayout) view.findViewById(R.id.ll_msg_f_root);
        }
    }
}
