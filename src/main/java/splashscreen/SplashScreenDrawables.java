/*
 * Holds fixed integer resource identifiers for splash-screen drawables.
 */
package splashscreen;

public abstract class SplashScreenDrawables {
    public static final int compat_splash_screen = 2131165347;
    public static final int compat_splash_screen_no_icon_background = 2131165348;
    public static final int icon_background = 2131165440;
}
