/*
 * Shows the notifications for reminders whose alarm has come due, then updates those reminders.
 * onReceive keeps the broadcast alive with goAsync and calls fireDueReminders. That method loads
 * the due reminders in a BackgroundTask, then for each one shows it through
 * showReminderNotification, advances or marks it, saves it and posts it on the event bus, and
 * finally finishes the pending result. showReminderNotification builds the notification from the
 * reminder and its card, adds three action buttons that send the reminder back to
 * TransferReceiver, and picks a style by platform level.
 */
package com.minedor.reminderslite.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minedor.reminderslite.MainActivity;
import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityEventBus;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;

import app.lifecycle.BackgroundTask;

import java.util.Locale;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Set in onReceive before fireDueReminders runs, because the completion callback calls finish
     * on it.
     */
    private PendingResult pendingResult;

    private void fireDueReminders() {
        // One cutoff time is computed before loading, so the query and the before-or-at test below
        // compare against the same value.
        final long testTime = TimeUtils.endSecond(System.currentTimeMillis());
        final ElementArray<Tables.T_REMINDER> reminders = new ElementArray<>();
        BackgroundTask preTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // The task's own runnable fills the list, and the runnable passed to execute reads
                // it to show and save the results.
                reminders.addAll(Tables.T_REMINDER.getRemindersForAlarm(testTime));
            }
        });
        preTask.execute(new Runnable() {
            @Override
            public void run() {
                // The first reminder takes the current do-not-disturb state as its flag.
                boolean cancel = MainApplication.isDoNotDisturbOn();
                for (Tables.T_REMINDER reminder : reminders) {
                    // A reminder still in the future with a nonzero lead time counts as an early
                    // warning. It is shown with its N_BEFORE_ID, and its time and shown flag stay
                    // unchanged. For example, N_TIME at 10:00 with a lead time, checked at 09:45,
                    // comes here; checked at 10:00 or later, it takes the else branch.
                    if ((testTime < reminder.N_TIME) && (reminder.N_BEFORE_TIME != 0)) {
                        MainApplication.logMessage("NotificationBroadcast: Fired before " + reminder);
                        showReminderNotification(MainApplication.getContext(), reminder, cancel, reminder.N_BEFORE_ID);
                    } else {
                        MainApplication.logMessage("NotificationBroadcast: Fired at " + reminder);
                        showReminderNotification(MainApplication.getContext(), reminder, cancel, 0);
                        // An auto-repeating reminder gets its next time from its rule and is then
                        // passed to TimeUtils.testUntilTime. A one-off reminder is only marked
                        // shown.
                        if (reminder.N_AUTOREPEAT) {
                            reminder.N_TIME = TimeUtils.getRuleTime(reminder);
                            TimeUtils.testUntilTime(reminder);
                        } else {
                            reminder.N_SHOWED = true;
                        }
                    }
                    // Saved in every branch, the early warning included, then posted on the bus as
                    // coming from NotificationBroadcast so listening screens receive the updated
                    // reminder.
                    reminder.insert();
                    ActivityEventBus.getInstance().notifyActivityFinished(NotificationBroadcast.class, reminder);
                    // every reminder after the first one is shown with this flag set
                    cancel = true;
                }
                // The broadcast stays pending until the reminders are shown and saved.
                pendingResult.finish();
            }
        });
    }

    /**
     * Draws ic_important into a 30 dp bitmap with 5 dp padding by laying out a detached ImageView
     * by hand. layout must run before draw because the view is never attached or measured.
     */
    private static Icon createImportantIcon(Context context) {
        ImageView importantView = new ImageView(context);
        int size = Utils.dpToPx(30);
        importantView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        int distSize = Utils.dpToPx(5);
        importantView.setPadding(distSize, distSize, distSize, distSize);
        importantView.setImageResource(R.drawable.ic_important);
        importantView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Bitmap mBitmapOriginal = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmapOriginal);
        importantView.layout(0, 0, size, size);
        importantView.draw(mCanvas);
        return Icon.createWithBitmap(mBitmapOriginal);
    }

    /**
     * Draws the card's image at 24 dp with saturation 0, which gives a greyscale bitmap for the
     * small icon.
     */
    private static Icon createCardIcon(Context context, Tables.T_CARD card) {
        int imageId = ImageUtils.getImageForId(card.N_IMAGE_ID);
        ImageView iconView = new ImageView(context);
        int size = Utils.dpToPx(24);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        iconView.setImageResource(imageId);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        iconView.setColorFilter(filter);

        Bitmap mBitmapOriginal = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmapOriginal);
        iconView.layout(0, 0, size, size);
        iconView.draw(mCanvas);
        return Icon.createWithBitmap(mBitmapOriginal);
    }

    /**
     * Looks up the reminder's card for its color, title and image, and copies the reminder into
     * one bundle that every intent carries.
     */
    public static void showReminderNotification(Context context, Tables.T_REMINDER reminder, boolean cancel, int before) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        Tables.T_CARD card = db.getItem(Tables.T_CARD.class, reminder.N_CARD_ID);
        ImageUtils.getImageForId(card.N_IMAGE_ID);
        Bundle reminderBundle = Utils.classToBundle(reminder);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("reminder", reminderBundle);
        PendingIntent pIntentactivity = Utils.getActivityPIntent(context, reminder.N_NOTIFICATION_ID, intent);

        // The three broadcast intents share the request code N_NOTIFICATION_ID but differ in
        // action. Android therefore keeps them as separate pending intents, and TransferReceiver
        // can tell which button was pressed.
        Intent intent2 = new Intent(MainApplication.ACTION_TRANSFER_DONE);
        intent2.setClass(context, TransferReceiver.class);
        intent2.putExtra("reminder", reminderBundle);
        PendingIntent pIntent2 = Utils.getBroadcastPIntent(context, reminder.N_NOTIFICATION_ID, intent2);

        Intent intent3 = new Intent(MainApplication.ACTION_TRANSFER_HOUR);
        intent3.setClass(context, TransferReceiver.class);
        intent3.putExtra("reminder", reminderBundle);
        PendingIntent pIntent3 = Utils.getBroadcastPIntent(context, reminder.N_NOTIFICATION_ID, intent3);

        Intent intent4 = new Intent(MainApplication.ACTION_TRANSFER_TOMORROW);
        intent4.setClass(context, TransferReceiver.class);
        intent4.putExtra("reminder", reminderBundle);
        PendingIntent pIntent4 = Utils.getBroadcastPIntent(context, reminder.N_NOTIFICATION_ID, intent4);

        // Important reminders get maximum priority and the alarm category; the others get default
        // priority and the reminder category. setDefaults(0) takes no default sound, vibration or
        // lights from the builder.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pIntentactivity)
                .setPriority(reminder.N_IMPORTANT ? Notification.PRIORITY_MAX : Notification.PRIORITY_DEFAULT)
                .setSmallIcon(NotificationBroadcast.createCardIcon(context, card))
                .setDefaults(0)
                .addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.transfer_done).toUpperCase(Locale.getDefault()), pIntent2).build())
                .addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.b_plus1h), pIntent3).build())
                .addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.b_plus1d), pIntent4).build())
                .setGroup("REMINDERS")
                .setColor(card.N_COLOR)
                .setCategory(reminder.N_IMPORTANT ? Notification.CATEGORY_ALARM : Notification.CATEGORY_REMINDER)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentTitle(reminder.N_TITLE)
                .setContentText(reminder.N_NOTE);

        // The wearable gets the same three intents under full labels, while the phone shows short
        // labels with the done label upper-cased.
        Notification.WearableExtender wearableExtender = new Notification.WearableExtender();
        wearableExtender.addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.transfer_done), pIntent2).build());
        wearableExtender.addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.transfer_hour), pIntent3).build());
        wearableExtender.addAction(new Notification.Action.Builder(0, context.getResources().getString(R.string.transfer_tomorrow), pIntent4).build());
        builder.extend(wearableExtender);

        // From Android O the channel sets importance, so important and ordinary reminders go to
        // separate channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(reminder.N_IMPORTANT ? "reminders_notification_important" : "reminders_notification_default");
        }
        // From Android P the sender is a Person whose name is the reminder time, in bold and
        // tinted with the card color, and whose icon marks important reminders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Icon icon;
            if (reminder.N_IMPORTANT) {
                icon = createImportantIcon(context);
            } else {
                icon = Icon.createWithResource(context, R.drawable.ic_empty);
            }
            SpannableString timeS = new SpannableString(TimeUtils.getStringTime(reminder.N_TIME));
            timeS.setSpan(new ForegroundColorSpan(card.N_COLOR), 0, timeS.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeS.setSpan(new StyleSpan(Typeface.BOLD), 0, timeS.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Person me = new Person.Builder().setIcon(icon).setName(timeS).build();
            StringBuilder messageText = new StringBuilder();
            // The text is the title, plus the note on a new line when the note is not empty, and
            // important reminders start with "!!! ". For example, title "Call" and note "Bring
            // list" give "!!! Call", a line break, then "Bring list".
            messageText.append((reminder.N_IMPORTANT) ? ("!!! ") : (""));
            messageText.append(reminder.N_TITLE);
            messageText.append(!TextUtils.isEmpty(reminder.N_NOTE) ? "\n" + reminder.N_NOTE : "");
            SpannableString mS = new SpannableString(messageText.toString());
            if (reminder.N_IMPORTANT) {
                ForegroundColorSpan cSpan = new ForegroundColorSpan(Colors.M_RED);
                // The span covers characters 0 to 2, exactly the three exclamation marks, so it is
                // applied only when that prefix was added.
                mS.setSpan(cSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Notification.MessagingStyle.Message m = new Notification.MessagingStyle.Message(mS, reminder.N_TIME, me);
            Notification.MessagingStyle messagingStyle = new Notification.MessagingStyle(me).addMessage(m);
            messagingStyle.setConversationTitle(card.N_TITLE);
            builder.setStyle(messagingStyle);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringBuilder messageText = new StringBuilder();
            messageText.append(reminder.N_TITLE);
            messageText.append(TextUtils.isEmpty(reminder.N_NOTE) ? "" : ("\n" + reminder.N_NOTE));
            Notification.MessagingStyle.Message m = new Notification.MessagingStyle.Message(messageText.toString(), reminder.N_TIME, (CharSequence) null);
            Notification.MessagingStyle messagingStyle = new Notification.MessagingStyle((reminder.N_IMPORTANT) ? ("!!!") : (""))
                    .addMessage(m);
            if (reminder.N_IMPORTANT) {
                messagingStyle.setConversationTitle(TimeUtils.getStringTime(reminder.N_TIME));
            } else {
                messagingStyle.setConversationTitle(null);
            }
            if (reminder.N_IMPORTANT) {
                builder.setLargeIcon(createImportantIcon(context));
            }
            builder.setStyle(messagingStyle);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // N_NOTIFICATION_ID is the notification id, so a new notification for the same reminder
        // replaces the earlier one.
        nm.notify(reminder.N_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // When the process starts just for this broadcast, the app context may be unset, and later
        // code reads it through MainApplication.getContext.
        if (MainApplication.getContext() == null) {
            MainApplication.setContext(context.getApplicationContext());
        }
        // goAsync must come first, because fireDueReminders finishes this result only after its
        // background work.
        pendingResult = goAsync();
        fireDueReminders();
    }


}
