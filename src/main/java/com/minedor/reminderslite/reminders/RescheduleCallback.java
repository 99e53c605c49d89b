/*
 * Called by ReminderDialog after a reschedule. It clears the shown flag, stores the reminder,
 * re-sorts the adapter, refreshes, and scrolls to the reminder's new place.
 */
package com.minedor.reminderslite.reminders;

class RescheduleCallback implements ReminderDialog.OnRescheduleListener {
    final RescheduleClickListener rescheduleClickListener;

    RescheduleCallback(RescheduleClickListener rescheduleClickListener) {
        this.rescheduleClickListener = rescheduleClickListener;
    }

    @Override
    public void onReschedule() {
        rescheduleClickListener.reminder.N_SHOWED = false;
        rescheduleClickListener.reminder.insert();
        rescheduleClickListener.adapter.resortItems();
        rescheduleClickListener.adapter.notifyDataSetChanged();
        rescheduleClickListener.adapter.scrollToReminder(rescheduleClickListener.reminder);
    }
}
