/*
 * Shows up to five of LocationManager's current positions as text chips. Tapping one copies its
 * text into the given location view, hides the suggestion layout and stores the place as the
 * selected position.
 */
package com.bramevo.international.ui.feed.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.feed.manager.LocationManager;
import com.bramevo.international.ui.msg.model.PositionPOIModel;
import com.bramevo.international.utils.StringDealwith;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NewFeedPostLocationAdapter extends BaseQuickAdapter<PositionPOIModel, BaseViewHolder> {
    private TextView locationView;
    private RelativeLayout locationLayout;

    public NewFeedPostLocationAdapter(Context context,
                                      TextView locationView,
                                      RelativeLayout locationLayout) {
        // The adapter is built on the list that LocationManager returns at construction time.
        super(R.layout.item_edit_feed_location, LocationManager.getInstance().getPositions());
        this.locationView = locationView;
        this.locationLayout = locationLayout;
    }

    @Override
    protected void convert(BaseViewHolder helper, PositionPOIModel item) {
            bindLocation(helper,item);
    }

    @Override
    public int getItemCount() {
        // Caps the count at 5 when LocationManager holds more than five positions; otherwise the
        // base count is used.
        if (LocationManager.getInstance().getPositions() != null && LocationManager.getInstance().getPositions().size() > 5) {
            return 5;
        }
        return super.getItemCount();
    }

    protected void bindLocation(BaseViewHolder helper, final PositionPOIModel value) {
        final TextView locationText = (TextView) helper.getView(R.id.tv_location);
        // The city is added in front only when it is present and differs from the name. City Paris
        // with name Louvre gives "Paris·Louvre"; Paris with Paris, or an empty city, gives just
        // the name.
        String desc = "";
        if (StringDealwith.isNullOrEmpty(value.city)) {
            desc = value.name;
        } else if (value.city.equals(value.name)) {
            desc = value.name;
        } else {
            desc = value.city + "·" + value.name;
        }
        locationText.setText(desc);
        locationText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Copies the text shown on screen rather than reading the model, so the chosen
                // label matches what the user saw.
                locationView.setText(locationText.getText());
                locationLayout.setVisibility(View.GONE);
                LocationManager.getInstance().setSelectedPosition(value);
            }
        });
    }
}
