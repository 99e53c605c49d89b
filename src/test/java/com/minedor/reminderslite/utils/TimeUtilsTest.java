/*
 * Checks how TimeUtils moves a repeating reminder to its next time. getRuleTime is tested for each
 * repeat rule, starting from 9:30 on fixed dates in March and April of next year. addRuleTime must
 * return 0 for R_NEVER or a null rule. For a time about three years past, it must land within the
 * coming week and set N_ORIGIN_TIME to 0.
 */
package com.minedor.reminderslite.utils;

import static com.minedor.reminderslite.MainApplication.*;
import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minedor.reminderslite.AppTestBase;
import com.minedor.reminderslite.database.Tables;

import org.junit.Test;

import java.util.Calendar;

/** The repeat rules a done repeating reminder moves on by. */
public class TimeUtilsTest extends AppTestBase {

    /**
     * Next year, so every time built by day() is later than now.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(YEAR) + 1;

    private static Tables.T_REMINDER reminder(String rule, long time) {
        Tables.T_REMINDER r = new Tables.T_REMINDER();
        r.N_RRULE = rule;
        r.N_TIME = r.N_ORIGIN_TIME = time;
        return r;
    }

    /** 9:30 on the given day of next year. */
    private static long day(int month, int date) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so day() gives an exact minute that
        // assertEquals can match.
        c.clear();
        c.set(NEXT_YEAR, month, date, 9, 30);
        return c.getTimeInMillis();
    }

    private static long next(String rule, long time) {
        return TimeUtils.getRuleTime(reminder(rule, time));
    }

    @Test
    public void eachRuleStepsFromTheScheduledTime() {
        // Finds the first Friday of March, which is at most the 7th, so fri + 14 stays in March.
        // If the 6th is a Friday, a work day steps to Monday the 9th.
        int fri = 1;
        while (getInstanceAt(day(MARCH, fri)).get(DAY_OF_WEEK) != FRIDAY) fri++;
        assertEquals(day(MARCH, fri + 1), next(R_EVERY_DAY, day(MARCH, fri)));
        assertEquals(day(MARCH, fri + 3), next(R_EVERY_WORK_DAY, day(MARCH, fri)));
        assertEquals(day(MARCH, fri + 7), next(R_EVERY_WEEK, day(MARCH, fri)));
        assertEquals(day(MARCH, fri + 14), next(R_ONCE_TWO_WEEKS, day(MARCH, fri)));
        assertEquals(day(APRIL, 10), next(R_EVERY_MONTH, day(MARCH, 10)));
        // the last day of a month stays on month ends
        assertEquals(day(MAY, 31), next(R_EVERY_MONTH, day(APRIL, 30)));
        // A quarter is three months, and from April 30 the month-end rule gives July 31, not July
        // 30.
        assertEquals(day(JULY, 31), next(R_EVERY_QUARTER, day(APRIL, 30)));
        // The expected yearly time comes from Calendar.add, which keeps March 10 at 9:30, one year
        // on.
        Calendar year = getInstanceAt(day(MARCH, 10));
        year.add(YEAR, 1);
        assertEquals(year.getTimeInMillis(), next(R_EVERY_YEAR, day(MARCH, 10)));
        assertEquals(0, TimeUtils.addRuleTime(reminder(R_NEVER, day(MARCH, 10))));
        assertEquals(0, TimeUtils.addRuleTime(reminder(null, day(MARCH, 10))));
    }

    private static Calendar getInstanceAt(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    @Test
    public void aPastTimeStepsFromNowAndDropsTheOrigin() {
        // 3L * 365 * 86400000 is 1095 days in milliseconds, so March 10 of next year moves about
        // three years into the past. The L keeps the product, which is too large for an int, in
        // long.
        Tables.T_REMINDER r = reminder(R_EVERY_WEEK, day(MARCH, 10) - 3L * 365 * 86400000);
        long before = System.currentTimeMillis();
        long time = TimeUtils.addRuleTime(r);
        Calendar limit = Calendar.getInstance();
        limit.add(DATE, 7);
        // The weekly step must be later than the moment before the call and no more than seven
        // days from now.
        assertTrue(time > before && time <= limit.getTimeInMillis());
        assertEquals(0, r.N_ORIGIN_TIME);
    }
}
