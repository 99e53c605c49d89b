package reflect;

/**
 * A property whose value is read without arguments.
 */
public interface ReadOnlyProperty extends PropertyDescriptor, kotlin.jvm.functions.Function0 {
    /**
     * Takes no receiver, which matches the zero arguments of Function0.
     */
    Object get();
}
