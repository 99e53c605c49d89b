package reflect;

/**
 * A Callable that is also a kotlin.Function, adding flags that apply only to functions.
 */
public interface FunctionDescriptor extends Callable, kotlin.Function {
    boolean isInline();
    boolean isExternal();
    boolean isOperator();
    boolean isInfix();
    @Override
    boolean isSuspend();
}
