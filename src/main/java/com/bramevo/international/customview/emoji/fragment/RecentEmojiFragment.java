/*
 * Shows a grid of recently used emoji and forwards taps to a registered listener. The root view is
 * inflated once and reused. The adapter is created the first time the view exists while the
 * fragment is visible to the user. setEmojis refills the same list the adapter reads, so later
 * updates only need notifyDataSetChanged. Taps go to the listener set with
 * setOnEmojiClickedListener and are ignored when none is set.
 */
package com.bramevo.international.customview.emoji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bramevo.international.R;
import com.bramevo.international.customview.emoji.manager.Emoji;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Instrumented
public class RecentEmojiFragment extends Fragment
{
    private View rootView;
    private GridView gridView;
    private EmojiAdapter emojiAdapter;
    private OnRecentEmojiClickedListener clickListener;
    /**
     * Backing list handed to the adapter; it is changed in place and never replaced, so the
     * adapter always sees the current contents.
     */
    private List<Emoji> emojis = new ArrayList<>();
    /**
     * These three flags gate the one-time adapter setup. It runs only after the view exists and
     * the fragment is visible, and dataLoaded stops it from running twice.
     */
    private boolean userVisible = false;
    private boolean dataLoaded = false;
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so views and flags are set up only on the first
        // call.
        if (rootView == null) {
            viewCreated = true;
            rootView = inflater.inflate(R.layout.fragment_recent_emoji, container, false);
            initViews();
            loadDataIfVisible();
        }

        // A reused view may still be attached to an earlier container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.fragment_recent_emoji_grid);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Visibility can arrive before or after the view is created, so both paths run the same
        // check, and whichever comes last triggers setup.
        loadDataIfVisible();
    }

    private void loadDataIfVisible() {
        if (!dataLoaded && viewCreated && userVisible) {
            dataLoaded = true;
            setupAdapter();
        }
    }

    private void setupAdapter() {
        if (emojiAdapter == null) {
            emojiAdapter = new EmojiAdapter(getContext(), emojis);
            gridView.setAdapter(emojiAdapter);
        } else {
            emojiAdapter.notifyDataSetChanged();
        }
    }

    public void setEmojis(Collection<Emoji> emojis) {
        // Replaces the contents in the given collection's iteration order and keeps duplicates. If
        // the adapter does not exist yet, the list is filled without notification and shown once
        // setup runs.
        this.emojis.clear();

        Emoji[] emojiArray = emojis.toArray(new Emoji[emojis.size()]);
        for (int i = 0; i < emojiArray.length; i++) {
            this.emojis.add(emojiArray[i]);
        }

        if (emojiAdapter != null) {
            emojiAdapter.notifyDataSetChanged();
        }
    }

    class EmojiAdapter extends ArrayAdapter<Emoji> {
        public EmojiAdapter(Context context, List<Emoji> data) {
            super(context, R.layout.emojicon_item, data);
        }

        /** {@inheritDoc} */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Only freshly inflated rows get a new holder; recycled rows already carry one in
            // their tag, which is read back below.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.emojicon_item, null);
                holder = new ViewHolder();
                holder.iconView = (TextView) view.findViewById(R.id.emojicon_icon);

                view.setTag(holder);
            }

            final Emoji emoji = getItem(position);
            holder = (ViewHolder) view.getTag();

            // A null item keeps its grid cell but hides the icon with INVISIBLE rather than GONE.
            if (emoji != null) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(emoji.getUnicode());
                // The listener field is read at tap time, so a listener registered after binding
                // still receives taps.
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (clickListener != null) {
                            clickListener.onEmojiClicked(emoji);
                        }
                    }
                });
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        class ViewHolder {
            TextView iconView;
        }
    }

    public void setOnEmojiClickedListener(OnRecentEmojiClickedListener listener) {
        clickListener = listener;
    }

    public interface OnRecentEmojiClickedListener {
        void onEmojiClicked(Emoji emoji);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }
}
