/*
 * Shows one month as a header plus a fixed six-by-seven grid of day cells. setMonth stores the
 * month start, recolours the header against the current month and calls updateDays, which builds
 * the grid on first use and then refills every cell with a date or a blank. A tap on a date cell
 * marks it with selectDay and reports it through DaySelectListener. The header arrows either step
 * the month in place and select its first cell, or, when a NavigateListener is set, leave the move
 * to that listener.
 */
package com.minedor.reminderslite.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerMonthView extends LinearLayout {

    /**
     * 'LLLL' gives the standalone month name, so the header reads as a month and year rather than
     * as part of a date.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    /**
     * Start of the shown month in milliseconds; it is 0 until setMonth runs, so the title set in
     * init shows the month of time 0 in the default time zone until then.
     */
    private long month;
    private TextView titleView;
    private LinearLayout weeksContainer;

    private DaySelectListener daySelectListener;
    private NavigateListener navigateListener;

    public interface NavigateListener {
        // 1 moves to the previous month, 2 to the next one
        void onNavigate(int direction);
    }

    public interface DaySelectListener {
        void onDaySelected(long day);
    }

    public TimePickerMonthView(Context context) {
        super(context);
        init();
    }

    public TimePickerMonthView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public long getMonth() {
        return month;
    }

    public void setOnDaySelectListener(DaySelectListener listener) {
        this.daySelectListener = listener;
    }

    public void setOnNavigateListener(NavigateListener listener) {
        this.navigateListener = listener;
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int dpMargin = Utils.dpToPx(3f);

        titleView = new TextView(getContext());
        ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(MainApplication.fontRegular);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainApplication.getContext().getResources().getDimensionPixelSize(R.dimen.upper_text));
        titleView.setPadding(0, dpMargin, 0, dpMargin);
        titleView.setText(Utils.capitalize(monthFormat.format(month)));
        titleView.setLetterSpacing(-0.02f);

        RelativeLayout header = new RelativeLayout(getContext());
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(headerParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);

        header.addView(titleView);

        ImageButton up = new ImageButton(getContext());
        int size = Utils.dpToPx(42f);
        RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(size, size);
        upParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        up.setLayoutParams(upParams);
        up.setBackground(null);
        up.setImageResource(R.drawable.button_up);
        up.setAdjustViewBounds(true);
        up.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a NavigateListener the view moves itself one month back, selects the
                // cell whose date equals the new month value and reports that value as the chosen
                // day.
                if(navigateListener == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(month);

                    calendar.add(Calendar.MONTH, -1);

                    setMonth(calendar.getTimeInMillis());
                    selectDay(month);
                    if(daySelectListener != null) {
                        daySelectListener.onDaySelected(month);
                    }
                } else {
                    navigateListener.onNavigate(1);
                }
            }
        });
        header.addView(up);

        ImageButton down = new ImageButton(getContext());
        RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(size, size);
        downParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        down.setLayoutParams(downParams);
        down.setBackground(null);
        down.setImageResource(R.drawable.button_down);
        down.setAdjustViewBounds(true);
        down.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the up button: one month forward in place, or direction 2 handed to
                // the listener.
                if(navigateListener == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(month);

                    calendar.add(Calendar.MONTH, 1);

                    setMonth(calendar.getTimeInMillis());
                    selectDay(month);
                    if(daySelectListener != null) {
                        daySelectListener.onDaySelected(month);
                    }
                } else {
                    navigateListener.onNavigate(2);
                }
            }
        });
        header.addView(down);

        addView(header);

        weeksContainer = new LinearLayout(getContext());
        weeksContainer.setLayoutParams(linearParams);
        weeksContainer.setOrientation(VERTICAL);

        addView(weeksContainer);
    }

    private void updateDays() {
        LayoutParams weekParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);

        // The 42 cells are created once, on the first call, and reused on each later month change;
        // six rows fit the longest case, a 31-day month whose first day lands in the last column,
        // needing 6 + 31 = 37 cells.
        if(weeksContainer.getChildCount() == 0) {
            for(int week = 0; week < 6; week++) {
                LinearLayout weekLayout = new LinearLayout(getContext());
                weekLayout.setPadding(Utils.dpToPx(2f), 0, Utils.dpToPx(2f), 0);
                weekLayout.setOrientation(HORIZONTAL);
                weekLayout.setLayoutParams(weekParams);

                weeksContainer.addView(weekLayout);
                for(int day = 0; day < 7; day++) {
                    TimePickerDayView dayView = new TimePickerDayView(getContext());
                    weekLayout.addView(dayView);
                }
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(month);

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // a dotted date format means the week starts on Monday
        boolean mondayFirst = TimeUtils.getStringDate(System.currentTimeMillis()).contains(".");
        if(mondayFirst) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }

        // DAY_OF_WEEK keeps its Sunday-is-1 numbering whatever setFirstDayOfWeek says, so the
        // Monday-first branch shifts it by hand: Monday becomes 1 and Sunday, which drops to 0,
        // wraps to 7.
        int firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if(mondayFirst) {
            firstWeekDay = firstWeekDay - 1;
            if(firstWeekDay < 1) {
                firstWeekDay = 7;
            }
        }
        // 7 - (8 - n) equals n - 1, turning the 1-based weekday into the column of the month's
        // first day. Example: a month starting on Wednesday (DAY_OF_WEEK 4) gives column 3
        // Sunday-first, while Monday-first turns 4 into 3 and then column 2.
        firstWeekDay = 7 - (8 - firstWeekDay);
        if(firstWeekDay == 7) {
            firstWeekDay = 0;
        }

        // One listener instance serves every date cell; it reads the tapped cell's date from the
        // view it receives.
        DayClickListener clickListener = new DayClickListener();

        for(int week = 0; week < 6; week++) {
            LinearLayout weekView = (LinearLayout) weeksContainer.getChildAt(week);

            // Leading blanks only occur in the first row, since firstWeekDay is reset to 0 after
            // each row.
            for(int day = 0; day < firstWeekDay; day++) {
                TimePickerDayView dayView = (TimePickerDayView) weekView.getChildAt(day);
                dayView.setDay(0);
            }

            for(int day = firstWeekDay; day < 7; day++) {
                long date = calendar.getTimeInMillis();

                TimePickerDayView dayView = (TimePickerDayView) weekView.getChildAt(day);

                // maxDays counts down once per cell from the first day on, so once the month's
                // days run out every remaining cell in the grid is blanked.
                if(maxDays > 0) {
                    dayView.setDay(date);
                    // Set after setDay because an earlier setDay(0) on this reused cell, from a
                    // previous month, may have cleared the listener.
                    dayView.setOnClickListener(clickListener);
                    // Adding a day through the calendar keeps the time of day, so cells stay on
                    // the same wall-clock time across a daylight saving change instead of drifting
                    // by an hour.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    dayView.setDay(0);
                }

                maxDays--;
            }

            firstWeekDay = 0;
        }
    }

    /**
     * Clears the selected state on every cell and sets it on those whose stored date equals day
     * exactly, so a value not aligned like the cell dates selects nothing.
     */
    public void selectDay(long day) {
        for(int week = 0; week < weeksContainer.getChildCount(); week++) {
            LinearLayout weekView = (LinearLayout) weeksContainer.getChildAt(week);
            for(int dayId = 0; dayId < weekView.getChildCount(); dayId++) {
                TimePickerDayView dayView = (TimePickerDayView) weekView.getChildAt(dayId);
                dayView.setSelected(dayView.getDay() == day);
            }
        }
    }

    public void setMonth(long month) {
        this.month = month;
        titleView.setText(Utils.capitalize(monthFormat.format(month)));

        long currentMonth = TimeUtils.beginOfMonth(System.currentTimeMillis());
        // Exact comparison: the current-month colour only applies when month is the same
        // start-of-month value that TimeUtils.beginOfMonth returns.
        if(currentMonth == this.month) {
            titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffff9500 : 0xff2196f3);
        } else if(this.month < currentMonth) {
            titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffa9a8a7 : 0xff9e9e9e);
        } else {
            titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffe2e2e2 : 0xff212121);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(month);

        calendar.add(Calendar.MONTH, 1);

        updateDays();
    }

    private class DayClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // With no DaySelectListener set, a tap does nothing, not even the highlight.
            if(daySelectListener != null) {
                TimePickerDayView dayView = (TimePickerDayView) v;
                selectDay(dayView.getDay());
                daySelectListener.onDaySelected(dayView.getDay());
            }
        }
    }
}
