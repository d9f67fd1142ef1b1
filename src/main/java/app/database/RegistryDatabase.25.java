package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistDocument;
import app.checklist.model.ChecklistField;
import app.checklist2.InspectionFieldValue;
import app.form3.FieldListItem;
import app.form3.WelsaZaField;
import app.model.Attachment;
import app.model.WelsaZaComment;
import app.ncr2.Ncr;
import app.registry2.RegistryDefinition;
import app.util.FileUtils;
import app.util.CrashReporter;

import form.Form;
import form.HubFormAttachment;

import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.WorkflowState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Thin data access layer over one open SQLiteDatabase. Each reader walks its cursor from first to
 * after-last and closes it before returning, so an empty result gives an empty list, an empty map,
 * zero or null, never a cursor left open.
 */
public class RegistryDatabase {

	private final Context context;
	private final SQLiteDatabase database;

	/**
	 * Counts attachments per snag row id across both the older SnagFileAttachment table and
	 * NewSnagFileAttachment, summing them into one map. Norbenix with no matching attachments get no
	 * key rather than a zero entry. The two queries must add the same conditions in the same
	 * order, because each selectionArgs list is bound positionally to its own query string.
	 */
	public Map<Long, Integer> countSnagAttachments(final String projectId, final WorkflowState filter, String filter2, String filter3, String filter4, String filter5, String filter6, String filter7, String tpOfficialCode,
												   String filter9, boolean ignoreFiltersButDueDate, boolean unassignedPlan, Date dueDateFrom, Date dueDateTo, boolean isSubcontractorRole, boolean isContractorRole, String category2,
												   String floorPlanid, String otherSupervisor1, boolean useNew) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(projectId);
		String query = "select t1._id, count(t0._id) as count from SnagFileAttachment t0 join Snag t1 on t0.snag = t1._id where t1.projectId = ?";
		// ISSUED is the default status for any filter other than TO_CLOSE and TO_SIGNOFF,
		// including IN_PROGRESS, which then also admits ACTIONED below. For example, IN_PROGRESS
		// with useNew matches ISSUED, ACTIONED or New.
		String filterOpen = "ISSUED";
		// A null filter adds no status condition at all, unlike countNorbenix, which always filters
		// on status.
		if (filter != null) {
			if (filter == WorkflowState.TO_CLOSE)
				filterOpen = "ACTIONED";
			if (filter == WorkflowState.TO_SIGNOFF)
				filterOpen = "COMPLETE";
			// useNew adds locally created norbenix in status New to whatever the filter selects.
			if (useNew) {
				if (filter == WorkflowState.IN_PROGRESS) {
					query = query + " and (snagStatus = ? or snagStatus = ? or snagStatus = ?)";
					selectionArgs.add(filterOpen);
					selectionArgs.add("ACTIONED");
					selectionArgs.add("New");
				} else {
					query = query + " and (snagStatus = ? or snagStatus = ?)";
					selectionArgs.add(filterOpen);
					selectionArgs.add("New");
				}
			} else {
				if (filter == WorkflowState.IN_PROGRESS) {
					query = query + " and (snagStatus = ? or snagStatus = ?)";
					selectionArgs.add(filterOpen);
					selectionArgs.add("ACTIONED");
				} else {
					query = query + " and snagStatus = ?";
					selectionArgs.add(filterOpen);
				}
			}
		}

		// Either role limits the count to norbenix created under role id 9. The value is inlined, so
		// it takes no selection argument.
		if (isSubcontractorRole || isContractorRole) {
			query = query + " and createdRoleId = 9";
		}

		if (otherSupervisor1 != null) {
			query = query + " and signee = ?";
			selectionArgs.add(otherSupervisor1);
		}
		if (filter2 != null) {
			query = query + " and locationA = ?";
			selectionArgs.add(filter2);
		}
		if (filter3 != null) {
			query = query + " and locationB = ?";
			selectionArgs.add(filter3);
		}
		if (filter4 != null) {
			query = query + " and locationC = ?";
			selectionArgs.add(filter4);
		}
		if (filter5 != null) {
			query = query + " and locationD = ?";
			selectionArgs.add(filter5);
		}
		if (filter6 != null) {
			query = query + " and signee = ?";
			selectionArgs.add(filter6);
		}
		if (filter7 != null) {
			query = query + " and subcontractor = ?";
			selectionArgs.add(filter7);
		}
		if (tpOfficialCode != null) {
			query = query + " and tpOfficialCode = ?";
			selectionArgs.add(tpOfficialCode);
		}
		// Category, second category and due date bounds apply only when ignoreFiltersButDueDate is
		// true. With it false they are dropped even if they are passed in non-null.
		if (filter9 != null && ignoreFiltersButDueDate) {
			query = query + " and category = ?";
			selectionArgs.add(filter9);
		}
		if (category2 != null && ignoreFiltersButDueDate) {
			query = query + " and category2 = ?";
			selectionArgs.add(category2);
		}
		if (dueDateFrom != null && ignoreFiltersButDueDate) {
			query = query + " and dueDate >= ?";
			// Due dates are compared as epoch milliseconds sent as strings, so the dueDate column
			// has to hold the same millisecond values.
			selectionArgs.add(String.valueOf(dueDateFrom.getTime()));
		}
		if (dueDateTo != null && ignoreFiltersButDueDate) {
			query = query + " and dueDate <= ?";
			selectionArgs.add(String.valueOf(dueDateTo.getTime()));
		}
		if (unassignedPlan) {
			// A plan position of -1 and -1 marks a record with no place on a floor plan. It is the
			// same marker updateWelsaZa2 writes.
			query += " and (planX == -1 and planY == -1)";
		}
		if (floorPlanid != null) {
			query += " and floorPlanId = ?";
			selectionArgs.add(floorPlanid);
		}

		// Grouping by snag id gives one row per snag, which the loop turns into one map entry.
		query += " group by t1._id";

		Cursor cursor = database.rawQuery(query, selectionArgs.toArray(new String[0]));
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			long key = cursor.getLong(0);
			int value = cursor.getInt(1);
			result.put(key, value);
			cursor.moveToNext();
		}

		cursor.close();

		// Add the counts from the new attachment table
		List<String> selectionArgsNew = new ArrayList<String>();
		// New attachments reference a snag by either its local id or its server id, so a snag
		// matches whichever it has. If both ids matched the same attachment, that attachment would
		// still be counted once per joined snag row.
		String queryNew = "select t1._id, count(t0._id) as count from NewSnagFileAttachment t0 join Snag t1 on t0.snagId = t1.snagLocalId or t0.snagId = t1.norbenixSnagId where t1.projectId = ?";
		// projectId must be the first argument here too, matching the first placeholder in
		// queryNew.
		selectionArgsNew.add(projectId);
		// This status block repeats the one above. filterOpen was already resolved there and is
		// reused here.
		if (filter != null) {
			if (useNew) {
				if (filter == WorkflowState.IN_PROGRESS) {
					queryNew = queryNew + " and (snagStatus = ? or snagStatus = ? or snagStatus = ?)";
					selectionArgsNew.add(filterOpen);
					selectionArgsNew.add("ACTIONED");
					selectionArgsNew.add("New");
				} else {
					queryNew = queryNew + " and (snagStatus = ? or snagStatus = ?)";
					selectionArgsNew.add(filterOpen);
					selectionArgsNew.add("New");
				}
			} else {
				if (filter == WorkflowState.IN_PROGRESS) {
					queryNew = queryNew + " and (snagStatus = ? or snagStatus = ?)";
					selectionArgsNew.add(filterOpen);
					selectionArgsNew.add("ACTIONED");
				} else {
					queryNew = queryNew + " and snagStatus = ?";
					selectionArgsNew.add(filterOpen);
				}
			}
		}

		if (isSubcontractorRole || isContractorRole) {
			queryNew = queryNew + " and createdRoleId = 9";
		}

		if (otherSupervisor1 != null) {
			queryNew = queryNew + " and signee = ?";
			selectionArgsNew.add(otherSupervisor1);
		}
		if (filter2 != null) {
			queryNew = queryNew + " and locationA = ?";
			selectionArgsNew.add(filter2);
		}
		if (filter3 != null) {
			queryNew = queryNew + " and locationB = ?";
			selectionArgsNew.add(filter3);
		}
		if (filter4 != null) {
			queryNew = queryNew + " and locationC = ?";
			selectionArgsNew.add(filter4);
		}
		if (filter5 != null) {
			queryNew = queryNew + " and locationD = ?";
			selectionArgsNew.add(filter5);
		}
		if (filter6 != null) {
			queryNew = queryNew + " and signee = ?";
			selectionArgsNew.add(filter6);
		}
		if (filter7 != null) {
			queryNew = queryNew + " and subcontractor = ?";
			selectionArgsNew.add(filter7);
		}
		if (tpOfficialCode != null) {
			queryNew = queryNew + " and tpOfficialCode = ?";
			selectionArgsNew.add(tpOfficialCode);
		}
		if (filter9 != null && ignoreFiltersButDueDate) {
			queryNew = queryNew + " and category = ?";
			selectionArgsNew.add(filter9);
		}
		if (category2 != null && ignoreFiltersButDueDate) {
			queryNew = queryNew + " and category2 = ?";
			selectionArgsNew.add(category2);
		}
		if (dueDateFrom != null && ignoreFiltersButDueDate) {
			queryNew = queryNew + " and dueDate >= ?";
			selectionArgsNew.add(String.valueOf(dueDateFrom.getTime()));
		}
		if (dueDateTo != null && ignoreFiltersButDueDate) {
			queryNew = queryNew + " and dueDate <= ?";
			selectionArgsNew.add(String.valueOf(dueDateTo.getTime()));
		}
		if (unassignedPlan) {
			queryNew += " and (planX == -1 and planY == -1)";
		}
		if (floorPlanid != null) {
			queryNew += " and floorPlanId = ?";
			selectionArgsNew.add(floorPlanid);
		}
		queryNew += " group by t1._id";

		Cursor cursorNew = database.rawQuery(queryNew, selectionArgsNew.toArray(new String[0]));
		cursorNew.moveToFirst();

		// Merges into the counts from the first query. For example, 2 old and 3 new attachments on
		// snag 7 give 7 mapped to 5.
		while (!cursorNew.isAfterLast()) {
			long key = cursorNew.getLong(0);
			if (result.containsKey(key)) {
				int value = result.get(key);
				value = value + cursorNew.getInt(1);
				result.put(key, value);
			} else {
				result.put(key, cursorNew.getInt(1));
			}
			cursorNew.moveToNext();
		}

		cursorNew.close();

		return result;
	}

	/**
	 * Deletes each comment by its row id. A null map is skipped, but the start and completion
	 * events are still logged.
	 */
	public void deleteWelsaZaComments(final Map<String, WelsaZaComment> comments) {

		CrashReporter.logEvent("EFORM", "start welsaZaComment deletion");

		if (comments != null) {
			for (WelsaZaComment comment : comments.values()) {
				database.delete("WelsaZaComment", "_id = ?", new String[]{String.valueOf(comment.getRowId())});
			}
		}
		CrashReporter.logEvent("EFORM", "completed welsaZaComment deletion");
	}

	/**
	 * A superseded attachment removes its row. Otherwise the existing row is updated in place and
	 * no row is inserted, so rowId must already exist.
	 */
	public void saveDalroTraFormFile(Long rowId, HubFormAttachment attachment, boolean updateField) {

		if (attachment.isSuperseded()) {
			database.delete("DalroTraFormFile", "_id = ?", new String[]{String.valueOf(rowId)});
		} else {

			ContentValues values = new ContentValues();
			// fieldId is overwritten only when the caller asks and a value exists, so the current
			// link is kept otherwise.
			if (updateField && attachment.getFieldId() != null)
				values.put("fieldId", attachment.getFieldId());
			if (attachment.getFormId() != null)
				values.put("hubFormId", attachment.getFormId());
			values.put("fileUrl", attachment.getUrl());
			values.put("fileSize", attachment.getFileSize());
			values.put("fileType", attachment.getFileType());
			if (attachment.getImageType() != null)
				values.put("imageType", String.valueOf(attachment.getImageType()));
			if (attachment.getUserFilename() != null)
				values.put("fileDisplayName", attachment.getUserFilename());
			else
				values.put("fileDisplayName", "filename");
			values.put("createdBy", attachment.getUploadedBy());
			// createdDate is filled from the attachment's unique key.
			values.put("createdDate", attachment.getUniqueKey());
			values.put("isReadyForUpload", true);
			if (attachment.getPhotoType() != null) {
				String photoType = null;
				// Photo type codes 1 to 4 map to names. Any other code leaves the stored photoType
				// unchanged.
				switch (attachment.getPhotoType()) {
					case 1:
						photoType = "photo";
						break;
					case 2:
						photoType = "markup";
						break;
					case 3:
						photoType = "sketch";
						break;
					case 4:
						photoType = "selfie";
						break;
				}
				if (photoType != null) {
					values.put("photoType", photoType);
				}
			}
			database.update("DalroTraFormFile", values, "_id = ?", new String[]{String.valueOf(rowId)});
		}
	}

	public List<ChecklistDocument> getChecklistHelpDocuments2() {
		List<ChecklistDocument> items = new ArrayList<ChecklistDocument>();
		Cursor cursor = database.query("ChecklistHelpDocument", ChecklistDocument.COLUMNS, null,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			items.add(new ChecklistDocument(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	public void deleteChecklistFile(final long checklistFileRowId) {
		database.delete("ChecklistFile", "_id = ?", new String[]{String.valueOf(checklistFileRowId)});
	}

	/**
	 * Keyed by NCR item id. A later row with a duplicate id replaces the earlier one.
	 */
	public Map<String, Ncr> getNcrItems(final String projectId) {
		Map<String, Ncr> result = new HashMap<String, Ncr>();
		Cursor cursor = database.query("NcrItem", Ncr.columns, "projectId = ?",
				new String[]{projectId}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Ncr ncrItem = new Ncr(cursor);
			result.put(ncrItem.getNcrItemId(), ncrItem);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * Collects form files flagged hasBeenUploaded = 1, excluding plain file types and forms in
	 * state open. The signee join can return one row per signee of a form, so the same file can
	 * appear more than once.
	 */
	public List<Object> getFilesToUpload() {

		final List<Object> results = new ArrayList<Object>();
		final List<String> selectionArgs = new ArrayList<String>();

		final StringBuilder where = new StringBuilder();
		where.append("SELECT t0.* FROM DalroTraFormFile t0 join DalroTraForm t1 ON t0.hubFormId = t1.hubFormId join DalroTraFormSignee t2 ON t1._id = t2.dalroTraForm WHERE t0.hasBeenUploaded = ? AND t1.state != ? AND t0.fileType != ?");
		selectionArgs.add("1");
		selectionArgs.add("open");
		selectionArgs.add("file");

		Cursor cursor = database.rawQuery(where.toString(), selectionArgs.toArray(new String[0]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			results.add(new app.form3.Attachment(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return results;
	}

	/**
	 * Field configs are returned in ascending sortNumber order.
	 */
	public List<ChecklistField> getChecklistFieldConfigs(String checklistId) {
		List<ChecklistField> lists = new ArrayList<ChecklistField>();

		String sql = "checklistId = ?";
		String[] selection = new String[]{checklistId};
		String sortBy = "sortNumber asc";
		Cursor cursor = database.query("ChecklistFieldConfig", ChecklistField.COLUMNS, sql, selection, null, null, sortBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lists.add(new ChecklistField(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lists;
	}

	/**
	 * Counts norbenix on plans in planGroup for a project. In checklist mode the project is taken
	 * from the owning checklist, reached through the checklist item link. That link matches on
	 * either the snag's server id or its local id.
	 */
	public int countNorbenix(final String projectId, final WorkflowState filter, String signee, String subcontractor,
						  String tpOfficialCode, Date dueDateFrom, Date dueDateTo, String category, boolean isSubcontractorRole, String planGroup, boolean isContractorRole, String category2, String selectedSignee, boolean useNew, boolean isChecklist, long checklistId) {

		List<String> selectionArgs = new ArrayList<String>();

		String query;
		if (isChecklist) {
			query = "select count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId" +
					" JOIN ChecklistItemSnag t2 on t2.snagId = t0.norbenixSnagId or t2.snagId = t0.snagLocalId JOIN ChecklistItem t3 on t2.checklistItemId = t3._id JOIN Checklist t4 on t3.checklistId = t4._id JOIN ChecklistConfig t5 on t4.checklistConfigId = t5.checklistId" +
					" where (t4.projectId = ? and t1.planGroup = ?";
		} else {
			// The where clause opens a parenthesis here that is closed only after every optional
			// condition has been added.
			query = "select count(t0._id) as count from Snag t0 join FloorPlan t1 on t0.floorPlanId = t1.planId" +
					" where (t0.projectId = ? and t1.planGroup = ?";
		}
		selectionArgs.add(projectId);
		selectionArgs.add(planGroup);
		// Unlike countSnagAttachments, a null filter still restricts the count, to ISSUED, or to
		// ISSUED and New with useNew.
		String filterOpen = "ISSUED";
		if (filter == WorkflowState.TO_CLOSE)
			filterOpen = "ACTIONED";
		if (filter == WorkflowState.TO_SIGNOFF)
			filterOpen = "COMPLETE";
		if (useNew) {
			if (filter == WorkflowState.IN_PROGRESS) {
				query = query + " and( t0.snagStatus = ? or t0.snagStatus = ? or t0.snagStatus = ?)";
				selectionArgs.add(filterOpen);
				selectionArgs.add("ACTIONED");
				selectionArgs.add("New");
			} else {
				query = query + " and( t0.snagStatus = ? or t0.snagStatus = ?)";
				selectionArgs.add(filterOpen);
				selectionArgs.add("New");
			}
		} else {
			if (filter == WorkflowState.IN_PROGRESS) {
				query = query + " and( t0.snagStatus = ? or t0.snagStatus = ?)";
				selectionArgs.add(filterOpen);
				selectionArgs.add("ACTIONED");
			} else {
				query = query + " and t0.snagStatus = ?";
				selectionArgs.add(filterOpen);
			}
		}
		// Both signee arguments may be set at once, and each adds its own equality condition on
		// t0.signee.
		if (isSubcontractorRole || isContractorRole) {
			query = query + " and t0.createdRoleId = 9";
		}
		if (selectedSignee != null) {
			query = query + " and t0.signee = ?";
			selectionArgs.add(selectedSignee);
		}
		if (signee != null) {
			query = query + " and t0.signee = ?";
			selectionArgs.add(signee);
		}
		if (subcontractor != null) {
			query = query + " and t0.subcontractor = ?";
			selectionArgs.add(subcontractor);
		}
		if (tpOfficialCode != null) {
			query = query + " and t0.tpOfficialCode = ?";
			selectionArgs.add(tpOfficialCode);
		}
		// The due date bounds apply whenever they are given; there is no gating flag here.
		if (dueDateFrom != null) {
			query = query + " and t0.dueDate >= ?";
			selectionArgs.add(String.valueOf(dueDateFrom.getTime()));
		}
		if (dueDateTo != null) {
			query = query + " and t0.dueDate <= ?";
			selectionArgs.add(String.valueOf(dueDateTo.getTime()));
		}
		if (category != null) {
			query = query + " and t0.category = ?";
			selectionArgs.add(category);
		}
		if (category2 != null) {
			query = query + " and t0.category2 = ?";
			selectionArgs.add(category2);
		}
		// A checklistId of zero or less means all checklists, and it is applied only in checklist
		// mode.
		if (isChecklist && checklistId > 0) {
			query = query + " and t5.checklistId = ?";
			selectionArgs.add(String.valueOf(checklistId));
		}

		query = query + ")";

		String[] args = selectionArgs.toArray(new String[selectionArgs.size() - 1]);
		Cursor cursor = database.rawQuery(query, args);
		cursor.moveToFirst();
		int count = 0;
		// The aggregate always yields one row, so the zero default only covers an unexpected empty
		// cursor.
		if (!cursor.isAfterLast()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/**
	 * Returns only the first matching registry, or null when there is none.
	 */
	public RegistryDefinition getRegistry(final String projectId, final String registryTypeId) {
		Cursor cursor = database.query("Registry", RegistryDefinition.PROJECTION, "registryTypeId = ?AND projectId = ?",
				new String[]{registryTypeId, projectId}, null, null, null);
		cursor.moveToFirst();
		RegistryDefinition result = null;
		if (!cursor.isAfterLast()) {
			result = new RegistryDefinition(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Norbenix still in status New across all projects, oldest creation date first.
	 */
	public List<Snag> getNewNorbenix() {
		String query = "snagStatus = ?";
		String[] selectionArgs = new String[]{"New"};
		String orderBy = "creationDate";
		Cursor cursor = database.query("Snag", Snag.COLUMNS, query, selectionArgs, null, null, orderBy);
		cursor.moveToFirst();
		List<Snag> results = new ArrayList<Snag>();
		while (!cursor.isAfterLast()) {
			results.add(new Snag(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return results;
	}

	/**
	 * For each attachment, removes the uploaded image and thumbnail files if present, then the
	 * database row. The row is deleted whether or not the files existed.
	 */
	public void deleteWelsaZaFiles(final List<Attachment> attachmentList) {

		final File imageUploadDir = FileUtils.getImageUploadDir(context);

		if (attachmentList != null) {
			for (Attachment attachment : attachmentList) {
				// Checked inside the loop, so a null upload directory fails only when the list has
				// entries.
				Objects.requireNonNull(imageUploadDir);
				File file = new File(imageUploadDir.getPath() + File.separator + attachment.getFileDisplayName());
				if (file.exists()) {
					file.delete();
				}
				File file2 = new File(imageUploadDir.getPath() + File.separator + attachment.getThumbnailUrl());
				if (file2.exists()) {
					file2.delete();
				}
				final long rowid = attachment.getAttachmentRowId();
				database.delete("WelsaZaFile", "_id = ?", new String[]{String.valueOf(rowid)});
			}
		}
	}

	/**
	 * Writes the form header fields, then hands the field, attachment and snag mappings to
	 * applyRegistryFieldUpdates, whose result is returned.
	 */
	public boolean updateWelsaZa2(Long welsaZaId, final Form form, final Map<Long, Long> updatedFormFileAttachmentRowIds,
									   final Map<Long, Long> updatedSnagFileAttachmentRowIds, final Map<Long, Long> updatedSnagFileAttachmentRowIdsMapNew, Map<Long, Long> norbenixOnForm,
									   final Map<Long, Long> newNorbenixOnForm,
									   final Set<Long> deletedSnagIds, final Map<String, WelsaZaField> mappedFields,
									   final Map<String, String> updatedDataChecklistFileAttachments,
									   Map<Long, List<FieldListItem>> mappedFieldLists, final Set<Long> updatedListItemIds,
									   final Map<String, String> updatedDataChecklistFileAttachmentsNew,
									   Map<Long, Integer> omittedSnagCounts, Map<String, String> dataValueChanges) {

		final ContentValues values = new ContentValues();

		values.put("prefix", form.getSequentialNumberPrefix());
		values.put("number", form.getSequentialNumberOnly());
		values.put("hubFormId", form.getHubFormId());
		values.put("state", form.getState());
		values.put("registryConfigId", form.getFormConfigDefId());
		values.put("createdBy", form.getCreatedBy());
		values.put("createdDate", form.getCreatedDateJavaTime());

		boolean isBravoTec = form.getBravoTec() == 1;
		values.put("isBravoTec", form.getBravoTec());

		// The subcontractor code is kept only for contra-charge forms (value 1). Every other form
		// has it cleared to null.
		if (isBravoTec) {
			if (form.getContraSubcontractorCode() != null) {
				values.put("contraSubcontractorCode", form.getContraSubcontractorCode());
			} else {
				values.put("contraSubcontractorCode", (String) null);
			}
		} else {
			values.put("contraSubcontractorCode", (String) null);
		}

		// A null editor name leaves the stored value unchanged rather than clearing it.
		if (form.getCurrentEditorsName() != null) {
			values.put("currentEditorsName", form.getCurrentEditorsName());
		}
		// A missing step defaults to step 1.
		values.put("currentStep", form.getCurrentStep() != null ? form.getCurrentStep() : 1);

		// Both coordinates are needed. If either one is missing, the form is stored as unplaced.
		if (form.getPlanX() != null && form.getPlanY() != null) {
			values.put("planX", form.getPlanX());
			values.put("planY", form.getPlanY());
		} else {
			//record is not assigned to floor plan item
			values.put("planX", -1);
			values.put("planY", -1);
		}

		database.update("DalroTraForm", values, "_id = ?", new String[]{String.valueOf(welsaZaId)});

		return applyRegistryFieldUpdates(form.getPackageCode(), welsaZaId, form.getHubFormId(), form,
				updatedFormFileAttachmentRowIds,
				updatedSnagFileAttachmentRowIds, updatedSnagFileAttachmentRowIdsMapNew, norbenixOnForm,
				newNorbenixOnForm, deletedSnagIds, mappedFields, updatedDataChecklistFileAttachments, mappedFieldLists,
				updatedListItemIds, updatedDataChecklistFileAttachmentsNew, omittedSnagCounts, dataValueChanges);
	}

	public void insertFormCloseoutAlert(String projectId, String registryId, String formId) {
		final ContentValues values = new ContentValues();
		values.put("projectId", projectId);
		values.put("registryConfigId", registryId);
		values.put("hubFormId", formId);
		database.insert("HubFormCloseoutAlert", null, values);
	}

	public List<DrawingPlan> getFloorPlans() {
		List<DrawingPlan> result = new ArrayList<DrawingPlan>();
		Cursor cursor = database.query("FloorPlan", DrawingPlan.COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(new DrawingPlan(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	public void deleteChecklistItemSnag(final long checklistItemSnagRowId) {
		database.delete("ChecklistItemSnag", "_id = ?", new String[]{String.valueOf(checklistItemSnagRowId)});
	}

	public Map<String, Project> getProjects() {
		Map<String, Project> result = new HashMap<String, Project>();
		Cursor cursor = database.query("Project", Project.COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Project project = new Project(cursor);
			result.put(project.getProjectId(), project);
			cursor.moveToNext();
		}

		cursor.close();
		return result;
	}

	/**
	 * Files pending upload, optionally restricted to the given signee for external contractors.
	 * When isOpen is true, only forms in state open are included, which is the reverse of
	 * getFilesToUpload.
	 */
	public List<Object> getPendingUploadFiles(String signee, boolean isExternalContractor, boolean isOpen) {
		final List<Object> fileAttachments = new ArrayList<Object>();
		final List<String> selectionArgs = new ArrayList<String>();
		StringBuilder query = new StringBuilder();

		query.append("SELECT t0.* FROM DalroTraFormFile t0 join DalroTraForm t1 ON t0.hubFormId = t1.hubFormId join DalroTraFormSignee t2 ON t1._id = t2.dalroTraForm WHERE t0.hasBeenUploaded = ? AND t0.fileType != ?");
		selectionArgs.add("1");
		selectionArgs.add("file");

		if (isExternalContractor) {
			query.append(" AND t2.signee = ? ");
			selectionArgs.add(signee);
		}

		if (isOpen) {
			query.append(" AND t1.state == ?");
			selectionArgs.add("open");
		}

		Cursor cursor = database.rawQuery(query.toString(), selectionArgs.toArray(new String[0]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			fileAttachments.add(new app.form3.Attachment(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return fileAttachments;
	}

	/**
	 * The inspection id is matched against the checklistId column of ChecklistField.
	 */
	public List<InspectionFieldValue> getChecklistFields(long inspectionId) {
		Cursor cursor = database.query("ChecklistField", InspectionFieldValue.columnNames, "checklistId = ?", new String[]{String.valueOf(inspectionId)}, null, null, null);
		cursor.moveToFirst();
		List<InspectionFieldValue> list = new ArrayList<InspectionFieldValue>();
		while (!cursor.isAfterLast()) {
			list.add(new InspectionFieldValue(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

}
