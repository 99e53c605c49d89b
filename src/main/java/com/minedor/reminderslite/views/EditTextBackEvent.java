/*
 * An edit text that picks its font the same way the app's buttons do. It passes its current text
 * to one registered back listener when back is released before the keyboard handles it, and again
 * whenever the keyboard's editor action fires. applyAttributes runs from each constructor and
 * installs the editor action listener, whose return value comes from keepKeyboard.
 * onCreateInputConnection rewrites the keyboard options so the action key shows Done and stays
 * active.
 */
package com.minedor.reminderslite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.minedor.reminderslite.MainApplication;

public class EditTextBackEvent extends AppCompatEditText {

    private EditTextImeBackListener imeBackListener;
    /**
     * Returned from the editor action callback. True consumes the action, so the widget's default
     * handling, such as hiding the keyboard on Done, does not run.
     */
    private boolean keepKeyboard;

    public EditTextBackEvent(Context context) {
        super(context);
        applyAttributes(null, null);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setLetterSpacing(MainApplication.LETTER_SPACING);
        int bold = Typeface.NORMAL;
        if (context!=null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.textStyle,
                    android.R.attr.typeface
            });
            bold = array.getInt(0, -1);
            // textStyle wins, and typeface is read only when it is absent; for example, typeface 2
            // with no textStyle selects fontRegular.
            if (bold == -1) bold = array.getInt(1, -1);
            array.recycle();
        }
        setFont(bold);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The back listener is called for every editor action, whatever its action id.
                if (imeBackListener!=null) imeBackListener.onImeBack(EditTextBackEvent.this, getText().toString());
                return keepKeyboard;
            }
        });
    }

    public void setFont(int bold) {
        switch (bold){
            case Typeface.BOLD: setTypeface(MainApplication.fontBold); break;
            case 2: setTypeface(MainApplication.fontRegular); break;
            case 3: setTypeface(MainApplication.fontRounded); break;
            default: setTypeface(MainApplication.font); break;
        }
    }

    // Forces the "Done" IME action and keeps the enter action enabled
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        try {
            InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
            int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
                // XOR with the bits just extracted zeroes the action field and leaves the flags
                // untouched, before DONE is written in.
                outAttrs.imeOptions ^= imeActions;
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                // While this flag is set, enter in a multi-line field inserts a newline instead of
                // firing the editor action.
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
            return inputConnection;
        }
        catch (Exception exception) {
            return super.onCreateInputConnection(outAttrs);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        try {
            // Only the release is reported, so one back press notifies once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (imeBackListener!=null) imeBackListener.onImeBack(EditTextBackEvent.this, getText().toString());
            }
        }
        catch (Exception exception) {
            return super.onKeyPreIme(keyCode, event);
        }
        // The event then goes through the view's normal key dispatch, and that result is returned.
        return super.dispatchKeyEvent(event);
    }

    public void setKeepKeyboard(boolean keep){
        keepKeyboard = keep;
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        imeBackListener = listener;
    }
    public void setOnEditTextImeDoneListener(EditTextImeDoneListener listener) {
    }
    public interface EditTextImeBackListener {
        public abstract void onImeBack(EditTextBackEvent ctrl, String text);
    }
    public interface EditTextImeDoneListener {
    }
}
