/*
 * Checks that onUpgrade turns an old database into the schema a fresh install gets, and keeps its
 * data. The test opens the database once through the helper to record the fresh schema as a map
 * from table name to column names. It then deletes the file, builds the version 4 tables directly,
 * inserts one project row and stamps version 4. A second open through the helper runs the upgrade,
 * and the two maps are compared table by table. The test ends by reading the old project back to
 * see its name and the defaults given to the new columns.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** onUpgrade brings an old database to the schema that onCreate gives a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class NorbenixDatabaseHelperTest {

    /**
     * A version 4 database: onCreate's tables less the tables and columns that the steps 5 to 34
     * add (4 is the oldest version that every step's "oldVersion > 3" guard lets through).
     */
    private static final String[] VERSION_4 = {
            "create table FloorPlan (_id integer primary key autoincrement, project integer, locationTagHeader text, locationTagSubText text, planId text, planName text, estimatedFileSizeFromServer integer, planDownloadUrl text)",
            "create table ItemTotal (_id integer primary key autoincrement, project integer, lastTotalSyncDate integer)",
            "create table LexiconItem (_id integer primary key autoincrement, lexiconLocationA integer, lexiconLocationB integer, lexiconLocationC integer, lexiconLocationD integer, name text)",
            "create table Location (_id integer primary key autoincrement, checksum text, dateLastChecked integer, projectId text, server text, numLookupSearchFieldsUsed integer, locationType text)",
            "create table LocationName (_id integer primary key autoincrement, project integer, locationA text, locationB text, locationC text, locationD text)",
            "create table LookupLocationItem (_id integer primary key autoincrement, floorplan integer, lookupLocation integer, codeA text, codeB text, codeC text, codeD text, locationA text, locationB text, locationC text, locationD text, x integer, y integer)",
            "create table NewSnagComment (_id integer primary key autoincrement, dateCommentMade integer, by text, comment text, projectId text, snagId text)",
            "create table NewSnagFileAttachment (_id integer primary key autoincrement, fileSize integer, dateCreated integer, by text, displayName text, imageFileName text, imageThumbnail text, projectId text, snagId text)",
            "create table OfflineSnagUpdateItem (_id integer primary key autoincrement, date integer, oldState text, projectId text, snagId text, snagNarrative text, updatedState text, user text)",
            "create table Project (_id integer primary key autoincrement, hasDownloadedProjectData integer, itemTotal integer, locationNames integer, dataSource text, formField1Name text, formField2Name text, formField3Name text, formField4Name text, locationType text, projectID text, projectName text, projectRefNumber text)",
            "create table Signee (_id integer primary key autoincrement, project integer, signeeName text)",
            "create table Snag (_id integer primary key autoincrement, posLocUsed integer, uploaded integer, snagImage integer, creationDate integer, dateAddedToDb integer, dueDate integer, createdBy text, duration text, floorPlanId text, issuedTo text, locationA text, locationB text, locationC text, locationD text, locationLookupCodeA text, locationLookupCodeB text, locationLookupCodeC text, locationLookupCodeD text, posLocAltitude text, posLocHorizonAccuracy text, posLocLatitude text, posLocLongitude text, posLocVerticalAccuracy text, projectId text, signee text, snagLocalId text, snagNarrative text, snagStatus text, snagType text, norbenixSnagId text, subcontractor text, tpOfficialCode text, tpOfficialDescription text, tpUserCode text, username text, category text, planX real, planY real)",
            "create table SnagComment (_id integer primary key autoincrement, snag integer, dateCommentMade integer, by text, comment text)",
            "create table SnagDuration (_id integer primary key autoincrement, project integer, orderColumn integer, unit integer, period text)",
            "create table SnagFileAttachment (_id integer primary key autoincrement, fileSize integer, snag integer, dateUploaded integer, by text, dispayFileName text, fileType text, fileUrl text, norbenixPhotoId text)",
            "create table SnagImage (_id integer primary key autoincrement, snag integer, imageLocalFileName text, imageURL text)",
            "create table SnagItemCounterItem (_id integer primary key autoincrement, numAwaiting integer, numToClose integer, itemTotal integer, lookupLocationItem integer, originator text, packageCode text, packageDescription text, subcontractorCode text, subcontractorDescription text)",
            "create table SnagNarrative (_id integer primary key autoincrement, tradePackage integer, narrative text)",
            "create table TradePackage (_id integer primary key autoincrement, project integer, officialCode text, officialDescription text, subcontractorCode text, subcontractorDesc text, userCode text)",
            "create table UserSnagDescription (_id integer primary key autoincrement, dateLastUsed integer, narrative text, projectId text, tradePackageId text, username text)",
            "create table Category (_id integer primary key autoincrement, project integer, categoryName text, r integer, g integer, b integer)",
            "create table PlanImages (_id integer primary key autoincrement, estimatedFileSizeFromServer integer, planDownloadUrl text, planId text, planLocalFileName text)",
    };

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens norbenix.db through the app's helper (so it is created or upgraded) and lists each table's columns. */
    private Map<String, Set<String>> openAndDescribe() {
        // Clearing the cached helper makes getInstance build a new one, so the open below runs
        // onCreate or onUpgrade against whatever file is now on disk instead of reusing a helper
        // made for an earlier file.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        // Asking for a writable database is what makes the helper compare the file's stored
        // version with its own and run onCreate or onUpgrade first.
        SQLiteDatabase db = NorbenixDatabaseHelper.getInstance(context).getWritableDatabase();
        // Sorted maps and sets give a stable order in assertion failure messages, so a missing
        // column is easy to spot.
        Map<String, Set<String>> tables = new TreeMap<>();
        // android_metadata and sqlite_sequence are kept by Android and SQLite themselves, not by
        // the app's schema, so they are left out of the comparison.
        try (Cursor names = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null)) {
            while (names.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("pragma table_info(" + names.getString(0) + ")", null)) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(1));
                    }
                }
                tables.put(names.getString(0), columns);
            }
        }
        return tables;
    }

    @Test
    public void aVersion4DatabaseUpgradesToTheFreshSchemaAndKeepsItsProject() {
        // Records the schema a fresh install gets, which is the target the upgraded database must
        // match.
        Map<String, Set<String>> fresh = openAndDescribe();
        // The helper is closed before the file is deleted so no open handle keeps the old database
        // alive.
        NorbenixDatabaseHelper.getInstance(context).close();
        context.deleteDatabase("norbenix.db");

        // Opened directly rather than through the helper, so no onCreate runs and the file holds
        // only the version 4 tables written next.
        SQLiteDatabase old = context.openOrCreateDatabase("norbenix.db", Context.MODE_PRIVATE, null);
        for (String sql : VERSION_4) {
            old.execSQL(sql);
        }
        // The single project row sets only projectID and projectName, so any other Project columns
        // the upgrade adds must get their values from the upgrade steps.
        old.execSQL("insert into Project (projectID, projectName) values ('1001', 'Riverside Apartments')");
        // The stored version of 4 is what makes the helper call onUpgrade with 4 as the old
        // version on the next open.
        old.setVersion(4);
        // Closing releases the file before the helper opens it.
        old.close();

        Map<String, Set<String>> upgraded = openAndDescribe();
        // Comparing the key sets first catches tables that are missing or extra; the loop then
        // checks each table's column set, with the table name as the failure message.
        assertEquals(fresh.keySet(), upgraded.keySet());
        for (String table : fresh.keySet()) {
            assertEquals(table, fresh.get(table), upgraded.get(table));
        }
        // Read through the same helper instance that just ran the upgrade.
        try (Cursor project = NorbenixDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select projectName, snagsCategory1Name, contrasVisible from Project where projectID = '1001'", null)) {
            project.moveToFirst();
            // the name it had, and the defaults that steps 7 and 11 give existing projects
            assertEquals("Riverside Apartments|Category|0", project.getString(0) + "|" + project.getString(1) + "|" + project.getString(2));
        }
    }
}
