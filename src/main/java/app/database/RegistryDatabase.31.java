package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist2.InspectionComment;
import app.form3.WelsaZaField;
import app.form3.Signee;
import app.forms.FormRecord;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes registry form fields, signees, lookup locations and checklist comments on the
 * one SQLiteDatabase it holds.
 */
public class RegistryDatabase {
    private final SQLiteDatabase database;

    // Clears every stored value whose column is not among the field's own types.
    public void clearStaleFieldValues(WelsaZaField welsaZaField,
                                      ArrayList<String> specialFieldTypes,
                                      Set<Long> inputFormFieldIds,
                                      Set<Long> listItemIds) {
        // The update at the end runs only if at least one column was put to null here.
        boolean isEdited = false;
        ContentValues values = new ContentValues();
        // A date whose time is 0 counts as unset, so it is left as it is.
        if (!specialFieldTypes.contains("fieldDate") &&
                welsaZaField.getDate() != null &&
                welsaZaField.getDate().getTime() != 0) {
            values.putNull("fieldDate");
            isEdited = true;
        }
        // For numeric columns a value of 0 counts as unset, so a stored 0 is never cleared here.
        if (!specialFieldTypes.contains("fieldInt") &&
                welsaZaField.getIntValue() != 0) {
            values.putNull("fieldInt");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldDouble") &&
                welsaZaField.getDoubleValue() != 0) {
            values.putNull("fieldDouble");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldGpsHAcc") &&
                welsaZaField.getGpsHorizontalAccuracy() != 0) {
            values.putNull("fieldGpsHAcc");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldGpsLat") &&
                welsaZaField.getGpsLatitude() != 0) {
            values.putNull("fieldGpsLat");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldGpsAlt") &&
                welsaZaField.getGpsAltitude() != 0) {
            values.putNull("fieldGpsAlt");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldGpsVAcc") &&
                welsaZaField.getGpsVerticalAccuracy() != 0) {
            values.putNull("fieldGpsVAcc");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldGpsLon") &&
                welsaZaField.getGpsLongitude() != 0) {
            values.putNull("fieldGpsLon");
            isEdited = true;
        }
        // Only a true value is cleared; false is treated as unset.
        if (!specialFieldTypes.contains("fieldBool") &&
                welsaZaField.getBoolValue()) {
            values.putNull("fieldBool");
            isEdited = true;
        }
        if (!specialFieldTypes.contains("fieldString") &&
                welsaZaField.getStringValue() != null) {
            values.putNull("fieldString");
            isEdited = true;
        }
        // Linked rows are deleted straight away rather than through values, so these deletes
        // happen even when isEdited stays false. They only run for row ids found in
        // inputFormFieldIds.
        if (!specialFieldTypes.contains("fieldPackageCode") &&
                inputFormFieldIds.contains(welsaZaField.getRowId())) {
            database.delete("DalroTraFormPackage",
                    "dalroTraFormField = ?",
                    new String[]{String.valueOf(welsaZaField.getRowId())});
        }
        if (!specialFieldTypes.contains("fieldSubcontractorCode") &&
                inputFormFieldIds.contains(welsaZaField.getRowId())) {
            database.delete("DalroTraFormPackage",
                    "dalroTraFormField = ?",
                    new String[]{String.valueOf(welsaZaField.getRowId())});
        }
        if (!specialFieldTypes.contains("fieldListAsString") &&
                welsaZaField.getListAsString() != null) {
            values.putNull("fieldListAsString");
            isEdited = true;
        }
        // List item rows are removed only for fields whose row id is in listItemIds.
        if (!specialFieldTypes.contains("formListItem") &&
                listItemIds.contains(welsaZaField.getRowId())) {
            database.delete("DalroTraFormFieldListItem",
                    "dalroTraFormField = ?",
                    new String[]{String.valueOf(welsaZaField.getRowId())});
        }
        // The update sets only the columns collected above and leaves all other columns of the row
        // unchanged.
        if (isEdited) {
            database.update("DalroTraFormField",
                    values,
                    "_id = ?",
                    new String[]{String.valueOf(welsaZaField.getRowId())});
        }
    }

    // Inserts the GPS field only when all five GPS values are set; returns -1 otherwise.
    public long insertSpecialGpsField(FormRecord registryRecord,
                                      long welsaZaId,
                                      String suffix) {
        // A null reading becomes 0.0, which the check below treats as missing.
        double lon = registryRecord.getGpsLon() == null ?
                0.0 : registryRecord.getGpsLon(),
                lat = registryRecord.getGpsLat() == null ?
                        0.0 : registryRecord.getGpsLat(),
                accuracy = registryRecord.getLocationC() == null ?
                        0.0 : registryRecord.getLocationC(),
                vAcc = registryRecord.getGpsVAcc() == null ?
                        0.0 : registryRecord.getGpsVAcc(),
                alt = registryRecord.getGpsAlt() == null ?
                        0.0 : registryRecord.getGpsAlt();
        long insertedFormFieldId = -1;
        // If any one of the five values is exactly 0.0, nothing is inserted and -1 is returned.
        // This also applies to a real latitude or longitude of 0.
        if (lon != 0.0 && lat != 0.0 && alt != 0.0 && accuracy != 0.0 && vAcc != 0.0) {
            ContentValues regValues = new ContentValues();
            // The id is built only from the suffix, so the same suffix gives the same id; for
            // example, suffix "7" gives "specialGps-7".
            String possibleDupeId = "specialGps-" + suffix;
            regValues.put("fieldValueId", possibleDupeId);
            regValues.put("typeOfField", "gps");
            regValues.put("registryFieldId", "special_gpsCaptureEnabled");
            regValues.put("welsaZa", welsaZaId);
            regValues.put("fieldGpsLon", lon);
            regValues.put("fieldGpsLat", lat);
            regValues.put("fieldGpsHAcc", accuracy);
            regValues.put("fieldGpsVAcc", vAcc);
            regValues.put("fieldGpsAlt", alt);
            // A freshly inserted row is marked as not edited since the last sync.
            regValues.put("hasBeenEditedSinceSync", false);
            // The return value is the new row id from insert, or -1 if the insert fails.
            insertedFormFieldId = database.insert("WelsaZaField", null, regValues);
        }
        return insertedFormFieldId;
    }

    public void deleteFormField(WelsaZaField field) {
        database.delete("DalroTraFormField",
                "_id = ?",
                new String[]{String.valueOf(field.getRowId())});
    }

    /**
     * The result is keyed by form id. If two signees share a form id, the one read later replaces
     * the earlier one.
     */
    public Map<Long, Signee> loadSignees(String projectId) {
        Map<Long, Signee> signees = new HashMap<>();
        Cursor cursor = database.rawQuery("select t0.* from DalroTraFormSignee t0 join " +
                "DalroTraForm t1 on t0.dalroTraForm = t1._id where t1.projectId = ?", new String[]{projectId});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Signee hrfs = new Signee(cursor);
            signees.put(hrfs.getFormId(), hrfs);
            cursor.moveToNext();
        }
        cursor.close();
        return signees;
    }

    public Map<String, Long> loadLookupLocationIds(String projectId) {
        Map<String, Long> locIds = new HashMap<>();
        Cursor cursor = database.rawQuery("select t0.locationA, t0.locationB, t0.locationC, " +
                "t0.locationD, t0._id from LookupLocationItem t0 join Location t1 on t0.lookupLocation = " +
                "t1._id where t1.projectId = ?", new String[]{projectId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The key is the project id followed by the four location parts, with no separator.
            // Java turns a null part into "null", so project "P" with parts "A", "B", null, "D"
            // gives "PABnullD".
            String key = projectId + cursor.getString(0) + cursor.getString(1) +
                    cursor.getString(2) + cursor.getString(3);
            // If two rows build the same key, the id read later wins.
            locIds.put(key, cursor.getLong(4));
            cursor.moveToNext();
        }
        cursor.close();
        return locIds;
    }

    /**
     * Groups the comments by inspection item id. Each list keeps the order the cursor returns the
     * rows in, and items with no comments get no entry.
     */
    public Map<Long, List<InspectionComment>> loadChecklistComments(String projectId, long checklistRowId) {
        Map<Long, List<InspectionComment>> itemComments = new HashMap<>();
        Cursor cursor = database.rawQuery("select t0.* from ChecklistComment t0 " +
                "join ChecklistItem t1 on t0.checklistItemId = t1._id " +
                "where t0.projectId = ? and t1.checklistId = ?", new String[]{
                projectId,
                String.valueOf(checklistRowId)
        });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InspectionComment comment = new InspectionComment(cursor);
            Long commentId = comment.getInspectionsItemId();
            // The first comment for an item creates its list, and later comments for that item are
            // added to the same list.
            if (itemComments.containsKey(commentId)) {
                itemComments.get(commentId).add(comment);
            } else {
                List<InspectionComment> additionalInspection = new ArrayList<>();
                additionalInspection.add(comment);
                itemComments.put(commentId, additionalInspection);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return itemComments;
    }
}
