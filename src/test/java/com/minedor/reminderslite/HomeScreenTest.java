/*
 * Checks the home screen on first start: the adapter lists the three default lists, three cards
 * are stored and each of the four counters reads "0".
 */
package com.minedor.reminderslite;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minedor.reminderslite.database.Tables;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenTest extends AppTestBase {

    /**
     * The count is the second child of the button's first child view group.
     */
    private static String count(MainActivity home, int buttonId) {
        android.view.ViewGroup button = home.findViewById(buttonId);
        return ((TextView) ((android.view.ViewGroup) button.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    private static List<String> listTitles(MainActivity home) {
        ListView lists = home.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Asks the adapter for a view at every position instead of reading laid-out children, so
        // rows outside the visible area count too.
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            View row = lists.getAdapter().getView(i, null, lists);
            titles.add(((TextView) row.findViewById(R.id.title_view)).getText().toString());
        }
        return titles;
    }

    @Test
    public void firstStartShowsTheDefaultListsAndZeroCounters() {
        MainActivity home = startHome();
        assertEquals(List.of("Reminders", "Shopping list", "On the road"), listTitles(home));
        assertEquals(3, Tables.T_CARD.getCards().size());
        for (int id : new int[]{R.id.today_button, R.id.scheduled_button, R.id.all_button, R.id.overdue_button}) {
            assertEquals("0", count(home, id));
        }
    }
}
