/*
 * Builds a clickable vertical tile: a row with a 30dp icon on the left and a large count on the
 * right, above a single-line title. The constructors that take attributes read the icon and title
 * resource ids from the ToolBarButton styleable before buildLayout runs, because buildLayout uses
 * them. The one-argument constructor leaves both ids at 0. setCount later swaps the count text
 * behind a shrink-and-grow scale animation.
 */
package com.minedor.reminderslite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.Utils;

public class ToolBarButton extends LinearLayout {

    /**
     * Resource ids from the XML attributes. They are 0 when an attribute is absent or the
     * one-argument constructor was used, and they must be set before buildLayout reads them.
     */
    private int iconResId;
    private int titleResId;

    private ImageView iconView;
    /**
     * Its text is the only record of the current count, and setCount parses it back to compare
     * with the new value.
     */
    private TextViewFont countView;
    private TextViewFont titleView;

    public ToolBarButton(Context context) {
        super(context);
        buildLayout();
    }

    public ToolBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ToolBarButton);
        // A missing attribute yields 0.
        iconResId = a.getResourceId(R.styleable.ToolBarButton_buttonIcon, 0);
        titleResId = a.getResourceId(R.styleable.ToolBarButton_buttonTitle, 0);
        a.recycle();
        // Runs last so the ids read above are already in place when the icon and title are filled.
        buildLayout();
    }

    public ToolBarButton(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ToolBarButton);
        iconResId = a.getResourceId(R.styleable.ToolBarButton_buttonIcon, 0);
        titleResId = a.getResourceId(R.styleable.ToolBarButton_buttonTitle, 0);
        a.recycle();
        buildLayout();
    }

    private void buildLayout() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.ripple_rounded);
        setClickable(true);
        int paddingHorizontal = Utils.dpToPx(12.0F);
        // Vertical padding is half the horizontal, so 12dp gives 12dp on the sides and 6dp on the
        // top and bottom.
        int paddingVertical = paddingHorizontal / 2;
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        RelativeLayout iconLayout = new RelativeLayout(getContext());
        // The icon row and the title share these params, so both fill the width and wrap their
        // height.
        LinearLayout.LayoutParams paramsMatchWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayout.setLayoutParams(paramsMatchWrap);
        // The icon is a fixed 30dp square, pinned left and centred vertically within the row.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Utils.dpToPx(30.0F), Utils.dpToPx(30.0F));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(iconParams);
        iconView.setImageResource(iconResId);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconLayout.addView(iconView);
        RelativeLayout.LayoutParams paramsWrapAlignRightCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsWrapAlignRightCenter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsWrapAlignRightCenter.addRule(RelativeLayout.CENTER_VERTICAL);
        countView = new TextViewFont(getContext());
        countView.setGravity(Gravity.RIGHT);
        countView.setLayoutParams(paramsWrapAlignRightCenter);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0F);
        // Starts at "0", which is the value setCount first compares against.
        countView.setText("0");
        countView.setFont(3);
        countView.setTextColor(Colors.colorOnPrimary);
        iconLayout.addView(countView);

        addView(iconLayout);

        titleView = new TextViewFont(getContext());
        titleView.setLayoutParams(paramsMatchWrap);
        titleView.setPadding(0, Utils.dpToPx(3.0F), 0, 0);
        // The title is only set for a nonzero id, so without one it stays empty.
        if (titleResId != 0)
            titleView.setText(titleResId);
        titleView.setSingleLine();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        titleView.setTextColor(Colors.colorOnSurface);
        addView(titleView);
    }

    /**
     * Animates only when the value changes: shrink to 10% over 100ms, swap the text, then grow
     * back over 200ms. A running animation is cancelled first, so its pending swap never
     * overwrites a later count; the shown number is then compared.
     */
    public void setCount(final int count) {
        countView.animate().cancel();
        // Utils.parseInt reads the shown number. If "3" is shown and count is 3, the first branch
        // runs, which only scales back to full size a view a cancelled shrink may have left small.
        int current = Utils.parseInt(countView.getText().toString());
        if (current == count)
            countView.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
        else
            countView.animate().scaleX(0.1f).scaleY(0.1f).setDuration(100L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Uses the captured final count and swaps the text while the view is at 10%
                    // scale, before it grows back.
                    countView.setText("" + count);
                    countView.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
                }
            }).start();

    }


}
