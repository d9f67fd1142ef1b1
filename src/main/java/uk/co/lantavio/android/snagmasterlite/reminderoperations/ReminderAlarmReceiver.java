/*
 * Schedules and cancels exact wake-up alarms for reminders, and when an alarm fires passes its
 * text and request code to ReminderSchedulingService under a wake lock. scheduleReminder points
 * the alarm back at this receiver and enables ReminderBootReceiver so alarms can be set again
 * after a restart; cancelReminder removes the alarm and can disable that receiver. The request
 * code ties an alarm, its cancel and its notification together.
 */
package uk.co.lantavio.android.snagmasterlite.reminderoperations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.util.DateUtils;

public class ReminderAlarmReceiver extends WakefulBroadcastReceiver {
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    /**
     * The intent must match the scheduled one (same component and request code) or the cancel
     * finds nothing; extras do not take part in that match.
     */
    public void cancelReminder(Context context, String message, int requestCode, boolean resetAlarmManager) {
        Intent alarmIntent = new Intent(context, ReminderAlarmReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_TEXT", message);
        alarmIntent.putExtra("REQUEST_CODE", requestCode);
        this.pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.alarmManager.cancel(this.pendingIntent);

        // With resetAlarmManager true the boot receiver is disabled, so no reminder is rescheduled
        // at the next restart until scheduleReminder enables it again.
        if(resetAlarmManager) {
            ComponentName receiver = new ComponentName(context, ReminderBootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void scheduleReminder(Context context, long date, String message, int requestCode) {
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, ReminderAlarmReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_TEXT", message);
        alarmIntent.putExtra("REQUEST_CODE", requestCode);
        // FLAG_UPDATE_CURRENT keeps one pending intent per request code and swaps in the new
        // extras, so scheduling the same code again replaces both the message and the earlier
        // alarm.
        this.pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.toDate(date));
        // RTC_WAKEUP reads the time as wall-clock epoch milliseconds and wakes the device;
        // setExact keeps the system from deferring the alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);

        ComponentName receiver = new ComponentName(context, ReminderBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the notification info to use.
        String message = intent.getStringExtra("NOTIFICATION_TEXT");
        int requestCode = intent.getIntExtra("REQUEST_CODE", 0);

        Intent service = new Intent(context, ReminderSchedulingService.class);
        service.putExtra("NOTIFICATION_TEXT", message);
        service.putExtra("REQUEST_CODE", requestCode);
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent, so
        // the device stays awake while the notification is posted; a missing request code arrives
        // here as 0.
        startWakefulService(context, service);
    }
}
