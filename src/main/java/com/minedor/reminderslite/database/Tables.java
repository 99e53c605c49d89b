/*
 * Maps the T_REMINDER and T_CARD tables onto plain objects whose public N_ fields mirror columns.
 * Static helpers build SQL strings and pass them to DatabaseHelper, which either fills an
 * ElementArray or returns a Cursor for single values. The T_REMINDER helpers choose which
 * reminders are due, which one should alarm next, and what each card or built-in view lists and
 * counts. T_CARD.getCards seeds three default cards when no live card exists, then attaches
 * open-reminder counts from T_REMINDER.getCountForCards. A_OBJECT holds the shared id, age,
 * modify-time and removal fields, and its insert stamps them before writing, rescheduling alarms
 * and refreshing the widget.
 */
package com.minedor.reminderslite.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Описание таблиц базы данных
 *
 */
@SuppressWarnings("WeakerAccess, unused")
public class Tables {

    // T_REMINDER - напоминания
    public static class T_REMINDER extends A_OBJECT {
        public String N_TITLE;
        public long N_TIME;         // на какое время поставлено напоминание
        public long N_BEFORE_TIME;  // на какое время поставлено предупреждение
        public long N_ORIGIN_TIME;  // на какое время поставлено напоминание - для повтора
        public String N_NOTE;
        public boolean N_DONE;      // напоминание выполнено
        public boolean N_IMPORTANT; // важное напоминание
        public boolean N_AUTOREPEAT;// автоматическое повторение
        public String N_CARD_ID; // id списка
        public int N_ORDER;     // сортировка в списке
        public String N_CUSTOM_RRULE; // настраиваемые правила повторения
        public String N_RRULE;  // сформированные правила повторения
        public boolean N_SHOWED;    // напоминание уже показано
        public int N_NUMBER_EVENTS;
        public long N_UNTIL;
        public int N_BEFORE_ID;
        /**
         * Filled by A_OBJECT.insert from getNotificationId when still 0, so a reminder inserted
         * without one gets the current maximum plus one.
         */
        public int N_NOTIFICATION_ID;

        /**
         * The alarm time is the earlier of N_TIME and N_BEFORE_TIME, with a zero warning ignored.
         * The query returns every timed, not removed, not done reminder that is unshown or
         * important, whose alarm time is at or before the given time. Example: N_TIME 10:00,
         * warning 9:45, time 9:50 gives alarm 9:45 <= 9:50, so the row is returned. Important rows
         * keep matching after being shown.
         */
        public static ElementArray<T_REMINDER> getRemindersForAlarm(long time) {
            String sql =
                    " SELECT *" +
                            " FROM \t" +
                            " (SELECT *, CASE WHEN N_BEFORE_TIME = 0 OR N_TIME < N_BEFORE_TIME THEN N_TIME ELSE N_BEFORE_TIME END AS N_ALARM_TIME" +
                            "\t\tFROM T_REMINDER WHERE N_TIME > 0 AND N_REMOVE_MARKER = 0 AND N_DONE = 0 AND (N_SHOWED = 0 OR N_IMPORTANT = 1)) AS t " +
                            "\t  WHERE " + time + " >= N_ALARM_TIME" +
                            " ORDER BY N_ORDER";
            ElementArray<T_REMINDER> array = new ElementArray<>();
            DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
            return array;
        }

        /**
         * The warning time counts only when it is nonzero, not before now and not after N_TIME;
         * otherwise N_TIME is used. The query takes the earliest future alarm, but an important
         * reminder matches even when its alarm has passed. Because the sort is ascending, such an
         * overdue important row comes first.
         */
        public static T_REMINDER getNextNotificationAlarm() {
            // All comparisons below use this value from TimeUtils.resetSecond rather than the raw
            // clock.
            long time = TimeUtils.resetSecond(System.currentTimeMillis());

            String sql =
                    " SELECT * " +
                            "FROM (" +
                            "\t\t\tSELECT *, CASE WHEN N_BEFORE_TIME = 0 OR N_BEFORE_TIME < " + time + " OR N_BEFORE_TIME > N_TIME " +
                            " THEN N_TIME ELSE N_BEFORE_TIME END AS N_TIME_ALARM " +
                            " FROM T_REMINDER  " +
                            "\t\t\tWHERE N_TIME > 0 AND N_DONE = 0 AND N_REMOVE_MARKER = 0 " +
                            "AND (N_SHOWED = 0 OR N_IMPORTANT = 1" +
                            "\t\t\t)) AS t " +
                            " WHERE (N_TIME_ALARM > " + time + " OR N_IMPORTANT = 1) ORDER BY N_TIME_ALARM LIMIT 1";
            T_REMINDER respMain = DatabaseHelper.getInstance().getItem(sql, T_REMINDER.class);
            // A found row whose warning is later than its reminder time is replaced as well. The
            // fallback orders by N_TIME alone with the same filters.
            if (respMain == null || (respMain.N_BEFORE_TIME > respMain.N_TIME)) {
                // ничего не найдено или ошибочное предупреждение - ищем только по времени напоминания
                String sqlCorrect =
                        " SELECT *" +
                                " FROM T_REMINDER" +
                                "  WHERE N_TIME > 0 AND N_DONE = 0 AND N_REMOVE_MARKER = 0 " +
                                "AND (N_SHOWED = 0 OR N_IMPORTANT = 1)" +
                                "  AND (N_TIME > " + time + " OR N_IMPORTANT = 1) ORDER BY N_TIME LIMIT 1";
                respMain = DatabaseHelper.getInstance().getItem(sqlCorrect, T_REMINDER.class);
            }

            // не первый раз показывается
            if (respMain != null && respMain.N_IMPORTANT && respMain.N_TIME < time) {
                // находим ближайшее другое непоказанное напоминание
                String sqlImp =
                        " SELECT * " +
                                "FROM (" +
                                "\t\t\tSELECT *, CASE WHEN N_BEFORE_TIME = 0 OR N_BEFORE_TIME < " + time + " OR N_BEFORE_TIME > N_TIME " +
                                " THEN N_TIME ELSE N_BEFORE_TIME END AS N_TIME_ALARM " +
                                " FROM T_REMINDER  " +
                                "\t\t\tWHERE N_TIME > 0 AND N_DONE = 0 AND N_REMOVE_MARKER = 0 AND N_ID <> " + DatabaseHelper.quotesSQL(respMain.N_ID) +
                                " AND N_SHOWED = 0" +
                                "\t\t\t) AS t " +
                                " WHERE (N_TIME_ALARM > " + time + ") ORDER BY N_TIME_ALARM LIMIT 1";
                // Looks for the earliest other reminder that has not been shown and whose alarm
                // time is still in the future. It is a competitor to the repeating important
                // reminder.
                T_REMINDER respFirst = DatabaseHelper.getInstance().getItem(sqlImp, T_REMINDER.class);

                // Important reminders repeat in 300000 ms (5 minute) steps counted from their own
                // N_TIME.
                long firstTime = respMain.N_TIME;
                // количество прошедших 5-минутных интервалов повтора
                int dif = (int) ((time - firstTime) / (300000));
                // прошло больше 12 повторов
                if (dif > 12) {
                    // Once more than 12 intervals have passed, the important reminder stops being
                    // chosen and the competitor is returned, which may be null. Example: N_TIME
                    // 10:00 and now 11:05 give 65 / 5 = 13 intervals.
                    return respFirst;
                }
                if (respFirst != null) {
                    // markTime becomes the first 5 minute repeat mark strictly after now. Example:
                    // firstTime 10:00 and now 10:07 give dif 1 and a mark of 10:05. Since 10:05 <=
                    // 10:07, the mark moves to 10:10.
                    long markTime = firstTime + dif * 300000L;
                    if (markTime <= time) {
                        markTime = markTime + 300000L;
                    }
                    // This compares the competitor's N_TIME, not its warning-based alarm time,
                    // against the next repeat mark. Example: a competitor at 10:08 beats the 10:10
                    // repeat.
                    if (respFirst.N_TIME <= markTime) {
                        return respFirst;
                    }
                }

                // No competitor falls before the next repeat, so the important reminder is
                // scheduled again.
                return respMain;

            }
            return respMain;
        }


        /**
         * Returns one more than the largest N_NOTIFICATION_ID stored, removed and done rows
         * included. Example: a stored maximum of 7 yields 8.
         */
        public static int getNotificationId (){
            String sql = "SELECT MAX (N_NOTIFICATION_ID) FROM T_REMINDER";
            int lastId = 0;
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                cursor.moveToFirst();
                lastId = cursor.getInt(0);
                cursor.close();
            }

            return ++lastId;
        }

        /**
         * Returns done reminders of the card, most recently modified first. The query does not
         * filter on N_REMOVE_MARKER.
         */
        public static ArrayList<T_REMINDER> getDoneReminders(T_CARD card) {
            ElementArray<T_REMINDER> array = new ElementArray<>();
            String sql = "SELECT * FROM T_REMINDER" +
                    " WHERE N_DONE = 1 AND N_CARD_ID =" + DatabaseHelper.quotesSQL(card.N_ID)
                    + " ORDER BY N_MODIFY_TIME DESC";

            DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
            return array;
        }

        /**
         * Deletes the card's rows outright instead of setting N_REMOVE_MARKER.
         */
        public static void deleteReminders(T_CARD card) {
            String sql = "DELETE FROM T_REMINDER" +
                    " WHERE N_CARD_ID =" + DatabaseHelper.quotesSQL(card.N_ID);

            DatabaseHelper.getInstance().execSimpleQuery(sql);
        }


        /**
         * Clears and refills a mixed list. The ids "today", "overdue", "scheduled", "search" and
         * "all" select built-in views, and any other id is treated as a real card. Only the "all"
         * view inserts String card titles between the T_REMINDER entries.
         */
        public static void fillCardArray(ArrayList<Object> items, T_CARD card) {
            items.clear();
            ElementArray<T_REMINDER> array = new ElementArray<>();
            if ("today".equals(card.N_ID)) {
                // TimeUtils.beginOfDay and endOfDay bound the current day. BETWEEN includes both
                // ends.
                String sql = "SELECT * FROM T_REMINDER" +
                        " WHERE N_DONE = 0 AND N_TIME BETWEEN " +
                        TimeUtils.beginOfDay(System.currentTimeMillis()) + " AND " + TimeUtils.endOfDay(System.currentTimeMillis()) +
                        " ORDER BY N_TIME";
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                items.addAll(array);
            } else if ("overdue".equals(card.N_ID)) {
                // Rows with N_TIME 0 are excluded so that untimed reminders are not counted as
                // overdue.
                String sql = "SELECT * FROM T_REMINDER" +
                        " WHERE N_DONE = 0 AND N_TIME < " + System.currentTimeMillis() + " AND N_TIME <> 0" +
                        " ORDER BY N_TIME";
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                items.addAll(array);
            } else if ("scheduled".equals(card.N_ID)) {
                // Unlike the other timed views, scheduled reminders are sorted latest first.
                String sql = "SELECT * FROM T_REMINDER" +
                        " WHERE N_DONE = 0 AND N_TIME > " + System.currentTimeMillis() +
                        " ORDER BY N_TIME DESC";
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                items.addAll(array);
            } else if ("search".equals(card.N_ID)) {
                // The search source includes done reminders and keeps every row not marked
                // removed.
                String sql = "SELECT * FROM T_REMINDER" +
                        " WHERE N_REMOVE_MARKER = 0" +
                        " ORDER BY N_TIME, N_DONE, N_MODIFY_TIME DESC";
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                items.addAll(array);
            } else if ("all".equals(card.N_ID)) {
                // Cards come from getCards, so this view can trigger creation of the default
                // cards.
                ElementArray<T_CARD> cards = T_CARD.getCards();
                for (T_CARD item : cards) {
                    String sql = "SELECT * FROM T_REMINDER" +
                            " WHERE N_DONE = 0 AND N_CARD_ID = " + DatabaseHelper.quotesSQL(item.N_ID) +
                            " ORDER BY N_TIME";
                    DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                    // A card's title is added as a section header only when its query returned
                    // rows.
                    if (array.size() > 0) {
                        items.add(item.N_TITLE);
                        items.addAll(array);
                    }
                }
            } else {
                String sql = "SELECT * FROM T_REMINDER" +
                        " WHERE N_DONE = 0 AND N_CARD_ID =" + DatabaseHelper.quotesSQL(card.N_ID)
                        + " ORDER BY N_ORDER";
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                items.addAll(array);

                // Done reminders are appended after the open ones, newest modification first.
                if (card.N_SHOW_COMPLECTED) {
                    sql = "SELECT * FROM T_REMINDER" +
                            " WHERE N_DONE = 1 AND N_CARD_ID =" + DatabaseHelper.quotesSQL(card.N_ID)
                            + " ORDER BY N_MODIFY_TIME DESC";
                    // Cleared so the done query starts from an empty array rather than after the
                    // open reminders already copied into items.
                    array.clear();
                    DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
                    items.addAll(array);
                }
            }
        }

        /**
         * Uses the same filter as the "scheduled" view and returns 0 when the cursor is null or
         * has no row.
         */
        public static int getScheduledReminderCount() {
            int size = 0;
            String sql = "SELECT COUNT(*) FROM T_REMINDER" +
                    " WHERE N_DONE = 0 AND N_TIME > " + System.currentTimeMillis();
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    size = cursor.getInt(0);
                }
                cursor.close();
            }
            return size;
        }

        /**
         * Counts all open reminders across every card id, without checking N_REMOVE_MARKER.
         */
        public static int getAllRemindersCount() {
            int size = 0;
            String sql = "SELECT COUNT(*) FROM T_REMINDER" +
                    " WHERE N_DONE = 0";
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    size = cursor.getInt(0);
                }
                cursor.close();
            }
            return size;
        }

        /**
         * Uses the same day bounds as the "today" view.
         */
        public static int getTodayRemindersCount() {
            int size = 0;
            String sql = "SELECT COUNT(*) FROM T_REMINDER" +
                    " WHERE N_DONE = 0 AND N_TIME BETWEEN " +
                    TimeUtils.beginOfDay(System.currentTimeMillis()) + " AND " + TimeUtils.endOfDay(System.currentTimeMillis());
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    size = cursor.getInt(0);
                }
                cursor.close();
            }
            return size;
        }

        /**
         * Uses the same filter as the "overdue" view, excluding untimed rows.
         */
        public static int getOverdueRemindersCount() {
            int size = 0;
            String sql = "SELECT COUNT(*) FROM T_REMINDER" +
                    " WHERE N_DONE = 0 AND N_TIME < " + System.currentTimeMillis() + " AND N_TIME <> 0";
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    size = cursor.getInt(0);
                }
                cursor.close();
            }
            return size;
        }

        /**
         * Maps each card id to its number of open reminders. Cards with no open reminders have no
         * key, so getCards leaves their count unchanged.
         */
        public static HashMap<String, Integer> getCountForCards() {
            HashMap<String, Integer> result = new HashMap<>();
            String sql = "SELECT N_CARD_ID, COUNT(N_ID) FROM T_REMINDER" +
                    " WHERE N_DONE = 0 GROUP BY N_CARD_ID";
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.put(cursor.getString(0), cursor.getInt(1));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return result;
        }

        /**
         * Returns the card's largest N_ORDER plus one, so new reminders sort last. Example: a
         * maximum of 4 gives 5.
         */
        public static int getNextOrder(String idCard) {
            int order = 1;
            String sql = "SELECT MAX (N_ORDER) FROM T_REMINDER"
                    + " WHERE N_CARD_ID = " + DatabaseHelper.quotesSQL(idCard);
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                cursor.moveToFirst();
                order = cursor.getInt(0);
                cursor.close();
            }
            order++;

            return order;
        }

        /**
         * Also used by A_OBJECT.insert in its log message.
         */
        @Override
        public String toString() {
            return N_TITLE;
        }
    }

    // T_CARD - списки напоминаний
    public static class T_CARD extends A_OBJECT {
        public String N_TITLE;
        public int N_IMAGE_ID;
        public boolean N_SHOW_COMPLECTED;
        public int N_SORT_TYPE;
        public int N_COLOR;             // цвет списка
        public int N_ORDER;             // сортировка в списке

        // OBJECT
        public int O_REMINDER_COUNT; // количество напоминаний

        /**
         * Loads live cards by N_ORDER. When that list is empty, it inserts three default cards and
         * returns them in the same array.
         */
        public static ElementArray<T_CARD> getCards() {
            ElementArray<T_CARD> array = new ElementArray<>();
            DatabaseHelper.getInstance().getTable("SELECT * FROM T_CARD WHERE N_REMOVE_MARKER = 0 ORDER BY N_ORDER", T_CARD.class, array);

            if (array.isEmpty()) {
                // фирст ран
                // создаем
                T_CARD itemReminders = new T_CARD();
                itemReminders.N_TITLE = MainApplication.getResourceString(R.string.reminders);
                itemReminders.N_ID = UUID.randomUUID().toString();
                itemReminders.N_IMAGE_ID = ImageUtils.IMAGE_18;
                // Each default card takes getNextOrder only after the previous one is inserted, so
                // the three get increasing orders. Because T_CARD.getNextOrder also sees removed
                // cards, the numbering continues past them. Example: with removed cards up to
                // order 5, the defaults get 6, 7 and 8.
                itemReminders.N_ORDER = T_CARD.getNextOrder();
                itemReminders.N_COLOR = Colors.M_RED;
                itemReminders.insert();
                array.add(itemReminders);

                T_CARD itemShopping = new T_CARD();
                itemShopping.N_TITLE = MainApplication.getResourceString(R.string.shopping_list);
                itemShopping.N_ID = UUID.randomUUID().toString();
                itemShopping.N_IMAGE_ID = ImageUtils.IMAGE_11;
                itemShopping.N_ORDER = T_CARD.getNextOrder();
                itemShopping.N_COLOR = Colors.M_BLUE;
                itemShopping.insert();
                array.add(itemShopping);

                T_CARD itemOnRode = new T_CARD();
                itemOnRode.N_TITLE = MainApplication.getResourceString(R.string.on_the_road);
                itemOnRode.N_ID = UUID.randomUUID().toString();
                itemOnRode.N_IMAGE_ID = ImageUtils.IMAGE_15;
                itemOnRode.N_ORDER = T_CARD.getNextOrder();
                itemOnRode.N_COLOR = Colors.M_GREEN_DARK;
                itemOnRode.insert();
                array.add(itemOnRode);
            }
            // заполнить количество записей
            HashMap<String, Integer> counts = T_REMINDER.getCountForCards();
            // Cards absent from the map keep their default O_REMINDER_COUNT of 0.
            for (T_CARD item : array) {
                Integer count = counts.get(item.N_ID);
                if (count != null) {
                    item.O_REMINDER_COUNT = count;
                }
            }
            return array;
        }

        /**
         * Builds plain text for sharing the card's open reminders. Each reminder is numbered from
         * 1, followed by "* " lines for its note and "- " lines for its date. Example: "1. Milk",
         * then "     * skim".
         */
        public String toShareString() {
            ElementArray<T_REMINDER> array = new ElementArray<>();
            String sql = "SELECT * " +
                    " FROM T_REMINDER" +
                    " WHERE N_REMOVE_MARKER = 0 " +
                    "AND N_DONE = 0 " +
                    "AND N_CARD_ID = " + DatabaseHelper.quotesSQL(N_ID) +
                    " ORDER BY N_DONE, N_ORDER";
            DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, array);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < array.size(); i++) {
                T_REMINDER element = array.get(i);
                result.append(String.format("%d. %s", i + 1, element.N_TITLE)).append("\n");
                if (!TextUtils.isEmpty(element.N_NOTE)) {
                    // Each line of a multi-line note gets its own bullet.
                    String[] notes = element.N_NOTE.split("\n");
                    for (String note : notes) {
                        result.append("     * ").append(note).append("\n");
                    }
                }
                if (element.N_TIME > 0) {
                    // The text from TimeUtils.getStringDate is split on newlines, so each of its
                    // lines is indented separately.
                    String date = TimeUtils.getStringDate(element.N_TIME) ;
                    String[] dates = date.split("\n");
                    for (String itemDate : dates) {
                        result.append("     - ").append(itemDate).append("\n");
                    }
                }
            }
            return result.toString();
        }

        /**
         * Returns the largest N_ORDER over all cards, removed ones included, plus one.
         */
        public static int getNextOrder() {
            int order = 1;
            String sql = "SELECT MAX (N_ORDER) FROM T_CARD";
            Cursor cursor = DatabaseHelper.getInstance().execCursorQuery(sql);
            if (cursor != null) {
                cursor.moveToFirst();
                order = cursor.getInt(0);
                cursor.close();
            }
            order++;

            return order;
        }

        @Override
        public String toString() {
            return N_TITLE;
        }
    }


    // ОБЩИЕ ДЛЯ ОБЪЕКТА ДАННЫЕ
    public static class A_OBJECT {
        /**
         * Defaults to an empty string, and records created here are given random UUID strings.
         */
        public String N_ID = ""; // идентификатор
        /**
         * Incremented on each insert.
         */
        public long N_AGE;              // возраст записи
        public long N_MODIFY_TIME;      // время модификации записи
        public boolean N_REMOVE_MARKER;

        /**
         * Stamps N_AGE and N_MODIFY_TIME before the write, so the stored row carries the new
         * values.
         */
        public void insert() {
            MainApplication.logMessage("INSERT " + this.toString());
            this.N_AGE = this.N_AGE + 1;
            this.N_MODIFY_TIME = System.currentTimeMillis();
            if (this instanceof T_REMINDER) {
                // The notification id is assigned before insertValue so that it is stored with the
                // row. Utils.setNextAlarmTime runs only for reminders and only after the write.
                if (((T_REMINDER) this).N_NOTIFICATION_ID == 0) {
                    ((T_REMINDER)this).N_NOTIFICATION_ID = T_REMINDER.getNotificationId() ;
                }
                DatabaseHelper.getInstance().insertValue(this);
                Utils.setNextAlarmTime();
            } else {
                DatabaseHelper.getInstance().insertValue(this);
            }
            // The widget is refreshed after inserting either a reminder or a card.
            MainApplication.updateWidget();
        }

        /**
         * Delegates to DatabaseHelper.deleteValue. Unlike insert, it neither reschedules alarms
         * nor updates the widget.
         */
        public void remove() {
            DatabaseHelper.getInstance().deleteValue(this);
        }
    }

}
