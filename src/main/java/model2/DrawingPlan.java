/*
 * Represents one drawing plan of a project, read from a cursor by column position in COLUMNS
 * order, with its name, identifiers, group, location tag texts and download details. Plans sort by
 * name through compareTo. The plan's snag locations are loaded from RegistryDatabase on the first
 * getLocations call and then kept in the instance.
 */
package model2;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.database.RegistryDatabase;

import java.io.Serializable;
import java.util.List;

public class DrawingPlan implements Comparable<DrawingPlan>, Serializable {
	
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"project",
		"locationTagHeader",
		"locationTagSubText",
		"planId",
		"planName", 
		"estimatedFileSizeFromServer","planDownloadUrl","planGroup"
		};
	
	private long id;
	private long project;
	private String locationTagHeader;
	private String locationTagSubText;
	private String planId;
	private String planName;
	private long estimatedFileSize;
	private String planDownloadUrl;
	private String planGroup;
	
	/**
	 * Null until getLocations first loads it, and reused on every later call.
	 */
	private List<SnagLocation> locations;
	
	public DrawingPlan() {
		super();
	}
	
	/**
	 * Orders by planName with String.compareTo, which is case-sensitive; a null planName on either
	 * plan throws NullPointerException.
	 */
	@Override
	public int compareTo(DrawingPlan other) {
		return planName.compareTo(other.getPlanName());
	}

	public long getEstimatedFileSize() {
		return estimatedFileSize;
	}

	public long getId() {
		return id;
	}

	public String getLocationTagHeader() {
		return locationTagHeader;
	}

	public String getLocationTagSubText() {
		return locationTagSubText;
	}

	/**
	 * Queries the database by this plan's id only while the cache is null; later calls return the
	 * same list whatever context is passed, so rows changed in the database after the first call
	 * are not seen.
	 */
	public List<SnagLocation> getLocations(Context context) {
		if (locations == null) {
			locations = new RegistryDatabase(context).getLookupLocationItems(id);
		}
		return locations;
	}

	public String getPlanDownloadUrl() {
		return planDownloadUrl;
	}

	public String getPlanGroup() {
		return planGroup;
	}

	public String getPlanId() {
		return planId;
	}

	public String getPlanName() {
		return planName;
	}

	public long getProject() {
		return project;
	}

	/**
	 * Index 6 holds the server's size estimate and index 8 the plan group, matching the COLUMNS
	 * order.
	 */
	public DrawingPlan(Cursor c) {
		id = c.getLong(0);
		project = c.getLong(1);
		locationTagHeader = c.getString(2);
		locationTagSubText = c.getString(3);
		planId =  c.getString(4);
		planName = c.getString(5);
		estimatedFileSize =  c.getLong(6);
		planDownloadUrl = c.getString(7);
		planGroup = c.getString(8);
	}
}
