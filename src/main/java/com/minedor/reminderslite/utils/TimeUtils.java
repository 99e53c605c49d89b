/*
 * Computes and formats reminder times in the device's default time zone and locale. addRuleTime
 * moves a reminder to its next occurrence under its repeat rule and changes the reminder's time
 * fields in place. testUntilTime counts down repeats and turns a finished repeat into a one-off
 * reminder. The begin/end helpers snap a millisecond timestamp to a minute, hour, day or month
 * boundary. The timeInToday family compares day starts against the current clock, and the
 * formatting methods combine those checks with localized labels to build plain or styled date
 * strings.
 */
package com.minedor.reminderslite.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Each thread gets its own Calendar, created on first use. Every caller must set its time
     * first, because each use leaves it holding the last value written.
     */
    public static ThreadLocal<Calendar> calendar = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance();
        }
    };

    /**
     * Returns 0 when the rule is null or R_NEVER, and otherwise the next occurrence. A stored
     * origin time replaces N_TIME as the starting point, so stepping begins from the origin rather
     * than from the current N_TIME. Both N_TIME and N_ORIGIN_TIME may be rewritten.
     */
    public static long addRuleTime(Tables.T_REMINDER reminder) {

        if (reminder.N_RRULE == null || MainApplication.R_NEVER.equals(reminder.N_RRULE))
            return 0;

        if (reminder.N_ORIGIN_TIME > 0)
            reminder.N_TIME = reminder.N_ORIGIN_TIME;


        // next TIME for recurrent
        Calendar calendar = TimeUtils.calendar.get();

        // The shared per-thread calendar is reset here, so no earlier state leaks into this
        // calculation.
        calendar.setTimeInMillis(reminder.N_TIME);

        if (MainApplication.R_EVERY_DAY.equals(reminder.N_RRULE)) {

            calendar.add(Calendar.DATE, 1);

        } else if (MainApplication.R_EVERY_WEEK.equals(reminder.N_RRULE)) {

            calendar.add(Calendar.DATE, 7);

        } else if (MainApplication.R_ONCE_TWO_WEEKS.equals(reminder.N_RRULE)) {

            calendar.add(Calendar.DATE, 14);

        } else if (MainApplication.R_EVERY_MONTH.equals(reminder.N_RRULE)) {

            // Records whether the start falls on the last day of its month before adding. Calendar
            // clamps overflow: Jan 31 plus one month gives Feb 28, already the last day, so
            // nothing changes. Apr 30 plus one month gives May 30, which is not the last day, so
            // it is moved to May 31.
            boolean bLastDay = isLastDayOfMonth(calendar.getTimeInMillis());

            calendar.add(Calendar.MONTH, 1);

            if (bLastDay) {
                if (!isLastDayOfMonth(calendar.getTimeInMillis())) {
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }

        } else if (MainApplication.R_EVERY_QUARTER.equals(reminder.N_RRULE)) {

            // The same month-end rule applies over three months. Nov 30 becomes the clamped last
            // day of February. Sep 30 becomes Dec 30, which is then moved to Dec 31.
            boolean bLastDay = isLastDayOfMonth(calendar.getTimeInMillis());

            calendar.add(Calendar.MONTH, 3);

            if (bLastDay) {
                if (!isLastDayOfMonth(calendar.getTimeInMillis())) {
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }

        } else if (MainApplication.R_EVERY_YEAR.equals(reminder.N_RRULE)) {

            // Calendar clamps Feb 29 to Feb 28 in a non-leap year, and no month-end correction
            // follows here.
            calendar.add(Calendar.YEAR, 1);

        } else if (MainApplication.R_EVERY_WORK_DAY.equals(reminder.N_RRULE)) {


            // Always moves at least one day, then skips the weekend. A Friday start lands on
            // Saturday and the loop carries it to Monday; a Saturday start goes through Sunday to
            // Monday.
            calendar.add(Calendar.DATE, 1);
            while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {

                calendar.add(Calendar.DATE, 1);

            }

        }

        // Reached when the stepped time is still before now, for example after several missed
        // periods. The base becomes the current time with the origin cleared, and the recursive
        // call steps one period forward from now. The result therefore takes the current clock
        // time, not the reminder's original time of day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {

            // если время окажется в прошлом, то внедрим нынешнее в TIME_current, сбросим TIME_origin и посчитаем заново
            reminder.N_TIME = System.currentTimeMillis();
            reminder.N_ORIGIN_TIME = 0;

            return addRuleTime(reminder);
        }

        // The origin follows the newest occurrence only while it is in use. After the restart
        // above it is 0 and stays 0.
        if (reminder.N_ORIGIN_TIME > 0) {

            reminder.N_ORIGIN_TIME = calendar.getTimeInMillis();

        }

        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight of the given instant. This matches getTimeStartDay except that 0 is not
     * replaced by the current time.
     */
    public static long beginOfDay(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }
    /**
     * Truncates to the start of the hour in the local time zone.
     */
    public static long beginOfHour(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }
    /**
     * Truncates to the start of the minute; resetSecond does the same.
     */
    public static long beginOfMinute(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);


        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Midnight on the first day of the instant's month.
     */
    public static long beginOfMonth(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Last millisecond of the local day, 23:59:59.999.
     */
    public static long endOfDay(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis();
    }

    /**
     * Uses the month's actual length, so a February in a leap year ends on the 29th.
     */
    public static long endOfMonth(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis();
    }

    /**
     * Seconds become 59 but milliseconds become 0, so 10:15:20.500 gives 10:15:59.000, the start
     * of the minute's last second.
     */
    public static long endSecond(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * getBestDateTimePattern rearranges the day, month, year and weekday skeleton for the default
     * locale. Today and tomorrow get a label prefix; any other date has its first character
     * capitalised.
     */
    public static String formatTime(long ms) {

        String datePattern = "dd.MM.yy, EEEE";
        String bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), datePattern);
        Format sFormat = new SimpleDateFormat(bestDateTimePattern, Locale.getDefault());

        // 0 and one other fixed value return the undefined label, and -1 returns the overdue
        // label. These checks come before any formatting.
        if (ms == 0 || ms == -10800000) {
            return MainApplication.getContext().getString(R.string.undefined);
        }

        if (ms == -1) {
            return MainApplication.getContext().getString(R.string.overdue_short);
        }


        String dateText =  sFormat.format(ms);
        String result;
        if (timeInToday(ms)) {

            result = MainApplication.getContext().getString(R.string.today) + ", " + dateText;

        } else if (timeInTomorrow(ms)) {

            result = MainApplication.getContext().getString(R.string.tomorrow) + ", " + dateText;

        } else {

            result = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);

        }

        return result;
    }

    /**
     * Calendar in the default locale, set to the given date.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(date);
        return cal;
    }

    /**
     * Compares only the year fields. 31 December to 1 January of the next year gives 1, while 1
     * January to 31 December of the same year gives 0.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        return b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
    }

    /**
     * Next occurrence with seconds and milliseconds cleared.
     */
    public static long getRuleTime(Tables.T_REMINDER dbReminder) {
        return resetSecond(addRuleTime(dbReminder));
    }

    /**
     * Builds the reminder's display line from a date part, the repeat name from
     * Utils.getRepeatName and, when a card is given, a second line with the time left or overdue.
     * With a card, the line shows the card title and only the clock time. Without one, it shows a
     * relative day label where one fits and a localized date-and-time pattern. The result is empty
     * when N_TIME is 0.
     */
    public static SpannableString getSpanableDate(Tables.T_REMINDER dbReminder, Tables.T_CARD dbCard) {

        if (dbReminder.N_TIME == 0) {
            return new SpannableString("");
        }


        boolean time24Format = MainApplication.is24HourFormat();


        String datePart = "";
        String datePattern = "";
        boolean today = false;
        // The card branch leaves today false, so the today colouring below never applies to card
        // lines.
        if (dbCard != null) {

            datePart = dbCard.N_TITLE + " - ";
            datePattern = time24Format ? "HH:mm" : "h:mm a";
        } else {

            today = timeInToday(dbReminder.N_TIME);


            String epattern = time24Format ? "EE, dd.MM.yy, HH:mm" : "EE, dd.MM.yy, h:mm a";

            if (today) {
                datePart = MainApplication.getContext().getResources().getString(R.string.today) + ", ";
                datePattern = epattern;
            } else if (timeInTomorrow(dbReminder.N_TIME)) {
                datePart = MainApplication.getContext().getString(R.string.tomorrow) + ", ";
                datePattern = epattern;
            } else if (timeInAfterTomorrow(dbReminder.N_TIME)) {
                datePart = MainApplication.getContext().getString(R.string.day_after_tomorrow) + ", ";
                datePattern = epattern;
            } else if (timeInYesterday(dbReminder.N_TIME)) {
                datePart = MainApplication.getContext().getString(R.string.yesterday) + ", ";
                datePattern = epattern;
            } else {
                // Non-repeating reminders outside yesterday to the day after tomorrow get the full
                // weekday name; repeating ones keep the short weekday.
                if ((TextUtils.isEmpty(dbReminder.N_RRULE) || MainApplication.R_NEVER.equals(dbReminder.N_RRULE))) {
                    datePattern = time24Format ? "EEEE, dd.MM.yy, HH:mm" : "EEEE, dd.MM.yy, h:mm a";
                } else {
                    datePattern = epattern;
                }
            }
            datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), datePattern);
        }

        // A marker is appended when a before-time is set.
        String S_BEFORE = dbReminder.N_BEFORE_TIME > 0 ? "!" : "";

        String slr = "";
        if (dbCard != null) {
            String S = dbReminder.N_TIME > System.currentTimeMillis() ? MainApplication.getContext().getResources().getString(R.string.remaining).toLowerCase() : MainApplication.getContext().getResources().getString(R.string.overdue_short).toLowerCase();
            S += ":";

            // Splits the absolute gap into days, hours and minutes. Adding 1 counts a started
            // minute as whole, so 30 seconds shows 1 minute. For 1 h 59 min 30 s: days 0, hours 1,
            // minutes 59+1=60, which rolls over to 0 minutes and 2 hours.
            long ld = Math.abs(System.currentTimeMillis() - dbReminder.N_TIME);
            long days = ld / DateUtils.DAY_IN_MILLIS;
            long hours = (ld - days * DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;
            long minutes = (ld / DateUtils.MINUTE_IN_MILLIS) % 60 + 1;

            if (minutes >= 60) {
                minutes = 0;
                hours++;
            }

            // Hours can only reach 24 through the minute carry above.
            if (hours >= 24) {
                hours = 0;
                days++;
            }

            // Each unit is shown as the lowercased first letter of its localized name, and zero
            // units are left out.
            if (days > 0)
                S += " " + days + " " + MainApplication.getContext().getResources().getString(R.string.day_up).substring(0, 1).toLowerCase();
            if (hours > 0)
                S += " " + hours + " " + MainApplication.getContext().getResources().getString(R.string.hour_up).substring(0, 1).toLowerCase();
            if (minutes > 0)
                S += " " + minutes + " " + MainApplication.getContext().getResources().getString(R.string.minute_up).substring(0, 1).toLowerCase();

            // The leading newline puts the remaining/overdue text on its own line.
            slr = unicode(0x29D6) + " " + S;

            slr = "\n " + slr;

        }

        String rrule = Utils.getRepeatName(dbReminder);


        // formatted is always the start of result, so the rule and slr searches below begin after
        // it.
        String formatted = datePart +
                new SimpleDateFormat(datePattern, Locale.getDefault()).format(dbReminder.N_TIME) + S_BEFORE;

        String result = formatted + rrule + slr;

        SpannableString spannableString = new SpannableString(result);




        // The today label and rule colours apply only to future reminders; past ones keep default
        // colours apart from the slr part.
        if (dbReminder.N_TIME > System.currentTimeMillis()) {
            if (today && !dbReminder.N_DONE)
                spannableString.setSpan(new ForegroundColorSpan(Colors.colorOnSurface), 0, datePart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




            if (!TextUtils.isEmpty(rrule)) {
                // The rule text is searched after the date part, which may hold a card title.
                int indexRule = result.indexOf(rrule, formatted.length());
                int lengthRule = rrule.length();


                // Colours the rule text and strikes it through when the reminder is done.
                spannableString.setSpan(new ForegroundColorSpan(Colors.colorOnSecondary), indexRule, indexRule + lengthRule, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (dbReminder.N_DONE) {
                    spannableString.setSpan(new StrikethroughSpan(), indexRule, indexRule + lengthRule, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }


        // The slr line is styled whether the reminder is past or future.
        if (!TextUtils.isEmpty(slr)) {
            int indexSlr = result.indexOf(slr, formatted.length());
            int lengthSlr = slr.length();


            spannableString.setSpan(new ForegroundColorSpan(Colors.colorOnSecondary), indexSlr, indexSlr + lengthSlr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            if (dbReminder.N_DONE) {
                spannableString.setSpan(new StrikethroughSpan(), indexSlr, indexSlr + lengthSlr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // A done reminder has its date part struck through, including any card title and the
        // marker.
        if (dbReminder.N_DONE) {


            int indexDt = result.indexOf(formatted);
            int lengthDt = formatted.length();


            spannableString.setSpan(new StrikethroughSpan(), indexDt, indexDt + lengthDt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableString;
    }

    /**
     * Always uses the full weekday pattern. A relative label is prefixed from yesterday through
     * the day after tomorrow, and 0 gives an empty string. The 12/24-hour choice is read from the
     * system setting for the app context.
     */
    public static String getStringDate(long ms) {

        if (ms == 0) {
            return "";
        }

        String datePart = "";
        String datePattern = "";
        boolean today = timeInToday(ms);


        boolean time24Format = DateFormat.is24HourFormat(MainApplication.getContext());
        String epattern = time24Format ? "EEEE, dd.MM.yy, HH:mm" : "EEEE, dd.MM.yy, h:mm a";

        if (today) {
            datePart = MainApplication.getContext().getResources().getString(R.string.today) + ", ";
            datePattern = epattern;
        } else if (timeInTomorrow(ms)) {
            datePart = MainApplication.getContext().getString(R.string.tomorrow) + ", ";
            datePattern = epattern;
        } else if (timeInAfterTomorrow(ms)) {
            datePart = MainApplication.getContext().getString(R.string.day_after_tomorrow) + ", ";
            datePattern = epattern;
        } else if (timeInYesterday(ms)) {
            datePart = MainApplication.getContext().getString(R.string.yesterday) + ", ";
            datePattern = epattern;
        } else {
            datePattern = epattern;
        }


        datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), datePattern);
        return datePart + new SimpleDateFormat(datePattern, Locale.getDefault()).format(ms);

    }

    /**
     * Clock time only, in 12- or 24-hour form per MainApplication.is24HourFormat. The pattern is
     * used as written, without locale reordering.
     */
    public static String getStringTime(long ms) {

        String datePattern = "";

        boolean time24Format = MainApplication.is24HourFormat();

        datePattern = time24Format ? "HH:mm" : "h:mm a";

        return new SimpleDateFormat(datePattern, Locale.getDefault()).format(ms);

    }

    /**
     * 0 stands for now, so it yields today's midnight. The timeIn* checks reject 0 before calling
     * here, so an unset time never counts as today.
     */
    public static long getTimeStartDay(long ms) {
        if (ms == 0) {
            ms = System.currentTimeMillis();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }


    /**
     * True when the day equals the month's actual length; Feb 28 qualifies only in a non-leap
     * year.
     */
    public static boolean isLastDayOfMonth(long timeInMillis) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);

        return cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static long resetSecond(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Changes the given calendar in place and returns nothing.
     */
    public static void setCalendarStartDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * N_NUMBER_EVENTS counts the repeats left: a positive value drops by one per call, and 1 jumps
     * to -1, which marks the count as exhausted. Starting from 3, the calls give 2, 1, then -1,
     * ending the repeat. 0 is never decremented and is written back once the repeat ends.
     */
    public static void testUntilTime(Tables.T_REMINDER reminder) {

        if (reminder.N_NUMBER_EVENTS > 0) {
            if (reminder.N_NUMBER_EVENTS == 1) {
                reminder.N_NUMBER_EVENTS = -1;
            } else {
                reminder.N_NUMBER_EVENTS = reminder.N_NUMBER_EVENTS - 1;
            }

        }

        if ((reminder.N_UNTIL != 0 && reminder.N_TIME > reminder.N_UNTIL) || reminder.N_NUMBER_EVENTS < 0) {

            // если дата окончания настроена и время стало больше, то убираем повтор и переносим время на дату окончания
            // или, если повторы исчерпаны - тоже убираем
            if (reminder.N_UNTIL > 0 && reminder.N_UNTIL != TimeUtils.beginOfDay(reminder.N_TIME)) {

                Calendar calDate = Calendar.getInstance();
                calDate.setTimeInMillis(reminder.N_UNTIL);

                // определим время, указанное для правила
                Calendar calTime = Calendar.getInstance();
                calTime.setTimeInMillis(reminder.N_TIME);

                // перенесём время на дату окончания
                calDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
                calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));

                reminder.N_TIME = calDate.getTimeInMillis();
            }

            // With R_NEVER set, a later addRuleTime returns 0 for this reminder.
            reminder.N_UNTIL = 0;
            reminder.N_NUMBER_EVENTS = 0;
            reminder.N_RRULE = MainApplication.R_NEVER;
        }
    }

    /**
     * ms приходится на послезавтра
     */
    public static boolean timeInAfterTomorrow(long ms) {

        // 0 marks an unset time and never matches a day.
        if (ms == 0) {
            return false;
        }

        // Calendar day arithmetic rolls over month and year ends.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 2);
        return getTimeStartDay(ms) == getTimeStartDay(cal.getTimeInMillis());
    }

    /**
     * True when ms falls on the current local day; 0 returns false.
     */
    public static boolean timeInToday(long ms) {

        if (ms == 0) {
            return false;
        }

        return getTimeStartDay(ms) == getTimeStartDay(System.currentTimeMillis());
    }

    public static boolean timeInTomorrow(long ms) {

        if (ms == 0) {
            return false;
        }

        // One calendar day ahead of now, compared by local midnight.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        return getTimeStartDay(ms) == getTimeStartDay(cal.getTimeInMillis());
    }

    public static boolean timeInYesterday(long ms) {

        if (ms == 0) {
            return false;
        }

        // Yesterday is a calendar day back, which is not 24 hours across a daylight-saving change.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);

        return getTimeStartDay(ms) == getTimeStartDay(cal.getTimeInMillis());
    }

    /**
     * Code points above the Basic Multilingual Plane become a two-char surrogate pair.
     */
    public static String unicode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

}
