package p2;

import java.util.Iterator;

/**
 * Iterator over longs: b() gives the next value and next() returns it boxed.
 */
public abstract class b0_2 implements Iterator<Long> {
    public abstract long b();

    @Override
    public final Long next() {
        return b();
    }
}
