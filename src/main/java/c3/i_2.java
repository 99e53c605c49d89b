package c3;

abstract class i_2 extends h_2 {
    public static int a(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int b(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long c(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    /**
     * Rejects a range whose minimum is above its maximum before clamping: d(15, 0, 10) gives 10,
     * d(-3, 0, 10) gives 0.
     */
    public static int d(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static long e(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static a_2 f(int from, int to) {
        return a_2.j.a(from, to, -1);
    }

    public static c_2 g(int from, int to) {
        // to is exclusive, so the last value is to - 1. Integer.MIN_VALUE goes through c_2.k.a()
        // because to - 1 would wrap to Integer.MAX_VALUE.
        return to <= Integer.MIN_VALUE ? c_2.k.a() : new c_2(from, to - 1);
    }
}
