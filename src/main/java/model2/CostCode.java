/*
 * Holds one cost code row of a project: an official code and description, a subcontractor code and
 * description, and a user code. Instances come either from a cursor, read by column position in
 * COLUMNS order, or from the no-argument constructor followed by the setters. equals and hashCode
 * use all seven fields, so the result of either changes whenever a setter changes a field.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class CostCode implements Serializable {
	
	/**
	 * Positions here must match the indexes in the cursor constructor: 0 id, 1 project, 2 and 3
	 * official code and description, 4 and 5 subcontractor code and description, 6 user code.
	 */
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"project",
		"officialCode",
		"officialDescription",
		"subcontractorCode",
		"subcontractorDesc",
		"userCode"};
	
	private long id;
	private long project;
	private String officialCode;
	private String officialDescription;
	private String subcontractorCode;
	private String subcontractorDesc;
	private String userCode;
	
	public CostCode() {
		super();
	}

	public long getId() {
		return id;
	}

	public String getOfficialCode() {
		return officialCode;
	}

	public String getOfficialDescription() {
		return officialDescription;
	}

	public long getProject() {
		return project;
	}

	public String getSubcontractorCode() {
		return subcontractorCode;
	}

	public String getSubcontractorDesc() {
		return subcontractorDesc;
	}

	public String getUserCode() {
		return userCode;
	}

	/**
	 * Two codes are equal only when id, project and all five strings match; two nulls count as a
	 * match, while a null against a non-null string makes the codes unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CostCode other = (CostCode) obj;
		if (id != other.id)
			return false;
		if (officialCode == null) {
			if (other.officialCode != null)
				return false;
		} else if (!officialCode.equals(other.officialCode))
			return false;
		if (officialDescription == null) {
			if (other.officialDescription != null)
				return false;
		} else if (!officialDescription.equals(other.officialDescription))
			return false;
		if (project != other.project)
			return false;
		if (subcontractorCode == null) {
			if (other.subcontractorCode != null)
				return false;
		} else if (!subcontractorCode.equals(other.subcontractorCode))
			return false;
		if (subcontractorDesc == null) {
			if (other.subcontractorDesc != null)
				return false;
		} else if (!subcontractorDesc.equals(other.subcontractorDesc))
			return false;
		if (userCode == null) {
			if (other.userCode != null)
				return false;
		} else if (!userCode.equals(other.userCode))
			return false;
		return true;
	}

	/**
	 * Each setter changes a field that equals and hashCode read, so a code should not be changed
	 * while it is held in a hash set or used as a map key.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setOfficialCode(String officialCode) {
		this.officialCode = officialCode;
	}

	public void setOfficialDescription(String officialDescription) {
		this.officialDescription = officialDescription;
	}

	public void setProject(long project) {
		this.project = project;
	}

	public void setSubcontractorCode(String subcontractorCode) {
		this.subcontractorCode = subcontractorCode;
	}

	public void setSubcontractorDesc(String subcontractorDesc) {
		this.subcontractorDesc = subcontractorDesc;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * Mixes the fields in the same order as equals checks them; each long is folded by XOR of its
	 * halves and a null string adds 0, which keeps equal codes at equal hashes under the null
	 * handling of equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((officialCode == null) ? 0 : officialCode.hashCode());
		result = prime * result
				+ ((officialDescription == null) ? 0 : officialDescription.hashCode());
		result = prime * result + (int) (project ^ (project >>> 32));
		result = prime
				* result
				+ ((subcontractorCode == null) ? 0 : subcontractorCode.hashCode());
		result = prime
				* result
				+ ((subcontractorDesc == null) ? 0 : subcontractorDesc.hashCode());
		result = prime * result
				+ ((userCode == null) ? 0 : userCode.hashCode());
		return result;
	}

	/**
	 * Expects a cursor positioned on a row of a query that used COLUMNS as its projection; indexes
	 * 5 and 6 fill the subcontractor description and the user code.
	 */
	public CostCode(Cursor c) {
		id = c.getLong(0);
		project = c.getLong(1);
		officialCode = c.getString(2);
		officialDescription = c.getString(3);
		subcontractorCode = c.getString(4);
		subcontractorDesc =  c.getString(5);
		userCode =  c.getString(6);
	}

}
