/*
 * Handles the done, plus-one-hour and plus-one-day buttons of a reminder notification. The
 * reminder is rebuilt from the bundle the notification attached, changed according to the action,
 * saved and posted on the event bus, and its notification is then cancelled. A missing bundle or
 * reminder does nothing.
 */
package com.minedor.reminderslite.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityEventBus;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;

public class TransferReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Tables.T_REMINDER reminder = (Tables.T_REMINDER) Utils.bundleToClass(Tables.T_REMINDER.class, bundle.getBundle("reminder"));
            if (reminder != null) {
                MainApplication.logMessage("Transfer receiver " + reminder.N_TITLE);

                if (MainApplication.ACTION_TRANSFER_DONE.equals(intent.getAction())) {
                    // A repeating reminder, meaning any rule other than empty or "never", is not
                    // closed. It moves to its next occurrence with both flags cleared.
                    if (!TextUtils.isEmpty(reminder.N_RRULE) && !"never".equals(reminder.N_RRULE)) {
                        reminder.N_TIME = TimeUtils.addRuleTime(reminder);
                        reminder.N_DONE = false;
                        reminder.N_SHOWED = false;
                    } else {
                        reminder.N_DONE = true;
                    }
                } else if (MainApplication.ACTION_TRANSFER_HOUR.equals(intent.getAction())) {
                    // Both postpone actions count from the moment of pressing, not from the old
                    // due time, and they clear the shown flag. Pressed at 14:20, the hour button
                    // gives about 15:20 after TimeUtils.resetSecond.
                    reminder.N_TIME = TimeUtils.resetSecond(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
                    reminder.N_SHOWED = false;
                } else if (MainApplication.ACTION_TRANSFER_TOMORROW.equals(intent.getAction())) {
                    reminder.N_TIME = TimeUtils.resetSecond(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
                    reminder.N_SHOWED = false;
                }
                // An unrecognised action reaches this line with the reminder unchanged, and the
                // reminder is still saved.
                reminder.insert();
                ActivityEventBus.getInstance().notifyActivityFinished(TransferReceiver.class, reminder);
                MainApplication.cancelNotification(reminder);
            }
        }

    }

}
