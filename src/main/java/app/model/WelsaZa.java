/*
 * Loads one record row from a database cursor and turns it into a property-list dictionary for
 * upload, in either an add or an edit form. The Cursor constructor reads columns by position in
 * the order of columnNames. buildUploadDictionary uses rowId to fetch the record's location and
 * edited field rows from RegistryDatabase. It asks each field for its own parameters, then either
 * nests them under "fieldData" or merges them into the top level. syncEntry and syncRelatedEntry
 * keep one named field row in step with a label or with another field, deleting, updating or
 * inserting as the case needs.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.RegistryDatabase;
import app.form.FormDictionaryMode;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WelsaZa implements Serializable {
    /**
     * The order here matches the positional reads in the Cursor constructor: index 0 "_id" fills
     * rowId and index 15 "visualId" fills visualId, so a query must select the columns in exactly
     * this order.
     */
    public static final String[] columnNames = new String[] { "_id", "createdBy", "createdDate", "currentEditorsName",
            "currentStep", "formId", "hasBeenUploaded", "isVisibleToUser", "planX", "planY", "projectId",
            "registryConfigId", "registryTypeId", "state", "stateHasBeenEditedSinceSync", "visualId" };

    private String createdBy;
    private Date createdDate;
    private String currentEditorsName;
    private int currentStep;
    private String formId;
    /**
     * Not one of the columns, so it lives only in memory; both constructors start it as false.
     */
    private boolean hasBeenEdited;
    private boolean hasBeenUploaded;
    private boolean isVisibleToUser;
    /**
     * Database _id of this record; findEntry, findWelsaZaLocation and getEditedWelsaZaFields all
     * key on it, so it must be set before any of them runs.
     */
    private long rowId;
    /**
     * hasPlan treats -1 in either coordinate as having no plan position.
     */
    private double planX;
    private double planY;
    private String projectId;
    private String registryConfigId;
    private String registryTypeId;
    private String state;
    /**
     * Decides whether edit mode sends "statusUpdate"; new mode sends the state whenever it is
     * non-null, whatever this flag says.
     */
    private boolean stateHasBeenEditedSinceSync;
    private String visualId;

    public WelsaZa() {
        hasBeenEdited = false;
    }

    /**
     * Returns null for a null identifier without querying, which the sync methods read as the
     * field being absent; otherwise looks the field up by this record's rowId and the identifier.
     */
    private WelsaZaField findEntry(Context context, String identifier) {
        RegistryDatabase registryDatabase = new RegistryDatabase(context);

        if (identifier == null) {
            return null;
        }

        return registryDatabase.findWelsaZaField(rowId, identifier);

    }

    public void setHasBeenEdited(boolean hasBeenEdited) {
        this.hasBeenEdited = hasBeenEdited;
    }

    public void setPlanX(double planX) {
        this.planX = planX;
    }

    public void setPlanY(double planY) {
        this.planY = planY;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setRegistryConfigId(String registryConfigId) {
        this.registryConfigId = registryConfigId;
    }

    public void setRegistryTypeId(String registryTypeId) {
        this.registryTypeId = registryTypeId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateHasBeenEditedSinceSync(boolean stateHasBeenEditedSinceSync) {
        this.stateHasBeenEditedSinceSync = stateHasBeenEditedSinceSync;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        isVisibleToUser = visibleToUser;
    }

    public boolean isStateHasBeenEditedSinceSync() {
        return stateHasBeenEditedSinceSync;
    }

    /**
     * Only fields returned by getEditedWelsaZaFields are included, and any mode other than
     * FormDictionaryTypeNew or FormDictionaryTypeEdit falls through to a null result.
     */
    public NSDictionary buildUploadDictionary(Context context, RegistryDatabase registryDatabase, FormDictionaryMode uploadMode) {
        NSDictionary uploadDict = new NSDictionary();

        switch (uploadMode) {
            // Add form: sends creation metadata and location but no formId.
            case FormDictionaryTypeNew: {

                uploadDict.put("mode", "add");

                if (createdBy != null) {
                    uploadDict.put("createdBy", createdBy);
                }

                // createdDate must be non-null here or equals throws; the epoch value counts as no
                // date, so a stored 0 millis gives new Date(0) and the key is left out.
                if (!createdDate.equals(new Date(0))) {
                    uploadDict.put("createdDate", new NSDate(createdDate));
                }

                if (currentEditorsName != null) {
                    uploadDict.put("currentEditorsName", currentEditorsName);
                }
                // Step 1 is never sent; for example step 3 sends currentStep=3, while step 1 sends
                // nothing.
                if (currentStep != 1) {
                    uploadDict.put("currentStep", currentStep);
                }
                if (registryConfigId != null) {
                    // Keys are renamed on the way out: registryConfigId becomes formConfigDefId,
                    // registryTypeId becomes formConfigTypeId and state becomes statusUpdate.
                    uploadDict.put("formConfigDefId", registryConfigId);
                }
                if (registryTypeId != null) {
                    uploadDict.put("formConfigTypeId", registryTypeId);
                }

                if (state != null) {
                    uploadDict.put("statusUpdate", state);
                }

                // With no location row, no location keys are sent; otherwise each of the four
                // parts is sent only when non-null.
                FieldLocation welsaZaLocation = registryDatabase.findWelsaZaLocation(rowId);

                if (welsaZaLocation != null) {
                    if (welsaZaLocation.getFieldLocationA() != null) {
                        uploadDict.put("locationA", welsaZaLocation.getFieldLocationA());
                    }
                    if (welsaZaLocation.getFieldLocationB() != null) {
                        uploadDict.put("locationB", welsaZaLocation.getFieldLocationB());
                    }
                    if (welsaZaLocation.getFieldLocationC() != null) {
                        uploadDict.put("locationC", welsaZaLocation.getFieldLocationC());
                    }
                    if (welsaZaLocation.getFieldLocationD() != null) {
                        uploadDict.put("locationD", welsaZaLocation.getFieldLocationD());
                    }
                }

                List<NSDictionary> fieldData = new ArrayList<>();

                List<WelsaZaField> formFields = registryDatabase.getEditedWelsaZaFields(rowId);
                for (WelsaZaField welsaZaField : formFields) {

                    // A field that returns null parameters is skipped entirely.
                    NSDictionary uploadParams = welsaZaField.buildUploadParams(context, registryDatabase, uploadMode, this);
                    if (uploadParams == null) {
                        continue;
                    }

                    int ft = welsaZaField.getTypeCode();

                    // Type codes 10, 11, 13 and 19 are not nested under fieldData; their
                    // parameters, minus the field-describing keys, are copied into the top level.
                    // A key they share with one already set, or with an earlier merged field,
                    // replaces that earlier value.
                    if (ft != 10 && ft != 11 && ft != 13  && ft != 19) {
                        fieldData.add(uploadParams);
                    } else {
                        // Removals happen on this new dictionary, so the uploadParams returned by
                        // the field keep all their keys.
                        NSDictionary temp = new NSDictionary();
                        temp.putAll((NSDictionary)uploadParams);
                        temp.remove("fieldType"); //remove entire key/value
                        temp.remove("fieldId"); //remove entire key/value
                        temp.remove("fieldMode"); //remove entire key/value
                        temp.remove("defFieldConfigId"); //remove entire key/value
                        temp.remove("fieldType"); //remove entire key/value
                        if (ft == 10) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 11) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 13) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 19) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, temp.get(jsonKey));
                            }
                        }
                    }
                
                }

                // The key is added only when at least one field was nested, so a record whose
                // fields are all merged or skipped sends no fieldData.
                if (fieldData.size() > 0) {
                    uploadDict.put("fieldData", fieldData);
                }
                // Debug output of the final keys and values of the add dictionary.
                Log.d("WelsaZa", "ADD uploadDict.KeySet() = " + uploadDict.keySet());
                Log.d("WelsaZa", "ADD uploadDict.values() = " + uploadDict.values());

                return uploadDict;
            }
            // Edit form: identifies the record by formId and sends no createdBy, createdDate or
            // location.
            case FormDictionaryTypeEdit: {

                Log.d("WelsaZa", "_____________EDIT MODE_________ ");
                if (currentEditorsName != null) {
                    uploadDict.put("currentEditorsName", currentEditorsName);
                }
                if (currentStep != 1) {
                    uploadDict.put("currentStep", currentStep);
                }
                if (formId != null) {
                    uploadDict.put("formId", formId);
                }
                if (registryConfigId != null) {
                    uploadDict.put("formConfigDefId", registryConfigId);
                }
                if (registryTypeId != null) {
                    uploadDict.put("formConfigTypeId", registryTypeId);
                }
                if (stateHasBeenEditedSinceSync) {
                    // We only send up a state change if it has been edited since last sync.

                    if (state != null) {
                        uploadDict.put("statusUpdate", state);
                    }
                }

                // "mode" is set before fields are merged, so a merged field carrying a "mode" key
                // would replace "edit".
                uploadDict.put("mode", "edit");




                List<NSDictionary> fieldData = new ArrayList<>();

                // FormField entries
                List<WelsaZaField> formFields = registryDatabase.getEditedWelsaZaFields(rowId);
                Log.d("WelsaZa", "formFields.size()" + formFields.size());
                for (WelsaZaField formField : formFields) {
                    NSDictionary uploadParams = formField.buildUploadParams(context, registryDatabase, uploadMode, this);

                    if (uploadParams == null) {
                        continue;
                    }

                    // Same split as in the add form: codes 10, 11, 13 and 19 merge into the top
                    // level, all others go into fieldData.
                    int ft = formField.getTypeCode();
                    Log.d("WelsaZa", "ft - " + ft);
                    // Add to fieldData unless its values are merged into uploadDict
                    if (ft != 10 && ft != 11 && ft != 13  && ft != 19) {
                        fieldData.add(uploadParams);
                    } else {
                        NSDictionary temp = new NSDictionary();
                        temp.putAll((NSDictionary)uploadParams);
                        temp.remove("fieldType"); //remove entire key/value
                        temp.remove("fieldId"); //remove entire key/value
                        temp.remove("fieldMode"); //remove entire key/value
                        temp.remove("defFieldConfigId"); //remove entire key/value
                        temp.remove("fieldType"); //remove entire key/value
                        if (ft == 10) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 11) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 13) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, (NSObject) temp.objectForKey(jsonKey));
                            }
                        } else if (ft == 19) {
                            for (String jsonKey : temp.keySet()) {
                                uploadDict.put(jsonKey, temp.get(jsonKey));
                            }
                        }
                    }
                    
                }
                Log.d("WelsaZa", "fieldData.size() = " + fieldData.size());
                // As in the add form, fieldData appears only when non-empty.
                if (fieldData.size() > 0) {
                    uploadDict.put("fieldData", fieldData);
                }
                Log.d("WelsaZa", "uploadDict.KeySet() = " + uploadDict.keySet());
                Log.d("WelsaZa", "uploadDict.values() = " + uploadDict.values());

                return uploadDict;
            }
        }

        // Reached only when the mode matched neither case above.
        return null;
    }

    /**
     * Makes the stored field named by identifier match label. A null label deletes an existing
     * field, a different label updates it, and a label with no field inserts a new string field. A
     * null label with no field, or an equal label, changes nothing.
     */
    public void syncEntry(Context context, String label, String identifier) {

        WelsaZaField formField = findEntry(context, identifier);

        RegistryDatabase database = new RegistryDatabase(context);

        if ((label == null) && (formField != null)) {
            // delete
            database.deleteWelsaZaField(formField);
        } else if ((label != null) && (formField != null)) {
            // update
            if (!formField.getFieldString().equals(label)) {
                // Written only when the stored text differs; for example stored "A" with label "B"
                // updates to "B", while label "A" skips the write.
                database.updateRegistryFieldValue(formField, label);
            }
        } else if ((label != null) && (formField == null)) {
            // insert
            database.insertStringField(this, label, identifier);
        }

    }

    /**
     * Copies the source field's display text into the destination field. It uses the same delete,
     * update or insert choice as syncEntry, but decides by whether the source field exists instead
     * of by a label.
     */
    public void syncRelatedEntry(Context context, String sourceIdentifier, String destIdentifier) {

        WelsaZaField sourceField = findEntry(context, sourceIdentifier);
        WelsaZaField destField = findEntry(context, destIdentifier);
        RegistryDatabase database = new RegistryDatabase(context);

        if ((sourceField == null) && (destField != null)) {
            // delete
            database.deleteWelsaZaField(destField);
        } else if ((sourceField != null) && (destField != null)) {
            // update
            String label = sourceField.getDisplayText(context);
            // The destination's stored string is compared with the source's display text, and the
            // database is written only when they differ.
            if (!destField.getFieldString().equals(label)) {
                database.updateRegistryFieldValue(destField, label);
            }
        } else if ((sourceField != null) && (destField == null)) {
            // insert
            String label = sourceField.getDisplayText(context);
            // The new destination field is inserted under destIdentifier and attached to this
            // record.
            database.insertStringField(this, label, destIdentifier);
        }

    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getCurrentEditorsName() {
        return currentEditorsName;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public String getFormId() {
        return formId;
    }

    public long getRowId() {
        return rowId;
    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRegistryConfigId() {
        return registryConfigId;
    }

    public String getRegistryTypeId() {
        return registryTypeId;
    }

    public String getState() {
        return state;
    }

    public String getVisualId() {
        return visualId;
    }

    public boolean isHasBeenUploaded() {
        return hasBeenUploaded;
    }

    /**
     * Both coordinates must differ from -1; for example (12.5, -1) returns false.
     */
    public boolean hasPlan() {
        return planX != -1 && planY != -1;
    }

    public boolean isHasBeenEdited() {
        return hasBeenEdited;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setHasBeenUploaded(boolean hasBeenUploaded) {
        this.hasBeenUploaded = hasBeenUploaded;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Reads by column index, so the cursor must follow columnNames order. The integer flags count
     * as true only when exactly 1, so a stored 2 reads as false.
     */
    public WelsaZa(Cursor cursor) {
        this.rowId = cursor.getLong(0);
        this.createdBy = cursor.getString(1);
        // Stored milliseconds; a 0 becomes the epoch date, which buildUploadDictionary treats as
        // no date.
        this.createdDate = new Date(cursor.getLong(2));
        this.currentEditorsName = cursor.getString(3);
        this.currentStep = cursor.getInt(4);
        this.formId = cursor.getString(5);
        this.hasBeenUploaded = cursor.getInt(6) == 1;
        this.isVisibleToUser = cursor.getInt(7) == 1;
        this.planX = cursor.getDouble(8);
        this.planY = cursor.getDouble(9);
        this.projectId = cursor.getString(10);
        this.registryConfigId = cursor.getString(11);
        this.registryTypeId = cursor.getString(12);
        this.state = cursor.getString(13);
        this.stateHasBeenEditedSinceSync = cursor.getInt(14) == 1;
        this.visualId = cursor.getString(15);

        // Edits tracked only in memory start cleared for a freshly loaded row.
        hasBeenEdited = false;
    }
}
