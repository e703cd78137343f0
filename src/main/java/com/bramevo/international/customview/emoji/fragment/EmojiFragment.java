/*
 * Shows one page of emojis in a grid and forwards taps to a listener. setEmojis fills a list
 * padded to 35 cells. The grid adapter is bound only after the view exists and the fragment has
 * been marked visible, so a page that has not been shown yet skips adapter setup. The inflated
 * view is cached and reused, and later setEmojis calls refill the same list in place.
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
import java.util.List;

@Instrumented
public class EmojiFragment extends Fragment{

    private View rootView;
    private GridView gridView;
    private boolean userVisible = false;
    /**
     * Set once the adapter has been bound, so loadEmojisIfReady binds at most once per fragment
     * instance.
     */
    private boolean dataBound = false;
    private boolean viewCreated = false;
    private EmojiAdapter adapter;
    /**
     * One list instance is kept for the fragment's life and the adapter is built over it, so
     * clearing and refilling it in setEmojis shows up after notifyDataSetChanged.
     */
    private List<Emoji> emojiList;
    private OnEmojiClickedListener onEmojiClickedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call; later calls return the cached view with its
        // grid and adapter intact.
        if (rootView == null) {
            viewCreated = true;

            rootView = inflater.inflate(R.layout.fragment_emoji, container, false);
            initViews();
            loadEmojisIfReady();
        }

        // A reused view may still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if(parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        gridView = rootView.findViewById(R.id.fragment_emoji_grid);
    }

    private void bindAdapter() {
        if(adapter == null) {
            adapter = new EmojiAdapter(getContext(), emojiList);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each visibility change may supply the last condition needed for binding, so it retries
     * loadEmojisIfReady; hiding the page never unbinds.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadEmojisIfReady();
    }

    private void loadEmojisIfReady() {
        if (!dataBound && viewCreated && userVisible) {
            dataBound = true;
            bindAdapter();
        }
    }

    /**
     * Keeps at most the first 35 emojis and pads the rest with null: 20 emojis give 20 entries
     * plus 15 nulls, and 50 give only the first 35.
     */
    public void setEmojis(List<Emoji> emojis) {
        if(this.emojiList == null) {
            this.emojiList = new ArrayList<>();
        } else {
            emojiList.clear();
        }
        // Always fill a full page of 35 cells, padding with empty slots
        for(int i=0;i<35;i++){
            if(i<emojis.size()){
                emojiList.add(emojis.get(i));
            }else{
                emojiList.add(null);
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnEmojiClickedListener(OnEmojiClickedListener onEmojiClickedListener) {
        this.onEmojiClickedListener = onEmojiClickedListener;
    }

    public interface OnEmojiClickedListener {
        void onEmojiClicked(Emoji emoji);
    }

    class EmojiAdapter extends ArrayAdapter<Emoji> {
        public EmojiAdapter(Context context, List<Emoji> objects) {
            super(context, R.layout.emojicon_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.emojicon_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Null padding cells are made INVISIBLE rather than GONE, so they keep their grid slot
            // and the page layout does not shift.
            final Emoji emoji = getItem(position);
            if(emoji != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setText(emoji.getUnicode());
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // The listener is used without a null check, so setOnEmojiClickedListener
                        // has to be called before an emoji can be tapped.
                        onEmojiClickedListener.onEmojiClicked(emoji);
                    }
                });
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView icon;
        }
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
