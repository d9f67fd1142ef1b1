package app.model;

import android.database.Cursor;

/** Corresponds, locally, to information about who will be signing the form.
 */
public class WelsaZaSignee {
    /**
     * Order matches the positional reads in WelsaZaSignee(Cursor).
     */
    public static final String[] SIGNEE_COLUMNS = new String[] {
            "_id", "welsaZa", "welsaZaField", "signee"
    };

    private long signeeRowId, welsaZaId;
    private String signee;

    public long getSigneeRowId() {
        return signeeRowId;
    }

    public long getWelsaZaId() {
        return welsaZaId;
    }

    public String getSignee() {
        return signee;
    }

    /**
     * Reads by position. The signee may be null, and callers check for it before use.
     */
    public WelsaZaSignee(Cursor c) {
        signeeRowId = c.getLong(0);
        welsaZaId = c.getLong(1);
        c.getLong(2); // registry form field, not kept
        signee = c.getString(3);
    }
}
