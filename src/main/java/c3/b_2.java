package c3;

import java.util.NoSuchElementException;

import p2.a0_2;

public final class b_2 extends a0_2 {
    private final int h;
    private final int g;
    private boolean i;
    private int j;

    public b_2(int first, int last, int step) {
        this.g = step;
        this.h = last;
        boolean notEmpty = true;
        // Empty for a positive step with first above last, or a non-positive step with first below
        // last.
        if (step <= 0 ? first < last : first > last) {
            notEmpty = false;
        }
        this.i = notEmpty;
        this.j = !notEmpty ? last : first;
    }

    @Override // p2.a0_2
    public int b() {
        int value = this.j;
        // Ends only on exact equality with last: (1, 7, 3) yields 1, 4, 7.
        if (value == this.h) {
            if (this.i) {
                this.i = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.j = this.g + value;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.i;
    }
}
