/*
 * Prepares the project e-form tests. It starts a StubServer whose seed gains one extra e-form
 * record, points the app preferences at that server and logs a user in on a fresh database helper.
 * It fetches the project and its definitions, then the forms, from the server's endpoints into the
 * RegistryDatabase. It also drives an editor's reminder dialog through its date and time pickers.
 * Callers run startServer, then logIn, then downloadDefinitions, and only then downloadForms or
 * openEditor, because each step uses what the one before stored: the server URL, the login, and
 * the registry definition.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms;

import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.form.FormColumn;
import app.model.WelsaZa;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.addeform.EditWelsaZaActivity;

/**
 * Test data of the project e-form tests: e-form definition 301 ("Permit to work", type 31) of the
 * stand-in server's seed project 1001, and one permit (formId 6001, PTW-1) that another user keeps
 * on the server, at the kitchen of flat 1 on plan 2001 ("Ground floor").
 */
public final class EFormTestData {

    /**
     * These ids must agree with the SERVER_FORM record below and with the server's seed. Request
     * URLs and database lookups are built from them.
     */
    public static final String PROJECT_ID = "1001";
    public static final String DEF_ID = "301";
    public static final String TYPE_ID = "31";
    public static final String SERVER_FORM_ID = "6001";
    public static final String PLAN_ID = "2001";

    /**
     * The record is inserted as-is among the seed's "eform" records. Its projectId and
     * formConfigDefId must equal PROJECT_ID and DEF_ID for downloadForms to return it. Its single
     * field value is the text the editor test reads back under "Work description".
     */
    private static final String SERVER_FORM = "{\"_project\": \"1001\", \"_modified\": 0, \"formId\": \"6001\", \"projectId\": \"1001\","
            + " \"formConfigDefId\": \"301\", \"formConfigTypeId\": \"31\", \"status\": \"open\", \"currentStep\": 1,"
            + " \"createdBy\": \"inspector\", \"currentEditorsName\": \"inspector\", \"createdDateJavaTime\": 1704186000000,"
            + " \"sequentialNumber\": \"PTW-1\", \"locationA\": \"Block A\", \"locationB\": \"Ground\", \"locationC\": \"Flat 1\","
            + " \"locationD\": \"Kitchen\", \"fieldData\": [{\"fieldId\": \"60011\", \"defFieldConfigId\": \"3011\","
            + " \"fieldType\": 1, \"value\": \"Hot works in plant room\"}]}";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private EFormTestData() {
    }

    /**
     * Logs the seed's manager in (role 2) on project 1001 of the server, on a fresh device
     * database. The session preferences are kept per user and server, so both are set first.
     */
    public static SessionPreferences logIn(Context context, StubServer server) {
        // The database helper is a process-wide singleton: each test starts with a new one.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        AppPreferences settings = new AppPreferences(context);
        settings.setNorbenixServer(server.baseUrl());
        settings.setCurrentUser("manager");
        SessionPreferences session = new SessionPreferences(context);
        // The user name and password must match the ones downloadDefinitions sends to the server's
        // authentication URL.
        session.saveLogin("manager", "manager1", 2, "manager@example.com", "Mary Manager");
        session.setCurrentProjectId(PROJECT_ID);
        return session;
    }

    /** Starts the stand-in server on its seed (and the seed's files) plus the permit 6001. */
    public static StubServer startServer() throws Exception {
        // The server's home folder comes from the stubserver.home system property and falls back
        // to stubs/server relative to the working directory. Without the property, tests must run
        // from the module root.
        Path home = Paths.get(System.getProperty("stubserver.home", "stubs/server"));
        String seed = new String(Files.readAllBytes(home.resolve("data/seed.json")), StandardCharsets.UTF_8);
        // Each call copies the data folder into a new temporary directory. The seed rewrite
        // therefore never touches the shared files, and the server's other files, such as the help
        // PDF, sit next to the rewritten seed.
        Path dir = Files.createTempDirectory("eforms");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(home.resolve("data"))) {
            for (Path file : files) {
                // Files.copy without options refuses an existing target; the directory is new, so
                // no name clashes.
                Files.copy(file, dir.resolve(file.getFileName()));
            }
        }
        // replaceFirst finds the first "records" key and its opening brace, whatever the spacing,
        // and puts an "eform" array in front of the existing entries. For example, "records":
        // {"a": ...} becomes "records": {"eform": [{...}],"a": ...}. The added comma needs the
        // records object to have at least one entry. Files.write replaces the seed.json copied
        // above.
        Files.write(dir.resolve("seed.json"), seed.replaceFirst("\"records\"\\s*:\\s*\\{", "\"records\": {\"eform\": [" + SERVER_FORM + "],")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, and callers always reach the server through baseUrl(), never through a
        // fixed port.
        return StubServer.start(0, dir.resolve("seed.json"));
    }

    /**
     * Logs in on the server (the app's cookie handler keeps the session) and
     * stores the project and its e-form definitions as the sync does; returns definition 301 as the
     * project options hand it to the form list.
     */
    public static RegistryDefinition downloadDefinitions(Context context, StubServer server) throws Exception {
        // Reading a single byte makes the connection send the login request and receive its
        // response; the body itself is not used.
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=manager&password=manager1").openStream()) {
            in.read();
        }
        RegistryDatabase db = new RegistryDatabase(context);
        // Both rtnType=1 responses are read as property lists. Projects are stored before the
        // e-form definitions, which parseEForm files under PROJECT_ID.
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            db.parseProjects((NSDictionary) PropertyListParser.parse(in), new AppPreferences(context));
        }
        try (InputStream in = new URL(server.baseUrl() + "/ipadCFGetFormDef.do?rtnType=1&projectId=" + PROJECT_ID).openStream()) {
            db.parseEForm((NSDictionary) PropertyListParser.parse(in), PROJECT_ID);
        }
        // The project options list the registers of a form group; picking one hands its config on.
        return db.searchRegistries(PROJECT_ID, "Safety", "").get(0).toConfigModel();
    }

    /** Stores the server's forms of definition 301 as the form list's refresh does; returns them. */
    public static List<WelsaZa> downloadForms(Context context, StubServer server, RegistryDefinition registry) throws Exception {
        RegistryDatabase db = new RegistryDatabase(context);
        try (InputStream in = new URL(server.baseUrl() + "/ipadCFGetFormData.do?rtnType=2&summaryData=0&format=3&projectId="
                + PROJECT_ID + "&formDefId=" + DEF_ID).openStream()) {
            // The three nextToken calls step the parser past the response's opening tokens before
            // parseEForm takes over. The count is tied to the response's layout for format=3.
            JsonParser parser = new JsonFactory().createParser(in);
            parser.nextToken();
            parser.nextToken();
            parser.nextToken();
            db.parseEForm(parser, PROJECT_ID, DEF_ID);
        }
        // The forms are read back from the database rather than the response, so each returned
        // WelsaZa carries the local row id that tests pass to getWelsaZaFields and getWelsaZa.
        return db.searchRegistryForms(PROJECT_ID, registry, null, FormColumn.DATE_CREATED, FormColumn.DATE_CREATED, "", null,
                null, null, null, null, false);
    }

    /** A form of the list opened in the editor, as the form list and its View open it. */
    public static EditWelsaZaActivity openEditor(Context context, RegistryDefinition registry, WelsaZa form) {
        // These are the same extras a new form gets, plus REGISTRY_FORM with the form to edit.
        Intent intent = new Intent(context, EditWelsaZaActivity.class);
        intent.putExtra("PROJECT_ID", registry.getProjectId());
        intent.putExtra("REGISTRY", registry);
        intent.putExtra("REGISTRY_FORM", form);
        // setup() takes the activity through create, start and resume until it is visible, so the
        // editor's views exist when this returns.
        return Robolectric.buildActivity(EditWelsaZaActivity.class, intent).setup().get();
    }

    /** Lets background tasks finish and their results reach the screen. */
    public static void settle() throws InterruptedException {
        // Fifty passes of 20 ms give background work about one second in all, with the main looper
        // idled each time so posted results run. Unlike waitForRefresh, it always waits the full
        // time and checks nothing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Actions → Set reminder on an open form editor (project or hub e-form): the reminder dialog. */
    public static View reminderDialog(FragmentActivity editor) {
        editor.findViewById(R.id.rf_edit_action_image_button).performClick();
        // Robolectric keeps the last popup menu shown. Its item listener is called directly,
        // because popup items cannot be tapped as views here.
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.menu_set_reminder));
        // Runs the dialog fragment's pending commit now, so the tag lookup finds it. requireView
        // fails if the fragment has no view.
        editor.getSupportFragmentManager().executePendingTransactions();
        return editor.getSupportFragmentManager().findFragmentByTag("reminderDialog").requireView();
    }

    /**
     * The reminder dialog filled in as a user does: the message, today in the date picker, 14:30
     * in the time picker, on the device; Set.
     */
    public static void setReminder(FragmentActivity editor, String message) {
        View dialog = reminderDialog(editor);
        FragmentManager fragments = editor.getSupportFragmentManager();
        ((EditText) dialog.findViewById(R.id.reminder_message_edit_text)).setText(message);
        // The date dialog is accepted as it opens, with no date changed.
        dialog.findViewById(R.id.date_relative_layout).performClick();
        fragments.executePendingTransactions();
        ((AlertDialog) ((DialogFragment) fragments.findFragmentByTag("dateDialog")).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after each picker so its result reaches the reminder dialog before
        // the next field is opened.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.time_relative_layout).performClick();
        fragments.executePendingTransactions();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) fragments.findFragmentByTag("timeDialog")).requireDialog();
        // The picker is moved to 14:30 before OK, as turning its dials would.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) dialog.findViewById(R.id.reminder_on_device_checkbox)).setChecked(true);
        // On a form with no reminder this button sets one. The editor test uses the same button on
        // an existing reminder to delete it, so setReminder suits only a form without one.
        dialog.findViewById(R.id.reminder_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder dialog of the form's reminder with "On device" ticked or not; Done. */
    public static void tickOnDevice(FragmentActivity editor, boolean onDevice) {
        ((CheckBox) reminderDialog(editor).findViewById(R.id.reminder_on_device_checkbox)).setChecked(onDevice);
        ((AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("reminderDialog")).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button, not reminder_button, is pressed. It applies the new tick
        // to the existing reminder, and idling lets the resulting work run before the caller
        // checks the alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
