package reflect;

/**
 * A property is a declaration that can be created using the `val` or `var` keyword.
 */
public interface PropertyDescriptor extends Callable {
    boolean isLateinit();
    boolean isConst();

    /**
     * Accessors are function descriptors, so they carry the same function modifier flags.
     */
    public interface Accessor extends FunctionDescriptor {
    }
}
