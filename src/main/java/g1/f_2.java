package g1;

/**
 * Extends d_2, so it accepts the same positional bindings.
 */
public interface f_2 extends d_2 {
    int m();
    long P();
}
