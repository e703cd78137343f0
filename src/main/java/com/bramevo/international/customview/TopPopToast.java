/*
 * Shows a hint text as a toast pinned to the top of an activity. Tapping the content calls the
 * listener and dismisses the toast. Dragging the handle moves the toast up by changing its top
 * margin, and on release it either animates off the top and dismisses or animates back to rest.
 * onPrepareView and the touch handler use the view that onCreateView stores, so they rely on
 * onCreateView having run first.
 */
package com.bramevo.international.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.similarity.view.SuperToast.SuperActivityToast;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TopPopToast extends SuperActivityToast {
    private String text;

    private Context context;

    /**
     * Called on each tap of the content area, before dismissal.
     */
    private OnButtonClickListener listener;

    /**
     * Set in onCreateView; read by onPrepareView and the drag handler.
     */
    private View view;

    public TopPopToast(@NonNull Context context, String text, OnButtonClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public View onCreateView(@NonNull Context context, LayoutInflater inflater) {
        // The context is cast to Activity here. Inflating against the content root with
        // attachToRoot false gives the view layout params from that parent without adding it.
        view = inflater.inflate(R.layout.pop_followed_live_hint, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        return view;
    }

    @Override
    public void onPrepareView() {
        view.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view.findViewById(R.id.tv_content)).setText(text);

        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        // The content row is stretched to the full screen width in pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
        params.width = screenWidth;
        ll_content.setLayoutParams(params);
        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onClick();
                TopPopToast.this.dismiss();
            }
        });
        view.findViewById(R.id.live_hint_drag_handle).setOnTouchListener(new View.OnTouchListener() {
            // Becomes true only when a release crosses the dismiss threshold, and then decides in
            // onAnimationEnd whether to dismiss or restore.
            boolean dragging = false;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Casts the params to FrameLayout.LayoutParams, so the toast's parent is assumed
                // to be a FrameLayout.
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                float currentY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentY = event.getY();
                        // The margin changes by the vertical distance since the last event. For
                        // example, down at y 40 and a move to y 25 lower the margin by 15.
                        params.topMargin += (int) (currentY - downY);
                        // Clamping at 0 stops the toast from being dragged below its resting
                        // place.
                        if (params.topMargin >= 0) {
                            params.topMargin = 0;
                        }
                        view.setLayoutParams(params);
                        downY = currentY;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        float translateToY;
                        // Dragged up past a quarter of its height: slide out and dismiss, else slide back
                        if (params.topMargin <= -view.getHeight() * 0.25f) {
                            dragging = true;
                            // Moves the view fully above the screen edge. For example, with height
                            // 200 and top -60, it translates by -140.
                            translateToY = -(view.getHeight() + view.getTop());
                        } else {
                            // Translates back by the current offset. For example, a top of -30
                            // gives +30, which returns the view to y 0.
                            translateToY = -view.getTop();
                        }

                        view.clearAnimation();
                        TranslateAnimation smoothRestoreAnim = new TranslateAnimation(0, 0, 0, translateToY);
                        smoothRestoreAnim.setDuration(400);
                        // fillAfter keeps the view at the end position until onAnimationEnd
                        // dismisses or restores it.
                        smoothRestoreAnim.setFillAfter(true);
                        smoothRestoreAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (dragging) {
                                    TopPopToast.this.dismiss();
                                } else {
                                    // The animation is cleared and the margin reset together, so
                                    // the restored view does not jump.
                                    view.clearAnimation();
                                    params.topMargin = 0;
                                    view.setLayoutParams(params);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(smoothRestoreAnim);
                        break;
                }
                // Consuming every event keeps the handle receiving the move and up events of the
                // drag.
                return true;
            }
        });
    }

    /**
     * Creates, top-anchors and shows a toast in a single call, using the given animation style.
     */
    public static void show(Context context, String text, int style, OnButtonClickListener listener) {
        new TopPopToast(context, text, listener)
                .setGravity(Gravity.TOP, 0, 0)
                .setAnimation(style).show();
    }
}
