/*
 * Tap handler for a row's swipe holder. It opens ReminderDialog on the current activity and keeps
 * it on the holder; a reschedule returns through RescheduleCallback, which reads this listener's
 * reminder and adapter.
 */
package com.minedor.reminderslite.reminders;

import android.view.View;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.database.Tables;
import ui.ReminderListAdapter;

/**
 * Opens ReminderDialog for one row, with at most one open per holder. Nothing opens when
 * MainApplication.getCurrentActivity() is null.
 */
class RescheduleClickListener implements View.OnClickListener {
    final ReminderViewHolder holder;
    final Tables.T_REMINDER reminder;
    final ReminderListAdapter adapter;

    RescheduleClickListener(ReminderViewHolder holder, Tables.T_REMINDER reminder, ReminderListAdapter adapter) {
        this.holder = holder;
        this.reminder = reminder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Without this step, replacing holder.dialog would drop the only reference to a dialog
        // that is still showing.
        if (holder.dialog != null && holder.dialog.isShowing())
            holder.dialog.dismiss();
        if (MainApplication.getCurrentActivity() != null) {
            holder.dialog = new ReminderDialog(MainApplication.getCurrentActivity(), reminder, new RescheduleCallback(RescheduleClickListener.this));
            holder.dialog.show();
        }
    }
}
