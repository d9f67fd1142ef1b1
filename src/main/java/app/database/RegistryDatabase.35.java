package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.ChecklistField;
import api.ChecklistFile;
import form.Form;
import hub.HubRegistryFormField;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import model2.CostCode;
import model2.DrawingPlan;
import model2.WorkflowState;

import app.checklist.model.ChecklistFilter;
import app.checklist.model.ChecklistItem;

import app.checklist2.Inspection;
import app.checklist2.Snag;

import app.form.FormColumn;

import app.registry2.RegistryDefinition;

import app.model.Attachment;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;

import app.form2.FormField;
import app.form2.HubDocument;

import app.ncr2.Ncr;
import app.ncr2.NcrFile;

// SQLite-backed data access for registry, checklist and NCR records.
public class RegistryDatabase {

    // The single SQLiteDatabase instance shared across all operations in this class.
    private final SQLiteDatabase m_database;

    // Groups registry forms into categories by the value of the group column.
    // Each group is a map holding "Category" and the list of its "RegistryForms".
    public List<Map<String, Object>> groupRegistryFormsByCategory(List<WelsaZa> registryForms, String projectId, RegistryDefinition definition, DrawingPlan plan, FormColumn groupColumn, FormColumn sortColumn) {
        // The same formatter and lookup maps are shared by categorising and sorting, so both steps
        // see identical data.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Map<Long, WelsaZaSignee> signees = getWelsaZaSignees(projectId);
        Map<Long, CostCode> costCodes = getCostCodes(projectId);
        Map<Long, FieldLocation> fieldLocations = getFieldLocations(projectId);
        String groupFieldId = getColumnFieldId(definition, groupColumn);
        Map<Long, WelsaZaField> groupFields = getWelsaZaFieldsByFieldId(projectId, groupFieldId);
        // Field values for the sort column are loaded once up front rather than per form.
        Map<Long, WelsaZaField> sortFields = getWelsaZaFieldsByFieldId(projectId, getColumnFieldId(definition, sortColumn));
        // Keyed by category text, so forms whose category strings match land in the same group.
        // Group order comes only from sortWelsaZaGroups, not from this map.
        Map<String, Map<String, Object>> groups = new HashMap<>();
        for (WelsaZa welsaZa : registryForms) {
            String category = getWelsaZaCategory(welsaZa, plan, groupColumn, dateFormat, signees, costCodes, fieldLocations, groupFieldId, groupFields);
            // The first form of each category creates its group; later forms with that category
            // are appended.
            Map<String, Object> group = groups.get(category);
            if (group == null) {
                group = new HashMap<>();
                group.put("Category", category);
                group.put("RegistryForms", new ArrayList<WelsaZa>());
                groups.put(category, group);
            }
            @SuppressWarnings("unchecked")
            List<WelsaZa> groupForms = (List<WelsaZa>) group.get("RegistryForms");
            Objects.requireNonNull(groupForms);
            groupForms.add(welsaZa);
        }
        return sortWelsaZaGroups(new ArrayList<>(groups.values()), plan, groupColumn, sortColumn, dateFormat, signees, costCodes, fieldLocations, sortFields);
    }

    // Stores the uploaded value of a checklist field in the column matching its value type and marks it as uploaded.
    public void markChecklistFieldUploaded(Long checklistFieldId, ChecklistField field) {
        ContentValues values = new ContentValues();
        if (field.getValue() != null) {
            // The value type picks the single column that receives the value. Types 1 to 5 map to
            // text, boolean, integer, decimal and date; any other type stores no value but still
            // marks the field uploaded. The casts throw if the value's runtime class does not
            // match its type.
            long valueType = field.getValueType().intValue();
            if (valueType == 1L) {
                values.put("valueText", field.getValue().toString());
            } else if (valueType == 3L) {
                values.put("valueInteger", (Integer) field.getValue());
            } else if (valueType == 4L) {
                values.put("valueDecimal", (Double) field.getValue());
            } else if (valueType == 2L) {
                values.put("valueBoolean", (Boolean) field.getValue());
            } else if (valueType == 5L) {
                values.put("valueDate", (Long) field.getValue());
            }
        }
        // The uploaded flag is set and the edited flag cleared together, even when the value is
        // null.
        values.put("hasBeenUploaded", true);
        values.put("hasBeenEdited", false);
        m_database.update("ChecklistField", values, "_id = ?", new String[]{String.valueOf(checklistFieldId)});
    }

    /**
     * Adds a snag to a checklist item, then marks the item and its checklist as edited by the
     * given user.
     */
    public void insertChecklistItemSnag(String projectId, Long checklistItemId, String snagId, String snagStatus, String uniqueKey, long m_rowId, String username, long checklistId) {
        ContentValues values = new ContentValues();
        values.put("snagId", snagId);
        values.put("snagStatus", snagStatus);
        values.put("uniqueKey", uniqueKey);
        values.put("checklistItemId", checklistItemId);
        m_database.insert("ChecklistItemSnag", null, values);

        ContentValues itemValues = new ContentValues();
        itemValues.put("hasBeenEdited", true);
        itemValues.put("lastEditedUsername", username);
        itemValues.put("dateLastEditedClient", new Date().getTime());
        m_database.update("ChecklistItem", itemValues, "_id = ?", new String[]{String.valueOf(checklistItemId)});

        ContentValues checklistValues = new ContentValues();
        // The snag count is taken after the insert above, so the new snag is already included in
        // hasOutstandingNorbenix.
        checklistValues.put("hasOutstandingNorbenix", countChecklistItemNorbenix(projectId, String.valueOf(checklistId), true) > 0);
        checklistValues.put("hasBeenEdited", true);
        checklistValues.put("lastEditedUsername", username);
        checklistValues.put("dateLastEditedClient", new Date().getTime());
        m_database.update("Checklist", checklistValues, "_id = ?", new String[]{String.valueOf(checklistId)});
    }

    /**
     * Counts the checklists on one floor plan, grouped by location item ID. Each filter is
     * optional and appends its own condition and argument.
     */
    public Map<Long, Integer> countChecklistsByLocation(long locationId, String projectId, String checklistConfigId, ChecklistFilter filter, ChecklistFilter checklistFilter, ChecklistFilter checklistFilter2, String sequentialNumberFilter, boolean unplacedOnly, String originatorFilter, boolean notVisibleToOrganisation, String statusFilterValue, long checklistHighestSortOrderId, String subcontractorFilter) {
        String searchQueryLike;
        if (sequentialNumberFilter == null || sequentialNumberFilter.equals("")) {
            searchQueryLike = "%%";
        } else {
            searchQueryLike = "%" + sequentialNumberFilter + "%";
        }
        String sqlQuery = "select t1._id, count(t0._id) as count from Checklist t0 " +
            "join LookupLocationItem t1 on t0.tag = t1._id " +
            "join FloorPlan t2 on t1.floorplan = t2._id";
        List<String> args = new ArrayList<>();
        if (statusFilterValue != null) {
            // Only the row with the latest dateCreatedClient per tag is kept, so counts reflect
            // the newest checklist at each location. The subquery's placeholders come first in the
            // SQL, so its three arguments must be added before the outer where-clause arguments.
            sqlQuery += " INNER JOIN (SELECT t3.*, MAX(dateCreatedClient) AS last_created_date FROM Checklist t3 JOIN LookupLocationItem t4 ON t3.tag = t4._id JOIN FloorPlan t5 ON t4.floorplan = t5._id WHERE t3.projectId = ? AND t3.checklistConfigId = ? AND t5._id = ?";
            args.add(projectId);
            args.add(checklistConfigId);
            args.add(String.valueOf(locationId));
            if (subcontractorFilter != null && !subcontractorFilter.equals("Unassigned")) {
                sqlQuery += " AND t3.subcontractorCode = ?";
                args.add(subcontractorFilter);
            } else if (subcontractorFilter != null && subcontractorFilter.equals("Unassigned")) {
                sqlQuery += " AND t3.subcontractorCode IS NULL";
            }
            sqlQuery += " GROUP BY t3.tag) lastCreatedChecklist ON lastCreatedChecklist._id = t0._id AND lastCreatedChecklist.last_created_date = t0.dateCreatedClient";
        }
        // These two arguments are added after any subquery arguments because their placeholders
        // appear later in the SQL string; the args list must follow placeholder order exactly.
        String sqlQuery2 = sqlQuery + " where t2._id = ? and t0.projectId = ?";
        args.add(String.valueOf(locationId));
        args.add(projectId);
        if (checklistConfigId != null) {
            sqlQuery2 += " and t0.checklistConfigId = ?";
            args.add(checklistConfigId);
        }
        if (filter == ChecklistFilter.OPEN) {
            sqlQuery2 += " and t0.Status = ?";
            args.add("open");
        } else if (filter == ChecklistFilter.CLOSED) {
            sqlQuery2 += " and t0.Status = ?";
            args.add("closed");
        }
        // An empty or null search text yields "%%", which skips the LIKE clause entirely instead
        // of matching everything.
        if (!searchQueryLike.equals("%%")) {
            sqlQuery2 = (sqlQuery2 + " and (t0.originator LIKE ?") + " OR t0.sequentialNumber LIKE ?)";
            args.add(searchQueryLike);
            args.add(searchQueryLike);
        }
        // A checklist counts as unplaced when both planX and planY hold -1.
        if (unplacedOnly) {
            String str4 = sqlQuery2 + " and t0.planX = ?";
            args.add("-1");
            sqlQuery2 = str4 + " and t0.planY = ?";
            args.add("-1");
        }
        if (originatorFilter != null) {
            sqlQuery2 += " and t0.originator = ?";
            args.add(originatorFilter);
        }
        if (notVisibleToOrganisation) {
            sqlQuery2 = (sqlQuery2 + " and t0.hasOutStandingQuestions = ?") + " and t0.hasOutstandingNorbenix = ? ";
            args.add("0");
            args.add("0");
        }
        if (subcontractorFilter != null && !subcontractorFilter.equals("Unassigned")) {
            sqlQuery2 += " and t0.subcontractorCode = ?";
            args.add(subcontractorFilter);
        } else if (subcontractorFilter != null && subcontractorFilter.equals("Unassigned")) {
            sqlQuery2 += " and t0.subcontractorCode IS NULL";
        }
        if (statusFilterValue != null && statusFilterValue.equals("In Progress")) {
            sqlQuery2 = sqlQuery2 + " and t0.holdPointReached = ?";
            args.add("-1");
            sqlQuery2 += " and t0.Status = ?";
            args.add("open");
        } else if (statusFilterValue != null && statusFilterValue.equals("Closed")) {
            sqlQuery2 += " and t0.Status = ?";
            args.add("closed");
        } else if (checklistHighestSortOrderId > 0 && statusFilterValue != null && !statusFilterValue.equals("Closed") && !statusFilterValue.equals("In Progress")) {
            sqlQuery2 = sqlQuery2 + " and t0.holdPointReached = ?";
            sqlQuery2 += " and t0.Status = ?";
            args.add(String.valueOf(checklistHighestSortOrderId));
            args.add("open");
        }
        String sqlQuery3 = sqlQuery2 + " group by t1._id";
        // toArray copies all elements whatever the size of the passed array, so the array always
        // holds every argument.
        String[] queryArgs = args.toArray(new String[args.size() - 1]);
        Map<Long, Integer> checklistCountsByLocation = new HashMap<>();
        Cursor cursor = m_database.rawQuery(sqlQuery3, queryArgs);
        // An empty result leaves the cursor after the last row, so the loop does not run and an
        // empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long locationId2 = cursor.getLong(0);
            int count = cursor.getInt(1);
            checklistCountsByLocation.put(locationId2, count);
            cursor.moveToNext();
        }
        cursor.close();
        return checklistCountsByLocation;
    }

    // Inserts a registry form location record for a hub-originated registry form.
    // Looks up the floor plan ID by concatenating project ID and all four location segments, then inserts if a match is found.
    public void insertDalroTraFormLocation(Form form, String projectId, long m_rowId, Map<String, String> floorPlansMap) {
        ContentValues values = new ContentValues();
        values.put("dalroTraForm", m_rowId);
        String fieldLocationA = form.getLocationA();
        if (fieldLocationA != null) {
            values.put("fieldLocationA", fieldLocationA);
        }
        String fieldLocationB = form.getLocationB();
        if (fieldLocationB != null) {
            values.put("fieldLocationB", fieldLocationB);
        }
        String fieldLocationC = form.getLocationC();
        if (fieldLocationC != null) {
            values.put("fieldLocationC", fieldLocationC);
        }
        String fieldLocationD = form.getLocationD();
        if (fieldLocationD != null) {
            values.put("fieldLocationD", fieldLocationD);
        }
        if (fieldLocationA != null && fieldLocationB != null && fieldLocationC != null && fieldLocationD != null) {
            // The key is plain concatenation with no separator; it must be built the same way as
            // the keys in floorPlansMap.
            String locationKey = projectId + fieldLocationA + fieldLocationB + fieldLocationC + fieldLocationD;
            String floorPlanId = floorPlansMap.get(locationKey);
            if (floorPlanId != null) {
                values.put("floorPlanId", floorPlanId);
                m_database.insert("DalroTraFormLocation", null, values);
            }
        }
    }

    // Permanently deletes an NCR list item.
    public void deleteNcrItem(long ncrListRowId) {
        this.m_database.delete("NcrItem", "_id = ?", new String[]{String.valueOf(ncrListRowId)});
    }

    // Returns all registry form file attachments that have not yet been uploaded for the given project and form.
    public Map<String, Attachment> getUnuploadedWelsaZaFiles(String projectId, String registryType, String registryId) {
        Map<String, Attachment> unuploadedFiles = new HashMap<>();
        Cursor cursor = this.m_database.rawQuery("select t0.* from WelsaZaFile t0 where t0.projectId = ? and t0.hasBeenUploaded = ? and t0.formId = ?", new String[]{projectId, "0", registryId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Attachment file = new Attachment(cursor);
            unuploadedFiles.put(String.valueOf(file.getAttachmentId()), file);
            cursor.moveToNext();
        }
        cursor.close();
        return unuploadedFiles;
    }

    /**
     * Returns comment row IDs for uploaded forms. With a registry ID the key is the comment's
     * uniqueKey. Without one it is formId, so comments sharing a form overwrite each other and
     * only one remains per form.
     */
    public Map<String, Long> getWelsaZaCommentIds(String projectId, String registryId) {
        Map<String, Long> welsaZaCommentIds = new HashMap<>();
        Cursor cursor;
        if (registryId != null) {
            cursor = m_database.rawQuery("select t0.uniqueKey, t0._id from WelsaZaComment t0 join WelsaZa t1 on t0.formId = t1.formId JOIN Registry t2 ON t1.registryConfigId = t2.registryId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.registryId = ?", new String[]{projectId, "1", registryId});
        } else {
            cursor = m_database.query("WelsaZaComment", new String[]{"formId", "_id"}, "projectId = ? and hasBeenUploaded = ?", new String[]{projectId, "1"}, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            welsaZaCommentIds.put(cursor.getString(0), cursor.getLong(1));
            cursor.moveToNext();
        }
        cursor.close();
        return welsaZaCommentIds;
    }

    // Returns the last ChecklistItemSnag with the given snag ID in the given project, or null if not found.
    public Snag findChecklistItemSnag(String projectId, String snagId) {
        List<String> args = new ArrayList<>();
        args.add(projectId);
        args.add(snagId);
        String sqlQuery = "select t0.* from ChecklistItemSnag t0 JOIN ChecklistItem t1 on t0.checklistItemId = t1._id JOIN Checklist t2 on t1.checklistId = t2._id where t2.projectId = ? and t0.snagId = ? ";
        Cursor cursor = m_database.rawQuery(sqlQuery, args.toArray(new String[0]));
        cursor.moveToFirst();
        Snag snag = null;
        // When several rows match, each overwrites the last, so the final cursor row is returned.
        while (!cursor.isAfterLast()) {
            snag = new Snag(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return snag;
    }
    /**
     * Fields are ordered by page, then by position within the page.
     */
    public List<FormField> getDalroTraConfigFields(long m_rowId) {
        List<FormField> dalroTraConfigFields = new ArrayList<>();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(m_rowId));
        String sqlQuery = "SELECT t0.* FROM DalroTraConfigField t0 WHERE t0.dalroTra = ?" +
            " order by t0.pageNumber ASC, t0.orderNum ASC";
        Cursor cursor = m_database.rawQuery(sqlQuery, args.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FormField formField = new FormField(cursor);
            dalroTraConfigFields.add(formField);
            cursor.moveToNext();
        }
        cursor.close();
        return dalroTraConfigFields;
    }

    // Returns all NCR file attachments that have not yet been uploaded.
    public List<NcrFile> getUnuploadedNcrFiles() {
        List<NcrFile> unuploadedNcrFiles = new ArrayList<>();
        Cursor cursor = this.m_database.query("NcrFile", NcrFile.columns, "hasBeenUploaded = ?", new String[]{"0"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NcrFile file = new NcrFile(cursor);
            unuploadedNcrFiles.add(file);
            cursor.moveToNext();
        }
        cursor.close();
        return unuploadedNcrFiles;
    }

    // Returns registry form fields that have been edited but not yet synced for the given registry form.
    public List<WelsaZaField> getEditedWelsaZaFields(long m_rowId) {
        List<WelsaZaField> editedWelsaZaFields = new ArrayList<>();
        Cursor cursor = this.m_database.rawQuery("select * from WelsaZaField where (hasBeenEditedSinceSync = ? AND (welsaZa = ?))", new String[]{"1", String.valueOf(m_rowId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WelsaZaField welsaZaField = new WelsaZaField(cursor);
            editedWelsaZaFields.add(welsaZaField);
            cursor.moveToNext();
        }
        cursor.close();
        return editedWelsaZaFields;
    }

    /**
     * Columns are read by position, so this relies on the DalroTraHelpDocument column order;
     * the joined dalroTraId is index 12.
     */
    public Map<String, HubDocument> getDalroTraHelpDocuments(String projectId) {
        Map<String, HubDocument> dalroTraHelpDocumentsMap = new HashMap<>();
        Cursor cursor = m_database.rawQuery("select t0.*, t1.dalroTraId from DalroTraHelpDocument t0 join DalroTra t1 on t0.dalroTra = t1._id where t1.projectId = ?", new String[]{projectId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HubDocument hubDocument = new HubDocument();
            hubDocument.setRowId(cursor.getLong(0));
            hubDocument.setDalroTra(cursor.getLong(1));
            hubDocument.setDisplayFilename(cursor.getString(2));
            hubDocument.setDocFileType(cursor.getString(3));
            hubDocument.setDocId(cursor.getString(4));
            hubDocument.setDocPartialUrl(cursor.getString(5));
            hubDocument.setDocUploadedBy(cursor.getString(6));
            hubDocument.setDocUploadedDate(new Date(cursor.getLong(7)));
            hubDocument.setEstimatedDocumentSizeBytes(cursor.getInt(8));
            hubDocument.setUniqueKey(cursor.getString(9));
            hubDocument.setSuperseded(cursor.getInt(10) == 1);
            hubDocument.setDalroTraId(cursor.getString(11));
            String dalroTraId = hubDocument.getDalroTraId();
            // A document without its own hub registry ID uses the parent registry's ID, so the map
            // key is always docId plus "-" plus a registry ID.
            if (dalroTraId == null) {
                dalroTraId = cursor.getString(12);
            }
            dalroTraHelpDocumentsMap.put(hubDocument.getDocId() + "-" + dalroTraId, hubDocument);
            cursor.moveToNext();
        }
        cursor.close();
        return dalroTraHelpDocumentsMap;
    }

    /**
     * Returns the first matching field, or null when none matches.
     */
    public WelsaZaField findWelsaZaField(long m_rowId, String registryFieldId) {
        WelsaZaField welsaZaField = null;
        String[] selectionArgs = {registryFieldId, String.valueOf(m_rowId)};
        Cursor cursor = m_database.query(true, "WelsaZaField", WelsaZaField.FIELD_COLUMNS, "registryFieldId = ? AND welsaZa = ?", selectionArgs, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            welsaZaField = new WelsaZaField(cursor);
        }
        cursor.close();
        return welsaZaField;
    }

    // Updates a checklist file record from the given file details.
    // Deletes the local record if the file is marked as deleted; otherwise writes the file fields.
    // Only type 2 includes signatureName and signatureNumber.
    public void updateChecklistFile(Long id, ChecklistFile file, int checklistConfigId) {
        ContentValues values = new ContentValues();
        if (file.isDeleted()) {
            m_database.delete("ChecklistFile", "_id = ?", new String[]{String.valueOf(id)});
        } else {
            values.put("fileUrl", file.getFileUrl());
            values.put("fileSize", file.getFileSize());
            values.put("fileType", file.getFileType());
            values.put("createdBy", file.getCreatedBy());
            values.put("createdDate", file.getCreatedDate());
            if (file.getFileDisplayName() != null) {
                values.put("fileDisplayName", file.getFileDisplayName());
            } else {
                // A missing display name is replaced with the literal "filename".
                values.put("fileDisplayName", "filename");
            }
            // Signature details are written only for checklist config 2.
            if (checklistConfigId == 2) {
                values.put("signatureName", file.getSignatureName());
                values.put("signatureNumber", file.getSignatureNumber());
            }
            // A null image type leaves the stored value unchanged.
            if (file.getImageType() != null) {
                values.put("imageType", file.getImageType());
            }
            m_database.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    // Updates the hasComments flag for an NCR item.
    public void updateNcrItemHasComments(Ncr ncr, boolean hasComments) {
        ContentValues values = new ContentValues(1);
        values.put("hasComments", hasComments);
        m_database.update("NcrItem", values, "projectId = ? and ncrItemId = ?", new String[]{ncr.getProjectId(), String.valueOf(ncr.getNcrItemId())});
    }

    /**
     * Recomputes the outstanding-question flag and may advance the hold point, then marks the
     * checklist as edited.
     */
    public void updateChecklistAfterEdit(String type, String username, ChecklistItem checklistItem, Inspection inspection, Map<Long, Long> map) {
        Date date = new Date();
        ContentValues values = new ContentValues();

        long highestChecklistSortOrder = 0;
        // The highest sort order stays 0 when the config is absent or maps to null; nothing
        // counted is below 0, so no questions are then outstanding.
        if (map.containsKey(inspection.getChecklistConfigId())) {
            Long highestSortOrder = map.get(inspection.getChecklistConfigId());
            if (highestSortOrder != null) {
                highestChecklistSortOrder = highestSortOrder;
            }
        }

        // The checklist has outstanding questions while the counted items stay below the configured value.
        values.put("hasOutStandingQuestions", countChecklistItemsInProject(inspection.getProjectId(), String.valueOf(inspection.getRowId())) < highestChecklistSortOrder);

        if (type.equals("1") && checklistItem != null && checklistItem.isHoldEnabled()) {
            // Reloads the checklist for its current hold point. If this returns null, getRowId
            // below throws.
            inspection = findChecklist(inspection.getRowId());
            long newHoldPointSortOrder = 0;
            if (inspection != null) {
                ChecklistItem itemConfig = getChecklistItemConfig(inspection.getHoldPointReached());
                if (itemConfig != null) {
                    newHoldPointSortOrder = itemConfig.getSortOrder();
                }
            }
            // Only advance the hold point if this item is past the previous one.
            if (checklistItem.getSortOrder() > newHoldPointSortOrder) {
                values.put("holdPointReached", checklistItem.getItemId());
            }
        }
        values.put("hasBeenEdited", true);
        values.put("lastEditedUsername", username);
        values.put("dateLastEditedClient", date.getTime());
        m_database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(inspection.getRowId())});
    }

    public int countChecklistItems(long m_rowId) {
        int count = 0;
        Cursor cursor = this.m_database.rawQuery("Select count(_id) as count from ChecklistItem where checklistId = ?", new String[]{String.valueOf(m_rowId)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns -1 without writing anything unless the form has both a package code and a
     * subcontractor code.
     */
    public long insertSpecialPackageField(Form form, long m_rowId, String dalroTraFormUniqueKey) {
        long rowId = -1;
        String contraSubcontractorCode;
        String packageCode;
        if (form.getPackageCode() != null && form.getContraSubcontractorCode() != null) {
            packageCode = form.getPackageCode();
            contraSubcontractorCode = form.getContraSubcontractorCode();
        } else {
            return rowId;
        }

        String fieldId = "specialPackage-" + dalroTraFormUniqueKey;
        ContentValues values = new ContentValues();
        values.put("fieldValueId", fieldId);
        values.put("typeOfField", "package");
        values.put("registryFieldId", "special_packageEnabled");
        values.put("dalroTraForm", m_rowId);
        values.put("hasBeenEditedSinceSync", false);
        rowId = this.m_database.insert("HubRegistryFormField", null, values);
        ContentValues fieldValues = new ContentValues();
        fieldValues.put("dalroTraForm", m_rowId);
        // The package row links to the field row just inserted. If that insert failed, rowId is -1
        // and is stored as is.
        fieldValues.put("dalroTraFormField", rowId);
        fieldValues.put("packageCode", packageCode);
        fieldValues.put("subcontractorCode", contraSubcontractorCode);
        m_database.insert("DalroTraFormPackage", null, fieldValues);
        return rowId;
    }

    public void deleteNewSnagFileAttachment(long id) {
        this.m_database.delete("NewSnagFileAttachment", "_id = ?", new String[]{String.valueOf(id)});
    }

    // Returns all edited hub registry form fields for uploading, keyed by hub registry form row ID.
    // Only fields whose hasBeenEditedSinceSync flag is set are returned.
    public Map<Long, HubRegistryFormField> getEditedDalroTraFormFields() {
        Map<Long, HubRegistryFormField> editedDalroTraFormFields = new HashMap<>();
        String query = "select t0.* from HubRegistryFormField t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id where t0.hasBeenEditedSinceSync = ?";
        Cursor cursor = m_database.rawQuery(query, new String[]{"1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HubRegistryFormField dalroTraFormField = new HubRegistryFormField(cursor);
            // Keyed by form row ID, so a form with several edited fields keeps only the last one
            // read.
            editedDalroTraFormFields.put(dalroTraFormField.getDalroTraFormId(), dalroTraFormField);
            cursor.moveToNext();
        }
        cursor.close();
        return editedDalroTraFormFields;
    }

    public Map<String, WelsaZaField> getEditedWelsaZaFieldsByValueId(String projectId) {
        Map<String, WelsaZaField> editedWelsaZaFields = new HashMap<>();
        Cursor cursor = this.m_database.rawQuery("select t0.fieldValueId , t0._id , t0.hasBeenEditedSinceSync from WelsaZaField t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?", new String[]{projectId, "1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // When two forms share a fieldValueId, the later row replaces the earlier one.
            WelsaZaField welsaZaField = new WelsaZaField(cursor.getString(0), cursor.getLong(1), cursor.getInt(2));
            editedWelsaZaFields.put(cursor.getString(0), welsaZaField);
            cursor.moveToNext();
        }
        cursor.close();
        return editedWelsaZaFields;
    }

    // Returns the norbenix on the given plan, optionally filtered by workflow state, keyed by snag ID.
    public Map<String, Snag> getNorbenixByPlan(String projectId, String planId, WorkflowState workflowState) {
        List<String> args = new ArrayList<>();
        args.add(projectId);
        args.add(planId);
        String sqlQuery = "SELECT t0.* FROM ChecklistItemSnag t0 JOIN ChecklistItem t1 ON t0.checklistItemId = t1._id JOIN Checklist t2 ON t1.checklistId = t2._id JOIN LookupLocationItem t3 ON t2.tag = t3._id JOIN FloorPlan t4 ON t3.floorplan = t4._id WHERE  t2.projectId = ? and t4.planId = ?";
        if (workflowState != null) {
            sqlQuery += " and t0.snagStatus = ?";
            // The TO_CLOSE state matches ACTIONED norbenix; every other non-null state matches
            // ISSUED.
            if (workflowState == WorkflowState.TO_CLOSE) {
                args.add("ACTIONED");
            } else {
                args.add("ISSUED");
            }
        }
        String[] queryArgs = args.toArray(new String[args.size() - 1]);
        Cursor cursor = m_database.rawQuery(sqlQuery, queryArgs);
        cursor.moveToFirst();
        // Sized from the row count, since each row adds at most one entry.
        Map<String, Snag> norbenixMap = new HashMap<>(cursor.getCount());
        while (!cursor.isAfterLast()) {
            Snag snag = new Snag(cursor);
            norbenixMap.put(snag.getSnagId(), snag);
            cursor.moveToNext();
        }
        cursor.close();
        return norbenixMap;
    }

    // Returns all hub registry config field types keyed by hubFieldId.
    public Map<String, String> getDalroTraFieldTypes() {
        Map<String, String> dalroTraFieldTypes = new HashMap<>();
        // When several configs share a hubFieldId, the last row read wins.
        Cursor cursor = m_database.query("DalroTraConfigField", new String[]{"hubFieldId", "type"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            dalroTraFieldTypes.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        return dalroTraFieldTypes;
    }


}
