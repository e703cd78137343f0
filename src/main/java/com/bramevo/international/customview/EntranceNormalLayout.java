/*
 * Shows a queue of chat entrance notices one at a time, in a banner that slides in from the left,
 * holds, then fades out. addMessage appends to messageList and calls showMessage only when the
 * list was empty. Each shown message schedules a delayed runnable, timed to the full animation,
 * that drops it from the list and shows the new head. The constructor inflates through
 * inflateLayout, so subclasses change the layout by overriding it; that layout must contain
 * fl_main, tv_name and tv_content.
 */
package com.bramevo.international.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.international.R;
import com.bramevo.international.utils.StringDealwith;

import java.util.ArrayList;
import java.util.List;

public class EntranceNormalLayout extends LinearLayout {
    public Context context;
    /**
     * Set by inflateLayout; inflate attaches to this layout and returns it, so the banner views
     * are found under this layout itself.
     */
    public View rootView;
    private View contentLayout;
    private TextView nameView;
    private TextView contentView;
    private List<ChattingModel> messageList;
    /**
     * enterDuration is the slide-in time and stayDuration the fade-out time; waitDuration is the
     * hold, cut to fastWaitDuration when 10 or more messages are queued.
     */
    private int enterDuration = 300;
    private int stayDuration = 300;
    private int waitDuration = 1500;
    private int fastWaitDuration = 500;
    private int shortDelayDuration = 100;

    public EntranceNormalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EntranceNormalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }


    private void initViews() {
        inflateLayout();

        contentLayout = rootView.findViewById(R.id.fl_main);
        // Hidden until the first animation starts, so no empty banner shows.
        contentLayout.setVisibility(View.INVISIBLE);

        nameView = (TextView) contentLayout.findViewById(R.id.tv_name);
        contentView = (TextView) contentLayout.findViewById(R.id.tv_content);

        messageList = new ArrayList<>();
    }

    public void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_entrance_normal, this);
    }

    /**
     * Queues an entrance message. It shows at once when the queue was empty; otherwise it waits
     * for the ones before it.
     */
    public void addMessage(ChattingModel model) {
        if (null == model) {
            return;
        }
        messageList.add(model);
        // Size 1 means nothing was running, so this message starts now; otherwise the running
        // chain's delayed runnable reaches it later.
        if (messageList.size() == 1) {
            showMessage(model);
        }
    }

    private void showMessage(final ChattingModel model) {
        if (null == model) {
            return;
        }

        if (StringDealwith.isNullOrEmpty(model.msgContent)) {
            // An empty content is replaced in the model itself with the live_coming text.
            model.msgContent = context.getResources().getString(R.string.live_coming);
        }

        contentView.setText(model.msgContent);
        nameView.setText(model.fromNickName);

        // Measuring with UNSPECIFIED specs gives the banner's natural width for the new texts, so
        // the slide starts exactly one banner width off the left edge.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());

        int width = contentLayout.getMeasuredWidth();

        AnimatorSet animationSet = createSlideAnimator(width, model);

        animationSet.start();

    }

    /**
     * Builds slide-in, hold and exit as three animators played in sequence, and separately
     * schedules the next queue step after their combined duration.
     */
    public AnimatorSet createSlideAnimator(float width, final ChattingModel model) {
        contentLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator2, animator3, animator4;

        // left--->center
        animator3 = new ObjectAnimator();
        animator3 = ObjectAnimator.ofFloat(-width, 0.0f);
        // Moves the banner by rewriting its left margin from -width to 0 on each frame; alpha is
        // reset to 1 because the previous message's fade left it at 0.
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.leftMargin = (int) value;
                contentLayout.setAlpha(1.0F);
                contentLayout.setLayoutParams(layoutParams);
            }
        });
        animator3.setDuration(enterDuration);

        // stay
        animator2 = new ObjectAnimator();
        // Values between 0 and -0.1 truncate to a left margin of 0, so this phase only keeps the
        // banner in place for the hold time.
        animator2 = ObjectAnimator.ofFloat(0.0f, -0.1f);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.leftMargin = (int) value;
                contentLayout.setAlpha(1.0F);
                contentLayout.setLayoutParams(layoutParams);
            }
        });
        int duration1 = waitDuration;
        // A backlog of 10 or more cuts the hold from 1500 to 500 ms.
        if (null != messageList && messageList.size() >= 10) {
            duration1 = fastWaitDuration;
        }
        animator2.setDuration(duration1);

        // Below API 11 the exit slides the banner back out to -width through the margin; otherwise
        // it fades alpha from 1 to 0.
        if (Build.VERSION.SDK_INT < 11) {
            animator4 = new ObjectAnimator();
            animator4 = ObjectAnimator.ofFloat(0.0f, -width);
            animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                    layoutParams.leftMargin = (int) value;
                    contentLayout.setLayoutParams(layoutParams);
                }
            });
        } else {
            // fade out
            animator4 = new ObjectAnimator();
            animator4 = ObjectAnimator.ofFloat(1.0f, 0.0f);
            animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    contentLayout.setAlpha(alpha);
                }
            });
        }
        animator4.setDuration(stayDuration);
        List<Animator> list = new ArrayList<Animator>();
        list.add(animator3);
        list.add(animator2);
        list.add(animator4);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(list);

        // Timed by the sum of the three durations, not by an animator listener: 300+1500+300 =
        // 2100 ms normally, 300+500+300 = 1100 ms with a backlog. It removes the shown model (the
        // first equal element) and starts the new head, so the chain stops once the list is empty.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageList.size() > 0) {
                    messageList.remove(model);
                }
                if (messageList.size() > 0) {
                    showMessage(messageList.get(0));
                }
            }
        }, enterDuration + duration1 + stayDuration);
        return animatorSet;
    }


}
