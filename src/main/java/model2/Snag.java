/*
 * Represents one snag row, filled positionally from a cursor whose column order is given by
 * COLUMNS, and exposes it through getters plus a few derived checks. The database helpers open a
 * RegistryDatabase from the given Context and identify the snag by projectId and a key that is
 * norbenixSnagId when set, otherwise snagLocalId. getLocationSummary joins the four location
 * levels for display and hasPosition tests the plan coordinates against the -1.0 marker.
 */
package model2;

import android.content.Context;
import android.database.Cursor;

import app.database.RegistryDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Snag data model and helpers for aggregating location and status information.
 */
public class Snag implements Serializable {

    /**
     * Local row id; passed with projectId and the key to the comment and attachment counts.
     */
    private long id;
    /**
     * Built from epoch milliseconds by the cursor constructor, so never null on a cursor-built
     * snag; null on a no-arg one.
     */
    private Date creationDate;
    private Date dueDate;
    private String duration;
    private String floorPlanId;
    private String locationA;
    private String locationB;
    private String locationC;
    private String locationD;
    private String posLocAltitude;
    private String posLocHorizonAccuracy;
    private String posLocLatitude;
    private String posLocLongitude;
    private String posLocVerticalAccuracy;
    private String projectId;
    private String signee;

    /**
     * Key used for lookups and counts whenever norbenixSnagId is null.
     */
    private String snagLocalId;
    private String snagNarrative;
    private String snagStatus;
    /**
     * Whether this is null decides which id the database helpers use.
     */
    private String norbenixSnagId;
    private String subcontractor;
    private String tpOfficialCode;
    private String tpUserCode;
    private String tpOfficialDescription;
    private String category;

    /**
     * Plan coordinates; -1.0 in either one means the snag has no position, while 0.0 is a valid
     * spot.
     */
    private double planX;
    private double planY;

    /**
     * Set from an integer column where only 1 means true.
     */
    private boolean posLocUsed;
    private boolean uploaded;
    private Date dateClosed;

    private String createdRoleId;
    private String createdUsername;
    private String category2;
    private String utcDates;
    /**
     * True only when column 43 holds 1.
     */
    private boolean bravoTec;
    private String bravoTecSubCode;


    public String getSnagLocalId() {
        return snagLocalId;
    }

    public String getSnagNarrative() {
        return snagNarrative;
    }

    public String getSnagStatus() {
        return snagStatus;
    }

    public String getNorbenixSnagId() {
        return norbenixSnagId;
    }

    public String getSubcontractor() {
        return subcontractor;
    }

    public String getTpUserCode() {
        return tpUserCode;
    }

    public String getTpOfficialCode() {
        return tpOfficialCode;
    }

    public String getTpOfficialDescription() {
        return tpOfficialDescription;
    }

    public String getUtcDates() {
        return utcDates;
    }

    /**
     * A snag without a server id is looked up by its local id instead, so unsynced norbenix are found
     * too.
     */
    public boolean existsInDb(Context context) {
        RegistryDatabase db = new RegistryDatabase(context);

        // Either lookup counts as found only when it returns a non-null result; which one runs
        // depends only on whether norbenixSnagId is null.
        if(norbenixSnagId == null)
            return db.findChecklistItemSnag(projectId, snagLocalId) != null;
        else
            return db.getChecklistItemSnag(projectId, norbenixSnagId) != null;
    }

    /**
     * Returns true when at least one snag comment matches this row id, projectId and key.
     */
    public boolean hasRecords(Context context) {
        RegistryDatabase db = new RegistryDatabase(context);

        // Server id if present, otherwise local id; hasPendingRecords uses the same choice.
        String uniqueKey = norbenixSnagId == null ? snagLocalId : norbenixSnagId;
        int snagCommentCount = db.countSnagComments(id, projectId, uniqueKey);
        return snagCommentCount > 0;
    }

    /**
     * Uses the same key rule as hasRecords but counts attachments rather than comments; any count
     * above zero gives true.
     */
    public boolean hasPendingRecords(Context context) {
        RegistryDatabase db = new RegistryDatabase(context);

        String uniqueKey = norbenixSnagId == null ? snagLocalId : norbenixSnagId;
        boolean hasPendingSnagPhotos = db.countAttachments(id, projectId, uniqueKey) > 0;
        return hasPendingSnagPhotos;
    }

    /**
     * Both coordinates must differ from -1.0: (0.0, 0.0) is positioned, (12.5, -1.0) is not. The
     * comparison is exact, so only that marker value counts as unset; a no-arg Snag has 0.0, 0.0
     * and reports a position.
     */
    public boolean hasPosition() {
        return this.planX != -1.0 && this.planY != -1.0;
    }

    public boolean isBravoTec() {
        return bravoTec;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory2() {
        return category2;
    }

    public String getBravoTecSubCode() {
        return bravoTecSubCode;
    }

    public String getCreatedRoleId() {
        return createdRoleId;
    }

    public String getCreatedUsername() {
        return createdUsername;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getDateClosed() {
        return dateClosed;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    /**
     * Skips levels that are null or exactly "-" and joins the rest in A-to-D order with " - ";
     * e.g. A="Block 1", B="-", C=null, D="Room 4" gives "Block 1 - Room 4", and no usable levels
     * give an empty string.
     */
    public String getLocationSummary() {
        List<String> locations = new ArrayList<>();
        if (this.locationA != null && !this.locationA.equals("-"))
            locations.add(this.locationA);

        if (this.locationB != null && !this.locationB.equals("-"))
            locations.add(this.locationB);

        if (this.locationC != null && !this.locationC.equals("-"))
            locations.add(this.locationC);

        if (this.locationD != null && !this.locationD.equals("-"))
            locations.add(this.locationD);

        String summary = "";
        // The separator is added only when another element follows, so the result never ends with
        // " - ".
        for (int i = 0; i < locations.size(); i++) {
            summary += locations.get(i);
            if (i+1 < locations.size()) {
                summary += " - ";
            }
        }

        return summary;
    }

    public long getId() {
        return id;
    }

    public String getLocationA() {
        return locationA;
    }

    public String getLocationB() {
        return locationB;
    }

    public String getLocationC() {
        return locationC;
    }

    public String getLocationD() {
        return locationD;
    }

    /**
     * Leaves every reference null and both plan coordinates 0.0; the database helpers then search
     * with a null projectId and key.
     */
    public Snag() {

    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }

    public String getPosLocAltitude() {
        return posLocAltitude;
    }

    public String getPosLocHorizonAccuracy() {
        return posLocHorizonAccuracy;
    }

    public String getPosLocLatitude() {
        return posLocLatitude;
    }

    public String getPosLocLongitude() {
        return posLocLongitude;
    }

    public boolean isPosLocUsed() {
        return posLocUsed;
    }

    public String getPosLocVerticalAccuracy() {
        return posLocVerticalAccuracy;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSignee() {
        return signee;
    }

    /**
     * Reads by column index, matching the numbered entries in COLUMNS, so adding or moving a
     * column means updating both in step.
     */
    public Snag(Cursor cursor) {
        this.id                         = cursor.getLong(0);
        // Integer flags become booleans by comparing with 1, so 0, 2 or -1 all read as false.
        this.posLocUsed                 = cursor.getInt(1)   == 1;
        this.uploaded                   = cursor.getInt(2)   == 1;
        // Read but not kept
        long snagImage                  = cursor.getLong(3);
        // Dates are stored as epoch milliseconds; a stored 0 becomes the epoch instant rather than
        // a null Date.
        this.creationDate               = new Date(cursor.getLong(4));
        // Read but not kept
        Date dateAddedToDb = new Date(cursor.getLong(5));
        this.dueDate                    = new Date(cursor.getLong(6));
        // Read but not kept
        String createdBy = cursor.getString(7);
        this.duration                   = cursor.getString(8);
        this.floorPlanId                = cursor.getString(9);

        // Read but not kept
        String issuedTo = cursor.getString(10);
        this.locationA                  = cursor.getString(11);
        this.locationB                  = cursor.getString(12);
        this.locationC                  = cursor.getString(13);
        this.locationD                  = cursor.getString(14);
        // Location lookup codes are read but not kept.
        String locationLookupCodeA      = cursor.getString(15);
        String locationLookupCodeB      = cursor.getString(16);
        String locationLookupCodeC      = cursor.getString(17);
        String locationLookupCodeD      = cursor.getString(18);
        this.posLocAltitude             = cursor.getString(19);
        this.posLocHorizonAccuracy      = cursor.getString(20);
        this.posLocLatitude             = cursor.getString(21);
        this.posLocLongitude            = cursor.getString(22);
        this.posLocVerticalAccuracy     = cursor.getString(23);
        this.projectId                  = cursor.getString(24);
        this.signee                     = cursor.getString(25);
        this.snagLocalId                = cursor.getString(26);
        this.snagNarrative              = cursor.getString(27);
        this.snagStatus                 = cursor.getString(28);
        // Read but not kept
        String snagType = cursor.getString(29);
        this.norbenixSnagId                = cursor.getString(30);
        this.subcontractor              = cursor.getString(31);
        this.tpOfficialCode             = cursor.getString(32);
        this.tpOfficialDescription      = cursor.getString(33);
        this.tpUserCode                 = cursor.getString(34);
        String username = cursor.getString(35);
        this.category                   = cursor.getString(36);
        // Stored as doubles; -1.0 here is what hasPosition treats as no position.
        this.planX                      = cursor.getDouble(37);
        this.planY                      = cursor.getDouble(38);
        this.createdRoleId              = cursor.getString(39);
        this.createdUsername            = cursor.getString(40);
        this.category2                  = cursor.getString(41);
        this.utcDates                   = cursor.getString(42);
        this.bravoTec               = cursor.getInt(43) == 1;
        this.bravoTecSubCode        = cursor.getString(44);
        // Like creationDate and dueDate, a stored 0 yields the epoch instant, never null.
        this.dateClosed                 = new Date(cursor.getLong(45));
    }


    /**
     * Names in cursor-constructor order; the trailing index comments must stay aligned with the
     * get calls in the constructor.
     */
    public static final String[] COLUMNS = new String[] {
        "_id",                      // 0
        "posLocUsed",               // 1
        "uploaded",                 // 2
        "snagImage",                // 3
        "creationDate",             // 4
        "dateAddedToDb",            // 5
        "dueDate",                  // 6
        "createdBy",                // 7
        "duration",                 // 8
        "floorPlanId",              // 9
        "issuedTo",                 // 10
        "locationA",                // 11
        "locationB",                // 12
        "locationC",                // 13
        "locationD",                // 14
        "locationLookupCodeA",      // 15
        "locationLookupCodeB",      // 16
        "locationLookupCodeC",      // 17
        "locationLookupCodeD",      // 18
        "posLocAltitude",           // 19
        "posLocHorizonAccuracy",    // 20
        "posLocLatitude",           // 21
        "posLocLongitude",          // 22
        "posLocVerticalAccuracy",   // 23
        "projectId",                // 24
        "signee",                   // 25
        "snagLocalId",              // 26
        "snagNarrative",            // 27
        "snagStatus",               // 28
        "snagType",                 // 29
        "norbenixSnagId",              // 30
        "subcontractor",            // 31
        "tpOfficialCode",           // 32
        "tpOfficialDescription",    // 33
        "tpUserCode",               // 34
        "username",                 // 35
        "category",                 // 36
        "planX",                    // 37
        "planY",                    // 38
        "createdRoleId",            // 39
        "createdUsername",          // 40
        "category2",                // 41
        "utcDates",                 // 42
        "bravoTec",             // 43
        "bravoTecSubCode",      // 44
        "dateClosed"                // 45
    };
}
