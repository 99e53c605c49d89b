package c3;

import java.util.NoSuchElementException;

import p2.b0_2;

public final class e_2 extends b0_2 {
    private final long h;
    private final long g;
    private boolean i;
    private long j;

    public e_2(long first, long last, long step) {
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

    @Override // p2.b0_2
    public long b() {
        long value = this.j;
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
