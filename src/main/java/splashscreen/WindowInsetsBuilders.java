/*
 * Static factory that returns a new, independent WindowInsets.Builder on each call.
 */
package splashscreen;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }
}
