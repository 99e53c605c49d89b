/*
 * Holds fixed integer resource identifiers for splash-screen icon sizes and mask dimensions. As
 * compile-time constants they are copied into any code that reads them, so changing one means
 * recompiling that code.
 */
package splashscreen;

public abstract class SplashScreenDimens {
    public static final int splashscreen_icon_mask_size_no_background = 2131100507;
    public static final int splashscreen_icon_mask_size_with_background = 2131100508;
    public static final int splashscreen_icon_mask_stroke_no_background = 2131100509;
    public static final int splashscreen_icon_mask_stroke_with_background = 2131100510;
    public static final int splashscreen_icon_size = 2131100511;
    public static final int splashscreen_icon_size_no_background = 2131100512;
    public static final int splashscreen_icon_size_with_background = 2131100513;
}
