/*
 * Runs the sync parsers on server replies and checks the rows they leave in the database. Project
 * replies come from a local StubServer as property lists, while the snag and NCR replies are JSON
 * strings read with Jackson. Setup points the app's server setting at that server and clears the
 * database helper singleton. It keeps both the RegistryDatabase under test and a raw database
 * handle from the helper, which the tests use to insert fixture rows and count rows with
 * DatabaseUtils. Each test feeds a first reply, changes or replaces it, feeds it again, and checks
 * what was updated or deleted.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import app.prefs.AppPreferences;
import stubserver.StubServer;

/** The sync's parsers land a server reply in the database: a second reply updates and deletes what the first stored. */
@RunWith(RobolectricTestRunner.class)
public class RegistryDatabaseTest {

    /** The rows a project download stores for a project. */
    private static final String[] PROJECT_TABLES = {"Project", "ItemTotal", "Location", "LocationName", "FloorPlan",
            "LookupLocationItem", "TradePackage", "SnagNarrative", "Signee", "Category", "Category2", "SnagDuration"};

    private StubServer server;
    private AppPreferences settings;
    private RegistryDatabase db;
    /**
     * Raw handle used to insert fixture rows and to count what the parsers wrote.
     */
    private SQLiteDatabase sql;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        settings = new AppPreferences(context);
        // These settings are passed to every parseProjects call, so the parsers see the local
        // server's base URL as the configured server.
        settings.setNorbenixServer(server.baseUrl());
        // Cleared before the RegistryDatabase is built so this test starts from its own database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        db = new RegistryDatabase(context);
        sql = NorbenixDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    @After
    public void stopServer() {
        // Stopped after each test; setUp starts a new server for the next one.
        server.stop();
    }

    /** The stand-in server's project download (plist) for the manager: project 1001. */
    private NSDictionary projectData() throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/ipadAuthentication.do?username=manager&password=manager1").openStream()) {
            // The authentication reply is not parsed; reading one byte only makes sure the server
            // has answered before the project data is requested.
            in.read();
        }
        try (InputStream in = new URL(server.baseUrl() + "/ipadProjectData.do?rtnType=1").openStream()) {
            // The reply is parsed as a property list and cast to a dictionary; the first test
            // later edits its "results" and "projectsNotUsed" entries in place and feeds it again.
            return (NSDictionary) PropertyListParser.parse(in);
        }
    }

    private long count(String table, String where) {
        // A null where clause counts every row; a non-null one is used as the SQL WHERE condition.
        return DatabaseUtils.queryNumEntries(sql, table, where);
    }

    private Map<String, Long> projectRows() {
        Map<String, Long> rows = new TreeMap<>();
        for (String table : PROJECT_TABLES) {
            // One count per table in PROJECT_TABLES, so comparing two of these maps shows whether
            // a second download added or lost rows anywhere.
            rows.put(table, count(table, null));
        }
        return rows;
    }

    @Test
    public void aSecondProjectDownloadUpdatesTheProjectAndALostProjectIsRemoved() throws Exception {
        NSDictionary reply = projectData();
        db.parseProjects(reply, settings);
        Map<String, Long> rows = projectRows();
        // The local row id of project 1001, kept to prove that the second download updates this
        // row instead of deleting and reinserting it.
        long rowId = db.getProjectByProjectId("1001").getId();
        ContentValues snag = new ContentValues();
        snag.put("projectId", "1001");
        snag.put("norbenixSnagId", "9001");
        snag.put("snagStatus", "ISSUED");
        snag.put("uploaded", true);
        // A downloaded snag of project 1001 (uploaded set to true), inserted directly; it must
        // survive a repeated download of the same project and be removed with the project.
        sql.insert("Snag", null, snag);

        // Same project, new name: the row is updated in place, nothing is duplicated, and (the role
        // being the same) the project's downloaded snags stay.
        ((NSDictionary) ((NSArray) reply.get("results")).objectAtIndex(0)).put("projectName", "Riverside Phase 2");
        // The same reply object is parsed again, with only the first result's projectName changed.
        db.parseProjects(reply, settings);
        // Equal counts in all twelve tables mean the repeated download stored no duplicate rows.
        assertEquals(rows, projectRows());
        assertEquals(rowId, db.getProjectByProjectId("1001").getId());
        assertEquals("Riverside Phase 2", db.getProjectByProjectId("1001").getProjectName());
        assertEquals(1, count("Snag", null));

        // The user loses the project: it goes with all its rows and is listed as inactive.
        NSDictionary lost = new NSDictionary();
        lost.put("projectId", "1001");
        lost.put("projectName", "Riverside Phase 2");
        // An empty results list together with the project in projectsNotUsed is how the reply says
        // the user no longer has project 1001.
        reply.put("results", new NSArray());
        reply.put("projectsNotUsed", new NSArray(lost));
        db.parseProjects(reply, settings);
        for (String table : PROJECT_TABLES) {
            assertEquals(table, 0, count(table, null));
        }
        assertEquals(0, count("Snag", null));
        // The removed project is recorded once in InactiveProject under its server id.
        assertEquals(1, count("InactiveProject", "projectId = '1001'"));
    }

    /** Feeds a snag download reply (JSON) to the parser as NorbenixDownloadTask does. */
    private String snagData(String json) throws Exception {
        JsonParser parser = new JsonFactory().createParser(json);
        // The first nextToken moves the parser onto the reply's opening START_OBJECT, and
        // parseSnagUpdates is called from there.
        parser.nextToken();
        return db.parseSnagUpdates(parser, "1001", true);
    }

    private static String snag(String id, String status) {
        // Only the snag id and status vary; every other field is the same fixed text, so a second
        // reply with a new status must update the stored snag rather than add one.
        return "{\"snagid\": \"" + id + "\", \"status\": \"" + status + "\", \"description\": \"Tap drips\", \"loc1\": \"Block A\","
                + " \"loc2\": \"Ground\", \"loc3\": \"Flat 1\", \"loc4\": \"Kitchen\", \"locationKey\": \"1001-Block A-Ground-Flat 1-Kitchen\","
                + " \"planXNumber\": 0.2, \"planYNumber\": 0.3, \"creationdateJavaTime\": 1704117600000, \"dueJavaTime\": 1704722400000,"
                + " \"utcDates\": \"1\", \"createdUsername\": \"manager\", \"createdRoleId\": \"2\", \"bravoTec\": \"0\"}";
    }

    private void linkToChecklistItem(Long rowId, String snagId) {
        ContentValues link = new ContentValues();
        // A null _id lets SQLite assign the row id; a given value forces it, which the test uses
        // to make a link's _id equal another snag's row id.
        link.put("_id", rowId);
        link.put("snagId", snagId);
        link.put("checklistItemId", 1);
        sql.insert("ChecklistItemSnag", null, link);
    }

    @Test
    public void aSnagDownloadUpdatesAndDeletesTheSnagsItNames() throws Exception {
        db.parseProjects(projectData(), settings);
        // First reply: snags 9001 and 9002, plus one comment and one file attachment on 9001; a
        // null return is expected for these replies.
        assertNull(snagData("{\"results\": [" + snag("9001", "ISSUED") + ", " + snag("9002", "ISSUED") + "],"
                + " \"commentsAllNorbenix\": [{\"snagId\": \"9001\", \"uniqueKey\": \"c1\", \"by\": \"manager\", \"comment\": \"Washer ordered\","
                + " \"utcDates\": \"1\", \"dateCommentMadeJavaTime\": 1704200000000}],"
                + " \"fileAttachmentsAllNorbenix\": [{\"snagId\": \"9001\", \"uniqueKey\": \"f1\", \"norbenixPhotoId\": \"77\", \"displayFilename\": \"tap.jpg\","
                + " \"fileType\": \"jpg\", \"fileURL\": \"/files/1/tap.jpg\", \"fileSize\": 10, \"by\": \"manager\", \"utcDates\": \"1\","
                + " \"dateUploadedJavaTime\": 1704200000000, \"imageType\": 1}]}"));
        assertEquals(1, count("SnagComment", null));
        assertEquals(1, count("SnagFileAttachment", null));
        // Checklist items linked to each snag; the link to 9002 has the row id of snag 9001.
        linkToChecklistItem(DatabaseUtils.longForQuery(sql, "select _id from Snag where norbenixSnagId = '9001'", null), "9002");
        // The link to 9001 gets an automatically assigned _id.
        linkToChecklistItem(null, "9001");

        // Second reply: 9002 comes back Closed and 9001 is listed for deletion.
        assertNull(snagData("{\"results\": [" + snag("9002", "Closed") + "], \"deletionsAllNorbenix\": [{\"snagId\": \"9001\"}]}"));
        assertEquals(0, count("Snag", "norbenixSnagId = '9001'"));
        // Deleting snag 9001 also removes its comment and attachment, since those were the only
        // ones stored.
        assertEquals(0, count("SnagComment", null));
        assertEquals(0, count("SnagFileAttachment", null));
        assertEquals(1, count("Snag", "norbenixSnagId = '9002' and snagStatus = 'Closed'"));
        // Only the link to 9002 is left, even though its _id equals snag 9001's row id, so links
        // are removed by snagId and not by row id.
        assertEquals(1, count("ChecklistItemSnag", null));
        assertEquals(1, count("ChecklistItemSnag", "snagId = '9002'"));
    }

    /** An open NCR comes with no closing date (JSON null); it and the NCR after it are stored. */
    @Test
    public void anNcrDownloadKeepsAnOpenNcrWithANullClosingDate() throws Exception {
        db.parseProjects(projectData(), settings);
        JsonParser parser = new JsonFactory().createParser("{\"response\": \"ok\", \"results\": ["
                + "{\"ncrNumber\": \"501\", \"title\": \"Cracked tile\", \"ncrStatus\": \"Informal\", \"utcDates\": \"1\","
                + " \"gpsLat\": \"0.0\", \"gpsLon\": \"0.0\", \"dateReceivedJavaTime\": 1704200000000, \"dateClosedJavaTime\": null},"
                + " {\"ncrNumber\": \"502\", \"title\": \"Loose rail\", \"ncrStatus\": \"Informal\", \"utcDates\": \"1\","
                + " \"gpsLat\": \"0.0\", \"gpsLon\": \"0.0\", \"dateReceivedJavaTime\": 1704200000000}]}");
        // The three nextToken calls step over START_OBJECT, the "response" field name and its "ok"
        // value, leaving the parser just before the "results" field when parseNcrData takes over.
        parser.nextToken();
        parser.nextToken();
        parser.nextToken();
        // The project row comes from the project download above, found by its server id 1001.
        db.parseNcrData(parser, db.getProjectByProjectId("1001"));
        assertEquals(2, count("NcrItem", "projectId = '1001'"));
        // NCR 501 gives dateClosed as JSON null and NCR 502 leaves the field out; both must be
        // stored with a SQL NULL closing date.
        assertEquals(0, count("NcrItem", "dateClosed is not null"));
    }
}
