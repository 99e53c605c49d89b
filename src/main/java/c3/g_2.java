package c3;

/**
 * Each method forwards its arguments unchanged to the same-named method of i_2.
 */
public abstract class g_2 extends i_2 {
    public static int a(int value, int minimumValue) {
        return i_2.a(value, minimumValue);
    }

    public static int b(int value, int maximumValue) {
        return i_2.b(value, maximumValue);
    }

    public static long c(long value, long maximumValue) {
        return i_2.c(value, maximumValue);
    }

    public static int d(int value, int minimumValue, int maximumValue) {
        return i_2.d(value, minimumValue, maximumValue);
    }

    public static long e(long value, long minimumValue, long maximumValue) {
        return i_2.e(value, minimumValue, maximumValue);
    }

    public static a_2 f(int from, int to) {
        return i_2.f(from, to);
    }

    /**
     * The upper bound to is exclusive.
     */
    public static c_2 g(int from, int to) {
        return i_2.g(from, to);
    }
}
