/*
 * Shows a 24-hour time picker inside the shared date_time_controller dialog layout, with the date
 * picker hidden and an optional camera button and image strip. newInstance stores the starting
 * time and image flag as arguments; onCreateDialog reads the time as HH:mm, falling back to the
 * current time, and mirrors every picker change into one Calendar. Pressing Set formats that
 * Calendar as HH:mm and hands it to the OnTimeSelectedListener before dismissing, while Cancel
 * just dismisses. Listeners are set through the setters, and onStart lets displayImagesDialog fill
 * the image layout found during dialog creation.
 */
package scm.android.fragments;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import scm.android.activity.R;

/**
 * A dialog fragment which displays a TimePicker Dialog for getting time
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Receives the chosen time; when it is not set, Set shows "Time not set." instead.
     */
    OnTimeSelectedListener tListener;
    public DateTimePickerFragment.OnCameraClickListener clickListener;
    public DateTimePickerFragment.IDisplayImagesDialog displayImagesDialog;
    /**
     * A linear layout usually position below all widgets to display images files
     */
    LinearLayout imagesDisplay;

    public DateTimePickerFragment.IDisplayImagesDialog getDisplayImagesDialog() {
        return displayImagesDialog;
    }

    /**
     * Sets new IDisplayImagesDialogDisplay and is used to update
     * the UI when view is created.
     *
     * @param displayImagesDialog
     */
    public void setDisplayImagesDialog(
            DateTimePickerFragment.IDisplayImagesDialog displayImagesDialog) {
        this.displayImagesDialog = displayImagesDialog;
    }

    public void setClickListener(DateTimePickerFragment.OnCameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The time and flag travel as fragment arguments and are read back in onCreateDialog.
     */
    public static TimePickerFragment newInstance(String time, boolean imgFlag) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putString("time", time);
        args.putBoolean("ImageFlag", imgFlag);
        f.setArguments(args);
        return f;
    }

    public void settListener(OnTimeSelectedListener tListener) {
        this.tListener = tListener;
    }

    /**
     * imagesDisplay is assigned in onCreateDialog, so the images are only drawn once the dialog
     * exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        //when dialog is created we have to use this method to stay displayed all files to the dialog
        if (imagesDisplay != null && displayImagesDialog != null)
            displayImagesDialog.displayImages(imagesDisplay);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Times are parsed and formatted as 24-hour HH:mm; a null, empty or literal "null"
        // argument becomes the current time, such as "14:05".
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dTime = getArguments().getString("time");
        final Calendar cal = Calendar.getInstance();
        if (dTime == null || dTime.equalsIgnoreCase("null") || dTime.equalsIgnoreCase(""))
            dTime = formatter.format(cal.getTime());
        Date date = null;
        try {
            date = formatter.parse(dTime);
        } catch (ParseException ignored) {
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_time_controller);

        TextView dateTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dateTitle.setText("Select Time");
        imagesDisplay = (LinearLayout) dialog.findViewById(R.id.imagesDisplayLayout);

        DatePicker dp = (DatePicker) dialog.findViewById(R.id.dateSelect);
        dp.setVisibility(View.GONE);
        ImageView cameraBtn = (ImageView) dialog
                .findViewById(R.id.dialogCamera);
        // A true ImageFlag hides the camera button; the click listener is attached only if it was
        // set before the dialog is created.
        if (getArguments().getBoolean("ImageFlag"))
            cameraBtn.setVisibility(View.GONE);
        if (clickListener != null)
            cameraBtn.setOnClickListener(clickListener);
        TimePicker tp = (TimePicker) dialog.findViewById(R.id.timeSelect);
        Button setBtn = (Button) dialog.findViewById(R.id.dateTimeSet);
        Button cancelBtn = (Button) dialog.findViewById(R.id.dateTimeCancel);
        setBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception while formatting or calling the listener, including a missing
                // listener, shows a short toast instead; the dialog is dismissed either way.
                try {
                    SimpleDateFormat formatter = new
                            SimpleDateFormat("HH:mm", Locale
                            .getDefault());
                    String strdate = formatter.format(cal.getTime());
                    tListener.onTimeSelected(strdate);
                } catch (Exception ignored) {
                    Toast.makeText(getActivity(), "Time not set.", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tp.setIs24HourView(true);
        // A starting time of "09:30" puts the picker and the Calendar at 9 and 30, so pressing Set
        // unchanged returns "09:30".
        tp.setCurrentHour(date.getHours());
        tp.setCurrentMinute(date.getMinutes());
        // keep the selected time in sync with the initially displayed time
        cal.set(Calendar.HOUR_OF_DAY, date.getHours());
        cal.set(Calendar.MINUTE, date.getMinutes());
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {

                // Only hour and minute change; the Calendar's date stays today's, and only HH:mm
                // is formatted.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
            }
        });

        return dialog;
    }

    /**
     * interface for hosting fragment to implement so that the updated time can
     * be received
     */
    public interface OnTimeSelectedListener {
        /**
         * This method will be implemented by the hosting fragment and used to
         * display the selected time
         *
         * @param time selected time
         */
        void onTimeSelected(String time);
    }
}
