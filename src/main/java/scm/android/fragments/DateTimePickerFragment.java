/*
 * Shows a date-and-time dialog and reports the chosen moment as yyyy-MM-dd HH:mm text. getInstance
 * stores the start text and an image flag as arguments. onCreateDialog parses the start text and
 * seeds both pickers, whose change listeners write into one shared Calendar. The Set button
 * formats that Calendar for listener and then dismisses. The camera click listener is attached
 * only during dialog creation, and onStart hands the dialog's image layout to displayImagesDialog;
 * the nested callback interfaces are also used by DatePickerFragment.
 */
package scm.android.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import scm.android.activity.R;

@SuppressLint("SimpleDateFormat")
public class DateTimePickerFragment extends DialogFragment {
	public static final String SELECT_DATE_FORMAT = "yyyy-MM-dd HH:mm:00";
	/**
	 * Used both to parse the incoming text and to format the result, so a start value such as
	 * 14:05 comes back in the same shape.
	 */
	public static final String REQ_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public String selectedDateTime = "";
	public onDateTimeSelectedListener listener;
	public OnCameraClickListener clickListener;
	LinearLayout imagesDisplay;
	public IDisplayImagesDialog displayImagesDialog;

	/**
	 * @param clickListener
	 *            the clickListener to set
	 */
	public void setClickListener(OnCameraClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public IDisplayImagesDialog getDisplayImagesDialog() {
		return displayImagesDialog;
	}

	public void setDisplayImagesDialog(IDisplayImagesDialog displayImagesDialog) {
		this.displayImagesDialog = displayImagesDialog;
	}

	public static DateTimePickerFragment getInstance(String dateTime,
			boolean imgFlag) {
		DateTimePickerFragment fragment = new DateTimePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("dateTime", dateTime);
		bundle.putBoolean("ImageFlag", imgFlag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (imagesDisplay != null)
			if (displayImagesDialog != null) {
				displayImagesDialog.displayImages(imagesDisplay);
			}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		Date date = null;
		// A missing or empty argument, or text that does not parse, yields the current time.
		try {
			date = getDate(getArguments().getString("dateTime", ""));
		} catch (ParseException e) {
			date = cal.getTime();
		}
		if (date == null) {
			return null;
		}
		cal.setTime(date);
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_controller);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		imagesDisplay = (LinearLayout) dialog
				.findViewById(R.id.imagesDisplayLayout);
		dialogTitle.setText("Select Date and Time");
		// cal1 is the same object as cal. Every picker listener and the submit handler read or
		// change this one Calendar.
		final Calendar cal1 = cal;
		DatePicker datePicker = (DatePicker) dialog
				.findViewById(R.id.dateSelect);
		TimePicker timePicker = (TimePicker) dialog
				.findViewById(R.id.timeSelect);
		ImageView dialogCamera = (ImageView) dialog
				.findViewById(R.id.dialogCamera);
		boolean imageFlag = getArguments().getBoolean("ImageFlag");
		if (imageFlag) {
			dialogCamera.setVisibility(View.GONE);
		}
		if (clickListener != null)
			dialogCamera.setOnClickListener(clickListener);
		Button submit = (Button) dialog.findViewById(R.id.dateTimeSet);
		Button cancel = (Button) dialog.findViewById(R.id.dateTimeCancel);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getDate(Calendar) only formats, so the ParseException branch exists only to
					// satisfy its declared exception.
					listener.onDateTimeSelected(getDate(cal1));
				} catch (ParseException e) {

				}
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						cal1.set(Calendar.YEAR, year);
						cal1.set(Calendar.MONTH, monthOfYear);
						cal1.set(Calendar.DATE, dayOfMonth);
					}
				});
		// In 24-hour mode, hour values 0 to 23 from the parsed start show unchanged. Seconds in
		// cal1 are never shown, and the output pattern drops them.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(date.getHours());
		timePicker.setCurrentMinute(date.getMinutes());
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Only hour and minute change here; the date listener above keeps the date part.
				cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal1.set(Calendar.MINUTE, minute);
			}
		});

		return dialog;
	}

	/**
	 * Formats with zero-padded fields, so hour 9 and minute 7 give 09:07 after the date.
	 */
	private String getDate(Calendar calendar) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(REQ_DATE_FORMAT);
		return simpleDateFormat
				.format(calendar.getTime());
	}

	/**
	 * TextUtils.isEmpty treats null and empty alike, and both give the current time. Other text
	 * must start with the yyyy-MM-dd HH:mm pattern, or ParseException is thrown. This parse call
	 * ignores any characters after the minutes.
	 */
	private Date getDate(String dateTime) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(REQ_DATE_FORMAT);
		if (!TextUtils.isEmpty(dateTime)) {
			return simpleDateFormat.parse(dateTime);
		}
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	public void setListener(onDateTimeSelectedListener listener) {
		this.listener = listener;
	}

	public interface onDateTimeSelectedListener {
		public void onDateTimeSelected(String dateTime);
	}

	/**
	 * Called from onStart with the dialog's images layout, after the dialog's content view has
	 * been set.
	 */
	public interface IDisplayImagesDialog {
		public void displayImages(LinearLayout imagesDisplay);
	}

	/**
	 * Adds nothing to View.OnClickListener. The narrower type lets setClickListener accept only
	 * camera handlers, which are attached directly to the icon.
	 */
	public interface OnCameraClickListener extends View.OnClickListener {

	}
}
