package com.bramevo.international.customview.emoji.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.category.PeopleCategory;
import com.bramevo.international.customview.emoji.fragment.EmojiFragment;
import com.bramevo.international.customview.emoji.fragment.GifFragment;
import com.bramevo.international.customview.emoji.fragment.RecentEmojiFragment;
import com.bramevo.international.customview.emoji.manager.Emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji panel under a chat or comment input: a page area over a tab bar with the recent
 * emoji, the people emoji, the GIF picker and a delete key. Pages are fragments of the host's
 * child FragmentManager, each added the first time its tab is chosen. Picked emoji go to the
 * callback and to the recent list (kept in preferences); picked GIFs travel over LiveEventBus
 * (see GifItemAdapter).
 */
public class EmojiKeyboardLayout extends LinearLayout {
    private static final int PAGE_RECENT = 0;
    private static final int PAGE_PEOPLE = 1;
    private static final int PAGE_GIF = 2;
    private static final int MAX_RECENT = 35;

    public interface EmojiCallback {
        void onEmojiClick(Emoji emoji);

        void onDeleteClick();
    }

    private final FrameLayout pageContainer;
    private final LinearLayout tabBar;
    private final Fragment[] pages = new Fragment[3];
    private final List<TextView> tabs = new ArrayList<>();
    private final SharedPreferences preferences;
    private FragmentManager fragmentManager;
    private EmojiCallback emojiCallback;
    private int currentPage = -1;

    public EmojiKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        preferences = context.getSharedPreferences("recent_emoji", Context.MODE_PRIVATE);
        pageContainer = new FrameLayout(context);
        pageContainer.setId(View.generateViewId());
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addTab(context.getString(R.string.emoji_tab_recent), PAGE_RECENT);
        addTab(PeopleCategory.EMOJIS[0].getUnicode(), PAGE_PEOPLE);
        addTab(context.getString(R.string.emoji_tab_gif), PAGE_GIF);
        TextView delete = addTab(context.getString(R.string.emoji_delete), -1);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiCallback != null) {
                    emojiCallback.onDeleteClick();
                }
            }
        });
    }

    private TextView addTab(String text, final int page) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 24, 0, 24);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(page);
            }
        });
        tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabs.add(tab);
        return tab;
    }

    /**
     * The panel's pages live in this manager (the host fragment's child manager); the people page
     * is shown first.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        selectPage(PAGE_PEOPLE);
    }

    public void setEmojiCallback(EmojiCallback emojiCallback) {
        this.emojiCallback = emojiCallback;
    }

    /**
     * The GIF lists tell whether they are scrolled to the top: the tab bar shows only then, and
     * gives its room to the list while the user scrolls on.
     */
    public void setHidden(Boolean atTop) {
        tabBar.setVisibility(Boolean.TRUE.equals(atTop) ? VISIBLE : GONE);
    }

    private void selectPage(int page) {
        if (fragmentManager == null || page == currentPage) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentPage >= 0) {
            transaction.hide(pages[currentPage]);
        }
        if (pages[page] == null) {
            pages[page] = createPage(page);
            transaction.add(pageContainer.getId(), pages[page]);
        } else {
            transaction.show(pages[page]);
        }
        if (page == PAGE_RECENT) {
            ((RecentEmojiFragment) pages[page]).setEmojis(getRecentEmojis());
        }
        // The emoji grids fill themselves once they are told they are visible.
        pages[page].setUserVisibleHint(true);
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < pages.length; i++) {
            tabs.get(i).setSelected(i == page);
        }
        currentPage = page;
    }

    private Fragment createPage(int page) {
        switch (page) {
            case PAGE_RECENT:
                RecentEmojiFragment recent = new RecentEmojiFragment();
                recent.setOnEmojiClickedListener(new RecentEmojiFragment.OnRecentEmojiClickedListener() {
                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                        onEmojiPicked(emoji);
                    }
                });
                return recent;
            case PAGE_PEOPLE:
                EmojiFragment people = new EmojiFragment();
                people.setEmojis(Arrays.asList(PeopleCategory.EMOJIS));
                people.setOnEmojiClickedListener(new EmojiFragment.OnEmojiClickedListener() {
                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                        onEmojiPicked(emoji);
                    }
                });
                return people;
            default:
                return new GifFragment();
        }
    }

    private void onEmojiPicked(Emoji emoji) {
        List<String> recent = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("emojis", ""), ",")));
        recent.remove(emoji.getUnicode());
        recent.add(0, emoji.getUnicode());
        while (recent.size() > MAX_RECENT) {
            recent.remove(recent.size() - 1);
        }
        preferences.edit().putString("emojis", TextUtils.join(",", recent)).apply();
        if (emojiCallback != null) {
            emojiCallback.onEmojiClick(emoji);
        }
    }

    /**
     * The recent emoji, newest first, as the picker's Emoji objects.
     */
    private List<Emoji> getRecentEmojis() {
        List<Emoji> emojis = new ArrayList<>();
        for (String unicode : TextUtils.split(preferences.getString("emojis", ""), ",")) {
            for (Emoji emoji : PeopleCategory.EMOJIS) {
                if (emoji.getUnicode().equals(unicode)) {
                    emojis.add(emoji);
                }
            }
        }
        return emojis;
    }
}
