/*
 * Opens a full-screen photo pager through TerminalActivity, and builds one AlbumDetailFragment per
 * page from its arguments. The photos come from either a URL array or a serialized list of
 * AlbumFlow items. The static show methods pack the photo source, start index, come code and load
 * options into a Bundle. onCreateView reads them back, sizes the pager from whichever source is
 * present and keeps an "n/count" label in step with the selected page. While the fragment exists
 * it is registered with the DetailOperateObserver singleton, and a pair notification whose
 * original state is 0 or 1 finishes the hosting activity with the exit animation.
 */
package com.bramevo.international.ui.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.observer.DetailOperateObserver;
import com.bramevo.international.ui.user.model.AlbumFlow;
import com.bramevo.international.ui.user.model.AlbumForDataTrans;
import com.bramevo.international.utils.ActivityChangeAnimationUtils;

import java.util.ArrayList;

/**
 * Full-screen photos (or a user's album) to swipe through, one AlbumDetailFragment a page. A tap
 * on a photo, or dragging it away, closes the viewer (the pages tell it through
 * DetailOperateObserver).
 */
public class BasePhotoFragment extends BaseFragment implements DetailOperateObserver.IDetailOperateObserver {

    /**
     * Argument keys. Each show overload sets only one of ARG_URLS and ARG_ALBUM, and onCreateView
     * tells the two sources apart by which one is present.
     */
    private static final String ARG_URLS = "urls";
    private static final String ARG_ALBUM = "album";
    private static final String ARG_INDEX = "index";
    private static final String ARG_COME_CODE = "come_code";
    private static final String ARG_OPTIONS = "photo_options";

    /**
     * Holds the 1-based page number over the total. It is hidden when there is a single photo.
     */
    private TextView indexView;

    /**
     * URL source: the array goes into the Bundle as it is, and each entry becomes one page.
     */
    public static void show(Context context, String[] urls, int index, int comeCode, LoadOptions options) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_URLS, urls);
        open(context, args, index, comeCode, options);
    }

    /**
     * Album source: album.data is put into a new ArrayList so it can be stored as a Serializable.
     * Note that options comes before comeCode here, the reverse of the URL overload.
     */
    public static void show(Context context, AlbumForDataTrans album, int index, LoadOptions options, int comeCode) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ALBUM, new ArrayList<>(album.data));
        open(context, args, index, comeCode, options);
    }

    /**
     * Shared tail of both show methods. It adds the index, come code and options to whichever
     * source Bundle it is given, then hosts this fragment in a TerminalActivity.
     */
    private static void open(Context context, Bundle args, int index, int comeCode, LoadOptions options) {
        args.putInt(ARG_INDEX, index);
        args.putInt(ARG_COME_CODE, comeCode);
        args.putSerializable(ARG_OPTIONS, options);
        TerminalActivity.showFragment(context, BasePhotoFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy, so the singleton stops calling this fragment
        // once it is destroyed.
        DetailOperateObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        DetailOperateObserver.getInstance().removeObserver(this);
        super.onDestroy();
    }

    /** Single states 0..5 show or hide a feed's own bars; this viewer has none. */
    @Override
    public void onOperated(int operateState) {
    }

    /** (0, 0): a tap on a photo that is not zoomed; (1, 0): the page was dragged away. */
    @Override
    public void onOperatedPair(int oriOperateState, int operateState) {
        // Only the original state decides; the second value is ignored. The activity checks keep a
        // second notification, such as a tap and a drag in quick succession, from finishing an
        // activity that is already finishing or gone.
        if ((oriOperateState == 0 || oriOperateState == 1) && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
            ActivityChangeAnimationUtils.applyExitAnimation(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_photo, container, false);
        final Bundle args = getArguments();
        final String[] urls = args.getStringArray(ARG_URLS);
        @SuppressWarnings("unchecked")
        final ArrayList<AlbumFlow> album = (ArrayList<AlbumFlow>) args.getSerializable(ARG_ALBUM);
        // The URL array wins when present; otherwise the count is the album list's size.
        final int count = urls != null ? urls.length : album.size();
        // getInt returns 0 when no index was stored, so the pager then opens on the first photo.
        final int start = args.getInt(ARG_INDEX);

        indexView = rootView.findViewById(R.id.photo_index);
        ViewPager pager = rootView.findViewById(R.id.photo_pager);
        // The adapter creates page fragments on demand. Each page gets its own fresh Bundle under
        // plain string keys, not the ARG_ constants.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle page = new Bundle();
                if (urls != null) {
                    page.putString("url", urls[position]);
                } else {
                    page.putSerializable("feed_data", album.get(position));
                }
                page.putInt("come_code", args.getInt(ARG_COME_CODE));
                page.putInt("current_position", position);
                // Every page is told which photo the viewer opened on, as well as its own
                // position.
                page.putInt("start_position", start);
                page.putSerializable("photo_options", args.getSerializable(ARG_OPTIONS));
                AlbumDetailFragment fragment = new AlbumDetailFragment();
                fragment.setArguments(page);
                return fragment;
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        // Covers later swipes. The label for the start page is set directly just below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position, count);
            }
        });
        // Jumps to the requested photo without a swipe. With start 2 and count 5, the label then
        // reads 3/5.
        pager.setCurrentItem(start);
        showIndex(start, count);
        return rootView;
    }

    private void showIndex(int position, int count) {
        // Turns the 0-based position into a 1-based number: position 0 of 4 shows "1/4".
        indexView.setText((position + 1) + "/" + count);
        indexView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }
}
