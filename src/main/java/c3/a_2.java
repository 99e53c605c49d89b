package c3;

import java.util.Iterator;

/**
 * Int progression from first by step, ending on the last value the step reaches; iterated by b_2.
 */
public class a_2 implements Iterable<Integer> {
    public static final Companion j = new Companion();

    final int first;
    final int last;
    final int step;

    a_2(int first, int last, int step) {
        this.first = first;
        this.step = step;
        // b_2 stops only on exact equality, so last is moved back onto the step: (1, 8, 3) ends at 7.
        if (step > 0 && first < last) {
            this.last = last - Math.floorMod(last - first, step);
        } else if (step < 0 && first > last) {
            this.last = last + Math.floorMod(first - last, -step);
        } else {
            this.last = last;
        }
    }

    @Override
    public Iterator<Integer> iterator() {
        return new b_2(first, last, step);
    }

    public static final class Companion {
        public a_2 a(int from, int to, int step) {
            return new a_2(from, to, step);
        }
    }
}
