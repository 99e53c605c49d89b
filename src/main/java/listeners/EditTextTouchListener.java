package listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the field's cursor on a touch and lets the EditText handle the touch as usual.
 */
public class EditTextTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ((EditText) v).setCursorVisible(true);
        return false;
    }
}
