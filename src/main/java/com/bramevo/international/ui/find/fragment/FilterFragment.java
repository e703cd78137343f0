/*
 * onCreateView builds the form and sets each control from its stored preference; save writes them
 * all back when the title's right button is pressed. The unit system is read once and decides two
 * things: which picker arrays fill the height and weight spinners, and which preference keys hold
 * their positions, so loading and saving stay on the same pair. The ethnicities are built at run
 * time as one check box per string-array entry, kept in step with a parallel list of FilterInfo.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.ui.find.model.FilterInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ReceiverAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby filter: on/off, age, height and weight ranges, three flags and ethnicities. Save keeps
 * them in BluedPreferences (a range as "minPos-maxPos" in its picker arrays, the ethnicities as
 * their 1-based positions or "-1") and broadcasts filterAction, on which the find tab reloads the
 * nearby list through DistancePresenter.loadFilter.
 */
public class FilterFragment extends BaseFragment {

    private View rootView;
    private CheckBox enabledBox;
    private Spinner ageMinSpinner;
    private Spinner ageMaxSpinner;
    private Spinner heightMinSpinner;
    private Spinner heightMaxSpinner;
    private Spinner weightMinSpinner;
    private Spinner weightMaxSpinner;
    private CheckBox avatarBox;
    private CheckBox onlineBox;
    private CheckBox verifiedBox;
    /**
     * races and raceBoxes are filled together in initRaces, so index i in one matches index i in
     * the other; save depends on that.
     */
    private List<FilterInfo> races = new ArrayList<>();
    private List<CheckBox> raceBoxes = new ArrayList<>();
    /**
     * Fixed when the view is built, so save writes under the same unit's keys that onCreateView
     * read.
     */
    private boolean useInch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        // Unit type 2 selects the inch and pound arrays; any other value selects the metric ones.
        useInch = CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault()) == 2;
        initTitle();

        enabledBox = (CheckBox) rootView.findViewById(R.id.filter_enabled);
        enabledBox.setChecked(BluedPreferences.isFilterEnabled());

        // The minimum and maximum spinners use different arrays, so a stored position counts
        // within its own array, not as a shared value.
        ageMinSpinner = initSpinner(R.id.filter_age_min, getResources().getStringArray(R.array.age_array_key_little));
        ageMaxSpinner = initSpinner(R.id.filter_age_max, getResources().getStringArray(R.array.age_array_key_more));
        selectRange(ageMinSpinner, ageMaxSpinner, BluedPreferences.getFilterAge());
        if (useInch) {
            heightMinSpinner = initSpinner(R.id.filter_height_min, getResources().getStringArray(R.array.inch_height_list_little));
            heightMaxSpinner = initSpinner(R.id.filter_height_max, getResources().getStringArray(R.array.inch_height_list_more));
            selectRange(heightMinSpinner, heightMaxSpinner, BluedPreferences.getFilterHeightInch());
            weightMinSpinner = initSpinner(R.id.filter_weight_min, CommonMethod.getWeightLbsLittle(getContext()));
            weightMaxSpinner = initSpinner(R.id.filter_weight_max, CommonMethod.getWeightLbsMore(getContext()));
            selectRange(weightMinSpinner, weightMaxSpinner, BluedPreferences.getFilterWeightLbs());
        } else {
            heightMinSpinner = initSpinner(R.id.filter_height_min, getResources().getStringArray(R.array.height_array_key_little));
            heightMaxSpinner = initSpinner(R.id.filter_height_max, getResources().getStringArray(R.array.height_array_key_more));
            selectRange(heightMinSpinner, heightMaxSpinner, BluedPreferences.getFilterHeight());
            weightMinSpinner = initSpinner(R.id.filter_weight_min, getResources().getStringArray(R.array.weight_key_little));
            weightMaxSpinner = initSpinner(R.id.filter_weight_max, getResources().getStringArray(R.array.weight_key_more));
            selectRange(weightMinSpinner, weightMaxSpinner, BluedPreferences.getFilterWeight());
        }

        // The three flags are sent as has_avatar, online and vbadge (see CommonHttpUtils.findUserList).
        avatarBox = (CheckBox) rootView.findViewById(R.id.filter_with_avatar);
        avatarBox.setChecked(BluedPreferences.isFilterVip());
        onlineBox = (CheckBox) rootView.findViewById(R.id.filter_online);
        onlineBox.setChecked(BluedPreferences.isFilterPhoto());
        verifiedBox = (CheckBox) rootView.findViewById(R.id.filter_verified);
        verifiedBox.setChecked(BluedPreferences.isFilterReal());

        initRaces();
        return rootView;
    }

    private void initTitle() {
        CommonTopTitleNoTrans title = (CommonTopTitleNoTrans) rootView.findViewById(R.id.filter_title);
        title.setCenterText(getString(R.string.filter));
        title.setRightText(R.string.save);
        // Back closes the screen without saving, so edits are dropped.
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        title.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Shows the labels as given; the spinner position, not the label, is what gets stored.
     */
    private Spinner initSpinner(int viewId, String[] labels) {
        Spinner spinner = (Spinner) rootView.findViewById(viewId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Selects a stored "minPos-maxPos"; nothing stored (or out of range) means the whole range.
     */
    private void selectRange(Spinner min, Spinner max, String positions) {
        // The defaults are the whole range. They are used when nothing is stored or the text
        // doesn't split into exactly two parts; e.g. "-1-3" splits into three parts and so selects
        // the whole range.
        int minPos = 0;
        int maxPos = max.getCount() - 1;
        String[] parts = TextUtils.isEmpty(positions) ? new String[0] : positions.split("-");
        if (parts.length == 2) {
            try {
                // Too-large positions are clamped to the last entry: stored "2-9" with four
                // entries in each array selects 2 and 3. If only the second number fails to parse,
                // the first keeps its parsed value.
                minPos = Math.min(Integer.parseInt(parts[0]), min.getCount() - 1);
                maxPos = Math.min(Integer.parseInt(parts[1]), max.getCount() - 1);
            } catch (NumberFormatException e) {
                // kept as the whole range
            }
        }
        min.setSelection(minPos);
        max.setSelection(maxPos);
    }

    private void initRaces() {
        // Wrapping in commas makes the contains test match whole ids: stored "1,12" becomes
        // ",1,12,", which holds ",12," but not ",2,". A stored "-1" matches no id, since ids start
        // at 1.
        String stored = "," + BluedPreferences.getFilterRace() + ",";
        String[] names = getResources().getStringArray(R.array.race_array_key_2);
        LinearLayout raceLayout = (LinearLayout) rootView.findViewById(R.id.filter_race_layout);
        for (int i = 0; i < names.length; i++) {
            FilterInfo race = new FilterInfo();
            race.position = i;
            // The id is the 1-based array position, so reordering the string array changes which
            // ethnicity a stored id means.
            race.id = String.valueOf(i + 1);
            race.mName = names[i];
            race.mSelected = stored.contains("," + race.id + ",");
            races.add(race);

            CheckBox box = new CheckBox(getContext());
            box.setText(race.mName);
            box.setChecked(race.mSelected);
            raceLayout.addView(box);
            raceBoxes.add(box);
        }
    }

    /**
     * Gives "minPos-maxPos" in the form selectRange reads back.
     */
    private static String range(Spinner min, Spinner max) {
        return min.getSelectedItemPosition() + "-" + max.getSelectedItemPosition();
    }

    private void save() {
        BluedPreferences.setFilterEnabled(enabledBox.isChecked());
        BluedPreferences.setFilterAge(range(ageMinSpinner, ageMaxSpinner));
        if (useInch) {
            BluedPreferences.setFilterHeightInch(range(heightMinSpinner, heightMaxSpinner));
            BluedPreferences.setFilterWeightLbs(range(weightMinSpinner, weightMaxSpinner));
        } else {
            BluedPreferences.setFilterHeight(range(heightMinSpinner, heightMaxSpinner));
            BluedPreferences.setFilterWeight(range(weightMinSpinner, weightMaxSpinner));
        }
        BluedPreferences.setFilterVip(avatarBox.isChecked());
        BluedPreferences.setFilterPhoto(onlineBox.isChecked());
        BluedPreferences.setFilterReal(verifiedBox.isChecked());

        // Copies each box's state back into its FilterInfo and joins the checked ids with commas;
        // e.g. checking the first and third boxes gives "1,3".
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < races.size(); i++) {
            races.get(i).mSelected = raceBoxes.get(i).isChecked();
            if (races.get(i).mSelected) {
                selected.append(selected.length() == 0 ? "" : ",").append(races.get(i).id);
            }
        }
        BluedPreferences.setFilterRace(selected.length() == 0 ? "-1" : selected.toString());

        // Broadcast only after every preference is written, so a receiver reloading the list reads
        // the new values.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ReceiverAction.filterAction));
        getActivity().finish();
    }
}
