/*
 * Keeps a rolling log of text messages in its own database file, logger.db, separate from the main
 * database. The static methods create the shared instance on first use. When no application
 * context is available, the database stays null: add and clear then do nothing, and getLog returns
 * log not found. Each add also prunes entries older than a day, and getLog returns the remaining
 * ones oldest first, one per line.
 */
package com.minedor.reminderslite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger
{
    private static Logger instance;
    private SQLiteDatabase database;

    private Logger()
    {
        Context context = MainApplication.getContext();
        if (context != null)
        {
            database = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().getPath() + "/logger.db", null);
            if (database != null)
            {
                execSimpleQuery("CREATE TABLE IF NOT EXISTS X_LOGGER (n_date NUMBER, n_message TEXT)");
            } else
            {
                instance = null;
            }
        }
    }

    public static void add(String message)
    {
        if (instance == null)
            instance = new Logger();

        if (instance.database != null)
        {
            // Stores the current time in milliseconds with the message, then deletes rows older
            // than one day, so for a message written at time t every entry before t minus 86400000
            // is removed.
            instance.execSimpleQuery("INSERT OR REPLACE INTO X_LOGGER (n_date, n_message)" +
                " VALUES (" + System.currentTimeMillis() + ", " + Utils.quotes(message) + ")");

            // delete entries older than one day
            long dateDelete = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
            instance.execSimpleQuery("DELETE FROM X_LOGGER WHERE n_date < " + dateDelete);
        }
    }

    public static void clear()
    {
        if (instance == null)
            instance = new Logger();

        if (instance.database != null)
            instance.execSimpleQuery("DELETE FROM X_LOGGER");
    }

    /**
     * Returns null on a failed query or an empty result, so callers treat null as having no
     * entries.
     */
    private Cursor execCursorQuery(String query)
    {
        Cursor cursor;
        try
        {
            cursor = database.rawQuery(query, null);
        } catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }

        if (cursor.getCount() == 0)
        {
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Synchronized on the shared logger so that concurrent writes run one at a time; errors are
     * only printed.
     */
    private synchronized void execSimpleQuery(String query)
    {
        try
        {
            database.execSQL(query);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static String getLog()
    {
        if (instance == null)
            instance = new Logger();

        if (instance.database != null)
        {
            StringBuilder log = new StringBuilder();
            Cursor cursor = instance.execCursorQuery("SELECT n_date, n_message FROM X_LOGGER ORDER BY n_date");
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    // Each line holds the timestamp as day.month.year hours:minutes:seconds in the
                    // default locale, then a colon and the message.
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    String date = df.format(cursor.getLong(0));
                    log.append(date).append(" : ").append(cursor.getString(1)).append("\n");
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return log.toString();
        }
        return "log not found";
    }

    public Logger getInstance()
    {
        if (instance == null)
            instance = new Logger();
        return instance;
    }
}
