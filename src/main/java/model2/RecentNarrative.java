/*
 * Holds a recently used narrative text; of the six columns of a recent-narrative row, the cursor
 * constructor keeps only the narrative at index 2.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Date;

public class RecentNarrative {
	
	public static final String[] COLUMNS = {
		BaseColumns._ID,
    	"dateLastUsed",
    	"narrative",
    	"projectId",
    	"tradePackageId",
    	"username"};
	
	private String narrative;
	
	public RecentNarrative() {
		super();
	}

	public String getNarrative() {
		return narrative;
	}

	public RecentNarrative(Cursor c) {
		
		// Only the narrative is kept; the other columns are read and discarded
		c.getLong(0);
		// The Date built here is discarded at once, so this line only reads column 1.
		new Date(c.getLong(1));
		narrative = 				c.getString(2);
		c.getString(3);
		c.getString(4);
		c.getString(5);
	
	}

}
