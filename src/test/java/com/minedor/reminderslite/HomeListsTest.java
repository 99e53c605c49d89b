/*
 * Checks the home screen's lists: adding, deleting, reordering by drag in edit mode, and search
 * across all lists. Helpers read stored cards and reminders straight from the database and read
 * the rows the ListView has laid out, so each test compares stored order with what the screen
 * shows. centre converts a view's position into the list's own coordinates, and drag and touch
 * dispatch MotionEvents there. Each action is followed by looper idling so the app's posted
 * updates land before assertions, and reminders are seeded with ReminderListTest.seed.
 */
package com.minedor.reminderslite;

import static com.minedor.reminderslite.ReminderListTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeListsTest extends AppTestBase {

    /**
     * Titles of the three lists present on first start, in their initial order.
     */
    private static final List<String> DEFAULTS = List.of("Reminders", "Shopping list", "On the road");

    /**
     * Returns the titles of all stored cards in the order getCards returns them, which the tests
     * treat as the list order.
     */
    private static List<String> stored() {
        List<String> titles = new ArrayList<>();
        for (Tables.T_CARD card : Tables.T_CARD.getCards()) {
            titles.add(card.N_TITLE);
        }
        return titles;
    }

    /** Titles of the rows the list view shows with their content visible. */
    private static List<String> shown(MainActivity home) {
        ListView lists = home.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, and a row whose content_holder is not VISIBLE
        // is left out.
        for (int i = 0; i < lists.getChildCount(); i++) {
            View row = lists.getChildAt(i);
            if (row.findViewById(R.id.content_holder).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.title_view)).getText().toString());
            }
        }
        return titles;
    }

    /** The home counters: Today, Scheduled, All, Overdue. */
    private static String counters(MainActivity home) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.today_button, R.id.scheduled_button, R.id.all_button, R.id.overdue_button}) {
            ViewGroup button = home.findViewById(id);
            // Each button's first child is a group whose second child holds the number; the four
            // numbers are joined by spaces, e.g. "1 1 4 1".
            text.append(' ').append(((TextView) ((ViewGroup) button.getChildAt(0)).getChildAt(1)).getText());
        }
        return text.toString().trim();
    }

    private static List<String> remindersOf(Tables.T_CARD card) {
        ElementArray<Tables.T_REMINDER> array = new ElementArray<>();
        // Reads the card's reminders by stored N_ORDER, passing the card id through quotesSQL
        // before it goes into the SQL. An empty result means none are left.
        DatabaseHelper.getInstance().getTable("SELECT * FROM T_REMINDER WHERE N_CARD_ID = "
                + DatabaseHelper.quotesSQL(card.N_ID) + " ORDER BY N_ORDER", Tables.T_REMINDER.class, array);
        List<String> titles = new ArrayList<>();
        for (Tables.T_REMINDER r : array) {
            titles.add(r.N_TITLE);
        }
        return titles;
    }

    /**
     * Opens the add-list dialog and types the title, but leaves Done or Cancel to the caller.
     */
    private static Dialog openListDialog(MainActivity home, String title) {
        home.findViewById(R.id.add_list_button).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_view)).setText(title);
        return dialog;
    }

    /**
     * The same button toggles edit mode, so a second call leaves it; the list view is returned for
     * the touch helpers.
     */
    private static ListView enterEditMode(MainActivity home) {
        home.findViewById(R.id.enter_edit_mode).performClick();
        idle(1000);
        return home.findViewById(R.id.list_view);
    }

    /** Centre of view in the list's own coordinates. */
    private static float[] centre(ListView lists, View view) {
        // Both locations are window coordinates; their difference turns the view's position into
        // the list coordinates that dispatchTouchEvent on the list expects. E.g. a list at (0,
        // 200) and a 40x40 view at (300, 260) give (320, 80).
        int[] listAt = new int[2];
        int[] viewAt = new int[2];
        lists.getLocationInWindow(listAt);
        view.getLocationInWindow(viewAt);
        return new float[]{viewAt[0] - listAt[0] + view.getWidth() / 2f, viewAt[1] - listAt[1] + view.getHeight() / 2f};
    }

    /** Presses at from, moves halfway and lifts at (from x, toY), as a finger would. */
    private static void drag(ListView lists, float[] from, float toY) {
        // Press, halfway move and release all keep from's x, so only the vertical position
        // changes.
        touch(lists, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(lists, MotionEvent.ACTION_MOVE, from[0], (from[1] + toY) / 2);
        touch(lists, MotionEvent.ACTION_UP, from[0], toY);
        // Lets work posted on release, such as reordering and storing, run before the caller
        // checks.
        idle(500);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta state. The event is recycled after
        // dispatch because obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void addListStoresItAtTheEndAndShowsIt() {
        MainActivity home = startHome();
        // The title carries surrounding spaces so the test shows it is stored trimmed as "Work".
        Dialog dialog = openListDialog(home, "  Work ");
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.color_holder)).getChildAt(0)).getChildAt(3).performClick();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.icon_holder)).getChildAt(1)).getChildAt(1).performClick();
        // The clicks above picked the fourth swatch of the first colour row and the second icon of
        // the second icon row; their stored values are checked below.
        dialog.findViewById(R.id.button_done).performClick();
        idle(500);
        assertFalse(dialog.isShowing());

        List<String> expected = List.of("Reminders", "Shopping list", "On the road", "Work");
        assertEquals(expected, stored());
        assertEquals(expected, shown(home));
        ElementArray<Tables.T_CARD> cards = Tables.T_CARD.getCards();
        assertEquals(0xFF45C763, cards.get(3).N_COLOR);
        assertEquals(0x135, cards.get(3).N_IMAGE_ID);
        // The new card's N_ORDER is one past the previous last card, so a new list goes to the
        // end.
        assertEquals(cards.get(2).N_ORDER + 1, cards.get(3).N_ORDER);

        // Cancel with a title, and Done with a blank title, store nothing.
        openListDialog(home, "Kept out").findViewById(R.id.button_cancel).performClick();
        openListDialog(home, "   ").findViewById(R.id.button_done).performClick();
        idle(500);
        assertEquals(expected, stored());
        assertEquals(expected, shown(home));
    }

    @Test
    public void editModeShowsAndHidesDeleteButtonsAndHandles() {
        MainActivity home = startHome();
        TextView edit = home.findViewById(R.id.enter_edit_mode);
        // The first pass enters edit mode, where the button reads Done and every row's delete
        // button and drag handle are VISIBLE. The second pass leaves it, restoring Edit and GONE.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            ListView lists = enterEditMode(home);
            assertEquals(visibility == View.VISIBLE ? "Done" : "Edit", edit.getText().toString());
            assertEquals(3, lists.getChildCount());
            for (int i = 0; i < lists.getChildCount(); i++) {
                assertEquals(visibility, lists.getChildAt(i).findViewById(R.id.delete_button).getVisibility());
                assertEquals(visibility, lists.getChildAt(i).findViewById(R.id.drag_view).getVisibility());
            }
        }
    }

    @Test
    public void draggingARowByItsHandleReordersTheListsForGood() {
        MainActivity home = startHome();
        ListView lists = enterEditMode(home);
        // Drags the first row's handle to the centre height of the third row, which moves
        // Reminders to the end.
        drag(lists, centre(lists, lists.getChildAt(0).findViewById(R.id.drag_view)), centre(lists, lists.getChildAt(2))[1]);

        List<String> expected = List.of("Shopping list", "On the road", "Reminders");
        assertEquals(expected, stored());
        // Finishing and starting a new home shows that the order comes back from the database, not
        // only from the old view.
        home.finish();
        idle(500);
        assertEquals(expected, shown(startHome()));
    }

    @Test
    public void touchesOffTheHandleOrOnTheSameRowOrOutsideEditModeDoNotReorder() {
        MainActivity home = startHome();
        shadowOf(home).clearNextStartedActivities();
        ElementArray<Tables.T_CARD> cards = Tables.T_CARD.getCards();
        ListView lists = enterEditMode(home);
        float lastRowY = centre(lists, lists.getChildAt(2))[1];
        // A drag that starts on the first row's title instead of its handle must not reorder.
        drag(lists, centre(lists, lists.getChildAt(0).findViewById(R.id.title_view)), lastRowY);
        float[] handle = centre(lists, lists.getChildAt(0).findViewById(R.id.drag_view));
        // Pressing and lifting on the handle at the same height is a drag of zero distance.
        drag(lists, handle, handle[1]);
        List<Integer> orders = new ArrayList<>();
        for (Tables.T_CARD card : Tables.T_CARD.getCards()) {
            orders.add(card.N_ORDER);
        }
        // N_ORDER values stay 1, 2, 3, and none of these edit-mode touches opened a list.
        assertEquals(List.of(1, 2, 3), orders);
        assertEquals(DEFAULTS, shown(home));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Out of edit mode the list is a plain list: a tap on a row opens that list.
        enterEditMode(home);
        // The second enterEditMode call left edit mode, and lists still refers to the same view.
        // cards was read before any touch, so cards.get(1) is the tapped second list.
        float[] row = centre(lists, lists.getChildAt(1));
        drag(lists, row, row[1]);
        assertEquals(DEFAULTS, stored());
        assertEquals(cards.get(1).N_ID, shadowOf(home).getNextStartedActivity().getStringExtra("cardId"));
    }

    @Test
    public void deletingAListRemovesItAndItsReminders() {
        MainActivity home = startHome();
        ElementArray<Tables.T_CARD> cards = Tables.T_CARD.getCards();
        // Call mum and Fuel are undated, Milk is due at the end of today and Bread one day ago (24
        // * 3600_000 ms).
        seed(cards.get(0), "Call mum", 0, null);
        long now = System.currentTimeMillis();
        seed(cards.get(1), "Milk", TimeUtils.endOfDay(now), null);
        seed(cards.get(1), "Bread", now - 24 * 3600_000L, null);
        seed(cards.get(2), "Fuel", 0, null);
        // Seeding writes to the database directly, so the test asks home to recount before
        // reading.
        home.updateCounts();
        idle(1000);
        // Milk is the one reminder due later today and Bread the one past, giving Today 1,
        // Scheduled 1, All 4, Overdue 1.
        assertEquals("1 1 4 1", counters(home));
        ListView lists = enterEditMode(home);
        lists.getChildAt(1).findViewById(R.id.delete_button).performClick();
        idle(1000);
        // Deleting Shopping list takes Milk and Bread with it, leaving the two undated reminders:
        // 0 0 2 0.
        assertEquals("0 0 2 0", counters(home));

        assertEquals(List.of("Reminders", "On the road"), stored());
        assertEquals(List.of("Reminders", "On the road"), shown(home));
        assertEquals(List.of(), remindersOf(cards.get(1)));
        assertEquals(List.of("Call mum"), remindersOf(cards.get(0)));
        assertEquals(List.of("Fuel"), remindersOf(cards.get(2)));

        // Down to the last list, whose delete button is disabled.
        lists.getChildAt(1).findViewById(R.id.delete_button).performClick();
        idle(1000);
        assertEquals(List.of("Reminders"), stored());
        assertEquals(List.of("Reminders"), shown(home));
        assertFalse(lists.getChildAt(0).findViewById(R.id.delete_button).isEnabled());
    }

    @Test
    public void searchShowsMatchesOfEveryListInBoldAndClearAndBackCloseIt() {
        MainActivity home = startHome();
        ElementArray<Tables.T_CARD> cards = Tables.T_CARD.getCards();
        seed(cards.get(0), "Buy milk for mum", 0, null);
        seed(cards.get(1), "Milk", 0, null);
        seed(cards.get(1), "Bread", 0, null);
        seed(cards.get(2), "Oat MILK", 0, null);
        seed(cards.get(2), "Fuel", 0, null);
        EditText search = home.findViewById(R.id.search_view);
        View holder = home.findViewById(R.id.search_holder);
        // The lower-case query must match Milk, milk and MILK, so matching ignores case; Bread and
        // Fuel drop out.
        search.setText("milk");
        idle(500);

        assertEquals(View.VISIBLE, holder.getVisibility());
        RecyclerView results = home.findViewById(R.id.search_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            Spanned text = (Spanned) ((TextView) results.getChildAt(i).findViewById(R.id.title_view)).getText();
            titles.add(text.toString());
            // Each result carries exactly one bold span over the match; e.g. in "Oat MILK" the
            // lowercased indexOf is 4, so the span runs from 4 to 8.
            StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
            assertEquals(1, spans.length);
            assertEquals(Typeface.BOLD, spans[0].getStyle());
            int start = text.toString().toLowerCase().indexOf("milk");
            assertEquals(start, text.getSpanStart(spans[0]));
            assertEquals(start + 4, text.getSpanEnd(spans[0]));
        }
        // Results come from several lists, so titles are sorted first and their order is not
        // checked.
        titles.sort(null);
        assertEquals(List.of("Buy milk for mum", "Milk", "Oat MILK"), titles);
        // a result deleted with its trash button stays gone when the search text changes
        for (int i = 0; i < results.getChildCount(); i++)
            if ("Milk".equals(((TextView) results.getChildAt(i).findViewById(R.id.title_view)).getText().toString()))
                results.getChildAt(i).findViewById(R.id.trash_button).performClick();
        // After Milk's trash click, "mil" matches only the two other reminders, so a count of 2
        // shows the deleted one did not return.
        search.setText("mil");
        idle(500);
        assertEquals(2, results.getAdapter().getItemCount());

        // The clear button hides the results and empties the field.
        home.findViewById(R.id.clear_button).performClick();
        idle(500);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals("", search.getText().toString());

        search.setText("bread");
        idle(500);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // Back closes an open search instead of leaving the screen, so home must not be finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals("", search.getText().toString());
        assertFalse(home.isFinishing());
    }
}
