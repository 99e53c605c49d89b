package room;

import androidx.room.h_2;

import sqlite.SqlStatement;

public abstract class InsertionAdapter extends SharedStatement {
    protected abstract void bind(SqlStatement statement, Object obj);

    public InsertionAdapter(h_2 database) {
        super(database);
    }

    /**
     * Borrows the shared statement, binds obj and runs it. The finally block releases the
     * statement even if bind or execute throws.
     */
    public final void execute(Object obj) {
        SqlStatement statement = acquire();
        try {
            bind(statement, obj);
            statement.execute();
        } finally {
            release(statement);
        }
    }
}
