/*
 * Checks that creating a reminder in EditDalroTraFormActivity for a hub e-form stores exactly one
 * record of type hubForm-reminder, for that form, on the stub server. The test connects to the hub
 * registry and downloads its forms while it builds the launching intent. It then starts the
 * activity and makes AsyncTask work run inline. Finally it creates the reminder, drains pending
 * work and reads the server's records.
 */
package app.form.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.ipad.project.SyncTestData;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.addhubeform.EditDalroTraFormActivity;

/** An e-mail reminder set on a hub e-form is sent to the server for that form. */
@RunWith(RobolectricTestRunner.class)
public class SecureReminderEmailTaskTest {

    /**
     * Assigned by the test itself, since there is no setup method, and stopped after it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsTheReminderOfTheHubForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = HubFormTestData.startServer();
        // As the plan view opens a diary form kept on the server.
        Intent intent = new Intent(context, EditDalroTraFormActivity.class);
        intent.putExtra("PROJECT_ID", HubFormTestData.PROJECT_ID);
        // connect and downloadForms both talk to the server started just above, so they must
        // follow startServer.
        intent.putExtra("HUB_REGISTRY", HubFormTestData.connect(context, server));
        intent.putExtra("HUB_REGISTRY_FORM", HubFormTestData.downloadForms(context, server));
        EditDalroTraFormActivity activity = Robolectric.buildActivity(EditDalroTraFormActivity.class, intent).setup().get();
        // Set after the activity is built, so only tasks started from here on run on the calling
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        activity.createReminder("Chase the weather report", new Date(System.currentTimeMillis() + 86400000L), false, true);
        SyncTestData.idle();

        List<Map<String, Object>> sent = server.store().records("reminder");
        assertEquals(1, sent.size());
        assertEquals("hubForm-reminder", sent.get(0).get("type"));
        assertEquals(HubFormTestData.SERVER_FORM_ID, sent.get(0).get("formId"));
        assertEquals("manager@example.com", sent.get(0).get("emailToAddress"));
        // No toast means no error message reached the user.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
