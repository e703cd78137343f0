/*
 * Slides a view vertically while fading a companion view, then re-places the slid view with new
 * margins and calls the caller's listener. The slide's start callback drives the private fade
 * helper, and its end callback applies margins chosen by type.
 */
package com.bramevo.international.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bramevo.android.core.AppMethods;
import com.bramevo.international.ui.login_register.LoginV2Fragment;

/**
 * 动画工具类
 * @ClassName: CommonAnimationUtils
 */
public class CommonAnimationUtils {

	/**
	 * 淡入淡出动画
	 * @param type 0:隐藏 1:显示
	 */
	private static void startFadeAnimation(final View view, int type) {
		// Types other than 0 or 1 leave this null and start nothing. Fill-after keeps the final
		// alpha, so type 0 leaves the view transparent after 200 ms.
		Animation alphaAnimation = null;
		if (type == 0) {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(200);
		} else if (type == 1) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(400);
		}
		if (null != alphaAnimation) {
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		}
	}

	/**
	 * 移动动画
	 */
	public static void animateSlideOut(
			final View view,
			final View fadeView,
			final int topMargin,
			final int topMarginHide,
			final int fromYDelta,
			final int bottomMargin,
			final int margin,
			final int type,
			final LoginV2Fragment.AniInterface listener) {

		Animation animation = new TranslateAnimation(
				AppMethods.dip2px(0), AppMethods.dip2px(0),
				AppMethods.dip2px(0), AppMethods.dip2px(fromYDelta));
		animation.setDuration(100);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (type == 0) {
					CommonAnimationUtils.startFadeAnimation(fadeView, 0);
				} else if (type == 1) {
					CommonAnimationUtils.startFadeAnimation(fadeView, 1);
				}
				// The view stays hidden for the whole 100 ms move and becomes visible again only
				// at the end, at its new margins.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only width and height are copied from the old params. Type 0 then sets the hide
				// top margin, type 1 the show top margin, and any other type leaves every margin
				// at zero.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
				if (type == 0) {
					params.setMargins(AppMethods.dip2px(margin), AppMethods.dip2px(topMarginHide), AppMethods.dip2px(margin), AppMethods.dip2px(bottomMargin));
				} else if (type == 1) {
					params.setMargins(AppMethods.dip2px(margin), AppMethods.dip2px(topMargin), AppMethods.dip2px(margin), AppMethods.dip2px(bottomMargin));
				}
				view.clearAnimation();
				view.setLayoutParams(params);
				view.setVisibility(View.VISIBLE);
				listener.onAnimationEnd();
			}
		});
		view.startAnimation(animation);
	}
}
