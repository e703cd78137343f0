/*
 * Binds a list of recommended users to rows that show an avatar, a verification badge, a name,
 * age/height/weight, follower and post counts, and a follow button. getView reuses inflated rows
 * through a ViewHolder tag. On every bind it restyles the button from the row's relationship value
 * and the adapter's fixed style flag. Tapping the button calls follow, or unfollow after a
 * confirmation; each shows the shared loading dialog, writes the server's relationship back into
 * the same list item, and calls notifyDataSetChanged so the row redraws. Tapping elsewhere on the
 * row opens that user's profile.
 */
package com.bramevo.international.ui.login_register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.login_register.model.RecommendUserInter;
import com.bramevo.international.ui.user.fragment.UserInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class RecommendInterListAdapter extends BaseAdapter {
	/**
	 * Assigned by reference in the constructor. getCount and getView read it directly, so the
	 * caller's changes to the list show after notifyDataSetChanged.
	 */
	private List<RecommendUserInter> userList;
	private LayoutInflater inflater;
	private Context context;
	private IRequestHost requestHost;
	/**
	 * Loading dialog shared by follow and unfollow. It is shown before each request and closed in
	 * that request's onUIFinish.
	 */
	private Dialog dialog;
	/**
	 * Must be non-null, because getView calls equals on it. Only "flag_style_white" and
	 * "flag_style_blue" change colors; any other value leaves the layout's defaults for the text
	 * and applies no button style.
	 */
	private String flagStyle;
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the RecommendUserInter at it; callers who want the user
		// must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when there is none to recycle. Text colors set here stay with the
		// row, which is enough because flagStyle never changes for an adapter.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lr_recommend_list, null);

			holder.avatarView = (RoundedImageView)convertView.findViewById(R.id.re_header_view);
			holder.verifiedView = (ImageView)convertView.findViewById(R.id.re_header_view_v);
			holder.nicknameView = (TextView)convertView.findViewById(R.id.re_nickname);
			holder.infoView = (TextView)convertView.findViewById(R.id.re_baseinfo);
			holder.followCountView = (TextView)convertView.findViewById(R.id.re_follow_post);
			holder.statusRoot = convertView.findViewById(R.id.re_status_root);
			holder.statusIconView = (TextView)convertView.findViewById(R.id.re_status_icon);
			holder.statusTextView = (TextView)convertView.findViewById(R.id.re_status_text);
			
			if (flagStyle.equals("flag_style_white")) {
				applyWhiteStyle(holder);
			}else if(flagStyle.equals("flag_style_blue")){
				applyBlueStyle(holder);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the two click listeners below capture this row's user. Both listeners
		// are replaced on each bind, so a recycled row never acts on the user it showed before.
		final RecommendUserInter user = userList.get(position);
		if (!TextUtils.isEmpty(user.avatar)) {
			LoadOptions loadOptions = new LoadOptions();
			loadOptions.failImageResId = R.drawable.user_bg_round;
			loadOptions.defaultImageResId = R.drawable.user_bg_round;
			holder.avatarView.loadImage(ImageUtils.appendSizeSuffix(0, user.avatar), loadOptions, null);
		} else {
			holder.avatarView.setImageResource(R.drawable.user_bg_round);
		}
		
		CommonMethod.setVerifyIcon(holder.verifiedView, String.valueOf(user.vbadge), "", 3);
		
		// The text is cleared rather than left alone, because a recycled row would otherwise keep
		// the previous user's name.
		if (!TextUtils.isEmpty(user.name)) {
			holder.nicknameView.setText(user.name);
		}else {
			holder.nicknameView.setText("");
		}
		
		// Example: age 25, height 180 and weight 70 give "25 <age unit> / 180 / 70"; height and
		// weight are printed as stored, with no units added.
		holder.infoView.setText(user.age+" "+context.getResources().getString(R.string.age_unit)+" / "+user.height+" / "+user.weight);
		holder.followCountView.setText(user.followers_count+" "+context.getResources().getString(R.string.lr_recommend_followers)
				+"  "+user.ticktocks_count+" "+context.getResources().getString(R.string.lr_recommend_posts));
		
		// The white list style pairs with the blue button drawables and the blue list style with
		// the white ones. For any other flag no button style is applied, so the button keeps
		// whatever look the recycled row had.
		if (user.relationship == 1) {  //  已经关注
			if (flagStyle.equals("flag_style_white")) {
				showFollowingStyleBlue(holder);
			}else if(flagStyle.equals("flag_style_blue")){
				showFollowingStyleWhite(holder);
			}
		} else {
			if (flagStyle.equals("flag_style_white")) {
				showFollowStyleBlue(holder);
			}else if(flagStyle.equals("flag_style_blue")){
				showFollowStyleWhite(holder);
			}
		}	
		
		holder.statusRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Reads relationship at click time, so once a follow has updated the item, a
				// second tap on the same row unfollows.
				if (user.relationship == 1) {
					unfollow(user);
				}else {
					follow(user);
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				// Records a tap event with the current time, then opens the profile with the same
				// size-suffixed avatar URL the row loaded.
				DataCollectManager.getInstance().recordEvent("UP", System.currentTimeMillis(),
						"RL");
				LogUtils.errorTagged("header url from list", ImageUtils.appendSizeSuffix(0, user.avatar));
				UserInfoFragment.startWithProfile(context,
						user.uid, user.name, ImageUtils.appendSizeSuffix(0, user.avatar));
			}
		});
		return convertView;
	}
	
	public RecommendInterListAdapter(List<RecommendUserInter> userList, Context context, 
			IRequestHost requestHost, Dialog dialog, String flagStyle) {
		this.userList = userList;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.requestHost = requestHost;
		this.dialog = dialog;
		this.flagStyle = flagStyle;
	}
	
	/**
	 * Sets the three text colors once per inflated row; the follow button is styled separately on
	 * every bind.
	 */
	private void applyBlueStyle(ViewHolder holder){
		holder.nicknameView.setTextColor(ContextCompat.getColor(context, R.color.white));
		holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.biao_shape_lr_recommend_textcolor));
		holder.followCountView.setTextColor(ContextCompat.getColor(context, R.color.biao_shape_lr_recommend_textcolor));
	}
	
	private void applyWhiteStyle(ViewHolder holder){
		holder.nicknameView.setTextColor(ContextCompat.getColor(context, R.color.biao_recommend_item_nickname));
		holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.biao_recommend_item_info));
		holder.followCountView.setTextColor(ContextCompat.getColor(context, R.color.biao_recommend_item_info));
	}
	
	/**
	 * Each of the four show methods sets the button background, the icon text, the label and their
	 * colors. The solid drawables together with the cancel/following texts mark the followed
	 * state; the frame drawables together with the add/follow texts mark the not-followed state.
	 */
	private void showFollowingStyleWhite(ViewHolder holder){
		holder.statusRoot.setBackgroundResource(R.drawable.shape_common_round_frame_white_solid);
		holder.statusIconView.setText(context.getString(R.string.cancel_recommend));
		holder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.biao_shape_lr_recommend_enjoy));
		holder.statusTextView.setText(context.getResources().getString(R.string.following));
		holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.biao_shape_lr_recommend_enjoy));
	}
	
	private void showFollowStyleWhite(ViewHolder holder){
		holder.statusRoot.setBackgroundResource(R.drawable.shape_common_round_frame_white);
		holder.statusIconView.setText(context.getString(R.string.add_recommend));
		holder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.white));
		holder.statusTextView.setText(context.getResources().getString(R.string.attention_follow));
		holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
	}
	
	private void showFollowingStyleBlue(ViewHolder holder){
		holder.statusRoot.setBackgroundResource(R.drawable.shape_round_frame_blue1_solid);
		holder.statusIconView.setText(context.getString(R.string.cancel_recommend));
		holder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.white));
		holder.statusTextView.setText(context.getResources().getString(R.string.following));
		holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
	}
	
	private void showFollowStyleBlue(ViewHolder holder){
		holder.statusRoot.setBackgroundResource(R.drawable.shape_round_frame_blue1);
		holder.statusIconView.setText(context.getString(R.string.add_recommend));
		holder.statusIconView.setTextColor(ContextCompat.getColor(context, R.color.biao_recommend_item_blue1));
		holder.statusTextView.setText(context.getResources().getString(R.string.attention_follow));
		holder.statusTextView.setTextColor(ContextCompat.getColor(context, R.color.biao_recommend_item_blue1));
	}

	/**
	 * Sends a follow request for the given item and updates that same object, so the list sees the
	 * change without being rebuilt.
	 */
	private void follow(final RecommendUserInter user) {
		
		// Shown before the request is sent; onUIFinish closes it after refreshing the list.
		CommonMethod.showDialog(dialog);
		BluedUIHttpResponse handler = new BluedUIHttpResponse<BluedEntityA<RecommendUserInter>>(requestHost) {
			@Override
			protected void onUIUpdate(BluedEntityA<RecommendUserInter> entity) {
				handleFollowResult(entity);
			}

			// Passes 1 to setAttentionCount and notifies both observers before checking for data,
			// so these run on any successful response, even one without a user record. Only the
			// first record's relationship is copied into the list item.
			protected void handleFollowResult(BluedEntityA<RecommendUserInter> result) {
				
				// 数据加 1
				UserInfo.getInstance().getLoginResult().setAttentionCount(1);
				
				SystemSettingObserver.getInstance().notifyObservers();
				UserInfoDataObserver.getInstance().notifyObservers();
				if(result.hasData()){
					RecommendUserInter user2 = result.data.get(0);
					user.relationship = user2.relationship;
				}
			}
			
			@Override
			protected void onUIFinish() {
				// Redraws the rows so the button shows the relationship copied in
				// handleFollowResult.
				notifyDataSetChanged();
				CommonMethod.closeDialog(dialog);
				super.onUIFinish();
			}
		};
		
		// Sends the logged-in user's uid and the target's uid; the third argument is an empty
		// string.
		CommonHttpUtils.followUser(handler, UserInfo.getInstance().getLoginResult().getUid(), user.uid, "", requestHost);
	}
	
	/**
	 * Asks for confirmation in a notice dialog first; the request is built and sent only from that
	 * dialog's click listener.
	 */
	private void unfollow(final RecommendUserInter user) {

		CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.common_string_notice),
				context.getResources().getString(R.string.cancel_follow_hint), null, null, new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						
						// The listener's own dialog parameter shadows the field, so the loading
						// dialog is reached through the outer instance.
						CommonMethod.showDialog(RecommendInterListAdapter.this.dialog);
						BluedUIHttpResponse handler = new BluedUIHttpResponse<BluedEntityA<RecommendUserInter>>(requestHost) {
							@Override
							protected void onUIUpdate(BluedEntityA<RecommendUserInter> entity) {
								handleUnfollowResult(entity);
							}

							protected void handleUnfollowResult(BluedEntityA<RecommendUserInter> result) {
								
								// Notifies the user-info observers, passes -1 to
								// setAttentionCount, then notifies the settings observers. The
								// relationship is copied back only when the response carries data.
								UserInfoDataObserver.getInstance().notifyObservers();
								Gson gson = new Gson();
								
								
								// 数据减 1
								UserInfo.getInstance().getLoginResult().setAttentionCount(-1);
								SystemSettingObserver.getInstance().notifyObservers();
								if(result.hasData()){
									user.relationship = result.data.get(0).relationship;
								}

							}
							
							@Override
							protected void onUIFinish() {
								// Refreshes before closing the dialog, so the button already shows
								// the new state when the dialog goes away.
								notifyDataSetChanged();
								CommonMethod.closeDialog(RecommendInterListAdapter.this.dialog);
								super.onUIFinish();
							}
						};
						
						CommonHttpUtils.unfollowUser(handler, UserInfo.getInstance().getLoginResult().getUid(), user.uid, requestHost);
						
					}

				}, null, null, true);
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; getView stores it as the
	 * row's tag.
	 */
	class ViewHolder {
		public RoundedImageView avatarView;
		public ImageView verifiedView;
		public TextView nicknameView;
		public TextView infoView;
		public TextView followCountView;
		public View statusRoot;
		public TextView statusIconView;
		public TextView statusTextView;

		private ViewHolder() {}
	}
}
