package uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.UnaryOperator;

import app.database.RegistryDatabase;
import app.form2.ProjectForm;
import app.form3.WelsaZa;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data of the hub e-form tests: hub form definition 501 ("Site diary") of the stand-in
 * server's seed project 1001, and one diary form (hubFormId 7001) that another user keeps on the
 * server.
 */
public final class HubFormTestData {

    public static final String PROJECT_ID = "1001";
    public static final String DEF_ID = "501";
    public static final String SERVER_FORM_ID = "7001";

    private static final String SERVER_FORM = "{\"_project\": \"1001\", \"hubFormId\": \"7001\", \"projectId\": \"1001\","
            + " \"formConfigDefId\": \"501\", \"status\": \"open\", \"currentStep\": 1, \"createdBy\": \"inspector\","
            + " \"currentEditorsName\": \"inspector\", \"createdDateJavaTime\": 1704186000000, \"hubConfigDateTimeJavaTime\": 1704153600000,"
            + " \"sequentialNumberPrefix\": \"SD\", \"sequentialNumberOnly\": \"1\","
            + " \"fieldData\": [{\"fieldId\": \"70011\", \"defFieldConfigId\": \"5011\", \"fieldType\": 1, \"value\": \"Dry and sunny\"}]}";

    private HubFormTestData() {
    }

    /**
     * Logs the seed's manager (role 2) in on project 1001, as the login screen does; the session
     * preferences belong to the user and server set at that moment.
     */
    public static SessionPreferences logIn(Context context) {
        new AppPreferences(context).setCurrentUser("manager");
        SessionPreferences session = new SessionPreferences(context);
        session.saveLogin("manager", "manager1", 2, "manager@example.com", "Mary Manager");
        session.setCurrentProjectId(PROJECT_ID);
        return session;
    }

    /**
     * Starts the stand-in server on a copy of its data whose seed has the diary form 7001 too, and
     * the given fields (JSON objects) after the last field of definition 501.
     */
    public static StubServer startServer(String... fields) throws Exception {
        return startServer(seed -> seed.replaceFirst("\"records\"\\s*:\\s*\\{", "\"records\": {\"hubform\": [" + SERVER_FORM + "],")
                .replaceFirst("(\"label\": \"Toolbox talk held\"[^}]*})", "$1" + (fields.length == 0 ? "" : ", " + String.join(", ", fields))));
    }

    /** Starts the stand-in server on a copy of its data whose seed is this edit of its own. */
    public static StubServer startServer(UnaryOperator<String> seedEdit) throws Exception {
        // SnagmasterApplication installs it; kept for a test run without the application
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        Path home = Paths.get(System.getProperty("stubserver.home", "stubs/server"));
        String seed = new String(Files.readAllBytes(home.resolve("data/seed.json")), StandardCharsets.UTF_8);
        Path dir = Files.createTempDirectory("hubforms");
        try (DirectoryStream<Path> data = Files.newDirectoryStream(home.resolve("data"))) {
            for (Path file : data) {
                Files.copy(file, dir.resolve(file.getFileName()));
            }
        }
        Files.write(dir.resolve("seed.json"), seedEdit.apply(seed).getBytes(StandardCharsets.UTF_8));
        return StubServer.start(0, dir.resolve("seed.json"));
    }

    /**
     * Points the app at the server and logs in there (the app's cookie handler keeps the
     * session), then stores the project and its hub form definitions as the sync does; returns
     * definition 501.
     */
    public static ProjectForm connect(Context context, StubServer server) throws Exception {
        AppPreferences settings = new AppPreferences(context);
        settings.setNorbenixServer(server.baseUrl());
        logIn(context);
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=manager&password=manager1").openStream()) {
            in.read();
        }
        RegistryDatabase db = new RegistryDatabase(context);
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            db.parseProjects((NSDictionary) PropertyListParser.parse(in), settings);
        }
        try (InputStream in = new URL(server.baseUrl() + "/ipadHubCFGetFormDef.do?projectId=" + PROJECT_ID).openStream()) {
            db.parseHubEForms(afterResponse(in), PROJECT_ID);
        }
        return db.getDalroTra(PROJECT_ID, DEF_ID);
    }

    /** Stores the server's diary forms as the list's refresh does; returns form 7001. */
    public static WelsaZa downloadForms(Context context, StubServer server) throws Exception {
        RegistryDatabase db = new RegistryDatabase(context);
        try (InputStream in = new URL(server.baseUrl() + "/ipadHubCFGetFormData.do?projectId=" + PROJECT_ID + "&formDefId=" + DEF_ID).openStream()) {
            db.parseHubEforms(afterResponse(in), PROJECT_ID, DEF_ID);
        }
        return db.queryDalroTraForm(SERVER_FORM_ID);
    }

    /** A parser of the reply, just after its "response" value, where the app's parsers start. */
    private static JsonParser afterResponse(InputStream in) throws Exception {
        JsonParser parser = new JsonFactory().createParser(in);
        parser.nextToken();
        parser.nextToken();
        parser.nextToken();
        return parser;
    }

    /** Waits for Picasso to put the loaded picture in place of the view's placeholder. */
    public static void awaitPicture(ImageView thumbnail) throws InterruptedException {
        Drawable placeholder = thumbnail.getDrawable();
        // Picasso hands its results over in batches, after 200 ms of the (paused) clock.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
