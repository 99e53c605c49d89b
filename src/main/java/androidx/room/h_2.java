package androidx.room;

import sqlite.SqlStatement;

/**
 * A database that compiles statements.
 */
public abstract class h_2 {
    public abstract SqlStatement compileStatement(String sql);
}
