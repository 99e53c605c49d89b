/*
 * Helpers that recolor views by press state and map image ids to drawable resources. The state
 * helpers build a pressed entry tinted with Colors.colorOnTertiary and a default entry tinted with
 * the given color, so Colors.init must have run first. setViewColor tints an existing background
 * in place, and getImageForId turns one of the IMAGE constants into a drawable resource.
 */
package com.minedor.reminderslite.utils;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minedor.reminderslite.R;

public class ImageUtils {
    /**
     * Ids are written 0x100, 0x105, 0x110, ... (256, 261, 272, ...), so they are not consecutive.
     * getImageForId matches them exactly.
     */
    public static final int IMAGE_1 = 0x100;
    public static final int IMAGE_2 = 0x105;
    public static final int IMAGE_3 = 0x110;
    public static final int IMAGE_4 = 0x115;
    public static final int IMAGE_5 = 0x120;
    public static final int IMAGE_6 = 0x125;
    public static final int IMAGE_7 = 0x130;
    public static final int IMAGE_8 = 0x135;
    public static final int IMAGE_9 = 0x140;
    public static final int IMAGE_10 = 0x145;
    public static final int IMAGE_11 = 0x150;
    public static final int IMAGE_12 = 0x155;
    public static final int IMAGE_13 = 0x160;
    public static final int IMAGE_14 = 0x165;
    public static final int IMAGE_15 = 0x170;
    public static final int IMAGE_16 = 0x175;
    public static final int IMAGE_17 = 0x180;
    public static final int IMAGE_18 = 0x185;
    public static final int IMAGE_19 = 0x190;

    /**
     * Builds the state list from a bitmap made by Utils.createBitmapForView; when that returns
     * null, the view is left unchanged. Both entries wrap the same bitmap but are separate
     * BitmapDrawable objects, so each keeps its own SRC_IN filter. That filter paints the filter
     * color wherever the bitmap is not transparent.
     */
    static public void setStateDrawableColor(View view, int color){
        Bitmap bitmap = Utils.createBitmapForView(view);
        if (bitmap != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            Drawable d1 = new BitmapDrawable(view.getContext().getResources(), bitmap);
            d1.setColorFilter(Colors.colorOnTertiary, PorterDuff.Mode.SRC_IN);
            Drawable d2 = new BitmapDrawable(view.getContext().getResources(), bitmap);
            d2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The pressed entry must be added before the empty state set, because a
            // StateListDrawable uses the first entry that matches and an empty set matches every
            // state.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, d1);
            stateListDrawable.addState(new int[]{}, d2);
            view.setBackground(stateListDrawable);
            // The layout params read before the background swap are set back on the view
            // afterwards.
            view.setLayoutParams(lp);
        }
    }
    /**
     * The view must have a background after createImageForView. newDrawable and mutate give each
     * state its own instance and state, so the two filters do not overwrite each other.
     */
    static public void setStateDrawableColor1(View view, int color){
        Utils.createImageForView(view);
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable d1 = view.getBackground().getConstantState().newDrawable().mutate();
        d1.setColorFilter(Colors.colorOnTertiary, PorterDuff.Mode.SRC_IN);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, d1);
        Drawable d2 = view.getBackground().getConstantState().newDrawable().mutate();
        d2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        stateListDrawable.addState(new int[]{}, d2);
        // The original background serves only as the template; once replaced, the view shows just
        // the two tinted copies.
        view.setBackground(stateListDrawable);
    }
    /**
     * Follows the same order rule as the drawables, pressed first and then the empty set, giving
     * colorOnTertiary while pressed and color otherwise.
     */
    static public void setStateTextColor(TextView textView, int color){
        textView.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},    // pressed
                        new int[]{}                                 // default
                },
                new int[]{
                        Colors.colorOnTertiary,
                        color
                }
        ));
    }
    /**
     * Filters the view's current background object rather than a copy, so the view must already
     * have a non-null background; setBackground then sets that same drawable again.
     */
    static public void setViewColor(View view, int color){
        Drawable d2 = view.getBackground();
        d2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackground(d2);
    }
    /**
     * IMAGE_1 has no case of its own: it and any unlisted id, such as 0 or 0x101, fall through to
     * ic_image1. For example, 0x125 (IMAGE_6) returns ic_image6.
     */
    static public int getImageForId(int idr ){
        switch (idr){
            case IMAGE_2:
                return R.drawable.ic_image2;
            case IMAGE_3:
                return R.drawable.ic_image3;
            case IMAGE_4:
                return R.drawable.ic_image4;
            case IMAGE_5:
                return R.drawable.ic_image5;
            case IMAGE_6:
                return R.drawable.ic_image6;
            case IMAGE_7:
                return R.drawable.ic_image7;
            case IMAGE_8:
                return R.drawable.ic_image8;
            case IMAGE_9:
                return R.drawable.ic_image9;
            case IMAGE_10:
                return R.drawable.ic_image10;
            case IMAGE_11:
                return R.drawable.ic_image11;
            case IMAGE_12:
                return R.drawable.ic_image12;
            case IMAGE_13:
                return R.drawable.ic_image13;
            case IMAGE_14:
                return R.drawable.ic_image14;
            case IMAGE_15:
                return R.drawable.ic_image15;
            case IMAGE_16:
                return R.drawable.ic_image16;
            case IMAGE_17:
                return R.drawable.ic_image17;
            case IMAGE_18:
                return R.drawable.ic_image18;
            case IMAGE_19:
                return R.drawable.ic_image19;
        }
        return R.drawable.ic_image1;
    }
}
