package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistFilter;
import app.checklist2.Inspection;
import app.forms.Attachment;
import app.forms.FormRecord;
import app.hub.DalroTraForm;
import app.hub.DalroTraFormField;
import app.hub.DalroTraFormFile;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.ReminderItem;
import app.ncr.NcrCommentRecord;
import app.ncr.NcrFileRecord;
import app.ncr.NcrRecord;
import app.ncr2.Ncr;
import app.ncr2.NcrComment;
import app.ncr2.NcrFile;
import app.util.CrashReporter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import model2.CategoryRecord;
import model2.DrawingPlan;
import model2.OfflineSnagUpdateItem;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;

public class RegistryDatabase {
    private final SQLiteDatabase database;
    private final Context context;

    public int getUnuploadedNcrItemCount() {
        // count() always yields one row, so the fallback of 0 applies only if the cursor is empty.
        Cursor cursor = database.rawQuery("select count(_id) as count from NcrItem where uploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = !cursor.isAfterLast() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public void insertWelsaZaFile(Attachment attachment, String projectId, boolean includeFieldId, String registryTypeId) {
        // Deleted attachments are skipped and nothing is written for them.
        if (!attachment.isDeleted()) {
            ContentValues values = new ContentValues();
            values.put("projectId", projectId);
            values.put("registryTypeId", registryTypeId);
            // fieldId is stored only when includeFieldId is set, so form-level files keep a null
            // fieldId.
            if (includeFieldId) {
                values.put("fieldId", attachment.getFieldId());
            }
            values.put("formId", attachment.getFormId());
            values.put("uniqueKey", attachment.getUniqueKey());
            values.put("attachmentId", attachment.getAttachmentId());
            values.put("fileSize", Integer.valueOf(attachment.getFileSize()));
            values.put("fileType", attachment.getFileType());
            if (attachment.getImageType() != null) {
                values.put("imageType", String.valueOf(attachment.getImageType()));
            }
            values.put("createdBy", attachment.getCreatedBy());
            values.put("createdDate", attachment.getCreatedDate());
            if (attachment.getFileDisplayName() != null) {
                values.put("fileDisplayName", attachment.getFileDisplayName());
            } else {
                values.put("fileDisplayName", "filename");
            }
            // Photo types 1 to 4 map to names. Any other value, or null, leaves the column unset.
            if (attachment.getPhotoType() != null) {
                int photoType = attachment.getPhotoType();
                String photoTypeName;
                if (photoType == 1) {
                    photoTypeName = "photo";
                } else if (photoType == 2) {
                    photoTypeName = "markup";
                } else if (photoType == 3) {
                    photoTypeName = "sketch";
                } else if (photoType == 4) {
                    photoTypeName = "selfie";
                } else {
                    photoTypeName = null;
                }
                if (photoTypeName != null) {
                    values.put("photoType", photoTypeName);
                }
            }
            // Rows created here are already marked as uploaded and ready, so the upload pass does
            // not send them again.
            Boolean uploaded = Boolean.TRUE;
            values.put("hasBeenUploaded", uploaded);
            values.put("isReadyForUpload", uploaded);
            values.put("fileUrl", attachment.getFileUrl());
            database.insert("WelsaZaFile", null, values);
        }
    }

    public void deleteUploadedNorbenix(String projectId) {
        database.beginTransaction();
        try {
            // Comments and file attachments are removed for every snag in the project, whether
            // uploaded or not. Only the norbenix themselves are limited to uploaded = 1. All three
            // statements commit or roll back together.
            database.execSQL("DELETE FROM SnagComment WHERE _id IN (SELECT t0._id FROM SnagComment t0 JOIN Snag t1 ON t0.snag = t1._id WHERE t1.projectId = ?)",
                    new String[]{projectId});
            database.execSQL("DELETE FROM SnagFileAttachment WHERE _id IN (SELECT t0._id FROM SnagFileAttachment t0 JOIN Snag t1 ON t0.snag = t1._id WHERE t1.projectId = ?)",
                    new String[]{projectId});
            database.execSQL("DELETE FROM Snag WHERE projectId = ? AND uploaded = ?", new String[]{projectId, "1"});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Map<String, String> getSupersededFieldMap(long dalroTraId) {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = database.rawQuery("select t0.fieldSupersededId, t0.hubFieldId from DalroTraConfigField t0 where t0.dalroTra = ?",
                new String[]{String.valueOf(dalroTraId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            map.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public Map<String, Long> getSnagIdsByNorbenixSnagId(String projectId) {
        Map<String, Long> map = new HashMap<>();
        // Norbenix with status "New" are left out, so the map covers only norbenix already known to the
        // server, keyed by norbenixSnagId. A duplicate norbenixSnagId keeps the last row read.
        Cursor cursor = database.query("Snag", new String[]{"norbenixSnagId", "_id"}, "projectId = ? and snagStatus != ?",
                new String[]{projectId, "New"}, null, null, null);
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        return map;
    }

    public Map<Long, List<Inspection>> getChecklistsByTag(String projectId, long floorPlanId, String checklistConfigId,
            ChecklistFilter statusFilter, ChecklistFilter secondaryFilter, ChecklistFilter tertiaryFilter, String search,
            String label, boolean onlyUnplaced, String originator, boolean onlyWithoutOutstanding, String statusLabel,
            long holdPoint, String subcontractorCode) {
        String searchPattern = search != null && !search.equals("") ? "%" + search + "%" : "%%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        builder.append("select t0.* from ");
        builder.append("Checklist");
        builder.append(" t0 ");
        // The join runs only when statusLabel is set. Its inner query applies the same project,
        // config and subcontractor filters as the outer where clause, so the two must be changed
        // together.
        if (statusLabel != null) {
            // keep only the most recently created checklist per location on the floor plan
            builder.append("INNER JOIN (SELECT t3.*, MAX(");
            builder.append("dateCreatedClient");
            builder.append(") AS last_created_date FROM ");
            builder.append("Checklist");
            builder.append(" t3 JOIN ");
            builder.append("LookupLocationItem");
            builder.append(" t4 ON t3.");
            builder.append("tag");
            builder.append(" = t4.");
            builder.append("_id");
            builder.append(" JOIN ");
            builder.append("FloorPlan");
            builder.append(" t5 ON t4.");
            builder.append("floorplan");
            builder.append(" = t5.");
            builder.append("_id");
            builder.append(" WHERE t3.");
            builder.append("projectId");
            builder.append(" = ? AND t3.");
            builder.append("checklistConfigId");
            builder.append(" = ? AND t5.");
            builder.append("_id");
            builder.append(" = ?");
            args.add(projectId);
            args.add(checklistConfigId);
            args.add(String.valueOf(floorPlanId));
            // "Unassigned" is a marker value that means no subcontractor and maps to IS NULL. Any
            // other non-null code is matched exactly, and null applies no filter.
            if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
                builder.append(" AND t3.");
                builder.append("subcontractorCode");
                builder.append(" = ?");
                args.add(subcontractorCode);
            } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
                builder.append(" AND t3.");
                builder.append("subcontractorCode");
                builder.append(" IS NULL");
            }
            // SQLite fills the bare t3.* columns from the row holding the MAX, so each tag yields
            // the row with the latest dateCreatedClient. The outer join then keeps only that row
            // per tag.
            builder.append(" GROUP BY t3.");
            builder.append("tag");
            // The join compares both _id and the date, so a checklist passes only if it is the
            // newest one for its tag.
            builder.append(") lastCreatedChecklist ON lastCreatedChecklist._id = t0.");
            builder.append("_id");
            builder.append(" AND lastCreatedChecklist.last_created_date = t0.");
            builder.append("dateCreatedClient");
        }
        builder.append(" where t0.");
        builder.append("projectId");
        builder.append(" = ? AND t0.");
        builder.append("checklistConfigId");
        builder.append(" = ?");
        args.add(projectId);
        args.add(checklistConfigId);
        if (statusFilter == ChecklistFilter.OPEN) {
            builder.append(" AND t0.");
            builder.append("Status");
            builder.append(" = ?");
            args.add("open");
        } else if (statusFilter == ChecklistFilter.CLOSED) {
            builder.append(" AND t0.");
            builder.append("Status");
            builder.append(" = ?");
            args.add("closed");
        }
        // The "%%" sentinel skips the clause, so rows with a null originator or sequentialNumber
        // are not dropped when there is no search.
        if (!searchPattern.equals("%%")) {
            builder.append(" AND (t0.");
            builder.append("originator");
            builder.append(" LIKE ? OR t0.");
            builder.append("sequentialNumber");
            builder.append(" LIKE ?)");
            args.add(searchPattern);
            args.add(searchPattern);
        }
        builder.append(" AND t0.");
        builder.append("tag");
        builder.append(" IS NOT NULL");
        // -1 in both plan coordinates marks a checklist that has not been placed on the plan;
        // insertWelsaZaFromServer writes the same -1 pair for forms.
        if (onlyUnplaced) {
            builder.append(" AND t0.");
            builder.append("planX");
            builder.append(" == -1 AND t0.");
            builder.append("planY");
            builder.append("== -1");
        }
        if (originator != null) {
            builder.append(" AND t0.");
            builder.append("originator");
            builder.append(" = ?");
            args.add(originator);
        }
        if (onlyWithoutOutstanding) {
            builder.append(" AND t0.");
            builder.append("hasOutStandingQuestions");
            builder.append(" = ? AND t0.");
            builder.append("hasOutstandingNorbenix");
            builder.append(" = ?");
            args.add("0");
            args.add("0");
        }
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            builder.append(" AND t0.");
            builder.append("subcontractorCode");
            builder.append(" = ?");
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            builder.append(" AND t0.");
            builder.append("subcontractorCode");
            builder.append(" IS NULL");
        }
        // "In Progress" means an open checklist with holdPointReached still at -1. A positive
        // holdPoint with any other label selects open checklists stopped at that hold point. A
        // label with holdPoint <= 0 adds nothing here and only takes part in the newest-per-tag
        // join.
        if (statusLabel != null && statusLabel.equals("In Progress")) {
            builder.append(" AND t0.");
            builder.append("holdPointReached");
            builder.append(" = ?");
            args.add("-1");
            builder.append(" AND t0.");
            builder.append("Status");
            builder.append(" = ?");
            args.add("open");
        } else if (statusLabel != null && statusLabel.equals("Closed")) {
            builder.append(" AND t0.");
            builder.append("Status");
            builder.append(" = ?");
            args.add("closed");
        } else if (holdPoint > 0L && statusLabel != null && !statusLabel.equals("Closed") && !statusLabel.equals("In Progress")) {
            builder.append(" AND t0.");
            builder.append("holdPointReached");
            builder.append(" = ?");
            builder.append(" AND t0.");
            builder.append("Status");
            builder.append(" = ?");
            args.add(String.valueOf(holdPoint));
            args.add("open");
        }
        // Rows arrive newest first, so each per-tag list keeps that descending order.
        StringBuilder query = builder.append(" order by t0.").append("dateCreatedClient").append(" desc");
        Map<Long, List<Inspection>> map = new HashMap<>();
        Cursor cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
        cursor.moveToFirst();
        // Checklists are grouped by tag, and the where clause has already excluded a null tag.
        while (!cursor.isAfterLast()) {
            Inspection inspection = new Inspection(cursor);
            if (map.containsKey(inspection.getTag())) {
                map.get(inspection.getTag()).add(inspection);
            } else {
                List<Inspection> inspections = new ArrayList<>();
                inspections.add(inspection);
                map.put(inspection.getTag(), inspections);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public Map<Long, Integer> getHubFormFileCounts() {
        Map<Long, Integer> map = new HashMap<>();
        // Counts are keyed by the local row _id of the form, not by hubFormId. Forms with no files
        // do not appear in the map.
        Cursor cursor = database.rawQuery("select t1._id, count(t0._id) as count from DalroTraFormFile t0 join DalroTraForm t1 on t0.hubFormId = t1.hubFormId group by t1.hubFormId",
                null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            map.put(cursor.getLong(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public Map<String, List<Snag>> getNewNorbenixGroupedByCode(String search) {
        Map<String, List<Snag>> map = new HashMap<>();
        String searchPattern;
        if (search != null && !search.equals("")) {
            searchPattern = "%" + search + "%";
        } else {
            searchPattern = "%%";
        }
        // This query has no project filter, so it covers new norbenix across all projects. The
        // distinct flag removes identical rows.
        Cursor cursor = database.query(true, "Snag", Snag.COLUMNS,
                "snagStatus = ? and (tpOfficialCode like ? or tpOfficialDescription like ? or tpUserCode like ? or snagNarrative like ?)",
                new String[]{"New", searchPattern, searchPattern, searchPattern, searchPattern}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Snag snag = new Snag(cursor);
            // Norbenix are grouped by the text of their four describing fields, and a null part
            // appears as "null" in the key.
            String groupKey = snag.getTpOfficialCode() + " - " + snag.getTpOfficialDescription() + " - " + snag.getTpUserCode() + " - " + snag.getSnagNarrative();
            if (map.containsKey(groupKey)) {
                List<Snag> norbenix = map.get(groupKey);
                Objects.requireNonNull(norbenix);
                norbenix.add(snag);
            } else {
                List<Snag> norbenix = new ArrayList<>();
                norbenix.add(snag);
                map.put(groupKey, norbenix);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public ReminderItem getReminderItem(String itemId) {
        Cursor cursor = database.query("ReminderItem", ReminderItem.COLUMNS, "itemId = ?", new String[]{itemId}, null, null, null);
        cursor.moveToFirst();
        ReminderItem reminderItem = !cursor.isAfterLast() ? new ReminderItem(cursor) : null;
        cursor.close();
        return reminderItem;
    }

    public String parseNcrData(s1.f_2 jsonParser, Project project) {
        database.beginTransaction();
        Set<String> projectIds = new HashSet<>();
        Map<String, Ncr> ncrItemMap = new HashMap<>();
        Map<String, Map<String, NcrFile>> projectNcrFiles = new HashMap<>();
        Map<String, List<NcrComment>> ncrComments = new HashMap<>();
        if (project != null && project.getProjectId() != null) {
            ncrItemMap = getNcrItems(project.getProjectId());
            projectNcrFiles = getNcrFilesByProject(project.getProjectId());
            ncrComments = getNcrCommentsByProject(project.getProjectId());
        }
        // Keys join the four location parts with "-", for example "A-B-C-D". If two plans share a
        // location key, the plan read last wins.
        Map<String, String> ncrPlanId = new HashMap<>(100);
        for (DrawingPlan drawingPlan : project.loadInspections(context)) {
            for (SnagLocation snagLocation : drawingPlan.getLocations(context)) {
                String locations = snagLocation.getLocationA() + "-" + snagLocation.getLocationB() + "-" + snagLocation.getLocationC() + "-" + snagLocation.getLocationD();
                ncrPlanId.put(locations, drawingPlan.getPlanId());
            }
        }
        try {
            // The loop reads top-level field names until the closing END_OBJECT of the response.
            // Every row written by the save and delete helpers below runs inside one transaction.
            while (!s1.i_2.END_OBJECT.equals(jsonParser.t())) {
                String key = jsonParser.h();
                CrashReporter.logEvent("SDS", "parseNcrData: fieldname = " + key);
                // A string switch is written out as a hash match followed by equals. If a hash
                // matches but equals fails, control falls through the next cases to default, so
                // any unrecognised key ends as "-1" and no branch runs for it.
                switch (key.hashCode()) {
                    case 1060869987:
                        if (key.equals("commentsAllNcrs")) {
                            key = "2";
                            break;
                        }
                    case 1097546742:
                        if (key.equals("results")) {
                            key = "0";
                            break;
                        }
                    case -1724921661:
                        if (key.equals("fileAttachmentsAllNcrs")) {
                            key = "1";
                            break;
                        }
                    default:
                        key = "-1";
                }
                // "0" holds the NCR records, "1" the file attachments and "2" the comments. Each
                // branch expects an array of objects and stops at the first token that is not
                // START_OBJECT.
                switch (key) {
                    case "0":
                        if (s1.i_2.START_ARRAY.equals(jsonParser.t())) {
                            while (s1.i_2.START_OBJECT.equals(jsonParser.t())) {
                                NcrRecord record = new NcrRecord(jsonParser);
                                String recordedBy = null;
                                if (record.getRecordedBy() != null) {
                                    recordedBy = record.getRecordedBy();
                                }
                                // When the project has a user role, only records whose recordedBy
                                // equals that role are saved. With no role, every record is saved.
                                if (project.getUserRole() == null || project.getUserRole().equals(recordedBy)) {
                                    String ncrNumber = saveNcrRecord(record, ncrItemMap, project, ncrPlanId);
                                    // The set removes duplicates, so an NCR number returned by
                                    // more than one record, file or comment appears once in the
                                    // result.
                                    if (ncrNumber != null && !projectIds.contains(ncrNumber)) {
                                        projectIds.add(ncrNumber);
                                    }
                                }
                            }
                        }
                        break;
                    case "1":
                        if (s1.i_2.START_ARRAY.equals(jsonParser.t())) {
                            while (s1.i_2.START_OBJECT.equals(jsonParser.t())) {
                                NcrFileRecord ncrFile = new NcrFileRecord(jsonParser);
                                String ncrNumber = parseNcrFiles(ncrFile, ncrFile.getNcrNumber(), project, projectNcrFiles.get(ncrFile.getNcrNumber()));
                                if (ncrNumber != null && !projectIds.contains(ncrNumber)) {
                                    projectIds.add(ncrNumber);
                                }
                            }
                        }
                        break;
                    case "2":
                        if (s1.i_2.START_ARRAY.equals(jsonParser.t())) {
                            while (s1.i_2.START_OBJECT.equals(jsonParser.t())) {
                                NcrCommentRecord ncrComment = new NcrCommentRecord(jsonParser);
                                String ncrNumber = saveNcrComment(ncrComment, ncrComment.getNcrNumber(), project, ncrComments.get(ncrComment.getNcrNumber()));
                                if (ncrNumber != null && !projectIds.contains(ncrNumber)) {
                                    projectIds.add(ncrNumber);
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The maps loaded before parsing are handed to the delete helpers. Files and comments go
        // before items, so child rows are handled ahead of the NCRs they belong to.
        deleteNcrFiles(projectNcrFiles);
        deleteNcrComments(ncrComments);
        deleteNcrItems(ncrItemMap);
        database.setTransactionSuccessful();
        database.endTransaction();
        CrashReporter.logEvent("NCR", "completed Ncr parsing");
        // The result lists each collected NCR number as " - <number>" on its own line. When none
        // were collected it returns null, never an empty string.
        if (projectIds.size() > 0) {
            StringBuilder reason = new StringBuilder();
            for (String ncrNumber : projectIds) {
                reason.append(" - ").append(ncrNumber).append("\n");
            }
            return reason.toString();
        } else {
            return null;
        }
    }

    public void deleteDalroTraForm(DalroTraForm dalroTraForm) {
        CrashReporter.logEvent("HUB-EFORMS", "start hub eForm deletion");
        database.delete("DalroTraFormLocation", "dalroTraForm = ?", new String[]{String.valueOf(dalroTraForm.getId())});
        database.delete("DalroTraFormSignee", "dalroTraForm = ?", new String[]{String.valueOf(dalroTraForm.getId())});
        database.delete("DalroTraFormPackage", "dalroTraForm = ?", new String[]{String.valueOf(dalroTraForm.getId())});
        // List items are removed field by field before the fields themselves. The form row is
        // deleted last, after every table that points at it. This method opens no transaction of
        // its own.
        Cursor cursor = database.query("DalroTraFormField", DalroTraFormField.COLUMNS, "dalroTraForm = ?",
                new String[]{String.valueOf(dalroTraForm.getId())}, null, null, null);
        cursor.moveToFirst();
        CrashReporter.logEvent("HUB-EFORMS", "start hub eForm deletion + dalroTraFormFields.getCount() = " + cursor.getCount());
        while (!cursor.isAfterLast()) {
            long fieldId = cursor.getLong(0);
            database.delete("DalroTraFormFieldListItem", "dalroTraFormField = ?", new String[]{String.valueOf(fieldId)});
            cursor.moveToNext();
        }
        cursor.close();
        // The logged count is the number of field rows deleted, not form rows.
        long deleted = database.delete("DalroTraFormField", "dalroTraForm = ?", new String[]{String.valueOf(dalroTraForm.getId())});
        database.delete("DalroTraForm", "_id = ?", new String[]{String.valueOf(dalroTraForm.getId())});
        CrashReporter.logEvent("HUB-EFORMS", "deleteSuccess = " + deleted);
        CrashReporter.logEvent("HUB-EFORMS", "completed hub eForm deletion");
    }

    public void updateWelsaZaPackage(Long packageRowId, FormRecord formRecord, boolean skipUpdate) {
        ContentValues values = new ContentValues();
        if (formRecord.getPackageCode() != null) {
            values.put("packageCode", formRecord.getPackageCode());
        }
        if (formRecord.getSubcontractorCode() != null) {
            values.put("subcontractorCode", formRecord.getSubcontractorCode());
        }
        // Nothing is written when skipUpdate is set or when both codes are null. A null code never
        // clears a stored value.
        if (!skipUpdate && values.size() > 0) {
            database.update("WelsaZaPackage", values, "_id = ?", new String[]{String.valueOf(packageRowId)});
        }
    }

    public long insertWelsaZa(WelsaZa welsaZa) {
        ContentValues values = new ContentValues();
        values.put("createdBy", welsaZa.getCreatedBy());
        values.put("createdDate", Long.valueOf(welsaZa.getCreatedDate().getTime()));
        values.put("currentEditorsName", welsaZa.getCurrentEditorsName());
        values.put("currentStep", Integer.valueOf(welsaZa.getCurrentStep()));
        values.put("formId", welsaZa.getFormId());
        values.put("hasBeenUploaded", Boolean.valueOf(welsaZa.isHasBeenUploaded()));
        values.put("isVisibleToUser", Boolean.valueOf(welsaZa.isVisibleToUser()));
        values.put("planX", Double.valueOf(welsaZa.getPlanX()));
        values.put("planY", Double.valueOf(welsaZa.getPlanY()));
        values.put("projectId", welsaZa.getProjectId());
        values.put("registryConfigId", welsaZa.getRegistryConfigId());
        values.put("registryTypeId", welsaZa.getRegistryTypeId());
        values.put("state", welsaZa.getState());
        values.put("stateHasBeenEditedSinceSync", Boolean.valueOf(welsaZa.isStateHasBeenEditedSinceSync()));
        return database.insert("WelsaZa", null, values);
    }

    public int getNcrItemsToUploadCount() {
        Cursor cursor = database.rawQuery("select count(_id) as count from NcrItem where uploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = !cursor.isAfterLast() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public long insertWelsaZaFromServer(String projectId, FormRecord formRecord, Map<Long, Long> map, Map<Long, Long> map1,
            Map<Long, Long> map2, Map<Long, Long> map3, Map<Long, Long> map4, Set<Long> set,
            Map<String, WelsaZaField> map5, Map<String, String> map6, Map<Long, List<FieldListItem>> map7,
            Set<Long> set1, Map<String, String> map8, Map<Long, Integer> map9, Map<String, String> map10) {
        ContentValues values = new ContentValues();
        values.put("projectId", projectId);
        values.put("visualId", formRecord.getVisualId());
        String formId = formRecord.getFormId();
        values.put("formId", formId);
        Boolean uploaded = Boolean.TRUE;
        values.put("hasBeenUploaded", uploaded);
        values.put("isVisibleToUser", uploaded);
        values.put("stateHasBeenEditedSinceSync", Boolean.FALSE);
        values.put("state", formRecord.getState());
        values.put("registryConfigId", formRecord.getRegistryConfigId());
        values.put("registryTypeId", formRecord.getRegistryTypeId());
        values.put("createdBy", formRecord.getCreatedBy());
        values.put("createdDate", formRecord.getCreatedDate());
        if (formRecord.getCurrentEditorsName() != null) {
            values.put("currentEditorsName", formRecord.getCurrentEditorsName());
        }
        // A missing current step defaults to 1.
        values.put("currentStep", Integer.valueOf(formRecord.getCurrentStep() != null ? formRecord.getCurrentStep().intValue() : 1));
        // Coordinates are copied only when both are present. Otherwise the form is stored as
        // unplaced with -1, -1.
        if (formRecord.getPlanX() != null && formRecord.getPlanY() != null) {
            values.put("planX", formRecord.getPlanX());
            values.put("planY", formRecord.getPlanY());
        } else {
            values.put("planX", Integer.valueOf(-1));
            values.put("planY", Integer.valueOf(-1));
        }
        // The new row id is passed to insertWelsaZaDetails, so the detail rows can point at
        // this form.
        long insert = database.insert("WelsaZa", null, values);
        insertWelsaZaDetails(projectId, insert, formId, formRecord, map, map1, map2, map3, map4, set, map5, map6, map7, set1, map8, map9, map10);
        return insert;
    }

    public Map<String, Long> getUploadedChecklistCommentIds(String projectId) {
        Map<String, Long> map = new HashMap<>();
        // A comment can belong either directly to a checklist or to one of its items. The two
        // outer joins let either path match the project, and DISTINCT removes duplicate rows.
        Cursor cursor = database.rawQuery("SELECT DISTINCT t0.uniqueKey, t0._id from ChecklistComment t0 LEFT OUTER JOIN Checklist t1 ON t0.checklistId = t1._id LEFT OUTER JOIN ChecklistItem t2 ON t0.checklistItemId = t2._id LEFT OUTER JOIN Checklist t3 ON t2.checklistId = t3._id WHERE (( t1.projectId= ? OR t3.projectId = ?) AND  t0.hasBeenUploaded = ?) ",
                new String[]{projectId, projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            map.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public List<CategoryRecord> getCategories(String projectId, String search) {
        List<CategoryRecord> list = new ArrayList<>();
        String searchPattern = search != null && !search.equals("") ? "%" + search + "%" : "%%";
        Cursor cursor = database.rawQuery("select t1.* from Project t0 join Category t1 on t0._id = t1.project where t0.projectID = ? and t1.categoryName like ? order by t1.categoryName collate nocase",
                new String[]{projectId, searchPattern});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new CategoryRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public Map<Long, Long> getChecklistHoldPoints(String projectId) {
        Map<Long, Long> map = new HashMap<>();
        Cursor cursor = database.query("Checklist", new String[]{"_id", "holdPointReached"}, "projectId = ?", new String[]{projectId},
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            map.put(cursor.getLong(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return map;
    }

    public List<Map<String, DalroTraFormFile>> getHubFormFileAttachments(String projectId, String hubFormId) {
        List<Map<String, DalroTraFormFile>> list = new ArrayList<>();
        Cursor cursor = database.query("DalroTraFormFile", DalroTraFormFile.COLUMNS, "projectId = ? AND hubFormId = ?", new String[]{projectId, hubFormId},
                null, null, "createdDate DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DalroTraFormFile formFile = new DalroTraFormFile(cursor);
            StringBuilder builder = new StringBuilder();
            builder.append("__attachments");
            // Files with no field go under "__attachments", while field files go under
            // "__attachments__<fieldId>". Each file gets its own single-entry map, so repeated
            // keys are kept.
            if (formFile.getFieldId() == null) {
                Map<String, DalroTraFormFile> map = new HashMap<>();
                map.put(builder.toString(), formFile);
                list.add(map);
            } else {
                StringBuilder fieldKey = builder.append("__").append(formFile.getFieldId());
                Map<String, DalroTraFormFile> map = new HashMap<>();
                map.put(fieldKey.toString(), formFile);
                list.add(map);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<OfflineSnagUpdateItem> getOfflineSnagUpdateItems() {
        List<OfflineSnagUpdateItem> list = new ArrayList<>();
        // Only category types 1 and 2 are returned.
        Cursor cursor = database.query(true, "OfflineSnagUpdateItem", OfflineSnagUpdateItem.COLUMNS, "categoryType = ? or categoryType = ? ",
                new String[]{"1", "2"}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new OfflineSnagUpdateItem(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
