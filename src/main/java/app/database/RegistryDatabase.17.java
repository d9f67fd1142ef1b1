package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CategoryRecord;
import model2.CostCode;
import model2.DrawingPlan;
import model2.Project;
import model2.SnagCategory;
import model2.SnagHistory;
import model2.SnagImage;
import model2.SnagLocation;
import model2.SnagPhoto;

import app.form3.FieldLocation;
import hub.HubRegistryForm;
import hub.HubRegistryFormComment;
import hub.HubRegistryFormFile;

import registry.RegistryForm;
import registry.RegistryFormComment;
import registry.RegistryFormFile;
import app.model.RegistryNotification;

import app.forms.FormRecord;
import app.checklist2.ChecklistAttachment;
import app.ncr2.NcrComment;

import sync.SnagCommentData;
import sync.SnagData;
import sync.SnagDeletionData;
import sync.SnagFileData;

import app.prefs.AppPreferences;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.CrashReporter;

public class RegistryDatabase {

    private final SQLiteDatabase database;
    private final Context context;

    /**
     * Removes each form file's image and thumbnail from the upload directory, then deletes its
     * row. A missing file is skipped, and its row is still deleted. A null map deletes nothing.
     */
    public void deleteWelsaZaFiles(Map<String, HubRegistryFormFile> dalroTraFormFiles) {
        CrashReporter.logEvent("HUB-EFORMS", "start HubRegistryFormFile deletion");
        HubRegistryFormFile fileItem;
        File pdfImageFileOrFolder, image, thumbNail;
        pdfImageFileOrFolder = FileUtils.getImageUploadDir(context);

        if (dalroTraFormFiles != null) {
            for (Map.Entry<String, HubRegistryFormFile> entry : dalroTraFormFiles.entrySet()) {
                fileItem = entry.getValue();
                image = new File(pdfImageFileOrFolder.getPath() + File.separator +
                        fileItem.getFileDisplayName());
                CrashReporter.logEvent("HUB-EFORMS", "HubEform imageFile.exists() = " + image.exists());
                if (image.exists())
                    CrashReporter.logEvent("HUB-EFORM", "HubEform image file deleted successfully : " + image.delete());
                thumbNail = new File(pdfImageFileOrFolder.getPath() + File.separator +
                        fileItem.getThumbnailUrl());
                if (thumbNail.exists())
                    CrashReporter.logEvent("HUB-EFORM", "HubEform thumbnail file deleted successfully : " + thumbNail.delete());

                // The row is deleted whether or not either file delete succeeded.
                database.delete("HubRegistryFormFile", "_id = ?", new String[]{String.valueOf(fileItem.getRowId())});
            }
        }
        CrashReporter.logEvent("HUB-EFORMS", "completed HubRegistryFormFile deletion");
    }

    public void setEstimatedDocumentSize(long id, long maxSize) {
        ContentValues values = new ContentValues();
        values.put("estimatedDocumentSizeBytes", Long.valueOf(maxSize));
        database.update("RegistryHelpDocument", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public long insertWelsaZaLocation(long formId, SnagLocation formLocation, DrawingPlan plan) {
        ContentValues values = new ContentValues();
        values.put("welsaZa", Long.valueOf(formId));
        values.put("fieldLocationA", formLocation.getLocationA());
        values.put("fieldLocationB", formLocation.getLocationB());
        values.put("fieldLocationC", formLocation.getLocationC());
        values.put("fieldLocationD", formLocation.getLocationD());
        values.put("floorPlanId", plan.getPlanId());
        return database.insert("WelsaZaLocation", null, values);
    }

    public int countUnuploadedNorbenix() {
        // The count is taken over rows whose uploaded flag is 0. An empty table yields 0.
        Cursor cursor = database.rawQuery("select count(_id) as count from Snag where uploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = 0;
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns -1, and writes nothing, when the record has no signee. Otherwise it first inserts a
     * signee field row, then inserts a signee row that points at that field's new row id.
     */
    public long insertSpecialSignee(FormRecord reg, long formId, String path) {
        long inserted = -1;
        if (reg.getSignee() != null) {
            // The field id is "specialSignee-" plus the given path. For example, the path "p1"
            // gives "specialSignee-p1".
            String fieldValueId = "specialSignee-" + path;

            ContentValues values = new ContentValues();
            values.put("fieldValueId", fieldValueId);
            values.put("typeOfField", "signee");
            values.put("registryFieldId", "special_signeeEnabled");
            values.put("welsaZa", Long.valueOf(formId));
            values.put("hasBeenEditedSinceSync", Boolean.FALSE);
            long fieldId = database.insert("WelsaZaField", null, values);

            values = new ContentValues();
            values.put("welsaZa", Long.valueOf(formId));
            values.put("welsaZaField", Long.valueOf(fieldId));
            values.put("signee", reg.getSignee());
            inserted = database.insert("WelsaZaSignee", null, values);
        }
        return inserted;
    }

    public void updateFormComment(HubRegistryFormComment comment, String updatedValue) {
        ContentValues values = new ContentValues(1);
        values.put("comment", updatedValue);
        database.update("HubRegistryFormComment", values, "_id = ?", new String[]{String.valueOf(comment.getId())});
    }

    /**
     * The base filters bind "1", "1" and "file" in the same order as the placeholders in the
     * query. Optional clauses append both their SQL and their argument together, which keeps the
     * two lists aligned.
     */
    public List<Object> findChecklistFiles(String modifiedBy, boolean originatorOnly, boolean openOnly) {
        List<Object> results = new ArrayList();
        String query = "SELECT t0.* FROM ChecklistFile t0 join Checklist t1 ON t0.inspectionDataId = t1.checklistId WHERE t0.hasBeenUploaded = ? AND t0.checklistFileType = ? AND t0.fileType != ?";
        List<String> args = new ArrayList<String>();
        args.add("1");
        args.add("1");
        args.add("file");

        if (originatorOnly) {
            query = query + " AND t1.originator = ? ";
            args.add(modifiedBy);
        }
        if (openOnly) {
            query = query + " AND t1.Status == ?";
            args.add("open");
        }
        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    /**
     * Returns null for a null category name without touching the database. When the name is given,
     * the project must exist, since getId() is called on the lookup result.
     */
    public CategoryRecord findCategory(String projectId, String mainCategoryName) {
        if (mainCategoryName == null)
            return null;

        Project project = this.getProjectByProjectId(projectId);
        CategoryRecord category = null;
        Cursor cursor = database.query(true, "Category", CategoryRecord.COLUMNS,
                "project = ? and categoryName = ?",
                new String[]{String.valueOf(project.getId()), mainCategoryName}, null, null,
                null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            category = new CategoryRecord(cursor);
        }
        cursor.close();
        return category;
    }

    public List<CostCode> findSubcontractors(String projectId, String filter) {
        List<CostCode> costCodes = new ArrayList<>();
        // A null or empty filter becomes "%%", which matches every row. Any other text is wrapped
        // in % signs to make a substring match on the code or the description.
        String folder = "%" + filter + "%";
        if (filter == null || filter.equals(""))
            folder = "%%";

        Cursor cursor = database.rawQuery("select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ? and (t1.subcontractorCode like ? or t1.subcontractorDesc like ?)) group by t1.subcontractorCode order by t1.subcontractorCode, subcontractorDesc collate nocase, t1.subcontractorCode",
                new String[]{projectId, folder, folder});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CostCode trade = new CostCode(cursor);
            costCodes.add(trade);
            cursor.moveToNext();
        }
        cursor.close();
        return costCodes;
    }

    /**
     * Each non-null filter adds one clause. For user, costCode and packageCode, the literal "Not
     * Set" selects rows where that column is NULL and binds no argument. Any other value is bound
     * as an equality match. A null filter is ignored.
     */
    public List<HubRegistryForm> findDalroTraForms(String projectId, String registryId, String costCode, String packageCode, String floorPlanId, String user, String status) {
        List<HubRegistryForm> welsaZaList = new ArrayList<>();
        List<String> args = new ArrayList<String>();
        // These four arguments must stay first, in this order, because they match the four
        // placeholders in the base where clause.
        args.add(projectId);
        args.add("1");
        args.add("1");
        args.add(registryId);
        String query = "select t0.* from HubRegistryForm t0 join DalroTra t1 on t0.registryConfigId = t1.dalroTraId join DalroTraFormLocation t2 on t0._id = t2.dalroTraForm left outer join DalroTraFormPackage t3 on t0._id = t3.dalroTraForm left outer join DalroTraFormSignee t4 on t0._id = t4.dalroTraForm where t1.projectId = ? and t1.dalroTraActive = ? and t1.locationEnabled = ? and t1.dalroTraId = ?";

        if (status != null) {
            query = query + " and (t0.state = ?)";
            args.add(status);
        }
        if (user != null && !user.equals("Not Set")) {
            query = query + " and t4.signee = ?";
            args.add(user);
        } else if (user != null && user.equals("Not Set")) {
            query = query + " and t4.signee IS NULL";
        }
        if (costCode != null && !costCode.equals("Not Set")) {
            query = query + " and t3.subcontractorCode = ?";
            args.add(costCode);
        } else if (costCode != null && costCode.equals("Not Set")) {
            query = query + " and t3.subcontractorCode IS NULL";
        }
        if (packageCode != null && !packageCode.equals("Not Set")) {
            query = query + " and t3.packageCode = ?";
            args.add(packageCode);
        } else if (packageCode != null && packageCode.equals("Not Set")) {
            query = query + " and t3.packageCode IS NULL";
        }
        if (floorPlanId != null) {
            query = query + " and t2.floorPlanId = ?";
            args.add(floorPlanId);
        }
        query = query + " order by hubFormId desc";

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HubRegistryForm formItem = new HubRegistryForm(cursor);
            welsaZaList.add(formItem);
            cursor.moveToNext();
        }
        cursor.close();
        return welsaZaList;
    }

    public List<SnagHistory> findOfflineSnagUpdates() {
        List<SnagHistory> log = new ArrayList();
        SnagHistory snag;
        Cursor cursor = database.query(true, "OfflineSnagUpdateItem", SnagHistory.COLUMNS,
                null, null,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            snag = new SnagHistory(cursor);
            log.add(snag);
            cursor.moveToNext();
        }
        cursor.close();
        return log;
    }

    /**
     * Returns locally created attachments first, newest by creation date, followed by uploaded
     * attachments, newest by upload date. The list mixes SnagImage and SnagPhoto objects.
     */
    public List<Object> findSnagAttachments(long snagRowId, String projectId, String snagId) {
        List<Object> images = new ArrayList<>();

        Cursor cursor = database.query("NewSnagFileAttachment", SnagImage.COLUMNS,
                "projectId = ? and snagId = ?", new String[]{projectId, snagId},
                null, null, "dateCreated desc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagImage newImage = new SnagImage(cursor);
            images.add(newImage);
            cursor.moveToNext();
        }
        cursor.close();


        cursor = database.query("SnagFileAttachment", SnagPhoto.COLUMNS,
                "snag = ?", new String[]{String.valueOf(snagRowId)}, null, null,
                "dateUploaded desc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SnagPhoto image = new SnagPhoto(cursor);
            images.add(image);
            cursor.moveToNext();
        }
        cursor.close();
        return images;
    }

    /**
     * Merges a server snag update stream into the local tables and returns every distinct error
     * message as a " - " line list, or null when nothing failed. The parser must be positioned
     * inside the top-level object, because the loop runs until the END_OBJECT token closes it.
     */
    public String parseSnagUpdates(s1.f_2 parser, String projectId, boolean fitlerOnly) {

        Map<String, Long> snagCommentIds = null, snagIdMap = null, attachmentIds = null;
        Map<String, String> locationMap = null;
        Set<String> errors = new HashSet();
        String error, firstNode;
        SnagDeletionData data;
        Project project;
        AppPreferences preferences = new AppPreferences(context);

        // One-time removal of the project's stored snag comments and file attachments
        if (!preferences.isNonUniqueCommentsImagesRemoved(projectId)) {
            // This cleanup runs once per project. The preference flag is set inside the same
            // transaction as the deletes, but it is stored outside the database, so if a delete
            // throws, the flag stays set while the rows survive. That exception also escapes this
            // method before the parse loop starts.
            database.beginTransaction();
            preferences.setNonUniqueCommentsImagesRemoved(projectId);
            Map<String, SnagPhoto> attachments = loadSnagFileAttachments(projectId);
            Map<String, SnagComment> comments = getSnagComments(projectId);
            deleteSnagComments(comments);
            deleteSnagFileAttachments(attachments);
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        try {
            database.beginTransaction();

            // All four sections are written in one transaction. Any exception is caught below
            // before setTransactionSuccessful, so the whole batch is rolled back, not just the
            // failing record. Even then the caught message is still returned alongside any
            // per-record errors.
            while (parser.t() != s1.i_2.END_OBJECT) {
                // Reads the field name of the next top-level entry. A section whose value is not
                // an array is consumed only by its first token and then skipped.
                firstNode = parser.h();

                switch (firstNode) {
                    case "results": {
                        if (s1.i_2.START_ARRAY.equals(parser.t())) {
                            while (s1.i_2.START_OBJECT.equals(parser.t())) {
                                // The lookup maps are built lazily on the first record that needs
                                // them and then reused for the rest of the stream. A section that
                                // arrives empty therefore never costs a query.
                                if (snagIdMap == null) {
                                    snagIdMap = this.getSnagIdsByNorbenixId(projectId);
                                }
                                if (locationMap == null) {
                                    project = getProjectByProjectId(projectId);
                                    locationMap = buildLocationValueMap(project);
                                }
                                // SnagData reads one object from the parser. The inner loop relies
                                // on it leaving the parser positioned so that the next t() returns
                                // either the next START_OBJECT or the end of the array.
                                SnagData filteredJson = new SnagData(parser);
                                error = this.saveSnag(filteredJson, snagIdMap, projectId, locationMap, fitlerOnly);
                                if (error != null) {
                                    // Errors go into a set, so identical messages from many
                                    // records are reported only once, and the order of the
                                    // returned lines is not fixed.
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    }

                    case "fileAttachmentsAllNorbenix": {
                        if (s1.i_2.START_ARRAY.equals(parser.t())) {
                            while (s1.i_2.START_OBJECT.equals(parser.t())) {
                                if (snagIdMap == null) {
                                    snagIdMap = this.getSnagIdsByNorbenixId(projectId);
                                }
                                if (attachmentIds == null) {
                                    attachmentIds = this.getSnagAttachmentIds(projectId);
                                }
                                error = this.parseSnagFiles(new SnagFileData(parser), attachmentIds, snagIdMap);
                                if (error != null) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    }

                    case "commentsAllNorbenix": {
                        if (s1.i_2.START_ARRAY.equals(parser.t())) {
                            while (s1.i_2.START_OBJECT.equals(parser.t())) {
                                if (snagCommentIds == null) {
                                    snagCommentIds = this.getSnagCommentKeys(projectId);
                                }
                                if (snagIdMap == null) {
                                    snagIdMap = this.getSnagIdsByNorbenixId(projectId);
                                }
                                error = this.parseSnagComment(new SnagCommentData(parser), snagCommentIds, snagIdMap);
                                if (error != null) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    }

                    case "deletionsAllNorbenix": {
                        if (s1.i_2.START_ARRAY.equals(parser.t())) {
                            while (s1.i_2.START_OBJECT.equals(parser.t())) {
                                if (snagIdMap == null) {
                                    snagIdMap = this.getSnagIdsByNorbenixId(projectId);
                                }

                                data = new SnagDeletionData(parser);
                                error = this.deleteSnag(data, snagIdMap);
                                if (error != null) {
                                    errors.add(error);
                                }
                            }
                        }
                        break;
                    }

                    default:
                        // Unknown top-level fields are passed to parser.u() so that the loop keeps
                        // pace with the stream.
                        parser.u();
                        break;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            errors.add("Parse error: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        CrashReporter.logEvent("NORBENIX", "completed snag parsing");
        // Each distinct error becomes one " - message" line. For example, two errors produce two
        // lines, each ending in a newline.
        if (errors.size() > 0) {
            StringBuilder strBuilder = new StringBuilder();
            for (String s : errors)

                strBuilder.append(" - " + s + "\n");

            return strBuilder.toString();
        }

        return null;
    }

    public void deleteDalroTra(String projectIdTo, String id) {
        database.beginTransaction();
        try {
            // Deletes children before parents: list items and properties first, then config
            // fields, help documents, pages, and finally the registry row itself. If a parent were
            // removed first, the IN subqueries that find its children would match nothing.
            database.execSQL("DELETE FROM HubFieldListItem WHERE dalroTraField IN (SELECT _id FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ? and dalroTraId = ?))", new Object[]{projectIdTo, id});
            database.execSQL("DELETE FROM HubFieldPropertyItem WHERE hubConfigField IN (SELECT _id FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ? and dalroTraId = ?))", new Object[]{projectIdTo, id});
            database.execSQL("DELETE FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId = ? and dalroTraId = ?)", new Object[]{projectIdTo, id});
            database.execSQL("DELETE FROM DalroTraHelpDocument WHERE _id IN (SELECT t0._id FROM DalroTraHelpDocument t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId = ? and t1.dalroTraId = ?)", new Object[]{projectIdTo,
                    id});
            database.execSQL("DELETE FROM DalroTraPage WHERE _id IN (SELECT t0._id FROM DalroTraPage t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId = ? and t1.dalroTraId = ?)", new Object[]{projectIdTo, id});
            database.execSQL("DELETE FROM DalroTra WHERE projectId = ? and dalroTraId = ?", new Object[]{projectIdTo, id});
            // This second pass repeats the same child-first order for every registry whose
            // projectId no longer appears in the Project table. That clears data left behind by
            // projects removed earlier, whatever arguments this method was given.
            database.execSQL("DELETE FROM HubFieldListItem WHERE dalroTraField IN (SELECT t0._id FROM DalroTraConfigField t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM HubFieldPropertyItem WHERE hubConfigField IN (SELECT t0._id FROM DalroTraConfigField t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraConfigField WHERE dalroTra IN (SELECT _id FROM DalroTra WHERE projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraHelpDocument WHERE _id IN (SELECT t0._id FROM DalroTraHelpDocument t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTraPage WHERE _id IN (SELECT t0._id From DalroTraPage t0 JOIN DalroTra t1 ON t0.dalroTra = t1._id WHERE t1.projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project)))");
            database.execSQL("DELETE FROM DalroTra WHERE projectId IN (SELECT DISTINCT t0.projectId FROM DalroTra t0 WHERE t0.projectId NOT IN (SELECT DISTINCT Project.projectId FROM project))");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Moves the form's comments, files and reminder over to newFormId and flags them ready for
     * upload.
     */
    public void markWelsaZaReady(RegistryForm form, String newFormId, r1.h_2 formValues, String projectId) {
        Iterator<RegistryFormComment> commentIterator = this.loadWelsaZaComments(form.getFormId(), form.getRegistryTypeId(), form.getProjectId()).iterator();

        ContentValues values;
        while (commentIterator.hasNext()) {
            RegistryFormComment formComment = commentIterator.next();
            values = new ContentValues();
            values.put("formId", newFormId);
            values.put("isReadyForUpload", Boolean.TRUE);
            this.database.update("RegistryFormComment", values, "_id = ?", new String[]{String.valueOf(formComment.getRowId())});
        }

        List<RegistryFormFile> filesToUpload = this.queryUnuploadedWelsaZaFiles(form.getFormId(), form.getRegistryTypeId(), form.getProjectId());
        Iterator<RegistryFormFile> fileIterator = filesToUpload.iterator();

        while (fileIterator.hasNext()) {
            RegistryFormFile fileToUpload = fileIterator.next();
            ContentValues attachmentValues = new ContentValues();
            attachmentValues.put("formId", newFormId);
            // A file tied to a field is flagged ready only when formValues holds a value for that
            // field id. Otherwise only its formId changes, and it stays not ready.
            if (fileToUpload.getFieldId() != null) {
                r1.j_2 value = formValues.T(fileToUpload.getFieldId());
                String cosmeticFieldId = null;
                if (value != null) {
                    cosmeticFieldId = value.toString();
                }

                if (cosmeticFieldId != null) {
                    attachmentValues.put("fieldId", cosmeticFieldId);
                    attachmentValues.put("isReadyForUpload", Boolean.TRUE);
                }
            } else {
                attachmentValues.put("isReadyForUpload", Boolean.TRUE);
            }

            this.database.update("RegistryFormFile", attachmentValues, "_id = ?", new String[]{String.valueOf(fileToUpload.getAttachmentRowId())});
        }

        RegistryNotification cosmeticFormNotification = this.findReminderItem(form.getFormId(), form.getRegistryTypeId(), form.getProjectId(), "registry", projectId);
        if (cosmeticFormNotification != null) {
            values = new ContentValues();
            values.put("itemId", newFormId);
            this.database.update("ReminderItem", values, "_id = ?", new String[]{String.valueOf(cosmeticFormNotification.getMessageRowId())});
        }

    }

    public void updateReminder(RegistryNotification notification, Date date, boolean pushNotification, String message, boolean sendEmail) {
        ContentValues values = new ContentValues();
        values.put("date", DateUtils.toStoredTime(date.getTime()));
        values.put("localNotification", pushNotification);
        values.put("message", message);
        values.put("sendEmail", sendEmail);
        database.update("ReminderItem", values, "_id = ?",
                new String[]{String.valueOf(notification.getMessageRowId())});
    }

    public long insertFormPackage(long formId, long fieldId, CostCode field) {
        ContentValues values = new ContentValues();
        values.put("welsaZa", Long.valueOf(formId));
        values.put("welsaZaField", Long.valueOf(fieldId));
        values.put("packageCode", field.getOfficialCode());
        values.put("subcontractorCode", field.getSubcontractorCode());
        long insertId = database.insert("WelsaZaPackage", null, values);
        return insertId;
    }

    /**
     * Sums the pending counts from every queue. Each part is counted on its own, so one item can
     * add to more than one total.
     */
    public int countUnuploadedItems() {
        return countUnuploadedNorbenix() + countOfflineSnagUpdates() +
                countNewSnagFileAttachments() + countNewSnagComments() + countOfflineUpdates() +
                countUploadPendingChecklists() + countUnuploadedChecklistFiles() +
                countUnuploadedRegistryForms() + countUnuploadedWelsaZaFiles() + countUnuploadedWelsaZaComments() +
                countPendingNcrItems() + countNotUploadedNcrFiles() + countPendingNcrComments() +
                countPendingHubForms() + countPendingFormFiles() + countUnuploadedComments();
    }

    public void updateNcrComment(NcrComment comment, String updatedValue) {
        ContentValues values = new ContentValues(1);
        values.put("comment", updatedValue);
        database.update("NcrComment", values, "_id = ?",
                new String[]{String.valueOf(comment.getRowId())});
    }

    public List<Object> findChecklistFilesByOriginator(String modifiedBy) {
        List<Object> results = new ArrayList();
        String query = "SELECT t0.* FROM ChecklistFile t0 join Checklist t1 ON t0.inspectionDataId = t1.checklistId" +
                " WHERE t0.hasBeenUploaded = ? AND t0.checklistFileType = ? AND t0.fileType != ?" +
                " AND t1.originator != ? ";
        List<String> args = new ArrayList();
        args.add("1");
        args.add("1");
        args.add("file");
        args.add(modifiedBy);

        Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(new ChecklistAttachment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    public SnagCategory findSecondaryCategory(String currentProjectId, String secondaryCategory) {
        SnagCategory trade = null;
        if (secondaryCategory == null)
            return null;
        Project project = this.getProjectByProjectId(currentProjectId);
        Cursor cursor = this.database.query(true, "Category2", 
                SnagCategory.COLUMNS,
                "project = ? and categoryName = ?", 
                new String[]{String.valueOf(project.getId()), secondaryCategory}, null, null, 
                null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            trade = new SnagCategory(cursor);
        }
        cursor.close();
        return trade;
    }

    /**
     * Appends the qualifiers in brackets. For example, "P1" with entryLevel "L2" and state "open"
     * gives "P1 (L2 open)". A null projectId with any qualifier present gives a result that starts
     * with "null".
     */
    public String appendQualifiers (String entryLevel, String state, String projectId) {
        if (entryLevel == null)
         entryLevel = null;

        if (state == null)
            state = null;

        if (projectId == null)
            projectId = null;

        if (entryLevel != null && state != null) {
            projectId = projectId + " (" + entryLevel + " " + state + ")";
        }
        else if (entryLevel != null) {
            projectId = projectId + " (" + entryLevel + ")";
        }
        else if (state != null) {
            projectId = projectId + " (" + state + ")";
        }

        return projectId;
    }

    /**
     * Returns the first location row for the form, or null when there is none.
     */
    public FieldLocation findFormLocation(long id) {
        FieldLocation trade = null;

        Cursor cursor = this.database.query("DalroTraFormLocation", FieldLocation.COLUMNS,
                "dalroTraForm = ?", new String[]{String.valueOf(id)},
                null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            trade = new FieldLocation(cursor);
        }
        cursor.close();
        return trade;
    }

}
