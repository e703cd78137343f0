/*
 * Shows UserTag entries as "looking for" rows, each with a name and a check icon, using the
 * ViewHolder pattern. The checked field chooses between the checked and unchecked icons, and a tag
 * with an empty name hides its row background. The adapter reads the list it is given and never
 * copies or changes it.
 */
package com.bramevo.international.ui.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.user.model.UserTag;
import com.bramevo.international.utils.StringDealwith;

import java.util.List;

public class UserTagsOverseaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserTag> tags;
	private Context context;

	public UserTagsOverseaAdapter(Context context, List<UserTag> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		this.context = context;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NormalViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; recycled rows take their holder
		// from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_tags_oversea_looking_for, null);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			viewHolder.lookingForText = (TextView) convertView.findViewById(R.id.tv_looking_for);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserTag tag = tags.get(position);


		// An empty name only hides the background; the text is not cleared, so a recycled row
		// keeps old text, but that text is not visible.
		if (StringDealwith.isNullOrEmpty(tag.name)) {
			viewHolder.background.setVisibility(View.GONE);
		} else {
			viewHolder.background.setVisibility(View.VISIBLE);

			viewHolder.lookingForText.setText(tag.name);
		}

		// The icon is set in both branches, so a recycled row never keeps the previous tag's
		// checked state.
		if (tag.checked == 1) {
			viewHolder.checkIcon.setImageResource(R.drawable.group_checked);
		} else {
			viewHolder.checkIcon.setImageResource(R.drawable.group_uncheck2);
		}

		return convertView;
	}


	class ViewHolder {
		public LinearLayout background;
		public TextView lookingForText;
		public ImageView checkIcon;

		private ViewHolder() {}
	}
}
