package room;

import androidx.room.h_2;

import java.util.concurrent.atomic.AtomicBoolean;

import sqlite.SqlStatement;

/**
 * One compiled statement shared by the users of a database: acquire() hands it out while it is free
 * and compiles a fresh one while it is taken; release() frees it.
 */
public abstract class SharedStatement {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final h_2 database;
    private volatile SqlStatement statement;

    public SharedStatement(h_2 database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public SqlStatement acquire() {
        if (!lock.compareAndSet(false, true)) {
            return database.compileStatement(createQuery());
        }
        if (statement == null) {
            statement = database.compileStatement(createQuery());
        }
        return statement;
    }

    public void release(SqlStatement st) {
        if (st == statement) {
            lock.set(false);
        }
    }
}
