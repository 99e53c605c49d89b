/*
 * Maps the public fields of the nested T_ classes in Tables onto SQLite tables in one database.db
 * file under the app's files directory. A single shared instance is handed out by getInstance.
 * createTables builds a CREATE TABLE statement per class from its N_ fields and then rebuilds
 * indexes, while updateDataBase adds columns for new fields and records the schema version in
 * shared preferences. Reads run a raw query through execCursorQuery and copy each column into the
 * same-named field by reflection, picking the cursor getter from the field's type. insertValue
 * goes the other way, binding field values into a compiled INSERT OR REPLACE.
 */
package com.minedor.reminderslite.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.minedor.reminderslite.MainApplication;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DatabaseHelper
{
    /**
     * Name of the shared preferences file that holds the stored schema version under the key
     * database_version.
     */
    public static final String DATABASE_PREFERENCE = "com.minedor.alarm.database";

    /**
     * Schema version written by updateDataBase; a constructor runs the upgrade when the stored
     * value is lower than this.
     */
    public static final int DATA_BASE_VERSION = 4;

    /**
     * Shared helper handed out by both getInstance overloads and cleared by closeConnection.
     */
    private static DatabaseHelper instance;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Absolute path of database.db, kept so execCursorQuery and execSimpleQuery can reopen the
     * database after it has been closed.
     */
    private final String path;
    private SQLiteDatabase database;

    /**
     * Codes for each supported Java field type, looked up by simple type name in getHashTypes and
     * switched on when reading and binding values; as final fields with constant values they can
     * serve as case labels.
     */
    private final int TYPE_STRING = 0;
    private final int TYPE_BOOLEAN = 1;
    private final int TYPE_LONG = 2;
    private final int TYPE_INT = 3;
    private final int TYPE_FLOAT = 4;
    private final int TYPE_DOUBLE = 5;
    private final int TYPE_BLOB = 6;

    /**
     * Builds the helper from the application-wide context and opens or creates the file before
     * checking the schema version; a first run with no stored version reads 1, which is below the
     * current version, so updateDataBase runs.
     */
    private DatabaseHelper()
    {
        context = MainApplication.getContext();
        preferences = context.getSharedPreferences(DATABASE_PREFERENCE, Context.MODE_PRIVATE);

        path = context.getFilesDir().getPath() + "/database.db";
        database = SQLiteDatabase.openOrCreateDatabase(path, null);

        if (preferences.getInt("database_version", 1) < DATA_BASE_VERSION)
            updateDataBase();
    }

    /**
     * Same setup as the no-argument constructor but from a caller-supplied context, keeping its
     * application context, whose lifetime matches the shared instance.
     */
    private DatabaseHelper(Context context)
    {
        this.context = context.getApplicationContext();
        preferences = context.getApplicationContext().
            getSharedPreferences(DATABASE_PREFERENCE, Context.MODE_PRIVATE);

        path = context.getFilesDir().getPath() + "/database.db";
        database = SQLiteDatabase.openOrCreateDatabase(path, null);

        if (preferences.getInt("database_version", 55) < DATA_BASE_VERSION)
            updateDataBase();
    }

    /**
     * Removes every row but keeps the table; as in every query here, the table name is the class's
     * simple name.
     */
    public void clearTable(Class<?> table)
    {
        execSimpleQuery("DELETE FROM " + table.getSimpleName());
    }

    /**
     * Creates one table per nested Tables class whose name starts with T_, then rebuilds the
     * indexes. Without recreate it returns at once if T_REMINDER already exists, so index building
     * is skipped too; with recreate each table is dropped first and its rows are lost.
     */
    public void createTables(boolean recreate)
    {
        if (tablesIsPresent(recreate))
            return;

        for (Class<?> tab : Tables.class.getDeclaredClasses())
        {
            String table = tab.getSimpleName();
            if (table.startsWith("T_"))
            {
                if (recreate)
                    execSimpleQuery("DROP TABLE IF EXISTS " + table);

                String create = "CREATE TABLE IF NOT EXISTS " + table + "(";
                // getFields returns public fields, inherited ones included, and only names
                // starting with N_ become columns.
                for (Field field : tab.getFields())
                {
                    String name = field.getName();
                    if (name.startsWith("N_"))
                    {
                        String type = field.getType().getSimpleName();

                        // A field type outside this list leaves s empty, which gives a column with
                        // no declared type.
                        String s = "";
                        if (type.equals("String"))
                        {
                            s = "TEXT";
                        } else if (type.equals("int"))
                        {
                            s = "INTEGER";
                        } else if (type.equals("boolean"))
                        {
                            s = "BOOLEAN";
                        } else if (type.equals("float"))
                        {
                            s = "REAL";
                        } else if (type.equals("double"))
                        {
                            s = "REAL";
                        } else if (type.equals("long"))
                        {
                            s = "INTEGER";
                        } else if (type.equals("byte[]"))
                        {
                            s = "BLOB";
                        }

                        // N_ID becomes the primary key, which lets insertValue's INSERT OR REPLACE
                        // overwrite an existing row with the same id.
                        if (name.equals("N_ID"))
                            create += (name + " " + s + " PRIMARY KEY,");
                        else
                            create += (name + " " + s + ",");
                    }
                }
                // Drops the trailing comma; for instance, fields N_ID of type String and N_TIME of
                // type long give CREATE TABLE IF NOT EXISTS T_X(N_ID TEXT PRIMARY KEY,N_TIME
                // INTEGER).
                execSimpleQuery(create.substring(0, create.length() - 1) + ")");
            }
        }

        createIndex();
    }

    /**
     * First drops every existing index whose name starts with T_, which covers the ones made below
     * because their names begin with the table name, then creates them again.
     */
    private void createIndex()
    {
        Cursor cursor = execCursorQuery("SELECT name FROM sqlite_master WHERE type == 'index'");
        if (cursor != null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String name = cursor.getString(0);
                if (name.startsWith("T_"))
                    execSimpleQuery("DROP INDEX " + name);
                cursor.moveToNext();
            }
            cursor.close();
        }

        for (Class<?> tab : Tables.class.getDeclaredClasses())
        {
            String table = tab.getSimpleName();
            if (table.startsWith("T_"))
            {
                // getDeclaredFields sees only fields declared in the class itself. Of those, each
                // String or int field other than N_ID whose name ends in ID gets an ascending
                // index named table_field_idx, for example T_X_N_LISTID_idx.
                for (Field field : tab.getDeclaredFields())
                {
                    String name = field.getName();
                    if (name.startsWith("N_") && !name.equals("N_ID"))
                    {
                        String type = field.getType().getSimpleName();
                        if (!type.equals("float") &&
                            !type.equals("long") &&
                            !type.equals("double") &&
                            !type.equals("boolean") &&
                            !type.equals("byte[]"))
                        {
                            if (name.endsWith("ID"))
                                execSimpleQuery("CREATE INDEX " +
                                    "IF NOT EXISTS " + table + "_" + name + "_idx" + " ON " + table +
                                    " (" + name + " ASC)");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the shared helper, building a new one when none exists or when its database has been
     * closed; the new one takes its context from MainApplication.
     */
    public static DatabaseHelper getInstance()
    {
        if (instance == null || instance.database == null || !instance.database.isOpen())
            instance = new DatabaseHelper();
        return instance;
    }

    /**
     * Builds the shared helper from the given context only when none exists; unlike the
     * no-argument overload, it does not check whether the database is still open.
     */
    public static DatabaseHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    /**
     * Maps simple type names, as getSimpleName returns them, to the TYPE_ codes; a fresh map is
     * built on each call.
     */
    private HashMap<String, Integer> getHashTypes()
    {
        HashMap<String, Integer> types = new HashMap<>();

        types.put("String", TYPE_STRING);
        types.put("boolean", TYPE_BOOLEAN);
        types.put("long", TYPE_LONG);
        types.put("int", TYPE_INT);
        types.put("float", TYPE_FLOAT);
        types.put("double", TYPE_DOUBLE);
        types.put("byte[]", TYPE_BLOB);

        return types;
    }

    /**
     * Runs a read query, reopening the file first if needed. It returns null when the query fails,
     * the cursor is closed or there are no rows, so callers must treat null as an empty result. A
     * non-null cursor belongs to the caller, who must close it.
     */
    public Cursor execCursorQuery(String query)
    {
        Cursor cursor;
        try
        {
            if (database == null || !database.isOpen())
                database = SQLiteDatabase.openOrCreateDatabase(path, null);

            cursor = database.rawQuery(query, null);
        } catch (SQLException e)
        {
            MainApplication.logMessage(e.toString());
            return null;
        }

        if (cursor != null)
        {
            try
            {
                if (cursor.isClosed())
                    return null;

                if (cursor.getCount() == 0)
                {
                    cursor.close();
                    return null;
                }
            } catch (Exception e)
            {
                MainApplication.logMessage(e.toString());
                return null;
            }
        }
        return cursor;
    }

    /**
     * Runs a statement that returns no rows, reopening the file first if needed; an SQLException
     * is only logged, so the caller never learns that a statement failed.
     */
    public void execSimpleQuery(String query)
    {
        try
        {
            if (database == null || !database.isOpen())
                database = SQLiteDatabase.openOrCreateDatabase(path, null);

            database.execSQL(query);
        } catch (SQLException e)
        {
            MainApplication.logMessage(e.toString());
        }
    }

    /**
     * Clears array and fills it with one new object per row, in cursor order. Columns are matched
     * to public fields by exact name, and fields with no column keep their defaults. If any row
     * fails, for example on a field whose type has no code, reading stops and the rows already
     * added stay.
     */
    public <T extends Tables.A_OBJECT> void getTable(String query, Class<T> classz, ElementArray<T> array)
    {
        if (array == null)
            array = new ElementArray<>();
        else
            array.clear();

        Cursor cursor = execCursorQuery(query);

        if (cursor == null)
            return;

        // Records each field's type name once, so the row loop only does lookups.
        HashMap<String, String> map = new HashMap<>();
        Field[] fields = classz.getFields();
        for (Field field : fields)
        {
            field.setAccessible(true);
            String name = field.getName();
            String type = field.getType().getSimpleName();
            map.put(name, type);
        }

        HashMap<String, Integer> types = getHashTypes();
        T obj;
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            try
            {
                obj = classz.newInstance();
                for (Field field : fields)
                {
                    String name = field.getName();
                    int index = cursor.getColumnIndex(name);

                    // getColumnIndex gives -1 for a name absent from the result, so a SELECT of a
                    // few columns fills only those fields.
                    if (index == -1)
                        continue;

                    int type = types.get(map.get(name));
                    switch (type)
                    {
                        case TYPE_STRING:
                            field.set(obj, cursor.getString(index));
                            break;

                        case TYPE_BOOLEAN:
                            // Booleans are stored as 0 or 1, so only the value 1 reads as true.
                            field.set(obj, cursor.getInt(index) == 1);
                            break;

                        case TYPE_LONG:
                            field.set(obj, cursor.getLong(index));
                            break;

                        case TYPE_INT:
                            field.set(obj, cursor.getInt(index));
                            break;

                        case TYPE_FLOAT:
                            field.set(obj, cursor.getFloat(index));
                            break;

                        case TYPE_DOUBLE:
                            field.set(obj, cursor.getDouble(index));
                            break;

                        case TYPE_BLOB:
                            field.set(obj, cursor.getBlob(index));
                            break;
                    }
                }
            } catch (Exception e)
            {
                cursor.close();
                MainApplication.logMessage(e.getLocalizedMessage());
                return;
            }
            array.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Deletes the row with the given id; because the id goes through quotesSQL, a null id matches
     * only a stored text value null.
     */
    public void deleteValue(Class<?> table, String id)
    {
        execSimpleQuery("DELETE FROM " + table.getSimpleName() +
            " WHERE N_ID = " + quotesSQL(id));
    }

    public <T extends Tables.A_OBJECT> void deleteValue(T object)
    {
        execSimpleQuery("DELETE FROM " + object.getClass().getSimpleName() +
            " WHERE N_ID = " + quotesSQL(object.N_ID));
    }

    /**
     * Wraps a value as an SQL text literal and doubles each single quote, so it's becomes 'it''s'.
     * Null becomes the text literal 'null', not SQL NULL.
     */
    public static String quotesSQL(String pr)
    {
        if (pr != null)
            return "'" + pr.replace("'", "''") + "'";
        else
            return "'null'";
    }

    /**
     * Builds one object from the cursor's current row without moving the cursor, mapping columns
     * as getTable does; returns null and prints the stack trace if instantiation or a field
     * assignment fails.
     */
    private <RETURN extends Tables.A_OBJECT> RETURN createFromCursor(Cursor cursor, Class<RETURN> classz)
    {
        try
        {
            RETURN obj = classz.newInstance();
            for (Field field : classz.getFields())
            {
                String name = field.getName();
                int index = cursor.getColumnIndex(name);

                if (index == -1)
                    continue;

                String type = field.getType().getSimpleName();
                switch (getHashTypes().get(type))
                {
                    case TYPE_STRING:
                        field.set(obj, cursor.getString(index));
                        break;

                    case TYPE_BOOLEAN:
                        field.set(obj, cursor.getInt(index) == 1);
                        break;

                    case TYPE_LONG:
                        field.set(obj, cursor.getLong(index));
                        break;

                    case TYPE_INT:
                        field.set(obj, cursor.getInt(index));
                        break;

                    case TYPE_FLOAT:
                        field.set(obj, cursor.getFloat(index));
                        break;

                    case TYPE_DOUBLE:
                        field.set(obj, cursor.getDouble(index));
                        break;

                    case TYPE_BLOB:
                        field.set(obj, cursor.getBlob(index));
                        break;
                }
            }
            return obj;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes an object into the table named after its class, replacing any row with the same N_ID.
     * All three loops walk the same fields array in the same order, which keeps the column list,
     * the placeholders and the bind indexes aligned; for fields N_ID and N_TEXT the statement is
     * INSERT OR REPLACE INTO T_X (N_ID,N_TEXT) VALUES (?,?).
     */
    public <T extends Tables.A_OBJECT> void insertValue(T object)
    {
        Class<?> classz = object.getClass();
        String table = classz.getSimpleName();
        HashMap<String, Integer> types = getHashTypes();
        Field[] fields = classz.getFields();

        String insertquery = "INSERT OR REPLACE INTO " + table + " (";
        for (Field field : fields)
        {
            String name = field.getName();
            if (!name.startsWith("N_"))
                continue;
            insertquery += name + ",";
        }
        insertquery = insertquery.substring(0, insertquery.length() - 1) + ") VALUES (";
        for (Field field : fields)
        {
            String name = field.getName();
            if (!name.startsWith("N_"))
                continue;
            insertquery += "?,";
        }
        insertquery = insertquery.substring(0, insertquery.length() - 1) + ")";

        SQLiteStatement statement = database.compileStatement(insertquery);
        // SQLite bind indexes start at 1 and advance once for each N_ field, including those bound
        // to NULL.
        int bindIndex = 1;
        for (Field field : fields)
        {
            String name = field.getName();

            if (!name.startsWith("N_"))
                continue;

            Object value;
            try
            {
                value = field.get(object);
            } catch (Exception e)
            {
                e.printStackTrace();
                value = null;
            }

            // A null String or byte[] field, or a field that could not be read, binds SQL NULL.
            if (value == null)
            {
                statement.bindNull(bindIndex++);
                continue;
            }

            Integer type = types.get(field.getType().getSimpleName());
            switch (type)
            {
                case TYPE_STRING:
                    statement.bindString(
                        bindIndex++,
                        (String) value
                    );
                    break;

                case TYPE_BOOLEAN:
                    // Stored as 1 or 0, which matches how the readers decode booleans.
                    statement.bindLong(
                        bindIndex++,
                        (boolean) value ? 1 : 0
                    );
                    break;

                case TYPE_LONG:
                    statement.bindLong(
                        bindIndex++,
                        (long) value
                    );
                    break;

                case TYPE_INT:
                    statement.bindLong(
                        bindIndex++,
                        (int) value
                    );
                    break;

                case TYPE_FLOAT:
                case TYPE_DOUBLE:
                    // float fields arrive boxed as Float, so widen through Number
                    statement.bindDouble(
                        bindIndex++,
                        ((Number) value).doubleValue()
                    );
                    break;

                case TYPE_BLOB:
                    statement.bindBlob(
                        bindIndex++,
                        (byte[]) value
                    );
                    break;
            }
        }
        statement.executeInsert();
        statement.close();
    }

    /**
     * Fetches the row whose N_ID equals id, or null when no row matches or the object cannot be
     * built.
     */
    public <T extends Tables.A_OBJECT> T getItem(Class<T> classz, String id)
    {
        Cursor cursor = execCursorQuery("SELECT * FROM " + classz.getSimpleName() +
            " WHERE N_ID = " + quotesSQL(id));

        T item = null;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                item = createFromCursor(cursor, classz);
            cursor.close();
        }
        return item;
    }

    /**
     * Runs any query and maps only its first row into a new object, closing the cursor on every
     * path; returns null when there are no rows or the mapping fails.
     */
    public <T extends Tables.A_OBJECT> T getItem(String query, Class<T> classz)
    {
        Cursor cursor = execCursorQuery(query);

        T obj = null;
        if (cursor == null)
            return obj;

        HashMap<String, String> map = new HashMap<>();
        Field[] fields = classz.getFields();
        for (Field field : fields)
        {
            field.setAccessible(true);
            String name = field.getName();
            String type = field.getType().getSimpleName();
            map.put(name, type);
        }

        HashMap<String, Integer> types = getHashTypes();
        if (cursor.moveToFirst())
        {
            try
            {
                obj = classz.newInstance();
                for (Field field : fields)
                {
                    String name = field.getName();
                    int index = cursor.getColumnIndex(name);

                    if (index == -1)
                        continue;

                    int type = types.get(map.get(name));
                    switch (type)
                    {
                        case TYPE_STRING:
                            field.set(obj, cursor.getString(index));
                            break;

                        case TYPE_BOOLEAN:
                            field.set(obj, cursor.getInt(index) == 1);
                            break;

                        case TYPE_LONG:
                            field.set(obj, cursor.getLong(index));
                            break;

                        case TYPE_INT:
                            field.set(obj, cursor.getInt(index));
                            break;

                        case TYPE_FLOAT:
                            field.set(obj, cursor.getFloat(index));
                            break;

                        case TYPE_DOUBLE:
                            field.set(obj, cursor.getDouble(index));
                            break;

                        case TYPE_BLOB:
                            field.set(obj, cursor.getBlob(index));
                            break;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                cursor.close();
                return null;
            }
            cursor.close();
            return obj;
        }
        cursor.close();
        return null;
    }

    /**
     * Reports whether the schema already exists, judged only by whether a table named T_REMINDER
     * is present; recreate forces false so that createTables rebuilds.
     */
    private boolean tablesIsPresent(boolean recreate)
    {
        if (recreate)
            return false;

        // count(*) always yields exactly one row, so the cursor is null only when the query itself
        // fails.
        Cursor cursor = execCursorQuery(
            "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='T_REMINDER'");

        if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
            cursor.close();
            MainApplication.logMessage("Tables is present");
            return true;
        }
        if (cursor != null)
            cursor.close();
        MainApplication.logMessage("Tables is not present");
        return false;
    }

    /**
     * Starts a transaction on the open connection; each call must be matched by endTransaction.
     */
    public void beginTransaction()
    {
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so everything done since beginTransaction
     * is committed rather than rolled back.
     */
    public void endTransaction()
    {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @SuppressLint("UseValueOf")
    public void updateDataBase()
    {
        for (Class<?> clas : Tables.class.getDeclaredClasses())
        {
            String table = clas.getSimpleName();
            if (table.startsWith("T_"))
            {
                Cursor cursor = execCursorQuery("PRAGMA table_info(" + table + ")");
                if (cursor != null)
                {
                    for (Field field : clas.getFields())
                    {
                        String fieldName = field.getName();
                        boolean contains = false;
                        // The cursor is rewound for each field because the previous scan left it
                        // at the match or past the end.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast())
                        {
                            int index = cursor.getColumnIndex("name");
                            if (index >= 0 && fieldName.equals(cursor.getString(index)))
                            {
                                contains = true;
                                break;
                            }
                            cursor.moveToNext();
                        }

                        if (!contains)
                        {
                            if (fieldName.equals("N_ID"))
                                continue;

                            String type = field.getType().getSimpleName();
                            String s = convertTypeSQL(type);

                            if (fieldName.startsWith("N_"))
                            {
                                execSimpleQuery("ALTER TABLE " + table + " ADD COLUMN " + fieldName + " " + s);
                            }
                        }
                    }
                    cursor.close();
                }
            }
        }

        // The version is stored even if an ALTER TABLE failed, since execSimpleQuery only logs
        // errors.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("database_version", DATA_BASE_VERSION);
        editor.apply();
    }

    /**
     * Uses the same type mapping as createTables; an unknown type yields an empty string, so the
     * added column has no declared type.
     */
    private String convertTypeSQL(String type)
    {
        if (type.equals("String"))
            return "TEXT";

        if (type.equals("int"))
            return "INTEGER";

        if (type.equals("boolean"))
            return "BOOLEAN";

        if (type.equals("float"))
            return "REAL";

        if (type.equals("double"))
            return "REAL";

        if (type.equals("long"))
            return "INTEGER";

        if (type.equals("byte[]"))
            return "BLOB";

        return "";
    }

    /**
     * Closes the database and clears the shared instance, so the next getInstance call builds and
     * opens a new helper.
     */
    public void closeConnection()
    {
        database.close();
        instance = null;
    }
}
