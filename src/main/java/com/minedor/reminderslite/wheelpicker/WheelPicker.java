/*
 * Keeps one pixel scroll offset for the wheel: drags change it directly, and on release either a
 * projected fling end or the current offset goes to settle. settle runs a Scroller driven by the
 * handler's frame loop, and finishSettle snaps to a whole item, stores selectedPosition and
 * reports it only after a user scroll. Programmatic moves (setData, setSelectedItemPosition,
 * setCyclic, typeface changes) stop any animation and rebuild the offset from selectedPosition
 * without a report. Item height comes from both typefaces' font metrics plus spacing. Cyclic
 * wheels wrap positions with floorMod; other wheels clamp them to the list.
 */
package com.minedor.reminderslite.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.minedor.reminderslite.utils.Utils;

import java.util.List;

/**
 * A vertical wheel that shows a few items of a list with the selected one in the middle. It is
 * dragged and flung by touch, always settles on a whole item and then reports that item.
 */
public class WheelPicker extends View {

    /**
     * Called only from finishSettle after a scroll the user started, with the item from the live
     * list and its wrapped or clamped position.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final long FRAME_MS = 16;
    /**
     * Every settle duration is clamped into MIN_SETTLE_MS..MAX_SETTLE_MS.
     */
    private static final int MAX_SETTLE_MS = 600;
    private static final int MIN_SETTLE_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Animation frames run on a main looper handler, so they also run while the view is detached.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    // The list is kept as given and read live, because callers refill it in place.
    private List<?> data;
    private OnItemSelectedListener listener;
    private Typeface typeface;
    private Typeface selectedTypeface;
    private int itemTextColor = 0xFF9E9E9E;
    private int selectedItemTextColor = Color.BLACK;
    private int visibleItemCount = 5;
    /**
     * When true, offsets are never clamped and may go negative or past the list; positions are
     * wrapped instead.
     */
    private boolean cyclic = true;

    private int itemSpace;
    private int itemHeight;
    private int selectedPosition;
    // Scroll position in pixels; offset / itemHeight is the item at the centre.
    private int scrollOffset;

    private float downY;
    /**
     * Offset at ACTION_DOWN; each move computes the new offset from it and the total dy, not step
     * by step.
     */
    private int downOffset;
    private boolean dragging;
    /**
     * True from the start of settle until finishSettle or stopAnimation; setCyclic skips
     * renormalizing while it is set.
     */
    private boolean animating;
    /**
     * Set once a drag passes the slop and cleared by every programmatic move, so only user scrolls
     * reach the listener.
     */
    private boolean userScrolled;

    /**
     * Each run advances the scroller and copies its y into scrollOffset, then either posts itself
     * again or hands the final y to finishSettle.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrY();
                invalidate();
            }
            if (scroller.isFinished()) {
                finishSettle(scroller.getFinalY());
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public WheelPicker(Context context) {
        super(context);
        init(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The interpolator shapes the startScroll used by settle.
        scroller = new Scroller(context, new DecelerateInterpolator(2f));
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        paint.setTextAlign(Paint.Align.CENTER);
        // The text size must be set before updateItemHeight reads the font metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        itemSpace = Utils.dpToPx(14);
        updateItemHeight();
    }

    public void setData(List<?> data) {
        this.data = data;
        stopAnimation();
        userScrolled = false;
        // normalize uses floorMod(position, size) for cyclic wheels, which throws on size 0, so an
        // empty list keeps the old position.
        if (size() > 0) {
            selectedPosition = normalize(selectedPosition);
        }
        scrollOffset = selectedPosition * itemHeight;
        // Layout is requested because the measured width depends on the item texts.
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // While a settle runs it is left alone; finishSettle normalizes its end anyway.
        if (!animating && size() > 0) {
            selectedPosition = normalize(selectedPosition);
            scrollOffset = selectedPosition * itemHeight;
        }
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        updateItemHeight();
        requestLayout();
        invalidate();
    }

    public void setSelectedItemTypeface(Typeface typeface) {
        this.selectedTypeface = typeface;
        updateItemHeight();
        requestLayout();
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    /**
     * Sets the horizontal padding, in dp, on each side of the item text. It widens narrow wheels
     * and keeps the vertical padding as it is.
     */
    public void setPadding(int padding) {
        int px = Utils.dpToPx(padding);
        setPadding(px, getPaddingTop(), px, getPaddingBottom());
    }

    /**
     * Moves the wheel straight to the position without animation and without a report. Any
     * running scroll is dropped.
     */
    public void setSelectedItemPosition(int position) {
        stopAnimation();
        userScrolled = false;
        // With no items the raw position is stored and normalized once setData supplies a
        // non-empty list.
        selectedPosition = size() > 0 ? normalize(position) : position;
        scrollOffset = selectedPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        int size = size();
        // Width takes the widest text in either typeface, so the selected style never changes the
        // width.
        for (int i = 0; i < size; i++) {
            String text = String.valueOf(data.get(i));
            paint.setTypeface(typeface);
            textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(text)));
            paint.setTypeface(selectedTypeface);
            textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(text)));
        }
        int width = textWidth + getPaddingLeft() + getPaddingRight();
        // For example 5 visible items of 80 px need 400 px plus vertical padding.
        int height = visibleItemCount * itemHeight + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = size();
        if (size == 0) return;

        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (top + bottom) / 2f;

        canvas.save();
        canvas.clipRect(0, top, getWidth(), bottom);

        // Nearest item to the offset: with itemHeight 80 and offset 130, 1.625 rounds to 2, and
        // item 2 is drawn 2*80-130 = 30 px below the centre.
        int center = Math.round((float) scrollOffset / itemHeight);
        // One extra item beyond each edge shows items sliding in; 5 visible gives half 3, so seven
        // items from center-3 to center+3.
        int half = visibleItemCount / 2 + 1;
        for (int i = center - half; i <= center + half; i++) {
            // For a cyclic list of 12, i = -1 maps to 11; non-cyclic indices outside the list are
            // skipped and leave a blank slot.
            int index = cyclic ? Math.floorMod(i, size) : i;
            if (index < 0 || index >= size) continue;

            float itemY = centerY + i * itemHeight - scrollOffset;
            if (i == center) {
                paint.setTypeface(selectedTypeface);
                paint.setColor(selectedItemTextColor);
            } else {
                // Items fade out towards the edges.
                float distance = Math.abs(itemY - centerY) / itemHeight;
                // With half 3, an item one row away gets 1 - 1/4 = 0.75 of the alpha; no item goes
                // below 0.2.
                float fade = Math.max(0.2f, 1f - distance / (half + 1));
                paint.setTypeface(typeface);
                paint.setColor(itemTextColor);
                paint.setAlpha((int) (Color.alpha(itemTextColor) * fade));
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so this shifts the baseline down to centre the glyph box on
            // itemY.
            float baseline = itemY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(String.valueOf(data.get(index)), centerX, baseline, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touching a moving wheel stops it where it is. The parent (the dialog's
                // ScrollView) is kept from taking the drag before it passes the touch slop.
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                stopAnimation();
                downY = event.getY();
                downOffset = scrollOffset;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - downY;
                // The size check means an empty wheel never starts a drag or sets userScrolled.
                if (!dragging && Math.abs(dy) > touchSlop && size() > 0) {
                    dragging = true;
                    userScrolled = true;
                }
                if (dragging) {
                    // A finger moving down gives a positive dy and lowers the offset, bringing
                    // earlier items to the centre.
                    scrollOffset = clampOffset(downOffset - Math.round(dy));
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float velocity = 0;
                if (dragging) {
                    // Pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocity = velocityTracker.getYVelocity();
                    if (Float.isNaN(velocity) || Float.isInfinite(velocity)) velocity = 0;
                } else if (!userScrolled) {
                    performClick();
                }
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Negated because an upward fling (negative y velocity) must raise the offset.
                    fling(-(int) velocity);
                } else {
                    // A plain release, or a tap that stopped a moving wheel, snaps to the nearest
                    // whole item.
                    settle(scrollOffset, 0);
                }
                releaseTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                settle(scrollOffset, 0);
                releaseTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void fling(int velocityY) {
        // The scroller only projects where the fling would stop; the wheel then animates
        // straight to the nearest item there, so a fling always ends on a whole item.
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        // Cyclic bounds use half the int range so the projection has room without overflow;
        // non-cyclic max is the last item, e.g. 10 items of 80 px give 720.
        int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (size() - 1) * itemHeight);
        scroller.fling(0, scrollOffset, 0, velocityY, 0, 0, min, max);
        int projected = scroller.getFinalY();
        int duration = scroller.getDuration();
        // The fling is stopped at once; only its final y and duration are used.
        scroller.forceFinished(true);
        settle(projected, duration);
    }

    // Animates from the current offset to the whole item nearest to target.
    private void settle(int target, int duration) {
        // For target 1000 and itemHeight 80, 12.5 rounds to 13, giving 1040 before clamping.
        int end = clampOffset(Math.round((float) target / itemHeight) * itemHeight);
        int distance = end - scrollOffset;
        if (distance == 0) {
            finishSettle(end);
            return;
        }
        if (duration <= 0) {
            // Default is 300 ms per item of distance: 160 px at height 80 gives 600 ms, then the
            // clamp applies.
            duration = Math.abs(distance) * 300 / itemHeight;
        }
        duration = Math.max(MIN_SETTLE_MS, Math.min(MAX_SETTLE_MS, duration));
        scroller.startScroll(0, scrollOffset, 0, distance, duration);
        animating = true;
        // Dropping a pending frame first keeps a single frame loop running.
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private void finishSettle(int end) {
        handler.removeCallbacks(frame);
        animating = false;
        int size = size();
        if (size == 0) {
            scrollOffset = 0;
            userScrolled = false;
            invalidate();
            return;
        }
        // The list may have changed while the wheel was moving, so the end is checked again.
        int position = normalize(Math.round((float) end / itemHeight));
        selectedPosition = position;
        scrollOffset = position * itemHeight;
        invalidate();
        if (userScrolled) {
            userScrolled = false;
            if (listener != null) listener.onItemSelected(this, data.get(position), position);
        }
    }

    private void stopAnimation() {
        // The offset freezes at the scroller's current point, which may lie between items;
        // userScrolled is left unchanged.
        handler.removeCallbacks(frame);
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            scrollOffset = scroller.getCurrY();
            scroller.forceFinished(true);
        }
        animating = false;
    }

    private void releaseTracker() {
        dragging = false;
        if (velocityTracker != null) {
            // The tracker is returned to the pool; the next touch obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void updateItemHeight() {
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        paint.setTypeface(selectedTypeface);
        fm = paint.getFontMetrics();
        textHeight = Math.max(textHeight, fm.descent - fm.ascent);
        // Text metrics can be empty in tests, so the text size is the lower bound.
        textHeight = Math.max(textHeight, paint.getTextSize());
        // At least 1, so the divisions by itemHeight elsewhere never divide by zero.
        int height = Math.max(1, (int) Math.ceil(textHeight) + itemSpace);
        // A new height would leave the pixel offset off whole items, so any animation is dropped
        // and the offset rebuilt.
        if (height != itemHeight) {
            itemHeight = height;
            stopAnimation();
            userScrolled = false;
            scrollOffset = selectedPosition * itemHeight;
        }
    }

    private int clampOffset(int offset) {
        if (cyclic) return offset;
        // With no items max is 0, so the offset stays at 0.
        int max = Math.max(0, (size() - 1) * itemHeight);
        return Math.max(0, Math.min(max, offset));
    }

    // Maps a position into the list: wrapped for cyclic wheels, clamped otherwise.
    private int normalize(int position) {
        int size = size();
        if (cyclic) return Math.floorMod(position, size);
        return Math.max(0, Math.min(size - 1, position));
    }

    private int size() {
        return data == null ? 0 : data.size();
    }

}
