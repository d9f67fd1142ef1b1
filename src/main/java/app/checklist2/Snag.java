/*
 * Reads one snag row from a Cursor by column position, keeping its local id, snag id, status and
 * linked checklist item id, with no way to change them afterwards.
 */
package app.checklist2;

import android.database.Cursor;

public class Snag {
    /**
     * Order here matches the positions the constructor reads, 0 through 4.
     */
    public static final String[] columnNames = {"_id", "snagId", "snagStatus", "uniqueKey", "checklistItemId"};
    private long id;
    private String snagId;
    private String snagStatus;
    private long checklistItemId;

    public long getChecklistItemId() {
        return checklistItemId;
    }

    public long getId() {
        return id;
    }

    public String getSnagId() {
        return snagId;
    }

    public String getSnagStatus() {
        return snagStatus;
    }

    public Snag(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.snagId = cursor.getString(1);
        this.snagStatus = cursor.getString(2);
        cursor.getString(3);       // uniqueKey
        this.checklistItemId = cursor.getLong(4);
    }
}
