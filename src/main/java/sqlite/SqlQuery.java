package sqlite;

/**
 * A query's SQL and the arguments it binds onto a program.
 */
public interface SqlQuery {
    String getSql();

    void bindTo(SqlProgram statement);
}
