/*
 * Backs a list of area-code search results. Each row shows the country name, with the first
 * case-insensitive match of the keyword coloured, and the code beside it. setData swaps the list
 * and the keyword together and refreshes the rows; an empty keyword leaves every name plain. Rows
 * reuse recycled views and look up their two TextViews on each bind.
 */
package com.bramevo.international.ui.login_register.AreaCode;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.model.AreaCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of country name and dialling code; the searched keyword is coloured in the names.
 */
public class AreaCodeSelectorSearchAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because setData replaces the whole list.
     */
    private List<AreaCode> areaCodes;
    private String keyword = "";

    public AreaCodeSelectorSearchAdapter(Context context, List<AreaCode> areaCodes) {
        this.context = context;
        this.areaCodes = areaCodes;
    }

    /**
     * Shows list (null: nothing found) with keyword highlighted.
     */
    public void setData(List<AreaCode> list, String keyword) {
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.areaCodes = list == null ? new ArrayList<AreaCode>() : list;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areaCodes.size();
    }

    @Override
    public AreaCode getItem(int position) {
        return areaCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an area code once setData changes
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area_code, parent, false);
        }
        AreaCode areaCode = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView codeView = (TextView) convertView.findViewById(R.id.tv_areacode);
        SpannableString name = new SpannableString(areaCode.getName());
        // Both sides are lowercased, so "uni" matches "United States" at 0 and the span then
        // covers 0 to 3, the keyword's length.
        int start = TextUtils.isEmpty(keyword) ? -1 : areaCode.getName().toLowerCase().indexOf(keyword.toLowerCase());
        // -1, from an empty keyword or no match, leaves the name uncoloured.
        if (start >= 0) {
            name.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_blue)), start,
                    start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameView.setText(name);
        codeView.setText(areaCode.getCode());
        return convertView;
    }
}
