package com.bramevo.international.ui.find;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;

import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.ui.find.fragment.DistanceFragment;

import stubserver.BackendServer;

/** What the find tests share: people placed around the signed-in user, and the nearby page. */
class FindTestData {

    /** Latitude degrees per km on the stand-in's earth (radius 6371 km). */
    private static final double DEGREES_PER_KM = 1 / 111.19492664455873;

    /** A user at 40N 116E, where the signed-in user is placed. */
    static BackendServer.User me(BackendServer server) {
        BackendServer.User me = server.addUser("email", "me@find.test", "secret1", "Me");
        me.profile.put("latitude", "40.0");
        me.profile.put("longitude", "116.0");
        return me;
    }

    /** A user km kilometres north of me. */
    static BackendServer.User neighbour(BackendServer server, String name, double km) {
        BackendServer.User user = server.addUser("email", name.toLowerCase() + "@find.test", "secret1", name);
        user.profile.put("latitude", String.valueOf(40.0 + km * DEGREES_PER_KM));
        user.profile.put("longitude", "116.0");
        return user;
    }

    /** Opens the find tab alone, as its tab shows it, and waits out the first refresh (location wait included). */
    static D_FindFragment openFind() {
        D_FindFragment find = TestSupport.showFragment(D_FindFragment.class, null);
        TestSupport.idleFor(13000);
        return find;
    }

    static RecyclerView nearbyGrid(D_FindFragment find) {
        return ((PullToRefreshRecyclerView) nearbyPage(find).getView().findViewById(R.id.gird_view)).getRefreshableView();
    }

    /** Drags the list up, a screen at a time, until its last row shows. */
    static void scrollToEnd(android.widget.ListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            TestSupport.idleFor(100);
        }
    }

    /** The rows of a list, without its header and footer views. */
    static int rowCount(android.widget.ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static DistanceFragment nearbyPage(D_FindFragment find) {
        for (Fragment child : find.getChildFragmentManager().getFragments()) {
            if (child instanceof DistanceFragment) {
                return (DistanceFragment) child;
            }
        }
        throw new AssertionError("no nearby page");
    }
}
