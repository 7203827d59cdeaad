/*
 * Dialog for picking one date and time, set up through its Builder and shown with the
 * FragmentManager given there. onCreateView seeds the DatePicker and TimePicker from the initial
 * date, or from now, and applies min and max as date limits. onClick dismisses the dialog, then
 * reports either the clamped chosen moment or a cancel to the listener. Every setting must be made
 * before show, because the settings are read only when the view is created.
 */
package com.ralvotia.realty.dateselect;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralvotia.realty.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框：上面选日期，下面选时间；min/max 限定可选的范围
 */
public class SlideDateTimePicker extends DialogFragment implements View.OnClickListener {
	private FragmentManager fm;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private boolean is24HourTime;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_date_time_picker, container, false);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// DatePicker limits only the day; the chosen time of day is clamped later in onClick.
		if (minDate != null) {
			datePicker.setMinDate(minDate.getTime());
		}
		if (maxDate != null) {
			datePicker.setMaxDate(maxDate.getTime());
		}
		Calendar c = Calendar.getInstance();
		if (initialDate != null) {
			c.setTime(initialDate);
		}
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(is24HourTime);
		// Uses HOUR_OF_DAY (0-23) whether or not the view is 24-hour; TimePicker handles the AM/PM
		// display.
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		view.findViewById(R.id.okButton).setOnClickListener(this);
		view.findViewById(R.id.cancelButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.okButton) {
			Calendar c = Calendar.getInstance();
			// clear() zeroes seconds and milliseconds, so the result has minute precision only:
			// picking 14:30 gives 14:30:00.000.
			c.clear();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			Date date = c.getTime();
			// 选中的时刻也不超出范围
			if (minDate != null && date.before(minDate)) {
				// If the minimum is today at 10:15 and the user picks today at 09:00, the minimum
				// itself is reported.
				date = minDate;
			}
			if (maxDate != null && date.after(maxDate)) {
				date = maxDate;
			}
			listener.onDateTimeSet(date);
		} else {
			listener.onDateTimeCancel();
		}
	}

	public void show() {
		show(fm, "SlideDateTimePicker");
	}

	/**
	 * The Builder writes straight into one picker instance, and build returns that same instance,
	 * so each Builder yields only one dialog.
	 */
	public static class Builder {
		private SlideDateTimePicker picker = new SlideDateTimePicker();

		public Builder(FragmentManager fm) {
			picker.fm = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			picker.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			picker.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			picker.minDate = minDate;
			return this;
		}

		public Builder setMaxDate(Date maxDate) {
			picker.maxDate = maxDate;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			picker.is24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return picker;
		}
	}
}
