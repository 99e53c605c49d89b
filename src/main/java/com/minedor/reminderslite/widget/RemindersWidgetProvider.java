/*
 * Drives a home-screen widget that shows four reminder counts and a reminder list, and opens
 * ReminderActivity when a button or list row is tapped. onEnabled and onDisabled keep a
 * "toolbar_widget_enabled" flag in the app preferences in step with whether any widget instance
 * exists. onUpdate builds the views for each widget id, reads counts from Tables.T_REMINDER,
 * points each button and list row back at this provider as a broadcast, and binds the list to
 * RemindersWidgetService. onReceive then maps those broadcast actions to a "cardId" extra for
 * ReminderActivity.
 */
package com.minedor.reminderslite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.reminders.ReminderActivity;
import com.minedor.reminderslite.utils.Utils;

public class RemindersWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_SELECT_CARD = "com.minedor.reminderslite.ACTION_SELECT_CARD_SERVICE";
    public static final String ACTION_WIDGET_LIST_ITEM_LIST = "com.minedor.reminderslite.ACTION_WIDGET_LIST_ITEM_LIST";
    public static final String ACTION_TYPE_TODAY = "com.minedor.reminderslite.ACTION_TYPE_TODAY";
    public static final String ACTION_TYPE_SCHEDULED = "com.minedor.reminderslite.ACTION_TYPE_SCHEDULED";
    public static final String ACTION_TYPE_ALL = "com.minedor.reminderslite.ACTION_TYPE_ALL";
    public static final String ACTION_TYPE_OVERDUE = "com.minedor.reminderslite.ACTION_TYPE_OVERDUE";

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget instance is removed, so the flag goes false only once no
        // widget remains.
        SharedPreferences.Editor editor = MainApplication.getPreferences().edit();
        editor.putBoolean("toolbar_widget_enabled", false);
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences.Editor editor = MainApplication.getPreferences().edit();
        editor.putBoolean("toolbar_widget_enabled", true);
        // Captures the theme at the moment the first widget is placed; onUpdate reads the theme
        // live from MainApplication instead.
        editor.putBoolean("dark_theme", MainApplication.isDarkTheme());
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled; the custom actions fall through to the checks below.
        super.onReceive(context, intent);
        if (ACTION_WIDGET_LIST_ITEM_LIST.equals(intent.getAction())) {
            // Set by the list row's fill-in intent, which is merged into the template from
            // onUpdate; if a row supplies none, the tap does nothing.
            String cardId = intent.getStringExtra("show_card_id");
            if (cardId != null) {
                Intent activity = new Intent(context, ReminderActivity.class);
                activity.putExtra("cardId", cardId);
                // NEW_TASK is required to start an activity from a receiver's context, and
                // CLEAR_TASK, which only works together with NEW_TASK, drops any existing task so
                // the chosen card opens fresh.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(activity);
            }
        } else if (ACTION_TYPE_TODAY.equals(intent.getAction())) {
            Intent activity = new Intent(context, ReminderActivity.class);
            activity.putExtra("cardId", "today");
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activity);
        } else if (ACTION_TYPE_SCHEDULED.equals(intent.getAction())) {
            Intent activity = new Intent(context, ReminderActivity.class);
            activity.putExtra("cardId", "scheduled");
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activity);
        } else if (ACTION_TYPE_ALL.equals(intent.getAction())) {
            Intent activity = new Intent(context, ReminderActivity.class);
            activity.putExtra("cardId", "all");
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activity);
        } else if (ACTION_TYPE_OVERDUE.equals(intent.getAction())) {
            Intent activity = new Intent(context, ReminderActivity.class);
            activity.putExtra("cardId", "overdue");
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activity);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Makes sure the shared application state is set up before the theme check and the Tables
        // queries below use it.
        if (MainApplication.getContext() == null) {
            MainApplication.init(context);
        }

        for (int appWidgetId : appWidgetIds) {

            // Chosen per widget on every update, so a theme change shows up at the next update.
            int layout = MainApplication.isDarkTheme() ? R.layout.widget_layout_dark : R.layout.widget_layout_light;
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);

            // The empty-string prefix turns each numeric count into the text the view expects.
            views.setTextViewText(R.id.toolbar_today_count, "" + Tables.T_REMINDER.getTodayRemindersCount());
            views.setTextViewText(R.id.toolbar_scheduled_count, "" + Tables.T_REMINDER.getScheduledReminderCount());
            views.setTextViewText(R.id.toolbar_all_count, "" + Tables.T_REMINDER.getAllRemindersCount());
            views.setTextViewText(R.id.toolbar_overdue_count, "" + Tables.T_REMINDER.getOverdueRemindersCount());

            Intent todayIntent = new Intent(context, RemindersWidgetProvider.class);
            todayIntent.setAction(ACTION_TYPE_TODAY);
            // Each button has its own request code, 1 through 4, and the list template uses 0.
            PendingIntent pendingTodayIntent = Utils.getBroadcastPIntent(context, 1, todayIntent);
            views.setOnClickPendingIntent(R.id.today_button, pendingTodayIntent);

            Intent scheduledIntent = new Intent(context, RemindersWidgetProvider.class);
            scheduledIntent.setAction(ACTION_TYPE_SCHEDULED);
            PendingIntent pendingScheduledIntent = Utils.getBroadcastPIntent(context, 2, scheduledIntent);
            views.setOnClickPendingIntent(R.id.scheduled_button, pendingScheduledIntent);

            Intent allIntent = new Intent(context, RemindersWidgetProvider.class);
            allIntent.setAction(ACTION_TYPE_ALL);
            PendingIntent pendingAllIntent = Utils.getBroadcastPIntent(context, 3, allIntent);
            views.setOnClickPendingIntent(R.id.all_button, pendingAllIntent);

            Intent overdueIntent = new Intent(context, RemindersWidgetProvider.class);
            overdueIntent.setAction(ACTION_TYPE_OVERDUE);
            PendingIntent pendingOverdueIntent = Utils.getBroadcastPIntent(context, 4, overdueIntent);
            views.setOnClickPendingIntent(R.id.overdue_button, pendingOverdueIntent);

            // Create an Intent to launch Service
            Intent intentService = new Intent(context, RemindersWidgetService.class);
            intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Appending the widget id makes the action differ between widgets.
            intentService.setAction(ACTION_SELECT_CARD + appWidgetId);
            // Putting the intent's own URI in its data field makes each widget's service intent
            // unequal under Intent.filterEquals, so the system binds a separate list factory per
            // widget instead of reusing one.
            intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.list_view, intentService);

            Intent listIntent = new Intent(context, RemindersWidgetProvider.class);
            listIntent.setAction(ACTION_WIDGET_LIST_ITEM_LIST);
            PendingIntent pendingListItem = Utils.getBroadcastPIntent(context, 0, listIntent);
            // Rows can't hold their own pending intents in a collection view; this template is
            // combined with each row's fill-in intent, delivering ACTION_WIDGET_LIST_ITEM_LIST
            // with that row's "show_card_id".
            views.setPendingIntentTemplate(R.id.list_view, pendingListItem);

            // Makes the list factory reload its data, so the rows refresh along with the counts.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
