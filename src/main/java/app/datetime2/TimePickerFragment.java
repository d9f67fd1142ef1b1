/*
 * Shows a time picker dialog seeded from an optional Date argument and reports the chosen time in
 * two ways. The hosting activity, which must implement DateView, gets a full Date. A target
 * fragment, when one is set, gets hour and minute extras through onActivityResult. newInstance
 * stores the arguments, onAttach captures the activity, onCreateDialog reads the starting time,
 * and onTimeSet merges the pick into that time before notifying.
 */
package app.datetime2;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import app.listeners.DateView;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Base Date whose day, seconds and milliseconds survive when onTimeSet replaces only hour and
     * minute; it is the current time when no time argument was given.
     */
    private Date selectedTime;
    private DateView listener;

    public static TimePickerFragment newInstance(String title, Date time) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putSerializable("time", time);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Returns early when no target fragment was set, so a host with only an activity gets just the
     * DateView callback.
     */
    private void sendResult(int hour, int minute) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("snagmasterAudit.time.hour", hour);
        intent.putExtra("snagmasterAudit.time.minute", minute);
        getTargetFragment().onActivityResult(
                getTargetRequestCode(),
                Activity.RESULT_OK,
                intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        int hour;
        int minute;
        // Defaults to the current time; overwritten below when the "time" argument is present and
        // non-null.
        selectedTime = new Date();
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        if (getArguments() != null) {
            Date time = (Date) getArguments().getSerializable("time");
            if (time != null) {
                selectedTime = time;
                c = Calendar.getInstance();
                c.setTime(selectedTime);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
        }
        TimePickerDialog dialog = new TimePickerDialog(getContext(),
                this, hour, minute,
                DateFormat.is24HourFormat(getContext()));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Clears the dim flag so the screen behind the picker is not darkened.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time when the activity is not a DateView, so onTimeSet can call
            // listener without a check.
            listener = (DateView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DateTimePickerListener");
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        // Example: a starting time of 09:15:40 and a pick of 14:30 give the same day at 14:30:40,
        // because the Calendar starts from selectedTime and only two fields change.
        Calendar c = Calendar.getInstance();
        c.setTime(selectedTime);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        Date updatedTime = c.getTime();
        listener.onDateSelected(updatedTime);
        sendResult(hour, min);
    }

}
