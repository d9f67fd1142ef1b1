package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import remote.AnswerRecord;
import remote.Checklist;
import remote.ChecklistField;

import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.checklist2.Snag;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.model.Attachment;
import app.model.WelsaZaComment;
import app.ncr2.Ncr;
import app.ncr2.NcrFilter;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

import form.Form;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.CategoryRecord;
import model2.CostCode;
import model2.Project;
import model2.ProjectSchedule;
import model2.Signee;
import model2.SnagCategory;

/**
 * Database helper class for all registry data tables (forms, items, NCRs, checklists, etc.).
 */
public class RegistryDatabase {
    private final Context context;
    private final SQLiteDatabase database;

    /**
     * Builds a parameterised WHERE clause so that every filter value is bound as a "?" argument
     * and never spliced into the SQL. Each null argument drops its filter, and only projectId is
     * always applied. Results are ordered by ncrItemId descending.
     */
    public List<Ncr> getNcrItems(String projectId, String locationA, String locationB, String locationC, String locationD, String recordedBy, String subcontractorCode, String tradePackageCode, String floorPlanId, String status) {
        StringBuilder whereClause = new StringBuilder();
        List<String> parameters = new ArrayList<>();
        whereClause.append("projectId").append(" = ?");
        parameters.add(projectId);
        if (status != null) {
            whereClause.append(" AND ").append("status").append(" = ?");
            parameters.add(status);
        } else {
            // Without an explicit status only open NCRs are returned
            whereClause.append(" AND (").append("status").append(" = ?");
            parameters.add("Formal");
            whereClause.append(" OR ").append("status").append(" = ? )");
            parameters.add("Informal");
        }
        if (locationA != null) {
            whereClause.append(" AND ").append("locationA").append(" = ?");
            parameters.add(locationA);
        }
        if (locationB != null) {
            whereClause.append(" AND ").append("locationB").append(" = ?");
            parameters.add(locationB);
        }
        if (locationC != null) {
            whereClause.append(" AND ").append("locationC").append(" = ?");
            parameters.add(locationC);
        }
        if (locationD != null) {
            whereClause.append(" AND ").append("locationD").append(" = ?");
            parameters.add(locationD);
        }
        if (recordedBy != null) {
            whereClause.append(" AND ").append("recordedBy").append(" = ?");
            parameters.add(recordedBy);
        }
        if (subcontractorCode != null) {
            // Matches either the NCR's own subcontractor or its corrective-action subcontractor.
            // The value is bound twice because the clause has two placeholders.
            whereClause.append(" AND (").append("subcontractorCode").append(" = ?").append(" OR ").append("correctiveActionSubcontractorCode").append(" = ?)");
            parameters.add(subcontractorCode);
            parameters.add(subcontractorCode);
        }
        if (tradePackageCode != null) {
            // Matches either the trade package or the corrective-action package, so two bound
            // parameters are needed for the two placeholders.
            whereClause.append(" AND (").append("tradePackageCode").append(" = ?").append(" OR ").append("correctiveActionPackageCode").append(" = ?)");
            parameters.add(tradePackageCode);
            parameters.add(tradePackageCode);
        }
        if (floorPlanId != null) {
            whereClause.append(" AND ").append("floorPlanId").append(" = ?");
            parameters.add(floorPlanId);
        }
        List<Ncr> ncrItems = new ArrayList<>();
        // The parameter list must stay in step with the order of "?" in whereClause. Adding a
        // filter means appending its clause and its value together.
        Cursor cursor = database.query("NcrItem", Ncr.columns, whereClause.toString(), parameters.toArray(new String[0]), null, null, "ncrItemId desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Ncr ncrItem = new Ncr(cursor);
            ncrItems.add(ncrItem);
            cursor.moveToNext();
        }
        cursor.close();
        return ncrItems;
    }

    public boolean hasRecords() {
        return countUnuploadedItems() > 0;
    }

    /**
     * Deletes each inspection's children before its Checklist row so that no rows are left
     * pointing at a deleted checklist: fields and comments first, then files, then per-item norbenix,
     * comments and files, then the items themselves. A null map is a no-op.
     */
    public void deleteChecklists(Map<Long, Inspection> inspections) {
        CrashReporter.logEvent("CHECKLISTS", "start checklist deletion");
        if (inspections != null) {
            for (Inspection inspection : inspections.values()) {
                database.delete("ChecklistField", "checklistId = ?", new String[]{String.valueOf(inspection.getRowId())});
                database.delete("ChecklistComment", "checklistId = ?", new String[]{String.valueOf(inspection.getRowId())});
                // Passing -1 as the item id selects the per-checklist branch of
                // deleteChecklistFiles.
                deleteChecklistFiles(inspection.getRowId(), -1);
                // The item ids must be read before the ChecklistItem rows are deleted below,
                // because the snag, comment and file cleanup is keyed by item id.
                // cursor.getLong(0) assumes the first of ChecklistAnswer.columnNames is the row
                // id.
                Cursor cursor = database.query("ChecklistItem", ChecklistAnswer.columnNames, "checklistId = ?", new String[]{String.valueOf(inspection.getRowId())}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long itemId = cursor.getLong(0);
                    database.delete("ChecklistItemSnag", "checklistItemId = ?", new String[]{String.valueOf(itemId)});
                    database.delete("ChecklistComment", "checklistItemId = ?", new String[]{String.valueOf(itemId)});
                    deleteChecklistFiles(-1, itemId);
                    cursor.moveToNext();
                }
                cursor.close();
                database.delete("ChecklistItem", "checklistId = ?", new String[]{String.valueOf(inspection.getRowId())});
                database.delete("Checklist", "_id = ?", new String[]{String.valueOf(inspection.getRowId())});
            }
        }
        CrashReporter.logEvent("CHECKLISTS", "completed checklist deletion");
    }

    /**
     * Overwrites a local Checklist row with server data and marks it uploaded and unedited. Fields
     * and answers are then upserted by key. fieldMap and answerMap are both read and extended in
     * place, so a key seen again later in the same sync updates the row instead of inserting a
     * duplicate. Returns the same rowId.
     */
    public long updateChecklist(Long rowId, Checklist checklist, String projectId, Map<String, Long> fieldMap, Map<String, Long> answerMap, Map<String, Long> tagMap, long totalQuestions, Map<Long, ChecklistItem> checklistItems, Map<Long, Long> itemIdMap) {
        long questionsAnswered = 0;
        ContentValues values = new ContentValues();
        values.put("checklistId", checklist.getChecklistId());
        values.put("checklistConfigId", checklist.getChecklistConfigId());
        values.put("createdUsername", checklist.getCreatedUsername());
        values.put("dateCreatedClient", checklist.getDateCreatedClient());
        values.put("hasBeenUploaded", true);
        values.put("hasBeenEdited", false);
        values.put("projectId", projectId);
        // -1 is written here for holdPointReached on every sync.
        values.put("holdPointReached", -1);
        // A missing last editor or last-edit date falls back to the creator and the creation date,
        // so these columns are always filled.
        if (checklist.getLastEditedUsername() != null) {
            values.put("lastEditedUsername", checklist.getLastEditedUsername());
        } else {
            values.put("lastEditedUsername", checklist.getCreatedUsername());
        }
        if (checklist.getDateLastEditedClient() != null) {
            values.put("dateLastEditedClient", checklist.getDateLastEditedClient());
        } else {
            values.put("dateLastEditedClient", checklist.getDateCreatedClient());
        }
        // -1 stands for "no plan position" when the server sends no coordinates.
        if (checklist.getPlanX() != null) {
            values.put("planX", checklist.getPlanX());
        } else {
            values.put("planX", -1);
        }
        if (checklist.getPlanY() != null) {
            values.put("planY", checklist.getPlanY());
        } else {
            values.put("planY", -1);
        }
        double lng = checklist.getLng();
        double lat = checklist.getLat();
        // A latitude and longitude of exactly 0,0 are treated as "no location". The
        // lat/lng/accuracy columns are then left untouched and only locUsed is cleared.
        if (lat == 0 && lng == 0) {
            values.put("locUsed", false);
        } else {
            values.put("lng", lng);
            values.put("lat", lat);
            values.put("vertAcc", checklist.getVertAcc());
            values.put("horAcc", checklist.getHorAcc());
            values.put("alt", checklist.getAlt());
            values.put("locUsed", true);
        }
        String tagPart1 = checklist.getTagPart1();
        String tagPart2 = checklist.getTagPart2();
        String tagPart3 = checklist.getTagPart3();
        String tagPart4 = checklist.getTagPart4();
        // The tag lookup key is projectId followed by the four parts, joined with no separator,
        // for example "P1"+"A"+"B"+"C"+"D" gives "P1ABCD". The tag is only set when all four parts
        // are present and the key is known.
        if (tagPart1 != null && tagPart2 != null && tagPart3 != null && tagPart4 != null) {
            Long tagId = tagMap.get(projectId + tagPart1 + tagPart2 + tagPart3 + tagPart4);
            if (tagId != null) {
                values.put("tag", tagId);
            }
        }
        if (checklist.getOriginator() != null) {
            values.put("originator", checklist.getOriginator());
        }
        if (checklist.getSequentialNumber() != null) {
            values.put("sequentialNumber", checklist.getSequentialNumber());
        }
        if (checklist.getStatus() != null) {
            values.put("Status", checklist.getStatus());
        }
        if (checklist.getClosedComment() != null) {
            values.put("closedComment", checklist.getClosedComment());
        }
        // subcontractorCode is explicitly nulled when absent, so a cleared server value clears the
        // local one. Optional fields above it are instead left unchanged when null.
        if (checklist.getSubcontractorCode() != null) {
            values.put("subcontractorCode", checklist.getSubcontractorCode());
        } else {
            values.putNull("subcontractorCode");
        }
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(rowId)});
        List<ChecklistField> fields = checklist.getFields();
        for (ChecklistField field : fields) {
            String key = field.getFieldKey();
            Long id = fieldMap.get(key);
            if (id != null) {
                updateChecklistField(id, field);
            } else {
                long uniqueKey = insertChecklistField(field, rowId);
                fieldMap.put(key, uniqueKey);
            }
        }
        List<AnswerRecord> answers = checklist.getAnswers();
        for (AnswerRecord answer : answers) {
            String key = answer.getKey();
            Long id = answerMap.get(key);
            if (id != null) {
                updateChecklistItem(id, rowId, answer, checklistItems, itemIdMap);
            } else {
                long uniqueKey = saveChecklistItem(answer, rowId, checklistItems, itemIdMap);
                answerMap.put(key, uniqueKey);
            }
            // Every answer returned by the server is counted. Whether the checklist has
            // outstanding questions is then simply whether fewer answers than totalQuestions came
            // back.
            questionsAnswered++;
        }
        // A second update is needed because questionsAnswered is only known after the answer loop.
        values = new ContentValues();
        values.put("hasOutStandingQuestions", questionsAnswered < totalQuestions);
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(rowId)});
        return rowId;
    }

    /**
     * Updates an existing Snag row found by snagLocalId. The due date is computed from now plus
     * the schedule. getProjectByProjectId and schedule must both be non-null here, because they
     * are dereferenced without checks.
     */
    public void updateSnag(String snagId, Signee signee, ProjectSchedule schedule, CostCode costCode, String snagNarrative, CategoryRecord category, double planX, double planY, SnagCategory snag, String snagCategory, String snagCategory2, String projectId, boolean hasOneCategories, boolean hasBravoTec, String contraTpCode) {
        Date startDate = new Date();

        ContentValues values = new ContentValues(25);

        if (signee != null) {
            values.put("signee", signee.getSigneeName());
        }

        Project formToUpdate = getProjectByProjectId(projectId);
        if (formToUpdate.getNorbenixCategory1Picklist() != null) {
            // When the project's picklist flag is "1", or hasOneCategories is false, the category
            // comes from the selected CategoryRecord. Otherwise the free snagCategory string is
            // used. A null source leaves the stored category unchanged.
            if (formToUpdate.getNorbenixCategory1Picklist().equals("1") || !hasOneCategories) {
                if (category != null)
                    values.put("category", category.getCategoryName());
            } else {
                if (snagCategory != null)
                    values.put("category", snagCategory);
            }
        } else {
            if (category != null)
                values.put("category", category.getCategoryName());
        }

        if (formToUpdate.getNorbenixCategory2Picklist() != null) {
            // The same choice applies to category2: the SnagCategory object when the picklist flag
            // is "1" or hasOneCategories is false, otherwise the snagCategory2 string.
            if (formToUpdate.getNorbenixCategory2Picklist().equals("1") || !hasOneCategories) {
                if (snag != null)
                    values.put("category2", snag.getCategoryName());
            } else {
                if (snagCategory2 != null)
                    values.put("category2", snagCategory2);
            }
        } else {
            if (snag != null)
                values.put("category2", snag.getCategoryName());
        }

        values.put("snagNarrative", snagNarrative);

        if (costCode != null) {
            values.put("tpOfficialCode", costCode.getOfficialCode());
            values.put("tpOfficialDescription", costCode.getOfficialDescription());
            values.put("subcontractor", costCode.getSubcontractorCode());
            values.put("tpUserCode", costCode.getUserCode());
        }
        // Period "D" adds getUnit() days and "M" adds months, for example unit 3 with "M" means
        // now plus 3 months, normalised by DateUtils. Any other period leaves dueDate unchanged.
        if (schedule.getPeriod().equals("D")) {
            Date limit = DateUtils.addDays(startDate, schedule.getUnit());
            long due = DateUtils.normalizeDate(limit.getTime());
            values.put("dueDate", due);
        } else if (schedule.getPeriod().equals("M")) {
            Date limit = DateUtils.addMonths(startDate, schedule.getUnit());
            long due = DateUtils.normalizeDate(limit.getTime());
            values.put("dueDate", due);
        }
        values.put("duration", schedule.getOrderColumn());
        values.put("planX", planX);
        values.put("planY", planY);

        values.put("bravoTec", hasBravoTec);
        values.put("bravoTecSubCode", contraTpCode);

        database.update("Snag", values, "snagLocalId = ?", new String[]{snagId});
    }

    public void insertHubComment(WelsaZa formToUpdate, String newComment, String createdBy) {
        ContentValues welsaZaCommentsValues = new ContentValues();
        welsaZaCommentsValues.put("createdBy", createdBy);
        welsaZaCommentsValues.put("createdDate", new Date().getTime());
        welsaZaCommentsValues.put("comment", newComment);
        welsaZaCommentsValues.put("hasBeenUploaded", false);
        // The current time in milliseconds serves as the local commentId. Two comments inserted
        // within the same millisecond would get the same id.
        welsaZaCommentsValues.put("commentId", System.currentTimeMillis());
        welsaZaCommentsValues.put("hubFormId", formToUpdate.getHubFormId());
        welsaZaCommentsValues.put("projectId", formToUpdate.getProjectId());
        // A comment is only ready for upload once its parent form has been uploaded, since it
        // refers to the form's hubFormId.
        if (formToUpdate.isHasBeenUploaded()) {
            welsaZaCommentsValues.put("isReadyForUpload", true);
        } else {
            welsaZaCommentsValues.put("isReadyForUpload", false);
        }
        database.insert("DalroTraFormComment", null, welsaZaCommentsValues);
    }

    public void deleteWelsaZaComment(WelsaZaComment comment) {
        database.delete("WelsaZaComment", "_id = ?", new String[]{String.valueOf(comment.getRowId())});
    }

    public Map<Long, app.model.WelsaZaField> getWelsaZaFields(String projectId, String welsaZaId) {
        Map<Long, app.model.WelsaZaField> fields = new HashMap<>();
        if (welsaZaId != null) {
            // Returns the project's fields with the given registryFieldId, keyed by
            // registryFieldId. Rows that share a registryFieldId overwrite one another, so the
            // last row read wins. A null welsaZaId returns an empty map.
            Cursor cursor = database.rawQuery("select t0.* from WelsaZaField t0 " +
                    "join WelsaZa t1 on t0.welsaZa = t1._id " +
                    "where t1.projectId = ? " +
                    "and t0.registryFieldId = ?", new String[]{projectId, welsaZaId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                app.model.WelsaZaField welsaZaField = new app.model.WelsaZaField(cursor);
                fields.put(welsaZaField.getRegistryFieldId(), welsaZaField);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fields;
    }

    public Map<Long, Long> getWelsaZaFieldParents(String projectId, String welsaZaId) {
        Map<Long, Long> fields = new HashMap<>();

        // Maps each uploaded form's row id (welsaZa) to the row id of its field with the
        // given registryFieldId. Only forms with hasBeenUploaded = 1 are included.
        Cursor cursor = database.rawQuery("select t0.welsaZa, t0._id " +
                "from WelsaZaField t0 " +
                "join WelsaZa t1 on t0.welsaZa = t1._id " +
                "where t1.projectId = ? " +
                "and t1.hasBeenUploaded = ? " +
                "and t0.registryFieldId = ?", new String[]{projectId, "1", welsaZaId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fields.put(cursor.getLong(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return fields;
    }

    public Snag getChecklistItemSnag(String projectId, String snagId) {
        Snag instance = null;
        List<Object> parameters = new ArrayList<>();
        parameters.add(projectId);
        parameters.add(snagId);
        // Returns the first matching snag found through the item-to-checklist join that is scoped
        // to projectId, or null if there is none.
        Cursor cursor = database.rawQuery("select t0.* from ChecklistItemSnag t0 " +
                "JOIN ChecklistItem t1 on t0.checklistItemId = t1._id " +
                "JOIN Checklist t2 on t1.checklistId = t2._id " +
                "where t2.projectId = ? and t0.snagId = ? ", parameters.toArray(new String[0]));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            instance = new Snag(cursor);
        }
        cursor.close();
        return instance;
    }

    public List<Ncr> searchNcrItems(String projectId, String filter, NcrFilter ncrFilter, NcrFilter date, NcrFilter status, String recordedBy, String subcontractorId, String tradePackageId, String locationA, String locationB, String locationC, String locationD, String formId) {
        List<Ncr> ncrItems = new ArrayList<>();
        // A null or empty filter becomes "%%", which is used below as the marker for "no text
        // search". Otherwise the text is wrapped for a substring LIKE, for example "pipe" becomes
        // "%pipe%".
        if (filter == null || filter.equals("")) {
            filter = "%%";
        } else {
            filter = "%" + filter + "%";
        }
        StringBuilder whereClause = new StringBuilder();
        List<String> parameters = new ArrayList<>();
        whereClause.append("projectId").append(" = ?");
        parameters.add(projectId);
        // ALL_NCRS means the open NCRs (Formal or Informal). Any filter value not listed here adds
        // no status condition at all. The date and status arguments are not used in the query.
        if (ncrFilter == NcrFilter.ALL_NCRS) {
            whereClause.append(" AND (").append("status").append(" = ?");
            parameters.add("Formal");
            whereClause.append(" or ").append("status").append(" = ? )");
            parameters.add("Informal");
        } else if (ncrFilter == NcrFilter.FORMAL) {
            whereClause.append(" AND ").append("status").append(" = ?");
            parameters.add("Formal");
        } else if (ncrFilter == NcrFilter.INFORMAL) {
            whereClause.append(" AND ").append("status").append(" = ? ");
            parameters.add("Informal");
        } else if (ncrFilter == NcrFilter.NO_ACTION_REQUIRED) {
            whereClause.append(" AND ").append("status").append(" = ?");
            parameters.add("No Action Required");
        } else if (ncrFilter == NcrFilter.CLOSED) {
            whereClause.append(" AND ").append("status").append(" = ?");
            parameters.add("Closed");
        }
        if (!filter.equals("%%")) {
            // The search text is matched against title, details, both descriptions and ncrItemId.
            // The same pattern is bound once per LIKE, five times in total.
            whereClause.append(" AND (");
            whereClause.append("title").append(" LIKE ?").append(" OR ");
            parameters.add(filter);
            whereClause.append("details").append(" LIKE ?").append(" OR ");
            parameters.add(filter);
            whereClause.append("subcontractorDesc").append(" LIKE ?").append(" OR ");
            parameters.add(filter);
            whereClause.append("tradePackageDesc").append(" LIKE ?").append(" OR ");
            parameters.add(filter);
            whereClause.append("ncrItemId").append(" LIKE ?");
            parameters.add(filter);
            whereClause.append(")");
        }
        if (locationA != null) {
            whereClause.append(" AND ").append("locationA").append(" = ?");
            parameters.add(locationA);
        }
        if (locationB != null) {
            whereClause.append(" AND ").append("locationB").append(" = ?");
            parameters.add(locationB);
        }
        if (locationC != null) {
            whereClause.append(" AND ").append("locationC").append(" = ?");
            parameters.add(locationC);
        }
        if (locationD != null) {
            whereClause.append(" AND ").append("locationD").append(" = ?");
            parameters.add(locationD);
        }
        if (formId != null) {
            // formId filters on the floorPlanId column.
            whereClause.append(" AND ").append("floorPlanId").append(" = ?");
            parameters.add(formId);
        }
        if (recordedBy != null) {
            whereClause.append(" AND ").append("recordedBy").append(" = ?");
            parameters.add(recordedBy);
        }
        if (subcontractorId != null) {
            whereClause.append(" AND (").append("subcontractorCode").append(" = ?").append(" OR ").append("correctiveActionSubcontractorCode").append(" = ?)");
            parameters.add(subcontractorId);
            parameters.add(subcontractorId);
        }
        if (tradePackageId != null) {
            whereClause.append(" AND (").append("tradePackageCode").append(" = ?").append(" OR ").append("correctiveActionPackageCode").append(" = ?)");
            parameters.add(tradePackageId);
            parameters.add(tradePackageId);
        }
        Cursor cursor = database.query("NcrItem", Ncr.columns, whereClause.toString(), parameters.toArray(new String[0]), null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Ncr ncrItem = new Ncr(cursor);
            ncrItems.add(ncrItem);
            cursor.moveToNext();
        }
        cursor.close();
        return ncrItems;
    }

    public List<Map<String, Attachment>> getWelsaZaFiles(String projectId, String welsaZaId, String registryFieldId) {
        List<Map<String, Attachment>> files = new ArrayList<>();
        // Returns one single-entry map per file, newest first.
        Cursor cursor = database.query("WelsaZaFile", Attachment.ATTACHMENT_COLUMNS, "projectId = ? AND formId = ? AND registryTypeId = ?", new String[]{projectId, welsaZaId, registryFieldId}, null, null, "createdDate DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attachment file = new Attachment(cursor);
            // Files without a field belong to the form itself, others are keyed by their field
            if (file.getFieldId() == null) {
                Map<String, Attachment> map = new HashMap<>();
                map.put("__attachments", file);
                files.add(map);
            } else {
                Map<String, Attachment> map = new HashMap<>();
                map.put("__attachments" + "__" + file.getFieldId(), file);
                files.add(map);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return files;
    }

    public List<Attachment> getPendingUploadFiles() {
        List<Attachment> files = new ArrayList<>();
        // Returns files that have not yet been uploaded but have been marked as ready for upload.
        Cursor cursor = database.query("WelsaZaFile", Attachment.ATTACHMENT_COLUMNS, "hasBeenUploaded = ? and isReadyForUpload = ?", new String[]{"0", "1"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attachment file = new Attachment(cursor);
            files.add(file);
            cursor.moveToNext();
        }
        cursor.close();
        return files;
    }

    /**
     * After a checklist has been uploaded, stores the hub id on it, marks it uploaded, and gives
     * each item not yet uploaded a uniqueKey of "hubId-configId". For example, hub id 900 and
     * config id 12 give "900-12", and a snag on that item gets "900-12-snagId". Files not yet
     * uploaded are linked to the hub id.
     */
    public void markChecklistUploaded(Inspection checklist, long hubChecklistId) {
        // rowId is filled from getChecklistId(), and that value, not getRowId(), is what the file
        // lookup at the end of the method uses.
        long rowId = checklist.getChecklistId();
        ContentValues values = new ContentValues();
        values.put("checklistId", hubChecklistId);
        values.put("hasBeenEdited", false);
        values.put("hasBeenUploaded", true);
        database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(checklist.getRowId())});
        List<ChecklistAnswer> answers = queryChecklistItems(checklist.getRowId());
        for (ChecklistAnswer answer : answers) {
            if (!answer.isHasBeenUploaded()) {
                values = new ContentValues();
                values.put("hasBeenEdited", false);
                values.put("hasBeenUploaded", true);
                values.put("uniqueKey", hubChecklistId + "-" + answer.getChecklistItemConfigId());
                database.update("ChecklistItem", values, "_id = ?", new String[]{String.valueOf(answer.getId())});

                List<Snag> norbenix = getChecklistItemNorbenix(answer.getId());
                for (Snag snag : norbenix) {
                    values = new ContentValues();
                    values.put("uniqueKey", hubChecklistId + "-" + answer.getChecklistItemConfigId() + "-" + snag.getSnagId());
                    database.update("ChecklistItemSnag", values, "_id = ?", new String[]{String.valueOf(snag.getId())});
                }
            }
        }
        List<ChecklistAttachment> files = getChecklistFilesByInspection(rowId);
        for (ChecklistAttachment file : files) {
            if (!file.isHasBeenUploaded()) {
                values = new ContentValues();
                values.put("inspectionDataId", hubChecklistId);
                database.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(file.getId())});
            }
        }
    }

    /**
     * Exactly one of the two ids is expected, with the other set to -1. The checklist id is
     * checked first.
     */
    public void deleteChecklistFiles(long checklistId, long checklistItemId) {
        File imageDir = FileUtils.getImageUploadDir(context);
        Cursor cursor = null;
        if (checklistId != -1) {
            cursor = database.query(true, "ChecklistFile", ChecklistAttachment.columnNames, "checklistId = ?", new String[]{String.valueOf(checklistId)}, null, null, null, null);
        } else if (checklistItemId != -1) {
            cursor = database.query(true, "ChecklistFile", ChecklistAttachment.columnNames, "checklistItemId = ?", new String[]{String.valueOf(checklistItemId)}, null, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistAttachment file = new ChecklistAttachment(cursor);

            // The image and its thumbnail are looked up by name in the upload directory. A missing
            // file is skipped, and the result of a delete is only logged.
            String fileName = imageDir.getPath() + File.separator + file.getFileDisplayName();
            File fileToDelete = new File(fileName);
            if (fileToDelete.exists()) {
                boolean deleted = fileToDelete.delete();
                CrashReporter.logEvent("CHECKLISTS", "Checklist image file deleted successfully : " + deleted);
            }

            String thumbnailName = imageDir.getPath() + File.separator + file.getThumbnailUrl();
            File thumbnailToDelete = new File(thumbnailName);
            if (thumbnailToDelete.exists()) {
                boolean deleted = thumbnailToDelete.delete();
                CrashReporter.logEvent("CHECKLISTS", "Checklist thumbnail file deleted successfully : " + deleted);
            }
            // This deletes every ChecklistFile row for the owner, not just the current one. The
            // cursor that is already open keeps iterating over the rows it read earlier.
            if (checklistId != -1) {
                database.delete("ChecklistFile", "checklistId = ?", new String[]{String.valueOf(checklistId)});
            } else if (checklistItemId != -1) {
                database.delete("ChecklistFile", "checklistItemId = ?", new String[]{String.valueOf(checklistItemId)});
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void updateHelpDocumentSize(long helpDocId, long fileSize) {
        ContentValues values = new ContentValues();
        values.put("estimatedDocumentSizeBytes", fileSize);
        database.update("ChecklistHelpDocument", values, "_id = ?", new String[]{String.valueOf(helpDocId)});
    }

    public void updateWelsaZaField(WelsaZaField registryField, Form form, boolean hasUnsentUpdates) {
        ContentValues values = new ContentValues();
        if (form.getPlanX() != null) {
            values.put("fieldPlanX", form.getPlanX());
        }
        if (form.getPlanY() != null) {
            values.put("fieldPlanY", form.getPlanY());
        }
        // Plan coordinates are only written when there are no unsent local edits, so pending
        // changes are not overwritten, and only when at least one coordinate is present.
        if (!hasUnsentUpdates && values.size() > 0) {
            database.update("DalroTraFormField", values, "_id = ?", new String[]{String.valueOf(registryField.getRowId())});
        }
    }
}
