/*
 * Lets the user create, edit or delete one reminder from a dialog. Without a reminder argument it
 * uses the plain dialog, and its reminder button checks the picked date and time and then calls
 * actions.addReminder. When given a RegistryNotification it becomes an AlertDialog: its Done
 * button calls updateReminder, and the reminder button becomes a delete button. The date and time
 * come from separate picker fragments that target this fragment. Their results arrive in
 * onActivityResult and are stored in date, hour and minute, which DateUtils.combineDateAndTime
 * joins when the reminder is saved. The host activity must implement HistoryView.
 */
package app.attachments;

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

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.RegistryNotification;

import app.listeners.HistoryView;

import app.dialogs.DialogHelper;

import app.datetime.DateTimePickerDialogFragment;

import app.datetime2.TimePickerFragment;

import app.util.DateUtils;

import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

public class ReminderFragment extends DialogFragment implements View.OnClickListener
{
    private TextView dateTextView;
    private TextView timeTextView;
    private CheckBox deviceCheckBox;
    private EditText messageEditText;
    private CheckBox emailCheckBox;
    private View rootView;
    /**
     * Timestamp of the reminder being edited, set in onCreateView; both pickers also use it as
     * their default when editing.
     */
    private Date existingDate;
    /**
     * Null for a new reminder; when set, it switches the dialog type, the title, the button text
     * and the button action.
     */
    private RegistryNotification reminderItem;

    private HistoryView actions;

    /**
     * Stays null until a date is picked or an existing reminder is loaded; a new reminder cannot
     * be saved while it is null.
     */
    private Date date;
    /**
     * hour and minute stay 0 until a time is picked or loaded, which gives 00:00 when combined.
     */
    private int hour;
    private int minute;

    public ReminderFragment()
    {
    }

    /**
     * Pass null to create a reminder. The item goes in as Serializable so that it survives
     * fragment recreation.
     */
    public static ReminderFragment newInstance(RegistryNotification reminderItem)
    {
        ReminderFragment fragment = new ReminderFragment();
        Bundle args = new Bundle();
        args.putSerializable("reminderItem", reminderItem);
        fragment.setArguments(args);
        return fragment;
    }

    // Sizes the dialog to three quarters of the screen and centres it
    private void adjustWindowSize()
    {
        if (getDialog() != null)
        {
            Window window = getDialog().getWindow();
            if (window != null)
            {
                Point size = new Point();
                if (window.getWindowManager() != null)
                {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    private void saveReminder()
    {
        // At least one delivery channel must be ticked; otherwise an error is shown and the dialog
        // stays open.
        if (deviceCheckBox.isChecked() || emailCheckBox.isChecked())
        {
            String reminderMessage;

            if (messageEditText != null && !messageEditText.getText().toString().isEmpty())
            {
                reminderMessage = messageEditText.getText().toString();
            } else
            {
                // An empty or missing message is replaced by this default text, so the host always
                // receives a non-empty message.
                reminderMessage = "A reminder was set, no message was left";
            }

            actions.addReminder(reminderMessage, DateUtils.combineDateAndTime(date, hour, minute), deviceCheckBox.isChecked(), emailCheckBox.isChecked());
            // Dismissed only after addReminder returns, so the host has the new reminder before
            // the dialog closes.
            dismiss();
        } else
        {
            DialogHelper.showMessage(getActivity(), "ERROR", "A reminder must be set either on device, via email, or both");
        }
    }

    private void showDate(Date dateUpdated)
    {
        String textToDisplay;

        if (DateUtils.isSameDay(dateUpdated, new Date()))
        {
            textToDisplay = "Today";
        } else
        {
            // Any other day shows the full weekday, month name, two-digit day and four-digit year.
            textToDisplay = "On " + DateFormat.format("EEEE, MMMM dd, yyyy", dateUpdated.getTime()).toString();
        }

        dateTextView.setText(textToDisplay);
        dateTextView.setTextColor(ColorUtils.getColor(requireContext(), R.color.black));

    }

    private void showTime(int hour, int minute)
    {
        String textToDisplay;

        // Both parts are zero-padded to two digits; for example, hour 9 and minute 5 show "At
        // 09:05".
        textToDisplay = "At " + String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minute);

        timeTextView.setText(textToDisplay);
        timeTextView.setTextColor(ColorUtils.getColor(requireContext(), R.color.black));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (getArguments() != null)
        {
            // Read here because onCreateDialog runs before onCreateView, and both the dialog
            // choice and the view setup depend on reminderItem.
            reminderItem = (RegistryNotification) getArguments().getSerializable("reminderItem");
        }

        // Inflated without a parent so that the same view can be the AlertDialog's content;
        // onCreateView then reuses it instead of inflating again.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_registry_form_reminder, null);

        if (reminderItem == null)
        {
            dialog.setTitle(getString(R.string.set_reminder));
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            // For a new reminder the default dialog is returned, and its content is whatever
            // onCreateView returns.
            return dialog;
        } else
        {

            Dialog dialogEdit = new AlertDialog.Builder(requireContext())
                    .setView(rootView)
                    .setTitle(getString(R.string.edit_reminder))
                    .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            String reminderMessage;

                            // Same default-message rule as saveReminder.
                            if (messageEditText != null && !messageEditText.getText().toString().isEmpty())
                            {
                                reminderMessage = messageEditText.getText().toString();
                            } else
                            {
                                reminderMessage = "A reminder was set, no message was left";
                            }

                            // Done sends the current checkbox states as they are; the check for at
                            // least one channel that saveReminder applies is not made on this
                            // path.
                            actions.updateReminder(reminderItem, reminderMessage, DateUtils.combineDateAndTime(date, hour, minute), deviceCheckBox.isChecked(), emailCheckBox.isChecked());
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();

            if (dialogEdit.getWindow() != null)
            {
                dialogEdit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            return dialogEdit;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            // A cancelled picker leaves date, hour and minute unchanged.
            return;
        }

        // 0 is the date picker, 1 the time picker
        if (requestCode == 0)
        {
            date = (Date) data.getSerializableExtra("snagmaster.date");
            showDate(date);
        } else if (requestCode == 1)
        {
            // Missing extras fall back to 0, which shows and saves as 00:00.
            hour = data.getIntExtra("snagmasterAudit.time.hour", 0);
            minute = data.getIntExtra("snagmasterAudit.time.minute", 0);
            showTime(hour, minute);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            actions = (HistoryView) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement ReminderActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
        {
            // Normally rootView was already set in onCreateDialog, so this inflate runs only when
            // it is still null.
            rootView = inflater.inflate(R.layout.fragment_registry_form_reminder, container, false);
        }

        messageEditText = rootView.findViewById(R.id.reminder_message_edit_text);

        RelativeLayout dateRelLayout = rootView.findViewById(R.id.date_relative_layout);
        dateRelLayout.setOnClickListener(this);

        dateTextView = rootView.findViewById(R.id.date_text_view);

        RelativeLayout timeRelLayout = rootView.findViewById(R.id.time_relative_layout);
        timeRelLayout.setOnClickListener(this);

        deviceCheckBox = rootView.findViewById(R.id.reminder_on_device_checkbox);
        timeTextView = rootView.findViewById(R.id.time_text_view);
        emailCheckBox = rootView.findViewById(R.id.reminder_via_email_checkbox);

        Button reminderButton = rootView.findViewById(R.id.reminder_button);
        reminderButton.setOnClickListener(this);

        // Editing prefills the message, date, time and channel checkboxes, and turns the reminder
        // button into a red delete button.
        if (reminderItem != null)
        {
            existingDate = DateUtils.toDate(reminderItem.getDate().getTime());

            if (reminderItem.getMessage() != null)
            {
                messageEditText.setText(reminderItem.getMessage());
                // Puts the cursor after the existing message text.
                messageEditText.setSelection(reminderItem.getMessage().length());
            }

            date = existingDate;
            showDate(date);

            // Calendar splits the stored timestamp into a 24-hour hour and minute; for example,
            // 14:30 gives hour 14 and minute 30.
            Calendar c = Calendar.getInstance();
            c.setTime(existingDate);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            showTime(hour, minute);

            reminderButton.setText(R.string.delete_reminder);
            reminderButton.setTextColor(ColorUtils.getColor(requireContext(), R.color.red));
            deviceCheckBox.setChecked(reminderItem.isLocalNotification());
            emailCheckBox.setChecked(reminderItem.isSendEmail());
        }

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.date_relative_layout)
        {
            // A new reminder opens the picker on the current date; an edit opens it on the stored
            // date.
            Date defaultDate = new Date();

            if (reminderItem != null)
            {
                defaultDate = existingDate;
            }

            DateTimePickerDialogFragment dateDialog = DateTimePickerDialogFragment.newInstance(getString(R.string.reminder_date), defaultDate);
            // Request code 0 sends the picker's result to the date branch of onActivityResult.
            dateDialog.setTargetFragment(this, 0);
            if (getFragmentManager() != null)
            {
                dateDialog.show(getFragmentManager(), "dateDialog");
            }
        }

        if (v.getId() == R.id.time_relative_layout)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // A new reminder's picker starts one hour from now, and Calendar rolls past midnight
            // into the next day when needed.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            Date defaultTime = calendar.getTime();

            if (reminderItem != null)
            {
                defaultTime = existingDate;
            }

            TimePickerFragment timeDialog = TimePickerFragment.newInstance(getString(R.string.reminder_time), defaultTime);
            // Request code 1 sends the result to the time branch of onActivityResult.
            timeDialog.setTargetFragment(this, 1);
            if (getFragmentManager() != null)
            {
                timeDialog.show(getFragmentManager(), "timeDialog");
            }
        }

        if (v.getId() == R.id.reminder_button)
        {
            if (reminderItem == null)
            {
                // Only the date is required here; if no time was picked, hour and minute are still
                // 0, which triggers the midnight prompt below.
                if (date != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    // Hour and minute are read back from the combined value, so the midnight check
                    // sees what will actually be saved.
                    calendar.setTime(DateUtils.combineDateAndTime(date, hour, minute));

                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                    int m = calendar.get(Calendar.MINUTE);

                    // Midnight usually means no time was picked, so ask first
                    if (h == 0 && m == 0)
                    {
                        DialogHelper.showTwoButtonDialog(getActivity(), "Warning", "Is the reminder time correct 00:00", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // -1 is DialogInterface.BUTTON_POSITIVE, the "Yes" button; Cancel
                                // saves nothing and leaves the reminder dialog open.
                                if (which == -1)
                                {
                                    saveReminder();
                                }
                            }
                        }, "Yes", "Cancel");
                    } else
                    {
                        saveReminder();
                    }
                } else
                {
                    DialogHelper.showMessage(getActivity(), "ERROR", "date and time are required");
                }
            } else
            {
                // In edit mode this button deletes: the host removes the reminder and the dialog
                // closes straight away, with no confirmation.
                actions.deleteReminder(reminderItem);
                dismiss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        adjustWindowSize();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Applies the three-quarter-screen size once the dialog window is available.
        adjustWindowSize();
    }
}
