package com.bramevo.android.similarity.view.SuperToast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A toast drawn inside an activity's content view, so it can take touches. Subclasses make its
 * view; it stays until dismiss() or until its activity finishes. Toasts on screen when the
 * activity is recreated are shown again in the new one (onSaveState / onRestoreState).
 */
public abstract class SuperActivityToast {

    /** Told when the toast itself is tapped. */
    public interface OnButtonClickListener {
        void onClick();
    }

    private static final String KEY_SHOWING = "super_activity_toasts_showing";
    private static final List<SuperActivityToast> showing = new ArrayList<>();

    private Context context;
    private View view;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int xOffset;
    private int yOffset;
    private int animationRes;

    public SuperActivityToast(Context context) {
        this.context = context;
    }

    /** Makes the toast's view; context is the activity it is shown in. */
    protected abstract View onCreateView(Context context, LayoutInflater inflater);

    /** Fills in the view made by onCreateView before it is shown. */
    protected abstract void onPrepareView();

    public SuperActivityToast setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    /** An anim resource played when the toast appears; 0 for none. */
    public SuperActivityToast setAnimation(int animationRes) {
        this.animationRes = animationRes;
        return this;
    }

    public void show() {
        view = onCreateView(context, LayoutInflater.from(context));
        onPrepareView();
        ViewGroup.LayoutParams source = view.getLayoutParams();
        FrameLayout.LayoutParams params = source != null ? new FrameLayout.LayoutParams(source)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        int absolute = Gravity.getAbsoluteGravity(gravity, content.getLayoutDirection());
        if ((absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = xOffset;
        } else {
            params.leftMargin = xOffset;
        }
        if ((absolute & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = yOffset;
        } else {
            params.topMargin = yOffset;
        }
        content.addView(view, params);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The activity closes with the toast still on it: forget the toast with it.
                if (((Activity) context).isFinishing()) {
                    showing.remove(SuperActivityToast.this);
                }
            }
        });
        if (animationRes != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(context, animationRes));
        }
        showing.add(this);
    }

    public void dismiss() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        showing.remove(this);
    }

    /** Called while the activity saves its state: remembers that toasts were on screen. */
    public static void onSaveState(Bundle outState) {
        outState.putBoolean(KEY_SHOWING, !showing.isEmpty());
    }

    /** Called when the activity is created again: shows the remembered toasts in it. */
    public static void onRestoreState(Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_SHOWING)) {
            return;
        }
        for (SuperActivityToast toast : new ArrayList<>(showing)) {
            toast.dismiss();
            toast.context = context;
            toast.show();
        }
    }
}
