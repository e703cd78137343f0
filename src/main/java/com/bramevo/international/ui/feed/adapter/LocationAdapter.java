/*
 * Lists place suggestions and marks the selected one, starting from the selection stored in
 * LocationManager. updatePositions copies the given list into the adapter's own list and redraws.
 * Tapping a row always moves the local mark; only an adapter created as selectable also stores the
 * place in LocationManager and notifies the item click listener.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.feed.manager.LocationManager;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: updatePositions copies into it, so later changes to the caller's list
     * do not show until the next update.
     */
    private List<PositionPOIModel> positions = new ArrayList<PositionPOIModel>();
    // 是否可选
    private boolean selectable;
    // 当前选中的位置
    private PositionPOIModel selectedPosition;

    private PositonItemClickListener itemClickListener;

    public LocationAdapter(Context context, boolean selectable) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // Read only once, here; a selection changed through LocationManager elsewhere does not
        // move the mark until a row is tapped.
        selectedPosition = LocationManager.getInstance().getSelectedPosition();
        this.selectable = selectable;
    }

    public void updatePositions(List<PositionPOIModel> positions) {
        this.positions.clear();
        // A null or empty list just clears the rows.
        if (positions != null && positions.size() > 0) {
            this.positions.addAll(positions);
        }
        notifyDataSetChanged();
    }

    public PositionPOIModel getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {

        return positions.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the index itself rather than the model, so callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    class ViewHolder {
        LinearLayout container;
        TextView shortNameText;
        TextView addressText;
        ImageView selectedMark;
        TextView dividerView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the parent ListView's layout params are not applied at
            // inflate time.
            convertView = inflater.inflate(R.layout.item_location_poi, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.shortNameText = (TextView) convertView.findViewById(R.id.tv_poi_shortname);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_poi_address);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.img_choosen_mark);
            holder.dividerView = (TextView) convertView.findViewById(R.id.tv_divide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PositionPOIModel item = positions.get(position);
        // Uses the model's equals, so whether the mark shows depends on how PositionPOIModel
        // defines equality.
        if (item.equals(selectedPosition)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        holder.shortNameText.setText(item.name);
        // 第一个选项的名称与城市相同时不显示地址
        if (position == 0 && !StringDealwith.isNullOrEmpty(item.name) && item.name.equals(item.city)) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
        }

            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A non-selectable list still moves the local mark but leaves LocationManager
                    // and the listener untouched.
                    if (selectable) {
                        LocationManager.getInstance().setSelectedPosition(item);
                        if (itemClickListener != null) {
                            itemClickListener.onPositionClick(item);
                        }
                    }
                    selectedPosition = item;
                    // All rows are redrawn so that the mark also leaves the previously selected
                    // row.
                    notifyDataSetChanged();
                }
            });

        // 第一条上面不显示分割线
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // This block sets the address visibility again, so the final state follows whether
        // item.address is empty.
        String addressText = item.address;
        if (!TextUtils.isEmpty(addressText)) {
            holder.addressText.setText(addressText);
            holder.addressText.setVisibility(View.VISIBLE);
        } else {
            addressText = "";
            holder.addressText.setText(addressText);
            holder.addressText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setItemClickListener(PositonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PositonItemClickListener {
        public void onPositionClick(PositionPOIModel item);
    }
}
