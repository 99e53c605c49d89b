/*
 * Holds the fixed integer identifier of the splash-screen icon view.
 */
package splashscreen;

public abstract class SplashScreenIds {
    public static final int splashscreen_icon_view = 2131231208;
}
