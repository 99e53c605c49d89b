/*
 * Presents a horizontally scrolling, page-snapping calendar of 48 consecutive months beginning
 * with the current one. init fills the month list and attaches the adapter and snap helper.
 * bindMonth gives each reused TimePickerMonthView its month, reapplies the stored selected day,
 * routes its arrow buttons to scrolls of this list and forwards day taps to the
 * PickerDaySelectListener. scrollToMonth scrolls to the month holding a given day and records that
 * day so pages bound later show it selected.
 */
package com.minedor.reminderslite.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.minedor.reminderslite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class TimePickerView extends RecyclerView implements TimePickerMonthView.DaySelectListener {

    public interface PickerDaySelectListener {
        void onDaySelected(long day);
    }

    /**
     * Boxed Long month starts in ascending order; scrollToMonth finds a page with indexOf, which
     * compares Long values by equality, not by identity.
     */
    private final ArrayList months = new ArrayList();
    /**
     * month and currentMonthView follow whichever page was bound most recently, which need not be
     * the page on screen.
     */
    private long month;
    private PickerDaySelectListener daySelectListener;
    private TimePickerMonthView currentMonthView;
    /**
     * Start of the day to highlight, 0 meaning none; it is applied to pages as they are bound.
     */
    private long selectedDay;

    public TimePickerView(Context context) {
        super(context);
        init();
    }

    public TimePickerView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public TimePickerView(Context context, AttributeSet attr, int defAttr) {
        super(context, attr, defAttr);
        init();
    }

    public long getMonth() {
        return month;
    }

    public void setOnDaySelectListener(PickerDaySelectListener listener) {
        this.daySelectListener = listener;
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        Calendar calendar = Calendar.getInstance();
        // Starting at the month's first moment makes each stored value match what beginOfMonth
        // returns, which scrollToMonth relies on for its lookup.
        calendar.setTimeInMillis(TimeUtils.beginOfMonth(calendar.getTimeInMillis()));
        for(int it = 0; it < 48; it++) {
            months.add(calendar.getTimeInMillis());
            calendar.add(Calendar.MONTH, 1);
        }

        setAdapter(new MonthAdapter());

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void scrollToMonth(long day) {
        // A day outside the 48-month window gives -1 and the call does nothing, leaving
        // selectedDay as it was.
        int position = months.indexOf(TimeUtils.beginOfMonth(day));
        if(position != -1) {
            smoothScrollToPosition(position);
            selectedDay = TimeUtils.beginOfDay(day);
            // Posted so the selection is applied after the scroll has bound a page. It goes to
            // the target page if it is bound; otherwise bindMonth selects the day when it is.
            post(new Runnable() {
                @Override
                public void run() {
                    MonthHolder holder = (MonthHolder) findViewHolderForAdapterPosition(position);
                    if(holder != null) {
                        holder.monthView.selectDay(selectedDay);
                    }
                }
            });
        }
    }

    @Override
    public void onDaySelected(long day) {
    }

    private static class MonthHolder extends RecyclerView.ViewHolder {

        public TimePickerMonthView monthView;

        public MonthHolder(View itemView) {
            super(itemView);

            monthView = (TimePickerMonthView) itemView;
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter {

        public void bindMonth(MonthHolder holder, int position) {
            month = (Long) months.get(position);

            holder.monthView.setMonth(month);

            currentMonthView = holder.monthView;
            if(selectedDay != 0) {
                currentMonthView.selectDay(selectedDay);
            }

            // Month views here always get a NavigateListener, so their arrows scroll the list
            // instead of changing the month in place, and the scroll stops at the first and last
            // page. The listener is replaced on each bind, so the captured position matches the
            // page's current month.
            holder.monthView.setOnNavigateListener(new TimePickerMonthView.NavigateListener() {
                @Override
                public void onNavigate(int direction) {
                    if(direction == 2) {
                        if(position + 1 < getItemCount()) {
                            smoothScrollToPosition(position + 1);
                        }
                    } else {
                        if(position > 0) {
                            smoothScrollToPosition(position - 1);
                        }
                    }
                }
            });

            holder.monthView.setOnDaySelectListener(new TimePickerMonthView.DaySelectListener() {
                @Override
                public void onDaySelected(long day) {
                    if(daySelectListener != null) {
                        daySelectListener.onDaySelected(day);
                    }
                }
            });
        }

        @Override
        public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthHolder(new TimePickerMonthView(getContext()));
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindMonth((MonthHolder) holder, position);
        }
    }
}
