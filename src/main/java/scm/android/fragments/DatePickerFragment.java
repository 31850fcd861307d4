/*
 * Shows a date-only dialog, built from the shared date-and-time layout with its time picker
 * hidden, and reports the chosen day as yyyy-MM-dd text. newInstance puts the start date and an
 * image flag into the arguments. onCreateDialog reads them and seeds a Calendar and the picker.
 * The picker's change listener writes into that same Calendar, which the Set button formats and
 * hands to dListener. The camera listener is read only while the dialog is built, so it must be
 * set first; onStart then passes the dialog's image layout to displayImagesDialog.
 */
package scm.android.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import scm.android.activity.R;

public class DatePickerFragment extends DialogFragment {

	public String dateString;
	OnDateSelectedListener dListener;
	LinearLayout imagesDisplay;
	public DateTimePickerFragment.OnCameraClickListener clickListener;
	public DateTimePickerFragment.IDisplayImagesDialog displayImagesDialog;

	public DateTimePickerFragment.IDisplayImagesDialog getDisplayImagesDialog() {
		return displayImagesDialog;
	}

	public void setDisplayImagesDialog(
			DateTimePickerFragment.IDisplayImagesDialog displayImagesDialog) {
		this.displayImagesDialog = displayImagesDialog;
	}

	/**
	 * @param clickListener
	 *            the clickListener to set
	 */
	public void setClickListener(DateTimePickerFragment.OnCameraClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onStart() {
		super.onStart();
		// imagesDisplay is assigned in onCreateDialog, which runs before onStart, so the callback
		// receives the layout of the dialog being shown.
		if (imagesDisplay != null)
			if (displayImagesDialog != null) {
				displayImagesDialog.displayImages(imagesDisplay);
			}
	}

	public interface OnDateSelectedListener {
		public void onDateSelected(String date);
	}

	public void setdListener(OnDateSelectedListener dListener) {
		this.dListener = dListener;
	}

	/**
	 * A true imgFlag hides the camera icon in the dialog.
	 */
	public static DatePickerFragment newInstance(String date, boolean imgFlag) {
		DatePickerFragment d = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putString("date", date);
		args.putBoolean("ImageFlag", imgFlag);
		d.setArguments(args);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dateString = getArguments().getString("date");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		// The literal text null, or an empty argument, is replaced by today's date in the same
		// pattern.
		if (dateString.equalsIgnoreCase("null")
				|| dateString.equalsIgnoreCase("")) {
			Date date = new Date();
			dateString = formatter.format(date);
		}
		final Calendar cal = Calendar.getInstance();
		// If the text does not fit yyyy-MM-dd, the exception is dropped and cal stays at the
		// current moment.
		try {
			cal.setTime(formatter.parse(dateString));
		} catch (Exception e) {
		}

		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time_controller);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		dialogTitle.setText("Select Date");
		imagesDisplay = (LinearLayout) dialog
				.findViewById(R.id.imagesDisplayLayout);
		DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dateSelect);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timeSelect);
		timePicker.setVisibility(View.GONE);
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
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					// cal carries the picker's latest day. Only year, month and day reach the
					// output, so its time of day does not matter. Any exception here is caught,
					// and the dialog still closes.
					dListener.onDateSelected(simpleDateFormat.format(cal
							.getTime()));
				} catch (Exception e) {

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

		// Calendar.MONTH and the DatePicker both count months from zero, so values pass through
		// unchanged in both directions.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DATE, dayOfMonth);
					}
				});

		return dialog;
	}
}
