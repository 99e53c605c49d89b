/*
 * Edits one reminder in a full-screen dialog: its title, note, optional time, repeat rule and
 * importance flag. onCreate wires the views, fills the label lists for four wheel pickers through
 * populateWheels, then initTimeState positions the wheels and the time toggle from the reminder.
 * Wheel scrolls, calendar day taps and the toggle all feed the shared timeMillis field, which
 * readSelectedTime rebuilds from the wheel positions. The dayMillis and dayLabels lists are kept
 * index-aligned so a date-wheel position maps to a start-of-day timestamp. Edits stay in fields
 * until DoneClickListener copies them onto the reminder and calls the reschedule listener when the
 * title is not empty.
 */
package com.minedor.reminderslite.reminders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityInterceptor;
import com.minedor.reminderslite.timepicker.TimePickerView;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.TimeUtils;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.EditTextBackEvent;
import com.minedor.reminderslite.views.TextViewFont;
import com.minedor.reminderslite.wheelpicker.WheelPicker;

import app.ui.ContextMenuPopup;
import listeners.OutsideTouchListener;
import ui.AdDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderDialog extends AdDialog implements WheelPicker.OnItemSelectedListener {

	/**
	 * Labels every date-wheel day except today and tomorrow, in the default locale; findDayIndex
	 * uses it too, so days added later look like the first batch.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EE d MMM yy", Locale.getDefault());

	private final OnRescheduleListener doneListener;

	/**
	 * Minute granularity of the minute wheel, 1, 5 or 10, set in onCreate from the
	 * "step_scroll_time" preference; a wheel position times this step gives the minute.
	 */
	private int minuteStep;

	/**
	 * Edited in place, but its fields are only written by DoneClickListener; the other code only
	 * reads them.
	 */
	private final Tables.T_REMINDER reminder;
	private TimePickerView calendarView;
	private ViewGroup dayButton;
	private ViewGroup repeatButton;
	private RecyclerView repeatList;
	private RepeatToggler repeatToggleListener;
	private EditTextBackEvent titleView;
	private ToggleButton wheelToggle;
	private WheelToggleListener wheelToggleListener;
	private DoneClickListener doneClickListener;
	private LinearLayout wheelHolder;
	private TextViewFont selectedDayView;
	private TextViewFont repeatTitle;
	private EditTextBackEvent noteView;
	private WheelPicker dateWheel;
	private WheelPicker hourWheel;
	private WheelPicker minuteWheel;
	private WheelPicker ampmWheel;
	/**
	 * Parallel to dayMillis: the label at index i names the day whose start-of-day millis is
	 * dayMillis[i].
	 */
	private List dayLabels;
	/**
	 * Raw list of Long start-of-day timestamps, read back with a cast to long; indexOf lookups
	 * rely on entries being exact day starts.
	 */
	private List dayMillis;
	private List hourLabels;
	private List minuteLabels;
	private List ampmLabels;
	/**
	 * Working copy of the repeat rule, changed by the repeat list and committed on Done.
	 */
	private String rrule;

	/**
	 * Tracks whether wheelHolder is open, because both the toggle and the day button open and
	 * close it.
	 */
	private boolean wheelExpanded;
	private boolean important;
	/**
	 * Time currently chosen in the dialog, kept in sync with the wheels and the calendar.
	 */
	private long timeMillis;

	public ReminderDialog(Activity activity, Tables.T_REMINDER reminder, OnRescheduleListener doneListener) {
		super(activity, R.style.SlideDialogTopDown);
		this.reminder = reminder;
		// A stored time of 0 means the reminder has no time; the current time is used so the
		// wheels still have a position to show.
		timeMillis = reminder.N_TIME == 0 ? System.currentTimeMillis() : reminder.N_TIME;
		rrule = reminder.N_RRULE;
		important = reminder.N_IMPORTANT;
		this.doneListener = doneListener;
	}


	/**
	 * Clears and refills all five label lists in place, then selects the wheel positions matching
	 * timeMillis; runs in onCreate and again after each calendar day tap.
	 */
	private void populateWheels() {
		hourLabels.clear();
		minuteLabels.clear();
		dayMillis.clear();
		dayLabels.clear();
		ampmLabels.clear();

		// In 24-hour mode the labels are 0 to 23, so a position equals HOUR_OF_DAY; in 12-hour
		// mode they are 1 to 12, so a position is the hour minus one.
		if (MainApplication.is24HourFormat())
			for (int i = 0; i < 24; i++) hourLabels.add(String.valueOf(i));
		else
			for (int i = 1; i < 13; i++) hourLabels.add(String.valueOf(i));

		// With a step of 5 this gives 12 labels, "00" to "55"; with 10 it gives 6.
		for (int i = 0; i < 60; i += minuteStep) minuteLabels.add(String.format("%02d", i));

		ampmLabels.add("AM");
		ampmLabels.add("PM");

		Calendar calendar = Calendar.getInstance();
		// The day list starts today, or on timeMillis's day when that time is already past, so an
		// overdue time can still be shown and selected.
		if (timeMillis != 0 && timeMillis < calendar.getTimeInMillis()) {
			calendar.setTimeInMillis(timeMillis);
		}
		TimeUtils.setCalendarStartDay(calendar);

		// Builds 367 consecutive days; days outside this range are added later by findDayIndex.
		for (int i = 0; i < 367; i++) {

			if (TimeUtils.timeInToday(calendar.getTimeInMillis())) {
				String todayText = getContext().getResources().getString(R.string.today);
				dayLabels.add(todayText);
			} else if (TimeUtils.timeInTomorrow(calendar.getTimeInMillis())) {
				String tomorrowText = getContext().getResources().getString(R.string.tomorrow);
				dayLabels.add(tomorrowText);
			} else {
				String formattedDate = Utils.capitalize(dateFormat.format(calendar.getTime()));
				dayLabels.add(formattedDate);
			}

			// The label is formatted first; the time is then zeroed so the stored value is a day
			// start that indexOf can match exactly.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			dayMillis.add(calendar.getTimeInMillis());

			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.setTimeInMillis(timeMillis);

		if (MainApplication.is24HourFormat()) {
			hourWheel.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
		} else {
			// Calendar.HOUR runs 0 to 11 with 0 meaning twelve; for 00:30 it gives 0, becomes 12,
			// and selects position 11 with AM.
			int hour = calendar.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
			hourWheel.setSelectedItemPosition(hour - 1);
			if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
				ampmWheel.setSelectedItemPosition(1);
			} else {
				ampmWheel.setSelectedItemPosition(0);
			}
		}

		// Integer division rounds down to the wheel's step: minute 37 with step 5 selects position
		// 7, labelled "35".
		minuteWheel.setSelectedItemPosition(calendar.get(Calendar.MINUTE) / minuteStep);

		TimeUtils.setCalendarStartDay(calendar);
		// findDayIndex may grow both day lists when the chosen day is outside them, so the
		// position stays valid.
		int dayIndex = findDayIndex(calendar.getTimeInMillis());
		if (dayIndex != -1) {
			dateWheel.setSelectedItemPosition(dayIndex);
		}
	}


	/**
	 * Inverse of the positions set by populateWheels: starts from the selected day's midnight and
	 * applies the hour, AM/PM and minute wheels.
	 */
	private long readSelectedTime() {
		Calendar cal = Calendar.getInstance();
		int dayIndex = dateWheel.getCurrentItemPosition();
		// A date position past the end of dayMillis falls back to the last listed day instead of
		// throwing.
		if (dayIndex < dayMillis.size()) {
			cal.setTimeInMillis((long) dayMillis.get(dayIndex));
		} else {
			cal.setTimeInMillis((long) dayMillis.get(dayMillis.size() - 1));
		}

		if (MainApplication.is24HourFormat()) {
			cal.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItemPosition());
		} else {
			// Position 11 is the "12" label; it maps to HOUR 0, so 12 with PM gives noon and 12
			// with AM gives midnight.
			int hour = hourWheel.getCurrentItemPosition() + 1;
			if (hour == 12)
				hour = 0;
			int ampmIndex = ampmWheel.getCurrentItemPosition();
			if (ampmIndex == 0) {
				cal.set(Calendar.AM_PM, Calendar.AM);
			} else {
				cal.set(Calendar.AM_PM, Calendar.PM);
			}
			cal.set(Calendar.HOUR, hour);
		}

		// The minute is the position times the step, for example 7 × 5 = 35; seconds and
		// milliseconds are zeroed.
		cal.set(Calendar.MINUTE, minuteWheel.getCurrentItemPosition() * minuteStep);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * Runs once from onCreate after the wheels have data: sets the time toggle and button from
	 * whether the reminder has a time, then positions the wheels.
	 */
	private void initTimeState() {
		Calendar calendar = Calendar.getInstance();

		if (reminder.N_TIME != 0) {
			calendar.setTimeInMillis(timeMillis);
			// The toggle is set before its listener is attached, so this first state does not run
			// the expand or collapse animation.
			wheelToggle.setChecked(true);
			selectedDayView.setVisibility(View.VISIBLE);
			wheelToggle.setOnCheckedChangeListener(wheelToggleListener);
			dayButton.setOnClickListener(wheelToggleListener);
		} else {
			wheelToggle.setChecked(false);
			dayButton.setOnClickListener(null);
			dayButton.setClickable(false);
			selectedDayView.setVisibility(View.GONE);
			wheelToggle.setOnCheckedChangeListener(wheelToggleListener);
			// With no saved time the wheels start two steps ahead of now, for example ten minutes
			// ahead with a step of 5.
			calendar.add(Calendar.MINUTE, minuteStep * 2);
		}

		if (MainApplication.is24HourFormat()) {
			hourWheel.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
		} else {
			int hour = calendar.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
			hourWheel.setSelectedItemPosition(hour - 1);
			if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
				ampmWheel.setSelectedItemPosition(1);
			} else {
				ampmWheel.setSelectedItemPosition(0);
			}
		}

		minuteWheel.setSelectedItemPosition(calendar.get(Calendar.MINUTE) / minuteStep);

		TimeUtils.setCalendarStartDay(calendar);
		// Plain indexOf without extending the list; if the day is not listed, the date wheel keeps
		// its current position.
		int dayIndex = dayMillis.indexOf(calendar.getTimeInMillis());
		if (dayIndex != -1) {
			dateWheel.setSelectedItemPosition(dayIndex);
		}

		// The label and colors come from what the wheels now show, not from timeMillis.
		updateTimeLabel(readSelectedTime());
	}

	/**
	 * The repeat row is shown only while a time is set; animate is false for the first layout,
	 * where visibility is set directly.
	 */
	private void updateTimeRow(boolean animate) {
		if (wheelToggle.isChecked()) {
			if (animate) {
				Utils.expandWithCache(repeatButton, null);
			} else {
				repeatButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (animate) {
				Utils.collapseWithCache(repeatButton, null);
			} else {
				repeatButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Writes the chosen time into selectedDayView and colors the label and the wheels' selected
	 * items red when the time is already past.
	 */
	private void updateTimeLabel(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		String pattern;
		if (MainApplication.is24HourFormat()) {
			pattern = "EEEE, dd MMM yyyy, HH:mm";
		} else {
			pattern = "EEEE, dd MMM yyyy, h:mm a";
		}
		// The pattern is passed as a skeleton so field order and separators follow the device
		// locale.
		String bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
		SimpleDateFormat sdf = new SimpleDateFormat(bestPattern, Locale.getDefault());
		String timeLabel = Utils.capitalize(sdf.format(cal.getTime()));
		selectedDayView.setText(timeLabel);

		Calendar today = Calendar.getInstance();
		if (cal.before(today)) {
			// past times are shown in red
			selectedDayView.setTextColor(Colors.M_RED);
			selectedDayView.setTypeface(MainApplication.fontRegular);
			dateWheel.setSelectedItemTextColor(Colors.M_RED);
			hourWheel.setSelectedItemTextColor(Colors.M_RED);
			minuteWheel.setSelectedItemTextColor(Colors.M_RED);
			ampmWheel.setSelectedItemTextColor(Colors.M_RED);
		} else {
			selectedDayView.setTypeface(MainApplication.font);
			selectedDayView.setTextColor(Colors.M_BLUE_DARK);
			dateWheel.setSelectedItemTextColor(Colors.colorOnPrimary);
			hourWheel.setSelectedItemTextColor(Colors.colorOnPrimary);
			minuteWheel.setSelectedItemTextColor(Colors.colorOnPrimary);
			ampmWheel.setSelectedItemTextColor(Colors.colorOnPrimary);
		}
	}


	// Returns the wheel index of the given day, extending the day lists when it lies outside them.
	private int findDayIndex(long time) {
		// Normalized to the day start so it compares equal to dayMillis entries.
		time = TimeUtils.beginOfDay(time);
		int index = dayMillis.indexOf(time);
		if (index == -1) {
			long lastTime = (long) dayMillis.get(dayMillis.size() - 1);
			long firstTime = (long) dayMillis.get(0);
			// Prepends one earlier day per pass until the first entry reaches the target; each
			// insert at index 0 shifts every existing position up by one.
			if (time < firstTime) {
				Calendar calendar = Calendar.getInstance();
				while (time < firstTime) {
					calendar.setTimeInMillis(firstTime);
					calendar.add(Calendar.DAY_OF_YEAR, -1);
					TimeUtils.setCalendarStartDay(calendar);
					firstTime = calendar.getTimeInMillis();
					dayMillis.add(0, firstTime);
					dayLabels.add(0, Utils.capitalize(dateFormat.format(firstTime)));
				}

			} else if (time > lastTime) {
				Calendar calendar = Calendar.getInstance();
				// Appends one day per pass until the last entry reaches the target; a target three
				// days past the end adds three entries.
				while (lastTime < time) {
					calendar.setTimeInMillis(lastTime);
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					TimeUtils.setCalendarStartDay(calendar);
					lastTime = calendar.getTimeInMillis();
					dayMillis.add(lastTime);
					dayLabels.add(Utils.capitalize(dateFormat.format(lastTime)));
				}
			}
			// Can still be -1 if no entry equals the target exactly, so callers check for -1.
			index = dayMillis.indexOf(time);
		}
		return index;
	}


	/**
	 * Recolors the selected items of the four wheels red when their combined time is earlier than
	 * now, then refreshes the text label.
	 */
	private void updateWheelColors() {
		if (dateWheel == null || hourWheel == null || minuteWheel == null || ampmWheel == null)
			return;
		int color;
		if (readSelectedTime() < System.currentTimeMillis()) {
			color = Colors.M_RED;
		} else {
			color = Colors.colorOnPrimary;
		}
		dateWheel.setSelectedItemTextColor(color);
		hourWheel.setSelectedItemTextColor(color);
		minuteWheel.setSelectedItemTextColor(color);
		ampmWheel.setSelectedItemTextColor(color);
		updateTimeLabel(readSelectedTime());
	}


	/**
	 * Any wheel change recomputes timeMillis from all the wheels and scrolls the calendar to that
	 * month.
	 */
	@Override
	public void onItemSelected(WheelPicker picker, Object item, int position) {
		timeMillis = readSelectedTime();
		calendarView.scrollToMonth(timeMillis);

		updateWheelColors();
	}

	/**
	 * Hides the keyboard for both text fields before closing, then restores the scale of the
	 * current activity to undo scaleContentDown from show.
	 */
	@Override
	public void dismiss() {
		Utils.hideSoftInput(titleView);
		Utils.hideSoftInput(noteView);
		super.dismiss();

		if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ActivityInterceptor) {
			((ActivityInterceptor)MainApplication.getCurrentActivity()).scaleContentUp();
		}
	}

	/**
	 * Back with a non-empty title saves through the Done path; with an empty title the edits are
	 * dropped.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!TextUtils.isEmpty(titleView.getText().toString()))
			doneClickListener.onClick(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setDimAmount(0.7f);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setNavigationBarColor(Colors.colorPrimaryVariant);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		setContentView(R.layout.dialog_reminder);
		super.onCreate(savedInstanceState);
		// Applied after the content is set so the dialog window fills the screen.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		selectedDayView = findViewById(R.id.selected_day_view);

		View holder = findViewById(R.id.dialog_holder);
		holder.setOnTouchListener(new OutsideTouchListener(this));

		((TextViewFont) findViewById(R.id.repeat_title)).setText(Utils.getRepeatName(reminder.N_RRULE));
		// Starts with the name of the reminder's stored rule and follows later picks in the repeat
		// list.
		repeatTitle = findViewById(R.id.repeat_title);
		calendarView = findViewById(R.id.calendar_view);
		calendarView.scrollToMonth(timeMillis);
		calendarView.setOnDaySelectListener(new TimePickerView.PickerDaySelectListener() {
			@Override
			public void onDaySelected(long timestamp) {
				Utils.hideSoftInput(titleView);
				Utils.hideSoftInput(noteView);

				// A tapped day gets the app's default time of day; if that falls earlier today, it
				// becomes now plus 900000 ms (15 minutes) with seconds cleared, so a 09:00 default
				// tapped at 14:10 gives about 14:25.
				timeMillis = MainApplication.applyDefaultTime(timestamp);
				if (timeMillis < System.currentTimeMillis() && TimeUtils.timeInToday(timeMillis)) {
					timeMillis = TimeUtils.resetSecond(System.currentTimeMillis() + 900000L);
				}
				// Rebuilds the day list from the new timeMillis, which also moves its start when
				// the time is in the past.
				populateWheels();
				updateWheelColors();
			}
		});

		titleView = findViewById(R.id.title_view);
		noteView = findViewById(R.id.note_view);
		titleView.setText(reminder.N_TITLE);
		noteView.setText(reminder.N_NOTE);

		dayButton = findViewById(R.id.selected_day_button);
		repeatButton = findViewById(R.id.select_repeat_button);
		// Kept in a field so a tap in the repeat list can close the list through the same
		// listener.
		repeatButton.setOnClickListener(repeatToggleListener = new RepeatToggler());

		repeatList = findViewById(R.id.repeat_list);
		repeatList.setLayoutManager(new LinearLayoutManager(getContext()));
		repeatList.setHasFixedSize(true);
		repeatList.setAdapter(new RepeatAdapter());

		wheelToggle = findViewById(R.id.wheel_toggle);
		wheelToggleListener = new WheelToggleListener();


		wheelHolder = findViewById(R.id.wheel_holder);
		// Hidden at first; opened by the time toggle or the day button.
		wheelHolder.setVisibility(View.GONE);

		dateWheel = findViewById(R.id.date_wheel);
		hourWheel = findViewById(R.id.hour_wheel);
		minuteWheel = findViewById(R.id.minute_wheel);
		ampmWheel = findViewById(R.id.ampm_wheel);

		dateWheel.setVisibleItemCount(3);
		hourWheel.setVisibleItemCount(3);
		minuteWheel.setVisibleItemCount(3);
		ampmWheel.setVisibleItemCount(3);

		dateWheel.setCyclic(false);
		dateWheel.setTypeface(MainApplication.font);
		dateWheel.setSelectedItemTypeface(MainApplication.fontBold);
		dateWheel.setOnItemSelectedListener(this);

		hourWheel.setPadding(20);
		hourWheel.setTypeface(MainApplication.font);
		hourWheel.setSelectedItemTypeface(MainApplication.fontBold);
		hourWheel.setOnItemSelectedListener(this);

		minuteWheel.setPadding(20);
		minuteWheel.setTypeface(MainApplication.font);
		minuteWheel.setSelectedItemTypeface(MainApplication.fontBold);
		minuteWheel.setOnItemSelectedListener(this);

		ampmWheel.setPadding(20);
		ampmWheel.setTypeface(MainApplication.font);
		ampmWheel.setOnItemSelectedListener(this);
		ampmWheel.setSelectedItemTypeface(MainApplication.fontBold);
		ampmWheel.setCyclic(false);
		// The AM/PM wheel is only needed in 12-hour mode.
		if (MainApplication.is24HourFormat()) {
			ampmWheel.setVisibility(View.GONE);
		}
		// Created here, before populateWheels runs, because it clears them first.
		hourLabels = new ArrayList();
		minuteLabels = new ArrayList();
		dayLabels = new ArrayList();
		dayMillis = new ArrayList();
		ampmLabels = new ArrayList();

		// Maps the stored preference index 0, 1 or 2 to a minute step of 1, 5 or 10.
		switch (MainApplication.getPreferences().getInt("step_scroll_time", 0)) {
			case 0:
				minuteStep = 1;
				break;
			case 1:
				minuteStep = 5;
				break;
			case 2:
				minuteStep = 10;
				break;
		}
		populateWheels();
		dateWheel.setData(dayLabels);
		hourWheel.setData(hourLabels);
		minuteWheel.setData(minuteLabels);
		ampmWheel.setData(ampmLabels);

		ToggleButton importantView = findViewById(R.id.important_toggle);
		importantView.setChecked(important);
		importantView.setOnCheckedChangeListener(new ImportantCheckListener());

		// Needs wheels with data, because it reads them back through readSelectedTime;
		// updateTimeRow(false) then shows or hides the repeat row without animation.
		initTimeState();
		updateTimeRow(false);

		// A reminder with no title opens with the keyboard on the title field.
		if (TextUtils.isEmpty(reminder.N_TITLE)) {
			Utils.showSoftInput(titleView);
		}
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		doneClickListener = new DoneClickListener();
		findViewById(R.id.button_done).setOnClickListener(doneClickListener);

		// Clears any notification shown for this reminder while it is being edited.
		MainApplication.cancelNotification(reminder);
	}


	/**
	 * Scales the current activity's content down before showing; dismiss scales it back up.
	 */
	@Override
	public void show() {
		if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ActivityInterceptor) {
			((ActivityInterceptor)MainApplication.getCurrentActivity()).scaleContentDown();
		}
		super.show();
	}

	/**
	 * Caches the views of one repeat-option row inflated from layout_context_view.
	 */
	private static class RepeatViewHolder extends RecyclerView.ViewHolder {

		private TextViewFont titleText;
		private ImageView icon;
		private ImageView checkIcon;
		private View contentHolder;

		public RepeatViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.title_view);
			icon = itemView.findViewById(R.id.context_icon_view);
			checkIcon = itemView.findViewById(R.id.context_check_view);
			contentHolder = itemView.findViewById(R.id.content_holder);
		}
	}


	/**
	 * Six fixed repeat options whose check state starts from the reminder's stored rule; Never is
	 * also checked when that rule is empty.
	 */
	private class RepeatAdapter extends RecyclerView.Adapter {

		private final ArrayList options = new ArrayList();

		public RepeatAdapter() {
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_NEVER, MainApplication.getResourceString(R.string.never), TextUtils.equals(reminder.N_RRULE, MainApplication.R_NEVER) || TextUtils.isEmpty(reminder.N_RRULE)));
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_EVERY_DAY, MainApplication.getResourceString(R.string.every_day), TextUtils.equals(reminder.N_RRULE, MainApplication.R_EVERY_DAY)));
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_EVERY_WORK_DAY, MainApplication.getResourceString(R.string.every_work_day), TextUtils.equals(reminder.N_RRULE, MainApplication.R_EVERY_WORK_DAY)));
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_EVERY_WEEK, MainApplication.getResourceString(R.string.every_week), TextUtils.equals(reminder.N_RRULE, MainApplication.R_EVERY_WEEK)));
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_EVERY_MONTH, MainApplication.getResourceString(R.string.every_month), TextUtils.equals(reminder.N_RRULE, MainApplication.R_EVERY_MONTH)));
			options.add(new ContextMenuPopup.MenuItem(MainApplication.R_EVERY_YEAR, MainApplication.getResourceString(R.string.every_year), TextUtils.equals(reminder.N_RRULE, MainApplication.R_EVERY_YEAR)));
		}

		public void bindItem(RepeatViewHolder holder, final int position) {
			final ContextMenuPopup.MenuItem item = (ContextMenuPopup.MenuItem) options.get(position);

			holder.icon.setVisibility(View.GONE);
			holder.titleText.setText(item.title);
			holder.checkIcon.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
			holder.contentHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Exactly one option stays checked. Tapping the checked option unchecks it,
					// and the choice falls back to the first option, Never.
					boolean checked = !item.checked;
					// Clears every check first so that at most the tapped option stays checked.
					for (ContextMenuPopup.MenuItem option : (ArrayList<ContextMenuPopup.MenuItem>) options)
						option.checked = false;
					item.checked = checked;

					if (item.checked) {
						rrule = item.key;
						repeatTitle.setText(item.title);
					} else {
						((ContextMenuPopup.MenuItem) options.get(0)).checked = true;
						rrule = ((ContextMenuPopup.MenuItem) options.get(0)).key;
						repeatTitle.setText(((ContextMenuPopup.MenuItem) options.get(0)).title);
					}

					// Redraws all rows so the check marks match the new state.
					notifyDataSetChanged();

					// After 300 ms the toggler is called with no view; the list is visible here,
					// so this collapses it once the new check has been seen.
					repeatList.postDelayed(new Runnable() {
						@Override
						public void run() {
							repeatToggleListener.onClick(null);
						}
					}, 300);
				}
			});
		}

		@Override
		public RepeatViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
			return new RepeatViewHolder(
				LayoutInflater.from(getContext()).inflate(R.layout.layout_context_view, parent, false)
			);
		}

		@Override
		public int getItemCount() {
			return options.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((RepeatViewHolder) holder, position);
		}


	}

	/**
	 * Serves as both the time on/off toggle handler and the day button's click handler, which only
	 * opens or closes the wheel panel.
	 */
	private class WheelToggleListener implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			Utils.hideSoftInput(titleView);

			if (checked) {
				selectedDayView.setVisibility(View.VISIBLE);
				dayButton.setOnClickListener(this);

				if (!wheelExpanded) {
					Utils.expandWithCache(wheelHolder, null);
					wheelExpanded = true;
				}
				// Turning the time on takes the time the wheels already show.
				timeMillis = readSelectedTime();
			} else {
				selectedDayView.setVisibility(View.GONE);
				dayButton.setOnClickListener(null);
				// Passing null to setOnClickListener still leaves a view clickable, so
				// clickability is turned off explicitly.
				dayButton.setClickable(false);

				if (wheelExpanded) {
					Utils.collapseWithCache(wheelHolder, null);
					wheelExpanded = false;
				}
			}

			// The repeat row follows the toggle, with animation.
			updateTimeRow(true);
		}

		@Override
		public void onClick(View view) {
			Utils.hideSoftInput(titleView);

			if (wheelExpanded) {
				Utils.collapseWithCache(wheelHolder, null);
			} else {
				Utils.expandWithCache(wheelHolder, null);
			}
			wheelExpanded = !wheelExpanded;
		}

	}

	/**
	 * Keeps the importance flag in a field until Done copies it onto the reminder.
	 */
	private class ImportantCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			important = isChecked;
		}
	}

	/**
	 * Expands the repeat list to 150 dp or collapses it, going by its visibility; the clicked view
	 * is not used, so a null view works too.
	 */
	private class RepeatToggler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (repeatList.getVisibility() == View.GONE) {
				Utils.expandWithCache(repeatList, Utils.dpToPx(150.0F), null, Utils.EXPAND_DURATION);
			} else {
				Utils.collapseWithCache(repeatList, null);
			}
		}
	}

	/**
	 * A toggle that is off stores 0 in both time fields, meaning no time; otherwise the chosen
	 * time is saved with seconds cleared. The reschedule callback runs only for a non-empty title,
	 * but the dialog closes either way.
	 */
	private class DoneClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (wheelToggle.isChecked()) {
				reminder.N_TIME = TimeUtils.resetSecond(timeMillis);
				reminder.N_ORIGIN_TIME = reminder.N_TIME;
			} else {
				reminder.N_TIME = 0;
				reminder.N_ORIGIN_TIME = 0;
			}
			reminder.N_TITLE = titleView.getText().toString();
			reminder.N_RRULE = rrule;
			reminder.N_NOTE = noteView.getText().toString();
			reminder.N_IMPORTANT = important;
			if (!TextUtils.isEmpty(reminder.N_TITLE)) {
				doneListener.onReschedule();
			}
			dismiss();
		}
	}

	/**
	 * Called after the reminder's fields have been updated with the dialog's values.
	 */
	public interface OnRescheduleListener {
		void onReschedule();

	}

}
