package com.bramevo.international.ui.home;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the pages of a home tab that the user tapped that tab again (to scroll up or refresh).
 */
public class HomeTabClick {

    public interface TabClickListener {
        void onTabClick(String tag);

        /** A quick second tap; HomeActivity reports every tap as onTabClick. */
        default void onTabDoubleClick(String tag) {
        }
    }

    private static class Entry {
        final String tag;
        final Fragment fragment;
        final TabClickListener listener;

        Entry(String tag, Fragment fragment, TabClickListener listener) {
            this.tag = tag;
            this.fragment = fragment;
            this.listener = listener;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static void addTabClickListener(String tag, Fragment fragment, TabClickListener listener) {
        removeTabClickListener(tag, fragment, listener);
        entries.add(new Entry(tag, fragment, listener));
    }

    public static void removeTabClickListener(String tag, Fragment fragment, TabClickListener listener) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.tag.equals(tag) && entry.fragment == fragment && entry.listener == listener) {
                entries.remove(i);
            }
        }
    }

    /**
     * Only pages that are attached and visible to the user hear the click.
     */
    public static void notifyTabClick(String tag) {
        for (Entry entry : new ArrayList<>(entries)) {
            if (entry.tag.equals(tag) && entry.fragment.isAdded() && entry.fragment.getUserVisibleHint()) {
                entry.listener.onTabClick(tag);
            }
        }
    }
}
