/*
 * The last step of the repeating-reminder animation, which refreshes the row's adapter after the
 * slide-back finishes.
 */
package com.minedor.reminderslite.reminders;

class NotifyRunnable implements Runnable {
    final SlideBackRunnable slideBack;

    NotifyRunnable(SlideBackRunnable slideBackRunnable) {
        this.slideBack = slideBackRunnable;
    }

    @Override
    public void run() {
        slideBack.doneListener.adapter.notifyDataSetChanged();
    }
}
