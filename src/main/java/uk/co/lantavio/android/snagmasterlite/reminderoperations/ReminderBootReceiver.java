package uk.co.lantavio.android.snagmasterlite.reminderoperations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.database.RegistryDatabase;
import app.form3.ItemNotification;

import app.model.RegistryNotification;

/**
 * This {@code BroadcastReceiver} reset the notifications alarms when the devices restart if needed.
 *
 */
public class ReminderBootReceiver extends BroadcastReceiver {
    private final ReminderAlarmReceiver alarmReceiver;

    public ReminderBootReceiver() {
        super();
        this.alarmReceiver = new ReminderAlarmReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored; the database reminders are only replayed after boot.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            RegistryDatabase database = new RegistryDatabase(context);
            List<RegistryNotification> reminders = database.getReminders();

            // Each reminder set on the device is rescheduled with its form id's hash as the request
            // code, as the form editors set and cancel it, for local and server ids alike.
            for (int i = 0; i < reminders.size(); i++) {
                RegistryNotification reminder = reminders.get(i);
                if (reminder.isLocalNotification())
                    this.alarmReceiver.scheduleReminder(context, reminder.getDate().getTime(), reminder.getMessage(),
                        reminder.getItemId().hashCode());
            }
            // The hub forms' reminders are stored apart.
            for (ItemNotification reminder : database.getAllReminderItems()) {
                if (reminder.isLocalNotification())
                    this.alarmReceiver.scheduleReminder(context, reminder.getDate().getTime(), reminder.getMessage(),
                        reminder.getItemId().hashCode());
            }
        }
    }
}
