/*
 * Shows one photo that is revealed only while the user holds a finger on the screen, then closes
 * the page and reports it as burned. launch opens the fragment in a TerminalActivity for a result,
 * and onCreateView reads the path and position, binds views and starts loading the image. Once
 * loading completes, a touch listener reveals the photo on press, and a five-second countdown
 * starts. The page closes on release or when the countdown ends, returning the position to the
 * caller. On load failure it closes without a result.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.FailReason;
import com.bramevo.android.core.imagecache.ImageLoadingListener;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.view.photoview.PhotoViewAttacher;
import com.bramevo.international.R;
import com.bramevo.international.utils.ActivityChangeAnimationUtils;

public class ShowPhotoDestroyFragment extends BaseFragment {
    private AutoAttachRecyclingImageView photoView;
    private PhotoViewAttacher photoAttacher;
    private ProgressBar loadingView;

    private LinearLayout rootLayout;
    private TextView firstText;
    private TextView secondText;
    private FrameLayout photoLayout;
    private TextView photoNum;

    private String photoPath;
    /**
     * The position passed back to the caller in the result intent. It is -1 when the argument is
     * missing, and stays 0 when there are no arguments at all.
     */
    private int burnPosition;
    private View rootView;
    private Context activity;

    private void initViews() {
        photoView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.photo_view);
        loadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        firstText = (TextView) rootView.findViewById(R.id.first_text);
        secondText = (TextView) rootView.findViewById(R.id.second_text);
        photoLayout = (FrameLayout) rootView.findViewById(R.id.photo_layout);
        photoNum = (TextView) rootView.findViewById(R.id.photo_num);

        // The attacher wraps photoView for zoom and pan, and must be updated after each new
        // drawable is set.
        photoAttacher = new PhotoViewAttacher(photoView);
    }

    private void loadPhoto() {
        LoadOptions options = new LoadOptions();
        // Requests the full-size image and turns off in-memory caching for this load.
        options.fullSize = true;
        options.cacheInMemory = false;

        photoView.loadImage(photoPath, options, new ImageLoadingListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onLoadingStarted(String imageUrl, RecyclingImageView view, LoadOptions options) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUrl, RecyclingImageView view, LoadOptions options) {
            }

            @Override
            public void onProgressUpdate(int done, int total) {
            }

            // On failure, the page shows a timeout toast and closes a second later with isBurned
            // false, so the caller gets no OK result.
            @Override
            public void onLoadingFailed(String imageUrl, RecyclingImageView view, LoadOptions options, FailReason failReason) {
                loadingView.setVisibility(View.GONE);
                AppMethods.showToast(AppInfo.getAppContext().getResources().getString(R.string.network_timeout));
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishPage(false);
                    }
                },1000L);
            }

            @Override
            public void onLoadingComplete(String imageUrl, RecyclingImageView view, LoadOptions options, Drawable drawable, boolean isLoadedMemoryCache) {
                loadingView.setVisibility(View.GONE);
                photoView.setImageDrawable(drawable);
                // Refreshes the attacher so it measures the drawable just set, not the
                // placeholder.
                photoAttacher.update();

                firstText.setVisibility(View.VISIBLE);
                secondText.setVisibility(View.VISIBLE);

                // the photo is shown only while the finger is held down
                rootLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Until loading completes no listener is set, so earlier touches do
                        // nothing.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                photoLayout.setVisibility(View.VISIBLE);
                                startCountDown();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                Log.v("ddrb", "ACTION_CANCEL");
                                finishPage(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.v("ddrb", "ACTION_UP");
                                finishPage(true);
                                break;
                            default:
                                break;
                        }
                        // Returning true consumes ACTION_DOWN, which is what makes the view
                        // receive the following UP or CANCEL.
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Counts five seconds on one-second ticks, showing the seconds left in photoNum, then closes
     * the page as burned. Each ACTION_DOWN starts a new timer.
     */
    private void startCountDown() {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adds one to whole seconds so the label counts 5 down to 1. For example, 3999 ms
                // gives count 3 and shows "4".
                long count = (millisUntilFinished / 1000);
                photoNum.setText("" + (count + 1));
                // At count 1, for example 1999 ms, the label shows "2". A later tick with under
                // one second left may not fire, so "1" is posted by hand one second later.
                if (count == 1) {
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            photoNum.setText("1");
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onFinish() {
                // Waits 200 ms after the timer ends before closing, leaving the final label on
                // screen briefly.
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishPage(true);
                    }
                }, 200L);
            }
        }.start();
    }

    /**
     * Does nothing if the fragment is no longer attached to an activity. Otherwise it plays the
     * exit animation and finishes the host activity.
     */
    public void finishPage(boolean isBurned) {
        if (getActivity() != null) {
            ActivityChangeAnimationUtils.applyExitAnimation(getActivity());

            // Only a burned photo sets RESULT_OK with msg_burn_position, so the caller can act on
            // that message position.
            if (isBurned) {
                Intent intent = new Intent();
                intent.putExtra("msg_burn_position", burnPosition);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Packs the path and position under the same keys readArguments uses, then starts the host
     * activity for a result with requestCode.
     */
    public static void launch(BaseFragment fragment, String photoPath, int burnPosition, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("photo_path", photoPath);
        bundle.putInt("msg_burn_position", burnPosition);
        TerminalActivity.initArguments(bundle);
        TerminalActivity.showFragmentForResult(fragment, ShowPhotoDestroyFragment.class, bundle, requestCode);
        ActivityChangeAnimationUtils.applyEnterAnimation(fragment.getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings while
        // the photo is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        activity = getActivity();
        // The view is built and the load started only once. When onCreateView runs again, the
        // existing view is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_photo_destroy, container, false);
            readArguments();
            initViews();
            loadPhoto();
            StatusBarHelper.setStatusBarMode(getActivity(), true);
        } else {
            // A reused view may still be attached to its previous container, and a view can have
            // only one parent, so it is detached before being returned.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Must run before initViews and loadPhoto, because loadPhoto uses photoPath.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            photoPath = bundle.getString("photo_path");
            burnPosition = bundle.getInt("msg_burn_position", -1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
