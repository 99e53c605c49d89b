package sqlite;

/**
 * A compiled statement that runs with its bound values.
 */
public interface SqlStatement extends SqlProgram {
    void execute();
}
