/*
 * Holds the fixed integer identifier of the splash-screen view layout.
 */
package splashscreen;

public abstract class SplashScreenLayouts {
    public static final int splash_screen_view = 2131427447;
}
