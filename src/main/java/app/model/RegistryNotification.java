/*
 * Holds one notification row read by position from a cursor in MESSAGE_COLUMNS order. It keeps
 * only the id, date, item id, message and two flags, and has no setters.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class RegistryNotification implements Serializable {
    /**
     * Order matches the reads in RegistryNotification(Cursor), index 0 to 10.
     */
    public static final String[] MESSAGE_COLUMNS = new String[] {
            "_id", "createdByName", "createdByUsername", "date",
            "itemId", "itemProjectId", "itemRegistryTypeId", "itemType",
            "localNotification", "message", "sendEmail"
    };

    private long messageRowId;
    private boolean localNotification, sendEmail;
    private String itemId, message;
    private Date date;

    public Date getDate() {
        return date;
    }

    public long getMessageRowId() {
        return messageRowId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLocalNotification() {
        return localNotification;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public RegistryNotification(Cursor c) {
        messageRowId = c.getLong(0);
        c.getString(1); // createdByName, not kept
        c.getString(2); // createdByUsername, not kept
        // The column holds epoch milliseconds.
        date = new Date(c.getLong(3));
        itemId = c.getString(4);
        c.getString(5); // itemProjectId, not kept
        c.getString(6); // itemRegistryTypeId, not kept
        c.getString(7); // itemType, not kept
        // Each flag is true only when its stored integer is exactly 1.
        localNotification = (c.getInt(8) == 1);
        message = c.getString(9);
        sendEmail = (c.getInt(10) == 1);
    }
}
