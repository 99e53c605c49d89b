/*
 * These Robolectric tests cover reminder notifications and the alarm that drives them. Each test
 * stores reminders straight into the database, then sends the boot broadcast or fires the
 * scheduled alarm's PendingIntent. It then checks the posted notifications, the reminder fields
 * read back from the database, and the one pending alarm, all through the shadow
 * NotificationManager and AlarmManager. Expected times come from at(), which aligns to whole
 * minutes, so they compare exactly with stored times. Call awayFromMinuteEnd before storing so
 * that every later at() call falls in the same minute.
 */
package com.minedor.reminderslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.Tables.T_CARD;
import com.minedor.reminderslite.database.Tables.T_REMINDER;
import com.minedor.reminderslite.notification.NotificationBroadcast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.UUID;

public class NotificationsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Shadow of the app's AlarmManager, used to read the alarms the app has scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Now on a whole minute, plus the given minutes and calendar days. */
    private static long at(int minutes, int days) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are cleared first, so two calls in the same minute agree; at
        // 10:07:20, at(30, 0) gives 10:37:00.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes);
        // Days are added after minutes, so at(-1, 1) at 10:07:20 gives tomorrow at 10:06:00.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    /** Waits out a minute's last seconds (bounded), so "now" stays in one minute during the test. */
    private static void awayFromMinuteEnd() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 45) Thread.sleep(200);
    }

    private static T_REMINDER store(String title, long time, boolean important, String rrule) {
        T_REMINDER r = new T_REMINDER();
        r.N_ID = UUID.randomUUID().toString();
        // Every stored reminder goes into the first card that T_CARD.getCards() returns.
        r.N_CARD_ID = T_CARD.getCards().get(0).N_ID;
        r.N_TITLE = title;
        r.N_TIME = time;
        r.N_IMPORTANT = important;
        // The assignment also stores rrule, and N_AUTOREPEAT becomes true exactly when rrule is
        // non-null.
        r.N_AUTOREPEAT = (r.N_RRULE = rrule) != null;
        // The tests rely on insert alone to reschedule the alarm; no test makes a separate
        // scheduling call before checking alarms.
        r.insert();
        return r;
    }

    private static T_REMINDER stored(T_REMINDER r) {
        // Reads the row back by id, so assertions see what the receivers wrote and not the test's
        // in-memory copy.
        return DatabaseHelper.getInstance().getItem(T_REMINDER.class, r.N_ID);
    }

    private Notification notification(T_REMINDER r) {
        // Looked up by the N_NOTIFICATION_ID held on the given object; the tests expect null once
        // that notification is gone.
        return shadowOf(nm).getNotification(r.N_NOTIFICATION_ID);
    }

    /** Delivers pending broadcasts, then waits (bounded) for the receiver's BackgroundTask to post back. */
    private static void deliver() throws InterruptedException {
        idle(0);
        // Polls up to 500 times, 10 ms apart (about five seconds), while the main looper stays
        // idle, which means until a background thread posts work; the last idle(0) then runs that
        // work.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        idle(0);
    }

    /** A due plain, important and daily auto-repeating reminder, after the phone boots. */
    private T_REMINDER[] bootWithThreeDue() throws InterruptedException {
        startHome();
        // Keeps the at(-1, 0) values stored here equal to the at(...) values the tests compare
        // against later.
        awayFromMinuteEnd();
        // All three are one minute in the past, so the boot broadcast finds each of them due.
        T_REMINDER[] due = {store("plain", at(-1, 0), false, null), store("important", at(-1, 0), true, null),
                store("daily", at(-1, 0), false, MainApplication.R_EVERY_DAY)};
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        deliver();
        return due;
    }

    private void assertAlarmAt(long time) {
        // Exactly one alarm must be pending, so storing or rescheduling has to replace the earlier
        // alarm rather than add another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationBroadcast.class.getName(), target.getComponent().getClassName());
        assertEquals(MainApplication.ACTION_SET_REMINDER_TIME, target.getAction());
    }

    /** Actions: 0 Done, 1 +1 hour, 2 +1 day. */
    private static void tap(Notification n, int action) throws Exception {
        // Fires the action's PendingIntent; only idle(0) follows, so the tests expect the action
        // to be handled on the main looper.
        n.actions[action].actionIntent.send();
        idle(0);
    }

    @Test
    public void storingRemindersSetsOneAlarmForTheNextOne() throws Exception {
        startHome();
        awayFromMinuteEnd();
        store("later", at(120, 0), false, null);
        store("sooner", at(30, 0), false, null);
        assertAlarmAt(at(30, 0));
    }

    @Test
    public void dueRemindersAreNotifiedAndTheImportantOneComesBack() throws Exception {
        T_REMINDER[] due = bootWithThreeDue();
        for (T_REMINDER r : due) {
            Notification n = notification(r);
            assertEquals(r.N_IMPORTANT ? MainApplication.NOTIFICATION_CHANNEL_IMPORTANT_ID : MainApplication.NOTIFICATION_CHANNEL_DEFAULT_ID, n.getChannelId());
            assertEquals(T_CARD.getCards().get(0).N_COLOR, n.color);
            assertEquals(3, n.actions.length);
        }
        // The plain and important reminders are marked as shown, while the daily one moves on one
        // day to at(-1, 1) and is not marked.
        assertTrue(stored(due[0]).N_SHOWED);
        assertTrue(stored(due[1]).N_SHOWED);
        assertEquals(at(-1, 1), stored(due[2]).N_TIME);
        assertFalse(stored(due[2]).N_SHOWED);
        // The next alarm is five minutes after the current minute, which is earlier than the daily
        // reminder's new time tomorrow.
        assertAlarmAt(at(5, 0));

        // When that alarm goes off, only the important one comes back.
        nm.cancelAll();
        alarms.peekNextScheduledAlarm().operation.send();
        deliver();
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(notification(due[1]));
        assertAlarmAt(at(5, 0));
    }

    @Test
    public void notificationActionsStoreTheChangeAndRemoveTheNotification() throws Exception {
        T_REMINDER[] due = bootWithThreeDue();
        // Kept before any tap, because the important reminder's notification is tapped twice and
        // is removed after the first tap.
        Notification important = notification(due[1]);

        tap(notification(due[0]), 0);
        assertTrue(stored(due[0]).N_DONE);
        tap(notification(due[2]), 0);
        // Done on a repeating reminder does not complete it; it moves the reminder to its next
        // day.
        assertFalse(stored(due[2]).N_DONE);
        assertEquals(at(-1, 1), stored(due[2]).N_TIME);
        tap(important, 1);
        // +1 hour counts from now, not from the reminder's own time: the reminder was at at(-1, 0)
        // but becomes at(60, 0).
        assertEquals(at(60, 0), stored(due[1]).N_TIME);
        assertFalse(stored(due[1]).N_SHOWED);
        assertEquals(0, shadowOf(nm).size());
        // at(60, 0) is pending because it is earlier than the daily reminder's at(-1, 1) tomorrow.
        assertAlarmAt(at(60, 0));

        tap(important, 2);
        assertEquals(at(24 * 60, 0), stored(due[1]).N_TIME);
        // Math.min keeps the check right whichever time comes first, since 1440 minutes and one
        // calendar day can differ across a daylight-saving change.
        assertAlarmAt(Math.min(at(-1, 1), at(24 * 60, 0)));
    }

    private static String openedReminder() {
        // The reminder opens in a dialog; its title field is read from the most recent dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void tappingANotificationOpensItsReminder() throws Exception {
        T_REMINDER[] due = bootWithThreeDue();
        Intent firstTap = shadowOf(notification(due[0]).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), firstTap.getComponent().getClassName());

        // Starting MainActivity with the notification's saved intent opens that reminder and
        // removes its notification.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, firstTap).setup();
        idle(1000);
        assertEquals("plain", openedReminder());
        assertNull(notification(due[0]));

        // newIntent covers the case where MainActivity is already running.
        home.newIntent(shadowOf(notification(due[2]).contentIntent).getSavedIntent());
        idle(1000);
        assertEquals("daily", openedReminder());
        assertNull(notification(due[2]));
    }

    @Test
    public void firstStartAsksForNotificationsThenExactAlarmsOnce() {
        // With exact alarms not allowed, the second request is expected to follow.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        MainActivity home = startHome();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The first start asks only for the notification permission.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked);

        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle(0);
        // The exact-alarm settings screen is requested only after the notification result arrives.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(home).getNextStartedActivity().getAction());
        // A second start asks for nothing, so each request happens once.
        assertNull(shadowOf(startHome()).getNextStartedActivity());
    }

    @Test
    public void anEarlyWarningIsNotifiedAndTheReminderStillFiresAtItsTime() throws Exception {
        startHome();
        awayFromMinuteEnd();
        T_REMINDER r = store("warned", at(60, 0), false, null);
        r.N_BEFORE_TIME = at(30, 0);
        r.insert();
        // The alarm goes to the warning time, which is earlier than the reminder's own time at(60,
        // 0).
        assertAlarmAt(at(30, 0));

        // The warning is moved into the past and stored again, so the fired alarm finds it due.
        r.N_BEFORE_TIME = at(-1, 0);
        r.insert();
        alarms.peekNextScheduledAlarm().operation.send();
        deliver();
        assertNotNull(notification(r));
        // The warning posts a notification but leaves N_TIME and N_SHOWED unchanged, and the alarm
        // moves on to the reminder's own time.
        assertEquals(at(60, 0), stored(r).N_TIME);
        assertFalse(stored(r).N_SHOWED);
        assertAlarmAt(at(60, 0));
    }
}
