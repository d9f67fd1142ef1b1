package app.form3;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

/**
 * A notification attached to an item; only date, item id, message and the two flags are kept.
 */
public class ItemNotification implements Serializable {

    public static final String[] COLUMNS = {
            "_id",
            "createdByName",
            "createdByUsername",
            "date",
            "itemId",
            "itemProjectId",
            "itemType",
            "localNotification",
            "message",
            "sendEmail"
    };

    private long rowId;
    private Date date;
    private String itemId;
    private boolean localNotification;
    private String message;
    private boolean sendEmail;

    public ItemNotification(Cursor cursor) {

        rowId = cursor.getLong(0);
        // Creator, project and type columns are read but not kept. Flags stored as 1 count as
        // true, and any other value as false.
        cursor.getString(1);
        cursor.getString(2);
        date = new Date(cursor.getLong(3));
        itemId = cursor.getString(4);
        cursor.getString(5);
        cursor.getString(6);
        localNotification = cursor.getInt(7) == 1;
        message = cursor.getString(8);
        sendEmail = cursor.getInt(9) == 1;

    }

    public Date getDate() {
        return date;
    }

    public String getItemId() {
        return itemId;
    }

    public long getRowId() {
        return rowId;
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
}
