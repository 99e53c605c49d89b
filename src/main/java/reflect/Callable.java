package reflect;

import java.util.List;
import java.util.Map;

/**
 * A function or property that can be called.
 */
public interface Callable extends Element {
    /**
     * The return type of this callable.
     */
    Type getReturnType();

    public Visibility getVisibility();

    public Object call(Object... args);


    /**
     * Like call, but takes the arguments as a map instead of a positional array.
     */
    public Object callBy(Map args);

    /**
     * The formal type parameters of this callable.
     */
    public List getTypeParameters();

    /**
     * The formal value parameters of this callable.
     */
    public List getParameters();

    /**
     * Modality flags of the declaration.
     */
    public boolean isAbstract();

    public boolean isFinal();

    public boolean isOpen();

    /**
     * Whether the function or the property is marked as `suspend`.
     */
    public boolean isSuspend();
}
