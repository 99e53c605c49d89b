/*
 * A button that takes its typeface from fonts held statically in MainApplication, chosen by the
 * textStyle attribute. Every constructor calls applyAttributes, which sets the shared letter
 * spacing and then passes the style value to setFont.
 */
package com.minedor.reminderslite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.minedor.reminderslite.MainApplication;

public class ButtonFont extends AppCompatButton {

    public ButtonFont(Context context) {
        super(context);
        applyAttributes(null, null);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setLetterSpacing(MainApplication.LETTER_SPACING);
        int bold = Typeface.NORMAL;
        if (context!=null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.textStyle
            });
            // An absent textStyle yields -1, which falls to the default font in setFont. The
            // one-argument constructor skips this lookup and also gets the default through NORMAL.
            bold = array.getInt(0, -1);
            array.recycle();
        }
        setFont(bold);
    }

    /**
     * Maps a style value to a font: 1 (Typeface.BOLD) picks fontBold, 2 fontRegular, 3
     * fontRounded, and anything else font. Being public, it can also be called after construction.
     */
    public void setFont(int bold) {
        switch (bold){
            case Typeface.BOLD: setTypeface(MainApplication.fontBold); break;
            case 2: setTypeface(MainApplication.fontRegular); break;
            case 3: setTypeface(MainApplication.fontRounded); break;
            default: setTypeface(MainApplication.font); break;
        }
    }

    public ButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ButtonFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }
}
