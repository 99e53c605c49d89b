package com.minedor.reminderslite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.minedor.reminderslite.MainApplication;

/**
 * Text view that replaces its typeface with one of the MainApplication fonts, chosen by the
 * textStyle attribute, as ButtonFont does.
 */
public class TextViewFont extends AppCompatTextView {

    public TextViewFont(Context context) {
        super(context);
        applyAttributes(null, null);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setLetterSpacing(MainApplication.LETTER_SPACING);
        int bold = Typeface.NORMAL;
        if (context != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.textStyle
            });
            bold = array.getInt(0, -1);
            array.recycle();
        }
        setFont(bold);
    }

    public void setFont(int bold) {
        // 1, 2 and 3 pick bold, regular and rounded; anything else uses MainApplication.font.
        switch (bold) {
            case Typeface.BOLD: setTypeface(MainApplication.fontBold); break;
            case 2: setTypeface(MainApplication.fontRegular); break;
            case 3: setTypeface(MainApplication.fontRounded); break;
            default: setTypeface(MainApplication.font); break;
        }
    }
}
