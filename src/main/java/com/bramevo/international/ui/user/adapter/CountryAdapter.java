/*
 * Feeds a ListView from the caller's Country list, used as given, inflating item_country rows or
 * reusing recycled ones. Each row shows the nation name, plus an arrow when has_child is "1".
 */
package com.bramevo.international.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.ui.user.model.Country;

import java.util.List;

/**
 * The rows of an area picker: one area name each.
 */
public class CountryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Country> countries;

    public CountryAdapter(Context context, List<Country> countries) {
        this.inflater = LayoutInflater.from(context);
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The text and the arrow visibility are both set again
        // below, so nothing from the previous position shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country, parent, false);
        }
        Country country = countries.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_country_name);
        nameView.setText(country.nation);
        // An area with sub-areas shows an arrow: tapping it opens the next level.
        convertView.findViewById(R.id.iv_country_arrow).setVisibility("1".equals(country.has_child) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
