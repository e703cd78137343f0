/*
 * Shows UserTag entries as styled labels in a list or grid, using the ViewHolder pattern. Styling
 * is applied in two passes: checked == 1 gives a blue background with white text, and any other
 * value gives a white background with dark grey text. Tags that are not chooseable then override
 * this with a grey background and light grey text. A tag with an empty name hides its whole
 * background view.
 */
package com.bramevo.international.ui.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.user.model.UserTag;
import com.bramevo.international.utils.StringDealwith;

import java.util.List;

public class UserTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserTag> tags;
	private Context context;

	public UserTagAdapter(Context context, List<UserTag> tags) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_tag, null);
			viewHolder.background = (LinearLayout) convertView
					.findViewById(R.id.ll_bg);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tv_tage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserTag tag = tags.get(position);

		if (tag.checked == 1) {
			// Below API 16, setBackground does not exist, so setBackgroundDrawable is used; every
			// background change in this method branches the same way.
			if (Build.VERSION.SDK_INT < 16) {
				viewHolder.background.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.shape_user_tag_blue));
			} else {
				viewHolder.background.setBackground(context.getResources()
						.getDrawable(R.drawable.shape_user_tag_blue));
			}
			viewHolder.label.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			if (Build.VERSION.SDK_INT < 16) {
				viewHolder.background.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.shape_user_tag_white));
			} else {
				viewHolder.background.setBackground(context.getResources()
						.getDrawable(R.drawable.shape_user_tag_white));
			}
			viewHolder.label.setTextColor(Color.parseColor("#323232"));
		}

		// Only the visibility changes for an empty name; the label keeps any text from a recycled
		// row, but it is hidden along with its parent.
		if (StringDealwith.isNullOrEmpty(tag.name)) {
			viewHolder.background.setVisibility(View.GONE);
		} else {
			viewHolder.background.setVisibility(View.VISIBLE);

			viewHolder.label.setText(tag.name);

		}

		// This check must come after the checked styling so that the grey state wins for tags that
		// are not chooseable. The else branch sets the label's current colours and background back
		// onto itself, so the checked styling from above stays in place.
		if (!tag.chooseable) {

			viewHolder.label.setTextColor(Color.parseColor("#C3C3C3"));
			if (Build.VERSION.SDK_INT < 16) {
				viewHolder.background
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.shape_user_tag_gray));
			} else {
				viewHolder.background.setBackground(context.getResources()
						.getDrawable(R.drawable.shape_user_tag_gray));
			}
		} else {
			viewHolder.label.setTextColor(viewHolder.label.getTextColors());
			if (Build.VERSION.SDK_INT < 16) {
				viewHolder.background.setBackgroundDrawable(viewHolder.background.getBackground());
			} else {
				viewHolder.background.setBackground(viewHolder.background.getBackground());
			}
		}
		return convertView;
	}

	class ViewHolder {
		public LinearLayout background;
		public TextView label;

		private ViewHolder() {}
	}
}
