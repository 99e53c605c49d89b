package com.minedor.reminderslite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.minedor.reminderslite.utils.Utils;

/**
 * Row whose top layer slides left to uncover a button behind it. Children follow a fixed order:
 * the first child is the button behind (the trash button, placed at the right end) and the last
 * child is the swipe holder, the full-width row content drawn on top. A horizontal drag to the
 * left moves the holder; on release it stays open when dragged past half of the button's width,
 * and springs back otherwise. Vertical drags and taps are left to the parent and the children.
 */
public class SwipeView extends FrameLayout {

    private static final int SETTLE_DURATION = 150;
    /**
     * Open width in dp, used while the button has no width yet.
     */
    private static final int FALLBACK_OPEN_DP = 80;

    private final int touchSlop;

    private boolean rightSwipeEnabled = true;
    private boolean dragging;
    private float downX, downY;
    private float startTranslation;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the row at once, without animation.
     */
    public void closeImmediately() {
        dragging = false;
        View holder = getSwipeHolder();
        if (holder != null) {
            holder.animate().cancel();
            holder.setTranslationX(0);
        }
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the start, so taps still reach the children.
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the down; claim the gesture so the moves arrive here.
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    moveHolder(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }

    private boolean canSwipe() {
        return rightSwipeEnabled && getSwipeHolder() != null;
    }

    private View getSwipeHolder() {
        int count = getChildCount();
        return count == 0 ? null : getChildAt(count - 1);
    }

    private int getOpenWidth() {
        int width = getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
        if (width <= 0) {
            width = Utils.dpToPx(FALLBACK_OPEN_DP);
        }
        return width;
    }

    private void startTouch(MotionEvent ev) {
        View holder = getSwipeHolder();
        holder.animate().cancel();
        downX = ev.getX();
        downY = ev.getY();
        startTranslation = holder.getTranslationX();
        dragging = false;
    }

    /**
     * Starts a drag once the finger has moved past the slop, more across than down.
     */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            moveHolder(ev);
        }
        return dragging;
    }

    private void moveHolder(MotionEvent ev) {
        float t = startTranslation + ev.getX() - downX;
        // Kept between fully open and closed.
        getSwipeHolder().setTranslationX(Math.max(-getOpenWidth(), Math.min(0, t)));
    }

    /**
     * Snaps open past half the button's width, else closed.
     */
    private void settle() {
        View holder = getSwipeHolder();
        int open = getOpenWidth();
        float target = -holder.getTranslationX() > open / 2f ? -open : 0;
        if (!isAttachedToWindow()) {
            // A detached view never runs its animations.
            holder.setTranslationX(target);
            return;
        }
        holder.animate().translationX(target).setDuration(SETTLE_DURATION).start();
    }
}
