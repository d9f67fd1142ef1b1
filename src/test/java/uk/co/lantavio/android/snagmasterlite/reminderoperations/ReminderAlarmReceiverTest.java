package uk.co.lantavio.android.snagmasterlite.reminderoperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

/**
 * J36: a device reminder set on an e-form becomes an exact alarm; when it goes off a notification
 * opens the home screen, and after a restart the stored reminders are scheduled again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    private StubServer server;
    private Context context;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets a device reminder on the server's permit 6001, opened as the plan view opens it (request code = its form id). */
    private Date remind() throws Exception {
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        SyncTestData.downloadEForms(context, server);
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("REGISTRY_FORM", new RegistryDatabase(context).getWelsaZaById(EFormTestData.SERVER_FORM_ID));
        EditWelsaZaActivity activity = Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
        Date date = new Date(System.currentTimeMillis() + 3600000L);
        activity.addReminder("Inspect the scaffold", date, true, false);
        return date;
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheHomeScreen() throws Exception {
        Date date = remind();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(date.getTime(), alarm.getTriggerAtMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, ReminderBootReceiver.class)));

        // The alarm goes off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReminderAlarmReceiver().onReceive(context, fired);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderSchedulingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ReminderSchedulingService.class, service).create().handleIntent();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(6001);
        assertEquals("Inspect the scaffold", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivityRefactored.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("IS_NOTIFICATION", false));
        assertNotNull(Robolectric.buildActivity(MainActivityRefactored.class, open).setup().get());
    }

    @Test
    public void theRemindersAreScheduledAgainAfterARestart() throws Exception {
        Date date = remind();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // A restart loses the alarms.
        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        new ReminderBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(date.getTime(), again.getTriggerAtMs());
        assertEquals("Inspect the scaffold", shadowOf(again.operation).getSavedIntent().getStringExtra("NOTIFICATION_TEXT"));
    }
}
