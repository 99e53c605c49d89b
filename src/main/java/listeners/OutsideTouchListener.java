package listeners;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Set on a dialog's full-screen holder: a tap that lands outside every child of the holder, that
 * is outside the dialog's content, dismisses the dialog.
 */
public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;

    public OutsideTouchListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        ViewGroup holder = (ViewGroup) v;
        Rect r = new Rect();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            child.getHitRect(r);
            if (child.getVisibility() == View.VISIBLE && r.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        dialog.dismiss();
        return true;
    }
}
