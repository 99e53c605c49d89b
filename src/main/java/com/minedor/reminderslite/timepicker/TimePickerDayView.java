/*
 * Renders one cell of the month grid: a day-of-month number above a subtitle line that every path
 * here leaves hidden. setDay either blanks the cell, for grid slots outside the month, or fills it
 * with a date, colouring the number by comparing that date with the start of today. getDay hands
 * the stored date back so the month view can match cells against a selected day.
 */
package com.minedor.reminderslite.timepicker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.utils.TimeUtils;

import java.util.Calendar;

public class TimePickerDayView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    private boolean today;

    /**
     * Holds the date of the last non-zero setDay call; setDay(0) leaves it untouched, so getDay on
     * a blank cell returns that earlier value, or the construction time if no date was ever set.
     */
    private Calendar calendar;

    public TimePickerDayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        calendar = Calendar.getInstance();

        // Every cell gets the same weight, so the seven cells in a week row split its width
        // equally; the row adds each cell without params of its own, so these are the ones used.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.1333f);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleView = new TextView(getContext());
        titleView.setTypeface(MainApplication.font);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainApplication.getContext().getResources().getDimensionPixelSize(R.dimen.title_text));
        titleView.setLetterSpacing(-0.02f);
        titleView.setLayoutParams(linearParams);
        addView(titleView);

        subtitleView = new TextView(getContext());
        subtitleView.setLayoutParams(linearParams);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTypeface(MainApplication.font);
        subtitleView.setTextColor(0xff9e9e9e);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainApplication.getContext().getResources().getDimensionPixelSize(R.dimen.small_text));
        subtitleView.setLetterSpacing(-0.02f);
        subtitleView.setVisibility(GONE);
        addView(subtitleView);
    }

    public void setDay(long day) {
        // Zero marks a padding slot before the first or after the last day of the month: the cell
        // keeps its space in the row but shows nothing and takes no clicks.
        if(day == 0) {
            setBackground(null);
            titleView.setVisibility(GONE);
            subtitleView.setVisibility(GONE);
            setOnClickListener(null);
            setClickable(false);
            setFocusable(false);
            return;
        }

        setBackgroundResource(MainApplication.isDarkTheme() ? R.drawable.calendar_selector_dark : R.drawable.calendar_selector);
        calendar.setTimeInMillis(day);

        titleView.setVisibility(VISIBLE);

        // The branches compare exact millisecond values, so the today branch only matches a day
        // passed in as the very start of a day; a value later today, such as today at noon, is
        // greater than this and falls to the future branch.
        long today = TimeUtils.beginOfDay(System.currentTimeMillis());

        if(today > calendar.getTimeInMillis()) {
            //past date
            titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffa9a8a7 : 0xff9e9e9e);
            titleView.setTypeface(MainApplication.font);
            this.today = false;
        } else if(today == calendar.getTimeInMillis()) {
            //today
            titleView.setTextColor(MainApplication.isDarkTheme() ? 0xff32d74b : 0xff2e7d32);
            titleView.setTypeface(MainApplication.font);
            this.today = true;
        } else {
            //future date
            this.today = false;
            titleView.setTypeface(MainApplication.font);
            if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                //sunday
                titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffff9500 : 0xffd32f2f);
            } else {
                //sat and other days
                titleView.setTextColor(MainApplication.isDarkTheme() ? 0xffe2e2e2 : 0xff212121);
            }
        }

        titleView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        subtitleView.setVisibility(GONE);

        setClickable(true);
        setFocusable(true);
    }

    public long getDay() {
        return calendar.getTimeInMillis();
    }

}
