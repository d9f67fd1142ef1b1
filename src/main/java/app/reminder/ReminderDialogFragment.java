/*
 * Shows a dialog to create a new reminder or to edit or delete an existing one; which mode applies
 * depends on whether newInstance received a reminder. onCreateDialog inflates the layout and, in
 * edit mode, wraps it in an AlertDialog whose Done button reports changes, while onCreateView
 * binds the widgets and prefills them from the reminder. Tapping the date or time row opens a
 * picker, and its result comes back through onActivityResult into reminderDate, reminderHour and
 * reminderMinute, which are combined when saving. Every create, update and delete goes to the
 * hosting context, which onAttach requires to implement ReportCallbacks.
 */
package app.reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.datetime.DateTimePickerDialogFragment;
import app.datetime2.TimePickerFragment;
import app.dialogs.DialogHelper;
import app.form3.ItemNotification;
import app.listeners.ReportCallbacks;
import compat.ColorUtils;
import app.util.DateUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class ReminderDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Null means create mode; otherwise this is the reminder being edited, restored from the
     * fragment arguments in onCreateDialog.
     */
    private ItemNotification reminderItem;
    private ReportCallbacks actions;
    private View rootView;
    private EditText messageEditText;
    private TextView timeTextView;
    private TextView dateTextView;
    private CheckBox onDeviceCheckBox;
    private CheckBox emailCheckBox;
    /**
     * Null until a date is picked in create mode, and the save button checks for this.
     * reminderHour and reminderMinute start at 0, so a time that was never picked counts as
     * midnight.
     */
    private Date reminderDate;
    private int reminderHour;
    private int reminderMinute;
    /**
     * Original date of the reminder being edited; both pickers open on it in edit mode.
     */
    private Date initialDate;

    /**
     * Passing null gives a create-mode dialog. The reminder is stored as a serializable argument
     * so it survives the fragment being recreated.
     */
    public static ReminderDialogFragment newInstance(ItemNotification reminder) {
        ReminderDialogFragment dialogFragment = new ReminderDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("reminderItem", reminder);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    private void updateDialogSize() {
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                Point size = new Point();
                if (dialogWindow.getWindowManager() != null) {
                    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
                    // Takes 75% of the display in each direction, truncated to int; for example, a
                    // 1080 by 1920 display gives an 810 by 1440 window.
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);
                    dialogWindow.setLayout(width, height);
                    dialogWindow.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            reminderItem = (ItemNotification) getArguments().getSerializable("reminderItem");
        }
        // Inflated before the mode is chosen so the field is set in both modes; onCreateView then
        // reuses it instead of inflating again.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_registry_form_reminder, null);
        // Create mode keeps the plain dialog from the superclass, whose content is the view
        // returned by onCreateView. It has no Done or Cancel buttons, so saving goes through
        // reminder_button instead.
        if (reminderItem == null) {
            String title = getString(R.string.set_reminder);
            dialog.setTitle(title);
            if (dialog.getWindow() != null)
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                .setView(rootView)
                .setTitle(getString(R.string.edit_reminder))
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Fallback text sent when the message field is empty, the same text
                        // saveReminder uses.
                        String messageText = "A reminder was set, no message was left";
                        if (messageEditText != null) {
                            if (!messageEditText.getText().toString().isEmpty()) {
                                messageText = messageEditText.getText().toString();
                            }
                        }
                        // Sends the current widget and picker values, so fields the user left
                        // alone are resent as they were prefilled.
                        actions.updateReminder(reminderItem, messageText, DateUtils.combine(reminderDate, reminderHour, reminderMinute), onDeviceCheckBox.isChecked(), emailCheckBox.isChecked());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return alertDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous date or time in place.
        if (resultCode != Activity.RESULT_OK)  return;
        // Codes 0 and 1 match the ones passed to setTargetFragment for the date and time pickers
        // in onClick. A missing hour or minute extra reads as 0.
        if (requestCode == 0) {
            reminderDate = (Date) data.getSerializableExtra("snagmaster.date");
            showDate(reminderDate);
        } else if (requestCode == 1) {
            reminderHour = data.getIntExtra("snagmasterAudit.time.hour", 0);
            reminderMinute = data.getIntExtra("snagmasterAudit.time.minute", 0);
            showTime(reminderHour, reminderMinute);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement ReportCallbacks; otherwise attaching fails at once with a
            // ClassCastException, not later when a reminder is saved.
            actions = (ReportCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HubReminderActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated here only when onCreateDialog has not already set it, so the widgets bound
        // below belong to the same view tree the dialog was built with.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_registry_form_reminder, container, false);
        }

        messageEditText = rootView.findViewById(R.id.reminder_message_edit_text);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.date_relative_layout);
        relativeLayout.setOnClickListener(this);
        dateTextView = rootView.findViewById(R.id.date_text_view);
        relativeLayout = rootView.findViewById(R.id.time_relative_layout);
        relativeLayout.setOnClickListener(this);
        onDeviceCheckBox = rootView.findViewById(R.id.reminder_on_device_checkbox);
        timeTextView = rootView.findViewById(R.id.time_text_view);
        emailCheckBox = rootView.findViewById(R.id.reminder_via_email_checkbox);
        Button button = rootView.findViewById(R.id.reminder_button);
        button.setOnClickListener(this);
        if (reminderItem != null) {
            // Kept apart from reminderDate so the pickers keep opening on the original value even
            // after the user picks a new one.
            initialDate = DateUtils.fromTimestamp(reminderItem.getDate().getTime());
            if (reminderItem.getMessage() != null) {
                messageEditText.setText(reminderItem.getMessage());
                messageEditText.setSelection(reminderItem.getMessage().length());
            }
            reminderDate = initialDate;
            showDate(reminderDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            // Hour and minute come from the stored date, so pressing Done without opening the time
            // picker keeps the original time.
            reminderHour = calendar.get(Calendar.HOUR_OF_DAY);
            reminderMinute = calendar.get(Calendar.MINUTE);
            showTime(reminderHour, reminderMinute);

            // In edit mode the same button deletes instead of saving, and is shown in red.
            button.setText(R.string.delete_reminder);
            button.setTextColor(ColorUtils.getColor(requireContext(), R.color.red));
            onDeviceCheckBox.setChecked(reminderItem.isLocalNotification());
            emailCheckBox.setChecked(reminderItem.isSendEmail());
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.date_relative_layout) {
            // The date picker opens on today in create mode and on the reminder's original date in
            // edit mode.
            Date today = new Date();
            if (reminderItem != null) {
                today = initialDate;
            }
            DateTimePickerDialogFragment dateTimePickerDialogFragment = DateTimePickerDialogFragment
                    .newInstance(getString(R.string.reminder_date), today);
            dateTimePickerDialogFragment.setTargetFragment(ReminderDialogFragment.this, 0);
            if (getFragmentManager() != null) {
                dateTimePickerDialogFragment.show(getFragmentManager(), "dateDialog");
            }
        }
        if (view.getId() == R.id.time_relative_layout) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // In create mode the time picker opens one hour from now; for example, at 14:20 it
            // starts at 15:20.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            Date oneHourFromNow = calendar.getTime();
            if (reminderItem != null) {
               oneHourFromNow = initialDate;
            }
            TimePickerFragment timePickerFragment =
                    TimePickerFragment.newInstance(getString(R.string.reminder_time), oneHourFromNow);
            timePickerFragment.setTargetFragment(ReminderDialogFragment.this, 1);
            if (getFragmentManager() != null) {
                timePickerFragment.show(getFragmentManager(), "timeDialog");
            }
        }
        if (view.getId() == R.id.reminder_button) {
            if (reminderItem == null) {
                // A date is required; without one nothing is saved and an error message is shown.
                if (reminderDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(DateUtils.combine(reminderDate, reminderHour, reminderMinute));
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // Hour and minute are read back from the combined date. 00:00 is also what a
                    // never-picked time gives, so the user must confirm it before saving.
                    if (hour == 0  &&  minute == 0) {
                        DialogHelper.showTwoButtonDialog(getContext(), "Warning", "Is the reminder time correct 00:00", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                    saveReminder();
                                }
                            }
                        }, "Yes", "Cancel");
                    } else {
                        saveReminder();
                    }
                } else {
                    DialogHelper.showMessage(getContext(), "ERROR", "date and time are required");
                }
            } else {
                // Deletes at once, without confirmation, and closes the dialog.
                actions.deleteReminder(reminderItem);
                dismiss();
            }
        }
    }

    private void saveReminder() {
        // At least one delivery channel must be ticked; otherwise the dialog stays open with an
        // error.
        if (!onDeviceCheckBox.isChecked()  &&  !emailCheckBox.isChecked()) {
            DialogHelper.showMessage(getContext(), "ERROR", "A reminder must be set either on device, via email, or both");
        } else {
            String messageText = "A reminder was set, no message was left";
            if (messageEditText != null) {
                if (!messageEditText.getText().toString().isEmpty()) {
                    messageText = messageEditText.getText().toString();
                }
            }
            actions.createReminder(messageText, DateUtils.combine(reminderDate, reminderHour, reminderMinute), onDeviceCheckBox.isChecked(), emailCheckBox.isChecked());
            dismiss();
        }

    }

    private void showDate(Date date) {
        String dateString;
        // Dates on the current day show as "Today". Other dates show the full weekday, month name,
        // two-digit day and four-digit year.
        if (DateUtils.isSameDay(date, new Date())) {
            dateString = "Today";
        } else {
            dateString = "On " + DateFormat.format("EEEE, MMMM dd, yyyy", date.getTime()).toString();
        }
        dateTextView.setText(dateString);
        dateTextView.setTextColor(ColorUtils.getColor(requireContext(), R.color.black));
    }

    private void showTime(int hour, int minute) {
        // Zero-pads both parts; for example, hour 9 and minute 5 show as "At 09:05".
        String time = "At " + String.format(Locale.getDefault(), "%02d", hour)
                + ":" + String.format(Locale.getDefault(), "%02d", minute);
        timeTextView.setText(time);
        timeTextView.setTextColor(ColorUtils.getColor(requireContext(), R.color.black));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the 75% size so the window follows a rotation.
        updateDialogSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialogSize();
    }
}
