/*
 * Hosts four tab pages as fragments in one container, each tagged with its tab name. Switching
 * hides and shows these fragments rather than replacing them, so a page keeps its state once
 * created. The tab to open comes from the intent's extras, both at creation and when a new intent
 * is delivered to the running activity. It falls back to the current tab and then to "find".
 * selectTab alone updates the fragments, their user-visible hints, currentTab and the selected
 * state of the tab buttons. A tap on the button of the tab already shown does not switch; it is
 * forwarded to HomeTabClick instead.
 */
package com.bramevo.international.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bramevo.android.core.ui.BaseFragmentActivity;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.FeedFragment;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.ui.find.observer.MsgFragmentDataObserver;
import com.bramevo.international.ui.msg.MsgFragment;
import com.bramevo.international.ui.setting.SettingUtils;
import com.bramevo.international.ui.setting.fragment.SystemSettingFragment;
import com.bramevo.international.ui.welcome.NewUserLanguageSelectFragment;

/**
 * The main screen after login: four tabs, "find", "feed", "msg" and "mine". Tapping the tab that
 * is showing tells its pages through HomeTabClick.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Each tab name is also its fragment's tag and the value expected in
     * HomeArgumentHelper.EXTRA_TAB.
     */
    public static final String TAB_FIND = "find";
    public static final String TAB_FEED = "feed";
    public static final String TAB_MSG = "msg";
    public static final String TAB_MINE = "mine";

    /**
     * TABS and TAB_VIEWS are parallel arrays: index i pairs a tab name with its button id, so
     * their order must match.
     */
    private static final String[] TABS = {TAB_FIND, TAB_FEED, TAB_MSG, TAB_MINE};
    private static final int[] TAB_VIEWS = {R.id.home_tab_find, R.id.home_tab_feed, R.id.home_tab_msg, R.id.home_tab_mine};

    /**
     * Null until the first selectTab; openTab uses it to stay on the same tab when a new intent
     * names none.
     */
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarHelper.setTranslucentStatus(this);
        for (int viewId : TAB_VIEWS) {
            findViewById(viewId).setOnClickListener(this);
        }
        openTab(getIntent());
        NewUserLanguageSelectFragment.submitLanguageSetting(this);
        SettingUtils.getInstance().requestRemindSettings();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that
        // created the activity.
        setIntent(intent);
        openTab(intent);
    }

    private void openTab(Intent intent) {
        String tab = intent.getStringExtra(HomeArgumentHelper.EXTRA_TAB);
        Bundle tabArgs = intent.getBundleExtra(HomeArgumentHelper.EXTRA_TAB_ARGS);
        if (tab == null) {
            tab = currentTab != null ? currentTab : TAB_FIND;
        }
        // Checked before selectTab adds the fragment: true means the page is created now and
        // receives tabArgs through setArguments.
        boolean created = getSupportFragmentManager().findFragmentByTag(tab) == null;
        selectTab(tab, tabArgs);
        // A msg page that already exists reads no new arguments: tell it which list to show.
        if (!created && TAB_MSG.equals(tab) && tabArgs != null) {
            String ope = tabArgs.getString("arg_open_homeactivity_ope");
            // "ope_msg_notifications" switches the msg page to list 1 and "ope_msg_conversation"
            // to list 0; any other value leaves it as it is.
            if ("ope_msg_notifications".equals(ope)) {
                MsgFragmentDataObserver.getInstance().notifySwitchTab(1);
            } else if ("ope_msg_conversation".equals(ope)) {
                MsgFragmentDataObserver.getInstance().notifySwitchTab(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            if (v.getId() == TAB_VIEWS[i]) {
                // A tap on the showing tab is treated as a repeat tap rather than a switch.
                if (TABS[i].equals(currentTab)) {
                    HomeTabClick.notifyTabClick(currentTab);
                } else {
                    selectTab(TABS[i], null);
                }
            }
        }
    }

    private void selectTab(String tab, Bundle tabArgs) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every other existing tab page and clears its visible hint, so HomeTabClick's
        // visibility check passes only for the shown tab's page.
        for (String other : TABS) {
            Fragment fragment = manager.findFragmentByTag(other);
            if (fragment != null && !other.equals(tab)) {
                fragment.setUserVisibleHint(false);
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tab);
        if (fragment == null) {
            fragment = createTabFragment(tab);
            // Arguments reach only a newly created page; an existing one keeps its earlier
            // arguments.
            fragment.setArguments(tabArgs);
            transaction.add(R.id.home_content, fragment, tab);
        } else {
            transaction.show(fragment);
        }
        fragment.setUserVisibleHint(true);
        // Allowing state loss lets a switch started from onNewIntent commit even after the state
        // was saved, at the cost of that change being lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TAB_VIEWS[i]).setSelected(TABS[i].equals(tab));
        }
    }

    /**
     * Any name other than feed, msg or mine gets the find page.
     */
    private Fragment createTabFragment(String tab) {
        switch (tab) {
            case TAB_FEED:
                return new FeedFragment();
            case TAB_MSG:
                return new MsgFragment();
            case TAB_MINE:
                return new SystemSettingFragment();
            default:
                return new D_FindFragment();
        }
    }
}
