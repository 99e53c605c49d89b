/*
 * Holds the app's colors as static ints. init fills the theme-dependent fields from the given
 * context's Material theme attributes, with a fallback for each, and the constants below are fixed
 * ARGB values. Other code reads the fields directly; ImageUtils, for example, uses colorOnTertiary
 * for pressed states. init must therefore run before those reads, or they get 0, which is fully
 * transparent. Calling init again with another context overwrites every theme field.
 */
package com.minedor.reminderslite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.google.android.material.color.MaterialColors;

public class Colors {
    /**
     * Private so the class cannot be instantiated; all members are used through the class name.
     */
    private Colors() {
    }
    /**
     * Theme-dependent fields are mutable and shared by every reader in the process, so a later
     * init changes what all subsequent reads see.
     */
    public static int colorPrimary;
    public static int colorSecondary;
    public static int colorOnPrimary;
    public static int colorOnSecondary;
    public static int colorSurface;
    public static int colorPrimaryVariant;
    public static int colorOnSurface;
    public static int colorOnContainer;
    public static int colorOnTertiary;
    public static int colorContainer;
    /**
     * MaterialColors.getColor reads each field from the passed context's theme; when that theme
     * does not define the attribute, the value given after it is used instead. The attributes and
     * fallbacks differ per field, so changing a fallback changes only what is shown under a theme
     * that lacks that attribute.
     */
    public static void  init(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = MainApplication.getContext().getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // colorPrimary and colorOnPrimary fall back to plain white; the other fields fall back to
        // app color resources.
        colorPrimary = MaterialColors.getColor(context, R.attr.colorPrimary, Color.WHITE);
        theme.resolveAttribute(R.attr.colorSecondary, typedValue, true);
        // Resources.getColor(int) takes no theme, so these fallbacks come from the resource values
        // alone, read at the moment init runs.
        colorSecondary = MaterialColors.getColor(context, R.attr.colorSecondary, context.getResources().getColor(R.color.m_gray_light));
        theme.resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        colorOnPrimary = MaterialColors.getColor(context, R.attr.colorOnPrimary, Color.WHITE);
        theme.resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
        colorOnSecondary = MaterialColors.getColor(context, R.attr.colorOnSecondary, context.getResources().getColor(R.color.m_blue));

        theme.resolveAttribute(R.attr.colorSurface, typedValue, true);
        colorSurface = MaterialColors.getColor(context, R.attr.colorSurface, context.getResources().getColor(R.color.iphone_search));
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        colorPrimaryVariant = MaterialColors.getColor(context, R.attr.colorPrimaryVariant, context.getResources().getColor(R.color.m_gray_light));
        theme.resolveAttribute(R.attr.colorOnSurface, typedValue, true);
        colorOnSurface = MaterialColors.getColor(context, R.attr.colorOnSurface, context.getResources().getColor(R.color.iphone_search_text));

        theme.resolveAttribute(R.attr.colorOnContainer, typedValue, true);
        // colorOnContainer and colorOnTertiary share one fallback resource, so under a theme that
        // defines neither attribute they are equal.
        colorOnContainer = MaterialColors.getColor(context, R.attr.colorOnContainer, context.getResources().getColor(R.color.lines_light));
        theme.resolveAttribute(R.attr.colorOnTertiary, typedValue, true);
        colorOnTertiary = MaterialColors.getColor(context, R.attr.colorOnTertiary, context.getResources().getColor(R.color.lines_light));
        theme.resolveAttribute(R.attr.colorContainer, typedValue, true);
        colorContainer = MaterialColors.getColor(context, R.attr.colorContainer, context.getResources().getColor(R.color.white));


    }
    /**
     * Fixed colors are packed ARGB: the top byte is alpha, then red, green and blue. For example,
     * 0xFF915200 is opaque with red 0x91, green 0x52 and blue 0x00; every constant here without
     * SEMI in its name has alpha 0xFF.
     */
    public static final int BROWN = 0xFF915200;
    public static final int YELLOW = 0xFFE7DF01;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    /**
     * Alpha 0x55 is 85 of 255, about one third opaque; most SEMI names use this alpha.
     */
    public static final int ORANGE_LIGHT_SEMI = 0x55FDDF66;
    public static final int RED_LIGHT_SEMI = 0x55FF0404;
    public static final int GREEN_NIGHT_SEMI = 0x55289E03;
    public static final int BLUE_NIGHT_SEMI = 0x550423B4;
    public static final int M_SEMI_BLUE_LIGHT = 0x55BBDEFB;
    public static final int M_RED_LIGHT = 0xFFFFCDD2;
    public static final int M_RED_DARK = 0xFF9A0007;
    /**
     * Same RGB as M_RED_DARK with alpha lowered from 0xFF to 0x55, as with several other SEMI
     * constants that have an opaque twin.
     */
    public static final int M_RED_DARK_SEMI = 0x559A0007;
    public static final int M_ORANGE_LIGHT = 0xFFFFCCBC;
    public static final int M_ORANGE = 0xFFFF5722;
    public static final int M_ORANGE_DARK_SEMI = 0x55E64A19;
    public static final int M_YELLOW_LIGHT = 0xFFFFF9C4;
    public static final int M_YELLOW = 0xFFFFEB3B;
    public static final int M_YELLOW_DARK = 0xFFFBC02D;
    public static final int M_GREEN_LIGHT = 0xFF60AD5E;
    public static final int M_GREEN = 0xFF2E7D32;
    public static final int M_GREEN_DARK = 0xFF005005;
    public static final int M_GREEN_DARK_SEMI = 0x55005005;
    public static final int M_BLUE = 0xFF2196F3;
    public static final int M_BLUE_DARK = 0xFF1976D2;
    public static final int M_BLUE_DARK_SEMI = 0x551976D2;
    public static final int M_BLUE_LIGHT = 0xFFBBDEFB;
    public static final int M_PURPLE_DARK_SEMI = 0x557B1FA2;
    public static final int M_PURPLE = 0xFF9C27B0;
    public static final int M_PURPLE_LIGHT = 0xFFE1BEE7;
    public static final int M_PINK_SEMI = 0x55FF4081;
    public static final int M_PINK_LIGHT = 0xFFF8BBD0;
    public static final int M_LINES_LIGHT = 0xFFE1E1E6;
    public static final int M_GRAY_DARK = 0xFF515151;
    public static final int M_GRAY = 0xFF9E9E9E;
    public static final int M_GRAY_LIGHT = 0xFFCFD8DC;
    public static final int M_BROWN = 0xFF3E2723;
    public static final int M_BLACK = 0xFF212121;
    /**
     * Uses alpha 0x40, which is 64 of 255 or about a quarter opaque, instead of 0x55.
     */
    public static final int M_BLACK_SEMI = 0x40212121;
    public static final int M_AMBER = 0xFFFF6F00;
    public static final int M_PLANNING = 0xFFFEFEFF;
    public static final int M_SUBSTRATE = 0xFFEEEEEE;
    public static final int M_PLANNING_DARK = 0xFF1D262A;
    public static final int M_PLANNING_SUBSTRATE_DARK = 0xFF212B30;
    public static final int M_RED = 0xFFD32F2F;
    public static final int M_SCHEDULED = 0xFFF9F9F5;
    public static final int M_GRAY_SEMI = 0x559E9E9E;
    public static final int M_GRAY_LIGHT_SEMI = 0x55CFD8DC;
    public static final int M_YELLOW_SEMI = 0x55FFEB3B;
    public static final int M_YELLOW_LIGHT_SEMI = 0x55FFF9C4;
    public static final int SAND = 0xFFFFFAF1;
    public static final int PURPLE = 0xFF9321C8;
    public static final int GRIZZLY = 0xFFEBEBEB;
    public static final int GRIZZLY_SEMI = 0x55EBEBEB;
    public static final int ORANGE = 0xFFFFCC00;
    public static final int YELLOW_LIGHT = 0xFFFCFBEE;
    public static final int GRAY_BLUE = 0xFF4D5979;
    public static final int BLUE = 0xFF2A86FE;
    public static final int BLUE_LIGHT = 0xFFE8ECFE;
    public static final int BLUE_DARK = 0xFF021050;
    public static final int BLUE_NIGHT = 0xFF0423B4;
    public static final int GREEN = 0xFF4BCD23;
    public static final int GREEN_LIGHT = 0xFFF7FEED;
    public static final int GREEN_DARK = 0xFF186101;
    public static final int GRAY = 0xFF777777;
    public static final int GRAY_DARK = 0xFF444444;
    public static final int GRAY_LIGHT = 0xFF929292;
    public static final int ICON_BLUE = 0xFF277FED;
    public static final int ICON_BLUE_LIGHT = 0xFF73BAF2;
    public static final int ICON_ORANGE = 0xFFEE982B;
    public static final int ICON_YELLOW = 0xFFF1CC36;
    public static final int PINK_LIGHT = 0xFFDDCACA;
    public static final int ICON_GREEN = 0xFF45C763;
    public static final int ICON_RED = 0xFFEE4339;
    public static final int RED = 0xFFD90404;
    public static final int RED_DARK = 0xFF7E0101;
    public static final int WHITE_SEMI = 0x55FFFFFF;
    /**
     * The capital X is the same hexadecimal literal form in Java as the lowercase 0x used
     * elsewhere.
     */
    public static final int MOJAVE_BLACK = 0XFF1E1E1E;
    public static final int MOJAVE_BROWN = 0xFFAB8D67;
    public static final int MOJAVE_BLUE = 0xFF16BCFA;
    public static final int MOJAVE_RED = 0xFFFF457C;
    public static final int MOJAVE_GREEN = 0xFF32D74B;
    public static final int MOJAVE_LINES = 0xFF3C3C3C;
    /**
     * Alpha 0x77 is 119 of 255, a little under half opaque; its RGB also differs from
     * MOJAVE_LINES, so it is not a see-through copy of that color.
     */
    public static final int MOJAVE_LINES_SEMI = 0x77494746;
    public static final int MOJAVE_GRAY = 0xFFA9A8A7;
    public static final int MOJAVE_LIGHT = 0xFFE2E2E2;
    public static final int MOJAVE_YELLOW = 0xFFFFD609;
    public static final int MOJAVE_ORANGE = 0xFFFF9500;
    public static final int MOJAVE_BLACK_DARK = 0xFF121212;
    public static final int WINTER_PALETTE = 0xFF123456;


}
