/*
 * Hosts the album picker: a four-column grid of media, a title bar with Cancel and Done, a
 * countdown tips banner and a popup listing folders. onCreate makes an AlbumBasePresenter, which
 * serves both as the grid adapter's data callback and as the target this fragment asks to load
 * media, select, finish or cancel. updateDataView redraws the title, Done label, grid and popup
 * from the presenter's state, while PopAdapter reads folder data through static presenter methods
 * and switches folders on a tap. Subclasses add their own views in initViews. Between onStop and
 * onStart it listens for memory requests and clears the grid's spare cells.
 */
package com.bramevo.android.foundation.media.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.MemoryRequest;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.foundation.media.R;
import com.bramevo.android.foundation.media.adapter.AlbumBaseAdapter;
import com.bramevo.android.foundation.media.contract.IAlbumBaseView;
import com.bramevo.android.foundation.media.model.GroupImageInfo;
import com.bramevo.android.foundation.media.present.AlbumBasePresenter;
import com.bramevo.android.foundation.media.utils.ThumbLoader;
import com.bramevo.international.customview.PopMenu;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class AlbumBaseFragment extends MediaBaseFragment<IAlbumBaseView, AlbumBasePresenter> implements MemoryRequest.MemoryListener, IAlbumBaseView {
    /**
     * Set to the activity on each onCreateView; PopAdapter inflates its rows with it.
     */
    Context context;
    private View rootView;
    private TextView titleView;
    /**
     * The title bar; the folder popup opens under it.
     */
    View popAnchorView;
    ImageView arrowView;
    private RecyclerView.Adapter adapter;
    PopMenu popMenu;
    TextView tipsView;
    /**
     * Seconds left before the tips banner hides; showTips resets it to 6.
     */
    int tipsCountdown = 6;
    /**
     * Makes the automatic tips appear only once, on the first update that finds media.
     */
    private boolean firstLoad = true;
    private RecyclerView gridView;
    private TextView doneView;
    private View loadingView;
    private PopAdapter popAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, since initAlbumViews hands it to the grid adapter and
        // refresh calls it.
        presenter = new AlbumBasePresenter(this);
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view tree is built once and reused when the fragment's view is recreated; a reused
        // tree is first removed from its old parent, because a View that still has a parent can't
        // be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.album_v, container, false);
            // Album views come first, then the subclass's initViews, then the base onCreateView
            // (its result is ignored), then the first load.
            initAlbumViews();
            initViews();
            super.onCreateView(inflater, container, savedInstanceState);
            refresh();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStop and the next onStart or onDestroyView, so
        // onReleaseMemory runs while the picker is out of sight.
        MemoryRequest.getInstance().removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MemoryRequest.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes, so no memory callback reaches a destroyed grid.
        MemoryRequest.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Called once, right after the album views are built, when the view tree is first created.
     */
    public abstract void initViews();

    /**
     * The title bar (folder name and arrow open the folder popup, Cancel, Done), the grid, the
     * tips banner and the folder popup.
     */
    private void initAlbumViews() {
        popAnchorView = rootView.findViewById(R.id.album_title_bar);
        titleView = (TextView) rootView.findViewById(R.id.album_title_view);
        arrowView = (ImageView) rootView.findViewById(R.id.album_arrow_view);
        tipsView = (TextView) rootView.findViewById(R.id.album_tips_view);
        loadingView = rootView.findViewById(R.id.album_loading_view);
        doneView = (TextView) rootView.findViewById(R.id.album_done_view);
        gridView = (RecyclerView) rootView.findViewById(R.id.album_grid_view);
        // Four columns.
        gridView.setLayoutManager(new GridLayoutManager(context, 4));
        // The presenter is the grid's callback, so the grid always shows what the presenter holds.
        adapter = new AlbumBaseAdapter(presenter);
        gridView.setAdapter(adapter);

        ListView groupList = new ListView(context);
        popAdapter = new PopAdapter();
        // Must be set before the list draws, because getView reads the fragment's context, title,
        // popup and grid through it.
        popAdapter.fragment = this;
        groupList.setAdapter(popAdapter);
        popMenu = new PopMenu(context, groupList);
        // Resets the arrow however the popup closes, including taps outside it and hide calls from
        // PopAdapter.
        popMenu.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setImageResource(R.drawable.arrow_down_icon);
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View param1View) {
                VdsAgent.onClick(this, param1View);
                // Done passes no result Intent to finishSelect.
                if (presenter != null)
                    presenter.finishSelect((Intent) null);
            }
        });
        rootView.findViewById(R.id.album_cancel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View param1View) {
                VdsAgent.onClick(this, param1View);
                // The presenter is told first, then the activity is closed whatever cancelSelect
                // did.
                presenter.cancelSelect();
                getActivity().finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View param1View) {
                VdsAgent.onClick(this, param1View);
                // Opens the group popup under the anchor and flips the arrow up; the dismiss
                // listener flips it back.
                popMenu.show(popAnchorView);
                arrowView.setImageResource(R.drawable.arrow_up_icon);
            }
        });
        // Tapping the arrow shows the same popup as tapping the title.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View param1View) {
                VdsAgent.onClick(this, param1View);
                // Same as the title's, so a second view can open the group popup.
                popMenu.show(popAnchorView);
                arrowView.setImageResource(R.drawable.arrow_up_icon);
            }
        });
    }

    /** Counts the tips banner down, one tick a second. */
    private final Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from 6: ticks at 1 to 6 seconds bring it to 0, and the last tick reposts at
            // once, so the banner fades out about six seconds after showTips.
            if (tipsCountdown == 0) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.photo_select_tips_out);
                tipsView.startAnimation(animation);
                tipsView.setVisibility(View.GONE);
            } else {
                tipsCountdown--;
                if (tipsCountdown == 0) {
                    // Reposted with no delay so the hide runs straight after the count reaches
                    // zero.
                    AppInfo.getUIHandler().post(this);
                } else {
                    AppInfo.getUIHandler().postDelayed(this, 1000L);
                }
            }
        }
    };

    @Override
    public BaseFragment getBaseFragment() {
        return this;
    }

    @Override
    public void setRefreshing(boolean refresh) {
        loadingView.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    /** Shows the banner for about five seconds (or hides it). */
    @Override
    public void showTips(boolean visibility, String tips) {
        // Stops any running countdown first, so a second call restarts the timer rather than
        // running two chains at once.
        AppInfo.getUIHandler().removeCallbacks(tipsRunnable);
        if (!visibility) {
            tipsView.setVisibility(View.GONE);
            return;
        }
        tipsView.setText(tips);
        tipsView.setVisibility(View.VISIBLE);
        tipsCountdown = 6;
        AppInfo.getUIHandler().postDelayed(tipsRunnable, 1000L);
    }

    @Override
    public void refresh() {
        // All loading goes through the presenter; this fragment only shows the result when
        // updateDataView is called.
        presenter.loadMedia();
    }

    /**
     * The folder's name, its media, the folders and the Done button with the selected count (with
     * none, Done asks for a pick: see onAlbumSelected).
     */
    @Override
    public void updateDataView() {
        titleView.setText(AlbumBasePresenter.getCurrentGroupName());
        int count = presenter.getSelectedCount();
        // With 3 picked the label is album_done_count formatted with 3; with 0 it falls back to
        // plain album_done.
        doneView.setText(count > 0 ? getString(R.string.album_done_count, count) : getString(R.string.album_done));
        adapter.notifyDataSetChanged();
        popAdapter.notifyDataSetChanged();
        // Waits for a load that has media, so an empty first result still lets the tips show on a
        // later update.
        if (firstLoad && presenter.getMediaCount() > 0) {
            firstLoad = false;
            showTips(true, getString(R.string.album_select_tips));
        }
    }

    /** Drops the grid's spare cells (and their pictures) while the picker is in the background. */
    @Override
    public void onReleaseMemory() {
        // Only cells detached from the grid are dropped; visible cells keep their pictures.
        gridView.getRecycledViewPool().clear();
    }

    /**
     * 相薄分组选择Popup的Adapter
     */
    public class PopAdapter extends BaseAdapter {
        /**
         * Set by initAlbumViews right after construction.
         */
        AlbumBaseFragment fragment;

        class ViewHolder {
            RoundedImageView headerView;
            TextView nameView;

            private ViewHolder() {
            }
        }

        @Override
        public int getCount() {
            // Folder data comes from static presenter methods, so every PopAdapter reads the same
            // shared folder list.
            return AlbumBasePresenter.getGroupCount();
        }

        @Override
        public Object getItem(int position) {
            return AlbumBasePresenter.getGroupInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated and tagged with their holder; reused rows get the default
            // picture back first so an old folder's cover doesn't show while the new one loads.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.fragment.context).inflate(R.layout.select_catalog_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.headerView = (RoundedImageView) convertView.findViewById(R.id.header_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
                //复用时先重置为默认图片
                holder.headerView.setImageResource(R.drawable.defaultpicture);
            }
            final GroupImageInfo info = AlbumBasePresenter.getGroupInfo(index);
            LoadOptions options = new LoadOptions();
            options.failImageResId = R.drawable.defaultpicture;
            options.defaultImageResId = R.drawable.defaultpicture;
            // Folder covers are asked for at 320x320, with the default picture while loading and
            // on failure.
            options.setSize(320, 320);
            options.isThumbnail = true;
            // Video folders take their thumbnail from a media item through ThumbLoader; other
            // folders load their top image straight from its file path.
            if (info.isVideoMediaType()) {
                ThumbLoader.getInstance().loadThumb(info.getChildImageInfo(), holder.headerView, options);
            } else {
                holder.headerView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.getTopImagePath()), options, null);
            }
            // An empty name sets "" so a reused row doesn't keep another folder's name.
            String name = info.getFolderName();
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Switches the presenter to this folder's media by name, then updates the
                    // title, closes the popup and redraws the grid directly, without going through
                    // updateDataView.
                    AlbumBasePresenter.switchGroup(info.getFolderName(), AlbumBasePresenter.getGroupMedia(info.getFolderName()));
                    fragment.titleView.setText(info.getFolderName());
                    fragment.popMenu.hide();
                    fragment.adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
