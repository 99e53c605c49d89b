/*
 * These tests cover the screen for a single list (ReminderActivity). The first card is seeded with
 * three reminders and opened by tapping its row on the home screen. The tests check the displayed
 * row order against the stored order from fillCardArray, and cover check-box completion,
 * rescheduling, clearing a repeat, swipe-to-delete and removal from the event bus. Rows are read
 * from bound view holders and attached children, so they only reflect what the RecyclerView has
 * laid out.
 */
package com.minedor.reminderslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityEventBus;
import com.minedor.reminderslite.reminders.ReminderActivity;
import com.minedor.reminderslite.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The reminders of one list, opened from the home screen. */
public class ReminderListTest extends AppTestBase {

    private Tables.T_CARD card;
    /**
     * Set by openSeededList, so the tests can read them back from the database.
     */
    private Tables.T_REMINDER milk, mom, plants;

    /** The given hour, days from today. */
    static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Days are added before the time is set; at(1, 10) gives tomorrow at 10:00:00.000.
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static Tables.T_REMINDER seed(Tables.T_CARD card, String title, long time, String rule) {
        Tables.T_REMINDER r = new Tables.T_REMINDER();
        r.N_ID = UUID.randomUUID().toString();
        r.N_CARD_ID = card.N_ID;
        r.N_TITLE = title;
        // The seeded time is stored both as the time and as the origin time.
        r.N_TIME = r.N_ORIGIN_TIME = time;
        r.N_RRULE = rule;
        // getNextOrder places each reminder after the ones already in the card, so the stored
        // order is the seeding order.
        r.N_ORDER = Tables.T_REMINDER.getNextOrder(card.N_ID);
        r.insert();
        return r;
    }

    /** Taps the home screen's first list, as the user does. */
    static ReminderActivity openFirstList(MainActivity home) {
        ((ListView) home.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.content_holder).performClick();
        // A click only records the started intent under Robolectric, so the activity is built from
        // that intent here.
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(1000);
        return list;
    }

    static List<String> rows(ReminderActivity list) {
        RecyclerView rv = list.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Every item must be laid out, because findViewHolderForAdapterPosition gives null for a
        // position with no bound holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            titles.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_view)).getText().toString());
        return titles;
    }

    static View row(ReminderActivity list, String title) {
        RecyclerView rv = list.findViewById(R.id.list_view);
        // Only attached children are searched; a title not on screen throws an AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (title.equals(((TextView) rv.getChildAt(i).findViewById(R.id.title_view)).getText().toString()))
                return rv.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static Tables.T_REMINDER saved(Tables.T_REMINDER r) {
        return DatabaseHelper.getInstance().getItem(Tables.T_REMINDER.class, r.N_ID);
    }

    /** This list's reminders as stored: open ones by order, then the completed ones when shown. */
    static String stored(Tables.T_CARD card) {
        ArrayList<Object> items = new ArrayList<>();
        // The tests expect the filled list's text to be the titles in brackets, such as "[Buy
        // milk, Call mom, Water plants]".
        Tables.T_REMINDER.fillCardArray(items, card);
        return items.toString();
    }

    /** The first list, sorted by date: "Call mom" daily tomorrow 9:00, "Buy milk" tomorrow 10:00, "Water plants" undated. */
    private ReminderActivity openSeededList(boolean showCompleted) {
        card = Tables.T_CARD.getCards().get(0);
        // With this sort type the screen is expected to show "Call mom" (9:00) before "Buy milk"
        // (10:00), with the undated reminder last.
        card.N_SORT_TYPE = 2;
        card.N_SHOW_COMPLECTED = showCompleted;
        // The card is saved before the screen opens, so the screen reads these settings.
        card.insert();
        milk = seed(card, "Buy milk", at(1, 10), null);
        mom = seed(card, "Call mom", at(1, 9), MainApplication.R_EVERY_DAY);
        // A time of 0 is the undated case.
        plants = seed(card, "Water plants", 0, null);
        return openFirstList(startHome());
    }

    @Test
    public void openListShowsTitleColourAndOpenReminders() {
        ReminderActivity list = openSeededList(false);
        TextView title = list.findViewById(R.id.title_view);
        assertEquals(card.N_TITLE, title.getText().toString());
        // The list title is drawn in the card's colour.
        assertEquals(card.N_COLOR, title.getCurrentTextColor());
        assertEquals(List.of("Call mom", "Buy milk", "Water plants"), rows(list));
    }

    @Test
    public void addButtonAddsReminderToThisList() {
        ReminderActivity list = openSeededList(false);
        list.findViewById(R.id.add_reminder_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_view)).setText("Pay rent");
        dialog.findViewById(R.id.button_done).performClick();
        idle(1000);
        // A new reminder without a time goes last on screen and also last in the stored order.
        assertEquals(List.of("Call mom", "Buy milk", "Water plants", "Pay rent"), rows(list));
        assertEquals("[Buy milk, Call mom, Water plants, Pay rent]", stored(card));
    }

    @Test
    public void tapOnRowReschedulesAndResorts() {
        ReminderActivity list = openSeededList(false);
        // Tapping a row's swipe holder opens that reminder in the editor.
        tap(list, "Water plants", R.id.swipe_holder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // before and after bracket the click, because the clock can move on between them.
        long before = TimeUtils.resetSecond(System.currentTimeMillis() + 120000);
        dialog.findViewById(R.id.wheel_toggle).performClick(); // time on: now + 2 minutes
        dialog.findViewById(R.id.button_done).performClick();
        long after = TimeUtils.resetSecond(System.currentTimeMillis() + 120000);
        idle(1000);
        // Now plus two minutes is earlier than tomorrow, so "Water plants" moves to the top.
        assertEquals(List.of("Water plants", "Call mom", "Buy milk"), rows(list));
        long time = saved(plants).N_TIME;
        assertTrue(time >= before && time <= after);
    }

    @Test
    public void checkBoxCompletesOrMovesRepeatingToNextTime() {
        ReminderActivity list = openSeededList(false);
        tap(list, "Buy milk", R.id.check_view);
        idle(100);
        // After 100 ms the completed row is still shown; it disappears within the next second.
        assertEquals(List.of("Call mom", "Buy milk", "Water plants"), rows(list));
        idle(1000);
        assertEquals(List.of("Call mom", "Water plants"), rows(list));
        tap(list, "Call mom", R.id.check_view);
        idle(1000);
        // Hidden completed reminders are left out of the stored list as well.
        assertEquals("[Call mom, Water plants]", stored(card));
        // Checking a daily reminder moves it one day on, from at(1, 9) to at(2, 9), and keeps it
        // open.
        assertEquals(at(2, 9), saved(mom).N_TIME);
        assertEquals(List.of("Call mom", "Water plants"), rows(list));
    }

    @Test
    public void withCompletedShownDoneMovesDownAndUncheckBringsItBack() {
        ReminderActivity list = openSeededList(true);
        tap(list, "Buy milk", R.id.check_view);
        idle(1100);
        // With completed reminders shown, "Buy milk" moves to the end, both on screen and in the
        // stored order.
        assertEquals(List.of("Call mom", "Water plants", "Buy milk"), rows(list));
        assertEquals("[Call mom, Water plants, Buy milk]", stored(card));
        tap(list, "Buy milk", R.id.check_view);
        idle(1100);
        // Unchecking puts it back in date order and restores the seeded stored order.
        assertEquals(List.of("Call mom", "Buy milk", "Water plants"), rows(list));
        assertEquals("[Buy milk, Call mom, Water plants]", stored(card));
    }

    @Test
    public void uncheckingTheChosenRepeatStoresNever() {
        ReminderActivity list = openSeededList(false);
        tap(list, "Call mom", R.id.swipe_holder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select_repeat_button).performClick();
        idle(1000);
        RecyclerView repeats = dialog.findViewById(R.id.repeat_list);
        // Position 1 is the repeat this daily reminder already has, so tapping it clears the
        // choice.
        repeats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_holder).performClick();
        idle(1000);
        dialog.findViewById(R.id.button_done).performClick();
        idle(1000);
        assertEquals(MainApplication.R_NEVER, saved(mom).N_RRULE);
    }

    @Test
    public void aClosedListLeavesTheEventBus() throws Exception {
        MainActivity home = startHome();
        ((ListView) home.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.content_holder).performClick();
        ActivityController<ReminderActivity> list = Robolectric.buildActivity(ReminderActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Reads the bus's private listeners set by reflection; it is the live set, so later checks
        // see later changes.
        Set<?> listeners = (Set<?>) AdsBillingTest.field(ActivityEventBus.getInstance(), "listeners");
        assertTrue(listeners.contains(list.get()));
        list.pause().stop().destroy();
        // Destroying the list screen removes it from the bus, while the home screen stays
        // registered.
        assertFalse(listeners.contains(list.get()));
        assertTrue(listeners.contains(home));
    }

    private static void tap(ReminderActivity list, String title, int id) {
        row(list, title).findViewById(id).performClick();
    }

    private static void swipe(View row, float toX) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 300, then moves through 260 to toX; the small y change keeps
        // the gesture horizontal.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 260, 52, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 52, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 52, 0));
        // Leaves time for the row to settle at its open or closed position.
        idle(300);
    }

    private static float offset(ReminderActivity list, String title) {
        return row(list, title).findViewById(R.id.swipe_holder).getTranslationX();
    }

    @Test
    public void swipeUncoversTrashThatDeletes() {
        ReminderActivity list = openSeededList(false);
        // A drag of 80 px opens the row by exactly the trash button's width.
        swipe(row(list, "Buy milk"), 220);
        View trash = row(list, "Buy milk").findViewById(R.id.trash_button);
        assertEquals(-trash.getWidth(), offset(list, "Buy milk"), 0.5);
        trash.performClick();
        idle(500);
        assertEquals(List.of("Call mom", "Water plants"), rows(list));
        // Deleting removes the reminder from the database as well as from the screen.
        assertNull(saved(milk));
    }

    @Test
    public void shortSwipeSpringsBackRebindClosesAndManualOrderStopsSwipe() {
        ReminderActivity list = openSeededList(false);
        // A 30 px drag is too short, and the row springs back to 0.
        swipe(row(list, "Buy milk"), 270);
        assertEquals(0f, offset(list, "Buy milk"), 0.5);
        swipe(row(list, "Buy milk"), 220);
        assertTrue(offset(list, "Buy milk") < 0);
        // any rebind of the list closes open rows at once
        tap(list, "Water plants", R.id.check_view);
        idle(100);
        assertEquals(0f, offset(list, "Buy milk"), 0.5);
        idle(1000);
        // After switching to manual sorting the same 80 px drag leaves the row closed.
        ListMenuTest.pick(list, R.string.sort_manually);
        swipe(row(list, "Buy milk"), 220);
        assertEquals(0f, offset(list, "Buy milk"), 0.5);
    }
}
