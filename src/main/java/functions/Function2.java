package functions;

public interface Function2 extends core.Function {
}
