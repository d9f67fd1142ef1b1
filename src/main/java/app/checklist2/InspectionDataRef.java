/*
 * Holds one row linking a local row id and project to an inspectionDataId and an inspectionId,
 * read by fixed position from a cursor.
 */
package app.checklist2;

import android.database.Cursor;

public class InspectionDataRef {
    public static final String[] COLUMNS = new String[] {
            "_id",
            "projectId",
            "inspectionDataId",
            "inspectionId",
    };

    private long rowId;
    private String projectId;
    private long inspectionDataId;
    private long inspectionId;

    /**
     * Indexes 0 to 3 follow COLUMNS; a cursor projected in any other order would put values into
     * the wrong fields.
     */
    public InspectionDataRef(Cursor cursor) {
        this.rowId = cursor.getLong(0);
        this.projectId = cursor.getString(1);
        this.inspectionDataId = cursor.getLong(2);
        this.inspectionId = cursor.getLong(3);
    }

    public long getRowId() {
        return rowId;
    }

    public long getInspectionDataId() {
        return inspectionDataId;
    }

    public long getInspectionId() {
        return inspectionId;
    }

    public String getProjectId() {
        return projectId;
    }

}
