/*
 * Tests the menu of a single reminder list and the smart lists opened from the home counters.
 * openSeededList stores four reminders in the first card, keeps that card in the card field and
 * opens it. saved then rereads the card from the database, so assertions see what the menu stored.
 * Menu items are found by title text in the popup's ListView and clicked through pick. Rows,
 * seeding and dates come from ReminderListTest's static helpers.
 */
package com.minedor.reminderslite;

import static com.minedor.reminderslite.ReminderListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.reminders.ReminderActivity;
import com.minedor.reminderslite.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The list menu and the smart lists. */
public class ListMenuTest extends AppTestBase {

    /**
     * Set by openSeededList; saved and stored use it to read the list's current database state.
     */
    private Tables.T_CARD card;

    /** The first list (manual order): "Buy milk" with a note, "Call mom" daily, "Airport" undated, "Old task" done. */
    private ReminderActivity openSeededList() {
        card = Tables.T_CARD.getCards().get(0);
        Tables.T_REMINDER milk = seed(card, "Buy milk", at(1, 10), null);
        // The note is set after seed, and insert is called again so the stored reminder carries
        // it; Old task gets its done flag the same way.
        milk.N_NOTE = "2 litres\nskimmed";
        milk.insert();
        seed(card, "Call mom", at(1, 9), MainApplication.R_EVERY_DAY);
        seed(card, "Airport", 0, null);
        Tables.T_REMINDER old = seed(card, "Old task", at(1, 8), null);
        old.N_DONE = true;
        old.insert();
        return openFirstList(startHome());
    }

    /**
     * Rereads the card by N_ID, so each call reflects the stored sort type, title, colour and
     * flags.
     */
    private Tables.T_CARD saved() {
        return DatabaseHelper.getInstance().getItem(Tables.T_CARD.class, card.N_ID);
    }

    /** Taps the menu button; returns the popup's list. */
    static ListView openMenu(ReminderActivity list) {
        list.findViewById(R.id.context_menu).performClick();
        idle(100);
        // The latest popup window is taken from the application shadow, and its content view is
        // the menu ListView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Finds the row whose title text equals the string resource; a missing item fails with an
     * AssertionError naming it.
     */
    static View item(ListView menu, int titleId) {
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.title_view)).getText().toString()))
                return menu.getChildAt(i);
        throw new AssertionError("no menu item " + title);
    }

    static void pick(ReminderActivity list, int titleId) {
        item(openMenu(list), titleId).performClick();
        idle(500);
    }

    @Test
    public void sortAlphabeticallyThenByDate() {
        ReminderActivity list = openSeededList();
        pick(list, R.string.sort_alphabetically);
        // Alphabetical order is stored as sort type 1. Old task stays hidden because completed
        // reminders are not shown until toggled.
        assertEquals(1, saved().N_SORT_TYPE);
        assertEquals(List.of("Airport", "Buy milk", "Call mom"), rows(list));
        ListView menu = openMenu(list);
        // The chosen sort's check mark is VISIBLE and the other is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, item(menu, R.string.sort_alphabetically).findViewById(R.id.context_check_view).getVisibility());
        assertEquals(View.INVISIBLE, item(menu, R.string.sort_by_date).findViewById(R.id.context_check_view).getVisibility());
        item(menu, R.string.sort_by_date).performClick();
        idle(500);
        // By-date order is sort type 2: the two dated reminders by time, then undated Airport.
        assertEquals(2, saved().N_SORT_TYPE);
        assertEquals(List.of("Call mom", "Buy milk", "Airport"), rows(list));
    }

    @Test
    public void manualOrderDragSwapsStoredOrdersAndDoneKeepsThem() {
        ReminderActivity list = openSeededList();
        pick(list, R.string.sort_manually);
        // Manual order is sort type 0 and shows the context_done button; the row's drag handle
        // sits at translationX 0.
        assertEquals(0, saved().N_SORT_TYPE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.context_done).getVisibility());
        View first = row(list, "Buy milk");
        assertEquals(0f, first.findViewById(R.id.drag_view).getTranslationX(), 0.1);
        // each step of a drag moves one row, without refreshing the others under the finger
        List<String> changes = new ArrayList<>();
        ((RecyclerView) list.findViewById(R.id.list_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { changes.add("all"); }

            @Override
            public void onItemRangeMoved(int from, int to, int count) { changes.add(from + ">" + to); }
        });
        // the first row below the second one, then back down past both others in one drag
        drag(list, "Buy milk", "Call mom");
        assertEquals(List.of("Call mom", "Buy milk", "Airport"), rows(list));
        assertEquals("[Call mom, Buy milk, Airport]", stored(card));
        // Call mom is now row 0 and crosses both others, producing two single-step moves: 0>1,
        // then 1>2.
        drag(list, "Call mom", "Airport");
        assertEquals(List.of("Buy milk", "Airport", "Call mom"), rows(list));
        assertEquals("[Buy milk, Airport, Call mom]", stored(card));
        // No "all" entry is allowed: three moves and no full refresh.
        assertEquals(List.of("0>1", "0>1", "1>2"), changes);
        list.findViewById(R.id.context_done).performClick();
        idle(500);
        assertEquals(View.VISIBLE, list.findViewById(R.id.context_menu).getVisibility());
        assertEquals("[Buy milk, Airport, Call mom]", stored(card));
    }

    /** Long press on a row, then drag it just below another one. */
    private static void drag(ReminderActivity list, String title, String below) {
        View rv = list.findViewById(R.id.list_view), from = row(list, title);
        long t = SystemClock.uptimeMillis();
        // distance runs from the dragged row's bottom to the target's bottom plus 10 px; e.g. with
        // 100 px rows, dragging row 0 below row 1 gives 110, moved in steps of 11.
        float y = from.getTop() + from.getHeight() / 2f, distance = row(list, below).getBottom() - from.getBottom() + 10;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Holding the press for 1000 ms of looper time lets the long press start the drag before
        // any move.
        idle(1000);
        for (int i = 1; i <= 11; i++) {
            // Ten moves at x 100, each adding a tenth of distance, then the eleventh event lifts
            // at the final point.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, i <= 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y + i * distance / 10, 0));
            idle(20);
        }
    }

    @Test
    public void showCompletedTogglesDoneRemindersBelow() {
        ReminderActivity list = openSeededList();
        // Show completed toggles N_SHOW_COMPLECTED; while it is on, the done Old task is appended
        // after the open reminders.
        pick(list, R.string.show_complected);
        assertTrue(saved().N_SHOW_COMPLECTED);
        assertEquals(List.of("Buy milk", "Call mom", "Airport", "Old task"), rows(list));
        pick(list, R.string.show_complected);
        assertFalse(saved().N_SHOW_COMPLECTED);
        assertEquals(List.of("Buy milk", "Call mom", "Airport"), rows(list));
    }

    @Test
    public void settingsStoreTitleColourAndIcon() {
        ReminderActivity list = openSeededList();
        pick(list, R.string.settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_view)).setText("Errands ");
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.color_holder)).getChildAt(0)).getChildAt(3).performClick();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.icon_holder)).getChildAt(1)).getChildAt(0).performClick();
        // The clicks picked the fourth swatch of the first colour row, as in the add-list dialog,
        // and the first icon of the second icon row. The trailing space in the title is trimmed on
        // save.
        dialog.findViewById(R.id.button_done).performClick();
        idle(500);
        assertEquals("Errands", saved().N_TITLE);
        assertEquals(0xFF45C763, saved().N_COLOR);
        assertEquals(0x130, saved().N_IMAGE_ID);
        // The open list's header shows the new title in the new colour without reopening the list.
        TextView title = list.findViewById(R.id.title_view);
        assertEquals("Errands", title.getText().toString());
        assertEquals(0xFF45C763, title.getCurrentTextColor());
    }

    @Test
    public void shareSendsNumberedOpenRemindersThroughChooser() {
        ReminderActivity list = openSeededList();
        pick(list, R.string.share_text);
        // The share goes through a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // replaceAll cuts everything after ", " on a date line, because . does not match a
        // newline, so the expected text does not depend on the formatted time. Notes become "
        // * " lines, Old task is left out and undated Airport has no date line.
        String date = "     - " + list.getString(R.string.tomorrow);
        assertEquals("1. Buy milk\n     * 2 litres\n     * skimmed\n" + date + "\n2. Call mom\n" + date + "\n3. Airport\n",
                send.getStringExtra(Intent.EXTRA_TEXT).replaceAll(date + ", .*", date));
    }

    @Test
    public void smartListsShowTheirRemindersAndMatchCounters() {
        List<Tables.T_CARD> cards = Tables.T_CARD.getCards();
        seed(cards.get(0), "Late", at(-1, 9), null);
        seed(cards.get(0), "Soon", at(1, 9), null);
        seed(cards.get(1), "Tonight", TimeUtils.endOfDay(System.currentTimeMillis()), null);
        seed(cards.get(2), "Someday", 0, null);
        Tables.T_REMINDER done = seed(cards.get(2), "Finished", at(1, 9), null);
        done.N_DONE = true;
        done.insert();
        List<String> titles = List.of(cards.get(0).N_TITLE, cards.get(1).N_TITLE, cards.get(2).N_TITLE);
        // Each case gives the counter button, the title resource the opened list must show and the
        // expected rows; All's rows interleave each card's title with its reminders.
        Object[][] cases = {
                {R.id.today_button, R.string.today, List.of("Tonight")},
                {R.id.scheduled_button, R.string.scheduled, List.of("Tonight", "Soon")},
                {R.id.overdue_button, R.string.overdue_short, List.of("Late")},
                {R.id.all_button, R.string.all_reminders,
                        List.of(titles.get(0), "Late", "Soon", titles.get(1), "Tonight", titles.get(2), "Someday")},
        };
        for (Object[] c : cases) {
            // A new home is started for each case, and the list is built from the intent that
            // home's click started.
            MainActivity home = startHome();
            ViewGroup button = home.findViewById((int) c[0]);
            // The counter is read before the click so it can be compared with the rows afterwards.
            String count = ((TextView) ((ViewGroup) button.getChildAt(0)).getChildAt(1)).getText().toString();
            button.performClick();
            ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            idle(1000);
            List<String> rows = rows(list);
            assertEquals(c[2], rows);
            assertEquals(list.getString((int) c[1]), ((TextView) list.findViewById(R.id.title_view)).getText().toString());
            // Smart lists hide the bottom bar and the menu button.
            assertEquals(View.GONE, list.findViewById(R.id.bottom_bar).getVisibility());
            assertEquals(View.GONE, list.findViewById(R.id.context_menu).getVisibility());
            // Removing the card titles leaves only reminders, whose count must equal the counter;
            // e.g. All's seven rows minus three titles give 4, and the done Finished appears in no
            // case.
            rows.removeAll(titles);
            assertEquals(String.valueOf(rows.size()), count);
        }
    }
}
