/*
 * Shows a modal date and time dialog seeded from a Calendar. This object listens to both pickers,
 * so every change is written into a copy of that Calendar, and "设 置" hands the copy to the
 * caller's setEdtDateTime (AddRecordActivity or AddDataActivity). "取 消" leaves the caller's
 * Calendar as it was.
 */
package com.renlarex.chl.Exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.renlarex.chl.R;

import java.util.Calendar;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private Calendar m_calendar;
	private Activity activity;

	/**
	 * This activity inflates and hosts the dialog; the result goes to the act argument, which may
	 * be a different activity.
	 */
	DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps a copy of the caller's Calendar, and passing this to datePicker.init registers the
	 * date listener.
	 */
	private void init(DatePicker datePicker, TimePicker timePicker,
			Calendar calendar) {
		this.m_calendar = (Calendar) calendar.clone();
		datePicker.init(m_calendar.get(Calendar.YEAR),
				m_calendar.get(Calendar.MONTH),
				m_calendar.get(Calendar.DAY_OF_MONTH), this);
		// Set before the time listener is attached at setOnTimeChangedListener, so seeding does
		// not call onTimeChanged.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public void dateTimePicKDialog(final Activity act, Calendar calendar) {
		final LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		DatePicker datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		TimePicker timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		init(datePicker, timePicker, calendar);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("时间设置").setView(dateTimeLayout)
				.setPositiveButton("设 置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (act instanceof AddRecordActivity) {
							((AddRecordActivity) act)
									.setEdtDateTime(m_calendar);
						} else if (act instanceof AddDataActivity) {
							((AddDataActivity) act).setEdtDateTime(m_calendar);
						}
					}
				}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * 时间选择器重写时间听听事件
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		m_calendar.set(Calendar.MINUTE, minute);
	}

	/**
	 * 当日期选择器改变日期时触发该事件
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		m_calendar.set(Calendar.YEAR, year);
		// DatePicker months start at zero just like Calendar.MONTH, so the value is stored
		// unchanged.
		m_calendar.set(Calendar.MONTH, monthOfYear);
		m_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	}

}
