package g1;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

/**
 * Extends Closeable, so it works in try-with-resources.
 */
public interface b_2 extends Closeable {
    void A();

    Cursor C(e_2 query);

    String J();

    boolean K();

    void e();

    Cursor f(e_2 query, CancellationSignal cancellationSignal);

    List h();

    void i(String sql);

    boolean isOpen();

    /**
     * Returns an f_2, which also takes d_2 positional bindings.
     */
    f_2 n(String sql);

    void v();

    void w(String sql, Object[] bindArgs);

    Cursor z(String query);
}
