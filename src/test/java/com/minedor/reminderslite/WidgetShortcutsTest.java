/*
 * These tests cover the home-screen widget and the app shortcuts. A widget is created with the
 * light layout, its counts are read from the toolbar views, and its list rows come from the
 * RemindersWidgetService factory. Clicking a widget button or a list row, or launching a shortcut
 * intent, is expected to start ReminderActivity showing the matching title; the last shortcut
 * opens the reminder editor instead. Permissions are granted up front, so a first start queues no
 * permission requests ahead of the activities that openedList reads.
 */
package com.minedor.reminderslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.minedor.reminderslite.database.Tables.T_CARD;
import com.minedor.reminderslite.database.Tables.T_REMINDER;
import com.minedor.reminderslite.reminders.ReminderActivity;
import com.minedor.reminderslite.reminders.ReminderDialog;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.widget.RemindersWidgetProvider;
import com.minedor.reminderslite.widget.RemindersWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class WidgetShortcutsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The order matches the four widget buttons and the first four shortcut actions.
     */
    private final int[] titles = {R.string.today, R.string.scheduled, R.string.all_reminders, R.string.overdue_short};

    @Before
    public void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** First start, a "Work" list, reminders at 0:00 1 day back, today, 1, 7 and 30 days on (the last two in Work). */
    private void seed() {
        startHome();
        T_CARD work = new T_CARD();
        work.N_ID = UUID.randomUUID().toString();
        work.N_TITLE = "Work";
        work.N_ORDER = T_CARD.getNextOrder();
        work.insert();
        // At 0:00 on these days, the first three go to the first card and the 7 and 30 day ones go
        // to Work.
        int[] days = {-1, 0, 1, 7, 30};
        for (int i = 0; i < days.length; i++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(TimeUtils.beginOfDay(System.currentTimeMillis()));
            c.add(Calendar.DATE, days[i]);
            T_REMINDER r = new T_REMINDER();
            r.N_ID = UUID.randomUUID().toString();
            // The first three reminders (days -1, 0 and 1) go to the first card; the other two go
            // to Work.
            r.N_CARD_ID = i < 3 ? T_CARD.getCards().get(0).N_ID : work.N_ID;
            r.N_TITLE = "r" + i;
            r.N_TIME = c.getTimeInMillis();
            r.insert();
        }
        idle(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RemoteViewsFactory factory(int widgetId) {
        RemoteViewsFactory factory = Robolectric.setupService(RemindersWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate is called before the factory is used for counts or rows.
        factory.onCreate();
        return factory;
    }

    /** Opens ReminderActivity as the last started intent asks, and returns the title it shows. */
    private static String openedList() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), started.getComponent().getClassName());
        // Builds the activity from the recorded intent and reads the title from its content view.
        return text(Robolectric.buildActivity(ReminderActivity.class, started).setup().get().findViewById(android.R.id.content), R.id.title_view);
    }

    @Test
    public void widgetShowsTheCountsAndListsAndFollowsChanges() {
        int id = widgets.createWidget(RemindersWidgetProvider.class, R.layout.widget_layout_light);
        // Before seeding, the widget counts 0.
        assertEquals("0", text(widgets.getViewFor(id), R.id.toolbar_all_count));
        seed();
        View widget = widgets.getViewFor(id);
        // Today counts 1 (day 0), scheduled counts 3 (days 1, 7 and 30), all counts 5, and overdue
        // counts 2 (yesterday, plus today at 0:00 which has already passed).
        assertEquals("1 3 5 2", text(widget, R.id.toolbar_today_count) + " " + text(widget, R.id.toolbar_scheduled_count)
                + " " + text(widget, R.id.toolbar_all_count) + " " + text(widget, R.id.toolbar_overdue_count));

        RemoteViewsFactory factory = factory(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row is inflated into the widget view and must show a card icon.
            View row = factory.getViewAt(i).apply(app, (ViewGroup) widget);
            assertNotNull(((ImageView) row.findViewById(R.id.card_icon)).getDrawable());
            rows.add(text(row, R.id.title_view) + " " + text(row, R.id.count_view));
        }
        // The three lists that exist after first start come before Work, with the first card
        // holding 3 reminders and Work 2.
        assertEquals(List.of("Reminders 3", "Shopping list 0", "On the road 0", "Work 2"), rows);

        RuntimeEnvironment.setQualifiers("+night");
        // The test expects the widget to follow night mode after this call and a short idle,
        // turning today's count white.
        factory.getLoadingView();
        idle(500);
        assertEquals(0xFFFFFFFF, ((TextView) widgets.getViewFor(id).findViewById(R.id.toolbar_today_count)).getCurrentTextColor());
    }

    @Test
    public void widgetButtonsAndRowsOpenTheirLists() {
        seed();
        // Here the widget is created after seeding, so it starts with the seeded counts.
        int id = widgets.createWidget(RemindersWidgetProvider.class, R.layout.widget_layout_light);
        View widget = widgets.getViewFor(id);
        int[] buttons = {R.id.today_button, R.id.scheduled_button, R.id.all_button, R.id.overdue_button};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            idle(0);
            assertEquals(app.getString(titles[i]), openedList());
        }

        // As the host does: the list shows the factory's rows as collection items; tap the "Work" row.
        RemoteViewsFactory factory = factory(id);
        ListView list = widget.findViewById(R.id.list_view);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convert, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                // The flag marks each row as a collection item, the way a host applies it, so the
                // list's item click handles the tap.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app, parent);
            }
        });
        // Measure and layout are needed, because ListView only creates its children during layout.
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 400, 800);
        // Position 3 is the fourth list, Work.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(0);
        assertEquals("Work", openedList());
    }

    @Test
    public void shortcutsOpenTheSmartListsAndTheReminderEditor() throws Exception {
        List<String> actions = new ArrayList<>();
        String ns = "http://schemas.android.com/apk/res/android";
        XmlResourceParser parser = app.getResources().getXml(R.xml.shortcuts);
        // Collects the action of every intent tag in the shortcuts file, checking that each one
        // targets MainActivity.
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlResourceParser.START_TAG && "intent".equals(parser.getName())) {
                assertEquals(MainActivity.class.getName(), parser.getAttributeValue(ns, "targetClass"));
                actions.add(parser.getAttributeValue(ns, "action"));
            }
        }
        // Five shortcuts: the four smart lists, then one that opens the editor.
        assertEquals(5, actions.size());
        for (int i = 0; i < 4; i++) {
            startHome(new Intent(actions.get(i)));
            assertEquals(app.getString(titles[i]), openedList());
        }
        startHome(new Intent(actions.get(4)));
        // The fifth action opens the reminder editor dialog rather than a list.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
