/*
 * Shows nearby users in a four-column grid, with an ad banner header that is added only once ads
 * arrive and an upload-avatar prompt above it. A presenter does the loading and reports back
 * through the DistanceContact.View callbacks. A pull-to-refresh runs refreshLocation, which ends
 * in onLocationFinished asking for a reset page of users; scrolling to the end asks for the next
 * page. The mLocationFinished flag is shared by the location callbacks and a 12-second fallback,
 * so the first of them to arrive triggers the load and the later ones do nothing.
 */
package com.bramevo.international.ui.find.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.pulltorefresh.RecyclerviewLoadMoreView;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshBase;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshRecyclerView;
import com.bramevo.international.R;
import com.bramevo.international.customview.BannerLayout;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.find.adapter.DistanceMultiItemAdapter;
import com.bramevo.international.ui.find.contact.DistanceContact;
import com.bramevo.international.ui.find.manager.RecyclerGridLayoutManager;
import com.bramevo.international.ui.find.model.BluedAds;
import com.bramevo.international.ui.find.model.DistanceNearbyUser;
import com.bramevo.international.ui.find.model.MultiBaseItem;
import com.bramevo.international.ui.find.observer.DistanceViewRefreshObserver;
import com.bramevo.international.ui.find.presenter.DistancePresenter;
import com.bramevo.international.ui.home.HomeTabClick;
import com.bramevo.international.ui.user.UploadAvatarManager;
import com.bramevo.international.ui.user.view.SlideResultListener;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Desc 首页交友页面
 */
public class DistanceFragment extends BaseFragment implements View.OnClickListener, DistanceContact.View, DistanceViewRefreshObserver.IDistancesDataRefreshObserver, HomeTabClick.TabClickListener, SlideResultListener {

	private String TAG = DistanceFragment.class.getSimpleName();
	private View mRootView;
	private Context mContext;

	private PullToRefreshRecyclerView mRefreshView;
	private RecyclerView mRecyclerView;
	private DistanceMultiItemAdapter mAdapter;

	private RecyclerGridLayoutManager mLayoutManager;
	/**
	 * The same list instance is handed to the adapter, so the span-size lookup reads the item the
	 * adapter holds at each position.
	 */
	private List<MultiBaseItem> mItems;
	/**
	 * Holds the show_url values already reported for banner impressions. It is cleared on every
	 * onLocationFinished, so each impression is reported again after a refresh.
	 */
	private Set<String> mClickedUrls = new HashSet<>();
	private View mHeaderView;
	private BannerLayout mBannerLayout;
	/**
	 * Tracks whether the banner header is attached to the adapter, so it is added at most once and
	 * removed only when present.
	 */
	private boolean mHeaderAdded = false;

	private View mUploadAvatarLayout, mUploadAvatarRoot;
	private ImageView mUploadAvatarClose;
	private UploadAvatarManager mUploadAvatarManager;
	private boolean mUploadShown;
	private LayoutInflater mInflater;

	private OnShowFindFilterGuideListener mFilterGuideListener;

	private DistanceContact.Presenter mPresenter;
	/**
	 * The pending location-timeout task, kept so that a new refresh or onDestroy can cancel it
	 * before it fires.
	 */
	private Runnable mLocationRunnable;

	/**
	 * False while a refresh waits for a location result; set true by onLocationFinished so that
	 * the other waiting paths skip a second load.
	 */
	private boolean mLocationFinished;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mContext = getActivity();
		// The root view is built once and reused across view re-creation. On reuse it is detached
		// from its old parent, because a view that still has a parent cannot be added to the new
		// container.
		if (mRootView == null) {
			mPresenter = new DistancePresenter(mContext, this);
			mRootView = inflater.inflate(R.layout.fragment_friends, container, false);
			// The order matters: initNearbyUploadAvatar sets mInflater, which initRecyclerView
			// uses, and the presenter must exist before initRecyclerView calls loadAds.
			registerObserver();
			initNearbyUploadAvatar();
			initRecyclerView();
		} else {
			if (mRootView.getParent() != null) {
				((ViewGroup) mRootView.getParent()).removeView(mRootView);
			}
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Registers for taps on the "find" tab each time the page becomes visible; onDestroy
			// removes the listener.
			HomeTabClick.addTabClickListener("find", this, this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void registerObserver() {
		DistanceViewRefreshObserver.getInstance().registerObserver(this);
	}

	private void initNearbyUploadAvatar() {
		mInflater = LayoutInflater.from(mContext);
		mUploadAvatarLayout = mRootView.findViewById(R.id.include_nearby_upload_avatar);
		// Setting even a null listener makes the layout clickable, so taps on the prompt's blank
		// area are consumed instead of reaching the views beneath it.
		mUploadAvatarLayout.setOnClickListener(null);
		mUploadAvatarLayout.setVisibility(View.GONE);
		mUploadAvatarRoot = mUploadAvatarLayout.findViewById(R.id.nearby_upload_avatar_root);
		mUploadAvatarRoot.setOnClickListener(this);
		mUploadAvatarClose = (ImageView) mUploadAvatarLayout.findViewById(R.id.nearby_upload_avatar_close);
		mUploadAvatarClose.setOnClickListener(this);
		mUploadAvatarManager = new UploadAvatarManager(mContext, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HomeTabClick.removeTabClickListener("find", this, this);
		DistanceViewRefreshObserver.getInstance().unregisterObserver(this);
		// Cancels a pending location timeout so that it cannot start a load after the fragment is
		// destroyed.
		if (mLocationRunnable != null) {
			AppInfo.getUIHandler().removeCallbacks(mLocationRunnable);
		}
	}

	private void initRecyclerView() {
		mRefreshView = (PullToRefreshRecyclerView) mRootView.findViewById(R.id.gird_view);
		mRefreshView.setRefreshEnabled(true);
		mRecyclerView = mRefreshView.getRefreshableView();
		mRecyclerView.setClipToPadding(false);
		mRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Each item covers as many of the four columns as its getSpanSize returns; for example, a
		// span of 4 takes a whole row.
		mLayoutManager = new RecyclerGridLayoutManager(mContext, 4);
		mLayoutManager.setNormalSpeed();
		mRecyclerView.setLayoutManager(mLayoutManager);

		if (mItems == null) {
			mItems = new ArrayList<>(48);
		}
		mAdapter = new DistanceMultiItemAdapter(getActivity(), fragmentActive, mItems);
		mAdapter.setSlideResultListener(this);
		mAdapter.setLoadMoreView(new RecyclerviewLoadMoreView());
		mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				mPresenter.loadUsers(false);
			}
		}, mRecyclerView);

		// The header is inflated once with no parent and is attached to the adapter only when
		// showAds receives a non-empty list.
		mHeaderView = mInflater.inflate(R.layout.layout_distance_header, null);
		mBannerLayout = (BannerLayout) mHeaderView.findViewById(R.id.layout_distance_header_banner);
		// The banner's height is 32% of the screen width; for a 1080 px wide screen that is 345.6,
		// truncated to 345 px.
		mBannerLayout.getLayoutParams().height = (int) (AppInfo.screenWidth * 0.32f);

		mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				return mItems.get(position).getSpanSize();
			}
		});
		mRecyclerView.setAdapter(mAdapter);

		// The refresh listener below is attached right after this, so it is already in place when
		// this call runs 500 ms later.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshView.setRefreshing();
			}
		}, 500);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				refreshLocation();
			}
		});
		// Ads are requested only here, once, when the view is set up, and not on every refresh.
		mPresenter.loadAds();
	}

	private void refreshLocation() {
		Log.d(TAG, "定位Log: 附近页面：谷歌或者高德定位： 调用定位更新。。。");
		// Load-more is switched off while a reset load is pending; showNearbyUsers with reset, or
		// showLoading, switches it back on.
		if (mAdapter.isLoadMoreEnable()) {
			mAdapter.setEnableLoadMore(false);
		}

		// If the last location was taken less than 5 × 60 × 1000 = 300000 ms ago, users load at
		// once; for example, a location taken 4 minutes ago loads immediately. A fresh location is
		// still requested below.
		if ((System.currentTimeMillis() - BluedPreferences.getLastLocationTime()) < 5 * 60 * 1000) {// 5分钟之内
			Log.d(TAG, "定位Log: 不需要等定位结果，直接刷新");

			onLocationFinished();
		} else {
			mLocationFinished = false;
		}
		// The timestamp is saved before the request runs, so a refresh within five minutes of this
		// one skips the wait even if this request fails.
		BluedPreferences.setLastLocationTime(System.currentTimeMillis());
		BluedCommonUtils.requestLocation(true, 10, true, new BluedCommonUtils.LocationCommonListener() {
			@Override
			public void onLocationSuccess() {
				if (!mLocationFinished) {
					onLocationFinished();
				}
			}

			@Override
			public void onLocationFailure() {
				if (!mLocationFinished) {
					onLocationFinished();
				}
			}
		});
		// Only the latest refresh's timeout stays scheduled; an earlier one is cancelled first.
		if (mLocationRunnable != null) {
			AppInfo.getUIHandler().removeCallbacks(mLocationRunnable);
		}
		// This is the fallback: after 12000 ms the users load even if the location request has not
		// answered. When the load already ran at once, the flag is set and this does nothing.
		mLocationRunnable = new ThreadPoolRunnable("DistanceFragment_locationRunnable") {
			@Override
			public void run() {
				super.run();
				if (!mLocationFinished) {
					onLocationFinished();
				}
			}
		};
		AppInfo.getUIHandler().postDelayed(mLocationRunnable, 12000);
	}


	private void onLocationFinished() {
		Log.d(TAG, "locationFinish: 定位完，附近页面刷新列表");
		// The flag is set before the load, so any location callback or timeout that arrives later
		// sees it and returns.
		mLocationFinished = true;
		mPresenter.loadUsers(true);

		mClickedUrls.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * When hasMore is true, the current load-more is marked complete and reaching the end can
	 * request another page; when it is false, load-more stays off.
	 */
	@Override
	public void showLoading(boolean hasMore) {
		if (hasMore) {
			mAdapter.setEnableLoadMore(true);
			mAdapter.loadMoreComplete();
		} else {
			mAdapter.setEnableLoadMore(false);
		}
	}

	@Override
	public void showAds(final List<BluedAds> adsList, boolean hasDisplayed) {
		// A null or empty ads list adds no header. Later non-empty lists do not add the header a
		// second time.
		if (!mHeaderAdded && adsList != null && adsList.size() > 0) {
			mAdapter.addHeaderView(mHeaderView, 0, LinearLayout.VERTICAL);
			mHeaderAdded = true;
		}

		// When hasDisplayed is true the banner is hidden, but the header stays attached.
		if (hasDisplayed) {
			mBannerLayout.setVisibility(View.GONE);
		} else {
			mBannerLayout.setVisibility(View.VISIBLE);
			mBannerLayout.setOnBannerItemSelectListener(new BannerLayout.OnBannerItemSelectListener() {
				@Override
				public void onBannerItemSelect(int position) {
					// Banner positions index into adsList, because the image URLs below are built
					// from it in the same order. An impression URL is reported once per refresh
					// cycle.
					String[] show_url = adsList.get(position).show_url;
					if (isValidUrl(show_url) && !mClickedUrls.contains(show_url[0])) {
						CommonHttpUtils.loadUrl(show_url[0]);
						mClickedUrls.add(show_url[0]);
					}
				}
			});

			List<String> urls = new ArrayList<>();
			for (BluedAds mBluedAds : adsList) {
				urls.add(mBluedAds.image);
			}
			mBannerLayout.setViewUrls(urls);
			mBannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
				@Override
				public void onBannerItemClick(int position) {
					// The click URL is reported only when it is valid, but the ad's url page opens
					// in either case.
					String[] click_url = adsList.get(position).click_url;
					if (isValidUrl(click_url)) {
						CommonHttpUtils.loadUrl(click_url[0]);
					}
					WebViewShowInfoFragment.open(getActivity(), adsList.get(position).url);
				}
			});
		}
	}

	/**
	 * Only the first entry of a URL array is ever used, so validity means that the array is
	 * non-null and non-empty and that its first entry is not empty.
	 */
	private boolean isValidUrl(String[] url) {
		return url != null && url.length > 0 && !TextUtils.isEmpty(url[0]);
	}

	/**
	 * Removes the banner header and clears the flag, so a later showAds can attach it again.
	 */
	@Override
	public void showEmptyView() {
		if (mHeaderAdded) {
			mAdapter.removeHeaderView(mHeaderView);
			mHeaderAdded = false;
		}
	}

	@Override
	public void showNearbyUsers(List<DistanceNearbyUser> newFaces, List<DistanceNearbyUser> nearbyLives, List<DistanceNearbyUser> popularLives, boolean reset) {
		mAdapter.updateItems(newFaces, nearbyLives, popularLives, reset);

		// Re-enables the load-more that refreshLocation switched off, once a reset page has
		// arrived.
		if (reset && !mAdapter.isLoadMoreEnable()) {
			Log.d(TAG, "notifyDataSetChanged:true");
			mAdapter.setEnableLoadMore(true);
		}
	}

	/**
	 * Does nothing until the adapter and refresh view exist; otherwise it starts a
	 * pull-to-refresh, which leads to refreshLocation.
	 */
	private void refreshList() {
		if (mAdapter != null && mRefreshView != null) {
			mRefreshView.setRefreshing();
		}
	}


	@Override
	public void showStatus(int status) {
		if (!mUploadShown) { // the upload avatar prompt is shown at most once
			// Status 0 shows the prompt and latches mUploadShown; other values hide it, but only
			// while it has not yet been shown.
			if (status == 0) {
				mUploadShown = true;
				mUploadAvatarLayout.setVisibility(View.VISIBLE);
			} else {
				mUploadAvatarLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void refreshComplete() {
		// Both indicators are closed, because either a pull-to-refresh or a load-more may have
		// started the request.
		mRefreshView.onRefreshComplete();
		mAdapter.loadMoreComplete();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.nearby_upload_avatar_root:
				// Opens the avatar chooser; the prompt hides only after a successful upload.
				mUploadAvatarManager.showAvatarChooser(new UploadAvatarManager.UploadOkCallBack() {
					@Override
					public void onUploadSuccess() {
						if (mUploadAvatarLayout != null) {
							mUploadAvatarLayout.setVisibility(View.GONE);
						}
					}
				});
				break;
			case R.id.nearby_upload_avatar_close:
				// Stores when the prompt was closed, then hides it.
				BluedPreferences.setUploadAvatarCloseTime(System.currentTimeMillis());
				mUploadAvatarLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the upload manager first, so the chooser's picture results reach it.
		mUploadAvatarManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabClick(String event) {
		if ("find".equals(event)) {
			refreshList();
		}
	}

	public void onTabDoubleClick(String event) {
		onTabClick(event);
	}

	public void setFilterGuideListener(OnShowFindFilterGuideListener filterGuideListener) {
		mFilterGuideListener = filterGuideListener;
	}

	/**
	 * When the presenter ends loading, the host is asked to show the filter guide; nothing happens
	 * if no listener is set.
	 */
	@Override
	public void hideLoading() {
		if (mFilterGuideListener != null) {
			mFilterGuideListener.showGuide();
		}
	}

	@Override
	public void hideFilterGuide() {
		if (mFilterGuideListener != null) {
			mFilterGuideListener.hideGuide();
		}
	}

	@Override
	public IRequestHost getRequestHost() {
		return fragmentActive;
	}

	/**
	 * Implemented by the host and set through setFilterGuideListener; the presenter's hideLoading
	 * and hideFilterGuide callbacks drive it.
	 */
	public interface OnShowFindFilterGuideListener {
		public void showGuide();

		public void hideGuide();
	}

	/**
	 * Scrolls a slid-to item toward the middle of the screen, at fast speed for 1000 ms and then
	 * back at normal speed. Items already between the adjusted visible bounds are not scrolled to.
	 */
	@Override
	public void onSlideResult(int position) {
		if (mLayoutManager != null && mRecyclerView != null) {
			mLayoutManager.setFastSpeed();
			postDelayedIfActive(new Runnable() {
				@Override
				public void run() {
					if (mLayoutManager != null) {
						mLayoutManager.setNormalSpeed();
					}
				}
			}, 1000);

			int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
			// Visible positions above 0 are lowered by one before they are compared with position.
			if (firstVisiblePosition > 0) {
				firstVisiblePosition -= 1;
			}
			int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
			if (lastVisiblePosition > 0) {
				lastVisiblePosition -= 1;
			}
			if (position < firstVisiblePosition) { // slide Positon -> top
				// 想将position置于屏幕中间
				int scrollNum = (lastVisiblePosition - firstVisiblePosition - 1) / 2;
				int movePosition = position - scrollNum;
				if (movePosition <= 0) {
					movePosition = 0;
				}

				if (movePosition >= 0) {
					mRecyclerView.smoothScrollToPosition(movePosition);
				}
			} else if (position > (lastVisiblePosition)) { // current is bottom
				// 想将position置于屏幕中间
				int scrollNum = (lastVisiblePosition - firstVisiblePosition + 1) / 2;
				int movePosition = position + scrollNum;


				if (movePosition >= 0) {
					mRecyclerView.smoothScrollToPosition(movePosition);
				}
			}
		}
	}
}
