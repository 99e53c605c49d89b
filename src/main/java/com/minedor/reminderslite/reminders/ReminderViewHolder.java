/*
 * Holds the views of one reminder row, looked up once in the constructor. bind() fills them from a
 * reminder each time the adapter reuses the row. It also attaches fresh listeners that carry the
 * reminder and the adapter: DoneCheckListener on the checkbox, RescheduleClickListener on the
 * swipe holder when the order is not manual, and a delete action on the trash button.
 */
package com.minedor.reminderslite.reminders;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;
import ui.ReminderListAdapter;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.SwipeView;
import com.minedor.reminderslite.views.TextViewFont;

import java.util.Locale;

public class ReminderViewHolder extends RecyclerView.ViewHolder {

    public TextViewFont titleView, noteView, dateView;
    public ImageView dragView, importantView;
    public CheckBox checkBox;
    public View swipeHolder, trashButton;
    /**
     * Holds the last ReminderDialog opened by RescheduleClickListener, so a later tap can dismiss
     * it before opening another.
     */
    ReminderDialog dialog;
    public ReminderViewHolder(View view) {
        super(view);
        checkBox = view.findViewById(R.id.check_view);
        titleView = view.findViewById(R.id.title_view);
        noteView = view.findViewById(R.id.note_view);
        dragView = view.findViewById(R.id.drag_view);
        swipeHolder = view.findViewById(R.id.swipe_holder);
        dateView = view.findViewById(R.id.date_view);
        importantView = view.findViewById(R.id.important_view);
        trashButton = view.findViewById(R.id.trash_button);
    }

    /**
     * The swipe is closed first, so a recycled row that was left swiped open does not stay open
     * for the next reminder.
     */
    public void bind(ReminderListAdapter adapter, Tables.T_REMINDER reminder) {
        ((SwipeView) itemView).closeImmediately();
        SpannableString title = null;
        if (adapter.hasFilter()) {
            // highlight the part of the title that matches the filter
            int index = reminder.N_TITLE.toLowerCase(Locale.getDefault()).indexOf(adapter.getFilterText());
            // Example: with the title "Buy milk" and the filter "milk", index is 4, and characters
            // 4 to 8 become bold and colored.
            if (index != -1) {
                title = new SpannableString(reminder.N_TITLE);
                title.setSpan(new StyleSpan(Typeface.BOLD), index, index + adapter.getFilterText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(new ForegroundColorSpan(Colors.colorOnSecondary), index, index + adapter.getFilterText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else
            title = new SpannableString(reminder.N_TITLE);
        titleView.setText(title);
        if (TextUtils.isEmpty(reminder.N_NOTE))
            noteView.setVisibility(View.GONE);
        else {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(reminder.N_NOTE);
        }
        // N_TIME of 0 means the reminder has no date, so the date line is hidden.
        if (reminder.N_TIME == 0)
            dateView.setVisibility(View.GONE);
        else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(TimeUtils.getSpanableDate(reminder, null));
            // The past case is tested first, so a time earlier today shows red rather than blue.
            if (reminder.N_TIME < System.currentTimeMillis())
                dateView.setTextColor(Colors.M_RED);
            else if (TimeUtils.timeInToday(reminder.N_TIME))
                dateView.setTextColor(Colors.M_BLUE);
            else
                dateView.setTextColor(Colors.colorOnSurface);
        }
        // In manual order the importance icon and right swipe are turned off and the row does not
        // respond to clicks. The drag view moves to 0 instead of 50dp, animated over 300 ms only
        // while the adapter is animating.
        if (adapter.isManualOrder()) {
            importantView.setVisibility(View.GONE);
            dragView.animate().translationX(Utils.dpToPx(0)).setDuration(adapter.isAnimating() ? 300 : 0).start();
            swipeHolder.setClickable(false);
            ((SwipeView) itemView).setRightSwipeEnabled(false);
        } else {
            ((SwipeView) itemView).setRightSwipeEnabled(true);
            importantView.setVisibility(reminder.N_IMPORTANT ? View.VISIBLE : View.GONE);
            dragView.animate().translationX(Utils.dpToPx(50)).setDuration(adapter.isAnimating() ? 300 : 0).start();
            // setOnClickListener makes the view clickable again after the manual-order branch
            // turned that off.
            swipeHolder.setOnClickListener(new RescheduleClickListener(this, reminder, adapter));
        }
        // The old listener is cleared before setChecked, so setting the recycled checkbox does not
        // fire the previous reminder's DoneCheckListener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(reminder.N_DONE);
        checkBox.setOnCheckedChangeListener(new DoneCheckListener(this, reminder, adapter));
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the reminder from storage and from the adapter's lists, then refreshes
                // everything.
                reminder.remove();
                adapter.removeReminder(reminder);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
