/*
 * Holds fixed integer resource identifiers for splash-screen theme attributes as compile-time
 * constants in an abstract class that is never instantiated.
 */
package splashscreen;

public abstract class SplashScreenAttrs {
    public static final int postSplashScreenTheme = 2130903961;
    public static final int splashScreenIconSize = 2130904061;
    public static final int windowSplashScreenAnimatedIcon = 2130904327;
    public static final int windowSplashScreenAnimationDuration = 2130904328;
    public static final int windowSplashScreenBackground = 2130904329;
    public static final int windowSplashScreenIconBackgroundColor = 2130904330;
}
