/*
 * Holds one stored registry form and builds the plist dictionaries sent when it is uploaded. It
 * also decides which configured fields are shown or uploaded, and keeps stored field values in
 * step. The Cursor constructor reads columns by position in COLUMNS order. toFormDictionary then
 * uses this form's id to fetch its location and field rows from RegistryDatabase, flattening some
 * field types into the top level and nesting the rest under fieldData. getVisibleFields and
 * getFieldsForUpload load the config fields of a registry config, filter them by status, dates and
 * the hidden property, and sort them by page and order. getValidationErrors checks each field
 * through resolveValue and resolveAttachments, while syncField and syncFieldPair insert, update or
 * delete stored values found through findFormField.
 */
package app.form3;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.form.FormDictionaryMode;
import app.form2.FormField;
import app.form2.HubConfig;
import app.form2.ProjectForm;
import app.util.CrashReporter;
import app.util.FieldTypes;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;

/**
 * Implements a HUB EForm Registry.
 */
public class WelsaZa implements Serializable {
    private static final String TAG = WelsaZa.class.getSimpleName();
    /**
     * Positions here fix the indices read by the Cursor constructor, so a query must project
     * exactly these columns in this order. Inserting or reordering one shifts every later index.
     */
    public static final String[] COLUMNS = new String[]{ "_id", "createdBy", "createdDate", "currentEditorsName", "currentStep", "hubFormId",  "hasBeenUploaded", "isVisibleToUser", "planX", "planY", "projectId", "registryConfigId", "state", "stateHasBeenEditedSinceSync", "prefix", "number", "hubConfigDateTime", "isBravoTec", "contraSubcontractorCode"};

    private boolean bravoTec;
    private String contraSubcontractorCode;
    private String createdBy;
    private Date createdDate;
    private String currentEditorsName;
    private int currentStep;
    /**
     * Starts false and is reset to false by the Cursor constructor. Within this class only
     * setDirty changes it.
     */
    private boolean dirty = false;
    /**
     * Reference time for deciding which config fields this form sees. getVisibleFields compares
     * each field's created and last-updated times against it.
     */
    private Date hubConfigDateTime;
    private String hubFormId;
    private boolean hasBeenUploaded;
    private long id;
    private String prefix;
    private String number;
    /**
     * A value of -1 in either coordinate means the form has no pinpoint; see hasPinpointLocation.
     */
    private double planX;
    private double planY;
    private String projectId;
    private String registryConfigId;
    private String state;
    /**
     * Also set by setChanged. In edit mode it decides whether statusUpdate is sent.
     */
    private boolean stateHasBeenEditedSinceSync;
    private boolean visibleToUser;

    public WelsaZa() {

    }

    /**
     * Boolean columns are stored as integers and read as true only for exactly 1, so 0, 2 or -1
     * all read as false. Both dates are stored as epoch milliseconds.
     */
    public WelsaZa(Cursor c) {
        id = c.getLong(0);
        createdBy = c.getString(1);
        createdDate = new Date(c.getLong(2));
        currentEditorsName = c.getString(3);
        currentStep = c.getInt(4);
        hubFormId = c.getString(5);
        hasBeenUploaded = c.getInt(6) == 1;
        visibleToUser = c.getInt(7) == 1;
        planX = c.getDouble(8);
        planY = c.getDouble(9);
        projectId = c.getString(10);
        registryConfigId = c.getString(11);
        state = c.getString(12);
        stateHasBeenEditedSinceSync = c.getInt(13) == 1;
        this.prefix = c.getString(14);
        this.number = c.getString(15);
        this.dirty = false;
        this.hubConfigDateTime = new Date(c.getLong(16));
        this.bravoTec = (c.getInt(17) == 1);
        this.contraSubcontractorCode = c.getString(18);


    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public void setBravoTec(boolean bravoTec) {
        this.bravoTec = bravoTec;
    }

    public void setContraSubcontractorCode(String contraSubcontractorCode) {
        this.contraSubcontractorCode = contraSubcontractorCode;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setCurrentEditorsName(String currentEditorsName) {
        this.currentEditorsName = currentEditorsName;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setHasBeenUploaded(boolean hasBeenUploaded) {
        this.hasBeenUploaded = hasBeenUploaded;
    }

    public void setHubConfigDateTime(Date hubConfigDateTime) {
        this.hubConfigDateTime = hubConfigDateTime;
    }

    public void setHubFormId(String hubFormId) {
        this.hubFormId = hubFormId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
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

    public void setState(String state) {
        this.state = state;
    }

    public void setStateHasBeenEditedSinceSync(boolean stateHasBeenEditedSinceSync) {
        this.stateHasBeenEditedSinceSync = stateHasBeenEditedSinceSync;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    public void setChanged(boolean changed) { setStateHasBeenEditedSinceSync(changed); }

    public boolean isStateHasBeenEditedSinceSync() {
        return stateHasBeenEditedSinceSync;
    }

    /**
     * Returns an add dictionary for FormDictionaryTypeNew, an edit dictionary for
     * FormDictionaryTypeEdit, and null for any other mode. Both modes fetch field rows by this
     * form's local id, so id must match the stored row.
     */
    public NSDictionary toFormDictionary(Context context, RegistryDatabase db, FormDictionaryMode formDictionaryMode) {
        NSDictionary formDict = new NSDictionary();


        switch (formDictionaryMode) {
            case FormDictionaryTypeNew:
                // Optional keys below are left out entirely when unset rather than sent with an
                // empty value.
                formDict.put("mode","add");

                if (createdBy != null) {
                    formDict.put("createdBy", createdBy);
                }

                // Epoch zero counts as no date and is left out. createdDate is dereferenced with
                // no null check, so it must be set on this path.
                if (!createdDate.equals(new Date(0))) {
                    formDict.put("createdDate", new NSDate(createdDate));
                }

                if (currentEditorsName != null) {
                    formDict.put("currentEditorsName", currentEditorsName);
                }

                // Step 1 is never sent; currentStep appears only for other steps.
                if (currentStep != 1) {
                    formDict.put("currentStep", currentStep);
                }

                if (registryConfigId != null) {
                    // The registry config id goes out under the key formConfigDefId.
                    formDict.put("formConfigDefId", registryConfigId);
                }
                if (state != null) {
                    formDict.put("statusUpdate", state);
                }

                // bravoTec is always sent, as 1 or 0; the subcontractor code goes only with 1.
                if (bravoTec) {
                    formDict.put("bravoTec", 1);
                    if (contraSubcontractorCode != null) {
                        formDict.put("contraSubcontractorCode", contraSubcontractorCode);
                    }
                } else {
                    formDict.put("bravoTec", 0);
                }

                // Unlike createdDate, this date may be null. Both null and epoch zero cause it to
                // be left out.
                if (hubConfigDateTime != null && !hubConfigDateTime.equals(new Date(0))) {
                    formDict.put("hubConfigDateTime", new NSDate(hubConfigDateTime));
                }


                // Looked up by local id. With no location row nothing is sent, and each of the
                // four parts is sent only when non-null.
                FieldLocation location = db.findFormLocation(id);

                if (location != null) {
                    if (location.getLocationA() != null) {
                        formDict.put("locationA", location.getLocationA());
                    }
                    if (location.getLocationB() != null) {
                        formDict.put("locationB", location.getLocationB());
                    }
                    if (location.getLocationC() != null) {
                        formDict.put("locationC", location.getLocationC());
                    }
                    if (location.getLocationD() != null) {
                        formDict.put("locationD", location.getLocationD());
                    }
                }


                List<NSDictionary> fieldDictList = new ArrayList<>();

                // Field rows are fetched by this form's local id and processed in the order
                // returned.
                List<WelsaZaField> fields = db.getEditedDalroTraFormFields(id);

                for (int i = 0; i < fields.size(); i++) {
                    WelsaZaField field = fields.get(i);
                    // The form passes itself so the field can read form data while building its
                    // entry. A null result drops only that field, and the loop moves on.
                    NSDictionary fieldDict = field.buildUploadDictionary(context, db, formDictionaryMode, this);
                    if (fieldDict == null) {
                        // an error occurred in the creation of the field dict so skip here
                        continue;
                    }
                    int fieldTypeCode = field.getTypeCode();
                    // Types 10, 11, 13 and 19 become top-level keys of the form dictionary once
                    // their bookkeeping keys are removed; every other type is nested under
                    // fieldData. Because put replaces an existing key, a flattened key equal to
                    // one set above, such as statusUpdate, overwrites it, and a later flattened
                    // field overwrites an earlier one.
                    switch (fieldTypeCode) {
                        // Make these separate first-class form fields by removing fieldType etc.
                        case 10:
                        case 11:
                        case 13:
                        case 19:
                            // filter out extra fields we are passing.
                            NSDictionary filteredDict = new NSDictionary();
                            // Copying into a fresh dictionary leaves the field's own dictionary
                            // untouched while keys are removed.
                            filteredDict.putAll(fieldDict);
                            filteredDict.remove("fieldType");
                            filteredDict.remove("fieldId");
                            filteredDict.remove("fieldMode");
                            filteredDict.remove("defFieldConfigId");
                            filteredDict.remove("fieldType");

                            if (fieldTypeCode == 10) {

                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }

                            } else if (fieldTypeCode == 11) {
                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }

                            } else if (fieldTypeCode == 13) {
                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }
                            } else if (fieldTypeCode == 19) {
                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.get(key));
                                }
                            }
                            break;
                        default:
                            fieldDictList.add(fieldDict);

                    }

                }

                // fieldData is added only when at least one field was nested. If every field was
                // flattened or skipped, the key is absent.
                if (fieldDictList.size() > 0) {
                    formDict.put("fieldData", fieldDictList);
                }

                return formDict;
            // Edit mode sends hubFormId and leaves out createdBy, createdDate, hubConfigDateTime
            // and location, which only the add path sends.
            case FormDictionaryTypeEdit:

                CrashReporter.logEvent("DalroTraForm","_____________EDIT MODE_________ ");

                if (currentEditorsName != null) {
                    formDict.put("currentEditorsName", currentEditorsName);
                }

                if (currentStep != 1) {
                    formDict.put("currentStep", currentStep);
                }

                if (hubFormId != null) {
                    formDict.put("hubFormId", hubFormId);
                }

                if (registryConfigId != null) {
                    formDict.put("formConfigDefId", registryConfigId);
                }
                if (bravoTec) {
                    formDict.put("bravoTec", 1);
                    if (contraSubcontractorCode != null) {
                        formDict.put("contraSubcontractorCode", contraSubcontractorCode);
                    }
                } else {
                    formDict.put("bravoTec", 0);
                }


                // The state is re-sent only after a local edit since the last sync, and a null
                // state is never sent.
                if (stateHasBeenEditedSinceSync) {
                    if (state != null ) {
                        formDict.put("statusUpdate", state);
                    }
                }

                formDict.put("mode","edit");


                List<NSDictionary> fDictList = new ArrayList<>();

                List<WelsaZaField> vals = db.getEditedDalroTraFormFields(id);

                for (int i = 0; i < vals.size(); i++) {
                    WelsaZaField field = vals.get(i);
                    NSDictionary fieldDict = field.buildUploadDictionary(context, db, formDictionaryMode, this);
                    if (fieldDict == null) {
                        // an error occurred in the creation of the field Obj so skip here
                        continue;
                    }
                    int fieldTypeCode = field.getTypeCode();
                    // Same split as the add path: these four types are flattened into the form
                    // dictionary, and the rest are nested under fieldData.
                    switch (fieldTypeCode) {
                        case 10:
                        case 11:
                        case 13:
                        case 19:
                            // filter out extra fields we are passing.
                            NSDictionary filteredDict = new NSDictionary();
                            filteredDict.putAll(fieldDict);
                            filteredDict.remove("fieldType");
                            filteredDict.remove("fieldId");
                            filteredDict.remove("fieldMode");
                            filteredDict.remove("defFieldConfigId");
                            filteredDict.remove("fieldType");

                            if (fieldTypeCode == 10) {

                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }

                            } else if (fieldTypeCode == 11) {

                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }

                            } else if (fieldTypeCode == 13) {

                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.objectForKey(key));
                                }

                            } else if (fieldTypeCode == 19) {

                                for (String key : filteredDict.keySet()) {
                                    formDict.put(key, filteredDict.get(key));
                                }
                            }
                            break;
                        default:
                            fDictList.add(fieldDict);
                            break;
                    }
                }

                if (fDictList.size() > 0) {
                    //noinspection ConstantConditions
                    formDict.put("fieldData", fDictList);
                }


                return formDict;


            // Callers must expect null for any mode other than new or edit.
            default:
                return null;
        }
    }

    /**
     * Retrieves hub form field value from the supplied mapping
     *
     * @param configField the configField instance
     * @param data a map of supplied field to the actual import field object
     * @return the value for the field's type, or null if there is none
     */
    private Object resolveValue(Context context, Map<String, WelsaZaField> data, FormField configField) {

        // The type id is worked out before the null checks, so configField must be non-null even
        // when data is null.
        int fieldTypeId = FieldTypes.typeIdFromName(configField.getType());
        WelsaZaField formField;
	if (data == null) {
		return null;
	}

        // data is keyed by hubFieldId. With no entry for this config field there is no value,
        // whatever the type.
        formField = data.get(configField.getHubFieldId());

        if (formField == null) {
            return null;
        }

        // Here we modify or map the existing values
        switch (fieldTypeId) {

            // Types 1, 2, 3, 14 and 18 return the stored field object itself. Types 6, 7 and 8
            // return its string, int or double value, type 15 returns its list items, and any
            // other type returns null.
            case 1:
            case 2:
            case 3:
            case 14:
            case 18:
                return formField;

            case 6:
                return formField.getStringValue();

            case 7:
                return formField.getIntValue();

            case 8:
                return formField.getDoubleValue();

            case 15:

                // Returns the associated records.
                RegistryDatabase db = new RegistryDatabase(context);
                // Opens its own RegistryDatabase from the context and loads items by the field's
                // row id, not its hubFieldId.
                return db.loadHubFormFieldListItems(formField.getRowId());
            default:
                return null;
        }
    }


    // looks up the hubFieldId in the registry db for this field
    private WelsaZaField findFormField(Context context, String hubFieldId) {

        RegistryDatabase db = new RegistryDatabase(context);

        // A null id returns null before any query is made.
        if (hubFieldId == null) {
            return null;
        }

        // The lookup is scoped to this form's id, so a field with the same hubFieldId on another
        // form is never returned.
        WelsaZaField obj = db.getDalroTraFormField(this.id, hubFieldId);

        return obj;
    }

    /**
     * Returns null when everything passes. Otherwise it returns one entry per problem, each
     * starting with a newline and a dash, so errors A and B give "\n- A\n- B". Each field is
     * checked with its resolved value and its attachments.
     */
    public String getValidationErrors(Context context, List<FormField> fields, Map<String, WelsaZaField> data, ProjectForm form, FieldLocation location) {
        StringBuilder builder = new StringBuilder();

        for (FormField field : fields) {
            String error;

            Object value = resolveValue(context, data, field);
            List<Attachment> attachments = resolveAttachments(context, data, field);
            error = field.validateValue(context, value, attachments, true);

            // An empty string counts as no error, so a validator may signal success with either
            // null or "".
            if (error != null && error.length() > 0) {
                builder.append("\n- ");
                builder.append(error);
            }
        }

	// The pinpoint rule applies only before the first upload and only when the project form
	// requires it. It adds its message only when both coordinates are -1.
	if (!this.isHasBeenUploaded() && form.isMandatoryPinpoint()) {

		if (this.planX == -1 && this.planY == -1) {
                	builder.append("\n- You are required to set a Pinpoint Location for this EForm.\n");
        	}
	}

        if (builder.length() > 0) {
            return builder.toString();
        }

        return null;
    }

    /**
     * Builds the list a user sees. It loads the config fields of registryConfigId, applies
     * hubConfigs by row id and keeps fields that pass the date and status rule. When
     * showVisibleOnly is set it drops hidden fields. It then keeps one field per hubFieldId,
     * leaves out superseded fields whose replacement survived, and sorts by page and order.
     */
    public List<FormField> getVisibleFields(Context context, long registryConfigId, Map<Long, List<HubConfig>> hubConfigs, boolean showVisibleOnly) {
        RegistryDatabase registryDatabase = new RegistryDatabase(context);
        List<FormField> fields = registryDatabase.getDalroTraConfigFields(registryConfigId);

        Map<String,FormField> visibleFieldsMap = new HashMap<>();

        for (FormField field : fields) {

            // hubConfigs is keyed by the field's row id; a field with no entry is given null.
            field.setProperties(hubConfigs.get(field.getRowId()));

            boolean showField = false;

            int fieldStatus = field.getFieldStatus();

            // Both this form's hubConfigDateTime and the field's created time must be set, since
            // compareTo dereferences its argument.
            int compareToResult = field.getCreatedDateTime().compareTo(this.getHubConfigDateTime());

            // Hide non-special fields created since this form's config date, and non-current fields
            // unless they are superseded/deleted after that date
            if ((compareToResult >= 0 && !field.getHubFieldId().equals("special_signeeEnabled") && !field.getHubFieldId().equals("special_packageEnabled") && !field.getHubFieldId().equals("special_pinpointEnabled") && !field.getHubFieldId().equals("special_gpsCaptureEnabled")) ||
                    (fieldStatus != 1 && (fieldStatus != 2 && fieldStatus != 3 || field.getLastUpdatedDateTime().compareTo(this.getHubConfigDateTime()) <= 0))
                    ) {

                // Worked example with a form config time T. A current field (status 1) created an
                // hour before T shows. One created an hour after T is hidden unless its id is one
                // of the four special ids. A status 2 or 3 field created before T shows only if it
                // was last updated after T. Any status other than 1, 2 or 3 is always hidden.
                showField = false;
            } else {
                showField = true;
            }

            if (showField && showVisibleOnly) {
                // Hidden means the property is "yes" in any letter case; another value or a
                // missing property leaves the field shown.
                String hiddenString = field.getProperty("hidden");

                if (hiddenString != null) {
                    if (hiddenString.toLowerCase().equals("yes")) {
                        showField = false;
                    }
                }
            }

            if (showField) {
                // Keyed by hubFieldId, so when several kept fields share an id, the one met last
                // in load order wins.
                visibleFieldsMap.put(field.getHubFieldId(), field);
            }
        }

        List<FormField> fieldList = new ArrayList<>();

        for (FormField field : visibleFieldsMap.values()) {

            // A status 2 field appears only when the field whose hubFieldId equals its
            // fieldSupersededId did not survive the filters; otherwise that field appears in its
            // place.
            if (field.getFieldStatus() == 2) {
                // this is a superseded field (but we should show its superseding patch field (if it exists))
                FormField supersedingField = visibleFieldsMap.get(field.fieldSupersededId);
                if (supersedingField == null) {
                    fieldList.add(field);
                }

            } else {
                fieldList.add(field);
            }
        }

        // Sort the fields for display in ascending pageNumber and orderNum order.
        Collections.sort(fieldList, new Comparator<FormField>() {
            @Override
            public int compare(FormField hubConfig1, FormField hubConfig2) {
                // Orders by page number, then by order number within a page, so (page 1, order 5)
                // comes before (page 2, order 1). The HashMap gives no order of its own, so this
                // sort fixes the display order.
                int result = Integer.valueOf(hubConfig1.getPageNumber()).compareTo(Integer.valueOf(hubConfig2.getPageNumber()));
                if (result != 0) {
                    return result;
                } else {
                    return Integer.valueOf(hubConfig1.getOrderNum()).compareTo(Integer.valueOf(hubConfig2.getOrderNum()));
                }
            }
        });


        // Print deets on each field
        for (FormField field : fieldList) {

            // Logs each kept field's id, a status label and both timestamps; a status 2 field also
            // shows the id it points to.
            String status = "current";

            if (field.getFieldStatus() == 2) {
                status = "ss:" + field.fieldSupersededId;

            } else if (field.getFieldStatus() == 3) {
                status = "deleted";
            }

            CrashReporter.logEvent(TAG, "\n" + field.getHubFieldId() + "\n" + status + "\n" + field.createdDateTime + "\n"  + field.lastUpdatedDateTime );

        }

        return fieldList;
    }


    /**
     * Unlike getVisibleFields, this keeps every status-1 field with no config-date check and no
     * merging by hubFieldId, so two current fields sharing an id both appear. The hidden filter
     * and the page-then-order sort are the same.
     */
    public List<FormField> getFieldsForUpload(Context context, long registryConfigId, Map<Long, List<HubConfig>> hubConfigs, boolean showVisibleOnly) {
        RegistryDatabase registryDatabase = new RegistryDatabase(context);
        List<FormField> fieldsForUpload = registryDatabase.getDalroTraConfigFields(registryConfigId);


        List<FormField> fieldList = new ArrayList<>();

        for (FormField field : fieldsForUpload) {

            field.setProperties(hubConfigs.get(field.getRowId()));

            boolean showField = false;

            int fieldStatus = field.getFieldStatus();

            // only current fields are uploaded
            if (fieldStatus == 1) {
                showField = true;
            }

            if (showField && showVisibleOnly) {
                String hiddenString = field.getProperty("hidden");

                if (hiddenString != null) {
                    if (hiddenString.toLowerCase().equals("yes")) {
                        showField = false;
                    }
                }
            }

            if (showField) {
                fieldList.add(field);
            }
        }

        // Sort the fields for display in ascending pageNumber and orderNum order.
        Collections.sort(fieldList, new Comparator<FormField>() {
            @Override
            public int compare(FormField hubConfig1, FormField hubConfig2) {
                int result = Integer.valueOf(hubConfig1.getPageNumber()).compareTo(Integer.valueOf(hubConfig2.getPageNumber()));
                if (result != 0) {
                    return result;
                } else {
                    return Integer.valueOf(hubConfig1.getOrderNum()).compareTo(Integer.valueOf(hubConfig2.getOrderNum()));
                }
            }
        });


        // Print deets on each field
        for (FormField field : fieldList) {

            String status = "current";

            if (field.getFieldStatus() == 2) {
                status = "ss:" + field.fieldSupersededId;

            } else if (field.getFieldStatus() == 3) {
                status = "deleted";
            }

            CrashReporter.logEvent(TAG, "\n" + field.getHubFieldId() + "\n" + status + "\n" + field.createdDateTime + "\n"  + field.lastUpdatedDateTime );

        }

        return fieldList;
    }

    /**
     * Makes the stored value for hubFieldId on this form match hubFieldValue. A null value deletes
     * an existing row, a different value updates it, and a value with no row inserts one. A null
     * value with no row, or an equal value, causes no write.
     */
    public void syncField(Context context, String hubFieldValue, String hubFieldId) {
        WelsaZaField formField = findFormField(context, hubFieldId);
        RegistryDatabase db = new RegistryDatabase(context);
        if (hubFieldValue == null && formField != null) {
            // Remove the field
            db.deleteFormField(formField);
        } else if (hubFieldValue != null && formField != null) {
            // Update the field value if it needs to be changed
            if (!formField.getStringValue().equals(hubFieldValue)) {
                // Update the value
                db.updateFieldString(formField, hubFieldValue);
            }
        }else if (hubFieldValue != null && formField == null) {
            // Add new field
            db.insertDalroTraFormField(this, hubFieldValue, hubFieldId);
        }

    }

    /**
     * Keeps the slave field a copy of the master's display text, not its raw value. A missing
     * master deletes the slave, a changed text updates it, and a master with no slave inserts one
     * under slaveFieldId. If neither exists, nothing is written.
     */
    public void syncFieldPair(Context context, String masterFieldId, String slaveFieldId) {
        // Retrieve master and slave fields
        WelsaZaField masterField = findFormField(context, masterFieldId);
        WelsaZaField slaveField = findFormField(context, slaveFieldId);
        RegistryDatabase db = new RegistryDatabase(context);

        if (masterField == null && slaveField != null) {
            // Remove slave field
            db.deleteFormField(slaveField);
        } else if (masterField != null && slaveField != null) {
            // Both fields exist.
            // Update the slave value if it needs to be changed
            String masterDisplayText = masterField.getDisplayText(context);

            if (!slaveField.getStringValue().equals(masterDisplayText) ) {
                // Update slave value
                db.updateFieldString(slaveField, masterDisplayText);
            }
        } else if (masterField != null && slaveField == null) {
            // add new field value for master
            db.insertDalroTraFormField(this, masterField.getDisplayText(context),slaveFieldId);
        }

    }

    public String getContraSubcontractorCode() {
        return contraSubcontractorCode;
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

    public Date getHubConfigDateTime() {
        return hubConfigDateTime;
    }


    /**
     * Never returns null. With no data, no entry for the field's hubFieldId, or a null entry, the
     * result is an empty list. Otherwise attachments are found through loadAttachments using the
     * field's value or key.
     */
    public List<Attachment> resolveAttachments(Context context, Map<String, WelsaZaField> data, FormField configField) {
        List<Attachment> hubFormFileAttachments = new ArrayList<>();

        if (data != null && data.containsKey(configField.getHubFieldId())) {

            WelsaZaField welsaZaField = data.get(configField.getHubFieldId());

            if (welsaZaField != null) {
                String fieldKey = welsaZaField.getValueOrFieldKey();
                hubFormFileAttachments = loadAttachments(context, fieldKey);
            }
        }

        return hubFormFileAttachments;
    }

    public String getHubFormId() {
        return hubFormId;
    }

    /**
     * From every attachment map stored for this form's projectId and hubFormId, collects the entry
     * under "__attachments__" followed by fieldKey; fieldKey "photo" matches
     * "__attachments__photo". A null fieldKey skips the database and returns an empty list, and
     * maps without the key add nothing.
     */
    public List<Attachment> loadAttachments(Context context, String fieldKey) {
        List<Attachment> hubFormFileAttachments = new ArrayList<Attachment>();
        if (fieldKey != null) {
            // Note: attachments are keyed by '__attachments__' + fieldKeyName

            String key = "__attachments__" + fieldKey;

            RegistryDatabase database = new RegistryDatabase(context);
            List<Map<String, Attachment>> attachments = database.getHubFormFileAttachments(this.getProjectId(), this.getHubFormId());

            if (attachments != null && attachments.size() > 0) {
                for (Map<String, Attachment> map : attachments) {
                    if (map.get(key) != null) {

                        Attachment attachment = map.get(key);
                        hubFormFileAttachments.add(attachment);
                    }
                }
            }
        }
        return hubFormFileAttachments;
    }

    public long getId() {
        return id;
    }


    public String getNumber() {
        return number;
    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }


    public String getPrefix() {
        return prefix;
    }

    public String getProjectId() {
        return projectId;
    }


    public String getRegistryConfigId() {
        return registryConfigId;
    }


    public String getState() {
        return state;
    }

    /**
     * Plain concatenation: prefix "NC" and number "12" give "NC12", and a null part becomes the
     * text "null".
     */
    public String getFormNumber() {
        return  this.getPrefix() + this.getNumber();
    }

    public boolean isHasBeenUploaded() {
        return hasBeenUploaded;
    }

    /**
     * Either coordinate at -1 counts as no pinpoint, so (-1, 40.5) returns false and only two
     * non-(-1) values return true.
     */
    public boolean hasPinpointLocation() {
        if (planX == -1 || planY == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isBravoTec() {
        return bravoTec;
    }

    public boolean isDirty() {
        return dirty;
    }
    
}
