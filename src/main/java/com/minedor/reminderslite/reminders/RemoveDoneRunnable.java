/*
 * Runs after the removal delay. If the reminder is still done, it drops every done reminder the
 * adapter reports from the visible list and refreshes.
 */
package com.minedor.reminderslite.reminders;

class RemoveDoneRunnable implements Runnable {
    final DoneCheckListener doneListener;

    RemoveDoneRunnable(DoneCheckListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void run() {
        if (doneListener.reminder.N_DONE) {
            doneListener.adapter.getVisibleItems().removeAll(doneListener.adapter.getDoneReminders());
            doneListener.adapter.notifyDataSetChanged();
        }
    }
}
