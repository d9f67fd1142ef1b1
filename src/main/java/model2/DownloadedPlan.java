/*
 * Records a plan file downloaded to the device: the size estimate reported by the server, the
 * download URL, the plan identifier and the local file name. Fields are filled from a cursor by
 * column position in COLUMNS order, and only the size has a setter. equals and hashCode use all
 * five fields, so changing the size through the setter alters both.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class DownloadedPlan implements Serializable {
	
	/**
	 * The cursor constructor reads these by index 0 to 4 in this order; the
	 * estimatedFileSizeFromServer column fills the estimatedFileSize field.
	 */
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"estimatedFileSizeFromServer",
		"planDownloadUrl",
		"planId",
		"planLocalFileName" };
	
	private long id;
	private long estimatedFileSize;
	private String planDownloadUrl;
	private String planId, planLocalFileName;
	
	public DownloadedPlan() {
		super();
	}

	public long getEstimatedFileSize() {
		return estimatedFileSize;
	}

	public long getId() {
		return id;
	}

	public String getPlanDownloadUrl() {
		return planDownloadUrl;
	}

	public String getPlanId() {
		return planId;
	}

	public String getPlanLocalFileName() {
		return planLocalFileName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadedPlan other = (DownloadedPlan) obj;
		// Compares the two primitive fields first, then each string, with two nulls counting as
		// equal.
		if (estimatedFileSize != other.estimatedFileSize)
			return false;
		if (id != other.id)
			return false;
		if (planDownloadUrl == null) {
			if (other.planDownloadUrl != null)
				return false;
		} else if (!planDownloadUrl.equals(other.planDownloadUrl))
			return false;
		if (planId == null) {
			if (other.planId != null)
				return false;
		} else if (!planId.equals(other.planId))
			return false;
		if (planLocalFileName == null) {
			if (other.planLocalFileName != null)
				return false;
		} else if (!planLocalFileName.equals(other.planLocalFileName))
			return false;
		return true;
	}

	/**
	 * Changes a field used by equals and hashCode, so it should not be called on an instance kept
	 * in a hash set or used as a map key.
	 */
	public void setEstimatedFileSize(long estimatedFileSize) {
		this.estimatedFileSize = estimatedFileSize;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded into an int by XOR of its upper and lower 32 bits before being mixed
		// in with the multiplier 31.
		result = prime * result
				+ (int) (estimatedFileSize ^ (estimatedFileSize >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((planDownloadUrl == null) ? 0 : planDownloadUrl.hashCode());
		result = prime * result + ((planId == null) ? 0 : planId.hashCode());
		result = prime
				* result
				+ ((planLocalFileName == null) ? 0 : planLocalFileName
						.hashCode());
		return result;
	}

	/**
	 * The cursor must be positioned on a row of a query that used COLUMNS as its projection.
	 */
	public DownloadedPlan(Cursor c) {
		id = c.getLong(0);
		estimatedFileSize = c.getLong(1);
		planDownloadUrl = c.getString(2);
		planId = c.getString(3);
		planLocalFileName = c.getString(4);
	}

}
