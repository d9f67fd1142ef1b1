/*
 * Turns each wakeful intent from ReminderAlarmReceiver into a posted reminder notification on the
 * IntentService worker thread, then releases the wake lock. The request code is both the
 * notification id and the tap intent's request code, so each reminder gets its own notification
 * and its own route into MainActivityRefactored, flagged with IS_NOTIFICATION.
 */
package uk.co.lantavio.android.snagmasterlite.reminderoperations;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ReminderSchedulingService extends IntentService {
    private NotificationManager notificationManager;

    public ReminderSchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The wake lock is released only after showNotification returns, so the device stays awake
        // until the notification is posted.
        String message = intent.getStringExtra("NOTIFICATION_TEXT");
        int requestCode = intent.getIntExtra("REQUEST_CODE", 0);

        // Post a notification.
        this.showNotification(message, requestCode);

        // Mark the wakeful intent as complete.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String text, int requestCode) {
        this.notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent contentIntent = new Intent(this, MainActivityRefactored.class);
        contentIntent.putExtra("IS_NOTIFICATION", true);
        PendingIntent pending = PendingIntent.getActivity(this, requestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android 8 and later drop a notification whose channel does not exist.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "reminders", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.reminders)).build());
        // BigTextStyle shows the whole message when expanded, while the content text gives the
        // collapsed one-line view.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "reminders")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);
        builder.setContentIntent(pending);
        // Posting again with the same request code replaces that reminder's notification instead
        // of adding a second one.
        this.notificationManager.notify(requestCode, builder.build());
    }
}
