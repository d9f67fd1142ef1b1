/*
 * Turns one database row, read through an Android Cursor, into an Ncr record and exposes its
 * values through getters, with no setters. The constructor reads every value by column position,
 * so the query behind the cursor must project the columns array in its exact order. Stored
 * timestamps are read as longs and wrapped in Date objects, and integer columns become booleans.
 * hasPlanCoordinates is the only getter that derives a value instead of returning a field. The
 * class is Serializable, so any field added to it must be serializable too.
 */
package app.ncr2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class Ncr implements Serializable {


    /**
     * Projection for queries that feed the constructor: the position of each name here is the
     * index the constructor reads, for example title is entry 40 and is read with getString(40).
     * Inserting or reordering a name shifts every later read, so a new column belongs at the end
     * with a matching read. The createdBy entry at index 7 must stay even though its value is
     * dropped, or every later index moves by one.
     */
    public static final String[] columns = {"_id",
                                            "category",
                                            "correctiveAction",
                                            "correctiveActionPackageCode",
                                            "correctiveActionPerson",
                                            "correctiveActionSubcontractorCode",
                                            "correctiveActionSubcontractorName",
                                            "createdBy",
                                            "dateClosed",
                                            "dateCreated",
                                            "dateFormalised",
                                            "dateAddedToDb",
                                            "details",
                                            "floorPlanId",
                                            "hasComments",
                                            "hasCorrectAction",
                                            "hasDetails",
                                            "hasPhotosOrFiles",
                                            "hasPreventAction",
                                            "isSummary",
                                            "locationA",
                                            "locationB",
                                            "locationC",
                                            "locationD",
                                            "ncrItemId",
                                            "occurrenceDate",
                                            "planX",
                                            "planY",
                                            "posLocAltitude",
                                            "posLocHorizonAccuracy",
                                            "posLocLatitude",
                                            "posLocLongitude",
                                            "posLocUsed",
                                            "posLocVerticalAccuracy",
                                            "preventativeAction",
                                            "projectId",
                                            "recordedBy",
                                            "status",
                                            "subcontractorCode",
                                            "subcontractorDesc",
                                            "title",
                                            "tradePackageCode",
                                            "tradePackageDesc",
                                            "uploaded",
                                            "utcDates",
                                            "targetDate"};

    /**
     * Taken from the _id column at index 0 and returned by getRowId.
     */
    private long rowId;
    private String category;
    private String correctiveAction;
    private String correctiveActionPackageCode;
    private String correctiveActionPerson;
    private String correctiveActionSubcontractorCode;
    private String correctiveActionSubcontractorName;
    /**
     * Each Date field is always non-null after construction, because the constructor wraps
     * whatever long it reads, so a stored 0 becomes the epoch instant rather than null.
     */
    private Date dateClosed;
    private Date dateCreated;
    private Date dateFormalised;
    private Date dateAddedToDb;
    private String details;
    private String floorPlanId;
    /**
     * Six content flags, each set from its own integer column at indexes 14 through 19.
     */
    private boolean hasComments;
    private boolean hasCorrectAction;
    private boolean hasDetails;
    private boolean hasPhotosOrFiles;
    private boolean hasPreventAction;
    private boolean isSummary;
    private String locationA;
    private String locationB;
    private String locationC;
    private String locationD;
    private String ncrItemId;
    private Date occurrenceDate;
    /**
     * Read as doubles from indexes 26 and 27, so the unset check compares exact values and a
     * stored -1.0001 counts as a real position.
     */
    private double planX;
    private double planY;
    /**
     * Position values stay as the stored strings; nothing in this class parses them into numbers.
     */
    private String posLocAltitude;
    private String posLocHorizonAccuracy;
    private String posLocLatitude;
    private boolean posLocUsed;
    private String posLocLongitude;
    private String posLocVerticalAccuracy;
    private String preventativeAction;
    private String projectId;
    private String recordedBy;
    private String status;
    private String subcontractorCode;
    private String subcontractorDesc;
    /**
     * Declared out of column order but read last, from index 45.
     */
    private Date targetDate;
    private String title;
    private String tradePackageCode;
    private String tradePackageDesc;
    private boolean uploaded;
    private String utcDates;


    /**
     * Precondition: the cursor is already on a row and its columns follow the columns array, since
     * each read uses a fixed index. The cursor is only read, never moved or closed, so the caller
     * keeps ownership of it.
     */
    public Ncr(Cursor cursor) {

        rowId = cursor.getLong(0);
        category = cursor.getString(1);
        correctiveAction = cursor.getString(2);
        correctiveActionPackageCode = cursor.getString(3);
        correctiveActionPerson = cursor.getString(4);
        correctiveActionSubcontractorCode = cursor.getString(5);
        correctiveActionSubcontractorName = cursor.getString(6);


        // The createdBy column is read but not kept.
        cursor.getString(7);
        // Date(long) takes milliseconds, so the stored count maps straight to an instant; for
        // example 1000 becomes one second after the epoch. The other date columns below follow the
        // same rule.
        dateClosed = new Date(cursor.getLong(8));


        dateCreated = new Date(cursor.getLong(9));

        dateFormalised = new Date(cursor.getLong(10));


        dateAddedToDb = new Date(cursor.getLong(11));


        details = cursor.getString(12);
        floorPlanId = cursor.getString(13);

        // Only the exact value 1 gives true; 0, 2 or -1 all give false. The other flags use the
        // same test.
        hasComments = (cursor.getInt(14) == 1);

        hasCorrectAction = (cursor.getInt(15) == 1);

        hasDetails = (cursor.getInt(16) == 1);

        hasPhotosOrFiles = (cursor.getInt(17) == 1);

        hasPreventAction = (cursor.getInt(18) == 1);

        isSummary = (cursor.getInt(19) == 1);

        locationA = cursor.getString(20);
        locationB = cursor.getString(21);
        locationC = cursor.getString(22);
        locationD = cursor.getString(23);


        ncrItemId = cursor.getString(24);


        occurrenceDate = new Date(cursor.getLong(25));


        // Full double precision is kept, so hasPlanCoordinates only treats a stored value of
        // exactly -1 as unset.
        planX = cursor.getDouble(26);

        planY = cursor.getDouble(27);


        posLocAltitude = cursor.getString(28);


        posLocHorizonAccuracy = cursor.getString(29);


        posLocLatitude = cursor.getString(30);


        posLocLongitude = cursor.getString(31);


        // In the column order posLocUsed sits between longitude and vertical accuracy, unlike its
        // field declaration, so its index is 32.
        posLocUsed = (cursor.getInt(32) == 1);


        posLocVerticalAccuracy = cursor.getString(33);


        preventativeAction = cursor.getString(34);


        projectId = cursor.getString(35);


        recordedBy = cursor.getString(36);


        status = cursor.getString(37);


        subcontractorCode = cursor.getString(38);


        subcontractorDesc = cursor.getString(39);


        title = cursor.getString(40);


        tradePackageCode = cursor.getString(41);


        tradePackageDesc = cursor.getString(42);


        // Same exactly-1 rule as the other flags, read from index 43.
        uploaded = (cursor.getInt(43) == 1);


        utcDates = cursor.getString(44);


        // Index 45 is the final entry of columns, so this is the last read.
        targetDate = new Date(cursor.getLong(45));
    }


    public String getPreventativeAction() {
        return preventativeAction;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRecordedBy() {
        return recordedBy;
    }

    public String getStatus() {
        return status;
    }

    public String getSubcontractorCode() {
        return subcontractorCode;
    }

    public String getSubcontractorDesc() {
        return subcontractorDesc;
    }

    /**
     * Like every Date getter here, returns the instance this record holds, so changing the result
     * also changes the record.
     */
    public Date getTargetDate() {
        return targetDate;
    }

    public String getTitle() {
        return title;
    }

    public String getTradePackageCode() {
        return tradePackageCode;
    }

    public String getTradePackageDesc() {
        return tradePackageDesc;
    }

    public String getUtcDates() { return utcDates; }

    // A value of -1 on either axis means no plan position is set.
    public boolean hasPlanCoordinates() {
        // Both axes must differ from -1: planX 120.5 with planY -1 gives false, while 0 and 0
        // gives true, since zero is not the marker.
        return (planX != -1 && planY != -1);
    }

    public boolean getHasComments() {
        return hasComments;
    }

    public boolean getHasCorrectAction() {
        return hasCorrectAction;
    }

    public boolean getHasDetails() {
        return hasDetails;
    }


    public boolean getHasPhotosOrFiles() {
        return hasPhotosOrFiles;
    }


    public boolean getHasPreventAction() {
        return hasPreventAction;
    }

    public boolean getPosLocUsed() {
        return posLocUsed;
    }

    public boolean getIsSummary() {
        return isSummary;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public String getCategory() {
        return category;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public String getCorrectiveActionPackageCode() {
        return correctiveActionPackageCode;
    }

    public String getCorrectiveActionPerson() {
        return correctiveActionPerson;
    }

    public String getCorrectiveActionSubcontractorCode() {
        return correctiveActionSubcontractorCode;
    }

    public String getCorrectiveActionSubcontractorName() {
        return correctiveActionSubcontractorName;
    }


    public Date getDateAddedToDb() {
        return dateAddedToDb;
    }

    public Date getDateClosed() {
        return dateClosed;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateFormalised() {
        return dateFormalised;
    }

    public String getDetails() {
        return details;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public long getRowId() {
        return rowId;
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

    public String getNcrItemId() {
        return ncrItemId;
    }

    public Date getOccurrenceDate() {
        return occurrenceDate;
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

    public String getPosLocVerticalAccuracy() {
        return posLocVerticalAccuracy;
    }

}
