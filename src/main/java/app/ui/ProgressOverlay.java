/*
 * Static helpers that show and dismiss a full-screen popup with an indeterminate spinner, which
 * covers the anchor's window and swallows touches. One static window reference and one visibility
 * flag are shared by all calls, so only the latest overlay is tracked. Showing is delayed by 200
 * ms and is skipped if dismissOverlay runs first. Dismissal is posted to the main looper.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.minedor.reminderslite.utils.Colors;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public abstract class ProgressOverlay {
    private static PopupWindow overlayWindow;
    private static boolean isOverlayVisible;

    public static void dismissOverlay() {
        // The flag is cleared right away on the caller's thread, so a delayed show that is still
        // pending sees it even before the posted dismissal runs.
        isOverlayVisible = false;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (overlayWindow != null && overlayWindow.isShowing()) {
                    overlayWindow.dismiss();
                }
                overlayWindow = null;
            }
        });
    }

    public static void showForActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // Anchoring to the decor view places the overlay over the whole activity window.
            showOnView(activity.getWindow().getDecorView());
        }
    }

    public static void showOnView(final View anchor) {
        if(anchor == null)
            return;

        // Each call replaces the shared window reference.
        overlayWindow = new PopupWindow(anchor.getContext());
        LinearLayout layout = new LinearLayout(anchor.getContext());
        int height = anchor.getContext().getResources().getDisplayMetrics().heightPixels;
        int width = anchor.getContext().getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // A clickable, focusable root consumes taps, so the content beneath cannot be used while
        // the overlay is shown.
        layout.setClickable(true);
        layout.setFocusable(true);
        CircularProgressIndicator progress = new CircularProgressIndicator(anchor.getContext());
        progress.setIndeterminate(true);
        progress.setBackground(null);
        progress.setIndicatorColor(Colors.colorOnPrimary);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progress);
        overlayWindow.setHeight(height);
        overlayWindow.setWidth(width);
        overlayWindow.setBackgroundDrawable(null);
        overlayWindow.setContentView(layout);

        isOverlayVisible = true;
        // show with a short delay; skipped if dismissed in the meantime
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overlayWindow != null && isOverlayVisible) {
                        overlayWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 200);
    }

}
