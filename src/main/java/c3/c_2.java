package c3;

/**
 * Int range from first to last inclusive, step 1.
 */
public class c_2 extends a_2 {
    public static final Companion k = new Companion();

    public c_2(int first, int last) {
        super(first, last, 1);
    }

    public static final class Companion {
        private static final c_2 EMPTY = new c_2(1, 0);

        public c_2 a() {
            return EMPTY;
        }
    }
}
