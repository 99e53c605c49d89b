package p2;

import java.util.Iterator;

/**
 * Iterator over ints: b() gives the next value and next() returns it boxed.
 */
public abstract class a0_2 implements Iterator<Integer> {
    public abstract int b();

    @Override
    public final Integer next() {
        return b();
    }
}
