/*
 * These tests drive the reminder editor dialog from the home screen's add button the way a user
 * would. They type a title and note, set the date and time on the wheel pickers or the month
 * calendar, pick a repeat and importance, then confirm or cancel. The test then reads every
 * T_REMINDER row ordered by N_TIME and checks the stored fields, the home screen's counts and the
 * next scheduled alarm. The clock is switched to 12-hour format first, so the AM/PM wheel is part
 * of what gets set.
 */
package com.minedor.reminderslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.timepicker.TimePickerDayView;
import com.minedor.reminderslite.timepicker.TimePickerMonthView;
import com.minedor.reminderslite.wheelpicker.WheelPicker;
import com.minedor.reminderslite.wheelpicker.WheelPickerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ReminderEditorTest extends AppTestBase {

    private static Dialog openEditor(MainActivity home, String title) {
        // The editor needs about half a second of looper time before its dialog can be found.
        home.findViewById(R.id.add_reminder_button).performClick();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_view)).setText(title);
        ((EditText) dialog.findViewById(R.id.note_view)).setText("note");
        return dialog;
    }

    /** Turns the wheel (three rows shown) until the given position is in the middle. */
    private static void turnTo(Dialog dialog, int wheelId, int position) {
        WheelPicker wheel = dialog.findViewById(wheelId);
        // The drag distance is the number of rows to move times one row height, which is a third
        // of the wheel's height; with a height of 300, going from position 0 to 15 drags 1500 px.
        WheelPickerTest.drag(wheel, (position - wheel.getCurrentItemPosition()) * wheel.getHeight() / 3f, 200, 400);
    }

    /**
     * Searches the view tree depth first for the first view of the given type whose day or month
     * equals time, and returns null when none matches.
     */
    private static View find(ViewGroup group, Class<?> type, long time) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The cast only runs once isInstance has passed, so type must be TimePickerDayView or
            // TimePickerMonthView.
            if (type.isInstance(child) && time == (child instanceof TimePickerDayView
                    ? ((TimePickerDayView) child).getDay() : ((TimePickerMonthView) child).getMonth())) return child;
            View found = child instanceof ViewGroup ? find((ViewGroup) child, type, time) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addsRemindersSetOnTheWheelsAndOnTheCalendar() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets 12-hour format, so the editor shows an AM/PM wheel.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        MainActivity home = startHome();

        // Tomorrow 10:15 AM on the wheels, every week.
        Dialog dialog = openEditor(home, "Wheels");
        dialog.findViewById(R.id.wheel_toggle).performClick();
        idle(1000);
        turnTo(dialog, R.id.date_wheel, 1);  // the day list starts today
        turnTo(dialog, R.id.hour_wheel, 9);  // "10"
        turnTo(dialog, R.id.minute_wheel, 15);
        turnTo(dialog, R.id.ampm_wheel, 0);
        dialog.findViewById(R.id.select_repeat_button).performClick();
        idle(1000);
        RecyclerView repeats = dialog.findViewById(R.id.repeat_list);
        // The row is scrolled into place first, because findViewHolderForAdapterPosition gives
        // null for a position with no bound holder; the later assertion expects this row to be
        // R_EVERY_WEEK.
        repeats.scrollToPosition(3);
        idle(100);
        repeats.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.content_holder).performClick();
        idle(1000);
        dialog.findViewById(R.id.button_done).performClick();
        idle(1000);

        // The 15th of next month on the calendar, after its next-month arrow; important.
        dialog = openEditor(home, "Calendar");
        dialog.findViewById(R.id.wheel_toggle).performClick();
        dialog.findViewById(R.id.important_toggle).performClick();
        idle(1000);
        Calendar day = Calendar.getInstance();
        // This month's page is found by its start-of-month time.
        day.setTimeInMillis(com.minedor.reminderslite.utils.TimeUtils.beginOfMonth(day.getTimeInMillis()));
        RecyclerView calendar = dialog.findViewById(R.id.calendar_view);
        ViewGroup page = (ViewGroup) find(calendar, TimePickerMonthView.class, day.getTimeInMillis());
        ((ViewGroup) page.getChildAt(0)).getChildAt(2).performClick();
        idle(1000);
        day.add(Calendar.MONTH, 1);
        page = (ViewGroup) find(calendar, TimePickerMonthView.class, day.getTimeInMillis());
        // A left edge of 0 shows that next month's page has scrolled fully into view.
        assertEquals(0, page.getLeft());
        day.set(Calendar.DAY_OF_MONTH, 15);
        find(page, TimePickerDayView.class, day.getTimeInMillis()).performClick();
        idle(1000);
        // A day back on the date wheel is shown selected on this month's page; then forward again.
        Calendar before = (Calendar) day.clone();
        before.set(Calendar.DAY_OF_MONTH, 14);
        turnTo(dialog, R.id.date_wheel, ((WheelPicker) dialog.findViewById(R.id.date_wheel)).getCurrentItemPosition() - 1);
        // Moving the date wheel back one day moves the selection on the calendar page to the 14th.
        assertTrue(find(page, TimePickerDayView.class, before.getTimeInMillis()).isSelected());
        assertFalse(find(page, TimePickerDayView.class, day.getTimeInMillis()).isSelected());
        // The wheel is turned forward again, so the 15th is what gets stored.
        turnTo(dialog, R.id.date_wheel, ((WheelPicker) dialog.findViewById(R.id.date_wheel)).getCurrentItemPosition() + 1);
        dialog.findViewById(R.id.button_done).performClick();
        idle(1000);

        // Done without a title and Cancel store nothing.
        openEditor(home, "").findViewById(R.id.button_done).performClick();
        idle(1000);
        openEditor(home, "Cancelled").findViewById(R.id.button_cancel).performClick();
        idle(1000);

        ElementArray<Tables.T_REMINDER> stored = new ElementArray<>();
        // Ordering by N_TIME puts the wheel reminder first, because tomorrow always comes before
        // the 15th of next month.
        DatabaseHelper.getInstance().getTable("SELECT * FROM T_REMINDER ORDER BY N_TIME", Tables.T_REMINDER.class, stored);
        assertEquals(2, stored.size());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 15);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        Tables.T_REMINDER wheels = stored.get(0), picked = stored.get(1);
        assertEquals("Wheels", wheels.N_TITLE);
        assertEquals(tomorrow.getTimeInMillis(), wheels.N_TIME);
        assertEquals(MainApplication.R_EVERY_WEEK, wheels.N_RRULE);
        assertFalse(wheels.N_IMPORTANT);
        day.set(Calendar.HOUR_OF_DAY, 9);  // the default time of day
        assertEquals("Calendar", picked.N_TITLE);
        assertEquals(day.getTimeInMillis(), picked.N_TIME);
        assertTrue(picked.N_IMPORTANT);
        assertEquals(Tables.T_CARD.getCards().get(0).N_ID, picked.N_CARD_ID);

        ListView lists = home.findViewById(R.id.list_view);
        // Both stored reminders are in the first list, so its row counts 2.
        assertEquals("2", count(lists.getAdapter().getView(0, null, lists), R.id.count_view));
        // The count sits at child 1 of the button's first child.
        View scheduled = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.scheduled_button)).getChildAt(0)).getChildAt(1);
        assertEquals("2", ((TextView) scheduled).getText().toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set for the earlier of the two reminders.
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
