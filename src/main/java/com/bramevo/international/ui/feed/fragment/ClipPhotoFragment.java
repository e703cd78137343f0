/*
 * Shows a chosen photo in a crop layout, scaled to a target size and turned to match its EXIF
 * rotation, and hands the cropped image back to the caller. startClipPhoto frees cached images,
 * packs the path and type into arguments and opens the fragment for a result. onCreateView
 * inflates the view once, reading the arguments before initViews because the type decides the
 * frame padding and the target size. Done writes the crop to a cache file and returns both the
 * original and the new path with RESULT_OK. The left title button only finishes the activity and
 * sets no result.
 */
package com.bramevo.international.ui.feed.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.MemoryRequest;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.customview.ClipImageLayout;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ClipPhotoFragment extends BaseFragment{
	private Context activity;
	private View rootView;
	
    /**
     * Frees cached images before the full photo is decoded in initViews, then opens the fragment
     * so the result goes back to from with requestCode.
     */
    public static void startClipPhoto(BaseFragment from, int type, String photoPath, int requestCode) {
    	MemoryRequest.getInstance().releaseMemory();
        Bundle bundle = new Bundle();
        bundle.putString("photo_path", photoPath);
        bundle.putInt("select_photo", type);
        TerminalActivity.initArguments(bundle);
        //从哪来
        TerminalActivity.showFragmentForResult(from, ClipPhotoFragment.class, bundle, requestCode);
    }
    
	private View titleBar;
	private TextView leftText;
	private TextView centerText;
	private ImageView rightImage;
	private TextView doneView;
	private ClipImageLayout clipImageLayout;

    private String photoPath;
	private int selectPhoto;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// The root view is kept across view recreation. When it is reused, it is first detached
		// from its old parent, because a view with a parent cannot be added again and the
		// container would throw IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_clip_photo, container, false);
			readArguments();
			initViews();
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				if (parent != null) {
					parent.removeView(rootView);
				}
			}
		}
		return rootView;
	}


	/**
	 * Without arguments photoPath stays null and selectPhoto stays 0, so neither padding branch
	 * runs and the default clip size is used.
	 */
	private void readArguments() {
		Bundle argument = getArguments();
        if (argument != null) {
        	photoPath = argument.getString("photo_path");
        	selectPhoto = argument.getInt("select_photo");
		}
	}

	private void initViews() {
		titleBar = rootView.findViewById(R.id.title);
		leftText = (TextView) titleBar.findViewById(R.id.ctt_left);
		centerText = (TextView) titleBar.findViewById(R.id.ctt_center);
		rightImage = (ImageView) titleBar.findViewById(R.id.ctt_right);
		doneView = (TextView) rootView.findViewById(R.id.done_view);
		rightImage.setVisibility(View.GONE);
		doneView.setVisibility(View.VISIBLE);
		
		// The padding centres the crop frame vertically. For type 8 with a 1920px screen and 198dp
		// at density 3 (594px), it is (1920 - 594) / 2 = 663px. For type 9 on 1080x1920 it is
		// (1920 - 1080) / 2 = 420px, which leaves a square band.
		int verticalPadding = 0;
		clipImageLayout = (ClipImageLayout)rootView.findViewById(R.id.id_clipImageLayout);
		if(selectPhoto == 8){
			verticalPadding = (AppInfo.screenHeight - DensityUtils.dip2px(activity, 198))/2;
			clipImageLayout.setVerticalPadding(verticalPadding);
		}
		if(selectPhoto == 9){
			verticalPadding = (AppInfo.screenHeight - AppInfo.screenWidth)/2;
			clipImageLayout.setVerticalPadding(verticalPadding);
		}
		
		// The rotation is read from the original file and applied after scaling, so the target
		// width and height refer to the unrotated image.
		int degree = ImageUtils.getExifRotation(photoPath);
		// Index 0 is the width and index 1 the height; a non-numeric entry throws
		// NumberFormatException here.
		String [] parSizeStrings = ImageUtils.getImageSizeStrings(photoPath);
		int newWidth = 0, newHeight = 0;
		int[] options;
		if(selectPhoto == 8){
			// For type 8 the target size is fitted to the 198dp band minus the status bar height;
			// other types use the default fit.
			options = CommonMethod.getClipSize(Integer.valueOf(parSizeStrings[0]),Integer.parseInt(parSizeStrings[1]), DensityUtils.dip2px(activity, 198) - DensityUtils.getStatusBarHeight(getActivity()));//根据图片高宽获取需要的宽高
		}else{
			options = CommonMethod.getDefaultClipSize(Integer.valueOf(parSizeStrings[0]),Integer.parseInt(parSizeStrings[1]));//根据图片高宽获取需要的宽高
		}
		newWidth = options[0];
		newHeight = options[1];
		int maxSide;
		if (newWidth>newHeight) {//裁剪区域较长的一边
			maxSide = newWidth;
		} else {
			maxSide = newHeight;
		}
		
        Bitmap resBitmap = null;        
        // The image is decoded with subsampling bounded by 1080, then scaled to the exact target.
        // The intermediate is recycled only when createScaledBitmap returned a new object, because
        // it returns the same instance when the size already matches.
        Bitmap oldbmp = ImageUtils.decodeSampledBitmap(photoPath, 1080);
        Log.v("ddrb", "resBitmap = " + oldbmp);
        if (null != oldbmp) {
            try {
                resBitmap = Bitmap.createScaledBitmap(oldbmp,newWidth, newHeight, true);
                if (resBitmap != oldbmp && (resBitmap != null)) {
                    oldbmp.recycle();
                    oldbmp = resBitmap;
                }
                // If rotateBitmap returns null or the same object, the unrotated bitmap is kept
                // and not recycled.
                if (0 != degree) {//旋转相应的角度
                    resBitmap = ImageUtils.rotateBitmap(degree, oldbmp);
                    if (resBitmap != oldbmp && (resBitmap != null)) {
                        oldbmp.recycle();
                    } else {
                        resBitmap = oldbmp;
                    }
                } else {
                    resBitmap = oldbmp;
                }
            } catch (OutOfMemoryError e) {
            	resBitmap = oldbmp;
            	MemoryRequest.getInstance().releaseMemory();
            }
            clipImageLayout.setImageBitmap(resBitmap);
        } else {
        	AppMethods.showToast(R.string.imagefailed_exception);
        	MemoryRequest.getInstance().releaseMemory();
        }

		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				getActivity().finish();
			}
		});
		
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Bitmap bitmap = null;
				try {
					// A null crop shows a toast and returns early, leaving the screen open for
					// another try.
					bitmap = clipImageLayout.clip();
					if(bitmap==null){
			        	AppMethods.showToast(R.string.imagefailed_exception);
			        	MemoryRequest.getInstance().releaseMemory();
			        	return ;
					}
	        		String filePath = RecyclingUtils.getCacheFilePath("photo");
	        		RecyclingUtils.writeString(filePath, "");
	        		// The crop is saved at quality 100 and then recycled, because only the file
	        		// path goes back to the caller.
	        		ImageUtils.compressBitmapToFile(bitmap, filePath, 100);	        		
	        		if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					Intent intent = new Intent();
					intent.putExtra("original_photo_path", photoPath);
					intent.putExtra("photo_path", filePath);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
        		} catch (Exception e) {
        			Log.e("ClipPhotoFragment", "save clipped photo failed", e);
        			if (bitmap != null && !bitmap.isRecycled()) {
        				bitmap.recycle();
        			}
        			AppMethods.showToast(R.string.imagefailed_exception);
        		}
			}
		});
	}
}
