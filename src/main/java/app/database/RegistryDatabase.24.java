package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.Checklist;
import app.checklist2.InspectionFieldValue;
import app.form2.ProjectForm;
import app.form3.WelsaZaField;
import app.model.WelsaZa;
import app.ncr2.NcrFile;
import app.registry2.ConfigField;
import app.util.CrashReporter;
import model2.DrawingPlan;
import model2.RecentNarrative;
import model2.WorkflowState;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegistryDatabase {
	private final SQLiteDatabase database;

	/*
	 * Returns all field_ids which are referenced in already uploaded forms
	 */
	public Set<Long> getUploadedFieldIds(String p_projectId) {
		Set<Long> result = new HashSet<Long>();

		Cursor cursor = database
				.rawQuery(
						"select t0.dalroTraFormField from DalroTraFormFieldListItem t0 join DalroTraFormField t1 on t0.dalroTraFormField = t1._id JOIN DalroTraForm t2 ON t1.dalroTraForm = t2._id "
								+ "where t2.projectId = ? and t2.hasBeenUploaded = ?",
						new String[] { p_projectId, "1" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	public Checklist getChecklistConfig(String p_projectId, long checklistId) {
		Cursor cursor = database.query("ChecklistConfig", Checklist.COLUMNS,
				"checklistId = ? and projectId = ?", new String[] {
						String.valueOf(checklistId), p_projectId }, null, null,
				null);
		// Only the first matching row is used. Null is returned when no config matches the
		// checklist and project.
		cursor.moveToFirst();

		Checklist result = null;
		if (!cursor.isAfterLast()) {
			result = new Checklist(cursor);
		}
		cursor.close();

		return result;
	}

	/**
	 * Returns null when no floor plan has this row id.
	 */
	public DrawingPlan getFloorPlanById(long rowId) {
		DrawingPlan result = null;
		Cursor cursor = database.query("FloorPlan", DrawingPlan.COLUMNS, "_id = ?",
				new String[] { String.valueOf(rowId) }, null, null, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			result = new DrawingPlan(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	public List<Map<String, Object>> getSnagCountsByState(String p_projectId,
			String p_floorPlanId, String p_registryId,
			String p_subcontractorCode, String p_packageCode, String p_signee) {
		List<Object> args = new ArrayList<Object>();
		String query = "select t0.state, count(DISTINCT t0._id) as count from DalroTraForm t0 join DalroTra t1 on t0.registryConfigId = t1.dalroTraId "
				+ "join DalroTraFormLocation t2 on t0._id = t2.dalroTraForm"
				+ " left outer join DalroTraFormPackage t3 on t0._id = t3.dalroTraForm"
				+ " left outer join DalroTraFormSignee t4 on t0._id= t4.dalroTraForm";
		query += " where t1.projectId = ? and t1.dalroTraActive = ? and t1.locationEnabled = ? and t1.dalroTraId = ? and t2.floorPlanId = ?";
		args.add(p_projectId);
		args.add("1");
		args.add("1");
		args.add(p_registryId);
		args.add(p_floorPlanId);

		// A null filter means no restriction. The literal "Not Set" selects rows where the column
		// is NULL, which through the outer joins also covers forms with no signee or package row.
		if (p_signee != null && !p_signee.equals("Not Set")) {
			query += " and t4.signee = ?";
			args.add(p_signee);
		} else if (p_signee != null && p_signee.equals("Not Set")) {
			query += " and t4.signee IS NULL";
		}

		if (p_subcontractorCode != null
				&& !p_subcontractorCode.equals("Not Set")) {
			query += " and t3.subcontractorCode = ?";
			args.add(p_subcontractorCode);
		} else if (p_subcontractorCode != null
				&& p_subcontractorCode.equals("Not Set")) {
			query += " and t3.subcontractorCode IS NULL";
		}

		if (p_packageCode != null && !p_packageCode.equals("Not Set")) {
			query += " and t3.packageCode = ?";
			args.add(p_packageCode);
		} else if (p_packageCode != null && p_packageCode.equals("Not Set")) {
			query += " and t3.packageCode IS NULL";
		}

		// Rows come back in descending state order. The synthetic "All" entry is always appended
		// last, even when no rows match, with a total of 0.
		query += " group by t0.state order by t0.state desc";

		Cursor rs = database.rawQuery(query, args.toArray(new String[0]));
		rs.moveToFirst();

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(
				rs.getCount());
		int totalCount = 0;
		while (!rs.isAfterLast()) {
			Map<String, Object> entity = new HashMap<String, Object>();

			entity.put("status", rs.getString(0));
			entity.put("count", rs.getInt(1));
			totalCount += rs.getInt(1);

			result.add(entity);

			rs.moveToNext();
		}

		// The summary entry uses the key "totalCount" rather than "count". For example, counts 4
		// and 6 give totalCount 10.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("status", "All");
		entity.put("totalCount", totalCount);
		result.add(entity);

		rs.close();

		return result;
	}

	/**
	 * Fields come back in page order, then by order within the page.
	 */
	public List<ConfigField> getRegistryConfigFields(long p_registryId) {
		ArrayList<ConfigField> result = new ArrayList<ConfigField>();
		List<Object> args = new ArrayList<Object>();

		args.add(String.valueOf(p_registryId));

		String query = "SELECT t0.* FROM RegistryConfigField t0 WHERE t0.registry = ?";
		query += " order by t0.pageNumber ASC, t0.orderNum ASC";

		Cursor rs = database.rawQuery(query, args.toArray(new String[0]));
		rs.moveToFirst();

		while (!rs.isAfterLast()) {
			result.add(new ConfigField(rs));

			rs.moveToNext();
		}

		rs.close();
		return result;
	}

	public Map<Long, Integer> countSnagComments(String p_projectId,
			WorkflowState p_state, String locationA, String locationB,
			String locationC, String locationD, String p_signee,
			String subcontractor, String tpOfficialCode, String category,
			boolean filterByCategory, boolean unplacedOnly, Date dueDateMin,
			Date dueDateMax, boolean isClientContractor, boolean isContractor,
			String category2, String floorPlanId, String q, boolean filter_new) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		List<Object> args = new ArrayList<Object>();

		// Status follows the state: TO_CLOSE gives ACTIONED, TO_SIGNOFF gives COMPLETE, anything
		// else gives ISSUED. With a null state no status clause is added and status is unused.
		String status = "ISSUED";
		args.add(p_projectId);
		String query = "select t1._id, count(t0._id) as count from SnagComment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?";

		if (p_state != null) {
			if (p_state == WorkflowState.TO_CLOSE) {
				status = "ACTIONED";
			}

			if (p_state == WorkflowState.TO_SIGNOFF) {
				status = "COMPLETE";
			}
			// filter_new also admits norbenix still in status New next to the chosen status.
			// IN_PROGRESS additionally admits ACTIONED.
			if (filter_new) {
				if (p_state == WorkflowState.IN_PROGRESS) {
					query =
							"select t1._id, count(t0._id) as count from SnagComment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?"
									+ " and (snagStatus = ? or snagStatus = ? or snagStatus = ?)";

					args.add(status);
					args.add("ACTIONED");
					args.add("New");

				} else {
					query =
							"select t1._id, count(t0._id) as count from SnagComment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?"
									+ " and (snagStatus = ? or snagStatus = ?)";

					args.add(status);
					args.add("New");
				}
			} else {
				if (p_state == WorkflowState.IN_PROGRESS) {
				query =
						"select t1._id, count(t0._id) as count from SnagComment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?"
								+ " and (snagStatus = ? or snagStatus = ?)";

				args.add(status);
				args.add("ACTIONED");
				} else {
					query =
							"select t1._id, count(t0._id) as count from SnagComment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?"
									+ " and snagStatus = ?";

					args.add(status);
				}
			}

		}

		// The role filter is a literal in the SQL with no bound argument, so args stays aligned
		// with the placeholders.
		if (isClientContractor || isContractor) {
			query += " and createdRoleId = 9";
		}

		if (q != null) {
			query += " and signee = ?";
			args.add(q);
		}

		if (locationA != null) {
			query += " and locationA = ?";
			args.add(locationA);
		}

		if (locationB != null) {
			query += " and locationB = ?";
			args.add(locationB);
		}

		if (locationC != null) {
			query += " and locationC = ?";
			args.add(locationC);
		}

		if (locationD != null) {
			query += " and locationD = ?";
			args.add(locationD);
		}

		if (p_signee != null) {
			query += " and signee = ?";
			args.add(p_signee);
		}

		if (subcontractor != null) {
			query += " and subcontractor = ?";
			args.add(subcontractor);
		}

		if (tpOfficialCode != null) {
			query += " and tpOfficialCode = ?";
			args.add(tpOfficialCode);
		}

		if (category != null && filterByCategory) {
			query += " and category = ?";
			args.add(category);
		}

		if (category2 != null && filterByCategory) {
			query += " and category2 = ?";
			args.add(category2);
		}

		// Category, category2 and due date filters apply only when filterByCategory is set. Dates
		// are bound as epoch milliseconds in string form.
		if (dueDateMin != null && filterByCategory) {
			query += " and dueDate >= ?";
			args.add(String.valueOf(dueDateMin.getTime()));
		}

		if (dueDateMax != null && filterByCategory) {
			query += " and dueDate <= ?";
			args.add(String.valueOf(dueDateMax.getTime()));
		}

		if (unplacedOnly == true) {
			// A position of -1/-1 on both axes is what this query treats as not placed on a plan.
			query += " and (planX == -1 and planY == -1)";
		}

		if (floorPlanId != null) {
			query += " and floorPlanId = ?";
			args.add(floorPlanId);
		}

		query += " group by t1._id";

		// Every element of args must be a String. toArray(new String[0]) throws
		// ArrayStoreException on anything else, which is why dates are converted with
		// String.valueOf.
		Cursor rs = database.rawQuery(query, args.toArray(new String[0]));

		rs.moveToFirst();

		while (!rs.isAfterLast()) {
			long snagId = rs.getLong(0);
			int count = rs.getInt(1);
			result.put(snagId, count);

			rs.moveToNext();
		}

		rs.close();

		// Additional counts from NewSnagComment, added to the ones above

		args = new ArrayList<Object>();
		// Second pass over NewSnagComment. A comment joins a snag when its snagId matches either
		// the local or the server id of the snag, so comments made before and after upload both
		// count.
		query= "select t1._id, count(t0._id) as count from NewSnagComment t0 join Snag t1 on t0.snagId = t1.snagLocalId " +
				"or t0.snagId = t1.norbenixSnagId where t1.projectId = ?";

		args.add(p_projectId);

		// Rebuilds the same status clause as the first query, reusing the status worked out there.
		// The arguments must be added in the same order as the placeholders.
		if (p_state != null) {

			if (filter_new) {
				if (p_state == WorkflowState.IN_PROGRESS) {
					query =
							"select t1._id, count(t0._id) as count from NewSnagComment t0 join Snag t1 on t0.snagId = t1.snagLocalId " +
									"or t0.snagId = t1.norbenixSnagId where t1.projectId = ?"
									+ " and (snagStatus = ? or snagStatus = ? or snagStatus = ?)";

					args.add(status);
					args.add("ACTIONED");
					args.add("New");

				} else {
					query =
							"select t1._id, count(t0._id) as count from NewSnagComment t0 join Snag t1 on t0.snagId = t1.snagLocalId " +
									"or t0.snagId = t1.norbenixSnagId where t1.projectId = ?"
									+ " and (snagStatus = ? or snagStatus = ?)";

					args.add(status);
					args.add("New");
				}
			} else {
				if (p_state == WorkflowState.IN_PROGRESS) {
					query =
							"select t1._id, count(t0._id) as count from NewSnagComment t0 join Snag t1 on t0.snagId = t1.snagLocalId " +
									"or t0.snagId = t1.norbenixSnagId where t1.projectId = ?"
									+ " and (snagStatus = ? or snagStatus = ?)";

					args.add(status);
					args.add("ACTIONED");
				} else {
					query =
							"select t1._id, count(t0._id) as count from NewSnagComment t0 join Snag t1 on t0.snagId = t1.snagLocalId " +
									"or t0.snagId = t1.norbenixSnagId where t1.projectId = ?"
									+ " and snagStatus = ?";

					args.add(status);
				}
			}

		}

		if (isClientContractor || isContractor) {
			query += " and createdRoleId = 9";
		}

		if (q != null) {
			query += " and signee = ?";
			args.add(q);
		}

		if (locationA != null) {
			query += " and locationA = ?";
			args.add(locationA);
		}

		if (locationB != null) {
			query += " and locationB = ?";
			args.add(locationB);
		}

		if (locationC != null) {
			query += " and locationC = ?";
			args.add(locationC);
		}

		if (locationD != null) {
			query += " and locationD = ?";
			args.add(locationD);
		}

		if (p_signee != null) {
			query += " and signee = ?";
			args.add(p_signee);
		}

		if (subcontractor != null) {
			query += " and subcontractor = ?";
			args.add(subcontractor);
		}

		if (tpOfficialCode != null) {
			query += " and tpOfficialCode = ?";
			args.add(tpOfficialCode);
		}

		if (category != null && filterByCategory) {
			query += " and category = ?";
			args.add(category);
		}

		if (category2 != null && filterByCategory) {
			query += " and category2 = ?";
			args.add(category2);
		}

		if (dueDateMin != null && filterByCategory) {
			query += " and dueDate >= ?";
			args.add(String.valueOf(dueDateMin.getTime()));
		}

		if (dueDateMax != null && filterByCategory) {
			query += " and dueDate <= ?";
			args.add(String.valueOf(dueDateMax.getTime()));
		}

		if (unplacedOnly == true) {
			query += " and (planX == -1 and planY == -1)";
		}

		if (floorPlanId != null) {
			query += " and floorPlanId = ?";
			args.add(floorPlanId);
		}

		query += " group by t1._id";

		rs = database.rawQuery(query, args.toArray(new String[0]));

		rs.moveToFirst();

			while (!rs.isAfterLast()) {
		 		long snagId = rs.getLong(0);

				// Merges into the first pass. For example, a snag with 3 SnagComment rows and 2
				// NewSnagComment rows ends up at 5. A snag found only here gets the new count
				// alone.
				if (result.containsKey(snagId)) {
					int replace = result.get(snagId);
					replace += rs.getInt(1);
					result.put(snagId, replace);
				} else result.put(snagId, rs.getInt(1));
		 		rs.moveToNext();
		 	 }


		rs.close();

		return result;

	}

	/**
	 * Deletes a form and everything that references it, children first: location, signee and
	 * package rows, then list items per field, then the fields, and the form row last.
	 */
	public void deleteWelsaZa(WelsaZa p_dalroTraForm) {
		CrashReporter.logEvent("EFORMS", "start eForm deletion");
		database.delete("WelsaZaLocation", "welsaZa = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) });

		database.delete("WelsaZaSignee",
				"welsaZa = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) });

		database.delete("WelsaZaPackage",
				"welsaZa = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) });

		// List items are keyed by field id, not form id, so the fields must be read and their
		// items removed before the field rows are deleted. Otherwise the items can no longer be
		// reached by form.
		Cursor welsaZaFields = database.query("WelsaZaField",
				app.model.WelsaZaField.FIELD_COLUMNS, "welsaZa = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) },
				null, null, null);
		welsaZaFields.moveToFirst();
		CrashReporter.logEvent("EFORMS", "start eForm deletion + welsaZaFields.getCount() = " + welsaZaFields.getCount());
		while (!welsaZaFields.isAfterLast()) {
			long welsaZaFieldPK = welsaZaFields.getLong(0);

			database.delete("WelsaZaFieldListItem",
					"welsaZaField = ?",
					new String[] { String.valueOf(welsaZaFieldPK) });

			welsaZaFields.moveToNext();
		}
		welsaZaFields.close();

		// retval is the number of field rows removed, and it is what gets logged as deleteSuccess,
		// not the form delete.
		long retval = database.delete("WelsaZaField",
				"welsaZa = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) });

		database.delete("WelsaZa",
				"_id = ?",
				new String[] { String.valueOf(p_dalroTraForm.getRowId()) });
		CrashReporter.logEvent("EFORMS", "deleteSuccess = "+retval);
		CrashReporter.logEvent("EFORMS", "completed eForm deletion");
	}

	public void updateFieldString(WelsaZaField p, String string) {
		ContentValues values = new ContentValues();
		values.put("fieldString", string);
		// Flags the field so the edit is picked up on the next sync.
		values.put("hasBeenEditedSinceSync", true);

		database.update("DalroTraFormField", values, "_id = ?",
				new String[] { String.valueOf(p.getRowId()) });
	}

	public void insertChecklistCloseoutAlert(String p_projectId, long inspectionDataId, long inspectionId) {
		ContentValues values = new ContentValues();
		values.put("projectId", p_projectId);
		values.put("inspectionDataId", inspectionDataId);
		values.put("inspectionId", inspectionId);

		database.insert("ChecklistCloseoutAlert", null, values);
	}

	public void saveUserSnagDescription(String snagDescription, String projectId, String username) {
		// Trimmed before lookup so the same text with surrounding spaces is stored once and not
		// inserted again as a new entry.
		snagDescription = snagDescription.trim();
		// When an existing entry is found and touched, nothing is inserted and no pruning runs.
		boolean result = touchSnagDescription(snagDescription, projectId, username);
		if(!result) {
			ContentValues values = new ContentValues();
			values.put("dateLastUsed", new Date().getTime());
			values.put("narrative", snagDescription);
			values.put("projectId", projectId);
			values.put("username", username);
			database.insert("UserSnagDescription", null, values);

			// remove non recent
			Cursor c = database.query(true,
					"UserSnagDescription",
					RecentNarrative.COLUMNS,
					"projectId = ? AND username = ?",
					new String[]{projectId, username}, null, null, "dateLastUsed desc", null);
			// At most 20 entries are kept per project and user. Rows are sorted newest first, so
			// the last row is the least recently used. Only one row is removed per insert, which
			// keeps the list at 20 because each insert adds only one.
			if (c.getCount() > 20) {
				c.moveToLast();
				String narrativeId = String.valueOf(c.getLong(0));
				database.delete("UserSnagDescription",
						"_id = ?",
						new String[]{narrativeId});
			}
			c.close();
		}
	}

	public Map<Long, Integer> countNorbenixByLocation(String p_projectId,
			String p_uploaded, WorkflowState p_filterState, String q,
			String subcontractor, String tpOfficialCode, String category,
			boolean unplacedOnly, String floorPlanId, Date dueDateMin,
			Date dueDateMax, boolean isClientContractor, boolean isContractor,
			String category2, String filter_location, boolean checklist2) {
		List<Object> args = new ArrayList<Object>();
		String query;

		// With checklist2, only norbenix linked to a checklist item are counted. The link column is
		// the server id once uploaded and the local id before that.
		if (checklist2) {
			query = "select t1._id, count(t0._id) as count from Snag t0 join LookupLocationItem t1 on t0.locationA = t1.locationA and t0.locationB = t1.locationB and t0.locationC = t1.locationC and t0.locationD = t1.locationD"
					+ " JOIN ChecklistItemSnag t2 on t2.snagId = t0.";

			if (p_uploaded.equals("1"))
				query += "norbenixSnagId";
			else
				query += "snagLocalId";

			query += " JOIN ChecklistItem t3 on t2.checklistItemId = t3._id JOIN Checklist t4 on t3.checklistId = t4._id JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId";

			query += " where t4.projectId = ?";
			args.add(p_projectId);

		} else {
			query = "select t1._id, count(t0._id) as count from Snag t0 join LookupLocationItem t1 on t0.locationA = t1.locationA and t0.locationB = t1.locationB and t0.locationC = t1.locationC and t0.locationD = t1.locationD"
					+ " where t0.projectId = ?";
			args.add(p_projectId);
		}

		query += " and t0.uploaded = ?";
		args.add(p_uploaded);

		// Uploaded norbenix are filtered by workflow state. Norbenix not yet uploaded are always
		// restricted to status New, whatever p_filterState is.
		if (p_uploaded.equals("1")) {
			String status = "ISSUED";

			if (p_filterState == WorkflowState.TO_CLOSE) {
				status = "ACTIONED";
			}

			if (p_filterState == WorkflowState.TO_SIGNOFF) {
				status = "COMPLETE";
			}

			if (p_filterState == WorkflowState.IN_PROGRESS) {
				query += " and (t0.snagStatus = ? or t0.snagStatus = ?)";

				args.add(status);
				args.add("ACTIONED");
			} else {
				query += " and t0.snagStatus = ?";
				args.add(status);
			}
		} else {
			query += " and t0.snagStatus = ?";
			args.add("New");
		}

		if (isClientContractor || isContractor) {
			query += " and t0.createdRoleId = 9";
		}

		// filter_location is bound against signee, the same column as q. When both are set, both
		// must match.
		if (filter_location != null) {
			query += " and t0.signee = ?";
			args.add(filter_location);
		}

		if (q != null) {
			query += " and t0.signee = ?";
			args.add(q);
		}

		if (subcontractor != null) {
			query += " and t0.subcontractor = ?";
			args.add(subcontractor);
		}

		if (tpOfficialCode != null) {
			query += " and t0.tpOfficialCode = ?";
			args.add(tpOfficialCode);
		}

		if (category != null) {
			query += " and t0.category = ?";
			args.add(category);
		}

		if (category2 != null) {
			query += " and t0.category2 = ?";
			args.add(category2);
		}

		if (dueDateMin != null) {
			query += " and t0.dueDate >= ?";
			args.add(String.valueOf(dueDateMin.getTime()));
		}

		if (dueDateMax != null) {
			query += " and t0.dueDate <= ?";
			args.add(String.valueOf(dueDateMax.getTime()));
		}

		// Same -1/-1 convention for unplaced norbenix as in countSnagComments. Here the category and
		// date filters apply without a separate switch.
		if (unplacedOnly == true) {
			query += " and (t0.planX == -1 and t0.planY == -1)";
		}

		if (floorPlanId != null) {
			query += " and t0.floorPlanId = ?";
			args.add(floorPlanId);
		}

		query += " group by t1._id";

		String[] finalList = args.toArray(new String[args.size() - 1]);
		
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		
		Cursor rs = database.rawQuery(query, finalList);
		rs.moveToFirst();

		// Keys are LookupLocationItem ids. A snag is counted under a location only when all four
		// location levels match exactly.
		while (!rs.isAfterLast()) {
			long locationId = rs.getLong(0);
			int snagCount = rs.getInt(1);

			result.put(locationId, snagCount);
			
			rs.moveToNext();
		}
		
		rs.close();
		
		return result;
	}

	public void deleteChecklistField(InspectionFieldValue p_fieldValue) {
		database.delete("ChecklistField", "_id = ?",
				new String[] { String.valueOf(p_fieldValue.getId()) });
	}

	public Map<String, Map<String, NcrFile>> getNcrFilesByProject(String p_projectId) {
		Map<String, Map<String, NcrFile>> allFiles = new HashMap<>();

		Cursor cur = database.query("NcrFile",
				NcrFile.columns,
				"projectId = ?",
				new String[]{ p_projectId },
				null, null, null);

		cur.moveToFirst();
		while (!cur.isAfterLast()) {

			NcrFile f = new NcrFile(cur);

			Map<String, NcrFile> ncrFiles;
			// Groups files by NCR id, then by file id. A second row with the same file id under
			// one NCR replaces the earlier one.
			if (allFiles.containsKey(f.getNcrId())) {
				ncrFiles = allFiles.get(f.getNcrId());
			} else {
				ncrFiles = new HashMap<>();
			}
			ncrFiles.put(f.getNorbenixFileId(), f);
			allFiles.put(f.getNcrId(), ncrFiles);

			cur.moveToNext();
		}
		cur.close();

		return allFiles;
	}

	/**
	 * Maps form row id to field row id, for uploaded forms only. If a form holds several fields
	 * with this field_id, the last row read wins.
	 */
	public Map<Long, Long> getDalroTraFormFieldMap(String p_projectId, String field_id) {
		Map<Long, Long> result = new HashMap<Long, Long>();

		Cursor cursor = database.rawQuery(
				"select t0.dalroTraForm, t0._id from DalroTraFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
						"where t1.projectId = ? and t1.hasBeenUploaded = ? and t0.registryFieldId = ?", new String[] { p_projectId, "1", field_id });
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			result.put(cursor.getLong(0), cursor.getLong(1));
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	/**
	 * Returns null when no plan has this planId. With several matches only the first row is read.
	 */
	public DrawingPlan getFloorPlanByPlanId(String planId) {
		DrawingPlan result = null;
		Cursor cursor = database.query("FloorPlan", DrawingPlan.COLUMNS, "planId = ?", new String[] {planId},
				null, null, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			result = new DrawingPlan(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	/**
	 * Returns null when the registry is not present for this project.
	 */
	public ProjectForm getDalroTra(String projectId, String dalroTraId) {
		ProjectForm result = null;
		Cursor cursor = database.query("DalroTra", ProjectForm.COLUMNS, "projectId = ? AND dalroTraId = ?", new String[] {projectId, dalroTraId},
				null, null, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			result = new ProjectForm(cursor);
		}

		cursor.close();

		return result;
	}

	/**
	 * Covers all registries. If the same fieldId appears more than once, the type from the last
	 * row read is kept.
	 */
	public Map<String, String> getRegistryConfigFieldTypes() {
		Map<String, String> result = new HashMap<>();

		Cursor cursor = database.query("RegistryConfigField", new String[]{"fieldId", "type"},
				null, null, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			result.put(cursor.getString(0), cursor.getString(1));
			cursor.moveToNext();
		}

		cursor.close();
		return result;
	}
}
