package core;

public interface Function {
}
