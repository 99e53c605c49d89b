/*
 * Implements a reusable SQL query that records its bind arguments in typed arrays and replays them
 * onto a real statement in bindTo. Instances come from acquire, which reuses a pooled query large
 * enough for the argument count. They go back through release, which keys the pool by capacity and
 * trims it. Each bind call writes a type code and a value for its index, and bindTo reads them
 * back for indexes 1 through argCount.
 */
package room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RoomSqlQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Shared pool keyed by capacity; every access is synchronized on the map itself, and putting a
     * capacity that is already present replaces the earlier query.
     */
    static final TreeMap POOL = new TreeMap();
    private volatile String sql;
    int argCount;
    final int capacity;
    private final int[] bindingTypes;
    final double[] doubleArgs;
    final long[] longArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private RoomSqlQuery(int capacity) {
        this.capacity = capacity;
        // One extra slot because SQL bind indexes start at 1; slot 0 is never used, so capacity 3
        // gives arrays of length 4.
        int slots = capacity + 1;
        this.bindingTypes = new int[slots];
        this.longArgs = new long[slots];
        this.doubleArgs = new double[slots];
        this.stringArgs = new String[slots];
        this.blobArgs = new byte[slots][];
    }

    /**
     * Takes the pooled query with the smallest capacity >= argCount, so a 12-slot query can serve
     * argCount = 5. Only the first argCount slots are replayed. Old binding types are kept, so
     * every index up to argCount must be bound again.
     */
    public static RoomSqlQuery acquire(String sql, int argCount) {
        synchronized (POOL) {
            Map.Entry ceilingEntry = POOL.ceilingEntry(argCount);
            if (ceilingEntry != null) {
                POOL.remove(ceilingEntry.getKey());
                RoomSqlQuery query = (RoomSqlQuery) ceilingEntry.getValue();
                query.init(sql, argCount);
                return query;
            }
        }
        // No pooled query is large enough, so a new one is sized exactly to argCount.
        RoomSqlQuery query = new RoomSqlQuery(argCount);
        query.init(sql, argCount);
        return query;
    }

    private static void pruneCache() {
        // Trims only above 15 entries, then drops the largest capacities down to 10; with 16
        // pooled queries, the 6 biggest are removed.
        if (POOL.size() > 15) {
            int size = POOL.size() - 10;
            Iterator it = POOL.descendingKeySet().iterator();
            while (true) {
                int i = size - 1;
                if (size > 0) {
                    it.next();
                    it.remove();
                    size = i;
                } else {
                    return;
                }
            }
        }
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    public void release() {
        synchronized (POOL) {
            POOL.put(this.capacity, this);
            pruneCache();
        }
    }

    public void close() {

    }

    @Override 
    public void bindTo(SupportSQLiteProgram statement) {
        for (int i = 1; i <= this.argCount; i++) {
            // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; code 0, the default of
            // a slot never bound, binds nothing.
            int type = this.bindingTypes[i];
            if (type == 1) {
                statement.bindNull(i);
            } else if (type == 2) {
                statement.bindLong(i, this.longArgs[i]);
            } else if (type == 3) {
                statement.bindDouble(i, this.doubleArgs[i]);
            } else if (type == 4) {
                statement.bindString(i, this.stringArgs[i]);
            } else if (type == 5) {
                statement.bindBlob(i, this.blobArgs[i]);
            }
        }
    }

    @Override 
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    @Override 
    public void bindNull(int index) {
        this.bindingTypes[index] = 1;
    }

    @Override 
    public void bindString(int index, String value) {
        this.bindingTypes[index] = 4;
        this.stringArgs[index] = value;
    }

    @Override 
    public void bindDouble(int index, double value) {
        this.bindingTypes[index] = 3;
        this.doubleArgs[index] = value;
    }

    @Override 
    public void bindLong(int index, long value) {
        this.bindingTypes[index] = 2;
        this.longArgs[index] = value;
    }

    @Override 
    public void bindBlob(int index, byte[] value) {
        this.bindingTypes[index] = 5;
        this.blobArgs[index] = value;
    }

    @Override
    public void clearBindings() {
        // Marks every slot as null; long and double values stay in place because type 1 makes
        // bindTo ignore them.
        Arrays.fill(this.bindingTypes, 1);
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }
}
