package f3;

import java.io.IOException;

/**
 * Static entry points that forward their arguments unchanged; results and exceptions come from the
 * delegate classes.
 */
public abstract class f_2 extends r_2 {
    public static String e(String string) {
        return h_2.e(string);
    }

    public static Long f(String string) {
        return n_2.f(string);
    }

    public static byte[] h(String string) {
        return o_2.h(string);
    }

    /**
     * The mask and marker arguments pass through untouched and are interpreted only by the
     * delegate.
     */
    public static String l(String string, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return o_2.l(string, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean n(String string, String prefix, boolean ignoreCase, int mask, Object marker) {
        return o_2.n(string, prefix, ignoreCase, mask, marker);
    }

    public static boolean q(CharSequence string, CharSequence charSeq, boolean ignoreCase, int mask, Object marker) {
        return p_2.q(string, charSeq, ignoreCase, mask, marker);
    }

    public static int E(CharSequence string, String charSeq, int start, boolean ignoreCase, int mask, Object marker) {
        return p_2.E(string, charSeq, start, ignoreCase, mask, marker);
    }

    /**
     * The limit goes through with no range check at this level.
     */
    public static String J(String string, int limit, char padChar) {
        return p_2.J(string, limit, padChar);
    }

    public static String T(String string, char delimiter, String fallback, int mask, Object marker) {
        return p_2.T(string, delimiter, fallback, mask, marker);
    }

    public static String U(String string, String delimiter, String fallback, int mask, Object marker) {
        return p_2.U(string, delimiter, fallback, mask, marker);
    }

    public static String V(String string, char delimiter, String fallback) {
        return p_2.V(string, delimiter, fallback);
    }

    public static String W(String string, char delimiter, String fallback, int mask, Object marker) {
        return p_2.W(string, delimiter, fallback, mask, marker);
    }

    public static String Z(String string, char delimiter, String fallback, int mask, Object marker) {
        return p_2.Z(string, delimiter, fallback, mask, marker);
    }

    public static String a0(String string, String delimiter, String fallback, int mask, Object marker) {
        return p_2.a0(string, delimiter, fallback, mask, marker);
    }

    public static CharSequence b0(CharSequence string) {
        return p_2.b0(string);
    }

    public static char d0(CharSequence string) {
        return r_2.d0(string);
    }

    public static char e0(CharSequence string, a3.c_2 selector) {
        return r_2.e0(string, selector);
    }

    /**
     * An IOException thrown by the Appendable propagates to the caller.
     */
    public static void a(Appendable appenderSink, Object value, y2.l_2 transform) throws IOException {
        g_2.a(appenderSink, value, transform);
    }
}
