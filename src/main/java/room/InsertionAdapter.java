/*
 * Runs one pooled insert statement per call: execute acquires the shared statement, lets the
 * subclass bind the object's values, executes it, and releases it even when binding or execution
 * throws.
 */
package room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter extends SharedSQLiteStatement {
    protected abstract void bind(SupportSQLiteStatement statement, Object obj);

    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void execute(Object obj) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, obj);
            statement.execute();
        } finally {
            release(statement);
        }
    }
}
