/*
 * The second animation step after completing a repeating reminder. It returns the row to offset 0
 * in 100 ms, then NotifyRunnable refreshes.
 */
package com.minedor.reminderslite.reminders;

class SlideBackRunnable implements Runnable {
    final DoneCheckListener doneListener;

    SlideBackRunnable(DoneCheckListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void run() {
        doneListener.holder.swipeHolder.animate().translationX(0).setDuration(100).withEndAction(new NotifyRunnable(this)).start();
    }
}
