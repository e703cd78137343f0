/*
 * Shows a video's thumbnail in a recycling image view: a known thumbnail file path is loaded
 * directly, a cached drawable keyed by the video path is shown at once, and otherwise a pooled
 * background task looks up the thumbnail file in the media store and also generates a mini bitmap.
 * The bitmap goes into the shared image cache under the video path, so the next call for the same
 * video takes the cached branch. Results are posted back to the view's thread and applied only if
 * the view still belongs to that video.
 */
package com.bramevo.international.ui.feed.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingImageLoader;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.utils.StringDealwith;

/**
 * 视频相册缩略图加载工具
 *
 */
public class VideoThumbLoader {

	private static VideoThumbLoader instance;
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static VideoThumbLoader getInstance() {
		if (instance == null)instance = new VideoThumbLoader();
		return instance;
	}
	
	/**
	 * 设置图片到缓存
	 */
	public void cacheThumbnail(String key, Bitmap value) {
		// Stores a bitmap only when nothing is cached for the key yet and the bitmap is non-null,
		// so an existing entry is never replaced.
		if (null != getCachedThumbnail(key)) {// 本地缓存存在
			
		} else {// 本地缓存不存在
			if (null != value) {
				RecyclingImageLoader.addBitmapToCache(key, value);
			}
		}
	}
	
	/**
	 * 读取图片缓存
	 */
	public Drawable getCachedThumbnail(String key) {
		return RecyclingImageLoader.getDrawableFromCache(key);
	}

	/**
	 * 显示缩略图：已有图片路径或缓存就直接显示，否则在后台查询或生成
	 */
	public void showThumbnail(final ChildImageInfo info, final AutoAttachRecyclingImageView imageView, final LoadOptions options) {
		// Cancels any pending load and shows the placeholder first, so a reused view never keeps
		// showing the previous item's image while this one loads.
		imageView.cancelLoading();
		imageView.setImageResource(R.drawable.defaultpicture);

		if (!StringDealwith.isNullOrEmpty(info.mImagePath)) {
			imageView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.mImagePath), options, null);
		} else if (null == getCachedThumbnail(info.mVideoPath)) {
			ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("showThumbByAsynctack") {
				@Override
				public void run() {
					super.run();
					Cursor cursor = AppInfo.getAppContext().getContentResolver().query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							new String[] { "_data" },
							"video_id=" + info.mId,
							null, null);

					try {
						// When several thumbnail rows match, each pass overwrites the path, so the
						// last row wins.
						if (null != cursor && cursor.moveToFirst()) {
							do {
								info.mImagePath = cursor.getString(0);
							} while (cursor.moveToNext());
						}
					} catch (Exception e) {
						// fall back to generating the thumbnail below
					} finally {
						if (null != cursor) {
							cursor.close();
						}
					}

					// Runs whether or not a file path was found, so the bitmap cache is filled in
					// both cases.
					final Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(AppInfo.getAppContext().getContentResolver(), info.mId,
							MediaStore.Video.Thumbnails.MINI_KIND, null);

					VideoThumbLoader.this.cacheThumbnail(info.mVideoPath, thumbnail);

					imageView.post(new Runnable() {
						@Override
						public void run() {
							// The tag check drops the result when the view has since been rebound
							// to another video; a found file path takes precedence over the
							// generated bitmap.
							if (!StringDealwith.isNullOrEmpty(info.mImagePath) && info.mVideoPath.equals(imageView.getTag())) {
								imageView.loadImage(RecyclingUtils.Scheme.FILE.wrap(info.mImagePath), options, null);
							} else if (info.mVideoPath.equals(imageView.getTag())) {
								imageView.setImageBitmap(thumbnail);
							}
						}
					});
				}
			});
		} else {
			imageView.setImageDrawable(getCachedThumbnail(info.mVideoPath));
		}
	}
}
