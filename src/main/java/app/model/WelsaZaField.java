/*
 * Models one form field: its value spread over type-specific columns, its sync ids and flags, and
 * the string typeOfField that decides which column holds the value. getValue turns these into one
 * typed object, looking up signee, package, list and signature data through RegistryDatabase.
 * isMissingValue, formatValue and getDisplayText all start from that object. buildUploadParams
 * builds an NSDictionary of upload parameters, chosen by the numeric FieldTypes code and the add
 * or edit mode. Reading a signature value can write fieldDate to the database, and typeOfField
 * must be set first, since a switch on a null String throws.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;

import app.database.RegistryDatabase;
import app.form.FlaggedDate;
import app.form.FormDictionaryItem;
import app.form.FormDictionaryMode;
import app.form.GpsValue;
import app.form.PinpointValue;
import com.dd.plist.NSDate;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** An object of this type models a field of a form.
 */
public class WelsaZaField implements Serializable {

    /**
     * Column order matches the positional reads in WelsaZaField(Cursor), so a query with this
     * projection lines up with indexes 0 to 18. Reorder both together or neither.
     */
    public static final String[] FIELD_COLUMNS = new String[] {
            "_id", "welsaZa", "fieldBool", "fieldDate", "fieldDouble",
            "fieldGpsAlt", "fieldGpsHAcc", "fieldGpsLat", "fieldGpsLon",
            "fieldGpsVAcc", "fieldInt", "fieldListAsString",
            "fieldPlanX", "fieldPlanY", "fieldString", "fieldValueId",
            "hasBeenEditedSinceSync", "registryFieldId",
            "typeOfField"};

    /**
     * Filled from cursor indexes 0 and 1. welsaZaId keys the list-item lookup, and registryFieldId
     * keys the signee, package and WelsaZa lookups.
     */
    private long welsaZaId, registryFieldId;
    /**
     * uploadPending is not among the cursor columns. The cursor constructor resets it to false,
     * and only the setter changes it.
     */
    private boolean fieldBool, uploadPending = false;
    /**
     * In edit mode, buildUploadParams returns null when this is false.
     */
    private boolean editedSinceSync;

    // Default value of 0 will indicate not set
    private Date fieldDate;
    /**
     * The GPS parts are stored separately, and getValue bundles all five into one GpsValue.
     */
    private double fieldDouble, fieldGpsAlt, fieldGpsHAcc, fieldGpsLat, fieldGpsLon,fieldGpsVAcc;
    private int fieldInt;

    /**
     * Stored and returned as given. getValue and buildUploadParams read list items from their own
     * rows instead of this string.
     */
    private String fieldListAsString;
    /** Pinpoint coordinates, relative to plan. */
    private double fieldPlanX, fieldPlanY;
    private String fieldString;
    private String fieldValueId,  //webApp id of value (if submitted to server)
            defFieldConfigId,  //webApp id of field config
            typeOfField;

    /**
     * Decides whether a getValue result counts as blank. Null is always missing. For string,
     * signee and subcontractor, a String that is only whitespace is also missing. A package item
     * is missing when both code and description are null or empty, a list when it has no entries,
     * and a signature when its FlaggedDate is not flagged. Any other non-null value, such as a
     * Boolean, number or GpsValue, is never missing.
     */
    private Boolean isMissingValue(Object value) {
        if (value == null) return true;
        if (typeOfField.equals("string") ||
                typeOfField.equals("signee") ||
                typeOfField.equals("subcontractor")) {
            if (value instanceof String) {
                if (((String) value).trim().length() == 0) return true;
            }
            return false;
        }
        switch (typeOfField) {
            case "package":
                if (value instanceof FormDictionaryItem) {
                    FormDictionaryItem item = (FormDictionaryItem) value;
                    if ((item.getCode() == null || item.getCode().length() == 0)
                            &&
                            (item.getDescription() == null ||
                                    item.getDescription().length() == 0)) {
                        return true;
                    }
                }
                break;
            case "list":
                if (value instanceof ArrayList<?>) {
                    if (((ArrayList<?>) value).size() == 0) return true;
                }
                break;
            case "signature":
                if (value instanceof FlaggedDate) {
                    FlaggedDate flaggedDate = (FlaggedDate) value;
                    if (!flaggedDate.isFlagged()) return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds the typed value for typeOfField. Primitive types give a boxed Boolean, Double or
     * Integer, string and subcontractor give the String, and the date types give a Date. A list
     * gives an ArrayList of item texts, a signature a FlaggedDate, a package a FormDictionaryItem,
     * and gps or pinpoint their value objects. The result is null for an unknown type, a null date
     * or a missing looked-up row.
     */
    private Object getValue(Context context) {
        Object theValue = null;
        // A new database helper is made on every call, even for types that need no lookup.
        RegistryDatabase db = new RegistryDatabase(context);
        WelsaZa welsaZa;
        switch (typeOfField) {
            case "boolean":
                theValue = fieldBool;
                break;
            case "decimal":
                theValue = fieldDouble;
                break;
            case "int":
                theValue = fieldInt;
                break;
            case "string":
            case "subcontractor":
                theValue = fieldString;
                break;
            case "signee":
                // Signee and package rows are looked up by registryFieldId. The list items below
                // use welsaZaId.
                WelsaZaSignee signee = db.getFormSignee(registryFieldId);
                if (signee != null) {
                    theValue = signee.getSignee();
                }
                break;
            case "date":
            case "time":
            case "datetime":
                theValue = fieldDate;
                break;
            case "list":
                // Null texts are dropped. With no rows the value is an empty list, which
                // isMissingValue treats as blank.
                List<FieldListItem> fieldListItems = db.getWelsaZaFieldListItems(welsaZaId);
                ArrayList<String> fieldList = new ArrayList<>();
                for (FieldListItem listItem: fieldListItems) {
                    if (listItem.getItemText() != null) {
                        fieldList.add(listItem.getItemText());
                    }
                }
                theValue = fieldList;
                break;
            case "signature":
                // With no WelsaZa row the value stays null, and neither the date nor the file is
                // checked.
                welsaZa = db.getWelsaZa(registryFieldId);
                if (welsaZa == null) {
                    break;
                }
                FlaggedDate flaggedDate = new FlaggedDate();
                // The date and the flag both come from the same signature PNG: the date may be
                // taken from the file's modification time, and the flag is whether the file
                // exists.
                flaggedDate.setDate(getSignatureDate(
                        context,
                        db,
                        welsaZa.getProjectId(),
                        welsaZa.getRegistryTypeId(),
                        welsaZa.getFormId()));
                flaggedDate.setFlagged(hasSignatureFile(
                        context,
                        db,
                        welsaZa.getProjectId(),
                        welsaZa.getRegistryTypeId(),
                        welsaZa.getFormId()));
                theValue = flaggedDate;
                break;
            case "package":
                // Package field type is always used to represent a subcontractor code and a package code
                WelsaZaPackage rfp = db.getWelsaZaPackage(registryFieldId);
                welsaZa = db.getWelsaZa(registryFieldId);
                // Both the package row and the WelsaZa row must exist, and the item's key is the
                // WelsaZa's project id.
                if (rfp != null && welsaZa != null) {
                    FormDictionaryItem item = new FormDictionaryItem();
                    item.setCode(rfp.getSubcontractorCode()); // Subcontractor code
                    item.setDescription(rfp.getPackageCode()); // Package code
                    item.setKey(welsaZa.getProjectId());
                    theValue = item;
                }
                break;
            // Always produces an object, so a GPS value is never missing, even when every part is
            // zero.
            case "gps":
                GpsValue gpsValue = new GpsValue();
                gpsValue.setAltitude(fieldGpsAlt);
                gpsValue.setVerticalAccuracy(fieldGpsVAcc);
                gpsValue.setHorizontalAccuracy(fieldGpsHAcc);
                gpsValue.setLongitude(fieldGpsLon);
                gpsValue.setLatitude(fieldGpsLat);
                theValue = gpsValue;
                break;
            case "pinpoint":
                // Both coordinates must be non-zero, so x=120.5 with y=0 gives null, which
                // displays as "-".
                if (fieldPlanX != 0 && fieldPlanY != 0) {
                    PinpointValue pv = new PinpointValue();
                    pv.setX(fieldPlanX);
                    pv.setY(fieldPlanY);
                    theValue = pv;
                }
                break;
        }
        return theValue;
    }

    /**
     * Runs getValue and formats the result for typeOfField.
     */
    private String getDisplayValue(Context context) { return formatValue(context, getValue(context), typeOfField); }

    /**
     * Returns whether the signature PNG exists on disk. When it does not and fieldDate is set, the
     * fieldDate column is written as null through the database, and the in-memory fieldDate is
     * left as it is.
     */
    private boolean hasSignatureFile(Context context,
                                     RegistryDatabase db,
                                     String projectId,
                                     String registryTypeId,
                                     String formId) {
        File signatureFile = getSignatureFile(context, projectId, registryTypeId, formId);
        if ((signatureFile != null) && signatureFile.exists()) {
            return signatureFile.exists();
        } else {
            if (fieldDate != null) {
                db.updateWelsaZaField(this, null, "fieldDate");
            }
            return false;
        }
    }

    /**
     * Returns fieldDate, first filling it from the signature file's last-modified time when it is
     * null or the epoch and the file exists. The in-memory date changes only when the database
     * update reports at least one row, so object and row stay in step.
     */
    private Date getSignatureDate(Context context,
                                  RegistryDatabase db,
                                  String projectId,
                                  String registryTypeId,
                                  String formId) {
        if ((fieldDate == null) ||
                fieldDate.equals(new Date(0))) {
            File signatureFile = getSignatureFile(context, projectId, registryTypeId, formId);
            if ((signatureFile != null) && signatureFile.exists()) {
                if (db.updateWelsaZaField(this,
                        new Date(signatureFile.lastModified()),
                        "fieldDate") > 0) {
                    fieldDate = new Date(signatureFile.lastModified());
                }
            }
        }
        return fieldDate;
    }

    /**
     * Builds signature-project-registryType-form-id.png, using fieldValueId when set and
     * defFieldConfigId otherwise. For example, p1, r2, f3 and value id v4 give
     * "signature-p1-r2-f3-v4.png".
     */
    private String buildSignatureFileName(String projectId,
                                          String registryTypeId,
                                          String formId) {
        final String delim = "-";
        StringBuilder sb = new StringBuilder();
        sb.append("signature");
        sb.append(delim);
        sb.append(projectId);
        sb.append(delim);
        sb.append(registryTypeId);
        sb.append(delim);
        sb.append(formId);
        sb.append(delim);
        if (fieldValueId != null) {
            sb.append(fieldValueId);
        } else {
            sb.append(defFieldConfigId);
        }
        sb.append(".png");
        return sb.toString();
    }

    /**
     * Chooses a format by the value's class first and by typeOfField second, so a String is
     * returned as is whatever the type. Dates get a date-only pattern for date, time-only for
     * time, and both for any other type. Anything unmatched, including null and an unflagged
     * signature, becomes "-".
     */
    private String formatValue(Context context, Object value, String typeOfField) {
        if (value instanceof String) {
            return (String)value;
        } else if (value instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat();
            if (typeOfField.equals("date")) {
                sdf.applyPattern("dd/MM/yyy");
            } else if (typeOfField.equals("time")) {
                sdf.applyPattern("HH:mm");
            } else {
                sdf.applyPattern("dd/MM/yyy, HH:mm");
            }
            return sdf.format(value);
        } else if (typeOfField.equals("boolean")) {
            if ((Boolean) value) {
                return "Yes";
            } else {
                return "No";
            }
        } else if (typeOfField.equals("int") || typeOfField.equals("decimal")) {
            return String.valueOf(value);
        } else if (value instanceof FlaggedDate) {
            FlaggedDate flaggedDate = (FlaggedDate)value;
            if (flaggedDate.isFlagged()) {
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern("dd/MM/yyy, HH:mm.ss");
                return "Signature" +
                        " - signed " +
                        sdf.format(flaggedDate.getDate());
            }
        } else if (value instanceof GpsValue) {
            GpsValue gpsValue = (GpsValue)value;
            // Allows up to six fraction digits and drops trailing zeros, so a latitude of
            // -33.8688197 prints as -33.86882.
            NumberFormat nf = new DecimalFormat("#.######");
            String latString = nf.format(gpsValue.getLatitude()), lonString = nf.format(gpsValue.getLongitude());
            if (latString == null) {
                latString = "0";
            }
            if (lonString == null) {
                lonString = "0";
            }
            return "Lat.: " + latString + ", Lon.: " + lonString;
        } else if (value instanceof PinpointValue) {
            PinpointValue pinpointValue = (PinpointValue)value;
            NumberFormat nf = new DecimalFormat("#.######");
            String xString = nf.format(pinpointValue.getX()), yString = nf.format(pinpointValue.getY());
            if (xString == null) {
                xString = "-1";
            }
            if (yString == null) {
                yString = "-1";
            }
            return "X: " + xString + ", Y: " + yString;
        } else if (value instanceof FormDictionaryItem) {
            return ((FormDictionaryItem)value).describeWithCodes(context);
        } else if (value instanceof List && typeOfField.equals("list")) {
            List<String> theList = (List)value;
            Collections.sort(theList, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
            StringBuilder sb = new StringBuilder();
            for (String theString : theList) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(theString);
            }
            return sb.toString();
        }
        return "-";
    }

    public void setFieldBool(boolean value) { fieldBool = value; }

    public void setFieldDate(Date date) { fieldDate = date; }

    public void setFieldDouble(double value) { fieldDouble = value; }

    public void setFieldGpsAlt(double alt) { fieldGpsAlt = alt; }

    public void setFieldGpsHAcc(double level) { fieldGpsHAcc = level; }

    public void setFieldGpsLat(double lat) { fieldGpsLat = lat; }

    public void setFieldGpsLon(double lon) { fieldGpsLon = lon; }

    public void setFieldGpsVAcc(double level) { fieldGpsVAcc = level; }

    public void setFieldInt(int value) { fieldInt = value; }

    public void setFieldListAsString(String value) { fieldListAsString = value; }

    public void setFieldPlanX(double x) { fieldPlanX = x; }

    public void setFieldPlanY(double y) { fieldPlanY = y; }

    public void setFieldString(String value) { fieldString = value; }

    public void setFieldValueId(String id) { fieldValueId = id; }

    public void setEditedSinceSync(boolean value) { editedSinceSync = value; }

    public void setWelsaZaId(long id) { welsaZaId = id; }

    public void setUploadPending(boolean value) { uploadPending = value; }

    public void setDefFieldConfigId(String id) { defFieldConfigId = id; }

    public void setRegistryFieldId(long id) {
        registryFieldId = id;
    }

    public void setTypeOfField(String type) { typeOfField = type; }

    /**
     * Maps typeOfField to the numeric code that buildUploadParams switches on, using the mapping
     * in FieldTypes.
     */
    public int getTypeCode() {
        return FieldTypes.typeIdFromName(typeOfField);
    }

    /** Builds the JSON parameters that are needed to synchronize this field. Includes:
     * fieldId (when the field already has a value id)
     * value (unless field is blank)
     * fieldMode (add or edit)
     * @param context App context
     * @param db The app's local database
     * @param fieldDictionaryMode The mode of the field
     * @param welsaZa The associated form, used to get the project id, registry type id
     *                     and form id as needed
     * @return List of parameters (JSON), ready for uploading, or null when nothing is to be uploaded
     */
    public NSDictionary buildUploadParams(Context context,
                                        RegistryDatabase db, FormDictionaryMode fieldDictionaryMode,
                                        WelsaZa welsaZa) {

        CrashReporter.logEvent("WelsaZaField", "_____________uploadFieldDictionary()______________  " + fieldDictionaryMode);
        // Edit mode with no local edits returns before any parameters are built or the database is
        // read.
        if ((fieldDictionaryMode == FormDictionaryMode.FormDictionaryTypeEdit) &&
                (!editedSinceSync)) {
            return null;
        }
        NSDictionary params = new NSDictionary();
        switch (fieldDictionaryMode) {
            case FormDictionaryTypeEdit:
                if (!editedSinceSync) {
                    return null;
                }
                // The server id is sent only for fields the server already knows.
                if (fieldValueId != null) {
                    params.put("fieldId", fieldValueId);
                }
                // getValue runs here, so for signatures this check can also write fieldDate to the
                // database.
                boolean isMissingValue = isMissingValue(getValue(context));
                // A field with a server id is always sent with fieldMode edit, whether or not its
                // value is blank.
                if (fieldValueId != null) {
                    if (isMissingValue) {
                        params.put("fieldMode", "edit");
                    } else {
                        params.put("fieldMode", "edit");
                    }
                } else {
                    // No server id and a blank value leave nothing to add, so no parameters are
                    // returned.
                    if (isMissingValue) {
                        return null;
                    } else {
                        //pass through to build the field (CASE NEW below)
                    }
                }
            // Edit mode falls into this case with no break, so edits and new fields share the
            // value-building code below, and the fieldId and fieldMode set above are kept.
            case FormDictionaryTypeNew:
                CrashReporter.logEvent("WelsaZaField", "_____________CASE NEW______________  " + fieldValueId);
                // Only fields without a server id are marked add, so an edit that reaches here
                // keeps edit.
                if (fieldValueId == null || fieldValueId.length() == 0) {
                    params.put("fieldMode", "add");
                }
                params.put("defFieldConfigId", defFieldConfigId);
                int typeCode = getTypeCode();
                // The type is sent in the code form that FieldTypes derives from the numeric id.
                params.put("fieldType", FieldTypes.typeIdToCode(typeCode));
                // Each code writes its value under its own keys. A code not listed here adds no
                // value, leaving only the mode, config id and type.
                switch (typeCode) {
                    case 1:  // Fall through
                    case 2:  // Fall through
                    case 3:
                        // Codes 1 to 3 send fieldDate as an NSDate, skipping both null and the
                        // epoch.
                        if (fieldDate != null && !fieldDate.equals(new Date(0))) {
                            params.put("value", new NSDate(fieldDate));
                        }
                        break;
                    case 6:
                        if (fieldString != null) {
                            params.put("value", fieldString);
                        }
                        break;
                    case 7:
                        // Codes 7, 8 and 18 always send their primitive, so zero or false goes out
                        // as a real value.
                        params.put("value", fieldInt);
                        break;
                    case 8:
                        params.put("value", fieldDouble);
                        break;
                    case 10:
                        // Each GPS key is sent only when its part is non-zero, so a part of
                        // exactly 0 is left out.
                        if (fieldGpsAlt != 0)
                            params.put("gpsAlt", fieldGpsAlt);

                        if (fieldGpsHAcc != 0)
                            params.put("gpsHAcc", fieldGpsHAcc);

                        if (fieldGpsLat != 0)
                            params.put("gpsLat", fieldGpsLat);

                        if (fieldGpsLon != 0)
                            params.put("gpsLon", fieldGpsLon);

                        if (fieldGpsVAcc != 0)
                            params.put("gpsVAcc", fieldGpsVAcc);
                        break;
                    case 11:
                        // Code 11 sends the package and subcontractor codes from the row keyed by
                        // registryFieldId. Code 12 below reads the same row but sends only the
                        // subcontractor code. A missing row or a null code leaves that key out.
                        WelsaZaPackage rfp = db.getWelsaZaPackage(registryFieldId);
                        if (rfp != null) {
                            if (rfp.getPackageCode() != null) {
                                params.put("packageCode", rfp.getPackageCode());
                            }
                            if (rfp.getSubcontractorCode() != null) {
                                params.put("subbieCode", rfp.getSubcontractorCode());
                            }
                        }
                        break;
                    case 12:
                        WelsaZaPackage ffield = db.getWelsaZaPackage(registryFieldId);
                        if (ffield != null) {
                            if (ffield.getSubcontractorCode() != null) {
                                params.put("subbieCode", ffield.getSubcontractorCode());
                            }
                        }
                        break;
                    case 13:
                        // The signee name comes from its own row, keyed by registryFieldId, and a
                        // missing row or name adds nothing.
                        WelsaZaSignee signee = db.getFormSignee(registryFieldId);
                        if (signee != null) {
                            if (signee.getSignee() != null) {
                                params.put("signee", signee.getSignee());
                            }
                        }
                        break;
                    case 14:
                        // welsaZa must be non-null here, as its ids name the file. A missing file
                        // sends nothing. If reading the bytes fails, the stack trace is printed
                        // and neither the image nor the date is added.
                        File signatureFile = getSignatureFile(
                                context, welsaZa.getProjectId(), welsaZa.getRegistryTypeId(),
                                welsaZa.getFormId());
                        if ((signatureFile != null) && signatureFile.exists()) {
                            try {
                                params.put("signatureImage", new NSData(signatureFile));
                                if (fieldDate != null) {
                                    params.put("signatureDate", new NSDate(fieldDate));
                                }
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 15:
                        // List items are read by welsaZaId with null texts dropped, and with no
                        // rows the valueList key is left out.
                        List<FieldListItem> listItems = db.getWelsaZaFieldListItems(welsaZaId);
                        if (listItems != null && listItems.size() > 0) {
                            ArrayList<String> listValues = new ArrayList<>(listItems.size());
                            for (FieldListItem fli: listItems) {
                                if (fli.getItemText() != null) {
                                    listValues.add(fli.getItemText());
                                }
                            }
                            params.put("valueList", listValues);
                            listValues.clear();
                        }
                        break;
                    case 18:
                        params.put("value", fieldBool);
                        break;
                    case 19:
                        // The same non-zero rule as in getValue decides whether the pinpoint is
                        // sent.
                        if (fieldPlanX != 0 && fieldPlanY != 0) {
                            params.put("planX", fieldPlanX);
                            params.put("planY", fieldPlanY);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Any other mode adds nothing, so an empty dictionary is returned, not null.
            default:
                break;
        }
        return params;
    }

    public Date getFieldDate() {
        return fieldDate;
    }

    public double getFieldDouble() {
        return  fieldDouble;
    }

    public double getFieldGpsAlt() {
        return fieldGpsAlt;
    }

    public double getFieldGpsHAcc() {
        return fieldGpsHAcc;
    }

    public double getFieldGpsLat() {
        return fieldGpsLat;
    }

    public double getFieldGpsLon() {
        return fieldGpsLon;
    }

    public double getFieldGpsVAcc() { return fieldGpsVAcc; }

    public int getFieldInt() {
        return  fieldInt;
    }

    public String getFieldListAsString() { return fieldListAsString; }

    public double getFieldPlanX() { return fieldPlanX; }

    public double getFieldPlanY() { return fieldPlanY; }

    public String getFieldString() {
        return  fieldString;
    }

    public String getFieldValueId() {
        return fieldValueId;
    }

    public long getWelsaZaId() {
        return welsaZaId;
    }

    public String getDefFieldConfigId() { return defFieldConfigId; }

    public long getRegistryFieldId() {
        return registryFieldId;
    }

    /**
     * Builds a path inside the app's signatures directory, or returns null when FileUtils gives no
     * directory. The file need not exist, so callers check exists().
     */
    public File getSignatureFile(Context c,
                                 String projectId,
                                 String registryTypeId,
                                 String formId) {
        String signatureFileName = buildSignatureFileName(
                projectId,
                registryTypeId,
                formId);
        if (signatureFileName.equals("")) {
            return null;
        }
        File sigDir = FileUtils.getEformSignaturesDir(c);
        if (sigDir == null) {
            return null;
        }
        return new File(sigDir.getPath() + File.separator + signatureFileName);
    }

    public String getTypeOfField() {
        return typeOfField;
    }

    /**
     * A package value is shown through FormDictionaryItem.summarize, and every other value goes
     * through formatValue. For those other values, getValue runs a second time inside
     * getDisplayValue and repeats its database lookups.
     */
    public String getDisplayText(Context context) {
        Object theValue = getValue(context);
        if (theValue != null && theValue.getClass().equals(FormDictionaryItem.class)) {
            return ((FormDictionaryItem)theValue).summarize(context);
        } else { return getDisplayValue(context); }
    }

    public boolean isFieldBool() {
        return fieldBool;
    }

    public boolean isEditedSinceSync() { return editedSinceSync; }

    public boolean isUploadPending() { return uploadPending; }

    public WelsaZaField() { }

    /**
     * Reads by position in FIELD_COLUMNS order: index 0 fills welsaZaId, 1 registryFieldId, 17
     * defFieldConfigId and 18 typeOfField. The projection must keep this order.
     */
    public WelsaZaField(Cursor c) {
        welsaZaId = c.getLong(0);
        registryFieldId = c.getLong(1);
        fieldBool = (c.getInt(2) == 1);
        // fieldDate is never null after this, and a stored 0 gives the epoch, which the signature
        // and upload code skip like null.
        fieldDate = new Date(c.getLong(3));
        fieldDouble = c.getDouble(4);
        fieldGpsAlt = c.getDouble(5);
        fieldGpsHAcc = c.getDouble(6);
        fieldGpsLat = c.getDouble(7);
        fieldGpsLon = c.getDouble(8);
        fieldGpsVAcc = c.getDouble(9);
        fieldInt = c.getInt(10);
        fieldListAsString = c.getString(11);
        fieldPlanX = c.getDouble(12);
        fieldPlanY = c.getDouble(13);
        fieldString = c.getString(14);
        fieldValueId = c.getString(15);
        editedSinceSync = (c.getInt(16) == 1);
        defFieldConfigId = c.getString(17);
        typeOfField = c.getString(18);
        uploadPending = false;
    }

    /**
     * Sets only the server value id, the WelsaZa id and the edited flag, which is true only for 1.
     * typeOfField stays null, so it must be set before the value, display or upload methods run.
     */
    public WelsaZaField(String fieldValueId, long welsaZaId, int isEdited) {
        this.fieldValueId = fieldValueId;
        this.welsaZaId = welsaZaId;
        this.editedSinceSync = isEdited == 1 ? true : false;
    }

}
