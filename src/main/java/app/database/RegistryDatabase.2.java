package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.List;
import java.util.Map;

import model2.CostCode;
import model2.CustomFieldLabels;
import model2.LookupChecksum;
import model2.Project;
import model2.ProjectSchedule;
import model2.SnagLocation;

import app.model.RegistryNotification;
import app.ncr.NcrComment;
import app.prefs.AppPreferences;
import app.util.DateUtils;
import app.util.FieldTypes;

import json.JsonArray;
import json.JsonObject;
import json.JsonNumber;
import json.JsonStringValue;
import json.JsonValue;

public class RegistryDatabase {
    private final SQLiteDatabase database;

    /**
     * Removes the local copies of hub registry forms that are already uploaded and unchanged since
     * sync, together with their child rows, all within one transaction.
     */
    private void clearUploadedDalroTraForms() {
        database.beginTransaction();
        // Bound in order: field hasBeenEditedSinceSync = 0, form hasBeenUploaded = 1, form
        // stateHasBeenEditedSinceSync = 0. Both field queries below rely on this order.
        final String[] falseString = new String[]{"0", "1", "0"};
        try {
            // Delete the list items of unedited fields on uploaded, unchanged hub forms
            database.execSQL("DELETE FROM DalroTraFormFieldListItem " +
                            "WHERE DalroTraFormField IN " +
                            "(SELECT t0._id FROM DalroTraFormField t0 JOIN DalroTraForm t1 " +
                            "ON t0.dalroTraForm = t1._id " +
                            "WHERE t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)",
                    falseString);
            // Delete all of the uploaded hub form fields
            database.execSQL("DELETE FROM DalroTraFormField " +
                    "WHERE hasBeenEditedSinceSync = ? " +
                    "AND DalroTraForm IN " +
                    "(SELECT _id FROM DalroTraForm t0 " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", falseString);
            
            // Delete all of the uploaded hub form related items 
            final String[] trueFalse = new String[]{"1", "0"};
            // Child rows are deleted before the DalroTraForm rows, because each subquery finds
            // its forms by their flags. Deleting the forms first would leave these rows with
            // nothing to match.
            database.execSQL("DELETE FROM DalroTraFormLocation " +
                    "WHERE DalroTraForm IN " +
                    "(SELECT t0._id FROM DalroTraForm t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            database.execSQL("DELETE FROM DalroTraFormSignee " +
                    "WHERE DalroTraForm IN " +
                    "(SELECT t0._id FROM DalroTraForm t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            database.execSQL("DELETE FROM DalroTraFormPackage " +
                    "WHERE DalroTraForm IN " +
                    "(SELECT t0._id FROM DalroTraForm t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            // Delete all of the uploaded dalroTraForms
            database.execSQL("DELETE FROM DalroTraForm " +
                    "WHERE hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?", trueFalse);

            // Delete all of the uploaded dalroTraFormComments
            database.execSQL("DELETE FROM DalroTraFormComment " +
                    "WHERE hasBeenUploaded = ?", new String[]{"1"});

            // Delete all of the uploaded dalroTraFormFiles
            database.execSQL("DELETE FROM DalroTraFormFile " +
                    "WHERE hasBeenUploaded = ?", new String[]{"1"});

            // Without this call endTransaction rolls every delete back, so a failure in any
            // statement leaves all tables unchanged.
            database.setTransactionSuccessful();
        } finally { database.endTransaction(); }
    }

    /**
     * Helper method used to save a location: the existing location stored under the key is
     * updated, otherwise a new one is inserted.
     * @param oldLocations contains id and checksum values of the existing locations; those left
     *                     in it afterwards are deleted
     * @return the id of the saved location, or -1 on error
     */
    private long saveLocation(AppPreferences prefs, final String projectId, Map<String, LookupChecksum> oldLocations) {
        // The matched entry is removed from the map before the update, so the finally block below
        // does not delete it.
        try {
            long id;
            if (oldLocations.containsKey(projectId)) {
                LookupChecksum oldLocation = oldLocations.get(projectId);
                oldLocations.remove(projectId);
                updateLocation(prefs, projectId, oldLocation);
                id = oldLocation.getId();
            } else {
                id = insertLocation(prefs, projectId);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the update or insert gives -1. The finally block still runs.
            return -1L;
        } finally {
            // Runs on success and on failure. Every entry still in the map is deleted from
            // Location.
            deleteStaleLocations(oldLocations);
        }
    }


    /**
     * helper method used to delete the given SnagDurations from the SnagDuration table
     * @param durations contains the SnagDurations to delete
     */
    private void deleteSnagDurations(List<ProjectSchedule> durations) {
        // Each row is deleted by its _id, one statement per item. An empty list deletes nothing.
        for (ProjectSchedule duration : durations) {
            database.delete("SnagDuration",
                    "_id = ?",
                    new String[]{String.valueOf(duration.getId())});
        }
    }

    /**
     * Inserts one Project row and returns its row id, or -1 if SQLite rejects the insert.
     * locationType and dataSource are always fixed values. Most keys are read with toString
     * without a presence check; only contrasVisible and userRole are checked.
     */
    private long insertProject(JsonObject projectObject, String recordID) {

        ContentValues cv = new ContentValues();
        cv.put("projectID", recordID);
        cv.put("projectName", projectObject.get("projectName").toString());
        cv.put("projectRefNumber", projectObject.get("contractNumber").toString());
        cv.put("locationType", "lookup");
        cv.put("dataSource", "ipadProjectData");
        cv.put("norbenixClientSignoffEnabled", projectObject.get("norbenixClientSignoffEnabled").toString() );
        cv.put("snagsCategory1Name", projectObject.get("snagsCategory1Name").toString());
        cv.put("snagsCategory2Name", projectObject.get("snagsCategory2Name").toString());
        cv.put("snagsCategory1Visible", projectObject.get("snagsCategory1Visible").toString());
        cv.put("snagsCategory2Visible", projectObject.get("snagsCategory2Visible").toString());
        cv.put("projectTimezone", projectObject.get("projectTimezone").toString());
        cv.put("snagsCategory1Editable", projectObject.get("snagsCategory1Editable").toString());
        cv.put("snagsCategory2Editable", projectObject.get("snagsCategory2Editable").toString());
        cv.put("snagsCategory1Picklist", projectObject.get("snagsCategory1Picklist").toString());
        cv.put("snagsCategory2Picklist", projectObject.get("snagsCategory2Picklist").toString());
        cv.put("inspectionsName", projectObject.get("inspectionsName").toString());
        // A missing contrasVisible is stored as "0".
        if (projectObject.get("contrasVisible") != null)
            cv.put("contrasVisible", projectObject.get("contrasVisible").toString());
        else
            cv.put("contrasVisible", "0");
        cv.put("snagsCategory1Opt", projectObject.get("snagsCategory1Opt").toString());
        cv.put("snagsCategory2Opt", projectObject.get("snagsCategory2Opt").toString());
        // A "Superuser" role, after trimming, is stored as null. When userRole is absent the
        // column is not set at all.
        if (projectObject.get("userRole") != null) {
            String role = projectObject.get("userRole").toString().trim();
            if (role.equals("Superuser"))
                role = null;
            cv.put("userRole", role);
        }
        // hubId must be a JsonNumber, or the cast throws.
        cv.put("hubId", ((JsonNumber)projectObject.get("hubId")).longValue());
        cv.put("mandatoryPinpointNcrs", projectObject.get("mandatoryPinpointNcrs").toString());
        cv.put("mandatoryPinpointNorbenix", projectObject.get("mandatoryPinpointNorbenix").toString());
        // The ncrVisible column is filled from the "document1Visible" key.
        cv.put("ncrVisible", projectObject.get("document1Visible").toString());
        cv.put("inspectionsVisible", projectObject.get("inspectionsVisible").toString());
        cv.put("eformsVisible", projectObject.get("eformsVisible").toString());
        cv.put("eformsName", projectObject.get("eformsName").toString());

        return this.database.insert("Project", null, cv);
    }

    /**
     * Reuses an existing label row only when all four location labels match exactly. Rows left in
     * existingLabels are then deleted. Returns the saved row id, or -1 when locationLabels is
     * absent or parsing throws.
     */
    private long saveLocationLabels(JsonObject json, Long id, List<CustomFieldLabels> existingLabels) {
        long fieldId = -1;
        try {
            JsonValue labels = json.get("locationLabels");
            if (labels != null) {
                JsonObject jsonObject = (JsonObject) labels;
                final String locA = jsonObject.get("locationALabel").toString(),
                        locB = jsonObject.get("locationBLabel").toString(),
                        locC = jsonObject.get("locationCLabel").toString(),
                        locD = jsonObject.get("locationDLabel").toString();
                CustomFieldLabels existing = null;
                for (CustomFieldLabels existingLabel : existingLabels) {
                    if (existingLabel.getLocationALabel().equals(locA) && existingLabel.getLocationBLabel().equals(locB) &&
                            existingLabel.getLocationCLabel().equals(locC) && existingLabel.getLocationDLabel().equals(locD)) {
                        existing = existingLabel;
                        break;
                    }
                }
                if (existing != null) {
                    // Removed from the list so the finally block does not delete the row being
                    // kept.
                    existingLabels.remove(existing);
                    updateLocationName(jsonObject, id, existing);
                    fieldId = existing.getId();
                } else
                    fieldId = insertLocationName(jsonObject, id);
            }
        } catch (Exception e) { e.printStackTrace(); }
        finally {
            // Runs even when locationLabels is absent, so then every existing label row is
            // deleted.
            deleteLocationNames(existingLabels);
        }
        return fieldId;
    }

    /**
     * Deletes each given package from TradePackage by its _id.
     */
    private void deleteTradePackages(final List<CostCode> tradePackages) {
        for (final CostCode costCode : tradePackages) {
            database.delete("TradePackage",
                    "_id = ?",
                    new String[]{String.valueOf(costCode.getId())});
        }
    }

    /**
     * Deletes every row marked as uploaded from the three NCR tables. These deletes are not
     * wrapped in a transaction.
     */
    private void clearUploadedNcrs() {
        database.delete("NcrItem", "uploaded = ?", new String[]{"1"});
        // Clear the uploaded data from the NcrComment table
        database.delete("NcrComment", "hasBeenUploaded = ?", new String[]{"1"});
        // Clear the uploaded data from the NcrFile table
        database.delete("NcrFile", "hasBeenUploaded = ?", new String[]{"1"});
    }

    /**
     * Updates the stored locations whose key appears in the form's tags and inserts the rest.
     * Every stored location not matched is deleted afterwards, even when parsing throws.
     */
    private void saveFormLocations(final JsonObject formObject, long formId, long recordId, final Map<String, SnagLocation> oldLocations) {
         final JsonArray tagsArray;
        try {
            JsonObject jsonObject = (JsonObject) formObject;
            tagsArray = (JsonArray) jsonObject.get("tags");

            // Locations are matched by their "A-B-C-D" key
            for (JsonValue item : tagsArray.toArray()) {
                // The class must match exactly; tag entries that are not JsonObject are skipped.
                if (item.getClass().equals(JsonObject.class)) {
                    JsonObject j = (JsonObject) item;
                    // Key example: locationA "1", B "2", C "3", D "4" gives "1-2-3-4".
                    String tagId = j.get("locationA").toString() + "-" +
                            j.get("locationB").toString() + "-" +
                            j.get("locationC").toString() + "-" +
                            j.get("locationD").toString();
                    if (oldLocations.containsKey(tagId)) {
                        SnagLocation itemLocation = oldLocations.get(tagId);
                        // Taken out of the map so the final delete keeps it.
                        oldLocations.remove(tagId);
                        updateLookupLocation(j, itemLocation, formId, recordId);
                    } else {
                        insertLookupLocation(j, formId, recordId);
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        finally {
            deleteLookupLocations(oldLocations);
        }
    }

    /**
     * Deletes each entry's Location row by id. The map itself is left as it is.
     */
    private void deleteStaleLocations(final Map<String, LookupChecksum> oldLocations) {
        for (final LookupChecksum locationChecksum : oldLocations.values()) {
            database.delete("Location",
                    "_id = ?",
                    new String[]{String.valueOf(locationChecksum.getId())});
        }
    }

    /**
     * Same cleanup as for hub forms, applied to the WelsaZa tables within one transaction.
     */
    private void clearUploadedRegistryForms() {
        database.beginTransaction();
        try {
            // Bound in order: field hasBeenEditedSinceSync = 0, form hasBeenUploaded = 1, form
            // stateHasBeenEditedSinceSync = 0.
            final String[] falseString = new String[]{"0", "1", "0"};
            // Delete the list items of unedited fields on uploaded, unchanged forms
            database.execSQL("DELETE FROM WelsaZaFieldListItem " +
                            "WHERE WelsaZaField IN " +
                            "(SELECT t0._id FROM WelsaZaField t0 JOIN WelsaZa t1 " +
                            "ON t0.welsaZa = t1._id " +
                            "WHERE t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)",
                    falseString);
            // Delete all of the uploaded FormFields
            database.execSQL("DELETE FROM WelsaZaField " +
                    "WHERE hasBeenEditedSinceSync = ? " +
                    "AND WelsaZa IN " +
                    "(SELECT _id FROM WelsaZa t0 " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", falseString);

            // Delete all of the uploaded FormLocations
            final String[] trueFalse = new String[]{"1", "0"};
            // Locations, signees and packages must go before their WelsaZa rows, because the
            // subqueries select forms by their flags.
            database.execSQL("DELETE FROM WelsaZaLocation " +
                    "WHERE WelsaZa IN " +
                    "(SELECT t0._id FROM WelsaZa t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            // Delete all of the uploaded Signees
            database.execSQL("DELETE FROM WelsaZaSignee " +
                    "WHERE WelsaZa IN " +
                    "(SELECT t0._id FROM WelsaZa t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            // Delete all of the uploaded FormPackages
            database.execSQL("DELETE FROM WelsaZaPackage " +
                    "WHERE WelsaZa IN " +
                    "(SELECT t0._id FROM WelsaZa t0  " +
                    "WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", trueFalse);
            // Delete all of the uploaded RegistryForms
            database.execSQL("DELETE FROM WelsaZa " +
                    "WHERE hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?", trueFalse);

            // Delete all of the uploaded WelsaZaComments
            database.execSQL("DELETE FROM WelsaZaComment " +
                    "WHERE hasBeenUploaded = ?", new String[]{"1"});

            // Delete all of the uploaded WelsaZaFiles
            database.execSQL("DELETE FROM WelsaZaFile " +
                    "WHERE hasBeenUploaded = ?", new String[]{"1"});
            // Only reached when every delete succeeded. Otherwise endTransaction discards them
            // all.
            database.setTransactionSuccessful();
        } finally { database.endTransaction(); }
    }

    /**
     * Returns the ReminderItem matching all five values, or null when none match.
     */
    private RegistryNotification findReminderItem(final String appId, final String registryTypeId, final String projectId, final String type, final String createdByUsername) {
        RegistryNotification reminderItem = null;
        Cursor cursor = database.rawQuery("select * from ReminderItem where (itemId = ? AND (itemRegistryTypeId = ? AND itemProjectId = ? AND itemType = ? AND createdByUsername = ?))",
                new String[]{appId, registryTypeId, projectId, type, createdByUsername});
        // A fresh cursor sits before its first row. isAfterLast is false whenever at least one row
        // matched.
        if (!cursor.isAfterLast())
            reminderItem = new RegistryNotification(cursor);
        cursor.close();
        return reminderItem;
    }

    /**
     * Updates the old comment equal in author, text, creation date and utcDates; otherwise inserts
     * a new one. Returns null on success, or an error message.
     */
    private String saveNcrComment(final NcrComment jsonComment, final String ncrId, final Project project, final List<app.ncr2.NcrComment> oldComments) {
        final String username = jsonComment.getUsername(), commentText = jsonComment.getCommentText();
        final String utcDates;
        // A null or empty utcDates is treated as "0", both for the timestamp and for matching.
        if (jsonComment.getUtcDates() != null && !jsonComment.getUtcDates().equals(""))
            utcDates = jsonComment.getUtcDates();
        else
            utcDates = "0";
        final Date dateCreated = new Date(DateUtils.toTimestamp(jsonComment.getDateCreated().longValue(), project.getProjectTimezone(), utcDates));
        String error = null;
        app.ncr2.NcrComment existingComment = null;
        // A null oldComments means every comment is inserted.
        if (oldComments != null) {
            for (app.ncr2.NcrComment oldComment : oldComments) {
                if (oldComment.getAuthor().equals(username) &&
                        oldComment.getComment().equals(commentText) &&
                        oldComment.getDateCommentMade().equals(dateCreated) &&
                        oldComment.getUtcDates().equals(utcDates)) {
                    existingComment = oldComment;
                    break;
                }
            }
        }
        try {
            if (existingComment != null) {
                // Removed so the same old comment cannot match twice, and the ones left over are
                // those not seen.
                oldComments.remove(existingComment);
                updateNcrComment(jsonComment, existingComment, project);
            } else
                insertNcrComment(jsonComment, project, ncrId);
        } catch (Exception e) {
            e.printStackTrace();
            error = "Error Parsing Ncr Comments: " + e.getMessage();
        }
        return error;
    }

    /**
     * Inserts one RegistryConfigField row, then applies default-value directives, limits, mobPrefs
     * and list values against its id.
     */
    private void insertRegistryConfigField(JsonObject json, long recordId) {
        String fieldId = json.get("fieldId").toString();
        int fieldOrder = ((JsonNumber) json.get("order")).intValue();
        // Skip the field if it has no fieldId or its order is -999
        if (fieldId.length() == 0 || fieldOrder == -999) return;
        
        ContentValues cv = new ContentValues();
        // forcePhoto 1 clears both photo flags, 2 sets forcePhoto and takes photoSelfie from the json
        if (json.get("forcePhoto") != null) {
            int forcePhoto = ((JsonNumber) json.get("forcePhoto")).intValue();

            // forcePhoto values other than 1 or 2 set neither column.
            if (forcePhoto == 1) {
                cv.put("forcePhoto", Boolean.FALSE);
                cv.put("photoSelfie", Boolean.FALSE);

            } else if (forcePhoto == 2) {
                cv.put("forcePhoto", Boolean.TRUE);

                if (json.get("photoSelfie") != null) {
                    int photoSelfie = ((JsonNumber) json.get("photoSelfie")).intValue();

                    // photoSelfie values other than 1 or 2 leave that column unset.
                    if (photoSelfie == 1)
                        cv.put("photoSelfie", Boolean.FALSE);

                    else if (photoSelfie == 2)
                        cv.put("photoSelfie", Boolean.TRUE);

                } else
                    cv.put("photoSelfie", Boolean.FALSE);
            }
        } else {
            cv.put("forcePhoto", Boolean.FALSE);
            cv.put("photoSelfie", Boolean.FALSE);
        }
        cv.put("fieldId", fieldId);
        cv.put("registry", recordId);
        cv.put("pageNumber", ((JsonNumber) json.get("pageNumber")).intValue());
        cv.put("height", ((JsonNumber) json.get("height")).intValue());
        cv.put("width", ((JsonNumber) json.get("width")).intValue());
        cv.put("xPos", ((JsonNumber) json.get("xPos")).intValue());
        cv.put("yPos", ((JsonNumber) json.get("yPos")).intValue());
        int fieldTypeId = ((JsonNumber)json.get("type")).intValue();
        int fieldFormatId = -1;
        if (json.get("fieldFormat") != null)
            fieldFormatId = ((JsonNumber) json.get("fieldFormat")).intValue();
        String fieldType = FieldTypes.typeNameFromId(fieldTypeId, fieldFormatId);
        cv.put("type", fieldType);
        cv.put("orderNum", fieldOrder);
        cv.put("step", json.get("step") != null ? ((JsonNumber) json.get("step")).intValue() : 1);
        if (json.get("label") != null)
            cv.put("title", json.get("label").toString().replaceAll("\\n", "\n"));
        if (json.get("placeholder") != null)
            cv.put("hintText", json.get("placeholder").toString());
        if (json.get("fieldWidth") != null)
            cv.put("configToolFieldWidth", ((JsonNumber) json.get("fieldWidth")).intValue());
        if (json.get("fieldHeight") != null)
            cv.put("configToolFieldHeight", ((JsonNumber) json.get("fieldHeight")).intValue());

        // For type 8 the first infoValues entry overrides any placeholder hint.
        if (fieldTypeId == 8) {
            if (json.get("infoValues") != null) {
                // Use the first infoValues entry as the hint text
                JsonValue[] values = ((JsonArray)json.get("infoValues")).toArray();
                if (values != null) {
                    cv.put("hintText", values[0].toString());
                }
            }
        }
        // displayOneLine defaults to 1 when not given
        cv.put("displayOneLine", json.get("displayOneLine") != null ?
                ((JsonNumber) json.get("displayOneLine")).intValue() : 1);

        // Save dynamic list related values
        if (json.get("dynamicListEnabled") != null) {
            cv.put("dynamicListEnabled", ((JsonNumber) json.get("dynamicListEnabled")).intValue());
            if (json.get("dynamicListValue") != null) {
                cv.put("dynamicListValue", ((JsonNumber) json.get("dynamicListValue")).intValue());
            }else {
                cv.put("dynamicListValue", 0);
            }            
        }else {
            // An absent dynamicListEnabled defaults to 1, with value 0.
            cv.put("dynamicListEnabled", 1);
            cv.put("dynamicListValue", 0);
        }             

        // This id is needed by the FieldPropertyItem and FieldListItem rows and by the directive
        // handling below.
        long configFieldId = database.insert("RegistryConfigField", null, cv);

        // A fresh set of values collects defaultValue, fieldMin and fieldMax for a second update
        // of the same row.
        cv = new ContentValues();
        // Save field default values
        if (json.get("defValues") != null) {
            JsonValue[] jsonValues = ((JsonArray)json.get("defValues")).toArray();
            String defVal = "";
            // There can be multiple default values, semi-colon separated, these may hold static values or special directives
            for (JsonValue value : jsonValues) {
                Class<?> valClass = value.getClass();
                if (valClass.equals(JsonStringValue.class)) {
                    ContentValues contentValues = new ContentValues();
                    String value1 = ((JsonStringValue) value).toString().trim();
                    if (value1.length() == 0) continue;
                    // Look for the directives [*0], [*1] and [*2]
                    if (value1.contains("[*0]")) {
                        int startIndex = value1.indexOf("[*0]");
                        // [*0] makes this field the registry's shortDisplayLayoutTitle
                        contentValues.put("shortDisplayLayoutTitle", fieldId);
                        // contentValues is shared, so a later directive in the same value also
                        // rewrites the columns set before it.
                        database.update("Registry", contentValues, "_id = ?", new String[]{String.valueOf(recordId)});
                        value1 = FieldTypes.replaceRange(startIndex, startIndex + 4, value1, "");
                        if (value1.length() == 0) continue;
                    }
                    if (value1.contains("[*1]")) {
                        int startIndex = value1.indexOf("[*1]");       
                        // [*1] makes this field the registry's shortDisplayLayoutSubtitle1
                        contentValues.put("shortDisplayLayoutSubtitle1", fieldId);
                        database.update("Registry", contentValues, "_id = ?", new String[]{String.valueOf(recordId)});
                        value1 = FieldTypes.replaceRange(startIndex, startIndex + 4, value1, "");
                        if (value1.length() == 0) continue;
                    }
                    if (value1.contains("[*2]")) {
                        int startIndex = value1.indexOf("[*2]");
                        // [*2] makes this field the registry's longTitleFieldId
                        contentValues.put("longTitleFieldId", fieldId);
                        database.update("Registry", contentValues, "_id = ?", new String[]{String.valueOf(recordId)});
                        value1 = FieldTypes.replaceRange(startIndex, startIndex + 4, value1, "");
                        if (value1.length() == 0) continue;
                    }
                    // Example: "[*X;a=1;b=2;]" gives vals "a=1;b=2" and two FieldPropertyItem
                    // rows. A pair without exactly one "=" is skipped.
                    int startIndex = value1.indexOf("[*X;");
                    int endIndex = value1.indexOf(";]");
                    // This is a special value declaring properties to be set against this field in the FieldPropertyItem table
                    if (value1.contains("[*X;") && value1.contains(";]")) {
                        String vals = value1.substring(startIndex + 4, endIndex);
                        String[] sArray = vals.split(";");
                        for (String s1 : sArray) {
                            String[] innerSArray = s1.split("=");
                            if (innerSArray.length == 2) {
                                String itemKey = innerSArray[0], itemVal = innerSArray[1];
                                ContentValues cv2 = new ContentValues();
                                cv2.put("key", itemKey);
                                cv2.put("value", itemVal);
                                cv2.put("configField", configFieldId);
                                database.insert("FieldPropertyItem", null, cv2);
                            }
                        }
                        // Cuts from "[*X;" through ";]", so text after the block stays part of the
                        // default value.
                        value1 = FieldTypes.replaceRange(startIndex, endIndex + 2, value1, "");
                        if (value1.length() == 0) continue;
                    }
                    // Check if this is a field default email notification directive
                    if (value1.startsWith("[*D;") && value1.endsWith(";]")) {
                        startIndex = value1.indexOf("[*D;") + "[*D;".length();
                        endIndex = value1.indexOf(";]");
                        // This is a special value declaring email distribution options for the registry
                        if (value1.contains("[*D;") && value1.contains(";]")) {
                            String vals = value1.substring(startIndex, endIndex);
                            String[] sArray = vals.split(";");
                            String emailList = null;
                            boolean emailWithPhotos = false, shouldSendToSubcontractor = false;
                            for (String item : sArray) {
                                String[] innerSArray = item.split("=");
                                if (innerSArray.length != 2) continue;
                                String key = innerSArray[0], val = innerSArray[1];
                                switch (key) {
                                    case "distributionList":
                                        // substitute , with ; in the email list
                                        emailList = val.replaceAll(",", ";");
                                        break;
                                    case "mailWithPhotos":
                                        final String mval = val.toLowerCase();
                                        emailWithPhotos = mval.equals("yes") || mval.equals("1");
                                        break;
                                    case "sendToSubcontractor":
                                        final String sval = val.toLowerCase();
                                        shouldSendToSubcontractor = sval.equals("yes") || sval.equals("1");
                                        break;
                                }
                            }
                            // A RegistryEmailDistribution row is written only when at least one
                            // option is set.
                            if (emailWithPhotos || emailList != null || shouldSendToSubcontractor) {
                                ContentValues values = new ContentValues();
                                values.put("registry", recordId);
                                values.put("emailWithPhotos", emailWithPhotos);
                                values.put("distributionEmailList", emailList);
                                values.put("shouldSendToSubcontractor", shouldSendToSubcontractor);
                                database.insert("RegistryEmailDistribution", null, values);
                            }
                            // Remove this config field, as it only held email distribution data
                            database.delete("RegistryConfigField", "_id = ?", new String[]{String.valueOf(configFieldId)});
                            continue;
                        }
                    }
                    // The remaining values are joined with ";", e.g. "A" and "B" give "A;B".
                    if (defVal.length() > 0)
                        defVal = defVal + ";" + value1;
                    else
                        defVal = defVal + value1;
                }
            }
            if (defVal.length() > 0)
                cv.put("defaultValue", defVal);
        }
        Double min = null, max = null;
        if (json.get("min") != null) {
            String valueString = json.get("min").toString();
            try {
                min = Double.valueOf(valueString);
            } catch (NumberFormatException e1) {
                min = null;
            }
        }
        // A missing or unparsable min falls back to the type's range: Integer.MIN_VALUE for int,
        // -99999999.99 for decimal. Other types keep null.
        if (min == null) {
            String ft = FieldTypes.typeNameFromId(fieldTypeId, fieldFormatId);
            if ("int".equals(ft))
                min = (double) Integer.MIN_VALUE;
            else if ("decimal".equals(ft))
                min = -99999999.99;
        }
        cv.put("fieldMin", min);
        if (json.get("max") != null) {
            String valueString = json.get("max").toString();
            try {
                max = Double.valueOf(valueString);
            } catch (NumberFormatException e1) {
                max = null;
            }
        }
        // Mirrors the min fallback: Integer.MAX_VALUE for int, 99999999.99 for decimal.
        if (max == null) {
            String ft = FieldTypes.typeNameFromId(fieldTypeId, fieldFormatId);
            if ("int".equals(ft))
                max = (double) Integer.MAX_VALUE;
            else if ("decimal".equals(ft))
                max = 99999999.99;
        }
        cv.put("fieldMax", max);
        // Apply the default value and limits to the inserted config field
        if (cv.size() > 0)
            database.update("RegistryConfigField", cv, "_id = ?", new String[]{String.valueOf(configFieldId)});
        // Save the field config properties
        if (json.get("mobPrefs") != null) {
            JsonArray jsonMobPrefs = (JsonArray) json.get("mobPrefs");
            for (JsonValue mobPrefObject : jsonMobPrefs.toArray()) {
                if (mobPrefObject.getClass().equals(JsonObject.class)) {
                    JsonObject item = (JsonObject) mobPrefObject;
                    ContentValues cv3 = new ContentValues();
                    // The key and value are translated from the prefTypeId and prefValue through
                    // FieldTypes before storing.
                    String typeId = item.get("prefTypeId").toString(), inputVal = item.get("prefValue").toString();
                    cv3.put("key", FieldTypes.getAttributeName(typeId));
                    cv3.put("value", FieldTypes.getInputTypeValue(inputVal, typeId));
                    cv3.put("configField", configFieldId);
                    database.insert("FieldPropertyItem", null, cv3);
                }
            }
        }
        // Save the field List Values
        if (json.get("listValues") != null) {
            JsonArray jsonListValues = (JsonArray) json.get("listValues");
            for (JsonValue listValueObj : jsonListValues.toArray()) {
                // Only exact JsonStringValue entries become list items; other entries are skipped.
                if (listValueObj.getClass().equals(JsonStringValue.class)) {
                    String itemText = ((JsonStringValue) listValueObj).toString();
                    ContentValues cv3 = new ContentValues();
                    cv3.put("itemText", itemText);
                    cv3.put("registryField", configFieldId);
                    database.insert("FieldListItem", null, cv3);
                }
            }
        }
    }

}
