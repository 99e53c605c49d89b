package functions;

public interface Function1 extends core.Function {
}
