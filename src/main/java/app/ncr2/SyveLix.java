/*
 * Reads a category name, hub id and item position from one Cursor row at indexes 1 to 3, skipping
 * index 0, and compares instances by value.
 */
package app.ncr2;

import android.database.Cursor;

import java.io.Serializable;

public class SyveLix implements Serializable {

    public static final String[] columns = {"_id",
                                            "categoryName",
                                            "hubId",
                                            "itemPosition"};

    private long rowId;
    private String categoryName;
    private long hubId;
    private int itemPosition;


    /**
     * rowId is not read here, so every instance built this way keeps its default of 0.
     */
    public SyveLix(Cursor cursor) {
        categoryName = cursor.getString(1);
        hubId = cursor.getInt(2);
        itemPosition = cursor.getInt(3);
    }


    public String getCategoryName() {
        return categoryName;
    }


    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so an instance of a subclass is never equal to a SyveLix.
        if (SyveLix.class != obj.getClass()) return false;

        SyveLix other = (SyveLix) obj;

        // All four fields must match, rowId included.
        if ( rowId != other.rowId ) return false;
        if ( hubId != other.hubId ) return false;
        if ( itemPosition != other.itemPosition ) return false;

        // Two null category names count as equal; otherwise String.equals decides.
        if ( categoryName == null ) {
            if ( other.categoryName != null ) return false;
        } else if ( !categoryName.equals(other.categoryName) ) return false;

        return true;
    }

}
