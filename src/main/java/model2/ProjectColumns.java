package model2;

import android.provider.BaseColumns;

/**
 * Result columns of a project query.
 */
public class ProjectColumns {
	
	/**
	 * Column projection for a project query, id first.
	 */
	public static final String[] COLUMNS = new String[] {
		BaseColumns._ID,
		"projectId",
		"projectName"
		};

}
