/*
 * Holds process-wide static state for the app and the helpers that read it: the application
 * context, a lazily cached SharedPreferences, a weak reference to the current activity and four
 * typefaces. onCreate installs a VM policy, registers an ActivityTracker and calls init, which
 * stores the application context, loads the fonts, creates the database tables and, on Android O
 * and later, creates the two notification channels. The static helpers then read preferences,
 * derive default reminder times, show or cancel notifications and refresh the widget. Most helpers
 * dereference mContext, so they need init or setContext to have run first.
 */
package com.minedor.reminderslite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables.T_REMINDER;
import com.minedor.reminderslite.notification.NotificationBroadcast;
import com.minedor.reminderslite.widget.RemindersWidgetProvider;

import app.lifecycle.ActivityTracker;
import app.lifecycle.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The lint suppression covers the static Context field; init stores the application context there,
 * but setContext stores whatever context it is given.
 */
@SuppressLint("StaticFieldLeak")
public class MainApplication extends Application
{
    public static final int SERVICE_REQUEST = 257;

    /**
     * Both channel IDs are registered by createNotificationChannels: the default one at
     * IMPORTANCE_DEFAULT and the important one at IMPORTANCE_HIGH.
     */
    public static final String NOTIFICATION_CHANNEL_DEFAULT_ID = "reminders_notification_default";
    public static final String NOTIFICATION_CHANNEL_IMPORTANT_ID = "reminders_notification_important";

    public static final int CONTEXT_SORT_MANUALLY = 0;
    public static final int CONTEXT_SORT_ALPHABETICALLY = 1;
    public static final int CONTEXT_SORT_BY_DATE = 2;
    public static final int CONTEXT_SHOW_COMPLECTED = 3;
    public static final int CONTEXT_LIST_SETTINGS = 4;
    public static final int CONTEXT_LIST_SHARE = 5;

    public static final int REMOVE_DELAY = 1000;

    /**
     * These stay null until init loads them from assets.
     */
    public static Typeface font;
    public static Typeface fontBold;
    public static Typeface fontRegular;
    public static Typeface fontRounded;

    private static Context mContext;
    /**
     * Filled on first use by getPreferences and reused afterwards.
     */
    private static SharedPreferences mPreferences;
    /**
     * Weak, so holding the tracked activity here does not keep it from being garbage collected.
     */
    private static WeakReference<Activity> mActivity;

    public static final String PREFERENCE = "com.minedor.alarm_preferences";

    public static final String PREF_DARK_THEME = "dark_theme";
    /**
     * Stored as epoch milliseconds; 0 or an absent key means unset, and getDefaultTime then falls
     * back to 09:00.
     */
    public static final String PREF_DEFAULT_TIME = "default_time_in_day";
    public static final String PREF_STEP_SCROLL_TIME = "step_scroll_time";
    public static final String PREF_TOOLBAR_WIDGET_ENABLED = "toolbar_widget_enabled";

    public static final float LETTER_SPACING = -0.01f;
    public static final float SCALE_SIZE = 0.85f;

    public static final String SHORTCUTS_ACTION_ADD_REMINDER = "com.minedor.reminderslite.action.ADD_REMINDER";
    public static final String SHORTCUTS_ACTION_TODAY = "com.minedor.reminderslite.action.VIEW_TODAY";
    public static final String SHORTCUTS_ACTION_SCHEDULED = "com.minedor.reminderslite.action.VIEW_SCHEDULED";
    public static final String SHORTCUTS_ACTION_ALL = "com.minedor.reminderslite.action.VIEW_ALL";
    public static final String SHORTCUTS_ACTION_OVERDUE = "com.minedor.reminderslite.action.VIEW_OVERDUE";

    public static final String CARD_ID = "cardId";
    public static final String ALL_CARD_ID = "all";
    public static final String TODAY_CARD_ID = "today";
    public static final String OVERDUE_CARD_ID = "overdue";
    public static final String SCHEDULED_CARD_ID = "scheduled";
    public static final String SEARCH_CARD_ID = "search";

    public static String ACTION_TRANSFER_TOMORROW = "com.minedor.reminderslite.action.TRANSFER_TOMORROW";
    public static String ACTION_TRANSFER_HOUR = "com.minedor.reminderslite.action.TRANSFER_HOUR";
    public static String ACTION_TRANSFER_DONE = "com.minedor.reminderslite.action.TRANSFER_DONE";
    public static String ACTION_SET_REMINDER_TIME = "com.minedor.reminderslite.action.SET_REMINDER_TIME";

    /**
     * Same string as the platform's Intent.ACTION_BOOT_COMPLETED.
     */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    public static String R_NEVER = "never";
    public static String R_EVERY_DAY = "every_day";
    public static String R_EVERY_WORK_DAY = "every_work_day";
    public static String R_EVERY_WEEK = "every_week";
    public static String R_ONCE_TWO_WEEKS = "once_two_weeks";
    public static String R_EVERY_MONTH = "every_month";
    public static String R_EVERY_QUARTER = "every_quarter";
    public static String R_EVERY_YEAR = "every_year";

    /**
     * Uses the reminder's N_NOTIFICATION_ID as the notification id, and does nothing if the
     * context is not yet set, the reminder is null or the manager is unavailable.
     */
    public static void cancelNotification(T_REMINDER reminder)
    {
        if (MainApplication.getContext() != null && reminder != null)
        {
            NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(reminder.N_NOTIFICATION_ID);
        }
    }

    /**
     * Both channels share vibration, lights, badge, the default notification sound and the LED
     * colour; they differ only in ID, label and importance. Once a channel ID exists, the platform
     * does not change its light or sound settings on a later create call, so a changed led_color
     * preference does not reach existing channels.
     */
    public static void createNotificationChannels(Context context)
    {
        // Index 1, or any index other than 0, 2, 3 or 4, keeps blue; for example a stored 3 gives
        // yellow and a stored 7 gives blue.
        int ledColorPosition = getPreferences().getInt("led_color", 1);
        int ledColor = Color.BLUE;
        switch (ledColorPosition)
        {
            case 0:
                ledColor = Color.WHITE;
                break;

            case 2:
                ledColor = Color.RED;
                break;

            case 3:
                ledColor = Color.YELLOW;
                break;

            case 4:
                ledColor = Color.GREEN;
                break;
        }

        // setSound needs these attributes to put the channel's sound on the notification stream.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT_ID, context.getString(R.string.notification_sound), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(ledColor);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationChannel notificationChannel2 = new NotificationChannel(NOTIFICATION_CHANNEL_IMPORTANT_ID, context.getString(R.string.important_sound), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel2.enableVibration(true);
        notificationChannel2.enableLights(true);
        notificationChannel2.setLightColor(ledColor);
        notificationChannel2.setShowBadge(true);
        notificationChannel2.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
        notificationManager.createNotificationChannel(notificationChannel2);
    }

    public static void showExpiredReminders()
    {
        // The query and the notifications run on the BackgroundTask thread rather than the
        // caller's thread.
        BackgroundTask backgroundTask = new BackgroundTask(new Runnable()
        {
            @Override
            public void run()
            {
                logMessage("Display expiried reminders");

                // Matches reminders that have a time (0 means none), are not done, not marked for
                // removal, not yet shown and due before now. The current time is read when run
                // executes, so a reminder due at 10:00 matches if the task runs at 10:00:01.
                String sql = "SELECT * FROM T_REMINDER WHERE N_TIME <> 0 AND N_DONE = 0 AND N_REMOVE_MARKER = 0 AND N_SHOWED = 0 AND N_TIME < " + System.currentTimeMillis();
                ElementArray<T_REMINDER> reminders = new ElementArray<>();
                DatabaseHelper.getInstance().getTable(sql, T_REMINDER.class, reminders);

                if (reminders.size() > 0)
                {
                    // The flag passed on is false only for the first reminder and true for every
                    // later one.
                    boolean showedOne = false;
                    for (T_REMINDER reminder : reminders)
                    {
                        NotificationBroadcast.showReminderNotification(MainApplication.getContext(), reminder, showedOne, 0);
                        showedOne = true;
                    }
                }
                else logMessage("Expiried reminders not found");
            }
        });
        backgroundTask.start();
    }

    /**
     * Returns null if no activity was ever set, it has been collected, or it is finishing.
     */
    public static Activity getCurrentActivity()
    {
        // The referenced activity may already have been garbage collected
        Activity activity = mActivity != null ? mActivity.get() : null;
        if (activity != null && !activity.isFinishing())
            return activity;
        else
            return null;
    }

    public static String getAppId()
    {
        return "com.minedor.reminderslite";
    }

    public static Context getContext()
    {
        return mContext;
    }

    /**
     * An unset value yields today at 09:00:00.000 in the default time zone; applyDefaultTime uses
     * only its hour and minute.
     */
    public static long getDefaultTime()
    {
        long time = getPreferences().getLong(PREF_DEFAULT_TIME, 0);

        if (time == 0)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            time = calendar.getTimeInMillis();
        }
        return time;
    }

    /**
     * Keeps the date of the given time and replaces the clock part with the default hour and
     * minute, zeroing seconds and milliseconds. For example, 14:37:12 on some day with a default
     * of 09:00 becomes 09:00:00.000 on that same day.
     */
    public static long applyDefaultTime(long time)
    {
        Calendar default_calendar = Calendar.getInstance();
        default_calendar.setTimeInMillis(MainApplication.getDefaultTime());

        Calendar new_calendar = Calendar.getInstance();
        new_calendar.setTimeInMillis(time);
        new_calendar.set(Calendar.HOUR_OF_DAY, default_calendar.get(Calendar.HOUR_OF_DAY));
        new_calendar.set(Calendar.MINUTE, default_calendar.get(Calendar.MINUTE));
        new_calendar.set(Calendar.SECOND, 0);
        new_calendar.set(Calendar.MILLISECOND, 0);

        return new_calendar.getTimeInMillis();
    }

    /**
     * Throws if called before mContext is set.
     */
    public static DisplayMetrics getDisplayMetrics()
    {
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * After the first call, a later setContext does not change the cached instance.
     */
    public static SharedPreferences getPreferences()
    {
        if (mPreferences == null)
            mPreferences = getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);

        return mPreferences;
    }

    public static String getResourceString(int id)
    {
        return getContext().getResources().getString(id);
    }

    /**
     * The context must be stored first, because loading fonts and creating channels (through
     * getPreferences) both read it.
     */
    public static void init(Context context)
    {
        MainApplication.mContext = context.getApplicationContext();

        font = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "sf.ttf");
        fontBold = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "sfb.ttf");
        fontRegular = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "sfr.ttf");
        fontRounded = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "sfbr.ttf");

        DatabaseHelper.getInstance().createTables(false);

        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannels(context);
    }

    public static boolean is24HourFormat()
    {
        return DateFormat.is24HourFormat(mContext);
    }

    public static boolean isAdsEnabled()
    {
        // Defaults to true when the key has never been written.
        return getPreferences().getBoolean("ads_enabled", true);
    }

    /**
     * Reads the night-mode bits of the current configuration, not the PREF_DARK_THEME preference.
     */
    public static boolean isDarkTheme()
    {
        int nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDoNotDisturbOn()
    {
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Only the priority filter counts; the none, alarms-only and all filters all return false.
        if ((mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY))
            return true;
        else return false;
    }

    public static boolean isToolbarWidgetEnabled()
    {
        // Defaults to true when the key has never been written, so updateWidget broadcasts unless
        // this was turned off.
        return getPreferences().getBoolean(PREF_TOOLBAR_WIDGET_ENABLED, true);
    }

    public static void setActivity(Activity activity)
    {
        // Passing null makes getCurrentActivity return null afterwards.
        mActivity = new WeakReference<>(activity);
    }

    public static void setContext(Context context)
    {
        // Unlike init, stores the context as given without converting it to the application
        // context.
        mContext = context;
    }

    public static void startActivityWithTransition(Intent intent)
    {
        // Does nothing when there is no live, non-finishing activity, so the intent is then
        // dropped.
        if (MainApplication.getCurrentActivity() != null)
            MainApplication.getCurrentActivity().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainApplication.getCurrentActivity()).toBundle());
    }

    public static void logMessage(String message)
    {
        // Logging is disabled
    }

    /**
     * Sends an explicit update broadcast to the widget provider carrying the ids of every placed
     * instance; when the toolbar widget preference is false nothing is sent.
     */
    public static void updateWidget()
    {
        if (isToolbarWidgetEnabled())
        {
            Intent intent = new Intent(getContext(), RemindersWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), RemindersWidgetProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Installs a VM policy built with no detections or penalties, replacing any earlier VM
        // policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Registered before init so the tracker's callbacks are in place when the first activity
        // is created.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Runs with this application as the context, so mContext and the fonts are ready before
        // any activity starts.
        init(this);
    }
}
