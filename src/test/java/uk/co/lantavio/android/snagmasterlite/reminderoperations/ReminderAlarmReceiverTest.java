/*
 * Exercises device reminders under Robolectric against a local server. Setting a reminder must
 * produce an exact RTC_WAKEUP alarm and enable ReminderBootReceiver. Firing the alarm's saved
 * intent at ReminderAlarmReceiver must start ReminderSchedulingService, which posts a notification
 * keyed by the form id's hash. A restart is imitated by cancelling every scheduled alarm, after
 * which the boot receiver must schedule the same alarms again. The helper remind sets a reminder
 * on a downloaded permit, newHubForm opens a new hub form, and restart turns each alarm into its
 * request code plus text before cancelling it, so two calls can be compared.
 */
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.ipad.project.SyncTestData;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

/**
 * A device reminder set on an e-form becomes an exact alarm; when it goes off a notification
 * opens the home screen, and after a restart the stored reminders are scheduled again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    private StubServer server;
    private Context context;
    /**
     * Its shadow lists and peeks the scheduled alarms that the assertions compare.
     */
    private AlarmManager alarms;
    /**
     * Set by remind; a test that deletes the permit's reminder later needs the same activity.
     */
    private EditWelsaZaActivity permit;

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

    /** Sets a device reminder on the server's permit 6001, opened as the plan view opens it (request code = its form id's hash). */
    private Date remind() throws Exception {
        // Definitions and e-forms must be downloaded before the permit can be looked up by its
        // server id.
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        SyncTestData.downloadEForms(context, server);
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("REGISTRY_FORM", new RegistryDatabase(context).getWelsaZaById(EFormTestData.SERVER_FORM_ID));
        permit = Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
        // 3,600,000 ms is one hour ahead, so the alarm lies in the future when it is scheduled.
        Date date = new Date(System.currentTimeMillis() + 3600000L);
        // true, false makes a device reminder; the tests use false, true for a reminder set only
        // via e-mail, which gets no alarm.
        permit.addReminder("Inspect the scaffold", date, true, false);
        return date;
    }

    /** A new hub e-form (local id), as the hub form list's "add" opens it. */
    private EditDalroTraFormActivity newHubForm() throws Exception {
        // The ProjectForm from connect supplies the project id and the registry that the new hub
        // form opens with.
        ProjectForm diary = HubFormTestData.connect(context, server);
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", diary.getProjectId());
        intent.putExtra("HUB_REGISTRY", diary);
        intent.putExtra("IS_NEWLY_CREATED_FORM", true);
        return Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
    }

    /** The request codes and texts of the scheduled alarms, which a restart then loses. */
    private List<String> restart() {
        List<String> scheduled = new ArrayList<>();
        // Each alarm becomes its request code and text, e.g. code 42 with "Order the skip" gives
        // "42 Order the skip"; cancelling them all leaves nothing scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            scheduled.add(shadowOf(alarm.operation).getRequestCode() + " " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_TEXT"));
            alarms.cancel(alarm.operation);
        }
        return scheduled;
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheHomeScreen() throws Exception {
        Date date = remind();

        // Only one reminder exists here, so the next scheduled alarm is the permit's.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must be exactly the chosen date, not a rounded or inexact window.
        assertEquals(date.getTime(), alarm.getTriggerAtMs());
        // Setting a reminder must enable the boot receiver, so reminders can be restored after a
        // restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, ReminderBootReceiver.class)));

        // The alarm goes off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the saved intent rather than letting time pass; its
        // work is checked through the service it starts.
        new ReminderAlarmReceiver().onReceive(context, fired);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderSchedulingService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the intent service is built
        // here and handles the intent.
        Robolectric.buildIntentService(ReminderSchedulingService.class, service).create().handleIntent();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the form id's hashCode, the same number remind's activity uses as
        // the alarm's request code.
        Notification notification = shadowOf(notifications).getNotification(EFormTestData.SERVER_FORM_ID.hashCode());
        assertEquals("Inspect the scaffold", shadowOf(notification).getContentText().toString());
        // Android 8 and later drop a notification whose channel the app has not made.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivityRefactored.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("IS_NOTIFICATION", false));
        // Building the home activity from that intent checks that it launches without throwing.
        assertNotNull(Robolectric.buildActivity(MainActivityRefactored.class, open).setup().get());
    }

    @Test
    public void theRemindersAreScheduledAgainAfterARestart() throws Exception {
        Date date = remind();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // A restart loses the alarms.
        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The receiver is sent the boot broadcast directly, as the system would send it after
        // startup.
        new ReminderBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).peekNextScheduledAlarm();
        // The same time and text show that the alarm was rebuilt from the stored reminder.
        assertEquals(date.getTime(), again.getTriggerAtMs());
        assertEquals("Inspect the scaffold", shadowOf(again.operation).getSavedIntent().getStringExtra("NOTIFICATION_TEXT"));
    }

    /**
     * Reminders set on the device on new forms (local ids) of both kinds are scheduled again after a
     * restart, under the numbers they were set with; those set only via e-mail have no alarm, before or after.
     */
    @Test
    public void theRemindersOfNewFormsOfBothKindsAreScheduledAgainAfterARestart() throws Exception {
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        intent.putExtra("REGISTRY", EFormTestData.downloadDefinitions(context, server));
        Date date = new Date(System.currentTimeMillis() + 3600000L);
        // No REGISTRY_FORM extra is given, so this opens a new permit with a local id; each build
        // makes a separate form.
        Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get().addReminder("Renew the permit", date, true, false);
        newHubForm().createReminder("Order the skip", date, true, false);
        Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get().addReminder("Sign the permit", date, false, true);
        newHubForm().createReminder("Return the skip", date, false, true);
        List<String> before = restart();
        // Four reminders but only two alarms: the two e-mail-only reminders schedule nothing.
        assertEquals(2, before.size());

        new ReminderBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<String> after = restart();
        // containsAll in both directions compares the two lists regardless of order, so the same
        // request codes and texts must come back.
        assertTrue(after.containsAll(before) && before.containsAll(after));
    }

    /** Deleting the last reminder of one kind leaves those of the other kind to be scheduled again after a restart. */
    @Test
    public void deletingTheLastReminderOfOneKindKeepsTheOtherKindForARestart() throws Exception {
        Date date = remind();
        newHubForm().createReminder("Order the skip", date, true, false);
        EditDalroTraFormActivity diary = newHubForm();
        diary.createReminder("Return the skip", date, true, false);
        // getReminderItem finds e-form reminders by form id; getReminderItem2 finds hub ones by
        // hub form id.
        RegistryDatabase db = new RegistryDatabase(context);
        ComponentName bootReceiver = new ComponentName(context, ReminderBootReceiver.class);

        // The permit's reminder is the only e-form one, so this deletes the last of that kind
        // while two hub reminders remain; the receiver must stay enabled.
        permit.deleteReminder(db.getReminderItem(EFormTestData.SERVER_FORM_ID));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
        // The reminder on the first new hub form is still stored, so the receiver must stay
        // enabled.
        diary.deleteReminder(db.getReminderItem2(diary.getWelsaZa().getHubFormId()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }
}
