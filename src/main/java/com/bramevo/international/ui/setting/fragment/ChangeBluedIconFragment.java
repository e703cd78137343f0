/*
 * Lets the user pick one of six launcher icons from a three-column grid, and applies the pick when
 * the right title button is tapped. initData builds the icon list, checks the icon at the saved
 * index, and records the active launcher name and every other entry's name. A tap in the grid only
 * moves the check mark and currentIndex. applyIcon then hands the names to disable and the chosen
 * name to the icon-changer builder, saves the index and shows a toast, after which the activity
 * finishes. The back button finishes without applying anything.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.ItemDecoration.SymmetricalItemDecoration;
import com.bramevo.international.ui.setting.adapter.BluedIconAdapter;
import com.bramevo.international.ui.setting.model.BluedIcon;
import com.bramevo.international.utils.BluedPreferences;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jaeger.library.StatusBarUtil;

import in.myinnos.library.AppIconNameChanger;

import java.util.ArrayList;
import java.util.List;

public class ChangeBluedIconFragment extends BaseFragment {

    private View rootView;

    private RecyclerView recyclerView;

    private List<BluedIcon> icons;
    /**
     * Launcher names to disable; initData fills it with the names not selected, and applyIcon
     * adjusts it before use.
     */
    private List<String> otherLauncherNames;

    /**
     * Index of the checked icon: it starts from the saved preference, follows grid taps and is
     * passed to applyIcon.
     */
    private int currentIndex;
    /**
     * Launcher name that was active when the page opened; it is replaced by the chosen name once
     * applied.
     */
    private String currentLauncherName;

    private BluedIconAdapter iconAdapter;
    private SymmetricalItemDecoration itemDecoration;

    private Activity activity;
    /**
     * Opens this fragment inside TerminalActivity with no arguments.
     */
    public static void start(Activity activity){
        TerminalActivity.showFragment(activity, ChangeBluedIconFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // The status bar colour, the title bar and the data are set up only when the view is first
        // inflated; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_icon_change, group, false);
            StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.common_black), 0);
            initTitleBar();
            initData();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    public void initTitleBar() {
        View topView = rootView.findViewById(R.id.top_title_view);
        TextView titleView = (TextView) topView.findViewById(R.id.title_common_center);
         titleView.setText(R.string.app_icon_change_title);
         titleView.setTextColor(activity.getResources().getColor(R.color.white));

        TextView  applyView = (TextView) topView.findViewById(R.id.title_common_right);
         applyView.setTextColor(activity.getResources().getColor(R.color.white));
         applyView.setText(R.string.common_ok);
         // OK applies the currently checked icon and then closes the page.
         applyView.setOnClickListener(new View.OnClickListener() {
             @Override
             @Instrumented
             public void onClick(View v) {
                 VdsAgent.onClick(this, v);
                 applyIcon(currentIndex);
                 getActivity().finish();
             }
         });

        ImageView backView = (ImageView) topView.findViewById(R.id.title_common_left);
         // Back closes the page without calling applyIcon, so the saved index stays unchanged.
         backView.setOnClickListener(new View.OnClickListener() {
             @Override
             @Instrumented
             public void onClick(View v) {
                 VdsAgent.onClick(this, v);
                 getActivity().finish();
             }
         });
    }

    private void initData() {
        icons = new ArrayList<>();
        // List order must stay fixed, because the saved preference is an index into this list.
        // Names run from "com.bramevo.ilite.icon0" to "com.bramevo.ilite.icon5".
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_0, false, "com.bramevo.ilite" + ".icon0"));
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_1, false, "com.bramevo.ilite" + ".icon1"));
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_2, false, "com.bramevo.ilite" + ".icon2"));
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_3, false, "com.bramevo.ilite" + ".icon3"));
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_4, false, "com.bramevo.ilite" + ".icon4"));
        icons.add(new BluedIcon(R.drawable.blued_icon_stroke_5, false, "com.bramevo.ilite" + ".icon5"));

        // The list is created only once, with room for six names.
        if (otherLauncherNames == null) {
            otherLauncherNames = new ArrayList<>(icons.size());
        }

        // The saved index must lie between 0 and 5; otherwise icons.get throws
        // IndexOutOfBoundsException.
        currentIndex = BluedPreferences.getAppIconIndex();
        icons.get(currentIndex).setChecked(true);
        currentLauncherName = icons.get(currentIndex).getLauncherName();
        // Example: with saved index 2, otherLauncherNames holds the names of icons 0, 1, 3, 4 and
        // 5.
        for (int i = 0; i < icons.size(); i++) {
            if (currentIndex != i) {
                otherLauncherNames.add(icons.get(i).getLauncherName());
            }
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_icon);
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        if (recyclerView.getRecycledViewPool() != null) {
            // View type 0 may keep up to 10 recycled views in the pool.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        // Screen width minus 272 dp; for a 1080 px wide screen at density 3 this is 1080 − 816 =
        // 264 px, passed to the decoration together with 45 dp and the span count of 3.
        int bottomPadding = AppInfo.screenWidth - DensityUtils.dip2px(activity, 272.0F);
        itemDecoration = new SymmetricalItemDecoration(bottomPadding, DensityUtils.dip2px(activity, 45.0F), 3);
        iconAdapter = new BluedIconAdapter(icons);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(iconAdapter);
        iconAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Each icon model supplies its own span size in the three-column grid.
                return icons.get(position).getSpanSize();
            }
        });
        iconAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Tapping the icon that is already checked does nothing; otherwise the loop leaves
                // exactly one icon checked, and the adapter redraws.
                if (currentIndex!= position) {
                    icons.get(position).setChecked(true);
                    for (int i = 0; i< icons.size(); i++) {
                        if (i == position) {
                            icons.get(i).setChecked(true);
                        }else {
                            icons.get(i).setChecked(false);
                        }
                    }
                    currentIndex = position;
                    iconAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void applyIcon(int index) {
        // every launcher alias except the chosen one gets disabled
        if (currentLauncherName != null) {
            // The name that was active at opening is added back so that it gets disabled if
            // another icon was chosen.
            otherLauncherNames.add(currentLauncherName);
        }

        // Removes the first name that contains the chosen name. Example: opened on icon2 and
        // picked icon4 gives a disable list of icons 0, 1, 2, 3 and 5, with icon4 active.
        for (int i = 0; i < otherLauncherNames.size(); i++) {
            if (otherLauncherNames.get(i).contains(icons.get(index).getLauncherName())) {
                otherLauncherNames.remove(i);
                break;
            }
        }

        currentLauncherName = icons.get(index).getLauncherName();
        // The builder receives the package name, and setNow applies the enable and disable changes
        // immediately.
        new AppIconNameChanger.Builder(activity).disableNames(otherLauncherNames).activeName(currentLauncherName).packageName("com.bramevo.ilite").build().setNow();

        // Saving the index makes the next opening check the same icon.
        BluedPreferences.setAppIconIndex(index);
        AppMethods.showToast(R.string.app_icon_change_result, true, true);
    }
}
