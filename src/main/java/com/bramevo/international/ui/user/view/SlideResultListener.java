/*
 * Callback that receives a friend-request status as an int.
 */
package com.bramevo.international.ui.user.view;

public interface SlideResultListener {
    public void onSlideResult(int friendRequestStatus);
}
