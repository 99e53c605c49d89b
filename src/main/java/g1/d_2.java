package g1;

import java.io.Closeable;

// Binds values to a compiled SQL program by 1-based position.
public interface d_2 extends Closeable {

    void E(int position);

    /**
     * All integral values use this one long setter, so callers widen smaller types.
     */
    void t(int position, long value);
    void o(int position, double value);
    void x(int position, byte[] value);
    void j(int position, String value);
}
