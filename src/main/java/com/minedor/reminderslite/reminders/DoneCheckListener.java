/*
 * Handles the done checkbox of one reminder row. Each change stores the reminder with its shown
 * flag cleared, then moves or hides the row in the adapter's visible list. Unchecking a done
 * reminder returns it to its sorted place. Checking a one-off reminder moves it down beside the
 * completed ones, or schedules RemoveDoneRunnable. Checking a repeating one advances its time and
 * starts an animation chained through SlideBackRunnable and NotifyRunnable, which read this
 * listener's fields.
 */
package com.minedor.reminderslite.reminders;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.database.Tables;
import ui.ReminderListAdapter;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;

import java.util.ArrayList;

class DoneCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * These fields are package-private because RemoveDoneRunnable and SlideBackRunnable read them
     * through this listener.
     */
    final ReminderViewHolder holder;
    final Tables.T_REMINDER reminder;
    final ReminderListAdapter adapter;

    DoneCheckListener(ReminderViewHolder holder, Tables.T_REMINDER reminder, ReminderListAdapter adapter) {
        this.holder = holder;
        this.reminder = reminder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (reminder.N_DONE && !isChecked) {
            reminder.N_DONE = false;
            reminder.N_SHOWED = false;
            reminder.insert();
            // move the reminder back to its sorted position
            ArrayList<Object> list = new ArrayList<>(adapter.getVisibleItems());
            // The copy is sorted so that indexOf gives the target slot without changing the
            // visible list before the row is taken out.
            Utils.sortCollection(list, adapter.getCard().N_SORT_TYPE);
            int pos = holder.getAdapterPosition();
            // getAdapterPosition() can return -1 (NO_POSITION); remove then throws, and the
            // reminder is removed by identity instead.
            try {
                adapter.getVisibleItems().remove(pos);
            } catch (Exception e) {
                e.printStackTrace();
                adapter.getVisibleItems().remove(reminder);
            }
            // Example: a sorted copy [A, R, B] gives index 1. After R is removed, the visible list
            // holds A and B, and R goes back in at 1.
            int index = list.indexOf(reminder);
            adapter.getVisibleItems().add(index, reminder);
            adapter.notifyDataSetChanged();
        } else {
            // This branch runs when checking, and also when unchecking a reminder that was not
            // done, which only stores N_DONE false.
            this.reminder.N_DONE = isChecked;
            this.reminder.N_SHOWED = false;
            reminder.insert();
            if (isChecked) {
                if (TextUtils.isEmpty(this.reminder.N_RRULE) || "never".equals(this.reminder.N_RRULE)) {
                    if (adapter.getCard().N_SHOW_COMPLECTED) {
                        // place the reminder just before the first completed one below it, or at the end
                        int currentPos = holder.getAdapterPosition();
                        int setPos = -1;
                        for (int i = currentPos + 1; i < adapter.getVisibleItems().size(); i++) {
                            Object obj = adapter.getVisibleItems().get(i);
                            if (obj instanceof Tables.T_REMINDER && ((Tables.T_REMINDER) obj).N_DONE) {
                                // Example: with rows [R, A, D], R at 0 and D done at 2, setPos is
                                // 1. Removing R leaves [A, D], and adding R at 1 gives [A, R, D].
                                setPos = adapter.getVisibleItems().indexOf(obj) - 1;
                                break;
                            }
                        }
                        // If there is no done reminder below, setPos is size - 1, which is the end
                        // of the list once the row has been removed.
                        if (setPos < 0)
                            setPos = adapter.getVisibleItems().size() - 1;
                        if (currentPos != setPos) {
                            adapter.getVisibleItems().remove(currentPos);
                            adapter.getVisibleItems().add(setPos, reminder);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                        // RemoveDoneRunnable checks N_DONE again when it runs, so unchecking
                        // within the delay keeps the row visible.
                        new Handler(Looper.getMainLooper()).postDelayed(new RemoveDoneRunnable(DoneCheckListener.this), MainApplication.REMOVE_DELAY);
                    }
                } else {
                    // repeating reminder: move to the next occurrence instead of completing it
                    reminder.N_TIME = TimeUtils.getRuleTime(reminder);
                    // N_DONE was stored as true above. Resetting it and inserting again stores the
                    // advanced time as not done, and the refresh at the end of the animation
                    // rebinds the checkbox unchecked.
                    reminder.N_DONE = false;
                    reminder.N_SHOWED = false;
                    reminder.insert();
                    holder.swipeHolder.animate().translationX(100).setDuration(200).withEndAction(new SlideBackRunnable(DoneCheckListener.this)).start();
                }
            }
        }
    }
}
