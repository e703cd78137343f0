/*
 * A comment panel that slides in and then hosts a FeedDetailsFragment for the feed_id it was
 * given. onCreateView registers with FeedReplyObserver, which onDestroy undoes, and reads the id.
 * When the first transition animation ends, isShow becomes true and the details fragment is put
 * into ll_comment. Before that moment, taps on the root view do nothing. After it, a tap on the
 * root removes the details fragment, hides the keyboard and pops the back stack.
 * onVisibilityChanged toggles a 25dp bottom padding on the animated layout.
 */
package com.bramevo.international.ui.feed.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.find.observer.FeedReplyObserver;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 朋友动态评论内容列表Fragment
 */
public class CommentListFragment extends BaseFragment implements FeedReplyObserver.IFeedReplyObserver {

	private LinearLayout animationLayout;
	/**
	 * Stays false until the first animation ends. It stops root taps from closing the panel too
	 * early and stops the details fragment from being added twice.
	 */
	private boolean isShow = false;
	private String feedId = "";
	private int commentIndex = 0;	
	/**
	 * Null until the first animation ends, and set back to null once a root tap removes it.
	 */
	private FeedDetailsFragment detailsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FeedReplyObserver.getInstance().registerObserver(this); 
		// Inflated with a null parent, so the layout params on the layout's root element are not
		// applied.
		View v = inflater.inflate(R.layout.fragment_comment_list, null);
		animationLayout = (LinearLayout) v.findViewById(R.id.ll_comment_animation);
		Bundle args = this.getArguments();
		if (args != null) {
			feedId = args.getString("feed_id");
		}
		
		// A click on the root view counts as a tap outside the comment list and closes the panel.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
                if (isShow) {
                    if(detailsFragment != null){
                        // The details fragment is removed with its own transaction before the pop.
                        getFragmentManager().beginTransaction().remove(detailsFragment).commit();
                        detailsFragment = null;
                    }
                    InputMethodManager inManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inManager != null) {
                        inManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // popBackStackImmediate pops this panel synchronously, within the click.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
			}
		});
		
		return v;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A nextAnim of 0 means the transaction supplied no animation, so the panel's own slide-in
		// or slide-out resource is used.
		if (nextAnim == 0) {
			nextAnim = enter ? R.anim.comment_list_in : R.anim.comment_list_out;
		}
		Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		
		anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
	            // This check runs when any animation ends, whether enter or exit. Only the first
	            // one finds isShow false and builds the details fragment.
	            if (isShow == false) {
	    			detailsFragment = new FeedDetailsFragment();			            
	    			Bundle args = new Bundle();
	    			args.putString("feed_id", feedId);
	                // An empty, newly constructed feed object is passed alongside the id.
	                BluedIngSelfFeed bluedIngSelfFeed = new BluedIngSelfFeed();
	                args.putSerializable("feed_data", bluedIngSelfFeed);
	    			args.putString("from", "user_photo_wall");
		            detailsFragment.setArguments(args);
		            
		            FragmentTransaction ft = getFragmentManager().beginTransaction();
		            VdsAgent.onFragmentTransactionReplace(ft, R.id.ll_comment, detailsFragment, ft.replace(R.id.ll_comment, detailsFragment));
		            ft.commit();
	            }
	            
	            isShow = true;
			}
		});
		
		return anim;
	}
	
	@Override
	public boolean onBackPressed2() {
		// Pops the panel and still returns false.
		boolean ishandle = false;
		getActivity().getSupportFragmentManager().popBackStackImmediate();
		return ishandle;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FeedReplyObserver.getInstance().unregisterObserver(this);
	}
	
	public void clearBottomPadding(){
		animationLayout.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Skipped while detached because dip2px needs a context. For example, 25dp at density 2 is
	 * 50px.
	 */
	public void setBottomPadding() {
		if (getActivity() != null) {
			animationLayout.setPadding(0, 0, 0, DensityUtils.dip2px(getActivity(), 25));
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// Visible clears the bottom padding; not visible restores the 25dp padding.
		if (isVisible) {
			clearBottomPadding();
		} else {
			setBottomPadding();
		}
	}

}
