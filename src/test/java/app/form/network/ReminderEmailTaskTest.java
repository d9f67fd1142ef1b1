/*
 * Checks, under Robolectric against a stub server, that adding an e-mail reminder to a project
 * e-form still leaves exactly one reminder record on the server after the client's cookies are
 * wiped. setUp logs in, downloads the definitions and forms, and opens EditWelsaZaActivity with
 * the project id, registry and stored form as extras. The test then clears the cookies, adds the
 * reminder and drains pending work before it reads the server's records. Each test gets its own
 * server, which is stopped after it.
 */
package app.form.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.ipad.project.SyncTestData;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

/**
 * An e-mail reminder set on a project e-form goes to the server even when the server session
 * has lapsed (EditWelsaZaActivityTest sends one within the session).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderEmailTaskTest {

    private StubServer server;
    private EditWelsaZaActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = EFormTestData.startServer();
        EFormTestData.logIn(context, server);
        RegistryDefinition registry = EFormTestData.downloadDefinitions(context, server);
        SyncTestData.downloadEForms(context, server);

        // As the plan view opens a form of the registry.
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", EFormTestData.PROJECT_ID);
        intent.putExtra("REGISTRY", registry);
        // The form passed in is the one that the download just above stored, looked up by its
        // server id, so it must come after downloadEForms.
        intent.putExtra("REGISTRY_FORM", new RegistryDatabase(context).getWelsaZaById(EFormTestData.SERVER_FORM_ID));
        activity = Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the server's reminder records afresh on each call; an empty list means nothing reached
     * the server.
     */
    private List<Map<String, Object>> remindersSent() {
        return server.store().records("reminder");
    }

    /** A lapsed server session is renewed with the stored login and the reminder is sent then. */
    @Test
    public void logsInAgainWhenTheSessionHasLapsed() {
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();

        // The cookie store was emptied just before this, so no session exists when the reminder is
        // sent. The cast assumes the default handler is a CookieManager. The due date is one day
        // (86,400,000 ms) ahead.
        activity.addReminder("Renew the permit", new Date(System.currentTimeMillis() + 86400000L), false, true);
        // Runs the queued background and main-thread work, so the send has finished before the
        // assertions.
        SyncTestData.idle();

        assertEquals(1, remindersSent().size());
        Map<String, Object> reminder = remindersSent().get(0);
        assertEquals(EFormTestData.SERVER_FORM_ID, reminder.get("formId"));
        assertEquals("manager@example.com", reminder.get("emailToAddress"));
        assertTrue(((String) reminder.get("emailMessage")).startsWith("Renew the permit<br>"));
        assertTrue(((String) reminder.get("emailSubject")).endsWith(", Riverside Apartments"));
        // No toast means no error was shown to the user.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
