package functions;

public interface Function0 extends core.Function {
}
