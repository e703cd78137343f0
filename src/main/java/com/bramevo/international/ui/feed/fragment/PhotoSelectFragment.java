/*
 * Queries the device media store for image and video rows, groups them by parent directory name
 * into an ordered map with an all-photos bucket first, and shows one bucket at a time in a grid
 * through ChildPhotoManager. selectMode, read from the arguments, decides whether the grid offers
 * capped multi-select (FeedPhotoAdapter) or a single tap-to-pick (SinglePhotoAdapter), and how
 * finishing, cancelling and sub-screen results are reported back. Picks live in the
 * SelectPhotoManager singleton; in modes 5 and 7, items carried in from an earlier pick sit in the
 * static selectedPhotos list and count toward maxSelectCount. A folder popup in the title bar, fed
 * by PopAdapter, swaps ChildPhotoManager's list. The grid gets its adapter only in loadPhotos, so
 * nothing is shown until the loader delivers its cursor.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.ImageLoadEngine;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.Houyi;
import com.bramevo.international.R;
import com.bramevo.international.customview.PopMenu;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.manager.ChildPhotoManager;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.ui.feed.model.GroupImageInfo;
import com.bramevo.international.ui.feed.utils.VideoThumbLoader;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.StringDealwith;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object that is cast to
 * Cursor before loadPhotos.
 */
public class PhotoSelectFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    // Containers
    private final int takePhotoType = -1;
    /**
     * Together with takePhotoType, these negative values mark synthetic grid cells in media_type.
     * MediaStore media types are zero or positive, so a marker can never equal a real row's type.
     */
    private final int takeVideoType = -2;
    /**
     * Maps folder name to that folder's items in insertion order. loadPhotos always puts the
     * all-photos bucket in first, so it becomes the first entry of groupList and the fallback
     * folder.
     */
    private LinkedHashMap<String, List<ChildImageInfo>> groupedPhotos = new LinkedHashMap<>();
    /**
     * Rebuilt by buildGroups on every load. It can be null when the map is empty, which is why
     * PopAdapter.getCount checks for null.
     */
    private List<GroupImageInfo> groupList = new ArrayList<>();
    /**
     * Static, so it outlives a single instance until onDestroy clears it. Its size is added to
     * SelectPhotoManager's size whenever a new pick is checked against maxSelectCount.
     */
    public static List<ChildImageInfo> selectedPhotos = new ArrayList<ChildImageInfo>();
    /**
     * Static cap on carried plus new picks. initArguments resets it to 9 on every fresh view, then
     * lowers it to 8 in mode 4 and 6 in mode 7.
     */
    public static int maxSelectCount = 9;

    // Instances
    private Dialog loadingDialog;
    private TextView preView, numView, nextView;
    private LayoutInflater inflater;
    private View titleBar;
    private TextView leftText, centerText, rightText, centerRightText;
    /**
     * Only one of feedAdapter and singleAdapter is created, chosen by selectMode in initViews.
     * Every place that touches them branches on the same mode split, so the other one stays null.
     */
    private FeedPhotoAdapter feedAdapter;
    private PopMenu popMenu;
    private GridView gridView;
    private CheckBox destroySwitch;
    private RelativeLayout bottomView;
    private SinglePhotoAdapter singleAdapter;

    private Context context;

    // Vars
    private int selectMode = 0;
    /**
     * Output file of the system camera capture. It is written to the saved state and read back in
     * onCreateView, so request 0 in onActivityResult still finds the file if the fragment is
     * recreated while the camera is open.
     */
    private String photoPath;
    /**
     * Passed through unchanged to the camera, pager and post screens.
     */
    private String topicDiscussion;
    /**
     * Only used to forward to SendPhotoFragment in mode 4.
     */
    private String msgPath;

    /**
     * Kept across onCreateView calls so the grid and its listeners are built once per instance.
     */
    private View rootView;

    public PhotoSelectFragment() {
    }

    /**
     * Runs when initArguments calls initLoader with id 0. showDialog ignores a null dialog.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        showDialog(loadingDialog);
        // "duration" is given as a raw column name. Each value is read back by name in loadPhotos,
        // so the order here does not matter.
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.SIZE,
                "duration", MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT};
        // The external Files table holds images and videos together, so one query covers both.
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // The selection keeps only image or video rows. Sorting by DATE_ADDED ascending gives
        // oldest first; buildGroups reverses each folder list, so the grid shows newest first.
        CursorLoader loader = new CursorLoader(getActivity(),
                contentUri, projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadPhotos(loader, ((Cursor) data));
    }

    /**
     * Nothing keeps the cursor after loadPhotos, because every value is copied into ChildImageInfo
     * objects, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onDetach() {
        // Drops the folder lists when the fragment detaches. ChildPhotoManager may still hold one
        // of those lists, since setImages was given the map's own list.
        clearGroups();
        super.onDetach();
    }

    /**
     * The isShowing check keeps a second call from showing the dialog twice. The VdsAgent call
     * follows only an actual show.
     */
    public void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * cancel rather than dismiss, so any cancel listener on the dialog also runs before it closes.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public interface PAGE_CODE {
    }

    public interface REQUEST_CODE {
    }

    public interface COME_CODE {
    }

    /**
     * TYPE is stored under "select_photo", which initArguments reads back as selectMode. Opening
     * for a result delivers whatever this fragment passes to setResult to the caller's
     * onActivityResult with requestcode.
     */
    public static void start(BaseFragment fragment, int TYPE, int requestcode) {
        Bundle bundle = new Bundle();
        bundle.putInt("select_photo", TYPE);
        TerminalActivity.showFragmentForResult(fragment, PhotoSelectFragment.class, bundle, requestcode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // On a repeat call the cached view is detached from its old parent first, because a View
        // with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_select_gird, container, false);
            initArguments();
            initPopMenu();
            initTitleBar();
            initViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Restores the camera output path saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("path");
        }
        return rootView;
    }

    /**
     * Order matters: the cap is reset before the mode lowers it, and the loader starts before the
     * views exist, which is why onCreateLoader may see a null dialog.
     */
    private void initArguments() {
        maxSelectCount = 9;
        getLoaderManager().initLoader(0, null, this);
        Bundle data = getArguments();
        if (data != null) {
            topicDiscussion = data.getString("topic_discussion");
            // A missing key gives -1, which matches no case below or in initViews, so the screen
            // falls back to single-pick mode.
            selectMode = data.getInt("select_photo", -1);
            msgPath = data.getString("msg_path", null);
        }
        // Modes 0, 10 and 4 start with an empty pick. Modes 5 and 7 move the caller's earlier
        // picks into selectedPhotos and empty the manager, so the manager then holds only new
        // picks. Example in mode 7: with 2 carried items, the cap of 6 leaves room for 4 new ones.
        switch (selectMode) {
            case 0:
            case 10:
                SelectPhotoManager.getInstance().clear();
                break;
            case 4:
                maxSelectCount = 8;
                SelectPhotoManager.getInstance().clear();
                break;
            case 5:
                selectedPhotos.addAll(SelectPhotoManager.getInstance().getImages());
                SelectPhotoManager.getInstance().clear();
                break;
            case 7:
                maxSelectCount = 6;
                selectedPhotos.addAll(SelectPhotoManager.getInstance().getImages());
                SelectPhotoManager.getInstance().clear();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the loading dialog and binds the bottom bar; the grid adapter is created here but
     * only attached later in loadPhotos.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        gridView = (GridView) rootView.findViewById(R.id.gird_view);
        loadingDialog = CommonMethod.getLoadingDialog(context);
        preView = (TextView) rootView.findViewById(R.id.pre_view);
        numView = (TextView) rootView.findViewById(R.id.num_view);
        nextView = (TextView) rootView.findViewById(R.id.next_view);
        destroySwitch = (CheckBox) rootView.findViewById(R.id.iv_destroy_switch);
        bottomView = (RelativeLayout) rootView.findViewById(R.id.bottom_view);
        // Mode 4 shows the destroy switch and centres the preview label. Modes not listed get the
        // single-pick adapter and no bottom bar, since a tap in that grid finishes the choice
        // directly.
        switch (selectMode) {
            case 4:
                destroySwitch.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) preView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                feedAdapter = new FeedPhotoAdapter();
                hideSelectedInfo();
                break;
            case 0:
            case 10:
                hideSelectedInfo();
                feedAdapter = new FeedPhotoAdapter();
                break;
            case 5:
                feedAdapter = new FeedPhotoAdapter();
                if (SelectPhotoManager.getInstance().getSize() > 0) {
                    showSelectedInfo();
                } else {
                    hideSelectedInfo();
                }
                break;
            case 7:
                hideSelectedInfo();
                feedAdapter = new FeedPhotoAdapter();
                break;
            default:
                singleAdapter = new SinglePhotoAdapter();
                bottomView.setVisibility(View.GONE);
                break;
        }
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The tracking event fires only when at least one new item is picked.
                if (SelectPhotoManager.getInstance().getImages().size() > 0) {
                    CommonHttpUtils.trackRegEvent(null, "tt", "first_album");
                }

                // In mode 4 an empty pick just closes, and a non-empty pick is returned through
                // finishWithSelection. Modes 5 and 7 put the carried items in front of the new
                // ones: carried [A, B] and new [C] become [A, B, C]. Other modes open the post
                // screen with the topic.
                switch (selectMode) {
                    case 4:
                        if (SelectPhotoManager.getInstance().getSize() == 0) {
                            getActivity().finish();
                            return;
                        } else {
                            finishWithSelection();
                        }
                        break;
                    case 5:
                        SelectPhotoManager.getInstance().getImages().addAll(0, selectedPhotos);
                        break;
                    case 7:
                        SelectPhotoManager.getInstance().getImages().addAll(0, selectedPhotos);
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putString("from", PhotoSelectFragment.class.getName());
                        bundle.putString("topic_discussion", topicDiscussion);
                        TerminalActivity.showFragment(context, NewsFeedPostFragment.class, bundle);
                        break;
                }
                // Observers are told to refresh before the activity closes, for every mode that
                // reaches this point.
                PhotosRefreshObserver.getInstance().notifyRefresh();
                getActivity().finish();
            }
        });
        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The pager opens at index 0 only when there is at least one new pick; otherwise
                // the tap does nothing.
                if (SelectPhotoManager.getInstance().getSize() > 0) {
                    PhotoSelectedPagerFragment.show(PhotoSelectFragment.this, 0,
                            selectMode, topicDiscussion);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the user drags or flings and resumed when the grid
                // settles, so cells that fly past do not queue decodes.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        ImageLoadEngine.resume();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoadEngine.pause();
                        break;
                    case SCROLL_STATE_FLING:
                        ImageLoadEngine.pause();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The menu's ListView uses PopAdapter, which reads the groupList field on each call, so the
     * list assigned later in loadPhotos is what it shows.
     */
    private void initPopMenu() {
        ListView menuView = new ListView(context);
        menuView.setDivider(null);
        menuView.setAdapter(new PopAdapter());
        popMenu = new PopMenu(context, menuView);
    }

    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title);
        leftText = (TextView) titleBar.findViewById(R.id.ctt_left);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancelling puts the manager back to what the caller had: modes 5 and 7 refill it
                // with the carried items, and other modes empty it. onBackPressed2 applies the
                // same restore.
                switch (selectMode) {
                    case 5:
                        SelectPhotoManager.getInstance().clear();
                        SelectPhotoManager.getInstance().getImages().addAll(selectedPhotos);
                        break;
                    case 7:
                        SelectPhotoManager.getInstance().clear();
                        SelectPhotoManager.getInstance().getImages().addAll(selectedPhotos);
                        break;
                    default:
                        SelectPhotoManager.getInstance().clear();
                        break;
                }
                PhotosRefreshObserver.getInstance().notifyRefresh();
                getActivity().finish();
            }
        });
        centerText = (TextView) titleBar.findViewById(R.id.ctt_center);
        rightText = (TextView) titleBar.findViewById(R.id.ctt_right);
        centerRightText = (TextView) titleBar.findViewById(R.id.ctt_center_right);
        // INVISIBLE rather than GONE, so the right slot keeps its space in the title layout.
        rightText.setVisibility(View.INVISIBLE);
        centerText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both the title and its arrow open the folder menu under the title bar and switch
                // the arrow icon to its open state. The dismiss listener below switches it back.
                popMenu.show(titleBar);
                centerRightText.setText(context.getResources().getString(R.string.icon_photo_open));
            }
        });
        centerRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popMenu.show(titleBar);
                centerRightText.setText(context.getResources().getString(R.string.icon_photo_open));
            }
        });
        popMenu.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                centerRightText.setText(context.getResources().getString(R.string.icon_photo_close));
            }
        });
    }

    /**
     * Shared by both grid adapters. SinglePhotoAdapter never binds videoDetailsView or
     * videoTimeView, so those stay null in its cells.
     */
    public class ViewHolder {
        public AutoAttachRecyclingImageView thumbView;
        public LinearLayout takePhotoView;
        public LinearLayout takeVideoView;
        public ImageView selectView;
        public LinearLayout videoDetailsView;
        public TextView videoTimeView;
    }

    /**
     * Multi-select grid over ChildPhotoManager's current folder list, which includes any leading
     * take-photo cell at index 0.
     */
    public class FeedPhotoAdapter extends BaseAdapter {
        public FeedPhotoAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return ChildPhotoManager.getInstance().getSize();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the item is fetched from ChildPhotoManager in getView
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled cell keeps its holder in the tag, so the view lookups run only once per
            // inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_photo_select_gird_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.thumbView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.header_view);
                holder.takePhotoView = (LinearLayout) convertView.findViewById(R.id.take_photo_view);
                holder.takeVideoView = (LinearLayout) convertView.findViewById(R.id.take_video_view);
                holder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
                holder.videoDetailsView = (LinearLayout) convertView.findViewById(R.id.ll_video_details);
                holder.videoTimeView = (TextView) convertView.findViewById(R.id.tv_video_time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ChildImageInfo info = ChildPhotoManager.getInstance().getImage(position);
            // A null entry leaves the cell's views as they were and returns it unchanged.
            if (info != null) {
                if (info.media_type == takePhotoType) {
                    holder.takePhotoView.setVisibility(View.VISIBLE);
                    holder.takeVideoView.setVisibility(View.GONE);
                    holder.selectView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.GONE);
                    holder.videoDetailsView.setVisibility(View.GONE);
                    holder.takePhotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The cap counts carried and new picks together. In mode 7, 2 carried
                            // plus 3 new is 5, which is under 6, so the camera opens; at 6 the
                            // toast is shown instead.
                            if ((SelectPhotoManager.getInstance().getSize() + selectedPhotos.size()) < maxSelectCount) {
                                // Modes 0, 10, 5 and 7 open TakePhotoFragment with request 2, and
                                // that result closes this screen. Any other mode uses the system
                                // camera through takePhoto, which is handled as request 0.
                                switch (selectMode) {
                                    case 0:
                                    case 10:
                                        TakePhotoFragment.show(PhotoSelectFragment.this,
                                                2, selectMode, topicDiscussion);
                                        break;
                                    case 5:
                                        TakePhotoFragment.show(PhotoSelectFragment.this, 2,
                                                selectMode, null);
                                        break;
                                    case 7:
                                        TakePhotoFragment.show(PhotoSelectFragment.this, 2,
                                                selectMode, null);
                                        break;
                                    default:
                                        takePhoto();
                                        break;
                                }
                            } else {
                                // The toast text is formatted with the current cap.
                                AppMethods.showToast(String.format(getResources().getString(R.string.max_select_num), maxSelectCount));
                            }
                        }
                    });
                } else if (info.media_type == takeVideoType) {
                    holder.takePhotoView.setVisibility(View.GONE);
                    holder.takeVideoView.setVisibility(View.VISIBLE);
                    holder.selectView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.GONE);
                    holder.videoDetailsView.setVisibility(View.GONE);
                    holder.takeVideoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The video cell only warns while something is picked; with nothing
                            // picked the tap has no effect here.
                            if ((SelectPhotoManager.getInstance().getSize() + selectedPhotos.size()) > 0) {
                                AppMethods.showToast(R.string.photos_video_cant_be_chosen_simultaneously);
                            }
                        }
                    });
                } else {
                    holder.selectView.setVisibility(View.VISIBLE);
                    holder.takePhotoView.setVisibility(View.GONE);
                    holder.takeVideoView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.VISIBLE);
                    holder.videoDetailsView.setVisibility(View.GONE);
                    // The thumbnail view is tagged with the video path, which is null for image
                    // rows.
                    holder.thumbView.setTag(info.mVideoPath);
                    // Thumbnails are requested at 320 by 320 with scaling, and the default picture
                    // serves as both placeholder and failure image.
                    LoadOptions options = new LoadOptions();
                    options.defaultImageResId = R.drawable.defaultpicture;
                    options.failImageResId = R.drawable.defaultpicture;
                    options.setSize(320, 320);
                    options.scaleToSize = true;
                    // An item with a video path gets no select mark. Its thumbnail comes from
                    // VideoThumbLoader, and its duration is shown through formatDuration.
                    if (!StringDealwith.isNullOrEmpty(info.mVideoPath)) {
                        holder.selectView.setVisibility(View.GONE);
                        VideoThumbLoader.getInstance().showThumbnail(info, holder.thumbView, options);
                        holder.videoDetailsView.setVisibility(View.VISIBLE);
                        holder.videoTimeView.setText(CommonMethod.formatDuration(info.mVideoTime));
                    } else {
                        holder.thumbView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.mImagePath), options, null);
                    }

                    holder.thumbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The position passed on is the adapter position, so it counts the
                            // leading take-photo cell when one is present.
                            PhotoPagerFragment.show(PhotoSelectFragment.this, position, selectMode, topicDiscussion);
                        }
                    });
                    // mSelect lives on the shared item object, which loadPhotos adds to both its
                    // folder list and the all-photos list. A pick made in one folder therefore
                    // shows as picked in the other and after scrolling.
                    if (info.mSelect) {
                        holder.selectView.setImageResource(R.drawable.photo_selected);
                    } else {
                        holder.selectView.setImageResource(R.drawable.photo_unselected);
                    }
                    holder.selectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Deselecting removes the item from the manager. The bottom bar then
                            // follows the manager's size only, not the carried items.
                            if (info.mSelect) {
                                info.mSelect = false;
                                SelectPhotoManager.getInstance().removeImage(info);
                                holder.selectView.setImageResource(R.drawable.photo_unselected);
                                if (SelectPhotoManager.getInstance().getSize() > 0) {
                                    showSelectedInfo();
                                } else {
                                    hideSelectedInfo();
                                }
                            } else {
                                // Selecting checks the same combined cap as the camera cell.
                                // animateSelect sets the selected icon itself at the end of its
                                // first step.
                                if ((SelectPhotoManager.getInstance().getSize() + selectedPhotos.size()) < maxSelectCount) {
                                    animateSelect(holder.selectView);
                                    info.mSelect = true;
                                    SelectPhotoManager.getInstance().addImage(info);
                                    showSelectedInfo();

                                } else {
                                    AppMethods.showToast(String.format(getResources().getString(R.string.max_select_num), maxSelectCount));
                                }
                            }

                        }
                    });
                }
            }
            return convertView;
        }

    }

    /**
     * Single-pick grid with no select marks: tapping a media cell picks it at once and routes it
     * by selectMode.
     */
    public class SinglePhotoAdapter extends BaseAdapter {
        public SinglePhotoAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return ChildPhotoManager.getInstance().getSize();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_photo_select_gird_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.thumbView = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.header_view);
                holder.takePhotoView = (LinearLayout) convertView.findViewById(R.id.take_photo_view);
                holder.takeVideoView = (LinearLayout) convertView.findViewById(R.id.take_video_view);
                holder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChildImageInfo info = ChildPhotoManager.getInstance().getImage(position);
            if (info != null) {
                if (info.media_type == takePhotoType) {
                    holder.takePhotoView.setVisibility(View.VISIBLE);
                    holder.takeVideoView.setVisibility(View.GONE);
                    holder.selectView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.GONE);
                    holder.takePhotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The camera cell here always uses the system camera, with no cap
                            // check.
                            takePhoto();
                        }
                    });
                } else if (info.media_type == takeVideoType) {
                    holder.takePhotoView.setVisibility(View.GONE);
                    holder.takeVideoView.setVisibility(View.VISIBLE);
                    holder.selectView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.GONE);
                } else {
                    holder.selectView.setVisibility(View.GONE);
                    holder.takePhotoView.setVisibility(View.GONE);
                    holder.takeVideoView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.VISIBLE);
                    // A recycled cell may still have an image request in flight, so it is
                    // cancelled before the video thumbnail is set; otherwise a late load could
                    // replace it. The micro thumbnail is fetched by row id on the calling thread.
                    if (!StringDealwith.isNullOrEmpty(info.mVideoPath)) {
                        holder.thumbView.cancelLoading();
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(),
                                info.mId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        holder.thumbView.setImageBitmap(bitmap);
                    } else {
                        LoadOptions options = new LoadOptions();
                        options.defaultImageResId = R.drawable.defaultpicture;
                        options.failImageResId = R.drawable.defaultpicture;
                        options.setSize(320, 320);
                        options.scaleToSize = true;
                        holder.thumbView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.mImagePath), options, null);
                    }
                    holder.thumbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Mode 4 and mode 11 open the send screen, and other modes except 6
                            // open the crop screen; all of these use request 22, whose result
                            // onActivityResult passes back to the caller. Mode 6 returns the path
                            // at once under "photo_path".
                            switch (selectMode) {
                                case 4:
                                    SendPhotoFragment.show(PhotoSelectFragment.this,
                                            info.mImagePath, 22, msgPath);
                                    break;
                                case 6:
                                    Intent intent = new Intent();
                                    intent.putExtra("photo_path", info.mImagePath);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    break;
                                case 11:
                                    SendPhotoFragment.showWithType(PhotoSelectFragment.this, info.mImagePath, 22, selectMode);
                                    break;
                                default:
                                    ClipPhotoFragment.startClipPhoto(PhotoSelectFragment.this, selectMode, info.mImagePath, 22);
                                    break;
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Rows of the folder popup: a cover image and folder name for each entry of groupList.
     */
    public class PopAdapter extends BaseAdapter {
        public PopAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // groupList is null when buildGroups found no folders.
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_photo_select_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.headerView = (RoundedImageView) convertView.findViewById(R.id.header_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row is reset to the default picture so its old cover does not show
                // while the new one loads.
                holder.headerView.setImageResource(R.drawable.defaultpicture);
            }
            final GroupImageInfo info = groupList.get(position);
            LoadOptions options = new LoadOptions();
            options.defaultImageResId = R.drawable.defaultpicture;
            options.failImageResId = R.drawable.defaultpicture;
            options.setSize(320, 320);
            options.scaleToSize = true;
            // The cover is the folder's first item after buildGroups reversed it, which is the
            // newest row; it was recorded before the take-photo cell was inserted.
            holder.headerView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.getTopImagePath()), options, null);
            if (!TextUtils.isEmpty(info.getFolderName())) {
                holder.nameView.setText(info.getFolderName());
            } else {
                holder.nameView.setText("");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The grid switches to the chosen folder's list, found by name in
                    // groupedPhotos. The name is stored in preferences so the next load opens this
                    // folder again. The adapter is notified using the same mode split as
                    // initViews.
                    ChildPhotoManager.getInstance().setImages(groupedPhotos.get(info.getFolderName()));
                    centerText.setText(info.getFolderName());
                    BluedPreferences.setLastPhotoFolder(info.getFolderName());
                    popMenu.hide();
                    switch (selectMode) {
                        case 0:
                        case 4:
                        case 10:
                            feedAdapter.notifyDataSetChanged();
                            break;
                        case 5:
                            feedAdapter.notifyDataSetChanged();
                            break;
                        case 7:
                            feedAdapter.notifyDataSetChanged();
                            break;
                        default:
                            singleAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
            return convertView;
        }

        /**
         * Shadows the outer ViewHolder; it only holds the cover and name views of a popup row.
         */
        class ViewHolder {
            RoundedImageView headerView;
            TextView nameView;
        }
    }

    /**
     * Turns each map entry into a GroupImageInfo and, as a side effect, edits the map's lists in
     * place. Returns null for an empty map.
     */
    private List<GroupImageInfo> buildGroups(LinkedHashMap<String, List<ChildImageInfo>> groupedPhotos) {
        List<GroupImageInfo> listGroup = null;
        if (groupedPhotos.size() == 0) {
            listGroup = null;
        } else {
            listGroup = new ArrayList<>();
            Iterator<Map.Entry<String, List<ChildImageInfo>>> group = groupedPhotos.entrySet().iterator();
            while (group.hasNext()) {
                GroupImageInfo groupInfo = new GroupImageInfo();
                Map.Entry<String, List<ChildImageInfo>> groupItem = group.next();
                String groupName = groupItem.getKey();
                List<ChildImageInfo> groupImgs = groupItem.getValue();
                //这里反序一下
                Collections.reverse(groupImgs);
                // Name, count and cover are taken before the take-photo cell is inserted, so the
                // count covers real rows only. Example: rows added at t1, t2 and t3 become [t3,
                // t2, t1] with count 3 and cover t3.
                groupInfo.setFolderName(groupName);
                groupInfo.setImageCounts(groupImgs.size());
                if (groupImgs.size() > 0) {
                    ChildImageInfo info = groupImgs.get(0);
                    groupInfo.setTopImagePath(info.mImagePath);
                }
                ChildImageInfo info = null;
                // leading "take photo" cell for modes that offer the camera
                if (selectMode != 4 && selectMode != 11) {
                    info = new ChildImageInfo();
                    info.media_type = takePhotoType;
                    groupImgs.add(0, info);
                }
                listGroup.add(groupInfo);
            }
        }
        return listGroup;
    }

    /**
     * Three scale steps chained through end listeners, all pivoting on the view's centre: 1.0 to
     * 1.1 over 200 ms, then the selected icon is set and it scales 0.5 to 1.1 over 100 ms, then
     * 1.1 to 1.0 over 50 ms, for 350 ms in all.
     */
    private void animateSelect(final ImageView imageView) {
        ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(200);
        final ScaleAnimation animation2 = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(100);
        final ScaleAnimation animation3 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation3.setDuration(50);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageResource(R.drawable.photo_selected);
                imageView.startAnimation(animation2);
            }
        });
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(animation3);
            }
        });
        imageView.startAnimation(animation1);
    }

    /**
     * The number shown is the manager's size only, so carried items in modes 5 and 7 are not
     * counted. The next button and the destroy switch become usable.
     */
    private void showSelectedInfo() {
        numView.setVisibility(View.VISIBLE);
        destroySwitch.setEnabled(true);
        preView.setTextColor(getResources().getColor(R.color.color_D66BF2));
        numView.setText("" + SelectPhotoManager.getInstance().getSize());
        nextView.setText(getString(R.string.photo_end));
        nextView.setEnabled(true);
        nextView.setTextColor(getResources().getColor(R.color.color_E030E3));
    }

    /**
     * Disables the next button. In mode 4 the destroy switch is also disabled and unchecked, so it
     * is always off while nothing is picked.
     */
    private void hideSelectedInfo() {
        numView.setVisibility(View.GONE);
        preView.setTextColor(getResources().getColor(R.color.feed_preview_default));
        nextView.setText(getString(R.string.photo_end));
        nextView.setEnabled(false);
        nextView.setTextColor(getResources().getColor(R.color.feed_preview_default));
        if (selectMode == 4) {
            destroySwitch.setEnabled(false);
            destroySwitch.setChecked(false);
        }
    }

    private void takePhoto() {
        // The returned path is kept so request 0 in onActivityResult can read the captured file.
        photoPath = BluedCommonUtils.takePhoto(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the camera path across recreation; onCreateView reads it back under the same key.
        outState.putString("path", photoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed2() {
        // RESULT_OK is set even on back. The manager is then restored the same way as in the
        // title's left button.
        this.getActivity().setResult(Activity.RESULT_OK);
        switch (selectMode) {
            case 5:
                SelectPhotoManager.getInstance().clear();
                SelectPhotoManager.getInstance().getImages().addAll(selectedPhotos);
                break;
            case 7:
                SelectPhotoManager.getInstance().clear();
                SelectPhotoManager.getInstance().getImages().addAll(selectedPhotos);
                break;
            default:
                SelectPhotoManager.getInstance().clear();
                break;
        }
        PhotosRefreshObserver.getInstance().notifyRefresh();
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen may still have changed the selection, so the grid and bottom bar
        // are refreshed. super is reached only on the non-cancel path.
        if (resultCode == Activity.RESULT_CANCELED) {
            refreshAdapters();
        } else {
            switch (requestCode) {
                case 0:
                    // A camera capture in modes 0 and 10 is passed to Houyi, given a blank
                    // description through RecyclingUtils, and added as a picked item. It goes at
                    // index 1 of both the shown list and the title's folder list, right after the
                    // take-photo cell; the "nophoto" list is used when the title names no known
                    // folder.
                    switch (selectMode) {
                        case 0:
                        case 10:
                            Houyi.getInstance().load(photoPath, null).run();
                            RecyclingUtils.saveFileDescription(photoPath, "");
                            ChildImageInfo info = new ChildImageInfo();
                            info.mImagePath = photoPath;
                            info.mSelect = true;
                            ChildPhotoManager.getInstance().insertImage(1, info);
                            SelectPhotoManager.getInstance().addImage(info);

                            String groupName = centerText.getText().toString();
                            List<ChildImageInfo> groupImages = groupedPhotos.get(groupName);
                            if (groupImages == null) {
                                groupImages = groupedPhotos.get("nophoto");
                            }
                            groupImages.add(1, info);
                            refreshAdapters();
                            break;
                        // Mode 4 sends the new shot to the send screen and mode 6 returns its path
                        // directly; other modes crop it, and request 22 carries that result back.
                        case 4:
                            SendPhotoFragment.show(PhotoSelectFragment.this, photoPath,
                                    22, msgPath);
                            break;
                        case 6:
                            Intent intent = new Intent();
                            intent.putExtra("photo_path", photoPath);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            break;
                        default:
                            ClipPhotoFragment.startClipPhoto(PhotoSelectFragment.this, selectMode, photoPath,
                                    22);
                            break;
                    }
                    break;
                case 22:
                    // Results from the send or crop screens are passed to the caller unchanged.
                    if (data != null) {
                        this.getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                    break;
                case 1:
                    if (data != null) {
                        // The pager reports page_state: 0 refreshes the grid, and 1 finishes, with
                        // mode 4 returning the picks through finishWithSelection.
                        int state = data.getIntExtra("page_state", 0);
                        if (state == 0) {
                            refreshAdapters();
                        } else if (state == 1) {
                            switch (selectMode) {
                                case 4:
                                    finishWithSelection();
                                    break;
                                default:
                                    getActivity().finish();
                                    break;
                            }
                        }
                    }
                    break;
                case 2:
                    // Any non-cancelled result from TakePhotoFragment closes this screen.
                    getActivity().finish();
                    break;
                case 24:
                    if (data != null) {
                        String videoPic = data.getStringExtra("video_pic");
                        String videoPath = data.getStringExtra("video_path");
                        data.getIntExtra("destroy_switch", 0);

                        // Modes 0 and 10 open the post screen with the video and topic, mode 5
                        // returns the video extras, and other modes ignore the result.
                        switch (selectMode) {
                            case 0:
                            case 10:
                                Bundle bundle = new Bundle();
                                bundle.putString("from", PhotoSelectFragment.class.getName());
                                bundle.putString("topic_discussion", topicDiscussion);
                                bundle.putString("video_path", videoPath);
                                bundle.putString("video_pic", videoPic);
                                TerminalActivity.showFragment(context, NewsFeedPostFragment.class, bundle);
                                getActivity().finish();
                                break;
                            case 5:
                                Intent intent = new Intent();
                                intent.putExtra("video_path", videoPath);
                                intent.putExtra("video_pic", videoPic);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 25:
                    // The video result is repackaged with "video_is" set to 1, and the caller
                    // reads these exact keys, including "video_weight".
                    Intent intent = new Intent();
                    intent.putExtra("video_is", 1);
                    intent.putExtra("video_pic", data.getStringExtra("video_pic"));
                    intent.putExtra("video_path", data.getStringExtra("video_path"));
                    intent.putExtra("video_duration", data.getLongExtra("video_duration", 0));
                    intent.putExtra("video_weight", data.getIntExtra("video_weight", 0));
                    intent.putExtra("video_height", data.getIntExtra("video_height", 0));

                    this.getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * intent key名为 photo_path_array 类型为 String List
     * intent key名为 photo_width_array 类型为 Int List
     * intent key名为 photo_height_array 类型为 Int List
     */
    private void finishWithSelection() {
        // The destroy switch is sent as 1 or 0. The three lists are parallel in manager order, so
        // index i of each describes the same photo.
        boolean isDestroy = destroySwitch.isChecked();
        int destroySwitchInt = isDestroy ? 1 : 0;
        List<ChildImageInfo> photos = SelectPhotoManager.getInstance().getImages();
        Intent data = new Intent();
        data.putExtra("destroy_switch", destroySwitchInt);
        ArrayList<String> photo_path_array = new ArrayList<>();
        ArrayList<Integer> photo_width_array = new ArrayList<>();
        ArrayList<Integer> photo_height_array = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            ChildImageInfo data2 = photos.get(i);
            photo_path_array.add(data2.mImagePath);
            // Dimensions from the media store are used only when both are non-zero. Width 0 with
            // height 1080 falls back to reading the file, where size[0] is the width and size[1]
            // the height.
            if (data2.width != 0 && data2.height != 0) {
                photo_height_array.add(data2.height);
                photo_width_array.add(data2.width);
            } else {
                int[] size = ImageUtils.getImageSize(data2.mImagePath);
                photo_width_array.add(size[0]);
                photo_height_array.add(size[1]);
            }
        }
        // The manager is emptied only after the paths were copied into the new lists.
        SelectPhotoManager.getInstance().clear();
        data.putExtra("photo_path_array", photo_path_array);
        data.putExtra("photo_width_array", photo_width_array);
        data.putExtra("photo_height_array", photo_height_array);
        data.putExtra("destroy_switch", destroySwitchInt);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Only the multi-select adapter is notified; the bottom bar is then set from the manager's
     * size.
     */
    private void refreshAdapters() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        if (SelectPhotoManager.getInstance().getSize() > 0) {
            showSelectedInfo();
        } else {
            hideSelectedInfo();
        }
    }

    public void loadPhotos(Loader<Cursor> loader, Cursor data) {
        // Each load starts from an empty map, and the all-photos bucket is added first so it keeps
        // the first position.
        groupedPhotos.clear();
        if (data != null) {
            ArrayList<ChildImageInfo> captureImages = new ArrayList<ChildImageInfo>();
            groupedPhotos.put(context.getResources().getString(R.string.all_photos), captureImages);
            while (data.moveToNext()) {
                String imagePath = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                int mediatype = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                long mId = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                long duration = data.getLong(data.getColumnIndexOrThrow("duration"));
                long fileSize = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                int width = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH));
                int height = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT));
                // Rows are skipped when the path is empty, when it contains ".gif" anywhere (so
                // "a.gif.jpg" is skipped too), or when the media type is 3.
                if (StringDealwith.isNullOrEmpty(imagePath) || imagePath.contains(".gif") || mediatype == 3) continue;
                String folderName;
                try {
                    // The folder is the last directory name: "/sdcard/DCIM/Camera/a.jpg" gives
                    // "Camera". Two directories with the same last name share one bucket. If the
                    // path has no parent, the row is skipped.
                    folderName = new File(imagePath).getParentFile().getName();
                } catch (Exception e) {
                    continue;
                }
                // A row already picked keeps its picked object, so the grid and the manager agree.
                ChildImageInfo kept = findSelected(imagePath);
                if (!groupedPhotos.containsKey(folderName)) {
                    List<ChildImageInfo> folderImages = new ArrayList<>();
                    // An already-picked item is reused with its fields overwritten from the row,
                    // so its mSelect flag survives a reload.
                    ChildImageInfo imageInfo = kept != null ? kept : new ChildImageInfo();
                    imageInfo.mId = mId;
                    imageInfo.media_type = mediatype;
                    imageInfo.mSize = fileSize;
                    imageInfo.width = width;
                    imageInfo.height = height;
                    if (mediatype == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        imageInfo.mVideoPath = imagePath;
                        imageInfo.mSize = fileSize;
                        imageInfo.mVideoTime = duration;
                    } else {
                        imageInfo.mImagePath = imagePath;
                    }
                    folderImages.add(imageInfo);
                    groupedPhotos.put(folderName, folderImages);
                    // The same object goes into its folder list and into the all-photos list, so
                    // both share one selection state.
                    groupedPhotos.get(context.getResources().getString(R.string.all_photos)).add(imageInfo);
                } else {
                    // 有同名
                    ChildImageInfo imageInfo = kept != null ? kept : new ChildImageInfo();
                    imageInfo.mId = mId;
                    imageInfo.media_type = mediatype;
                    imageInfo.mSize = fileSize;
                    imageInfo.width = width;
                    imageInfo.height = height;
                    if (mediatype == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        imageInfo.mVideoPath = imagePath;
                        imageInfo.mVideoTime = duration;
                    } else {
                        imageInfo.mImagePath = imagePath;
                    }
                    groupedPhotos.get(folderName).add(imageInfo);
                    groupedPhotos.get(context.getResources().getString(R.string.all_photos)).add(imageInfo);
                }
            }
        }
        // A cursor with no usable rows still leaves the empty all-photos bucket in the map, so a
        // group is built; the "nophoto" branch below runs only when the cursor is null.
        groupList = buildGroups(groupedPhotos);
        if (groupList != null && groupList.size() > 0) {
            // The folder chosen last time is reopened if it still exists and is non-empty;
            // otherwise the first group, the all-photos bucket, is shown.
            String lastShow = BluedPreferences.getLastPhotoFolder();
            List<ChildImageInfo> groupImages = groupedPhotos.get(lastShow);
            if (groupImages != null && groupImages.size() > 0) {
                centerText.setText(lastShow);
                ChildPhotoManager.getInstance().setImages(groupImages);
            } else {
                centerText.setText(groupList.get(0).getFolderName());
                ChildPhotoManager.getInstance().setImages(groupedPhotos.get(groupList.get(0).getFolderName()));
            }
        } else {
            //如果没有任何照片
            List<ChildImageInfo> noPhoto = new ArrayList<>();
            ChildImageInfo info = new ChildImageInfo();
            info.media_type = takePhotoType;
            noPhoto.add(info);
            groupedPhotos.put("nophoto", noPhoto);
            ChildPhotoManager.getInstance().setImages(groupedPhotos.get("nophoto"));
            centerRightText.setVisibility(View.GONE);
        }
        // The adapter is attached here rather than in initViews, so the grid stays empty until the
        // cursor is loaded.
        switch (selectMode) {
            case 0:
            case 4:
            case 10:
                gridView.setAdapter(feedAdapter);
                break;
            case 5:
                gridView.setAdapter(feedAdapter);
                break;
            case 7:
                gridView.setAdapter(feedAdapter);
                break;
            default:
                // 其他选择一张照片
                gridView.setAdapter(singleAdapter);
                break;
        }
        // Ends the loading state whichever branch ran above.
        dismissDialog(loadingDialog);
    }

    /**
     * Linear scan of the manager's picks, matching on mImagePath. path is non-empty here because
     * loadPhotos skips empty paths first.
     */
    private ChildImageInfo findSelected(String path) {
        for (ChildImageInfo selected : SelectPhotoManager.getInstance().getImages()) {
            if (path.equals(selected.mImagePath)) {
                return selected;
            }
        }
        return null;
    }

    /**
     * Empties the folder map only, without touching ChildPhotoManager or SelectPhotoManager.
     */
    public void clearGroups() {
        if (groupedPhotos != null) {
            if (groupedPhotos.size() > 0) {
                groupedPhotos.clear();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.v("ddrb", "onDestroy");
        // Clearing the static list lets the next instance start with no carried items. Loader 0,
        // started in initArguments, is destroyed after the popup is hidden.
        selectedPhotos.clear();
        RecyclingImageLoader.clearMemoryCache();
        super.onDestroy();
        if (popMenu != null) {
            popMenu.hide();
        }
        getLoaderManager().destroyLoader(0);
    }
}
