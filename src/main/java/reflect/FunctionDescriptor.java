package reflect;

/**
 * A Callable that is also a core.Function, adding flags that apply only to functions.
 */
public interface FunctionDescriptor extends Callable, core.Function {
    boolean isInline();
    boolean isExternal();
    boolean isOperator();
    boolean isInfix();
    @Override
    boolean isSuspend();
}
