package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistItem;
import checklistdata.ChecklistComment;
import form.Comment;
import form.FormField;
import form.ListValue;
import app.form2.HubConfig;
import app.form2.DalroTraItem;
import app.form3.Attachment;
import hubform.FieldListItem;
import app.form3.ItemNotification;
import app.form3.WelsaZaComment;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.ncr2.SyveLix;
import app.ncr2.NcrComment;
import app.ncr2.NcrFile;
import app.project.Project;
import app.model.WelsaZaField;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CostCode;
import model2.ProjectColumns;
import model2.RecentNarrative;
import model2.SnagLocation;

import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.FileUtils;

public class RegistryDatabase {
    private final Context context;
    private final DatabaseHelper helper;
    private final SQLiteDatabase database;

    // Clears the stored values of the field, except those named in valuesToExclude.
    public void clearWelsaZaFields(WelsaZaField rff, ArrayList<String> valuesToExclude, Set<Long> fieldsWithPackage, Set<Long> fieldsWithItems) {
        ContentValues cv = new ContentValues();
        boolean willUpdate = false;
        // A field holding only default values counts as already empty, so a null date, a zero
        // epoch date, zero numbers, false and a null string leave their columns untouched. Only
        // columns that actually hold data are nulled.
        if (!valuesToExclude.contains("fieldDate") && rff.getFieldDate() != null && !(rff.getFieldDate().getTime() == 0)) {
            cv.putNull("fieldDate");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldInt") && rff.getFieldInt() != 0) {
            cv.putNull("fieldInt");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldDouble") && rff.getFieldDouble() != 0.0) {
            cv.putNull("fieldDouble");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldGpsHAcc") && rff.getFieldGpsHAcc() != 0.0) {
            cv.putNull("fieldGpsHAcc");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldGpsLat") && rff.getFieldGpsLat() != 0.0) {
            cv.putNull("fieldGpsLat");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldGpsAlt") && rff.getFieldGpsAlt() != 0.0) {
            cv.putNull("fieldGpsAlt");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldGpsVAcc") && rff.getFieldGpsVAcc() != 0.0) {
            cv.putNull("fieldGpsVAcc");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldGpsLon") && rff.getFieldGpsLon() != 0.0) {
            cv.putNull("fieldGpsLon");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldBool") && rff.isFieldBool()) {
            cv.putNull("fieldBool");
            willUpdate = true;
        }
        if (!valuesToExclude.contains("fieldString") && rff.getFieldString() != null) {
            cv.putNull("fieldString");
            willUpdate = true;
        }
        // Package and subcontractor codes live in rows of WelsaZaPackage keyed by the field
        // id, not in columns of the field row. They are cleared by deleting those rows, and the
        // field must be in fieldsWithPackage for that to happen.
        if (!valuesToExclude.contains("fieldPackageCode") && fieldsWithPackage.contains(rff.getWelsaZaId())) {
            database.delete("WelsaZaPackage", "welsaZaField = ?", new String[]{String.valueOf(rff.getWelsaZaId())});
        }
        // This uses the same fieldsWithPackage check and deletes the same rows as the package-code
        // step. Excluding only one of the two names still removes the package rows.
        if (!valuesToExclude.contains("fieldSubcontractorCode") && fieldsWithPackage.contains(rff.getWelsaZaId())) {
            database.delete("WelsaZaPackage", "welsaZaField = ?", new String[]{String.valueOf(rff.getWelsaZaId())});
        }
        if (!valuesToExclude.contains("fieldListAsString") && rff.getFieldListAsString() != null) {
            cv.putNull("fieldListAsString");
            willUpdate = true;
        }
        // List items are child rows keyed by the field id and are deleted only when the field is
        // in fieldsWithItems. The joined fieldListAsString column is cleared separately above.
        if (!valuesToExclude.contains("formListItem") && fieldsWithItems.contains(rff.getWelsaZaId())) {
            database.delete("WelsaZaFieldListItem", "welsaZaField = ?", new String[]{String.valueOf(rff.getWelsaZaId())});
        }
        // The update runs only if at least one column was added, because SQLiteDatabase.update
        // rejects an empty ContentValues.
        if (willUpdate) {
            database.update("WelsaZaField", cv, "_id = ?", new String[]{String.valueOf(rff.getWelsaZaId())});
        }
    }

    public long insertDalroTraFormField(FormField ff, String typeOfField, long dalroTraFormId, String valueId, Map<Long, List<FieldListItem>> listItems, Set<Long> fieldsWithItems) {
        ContentValues cv = new ContentValues();
        cv.put("fieldValueId", valueId);
        cv.put("dalroTraForm", dalroTraFormId);
        // A bare row is inserted first to get its id, because list items below must reference it.
        // The remaining values are then written with an update on that id.
        long returnId = database.insert("DalroTraFormField", null, cv);
        ContentValues cv2 = new ContentValues();
        cv2.put("typeOfField", typeOfField);
        cv2.put("registryFieldId", ff.getDefFieldConfigId());
        cv2.put("hasBeenEditedSinceSync", false);
        // The numeric type id decides which single value column is filled. For example, 1 to 3
        // fill fieldDate, 6 fieldString, 7 fieldInt, 8 fieldDouble, 18 fieldBool and 15 the list.
        // Any other id stores no value at all.
        int result = FieldTypes.typeIdFromName(typeOfField);
        switch (result) {
            case 1:
            case 2:
            case 3:
                // If the value is missing or has a different type, the exception is swallowed and
                // the column stays null. The row is still saved.
                try {
                    cv2.put("fieldDate", ff.getValueJavaTime());
                } catch (Exception ignored) {
                }
                break;
            case 6:
                try {
                    cv2.put("fieldString", (String) ff.getValue());
                } catch (Exception ignored) {
                }
                break;
            case 7:
                try {
                    cv2.put("fieldInt", (Integer) ff.getValue());
                } catch (Exception ignored) {
                }
                break;
            case 8:
                try {
                    cv2.put("fieldDouble", (Double) ff.getValue());
                } catch (Exception ignored) {
                }
                break;
            case 18:
                try {
                    cv2.put("fieldBool", (Boolean) ff.getValue());
                } catch (Exception ignored) {
                }
                break;
            case 15:
                // List values are stored as items and also joined into one string.
                String listAsString = null;
                StringBuilder sb = new StringBuilder();
                // Each value goes into the joined string, with two spaces after each one. For
                // example, values "A" and "B" give "A  B  ". An empty list leaves listAsString
                // null, so the column is not set.
                for (ListValue lv : ff.getValueList()) {
                    // Item rows are inserted only when the caller's map has no items for this new
                    // id. The id is also added to the caller's fieldsWithItems set, which this
                    // method changes.
                    if (!listItems.containsKey(returnId)) {
                        fieldsWithItems.add(returnId);
                        insertDalroTraFormFieldListItem(returnId, lv.getValue());
                    }
                    sb.append(lv.getValue());
                    sb.append("  ");
                    listAsString = sb.toString();
                }
                if (listAsString != null) {
                    cv2.put("fieldListAsString", listAsString);
                }
                break;
        }
        database.update("DalroTraFormField", cv2, "_id = ?", new String[]{String.valueOf(returnId)});
        return returnId;
    }

    public long deleteDalroTraFormFieldListItem(FieldListItem registryItem) {
        return database.delete("DalroTraFormFieldListItem", "_id = ?", new String[]{String.valueOf(registryItem.getRowId())});
    }

    public Map<Long, CostCode> getDalroTraFormPackages(String projectId) {
        Map<Long, CostCode> returnValue = new HashMap<>();
        // The trade package is joined with a left outer join, so a form whose codes match no
        // TradePackage still gives a row. The t2 columns are then null, and getLong on a null
        // column gives 0.
        Cursor c = database.rawQuery("select t0.dalroTraForm, t2.* from DalroTraFormPackage t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id left outer join TradePackage t2 on (t0.subcontractorCode = t2.subcontractorCode and t0.packageCode = t2.officialCode) where t1.projectId = ?", new String[]{projectId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            CostCode cc = new CostCode();
            Long formId = c.getLong(0);
            cc.setId(c.getLong(1));
            cc.setProject(c.getLong(2));
            cc.setOfficialCode(c.getString(3));
            cc.setOfficialDescription(c.getString(4));
            cc.setSubcontractorCode(c.getString(5));
            cc.setSubcontractorDesc(c.getString(6));
            cc.setUserCode(c.getString(7));
            // A form with several package rows keeps only the last one read.
            returnValue.put(formId, cc);
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public List<Object> getNcrFilesToUpload() {
        List<Object> returnValue = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add("1");
        whereArgs.add("Formal");
        whereArgs.add("Informal");
        whereArgs.add("file");
        // This selects rows with hasBeenUploaded = 1 whose NCR status is neither Formal nor
        // Informal, and skips files whose fileType is "file".
        Cursor c = database.rawQuery("SELECT t0.* FROM NcrFile t0 join NcrItem t1 ON t0.ncrId = t1.ncrItemId WHERE t0.hasBeenUploaded = ? AND t1.status != ? AND t1.status != ? AND t0.fileType != ?", whereArgs.toArray(new String[0]));
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new NcrFile(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public List<ChecklistItem> getChecklistItemConfigs(String checklistId) {
        List<ChecklistItem> returnValue = new ArrayList<>();
        Cursor c = database.query("ChecklistItemConfig", ChecklistItem.COLUMNS, "checklistId = ?", new String[]{checklistId}, null, null, "sortOrder asc");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new ChecklistItem(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public List<DalroTraItem> searchHubFieldListItems(long dalroTraFieldId, String searchVal) {
        List<DalroTraItem> returnValue = new ArrayList<>();
        String query = "select t0.* from HubFieldListItem t0 where t0.dalroTraField = ? and t0.itemText like ? order by t0._id";
        // An empty or null search becomes "%%", which matches every non-null itemText. Otherwise
        // the text is matched anywhere in the value. SQLite LIKE ignores case for ASCII letters,
        // and % or _ typed by the user act as wildcards.
        if (searchVal == null || searchVal.equals("")) {
            searchVal = "%%";
        } else {
            searchVal = "%" + searchVal + "%";
        }
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(dalroTraFieldId), searchVal});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new DalroTraItem(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public Map<String, SnagLocation> getLookupLocationItems2(long floorplan2Id) {
        Map<String, SnagLocation> result = new HashMap<>();
        Cursor c = database.query("LookupLocationItem", SnagLocation.COLUMNS, "floorplan = ?", new String[]{String.valueOf(floorplan2Id)}, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            SnagLocation item = new SnagLocation(c);
            // The key joins the four location parts with "-", for example "B1-L2-R3-A". Rows with
            // the same four parts overwrite each other, so the last one read wins. A null part
            // appears as "null" in the key.
            result.put(item.getLocationA() + "-" + item.getLocationB() + "-" + item.getLocationC() + "-" + item.getLocationD(), item);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    public WelsaZaField getWelsaZaField(long welsaZaFieldId) {
        Cursor cursor = database.query("WelsaZaField", WelsaZaField.FIELD_COLUMNS, "_id = ?", new String[]{String.valueOf(welsaZaFieldId)}, null, null, null);
        WelsaZaField rtn = null;
        cursor.moveToFirst();
        // The loop stops after the first row. It returns null when no row matches.
        while (!cursor.isAfterLast()) {
            rtn = new WelsaZaField(cursor);
            break;
        }
        cursor.close();
        return rtn;
    }

    public List<RecentNarrative> getUserSnagDescriptions(String projectId, String tradePackageOfficialCode, String user, String searchText) {
        List<RecentNarrative> result = new ArrayList<>();
        // The same LIKE rules as the field list search apply here. With distinct=true, identical
        // rows appear once, sorted by narrative.
        if (searchText == null || searchText.equals("")) {
            searchText = "%%";
        } else {
            searchText = "%" + searchText + "%";
        }
        Cursor cursor = database.query(true, "UserSnagDescription", RecentNarrative.COLUMNS, "projectId = ? and tradePackageId = ? and username = ? and narrative like ?", new String[]{projectId, tradePackageOfficialCode, user, searchText}, null, null, "narrative", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new RecentNarrative(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public int countUnuploadedChecklistComments() {
        // A count query always returns exactly one row. The 0 default applies only if that row is
        // absent.
        Cursor cursor = database.rawQuery("select count(_id) as count from ChecklistComment where hasBeenUploaded = ?", new String[]{"0"});
        cursor.moveToFirst();
        int countResults = 0;
        while (!cursor.isAfterLast()) {
            countResults = cursor.getInt(0);
            break;
        }
        cursor.close();
        return countResults;
    }

    public void insertDalroTraFormComment(Comment item, String projectId) {
        ContentValues cv = new ContentValues();
        cv.put("commentId", item.getCommentId());
        cv.put("hubFormId", item.getFormId());
        cv.put("createdBy", appendQualifiers(item.getFirstnameCreated(), item.getLastnameCreated(), item.getUsername()));
        cv.put("comment", item.getCommentText());
        cv.put("createdDate", item.getDateCreated());
        cv.put("projectId", projectId);
        // Comments inserted here are marked as ready and already uploaded. Because of this,
        // getDalroTraFormComments, which reads only hasBeenUploaded = 0, never returns them.
        cv.put("isReadyForUpload", true);
        cv.put("hasBeenUploaded", true);
        cv.put("uniqueKey", item.getUniqueKey());
        database.insert("DalroTraFormComment", null, cv);
    }

    public void deleteDalroTraFormFile(Attachment item) {
        // A null item does nothing.
        if (item != null) {
            File projectDir = FileUtils.getImageUploadDir(context);
            String imageFilename = projectDir.getPath() + File.separator + item.getFileDisplayName();
            File test = new File(imageFilename);
            boolean deleted;
            // The image and thumbnail files are removed before the row, and only if they exist.
            // The row is deleted even if a file delete returns false; that result is only logged.
            if (test.exists()) {
                deleted = test.delete();
                CrashReporter.logEvent("HUB-EFORMS", "DalroTraFormFile image file deleted successfully : " + deleted);
            }
            String thumbnailFilename = projectDir.getPath() + File.separator + item.getThumbnailUrl();
            test = new File(thumbnailFilename);
            if (test.exists()) {
                boolean deleted2 = test.delete();
                CrashReporter.logEvent("HUB-EFORMS", "DalroTraFormFile thumbnail file deleted successfully : " + deleted2);
            }
            database.delete("DalroTraFormFile", "_id = ?", new String[]{String.valueOf(item.getRowId())});
        }
    }

    public List<Project> getInactiveProjects() {
        List<Project> returnValue = new ArrayList<>();
        Cursor cursor = database.query("InactiveProject", ProjectColumns.COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Project p = new Project();
            p.loadFromCursor(cursor);
            returnValue.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return returnValue;
    }

    public List<Object> getNcrFilesToUploadFiltered(String itemsRecordedBy, boolean filterItemsRecordedBy, boolean onlyFormalAndInformal) {
        List<Object> returnValue = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add("1");
        whereArgs.add("file");
        // Each placeholder's argument is appended in the same order as its clause. Reordering the
        // appends without reordering the clauses would bind the wrong values.
        String query = "SELECT t0.* FROM NcrFile t0 join NcrItem t1 ON t0.ncrId = t1.ncrItemId WHERE t0.hasBeenUploaded = ? AND t0.fileType != ?";
        if (filterItemsRecordedBy) {
            query += " AND t1.recordedBy = ? ";
            whereArgs.add(itemsRecordedBy);
        }
        // With this flag set, only NCRs in Formal or Informal status are kept, which is the
        // opposite of getNcrFilesToUpload.
        if (onlyFormalAndInformal) {
            query += " AND (t1.status == ?";
            whereArgs.add("Formal");
            query += " OR t1.status == ?)";
            whereArgs.add("Informal");
        }
        Cursor c = database.rawQuery(query, whereArgs.toArray(new String[0]));
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new NcrFile(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public ChecklistItem getChecklistItemConfig(long checklistItemConfigId) {
        Cursor c = database.query("ChecklistItemConfig", ChecklistItem.COLUMNS, "itemId = ?", new String[]{String.valueOf(checklistItemConfigId)}, null, null, null);
        c.moveToFirst();
        ChecklistItem rtn = null;
        while (!c.isAfterLast()) {
            rtn = new ChecklistItem(c);
            break;
        }
        c.close();
        return rtn;
    }

    public List<DalroTraItem> getHubFieldListItemsForField(long dalroTraFieldId) {
        List<DalroTraItem> returnValue = new ArrayList<>();
        Cursor c = database.query("HubFieldListItem", DalroTraItem.COLUMNS, "dalroTraField = ?", new String[]{String.valueOf(dalroTraFieldId)}, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new DalroTraItem(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public SyveLix getSyveLix(Long hubId, String categoryName) {
        SyveLix result = null;
        // A null hubId or categoryName returns null without querying. If several rows match, only
        // the first is used.
        if (hubId != null && categoryName != null) {
            Cursor c = database.query(true, "SyveLix", SyveLix.columns, "hubId = ? and categoryName = ?", new String[]{String.valueOf(hubId), categoryName}, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                result = new SyveLix(c);
                break;
            }
            c.close();
        }
        return result;
    }

    public Map<String, String> getRegistryConfigFields2(long registryId) {
        Map<String, String> result = new HashMap<>();
        Cursor cursor = database.rawQuery("select t0.fieldId, t0.title from RegistryConfigField t0 where t0.registry = ?", new String[]{String.valueOf(registryId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public List<RecentNarrative> getUserSnagDescriptionsByProject(String projectId, String user, String searchText) {
        List<RecentNarrative> result = new ArrayList<>();
        if (searchText == null || searchText.equals("")) {
            searchText = "%%";
        } else {
            searchText = "%" + searchText + "%";
        }
        Cursor cursor = database.query(true, "UserSnagDescription", RecentNarrative.COLUMNS, "projectId = ? and username = ? and narrative like ?", new String[]{projectId, user, searchText}, null, null, "narrative", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(new RecentNarrative(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public void updateChecklistComment(Long commentId, ChecklistComment comment) {
        String user = comment.getUsername();
        String firstname = comment.getFirstnameCreated();
        String lastname = comment.getLastnameCreated();
        ContentValues cv = new ContentValues();
        cv.put("comment", comment.getCommentText());
        cv.put("createdDate", comment.getDateCreated());
        cv.put("createdBy", appendQualifiers(user, firstname, lastname));
        database.update("ChecklistComment", cv, "_id = ?", new String[]{String.valueOf(commentId)});
    }

    public InspectionComment insertChecklistComment(String projectId, Inspection item, ChecklistAnswer ci, String text, String currentUser, String uniqueKey) {
        InspectionComment returnValue = null;
        Date now = new Date();
        ContentValues cv = new ContentValues();
        cv.put("createdBy", currentUser);
        cv.put("createdDate", now.getTime());
        cv.put("comment", text);
        cv.put("uniqueKey", uniqueKey);
        cv.put("hasBeenUploaded", false);
        cv.put("inspectionDataId", item.getChecklistId());
        // A comment on an item records the item ids. A comment without an item is attached to the
        // checklist row instead.
        if (ci != null) {
            cv.put("checklistItemId", ci.getId());
            cv.put("inspectionsItemId", ci.getChecklistItemConfigId());
        } else {
            cv.put("checklistId", item.getRowId());
        }
        // The comment id is the current time in milliseconds. Two comments created in the same
        // millisecond get the same commentId.
        long commentId = System.currentTimeMillis();
        cv.put("commentId", commentId);
        cv.put("projectId", projectId);
        long returnId = database.insert("ChecklistComment", null, cv);
        // The returned object is built only for item comments whose insert succeeded. It is null
        // for checklist-level comments or when the insert fails.
        if (returnId > 0 && ci != null) {
            returnValue = new InspectionComment();
            returnValue.setRowId(returnId);
            returnValue.setCreatedBy(currentUser);
            returnValue.setCreatedDate(now);
            returnValue.setComment(text);
            returnValue.setCommentLocalId(uniqueKey);
            returnValue.setHasBeenUploaded(false);
            returnValue.setInspectionDataId(item.getChecklistId());
            returnValue.setChecklistItemId(ci.getId());
            returnValue.setInspectionsItemId(ci.getChecklistItemConfigId());
            returnValue.setCommentId(commentId);
            returnValue.setUniqueKey(item.getUniqueKey());
        }
        // Adding a comment marks the edited rows with the user and the client time. For an item
        // comment, both the item and its parent checklist are marked; otherwise only the checklist
        // is.
        if (ci != null) {
            ContentValues cv2 = new ContentValues();
            cv2.put("hasBeenEdited", true);
            cv2.put("lastEditedUsername", currentUser);
            cv2.put("dateLastEditedClient", new Date().getTime());
            database.update("ChecklistItem", cv2, "_id = ?", new String[]{String.valueOf(ci.getId())});
            database.update("Checklist", cv2, "_id = ?", new String[]{String.valueOf(ci.getChecklistId())});
        } else {
            ContentValues cv2 = new ContentValues();
            cv2.put("hasBeenEdited", true);
            cv2.put("lastEditedUsername", currentUser);
            cv2.put("dateLastEditedClient", new Date().getTime());
            database.update("Checklist", cv2, "_id = ?", new String[]{String.valueOf(item.getRowId())});
        }
        return returnValue;
    }

    public int countChecklistFiles(long checklistId) {
        Cursor cursor = database.rawQuery("select count(_id) as count from ChecklistFile where checklistId = ?", new String[]{String.valueOf(checklistId)});
        cursor.moveToFirst();
        int countResults = 0;
        while (!cursor.isAfterLast()) {
            countResults = cursor.getInt(0);
            break;
        }
        cursor.close();
        return countResults;
    }

    public long insertDalroTraFormFieldListItem(long dalroTraFormFieldId, String listItem) {
        ContentValues cv = new ContentValues();
        cv.put("dalroTraFormField", dalroTraFormFieldId);
        cv.put("itemText", listItem);
        return database.insert("DalroTraFormFieldListItem", null, cv);
    }

    public void deleteHubReminderItem(ItemNotification item) {
        database.delete("HubReminderItem", "_id = ?", new String[]{String.valueOf(item.getRowId())});
    }

    public Map<String, WelsaZaComment> getDalroTraFormComments(String projectId, String recordType, String formId) {
        Map<String, WelsaZaComment> returnValue = new HashMap<>();
        // Only comments not yet uploaded for this project and form are returned, keyed by
        // commentId. A repeated commentId keeps the last row.
        Cursor c = database.rawQuery("select t0.* from DalroTraFormComment t0 where t0.projectId = ? and t0.hasBeenUploaded = ? and t0.hubFormId = ?", new String[]{projectId, "0", formId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            WelsaZaComment rfc = new WelsaZaComment(c);
            returnValue.put(rfc.getCommentId(), rfc);
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public List<Object> getNcrFilesByRecorder(String ncrRecorder) {
        List<Object> returnValue = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add("1");
        whereArgs.add(ncrRecorder);
        whereArgs.add("file");
        Cursor c = database.rawQuery("SELECT t0.* FROM NcrFile t0 join NcrItem t1 ON t0.ncrId = t1.ncrItemId WHERE t0.hasBeenUploaded = ? AND t1.recordedBy = ? AND t0.fileType != ?", whereArgs.toArray(new String[0]));
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new NcrFile(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public LinkedHashMap<Long, ChecklistItem> getChecklistItemConfigsMap(String checklistId) {
        // A LinkedHashMap keeps the sortOrder of the query when iterating, keyed by itemId. A
        // repeated itemId keeps its first position but takes the later value.
        LinkedHashMap<Long, ChecklistItem> returnValue = new LinkedHashMap<>();
        // This is the same query as getChecklistItemConfigs, so both orderings match.
        Cursor c = database.query("ChecklistItemConfig", ChecklistItem.COLUMNS, "checklistId = ?", new String[]{checklistId}, null, null, "sortOrder asc");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ChecklistItem nci = new ChecklistItem(c);
            returnValue.put(nci.getItemId(), nci);
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public HubConfig getHubFieldPropertyItem(long hubConfigFieldId, String key) {
        Cursor c = database.query("HubFieldPropertyItem", HubConfig.COLUMNS, "hubConfigField = ? AND key = ?", new String[]{String.valueOf(hubConfigFieldId), key}, null, null, null);
        c.moveToFirst();
        HubConfig hc = new HubConfig(c);
        c.close();
        return hc;
    }

    public List<NcrComment> getNcrComments(String projectId, String ncrId) {
        List<NcrComment> returnValue = new ArrayList<>();
        Cursor c = null;
        // A null ncrId returns an empty list. Otherwise comments are ordered newest first.
        if (ncrId != null) {
            c = database.query("NcrComment", NcrComment.columns, "projectId = ? and ncrId = ?", new String[]{projectId, ncrId}, null, null, "dateCommentMade desc");
        }
        if (c == null) {
            return returnValue;
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            NcrComment comment = new NcrComment(c);
            returnValue.add(comment);
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

    public List<registry.FieldListItem> getWelsaZaFieldListItems(long welsaZaFieldId) {
        List<registry.FieldListItem> returnValue = new ArrayList<>();
        Cursor c = database.query("WelsaZaFieldListItem", registry.FieldListItem.LIST_ITEM_COLUMNS, "welsaZaField = ?", new String[]{String.valueOf(welsaZaFieldId)}, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            returnValue.add(new registry.FieldListItem(c));
            c.moveToNext();
        }
        c.close();
        return returnValue;
    }

}
