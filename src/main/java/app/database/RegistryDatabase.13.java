package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;

import app.checklist.model.ChecklistSignature;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.forms.Attachment;
import app.forms.FormRecord;
import app.form2.FormField;
import app.imagestore.SnagRecord;
import app.model.FieldListItem;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CategoryRecord;
import model2.CostCode;
import model2.Project;
import model2.ProjectSchedule;
import model2.SnagCategory;
import model2.SnagComment;
import model2.SnagImage;
import model2.SnagLocation;
import model2.Signee;

import app.util.DateUtils;

/**
 * Local SQLite access for registry forms, norbenix, checklists and NCR data. Each method runs one or
 * more statements on the shared database, and none of them opens a transaction except
 * deleteUploadedNcrData.
 */
public class RegistryDatabase {
    private final SQLiteDatabase database;

	/**
	 * A superseded attachment deletes its WelsaZaFile row outright. Otherwise the row is
	 * rewritten from the attachment and marked ready for upload again.
	 */
	public void updateWelsaZaFile(Long idToUpdate, Attachment specialAttachment, boolean syncWithServer) {
        if (specialAttachment.isSuperseded()) {
            database.delete("WelsaZaFile", "_id = ?",
                    new String[]{String.valueOf(idToUpdate)});
        } else {
            ContentValues updatedValues = new ContentValues();
            // fieldId is written only when syncing with the server. On a local-only update the row
            // keeps the fieldId it already had.
            if (syncWithServer) {
                if (specialAttachment.getFieldId() != null) {
                    updatedValues.put("fieldId", specialAttachment.getFieldId());
                }
            }

            if (specialAttachment.getFormId() != null) {
                updatedValues.put("formId", specialAttachment.getFormId());
            }

            updatedValues.put("fileUrl", specialAttachment.getUrl());
            updatedValues.put("fileSize", specialAttachment.getFileSize());
            updatedValues.put("fileType", specialAttachment.getFileType());
            if (specialAttachment.getImageType() != null) {
                updatedValues.put("imageType", String.valueOf(specialAttachment.getImageType()));
            }
            // fileDisplayName never ends up null: when there is no user filename, the literal
            // "filename" is stored instead.
            if (specialAttachment.getUserFilename() != null) {
                updatedValues.put("fileDisplayName", specialAttachment.getUserFilename());
            } else {
                updatedValues.put("fileDisplayName", "filename");
            }
            updatedValues.put("createdBy", specialAttachment.getUploadedBy());
            updatedValues.put("createdDate", specialAttachment.getUploadedDate());
            // Every non-superseded update sets isReadyForUpload, including one that changes
            // nothing, so the row will be queued for upload again.
            updatedValues.put("isReadyForUpload", true);

            // Photo types 1 to 4 map to stored names. Any other number leaves the existing
            // photoType column unchanged rather than clearing it.
            if (specialAttachment.getPhotoType() != null) {

                String photoType = null;
                if (specialAttachment.getPhotoType() == 1) {
                    photoType = "photo";
                }
                else if (specialAttachment.getPhotoType() == 2) {
                    photoType = "markup";
                }
                else if (specialAttachment.getPhotoType() == 3) {
                    photoType = "sketch";
                }
                else if (specialAttachment.getPhotoType() == 4) {
                    photoType = "selfie";
                }

                if (photoType != null) {
                    updatedValues.put("photoType", photoType);
                }
            }

            database.update("WelsaZaFile", updatedValues, "_id = ?",
                    new String[]{String.valueOf(idToUpdate)});
        }
	}



    /**
     * The row is inserted with hasBeenEditedSinceSync set, so the value counts as a local change
     * waiting to sync.
     */
    public void insertStringField(WelsaZa form,
                                 String name,
                                 String value) {
        ContentValues values = new ContentValues();
        Long formId = form.getRowId();

        // The form's row id is the foreign key here, not its server formId.
        values.put("welsaZa", formId);
        // The value argument is stored as registryFieldId and name is stored as fieldString.
        // Callers must pass them in the order these columns expect, not the order the parameter
        // names suggest.
        values.put("registryFieldId", value);
        values.put("typeOfField", "string");

        values.put("hasBeenEditedSinceSync", true);

        values.put("fieldString", name);

        database.insert("WelsaZaField", null, values);
    }

    /**
     * Returns DalroTra _id mapped to the number of location rows joined through its forms.
     * Registries with no form locations are absent from the map rather than mapped to 0.
     */
    public Map<Long, Integer> countDalroTraForms(String projectId, String filterState) {

        Map<Long, Integer> result = new HashMap<>();

        // Because of the join on DalroTraFormLocation, a form with two locations counts twice.
        String sqlWithoutFilter = "select t0._id, count(t0._id) as count from DalroTra t0 join DalroTraForm t1 on t0.dalroTraId = t1.registryConfigId join DalroTraFormLocation t2 on t1._id = t2.dalroTraForm where " +
                " t0.dalroTraActive = ? and t0.projectId = ?";

        List<String> params = new ArrayList<>();
        params.add("1");
        params.add(projectId);
        // A null filterState counts forms in every state.
        if (filterState != null) {
            sqlWithoutFilter += " and t1.state = ?";
            params.add(filterState);
        }

        // The grouping is by dalroTraId while the selected key is t0._id. This relies on each
        // dalroTraId belonging to a single DalroTra row.
        sqlWithoutFilter += " group by t0.dalroTraId";
        Cursor cursor = database.rawQuery(sqlWithoutFilter, params.toArray(new String[]{}));

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long registryId = cursor.getLong(0);
            int count = cursor.getInt(1);
            result.put(registryId, count);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns -1 and inserts nothing unless both plan coordinates are set. Otherwise it returns
     * the new row id, which is also -1 if the insert fails.
     */
    public long insertPinpointField(FormRecord form, long registryId, String registryFieldId) {
        long generatedId = -1;
        Double x = form.getPlanX();
        Double y = form.getPlanY();
        if (x != null && y != null) {
            Double xCoord = x;
            Double yCoord = y;
            // The fieldValueId is built from the registry field id, for example "specialPinpoint-"
            // plus "abc" gives "specialPinpoint-abc". The registryFieldId column, however, is
            // always the fixed "special_pinpointEnabled".
            String idName = "specialPinpoint-" + registryFieldId;
            ContentValues values = new ContentValues();
            values.put("fieldValueId", idName);
            values.put("typeOfField", "pinpoint");
            values.put("registryFieldId", "special_pinpointEnabled");
            values.put("welsaZa", registryId);
            values.put("fieldPlanX", xCoord);
            values.put("fieldPlanY", yCoord);
            // The row is inserted as already in sync, unlike insertStringField, so it does not
            // count as a pending edit.
            values.put("hasBeenEditedSinceSync", false);
            generatedId = database
                    .insert("WelsaZaField", null, values);
        }
        return generatedId;
    }

    /**
     * Returns attachments of norbenix that are not ISSUED or ACTIONED. A null projectId searches all
     * projects, and excludeCompleted also drops COMPLETE norbenix.
     */
    public List<Object> loadOpenSnagAttachments(String projectId, boolean excludeCompleted) {
        List<Object> results = new ArrayList<>();

        // t1.projectId and t1.norbenixSnagId are appended after t0.*, so SnagRecord has to read them
        // by column name, not by position.
        String query = "SELECT t0.*, t1.projectId, t1.norbenixSnagId FROM SnagFileAttachment t0 join Snag t1 ON t0.snag = t1._id WHERE " +
                "t1.snagStatus != ? AND t1.snagStatus != ?";
        List<String> parameters = new ArrayList<>();
        parameters.add("ISSUED");
        parameters.add("ACTIONED");
        if (projectId != null) {
            query += " AND t1.projectId = ?";
            parameters.add(projectId);
        }
        if (excludeCompleted) {
            query += " AND t1.snagStatus != ?";
            parameters.add("COMPLETE");
        }

        Cursor cursor = database.rawQuery(query, parameters.toArray(new String[]{}));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagRecord record = new SnagRecord(cursor);
            results.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Covers only forms already uploaded. If a form has several signee rows, the one the cursor
     * returns last wins, and only one signee id is kept per form.
     */
    public Map<Long, Long> getSigneeIdsByForm(String projectId) {
        Map<Long, Long> results = new HashMap<>();

        Cursor cursor = database.rawQuery("select t0.welsaZa, t0._id from WelsaZaSignee t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? " +
                "and t1.hasBeenUploaded = ?", new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long formId = cursor.getLong(0);
            long signeeId = cursor.getLong(1);
            results.put(formId, signeeId);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }


    public List<ChecklistSignature> getChecklistSignatureConfigs(long checklistId) {
        List<ChecklistSignature> list = new ArrayList<>();

        Cursor cursor = database.query("ChecklistSignatureConfig", ChecklistSignature.COLUMNS, "checklist = ?",
                new String[]{String.valueOf(checklistId)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistSignature checklistSignature = new ChecklistSignature(cursor);
            list.add(checklistSignature);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }


    /**
     * Returns null when no config field matches. If there are duplicates, only the first row is
     * used.
     */
    public FormField getDalroTraConfigField(long rowId, String formFieldId) {
        FormField formField = null;

        Cursor cursor = database.query("DalroTraConfigField", FormField.COLUMNS,
                "dalroTra = ? and hubFieldId = ?", new String[]{String.valueOf(rowId), formFieldId}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            formField = new FormField(cursor);
        }
        cursor.close();

        return formField;
    }

    public List<SnagComment> getNewSnagComments() {
        List<SnagComment> newSnagComments = new ArrayList<>();

        // distinct=true collapses identical rows, and the list comes back newest comment first.
        Cursor cursor = database.query(true, "NewSnagComment", SnagComment.COLUMNS, null, null, null, null, "dateCommentMade desc", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagComment snagComment = new SnagComment(cursor);
            newSnagComments.add(snagComment);
            cursor.moveToNext();
        }
        cursor.close();

        return newSnagComments;
    }


	/**
	 * Builds two grouped summaries of the forms on one floor plan and registry config: one grouped
	 * by subcontractor and one by official code. The bind values are ordered to match the
	 * placeholders: project row id, cadId, registryConfigId, then the optional signee and state
	 * values.
	 */
	public List<List<Bundle>> getTradePackageSummary(String projectId,
                                                     String cadId,
                                                     String registryConfigId,
                                                     String registryState,
                                                     String signeeId) {

        // The project must exist. A missing project would be null, and getRowId would throw.
        Project project = getProjectByProjectId(projectId);

        List<String> parameters = new ArrayList<>();
        parameters.add(String.valueOf(project.getRowId()));
        parameters.add(cadId);

        parameters.add(registryConfigId);

        String subcontractorQuery = "select ifnull(t4.subcontractorDesc, 'Not Set') as subcontractorDesc, ifnull(t3.subcontractorCode, 'Not Set') as SubcontractorCode," +
                " ifnull(t4.officialDescription, 'Not Set') as OfficialDesc, ifnull(group_concat(t4.officialCode), 'Not Set') as GroupedOfficialCodes, " +
                " count(DISTINCT t0._id) as Count " +
                " from WelsaZa t0 " +
                " join Project t1 on t0.projectId = t1.projectID join WelsaZaLocation t2 on t0._id= t2.welsaZa left outer join WelsaZaPackage t3 on t0._id =" +
                "  t3.welsaZa left outer join TradePackage t4 on (t3.subcontractorCode = t4.subcontractorCode and t3.packageCode = t4.officialCode) left outer join WelsaZaSignee t5 on t0._id= t5.welsaZa where t1._id = ? and t2.floorPlanId = ? and t0.registryConfigId = ?";

        String officialCodeQuery = "select ifnull(t4.officialCode, 'Not Set') as OfficialCode, ifnull(t4.officialDescription, 'Not Set') as OfficialDesc, ifnull(t4.subcontractorDesc, 'Not Set') as SubcontractorDesc, ifnull(group_concat(t4.officialCode), 'Not Set') as GroupedOfficialCodes, " +
                " count(DISTINCT t0._id) as Count " +
                " from WelsaZa t0 " +
                " join Project t1 on t0.projectId = t1.projectID join WelsaZaLocation t2 on t0._id= t2.welsaZa left outer join WelsaZaPackage t3 on t0._id =" +
                "  t3.welsaZa left outer join TradePackage t4 on (t3.subcontractorCode = t4.subcontractorCode and t3.packageCode = t4.officialCode) " +
                "left outer join WelsaZaSignee t5 on t0._id= t5.welsaZa where t1._id = ? and t2.floorPlanId = ? and t0.registryConfigId = ?";

        // The string "Not Set" mirrors the ifnull label used in the summary, so picking that row
        // filters for forms with no signee. A null signeeId applies no signee filter at all.
        if (signeeId != null && !signeeId.equals("Not Set")) {
            subcontractorQuery += " and (t5.signee = ?)";
            // The optional clauses are appended to both queries identically, so one parameter
            // array fits both.
            officialCodeQuery += "  and (t5.signee = ?)";
            parameters.add(signeeId);
        } else if (signeeId != null && signeeId.equals("Not Set")) {
            subcontractorQuery += " and (t5.signee IS NULL)";
            officialCodeQuery += "  and (t5.signee IS NULL)";
        }

        if (registryState != null) {
            subcontractorQuery += " and (t0.state = ?)";
            officialCodeQuery += "  and (t0.state = ?)";
            // The state value is added after the signee value, which matches the order the
            // placeholders are appended in.
            parameters.add(registryState);
        }

        // Forms with no matching TradePackage row group under a null key and show as "Not Set".
        // Sorting is case-insensitive.
        subcontractorQuery += " group by t4.subcontractorDesc order by subcontractorDesc collate nocase";
        officialCodeQuery += " group by t4.officialCode order by officialCode collate nocase";
        return queryCodeSummaries(subcontractorQuery, officialCodeQuery, parameters.toArray(new String[]{}));
    }

    /**
     * Records the new subcontractor together with the editor and the local edit time in
     * milliseconds, marking the checklist as edited so it will sync.
     */
    public void updateChecklistSubcontractor(Inspection currentChecklist, String newSubcontractor, String username) {
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("subcontractorCode", newSubcontractor);
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", now.getTime());
        database.update("Checklist", values, "_id = ?",
                new String[] { String.valueOf(currentChecklist.getRowId()) });
    }


    /**
     * Rewrites the form's header columns and then delegates every related table to
     * applySpecialSettings, whose boolean result is returned unchanged. The two steps are not
     * wrapped in a transaction.
     */
    public boolean updateWelsaZa(Long idToUpdate,
                                      FormRecord updatedForm,
                                      Map<Long, Long> registryLocationIds,
                                      Map<Long, Long> preInsertCategoryIds,
                                      Map<Long, Long> preInsertCostCodeIds,
                                      Map<Long, Long> preInsertSigneeIds,
                                      Map<Long, Long> registryLocationIds2,
                                      Set<Long> uploadedFieldIds,
                                      Map<String, WelsaZaField> savedFormFields,
                                      Map<String, String> _fieldIdsToValues,
                                      Map<Long, List<FieldListItem>> preInsertFieldListItems,
                                      Set<Long> preInsertAttachmentIds,
                                      Map<String, String> preInsertIssuingAuthorities,
                                      Map<Long, Integer> preCommentIds,
                                      Map<String, String> currentCurrencies
                                      ) {

        ContentValues values = new ContentValues();
        values.put("visualId", updatedForm.getSequentialNumber());
        values.put("formId", updatedForm.getFormId());
        values.put("state", updatedForm.getStatus());
        values.put("registryConfigId", updatedForm.getFormConfigDefId());
        values.put("registryTypeId", updatedForm.getFormConfigTypeId());
        values.put("createdBy", updatedForm.getCreatedBy());

        values.put("createdDate", updatedForm.getCreatedDate());

        if (updatedForm.getCurrentEditorsName() != null) {
            values.put("currentEditorsName", updatedForm.getCurrentEditorsName());
        }

        // A missing step defaults to 1.
        values.put("currentStep", updatedForm.getCurrentStep() != null ? updatedForm.getCurrentStep() : 1);

        // A plan position is stored only when both coordinates are present. If either one is null,
        // both are stored as -1.
        if (updatedForm.getPlanX() != null && updatedForm.getPlanY() != null) {
            values.put("planX", updatedForm.getPlanX());
            values.put("planY", updatedForm.getPlanY());
        } else {
            values.put("planX", -1);
            values.put("planY", -1);
        }

        database.update("WelsaZa", values, "_id = ?",
                new String[]{String.valueOf(idToUpdate)});


        boolean flagsToReturn = applySpecialSettings(updatedForm.getProjectId(), idToUpdate, updatedForm.getFormId(), updatedForm, registryLocationIds, preInsertCategoryIds, preInsertCostCodeIds,
                preInsertSigneeIds, registryLocationIds2, uploadedFieldIds, savedFormFields, _fieldIdsToValues,
                preInsertFieldListItems, preInsertAttachmentIds, preInsertIssuingAuthorities, preCommentIds, currentCurrencies);
        return flagsToReturn;
    }

    /**
     * Inserts a new snag with status New and type Online, marked as not uploaded. snagLocation and
     * schedule must be non-null, and the project must exist.
     */
    public void insertSnag(String currentUser, String generatedLocalId, String projectId, Signee signee, ProjectSchedule schedule, CostCode currentCostCode, SnagLocation snagLocation,
                           Location location, String narrativeText, CategoryRecord selectedCategory1, double selectionX, double selectionY, String fileId,
                           SnagCategory selectedCategory2, String capturedCategory1, String capturedCategory2, boolean selectedSavedCategory, boolean bravoTec, String bravoTecSubcontractor) {
        Date now = new Date();

        boolean posLocUsed = false;
        double posLocAltitude = -1;
        double posLocLongitude = -1;
        double posLocLatitude = -1;
        float posLocHorizontalAccuracy = -1f;
        // Position fields default to -1 when there is no device location.
        if (location != null) {
            posLocAltitude = location.getAltitude();
            posLocLatitude = location.getLatitude();
            posLocLongitude = location.getLongitude();
            posLocHorizontalAccuracy = location.getAccuracy();
        }

        ContentValues values = new ContentValues();
        values.put("createdBy", currentUser);
        values.put("username", currentUser);
        // Dates are stored as UTC millis, and utcDates="1" below tags the row as using that
        // convention.
        values.put("creationDate", DateUtils.toUtcMillis(now.getTime()));
        values.put("snagLocalId", generatedLocalId);
        values.put("projectId", projectId);
        values.put("locationA", snagLocation.getLocationA());
        values.put("locationB", snagLocation.getLocationB());
        values.put("locationC", snagLocation.getLocationC());
        values.put("locationD", snagLocation.getLocationD());

        values.put("locationLookupCodeA", snagLocation.getCodeA());
        values.put("locationLookupCodeB", snagLocation.getCodeB());
        values.put("locationLookupCodeC", snagLocation.getCodeC());
        values.put("locationLookupCodeD", snagLocation.getCodeD());

        values.put("snagType", "Online");
        values.put("snagStatus", "New");
        values.put("floorPlanId", fileId);

        if (signee != null) {
            values.put("signee", signee.getSigneeName());
        }

        Project project = getProjectByProjectId(projectId);

        // Category rule: when the project's picklist flag is set and is not "1",
        // selectedSavedCategory decides between the captured text and the selected record. In
        // every other case the selected record's name is used. A null source leaves the column
        // unset.
        if (project.getNorbenixCategory1Picklist() != null) {
            if (!project.getNorbenixCategory1Picklist().equals("1")) {
                if (selectedSavedCategory) {
                    if (capturedCategory1 != null) {
                        values.put("category", capturedCategory1);
                    }
                } else {
                    if (selectedCategory1 != null) {
                        values.put("category", selectedCategory1.getCategoryName());
                    }
                }
            } else {
                if (selectedCategory1 != null) {
                    values.put("category", selectedCategory1.getCategoryName());
                }
            }
        } else {
            if (selectedCategory1 != null) {
                values.put("category", selectedCategory1.getCategoryName());
            }
        }

        if (project.getNorbenixCategory2Picklist() != null) {
            if (!project.getNorbenixCategory2Picklist().equals("1")) {
                if (selectedSavedCategory) {
                    if (capturedCategory2 != null) {
                        values.put("category2", capturedCategory2);
                    }
                } else {
                    if (selectedCategory2 != null) {
                        values.put("category2", selectedCategory2.getCategoryName());
                    }
                }
            } else {
                if (selectedCategory2 != null) {
                    values.put("category2", selectedCategory2.getCategoryName());
                }
            }
        } else {
            if (selectedCategory2 != null) {
                values.put("category2", selectedCategory2.getCategoryName());
            }
        }
        values.put("snagNarrative", narrativeText);
        if (currentCostCode != null) {
            values.put("tpOfficialCode", currentCostCode.getOfficialCode());
            values.put("tpOfficialDescription", currentCostCode.getOfficialDescription());
            values.put("subcontractor", currentCostCode.getSubcontractorCode());
            values.put("tpUserCode", currentCostCode.getUserCode());
        }
        values.put("uploaded", false);
        values.put("planX", selectionX);
        values.put("planY", selectionY);
        // The due date is now plus unit days for period "D" or unit months for "M", for example 14
        // with "D" gives two weeks from now. Any other period stores no dueDate. A null period
        // throws.
        if (schedule.getPeriod().equals("D")) {
            Date newDate = DateUtils.addDays(now, schedule.getUnit());
            values.put("dueDate", DateUtils.toUtcMillis(newDate.getTime()));
        } else if (schedule.getPeriod().equals("M")) {
            Date newDate = DateUtils.addMonths(now, schedule.getUnit());
            values.put("dueDate", DateUtils.toUtcMillis(newDate.getTime()));
        }
        values.put("duration", schedule.getOrderColumn());

        // Coordinates are stored as strings, and the vertical accuracy is always "-1".
        if (location != null) {
            values.put("posLocUsed", true);
            values.put("posLocLatitude", String.valueOf(posLocLatitude));
            values.put("posLocLongitude", String.valueOf(posLocLongitude));
            values.put("posLocAltitude", String.valueOf(posLocAltitude));
            values.put("posLocHorizonAccuracy", String.valueOf(posLocHorizontalAccuracy));
            values.put("posLocVerticalAccuracy", "-1");
        } else {
            values.put("posLocUsed", posLocUsed);
        }

        values.put("bravoTec", bravoTec);
        values.put("bravoTecSubCode", bravoTecSubcontractor);

        values.put("utcDates", "1");

        database.insert("Snag", null, values);
    }


    /**
     * Counts NCR comments not yet uploaded. The count query returns a single row, so the loop only
     * reads that one value.
     */
    public int countPendingNcrComments() {
        int result = 0;

        Cursor cursor = database.rawQuery("select count(_id) as count from NcrComment where hasBeenUploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Removes the uploaded NCR items, comments and files for one project in a single transaction,
     * so either all three deletes apply or none do. Rows still waiting for upload are kept.
     */
    public void deleteUploadedNcrData(String projectId) {

        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM NcrItem WHERE projectId = ? AND uploaded = ?", new Object[]{projectId, "1"});
            database.execSQL("DELETE FROM NcrComment WHERE projectId = ? AND hasBeenUploaded = ?", new Object[]{projectId, "1"});
            database.execSQL("DELETE FROM NcrFile WHERE projectId = ? AND hasBeenUploaded = ?", new Object[]{projectId, "1"});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Despite the name, this selects attachments whose snag signee differs from signeeCode. Norbenix
     * with a null signee never match the != comparison.
     */
    public List<Object> getSnagAttachmentsForSignee(String projectId, String signeeCode) {
        List<Object> results = new ArrayList<>();

        String query = "SELECT t0.*, t1.projectId, t1.norbenixSnagId FROM SnagFileAttachment t0 join Snag t1 ON t0.snag = t1._id WHERE " +
                "t1.signee != ?";
        List<String> parameters = new ArrayList<>();
        parameters.add(signeeCode);
        if (projectId != null) {
            query += " AND t1.projectId = ?";
            parameters.add(projectId);
        }

        Cursor cursor = database.rawQuery(query, parameters.toArray(new String[]{}));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagRecord record = new SnagRecord(cursor);
            results.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Keyed by local row id and covering only forms marked uploaded.
     */
    public Map<Long, WelsaZa> getUploadedRegistryForms(String projectId) {
        Map<Long, WelsaZa> results = new HashMap<>();

        Cursor cursor = database.query("WelsaZa", WelsaZa.columnNames, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZa form = new WelsaZa(cursor);
            results.put(form.getRowId(), form);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }


    /**
     * Returns one attachment per signatureNumber. Columns outside the aggregate come from the row
     * holding the smallest attachmentId, which is SQLite's rule for a bare min(). Map keys are
     * unique, so the ORDER BY has no effect on the result.
     */
    public Map<Integer, ChecklistAttachment> getChecklistFilesBySignature(long rowId, int attachmentType) {
        Map<Integer, ChecklistAttachment> attachments = new HashMap<>();

        String query = "select *, min(attachmentId) from ChecklistFile where checklistId = ? and checklistFileType = ? group by signatureNumber " +
                "order by createdDate desc";


        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(rowId), String.valueOf(attachmentType)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistAttachment checklistAttachment = new ChecklistAttachment(cursor);
            attachments.put(checklistAttachment.getSignatureNumber(), checklistAttachment);
            cursor.moveToNext();
        }
        cursor.close();

        return attachments;
    }

    /**
     * Keyed by registryFieldId, so if two rows share an id, the later row replaces the earlier
     * one.
     */
    public Map<String, app.form3.WelsaZaField> getDalroTraFormFields(long rowId) {
        Map<String, app.form3.WelsaZaField> result = new HashMap<>();

        Cursor cursor = database.query("DalroTraFormField", app.form3.WelsaZaField.COLUMNS,
                "dalroTraForm = ?", new String[]{String.valueOf(rowId)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            app.form3.WelsaZaField field = new app.form3.WelsaZaField(cursor);
            result.put(field.getRegistryFieldId(), field);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    public List<SnagImage> getNewSnagFileAttachments() {
        List<SnagImage> images = new ArrayList<>();

        Cursor cursor = database.query("NewSnagFileAttachment", SnagImage.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            SnagImage snagImage = new SnagImage(cursor);

            images.add(snagImage);
            cursor.moveToNext();
        }
        cursor.close();
        return images;
    }

}
