package g1;

/**
 * A query: b() gives its SQL and a(d_2) binds its arguments.
 */
public interface e_2 {
    String b();

    void a(d_2 smt);
}
