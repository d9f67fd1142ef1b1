/*
 * Shows a date picker dialog that starts on a date passed in the arguments and, on "done", builds
 * a new date from the picked day plus the incoming time of day. newInstance stores the title and
 * date in the argument bundle, and onCreateDialog reads them back. onAttach must have set the
 * listener before the positive button fires. The result goes to the host through the listener and,
 * if one is set, to a target fragment through onActivityResult.
 */
package app.datetime;

import static android.app.Activity.RESULT_OK;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.listeners.DateView;
import app.util.DateUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class DateTimePickerDialogFragment extends DialogFragment {
    private DatePicker datePicker;

    private DateView listener;

        /**
         * Title and date go in the argument bundle rather than fields, because arguments survive
         * the fragment being recreated.
         */
        public static DateTimePickerDialogFragment newInstance(String title, Date date) {
                DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putSerializable("date", date);
                fragment.setArguments(args);
                return fragment;
            }

    /**
     * Delivers the chosen date to the target fragment, if there is one.
     */
    private void deliverDate(Date date) {
        // With no target fragment, only the host listener set in onAttach receives the date.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("snagmaster.date", date);
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_OK, intent);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
// Use the Builder class for convenient dialog construction
        String title;
        Date date;
        if (getArguments() != null) {
            title = getArguments().getString("title");
            date = (Date) getArguments().getSerializable("date");
        } else {
            title = "";
            date = null;
        }
        // A null date or the epoch (time zero) is treated as unset, so the picker opens on the
        // current date and time. Any other date is rebuilt through DateUtils.dateFromMillis from
        // its millisecond value.
        if (date==null||date.equals(new Date(0)))
            date = new Date();
        else
            date = DateUtils.dateFromMillis(date.getTime());
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH);
        int day = cal1.get(Calendar.DAY_OF_MONTH);
        // These are final so the anonymous click listener can capture them. The picker edits only
        // the day, so these carry the incoming time of day into the result.
        final int hour = cal1.get(Calendar.HOUR_OF_DAY);
        final int minute = cal1.get(Calendar.MINUTE);
        final int second = cal1.get(Calendar.SECOND);

        // Setting up the layout for the calendar view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View View = inflater.inflate(R.layout.fragment_date_picker, null);
        datePicker = View.findViewById(R.id.date_picker);
        // No change listener is passed; the picker's values are read only when "done" is pressed.
        datePicker.init(year, month, day, null);

        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setView(View)
                .setTitle(title)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int mYear = datePicker.getYear();
                        final int mMonth = datePicker.getMonth();
                        final int mDay = datePicker.getDayOfMonth();
                        // For example, an incoming 3 March 14:30:05 with 10 June picked gives 10
                        // June 14:30:05 in the default time zone. DatePicker months are zero-based
                        // like Calendar's, so they pass straight through.
                        Date calDate = new GregorianCalendar(mYear, mMonth, mDay, hour, minute, second).getTime();
                        // The host listener is notified first, then the target fragment.
                        listener.onDateSelected(calDate);
                        deliverDate(calDate);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        // Back presses and outside touches do not dismiss the dialog, so only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Called when the fragment gets attached; the host must implement the date listener.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DateView makes the cast fail at attach time, before
            // any button can be pressed; the exception is rethrown with the host's description.
            listener = (DateView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DateTimePickerListener");
        }
    }
}
