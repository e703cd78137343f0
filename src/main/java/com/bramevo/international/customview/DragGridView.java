/*
 * Turns a GridView into a long-press, drag-to-reorder grid. A down touch on an item schedules
 * longPressRunnable and copies the item into a bitmap. If the finger stays on the item for
 * dragResponseMs, the item is hidden and the bitmap appears as a translucent floating window that
 * follows later move events. Each time the finger enters another cell, the adapter reorders and
 * hides the new slot, and the neighbours slide into place while reorderEnabled blocks further
 * swaps. Near the top or bottom fifth of the view, scrollRunnable keeps scrolling; up or cancel
 * restores the item and removes the window.
 */
package com.bramevo.international.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bramevo.international.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

    /**
     * 长按响应时间
     */
    private long dragResponseMs = 1000;

    /**
     * 是否正在拖拽
     */
    private boolean isDragging = false;

    /**
     * 是否可以拖拽
     */
    private boolean dragEnabled = true;

    /**
     * 震动器
     */
    private Vibrator vibrator;

    /**
     * 列数
     */
    private int numColumns;

    /**
     * 间隔
     */
    private int horizontalSpacing;

    /**
     * item的宽度
     */
    private int columnWidth;

    /**
     * 是否设置过列数
     */
    private boolean columnsSet;

    /**
     * 点击的时候所在的item
     */
    private View dragItemView = null;

    /**
     * 拖动的时候显示的镜像
     */
    private ImageView dragImageView;

    /**
     * Adds, moves and removes the floating drag mirror as its own window above the activity.
     */
    private WindowManager windowManager;

    /**
     * Layout of the mirror window; updateDragImage rewrites x and y on every move and passes the
     * same object to updateViewLayout.
     */
    private WindowManager.LayoutParams dragLayoutParams;

    /**
     * Snapshot of the touched item, taken at ACTION_DOWN before any long press is confirmed, so
     * longPressRunnable can show the mirror at once.
     */
    private Bitmap dragBitmap;

    /**
     * Down point in the grid's own coordinates; longPressRunnable passes it to createDragImage to
     * place the first mirror frame.
     */
    private int downX;

    private int downY;

    // 手指移动时的位置
    private int moveX;
    /**
     * Last move point recorded by onTouchEvent during a drag; scrollRunnable reads moveY. The
     * locals of the same name in dispatchTouchEvent do not change these fields.
     */
    private int moveY;

    // 当前拖拽的item位置
    private int dragPosition;

    // 按下的点相对于item左上角的偏移
    private int pointOffsetY;
    /**
     * Subtracting these from a touch point gives the dragged item's top-left corner, so the finger
     * keeps the same spot inside the mirror.
     */
    private int pointOffsetX;

    // 真实位置和显示位置的差距
    private int rawOffsetY;
    /**
     * Raw (screen) coordinates minus local (grid) coordinates at the down event; adding them to a
     * grid point gives a screen point for the window layout.
     */
    private int rawOffsetX;

    /**
     * Read once in the constructor and subtracted from every mirror y value.
     */
    private int statusBarHeight;

    // 上下滚动范围,为控件高度的1/5和4/5
    private int topScrollBound;
    /**
     * Recomputed at each down event from the current height; a height of 1000 px gives 200 and
     * 800, and a moveY outside 200..800 keeps scrollRunnable scrolling.
     */
    private int bottomScrollBound;

    /**
     * The adapter cast to the reorder interface; setAdapter throws for any other adapter type, and
     * onDragOverPosition and stopDrag call it directly.
     */
    private DragGridBaseAdapter dragAdapter;

    /**
     * Gets the vibrator and window manager and measures the status bar up front;
     * getStatusBarHeight casts the context to Activity, so an activity context is required.
     * columnsSet has no field initializer, so if the super constructor calls the overridden
     * setNumColumns, that value survives this check.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
        // 未设置列数时标记为-1，在onMeasure中计算
        if (!columnsSet) {
            numColumns = -1;
        }
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * super.setAdapter runs first, so the grid already holds the adapter when a non-matching one
     * triggers the IllegalStateException.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragGridBaseAdapter) {
            dragAdapter = (DragGridBaseAdapter) adapter;
        } else
            throw new IllegalStateException(
                    "the adapter must be implements DragGridAdapter");

    }

    /**
     * Marks the column count as explicit, so onMeasure keeps it instead of deriving one.
     */
    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columnsSet = true;
        this.numColumns = numColumns;
    }

    /**
     * Kept in a field because onMeasure derives the column count from it.
     */
    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    /**
     * Kept for the same column-count calculation in onMeasure.
     */
    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * 如果没设置过列数（numColumns为-1），
         * 通过计算parent的可用宽度和列宽来确定列数
         */
        if (numColumns == -1) {
            // The derived numColumns is stored only in this field and used by animateReorder's
            // row-wrap offsets; it is not passed to super.setNumColumns.
            if (columnWidth > 0) {
                // code 1: 获取可用宽度;
                int availableWidth = Math.max(View.MeasureSpec.getSize(widthMeasureSpec)
                        - getPaddingLeft() - getPaddingRight(), 0);
                // Starts with as many columns as fit without spacing, then removes one at a time
                // while the columns plus the gaps overflow. For example, width 620, columnWidth
                // 200 and spacing 20 give 3; 3*200+2*20=640 is more than 620, so 2; 2*200+20=420
                // fits, so 2 columns.
                int tempNumClumns = availableWidth / columnWidth;
                /*
                 * code 2: 计算出column数量;
                 * 必须在setColumnWidth()、setPadding()、setNumColumns()后才能生效
                 */
                if (tempNumClumns > 0) {
                    while (tempNumClumns != 1) {
                        if ((columnWidth * tempNumClumns + (tempNumClumns - 1)
                                * horizontalSpacing) > (availableWidth))
                            tempNumClumns--;
                        else
                            break;
                    }

                    numColumns = tempNumClumns;
                } else {
                    numColumns = 1;
                }
            } else {
                // code 3: 防止除数为0;
                numColumns = 2;
            }
        }
        // 高度为一个固定值，表示很大，滚动的时候能滚动到所在的item
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // With an AT_MOST height this large, GridView measures the total height of all its rows
        // instead of fitting a bounded space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect at the next down event, when the long-press runnable is posted.
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    /**
     * Watches every touch before the grid handles it: down arms the long press, move cancels it if
     * the finger leaves the item, and up and cancel clear the pending runnables and end a drag.
     * Every event still goes on to super, which in turn reaches onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils.errorTagged("dispatchTouchEvent", ev.getX() + ";" + ev.getY());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dragEnabled) {
                    // Stops the parent from taking over the gesture, so a vertical drag doesn't
                    // become the parent's scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    dragPosition = pointToPosition(downX, downY);
                    // A down on spacing or empty space arms no long press, and dragItemView keeps
                    // its previous value.
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // Runs only if no move out of the item, up or cancel removes it within
                    // dragResponseMs.
                    handler.postDelayed(longPressRunnable, dragResponseMs);// 长按响应
                    // Children are indexed from the first visible cell, so the adapter position is
                    // shifted by getFirstVisiblePosition.
                    dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                    pointOffsetY = downY - dragItemView.getTop();
                    pointOffsetX = downX - dragItemView.getLeft();
                    // For example, getRawY 400 with getY 150 gives 250, the grid's top on screen.
                    rawOffsetY = (int) (ev.getRawY() - downY);
                    rawOffsetX = (int) (ev.getRawX() - downX);
                    topScrollBound = getHeight() / 5;
                    bottomScrollBound = getHeight() * 4 / 5;
                    // The drawing cache is enabled only long enough to copy it into a separate
                    // bitmap, then it is destroyed.
                    dragItemView.setDrawingCacheEnabled(true);
                    dragBitmap = Bitmap.createBitmap(dragItemView
                            .getDrawingCache());
                    dragItemView.destroyDrawingCache();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragEnabled) {
                    handler.removeCallbacks(longPressRunnable);
                    handler.removeCallbacks(scrollRunnable);
                    // Ends an active drag here; isDragging is cleared there, so when super
                    // dispatches the same event afterwards it is handled as a normal grid touch.
                    onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled) {
                    int moveX = (int) ev.getX();
                    int moveY = (int) ev.getY();
                    // Leaving the item before the timeout cancels the long press; once the drag
                    // has started the runnable has already run, so this no longer matters.
                    if (!isTouchInView(dragItemView, moveX, moveY))
                        handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel returns the gesture to the parent and tears down any drag, because
                // onTouchEvent never receives an up in this case.
                getParent().requestDisallowInterceptTouchEvent(false);
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                if (isDragging) {
                    stopDrag();
                    isDragging = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点是否在View范围内
     *
     * @param view 需要判断的view
     * @param x    x坐标
     * @param y    y坐标
     * @return true：在View范围内
     */
    private boolean isTouchInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int left = view.getLeft();
        int top = view.getTop();
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // The comparisons are strict, so a point exactly on an edge counts as outside and cancels
        // the long press.
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Consumes events only while a drag runs and the mirror exists. The mirror window is created
     * not touchable, so move events keep arriving here. All other events go to GridView, so normal
     * scrolling and clicks work outside a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.errorTagged("isDrag", isDragging + "");
        if (dragEnabled && isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Stored in fields, not locals, because scrollRunnable reads moveY on later
                    // ticks.
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    updateDragImage(moveX, moveY);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Checked on down, up and move; the cancel cleanup runs whatever this flag is.
     */
    public void setDragable(boolean flag) {
        dragEnabled = flag;
    }

    /**
     * Places the mirror's top-left at the dragged item's top-left on screen. With downX 150, an
     * item left edge of 100 (pointOffsetX 50) and rawOffsetX 20, x is 150-50+20=120.
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 获取镜像左上角到屏幕左上角坐标
        int x = downX - pointOffsetX + rawOffsetX;
        int y = downY - pointOffsetY + rawOffsetY - statusBarHeight;
        dragLayoutParams.x = x;
        dragLayoutParams.y = y;
        dragLayoutParams.alpha = 0.55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so the activity keeps input focus, and not touchable, so touches pass
        // through the mirror to the grid below.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        // The window stays until removeDragImage; a non-null dragImageView is what onTouchEvent
        // treats as a live mirror.
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * Clearing the reference stops onTouchEvent from intercepting and makes a repeated call do
     * nothing.
     */
    private void removeDragImage() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Called for each move during a drag. It moves the mirror with the same formula as
     * createDragImage, checks for a swap, then restarts the edge-scroll loop; removing before
     * posting leaves one pending scrollRunnable from this path.
     */
    private void updateDragImage(int x, int y) {
        dragLayoutParams.x = x - pointOffsetX + rawOffsetX;
        dragLayoutParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams); // 更新镜像位置
        onDragOverPosition(x, y);
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);

    }

    /**
     * Allows one swap at a time. It is cleared when a swap starts and set again when its animation
     * ends (or directly at API 11 and below), so moves during the animation trigger no further
     * reorder.
     */
    private boolean reorderEnabled = true;

    /**
     * A swap happens only over a different valid cell; -1 is AdapterView.INVALID_POSITION, meaning
     * spacing or empty space.
     */
    private void onDragOverPosition(final int moveX, final int moveY) {
        final int tempDropPosition = pointToPosition(moveX, moveY);
        if (tempDropPosition != dragPosition && tempDropPosition != -1 &&
                reorderEnabled) {
            // The adapter moves the data and hides the new slot, so the empty gap follows the
            // finger.
            dragAdapter.reorder(dragPosition, tempDropPosition);
            dragAdapter.setHidePosition(tempDropPosition);
            reorderEnabled = false;
            // 在下一次绘制前执行交换动画并更新拖拽位置
            final ViewTreeObserver observer = getViewTreeObserver();
            // Runs once, after the adapter change has been laid out but before it is drawn, so
            // animateReorder can offset the children back to their old places and slide them home
            // with no visible jump. dragPosition is updated inside, so animateReorder still
            // receives the old position.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    if (Build.VERSION.SDK_INT > 11) {
                        animateReorder(dragPosition, tempDropPosition);
                    } else {
                        reorderEnabled = true;
                    }
                    dragPosition = tempDropPosition;
                    return true;
                }
            });
        }
    }

    /**
     * Both translations run together; callers always end at 0, so a child slides from an offset
     * back to its laid-out place.
     */
    private AnimatorSet createSwapAnimator(View view, float fromTransX,
                                           float toTransX, float fromTransY, float toTransY) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view,
                "translationX", fromTransX, toTransX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view,
                "translationY", fromTransY, toTransY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateX, translateY);
        return animatorSet;
    }

    /**
     * After the reorder, each child between the two positions holds the item from one slot further
     * on (forward) or back (backward), and starts at that old slot. Going forward, a child usually
     * starts one width to the right. In the last column, where pos+1 is divisible by numColumns,
     * the old slot was the first column of the next row, so it starts (numColumns-1) widths left
     * and one height down. With 3 columns, pos 2 starts at (-2w, +h).
     */
    private void animateReorder(int oldPosition, int newPosition) {
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            View child;
            for (int pos = oldPosition; pos < newPosition; pos++) {
                // Positions scrolled off screen have no child view and are skipped, so only
                // visible cells animate.
                child = getChildAt(pos - getFirstVisiblePosition());
                if (child == null) {
                    continue;
                }
                System.out.println(pos);
                if ((pos + 1) % numColumns == 0) {
                    resultList.add(createSwapAnimator(child, -child.getWidth()
                                    * (numColumns - 1), 0, child.getHeight(),
                            0));
                } else {
                    resultList.add(createSwapAnimator(child,
                            child.getWidth(), 0, 0, 0));
                }
            }
        } else {
            View child;
            // Backward mirrors this: a child starts one width left, or in the first column
            // (numColumns-1) widths right and one height up. Adding numColumns before the modulo
            // gives the same result for non-negative positions.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                child = getChildAt(pos - getFirstVisiblePosition());
                if (child == null) {
                    continue;
                }
                if ((pos + numColumns) % numColumns == 0) {
                    resultList.add(createSwapAnimator(child, child.getWidth()
                            * (numColumns - 1), 0, -child.getHeight(), 0));
                } else {
                    resultList.add(createSwapAnimator(child, -child.getWidth(),
                            0, 0, 0));
                }
            }
        }
        // All slides run together for 300 ms, and the listener keeps reorderEnabled false until
        // the set ends.
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                reorderEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                reorderEnabled = true;
            }
        });
        resultSet.start();
    }

    /**
     * 处理滑动的problem 在手指移动到边上的时候，就让GridView实现滑动
     */
    private Handler handler = new Handler();
    /**
     * Starts the drag: sets the flag, vibrates for 50 ms, hides the real item and opens the mirror
     * from the bitmap and down point captured at ACTION_DOWN. The handler was created with the
     * view, so this runs on the thread that built it.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            isDragging = true;
            vibrator.vibrate(50);
            dragItemView.setVisibility(INVISIBLE);
            createDragImage(dragBitmap, downX, downY);
        }
    };

    /**
     * Edge auto-scroll loop. While moveY is above bottomScrollBound or below topScrollBound, it
     * scrolls by 20 px and reposts itself every 25 ms; in the middle band it scrolls by 0 and
     * stops. updateDragImage restarts it on each move, and up or cancel removes it.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY;
            // This clears pending posts at the first or last item, but the branches below still
            // decide whether one is posted again.
            if (getFirstVisiblePosition() == 0
                    || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(scrollRunnable);
            }
            if (moveY > bottomScrollBound) {
                // 滚动的时候的速度，可以自己拟定
                scrollY = 20;
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < topScrollBound) {
                scrollY = -20;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                scrollY = 0;
                handler.removeCallbacks(scrollRunnable);
            }
            smoothScrollBy(scrollY, 10);
        }
    };

    /**
     * dragPosition follows each swap, so this finds the child at the last target, makes it
     * visible, tells the adapter to hide nothing and closes the mirror. A child scrolled out of
     * view is skipped.
     */
    private void stopDrag() {
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragAdapter.setHidePosition(AdapterView.INVALID_POSITION);
        removeDragImage();
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return
     */
    private static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x, statusBarHeight = 0;
        // Takes the top of the activity window's visible frame; the context must be an Activity or
        // the cast throws.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        // If that top is 0, the height is read from the platform's internal status_bar_height
        // dimension through reflection; 0 is returned if that lookup fails.
        if (statusBarHeight == 0) {
            try {
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources()
                        .getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
