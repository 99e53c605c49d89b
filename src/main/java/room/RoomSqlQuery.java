package room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query that records arguments per index and replays them onto a real program in bindTo. Instances
 * are pooled by capacity.
 */
public class RoomSqlQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    static final TreeMap POOL = new TreeMap();
    private volatile String sql;
    int argCount;
    final int capacity;
    private final int[] bindingTypes;
    final double[] doubleArgs;
    final long[] longArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    /**
     * Arrays get capacity + 1 slots because bind indices start at 1, so slot 0 is unused. For
     * example, capacity 3 gives arrays of length 4 with indices 1..3.
     */
    private RoomSqlQuery(int i) {
        this.capacity = i;
        int i2 = i + 1;
        this.bindingTypes = new int[i2];
        this.longArgs = new long[i2];
        this.doubleArgs = new double[i2];
        this.stringArgs = new String[i2];
        this.blobArgs = new byte[i2][];
    }

    /**
     * Takes the pooled query with the smallest capacity >= i, so a 12-slot query can serve i = 5.
     * Only the first i slots are replayed. Old binding types are kept, so every index up to i must
     * be bound again.
     */
    public static RoomSqlQuery acquire(String str, int i) {
        synchronized (POOL) {
            Map.Entry ceilingEntry = POOL.ceilingEntry(i);
            if (ceilingEntry != null) {
                POOL.remove(ceilingEntry.getKey());
                RoomSqlQuery roomSQLiteQuery = (RoomSqlQuery) ceilingEntry.getValue();
                roomSQLiteQuery.init(str, i);
                return roomSQLiteQuery;
            }
        }
        RoomSqlQuery roomSQLiteQuery2 = new RoomSqlQuery(i);
        roomSQLiteQuery2.init(str, i);
        return roomSQLiteQuery2;
    }

    /**
     * Once the pool holds more than 15 entries, the largest capacities are dropped until 10
     * remain. For example, 16 entries means 6 are removed.
     */
    private static void pruneCache() {
        TreeMap treeMap = POOL;
        if (treeMap.size() > 15) {
            int size = treeMap.size() - 10;
            Iterator it = treeMap.descendingKeySet().iterator();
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

    void init(String str, int i) {
        this.sql = str;
        this.argCount = i;
    }

    public void release() {
        synchronized (POOL) {
            // Keyed by capacity, so releasing a second query of the same capacity replaces the
            // first. Do not use this object after release.
            POOL.put(this.capacity, this);
            pruneCache();
        }
    }

    /**
     * Intentionally empty. Pooled reuse goes through release.
     */
    public void close() {

    }

    @Override 
    public void bindTo(SupportSQLiteProgram statement) {
        // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob. An index never bound (0)
        // is skipped.
        for (int i = 1; i <= this.argCount; i++) {
            int i2 = this.bindingTypes[i];
            if (i2 == 1) {
                statement.bindNull(i);
            } else if (i2 == 2) {
                statement.bindLong(i, this.longArgs[i]);
            } else if (i2 == 3) {
                statement.bindDouble(i, this.doubleArgs[i]);
            } else if (i2 == 4) {
                statement.bindString(i, this.stringArgs[i]);
            } else if (i2 == 5) {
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
    public void bindNull(int i) {
        this.bindingTypes[i] = 1;
    }

    @Override 
    public void bindString(int i, String str) {
        this.bindingTypes[i] = 4;
        this.stringArgs[i] = str;
    }

    @Override 
    public void bindDouble(int i, double d) {
        this.bindingTypes[i] = 3;
        this.doubleArgs[i] = d;
    }

    @Override 
    public void bindLong(int i, long j) {
        this.bindingTypes[i] = 2;
        this.longArgs[i] = j;
    }

    @Override 
    public void bindBlob(int i, byte[] bArr) {
        this.bindingTypes[i] = 5;
        this.blobArgs[i] = bArr;
    }

    @Override
    public void clearBindings() {
        Arrays.fill(this.bindingTypes, 1);
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }
}
