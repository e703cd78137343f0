package com.bramevo.international.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bramevo.TestSupport;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.fragment.AttentionFeedFragment;
import com.bramevo.international.ui.feed.fragment.FeedFragment;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.ui.home.HomeArgumentHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** Opening the feed screens the way the app does, and reading what they show. */
final class FeedScreens {

    private FeedScreens() {
    }

    /** The home screen on its feed tab, after the first refresh of the following feed. */
    static HomeActivity openFeedTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeArgumentHelper.EXTRA_TAB, HomeActivity.TAB_FEED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.idleFor(1000);
        return home;
    }

    /** A screen opened as TerminalActivity.showFragment opens it, after its first load. */
    static Activity open(Class<? extends Fragment> fragment, Bundle args) {
        return openScreen(fragment, args).get();
    }

    /** The same, with the screen's lifecycle at hand. */
    static ActivityController<TerminalActivity> openScreen(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = TerminalActivity.buildIntent(RuntimeEnvironment.getApplication(), fragment, args).getIntent();
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        TestSupport.idleFor(500);
        return screen;
    }

    static AttentionFeedFragment followingPage(FragmentActivity home) {
        Fragment feed = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_FEED);
        for (Fragment page : ((FeedFragment) feed).getChildFragmentManager().getFragments()) {
            if (page instanceof AttentionFeedFragment) {
                return (AttentionFeedFragment) page;
            }
        }
        throw new AssertionError("no following page");
    }

    static RenrenPullToRefreshListView pullList(Fragment page) {
        return (RenrenPullToRefreshListView) page.getView().findViewById(R.id.list_view);
    }

    static ListView list(Fragment page) {
        return pullList(page).getRefreshableView();
    }

    /** The list's rows laid out, so every row's views exist (a tall list shows them all). */
    static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return TestSupport.visibleTexts(view);
    }

    /** The photo picker's grid, laid out once its loader (an AsyncTask, not among idle()'s pools) has filled it. */
    static GridView pickerGrid(Activity picker) {
        GridView grid = (GridView) picker.findViewById(R.id.gird_view);
        TestSupport.waitFor(() -> texts(grid) != null && grid.getChildCount() > 0);
        return grid;
    }

    /** The open menu (a list dialog). */
    static AlertDialog menu() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Writes a width x height picture where the camera app was asked to (the app's photo cache). */
    static void writePhoto(Uri uri, int width, int height) throws Exception {
        File file = new File(RecyclingUtils.getDiskCachePath("photo"), uri.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
