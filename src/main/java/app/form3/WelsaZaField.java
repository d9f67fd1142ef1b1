/*
 * Holds one form field's value in a set of typed slots (flag, date, number, integer, GPS reading,
 * plan point, text, list text) and uses the fieldType name to decide which slot, or which related
 * database row, carries the value. getValue assembles that into one value object. isValueEmpty
 * judges that object, formatValue and getDisplayText turn it into text, and
 * buildUploadDictionary's edit mode uses it to skip empty additions. buildUploadDictionary also
 * writes the type-specific entries of a property-list dictionary for sending. Signature fields
 * keep their image as a PNG on disk, named from the parent form's ids, and reading a signature
 * value can write its date back to the database.
 */
package app.form3;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.database.RegistryDatabase;
import com.dd.plist.NSDate;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import app.form.FormDictionaryItem;
import app.form.FormDictionaryMode;
import app.form.FlaggedDate;
import app.form.GpsValue;
import app.form.PinpointValue;
import app.util.CrashReporter;
import app.util.FieldTypes;
import app.util.FileUtils;

public class WelsaZaField implements Serializable {

    /**
     * Order must match the cursor indices in WelsaZaField(Cursor). Inserting or reordering a
     * name here shifts every value read after it.
     */
    public  static final String[] COLUMNS = {
        "_id",
        "dalroTraForm",
        "fieldBool",
        "fieldDate",
        "fieldDouble",
        "fieldGpsAlt",
        "fieldGpsHAcc",
        "fieldGpsLat",
        "fieldGpsLon",
        "fieldGpsVAcc",
        "fieldInt",
        "fieldListAsString",
        "fieldPlanX",
        "fieldPlanY",
        "fieldString",
        "fieldValueId",
        "hasBeenEditedSinceSync",
        "registryFieldId",
        "typeOfField"
    };

    /**
     * Local database row id; list items for this field are loaded by it.
     */
    private long rowId;
    private boolean boolValue;
    /**
     * A date of exactly 0 ms since the epoch is treated as unset by loadSignatureDate and by the
     * date entries of the upload dictionary.
     */
    private Date date;
    /**
     * Null or empty makes the upload carry fieldMode "add"; when set, it is sent as fieldId in
     * edit mode and takes the place of registryFieldId in the signature file name.
     */
    private String valueId;
    private double doubleValue;
    private double gpsAltitude;
    private double gpsHorizontalAccuracy;
    private double gpsLatitude;
    private double gpsLongitude;
    private double gpsVerticalAccuracy;
    private int intValue;
    private String listAsString;
    private double planX;
    private double planY;
    private String stringValue;
    /**
     * When false, buildUploadDictionary in edit mode returns null at once.
     */
    private boolean hasBeenEditedSinceSync;
    /**
     * Row id of the parent form; the package, signee and parent-form lookups use it instead of
     * rowId.
     */
    private long dalroTraFormId;
    private String registryFieldId;
    /**
     * Type name such as "gps", "list" or "signature". getValue switches on it and isValueEmpty
     * calls equals on it for any non-null value, so it must be set before either is used.
     */
    private String fieldType;
    /**
     * Never read from the database: it starts false, the cursor constructor sets it false again,
     * and only setUploaded changes it.
     */
    private boolean uploaded = false;
    /** Set on a field built in the editor and not yet saved to the database. */
    private boolean inMemoryOnly;

    /**
     * Leaves every slot at its default and fieldType null; setters must fill them before the value
     * is read.
     */
    public WelsaZaField() {

    }

    /**
     * Returns true when the signature PNG exists. Otherwise, if date is non-null, it asks the
     * database to write null to this field's fieldDate column and returns false. This method does
     * not itself reset the date field, so memory can still hold the old date.
     */
    private boolean hasSignatureFile(Context context, RegistryDatabase database, String projectId, String registryConfigId, String hubFormId) {
        File file = getSignatureFile(context, projectId, registryConfigId, hubFormId);
        if (file != null && file.exists()) {
            return file.exists();
        } else {
            if (date != null) {
                database.updateFieldValue(this, null, "fieldDate");
            }
            return false;
        }
    }

    /**
     * Fills a date that is null or exactly epoch 0 from the signature file's last-modified time.
     * The database row is updated first, and the date field is set only when the update reports
     * more than zero, so a failed write also leaves memory unchanged. A date already set, or a
     * missing file, is returned as it was.
     */
    private Date loadSignatureDate(Context context, RegistryDatabase database, String projectId, String registryConfigId, String hubFormId) {
        if (date == null || date.equals(new Date(0))) {
            File file = getSignatureFile(context, projectId, registryConfigId, hubFormId);
            if (file != null && file.exists()) {
                long result = database.updateFieldValue(this, new Date(file.lastModified()), "fieldDate");
                if (result > 0) {
                    date = new Date(file.lastModified());
                }
            }
        }
        return date;
    }

    /**
     * Example: project "p1", config "c2", hub form "h3" and valueId "v4" give
     * "signature-p1-c2-h3-v4.png"; with a null valueId the registry field id takes its place.
     * Because valueId wins, assigning one changes the file this field looks for. Null parts are
     * appended as the text "null".
     */
    private String buildSignatureFileName(String projectId, String registryConfigId, String hubFormId) {
        StringBuilder builder = new StringBuilder();

        builder.append("signature-");
        builder.append(projectId);
        builder.append("-");
        builder.append(registryConfigId);
        builder.append("-");
        builder.append(hubFormId);
        builder.append("-");

        if (valueId != null) {
            builder.append(valueId);
        }
        else {
            builder.append(registryFieldId);
        }

        builder.append(".png");
        return builder.toString();
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public boolean isInMemoryOnly() {
        return inMemoryOnly;
    }

    public void setInMemoryOnly(boolean inMemoryOnly) {
        this.inMemoryOnly = inMemoryOnly;
    }

    /**
     * Null is always empty. For the text types, a String of only whitespace is empty; for "list",
     * an empty ArrayList; for "package", a FormDictionaryItem whose code and description are each
     * null or empty; for "signature", a FlaggedDate that is not flagged. Other values, including
     * false and 0 for flag and number types, are not empty, and a value of an unexpected class is
     * never judged empty. Returns a boxed Boolean.
     */
    public Boolean isValueEmpty(Object value) {
        if (value == null) return true;
        if (fieldType.equals("string") ||
            fieldType.equals("subcontractor") ||
            fieldType.equals("signee") ||
            fieldType.equals("subcontractor")) {
            if (value instanceof String && ((String)value).trim().length() == 0) return true;
        }
        switch (fieldType) {
            case "list":
                if (value instanceof ArrayList && ((ArrayList)value).size() == 0) return true;
                break;
            case "package":
                if (value instanceof FormDictionaryItem && (
                    (((FormDictionaryItem)value).getCode() == null ||
                        ((FormDictionaryItem)value).getCode().length() == 0) &&
                    (((FormDictionaryItem)value).getDescription() == null ||
                        ((FormDictionaryItem)value).getDescription().length() == 0))) return true;
                break;
            case "signee":
                if (value instanceof String && ((String) value).trim().length() == 0) return true;
                break;
            case "signature":
                if (value instanceof FlaggedDate && !((FlaggedDate) value).isFlagged()) return true;
                break;
            default:
                break;
        }
        return false;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public void setGpsAltitude(double gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public void setGpsHorizontalAccuracy(double gpsHorizontalAccuracy) {
        this.gpsHorizontalAccuracy = gpsHorizontalAccuracy;
    }

    public void setGpsLatitude(double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsVerticalAccuracy(double gpsVerticalAccuracy) {
        this.gpsVerticalAccuracy = gpsVerticalAccuracy;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setListAsString(String listAsString) {
        this.listAsString = listAsString;
    }

    public void setPlanX(double planX) {
        this.planX = planX;
    }

    public void setPlanY(double planY) {
        this.planY = planY;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public void setHasBeenEditedSinceSync(boolean hasBeenEditedSinceSync) {
        this.hasBeenEditedSinceSync = hasBeenEditedSinceSync;
    }

    public void setDalroTraFormId(long dalroTraFormId) {
        this.dalroTraFormId = dalroTraFormId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setRegistryFieldId(String registryFieldId) {
        this.registryFieldId = registryFieldId;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Numeric code looked up from the fieldType name; buildUploadDictionary picks its per-type
     * entries by this code.
     */
    public int getTypeCode() {
        return FieldTypes.typeIdFromName(fieldType);
    }

    // Returns null when an edited-mode field has nothing to send.
    public NSDictionary buildUploadDictionary(Context context, RegistryDatabase database, FormDictionaryMode mode, WelsaZa welsaZa) {
        CrashReporter.logEvent("WelsaZaField", "_____________uploadFieldDictionary()______________  " + mode);
        NSDictionary upload = null;

        if (mode == FormDictionaryMode.FormDictionaryTypeEdit && !hasBeenEditedSinceSync) {
            return null;
        }

        // Built up and returned as is: new mode always returns it, and edit mode returns it unless
        // one of its null exits is taken.
        NSDictionary formFieldDictionary = new NSDictionary();

        // Any mode other than new or edit returns this dictionary still empty.
        switch (mode) {
            case FormDictionaryTypeNew:
                CrashReporter.logEvent("DalroTraFormField", "_____________CASE NEW______________  " + valueId);
                // With no valueId the field is marked as an addition; with one, new mode sets no
                // fieldMode at all.
                if (valueId == null || valueId.length() == 0) {
                    formFieldDictionary.put("fieldMode", "add");
                }
                formFieldDictionary.put("defFieldConfigId" , registryFieldId);
                int typeCode = getTypeCode();
                formFieldDictionary.put("fieldType", FieldTypes.typeIdToCode(typeCode));
                // Codes 18, 8 and 7 always send their slot, even false or 0. Every other code adds
                // a key only when it has data, and codes not listed add nothing beyond the entries
                // above.
                switch (typeCode) {
                    case 10:
                        // Each GPS component is sent only when non-zero, so a reading of exactly
                        // 0.0, such as a latitude on the equator, is left out.
                        if (gpsAltitude != 0.0) {
                            formFieldDictionary.put("gpsAlt", gpsAltitude);
                        }
                        if (gpsHorizontalAccuracy != 0.0) {
                            formFieldDictionary.put("gpsHAcc", gpsHorizontalAccuracy);
                        }
                        if (gpsLatitude != 0.0) {
                            formFieldDictionary.put("gpsLat", gpsLatitude);
                        }
                        if (gpsLongitude != 0.0) {
                            formFieldDictionary.put("gpsLon", gpsLongitude);
                        }
                        if (gpsVerticalAccuracy != 0.0) {
                            formFieldDictionary.put("gpsVAcc", gpsVerticalAccuracy);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Epoch 0 counts as unset; the cursor constructor produces exactly that
                        // from a stored 0.
                        if (date != null && !date.equals(new Date(0))) {
                            formFieldDictionary.put("value", new NSDate(date));
                        }
                        break;
                    case 18:
                        formFieldDictionary.put("value", boolValue);
                        break;
                    case 8:
                        formFieldDictionary.put("value", doubleValue);
                        break;
                    case 7:
                        formFieldDictionary.put("value", intValue);
                        break;
                    case 15:
                        // List items live in their own rows keyed by this field's rowId; null
                        // texts are skipped, and no rows means no valueList key.
                        List<FieldListItem> items = database.loadHubFormFieldListItems(rowId);
                        if (items != null && items.size() > 0) {
                            List<String> list = new ArrayList<>(items.size());
                            for (FieldListItem item : items) {
                                if (item.getItemText() != null) {
                                    list.add(item.getItemText());
                                }
                            }
                            formFieldDictionary.put("valueList", list);
                            list.clear();
                        }
                        break;
                    case 11:
                        // Looked up by the parent form id, not by this field; the package and
                        // subcontractor codes are each sent only when non-null.
                        PackageSubcontractor subcontractor = database.findHubFormPackage(dalroTraFormId);
                        if (subcontractor != null && subcontractor.getPackageCode() != null) {
                            formFieldDictionary.put("packageCode", subcontractor.getPackageCode());
                        }
                        if (subcontractor != null && subcontractor.getSubcontractorCode() != null) {
                            formFieldDictionary.put("subbieCode", subcontractor.getSubcontractorCode());
                        }
                        break;
                    case 19:
                        // Both coordinates must be non-zero, so a point with either at 0.0 is not
                        // sent.
                        if (planX != 0.0 && planY != 0.0) {
                            formFieldDictionary.put("planX", planX);
                            formFieldDictionary.put("planY", planY);
                        }
                        break;
                    case 14:
                        // The PNG is read into the dictionary whole, and the date goes out only
                        // after the image was read. If reading throws IOException, the trace is
                        // printed and neither entry is added, but the rest of the dictionary is
                        // still returned.
                        File signatureFile = getSignatureFile(context, welsaZa.getProjectId(), welsaZa.getRegistryConfigId(),  welsaZa.getHubFormId());
                        if (signatureFile != null && signatureFile.exists()) {
                            try {
                                formFieldDictionary.put("signatureImage", new NSData(signatureFile));
                                if (date != null) {
                                    formFieldDictionary.put("signatureDate", new NSDate(date));
                                }
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 13:
                        // The signee row is looked up by the parent form id.
                        Signee signee = database.findHubFormSignee(dalroTraFormId);
                        if (signee != null && signee.getSignee() != null) {
                            formFieldDictionary.put("signee", signee.getSignee());
                        }
                        break;
                    case 12:
                        // Uses the same package row as code 11 but sends only the subcontractor
                        // code.
                        subcontractor = database.findHubFormPackage(dalroTraFormId);
                        if (subcontractor != null && subcontractor.getSubcontractorCode() != null) {
                            formFieldDictionary.put("subbieCode", subcontractor.getSubcontractorCode());
                        }
                        break;
                    case 6:
                        if (stringValue != null) {
                            formFieldDictionary.put("value", stringValue);
                        }
                        break;
                    default:
                        break;
                }
                upload = formFieldDictionary;

                break;
            case FormDictionaryTypeEdit:
                if (!hasBeenEditedSinceSync) {
                    return null;
                }
                // Edit mode identifies an existing value by fieldId. A field without a valueId
                // whose value is empty returns null after logging, so no empty addition is sent.
                if (valueId != null) {
                    formFieldDictionary.put("fieldId", valueId);
                }
                // getValue opens the database and, for a signature field, may write the signature
                // date back or clear it, so this check has side effects.
                boolean isEmpty = isValueEmpty(getValue(context));
                if (valueId != null) {
                    formFieldDictionary.put("fieldMode", isEmpty ? "edit" : "edit");
                }
                else {
                    if (isEmpty) {
                        CrashReporter.logEvent("DalroTraFormField", "MODE  = ERROR  ");
                        return null;
                    }
                }
                CrashReporter.logEvent("DalroTraFormField", "_____________CASE NEW______________  " + valueId);
                // A valueId that is empty rather than null was just given "edit" above; this
                // replaces it with "add".
                if (valueId == null || valueId.length() == 0) {
                    formFieldDictionary.put("fieldMode", "add");
                }
                formFieldDictionary.put("defFieldConfigId" , registryFieldId);
                typeCode = getTypeCode();
                formFieldDictionary.put("fieldType", FieldTypes.typeIdToCode(typeCode));
                // From here the per-type entries match new mode exactly.
                switch (typeCode) {
                    case 10:
                        if (gpsAltitude != 0.0) {
                            formFieldDictionary.put("gpsAlt", gpsAltitude);
                        }
                        if (gpsHorizontalAccuracy != 0.0) {
                            formFieldDictionary.put("gpsHAcc", gpsHorizontalAccuracy);
                        }
                        if (gpsLatitude != 0.0) {
                            formFieldDictionary.put("gpsLat", gpsLatitude);
                        }
                        if (gpsLongitude != 0.0) {
                            formFieldDictionary.put("gpsLon", gpsLongitude);
                        }
                        if (gpsVerticalAccuracy != 0.0) {
                            formFieldDictionary.put("gpsVAcc", gpsVerticalAccuracy);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (date != null && !date.equals(new Date(0))) {
                            formFieldDictionary.put("value", new NSDate(date));
                        }
                        break;
                    case 18:
                        formFieldDictionary.put("value", boolValue);
                        break;
                    case 8:
                        formFieldDictionary.put("value", doubleValue);
                        break;
                    case 7:
                        formFieldDictionary.put("value", intValue);
                        break;
                    case 15:
                        List<FieldListItem> items = database.loadHubFormFieldListItems(rowId);
                        if (items != null && items.size() > 0) {
                            List<String> list = new ArrayList<>(items.size());
                            for (FieldListItem item : items) {
                                if (item.getItemText() != null) {
                                    list.add(item.getItemText());
                                }
                            }
                            formFieldDictionary.put("valueList", list);
                            list.clear();
                        }
                        break;
                    case 11:
                        PackageSubcontractor subcontractor = database.findHubFormPackage(dalroTraFormId);
                        if (subcontractor != null && subcontractor.getPackageCode() != null) {
                            formFieldDictionary.put("packageCode", subcontractor.getPackageCode());
                        }
                        if (subcontractor != null && subcontractor.getSubcontractorCode() != null) {
                            formFieldDictionary.put("subbieCode", subcontractor.getSubcontractorCode());
                        }
                        break;
                    case 19:
                        if (planX != 0.0 && planY != 0.0) {
                            formFieldDictionary.put("planX", planX);
                            formFieldDictionary.put("planY", planY);
                        }
                        break;
                    case 14:
                        File signatureFile = getSignatureFile(context, welsaZa.getProjectId(), welsaZa.getRegistryConfigId(),  welsaZa.getHubFormId());
                        if (signatureFile != null && signatureFile.exists()) {
                            try {
                                formFieldDictionary.put("signatureImage", new NSData(signatureFile));
                                if (date != null) {
                                    formFieldDictionary.put("signatureDate", new NSDate(date));
                                }
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 13:
                        Signee signee = database.findHubFormSignee(dalroTraFormId);
                        if (signee != null && signee.getSignee() != null) {
                            formFieldDictionary.put("signee", signee.getSignee());
                        }
                        break;
                    case 12:
                        subcontractor = database.findHubFormPackage(dalroTraFormId);
                        if (subcontractor != null && subcontractor.getSubcontractorCode() != null) {
                            formFieldDictionary.put("subbieCode", subcontractor.getSubcontractorCode());
                        }
                        break;
                    case 6:
                        if (stringValue != null) {
                            formFieldDictionary.put("value", stringValue);
                        }
                        break;
                    default:
                        break;
                }
                upload = formFieldDictionary;
                break;
            default:
                return formFieldDictionary;
        }
        return upload;
    }

    /**
     * Returns, by fieldType, a GpsValue, a list of item texts, a FormDictionaryItem, a
     * PinpointValue, a FlaggedDate, the signee text, the string slot, or a boxed flag, date,
     * double or int. Unknown types and lookups that find no row give null. A new RegistryDatabase
     * is created on every call.
     */
    public Object getValue(Context context) {
        RegistryDatabase database = new RegistryDatabase(context);
        Object object = null;
        switch (fieldType) {
            case "gps":
                GpsValue gpsValue = new GpsValue();
                gpsValue.setAltitude(gpsAltitude);
                gpsValue.setVerticalAccuracy(gpsVerticalAccuracy);
                gpsValue.setHorizontalAccuracy(gpsHorizontalAccuracy);
                gpsValue.setLongitude(gpsLongitude);
                gpsValue.setLatitude(gpsLatitude);
                object = gpsValue;
                break;
            case "list":
                // Texts from the rows keyed by this field's rowId, in the order the loader returns
                // them, with nulls skipped; no rows gives an empty list, which isValueEmpty counts
                // as empty.
                List<FieldListItem> items = database.loadHubFormFieldListItems(rowId);
                List<String> values = new ArrayList<>();
                for (FieldListItem item: items) {
                    if (item.getItemText() != null) {
                        values.add(item.getItemText());
                    }
                }
                object = values;
                break;
            case "package":
                // Needs both the package row and the parent form row. The item's code holds the
                // subcontractor code, its description the package code, and its key the parent
                // form's project id.
                PackageSubcontractor subcontractor = database.findHubFormPackage(dalroTraFormId);
                WelsaZa welsaZa = database.findDalroTraForm(dalroTraFormId);
                if (subcontractor != null && welsaZa != null) {
                    FormDictionaryItem item = new FormDictionaryItem();
                    item.setCode(subcontractor.getSubcontractorCode());
                    item.setDescription(subcontractor.getPackageCode());
                    item.setKey(welsaZa.getProjectId());
                    object = item;
                    break;
                }
                break;
            case "pinpoint":
                // As in the upload, a point with either coordinate at 0.0 gives null.
                if (planX != 0.0 && planY != 0.0) {
                    PinpointValue pinpoint = new PinpointValue();
                    pinpoint.setX(planX);
                    pinpoint.setY(planY);
                    object = pinpoint;
                    break;
                }
                break;
            case "signature":
                // The parent form row's ids are needed to locate the signature image; without the
                // row the value stays null. The date is loaded before the flag is checked, so a
                // missing file can still clear the date afterwards.
                welsaZa = database.findDalroTraForm(dalroTraFormId);
                if (welsaZa == null) {
                    break;
                }
                FlaggedDate flaggedDate = new FlaggedDate();
                flaggedDate.setDate(loadSignatureDate(context, database, welsaZa.getProjectId(), welsaZa.getRegistryConfigId(), welsaZa.getHubFormId()));
                flaggedDate.setFlagged(hasSignatureFile(context, database, welsaZa.getProjectId(), welsaZa.getRegistryConfigId(), welsaZa.getHubFormId()));
                object = flaggedDate;
                break;
            case "signee":
                Signee signee = database.findHubFormSignee(dalroTraFormId);
                if (signee != null) {
                    object = signee.getSignee();
                }
                break;
            case "string":
            case "subcontractor":
                // Both types read the plain string slot.
                object = stringValue;
                break;
            case "boolean":
                // Primitive slots are boxed, so flag, decimal and int values are never null.
                object = boolValue;
                break;
            case "date":
            case "time":
            case "datetime":
                object = date;
                break;
            case "decimal":
                object = doubleValue;
                break;
            case "int":
                object = intValue;
                break;
            default:
                break;
        }
        return object;
    }

    /**
     * Formats getValue's result with this field's own type, so each call repeats the lookups and
     * any signature-date write.
     */
    public String getFormattedValue(Context context) {
        return formatValue(context, getValue(context), fieldType);
    }

    public Date getDate() {
        return date;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public double getGpsAltitude() {
        return gpsAltitude;
    }

    public double getGpsHorizontalAccuracy() {
        return gpsHorizontalAccuracy;
    }

    public double getGpsLatitude() {
        return gpsLatitude;
    }

    public double getGpsLongitude() {
        return gpsLongitude;
    }

    public double getGpsVerticalAccuracy() {
        return gpsVerticalAccuracy;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getListAsString() {
        return listAsString;
    }

    public double getPlanX() {
        return planX;
    }

    public double getPlanY() {
        return planY;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getValueId() {
        return valueId;
    }

    /**
     * Prefers valueId, then registryFieldId; an empty valueId is still returned, and null comes
     * back only when both are null.
     */
    public String getValueOrFieldKey() {
        return getValueId() != null
            ? getValueId()
            : getRegistryFieldId() != null
                ? getRegistryFieldId()
                : null;
    }

    public long getDalroTraFormId() {
        return dalroTraFormId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getRegistryFieldId() {
        return registryFieldId;
    }

    /**
     * Joins the signatures folder from FileUtils with the name from buildSignatureFileName; a null
     * folder gives null. The File need not exist, and hasSignatureFile, loadSignatureDate and
     * buildUploadDictionary each check exists() on it.
     */
    public File getSignatureFile(Context context, String projectId, String registryConfigId, String hubFormId) {
        String fileName = buildSignatureFileName(projectId, registryConfigId, hubFormId);
        if (fileName.equals("")) {
            return null;
        }
        File folder = FileUtils.getHubEformSignaturesDir(context);
        if (folder == null) {
            return null;
        }
        File signatureFile = new File(folder.getPath() + File.separator + fileName);
        return signatureFile;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * A value whose class is exactly FormDictionaryItem uses its summarize text. A subclass or any
     * other value goes through getFormattedValue, which calls getValue again, so such fields are
     * looked up twice.
     */
    public String getDisplayText(Context context) {
        Object object = getValue(context);
        if (object != null && object.getClass().equals(FormDictionaryItem.class)) {
            return ((FormDictionaryItem)object).summarize(context);
        } else {
            return getFormattedValue(context);
        }
    }

    /**
     * Checks run in this order: a String as is; a Date by type, date only for "date", time only
     * for "time", both otherwise; Yes or No for "boolean"; String.valueOf for "int" and "decimal";
     * a FlaggedDate as a signed line or "-"; GPS and pinpoint values as coordinate pairs; a
     * FormDictionaryItem through describeWithCodes; a "list" List joined after sorting; anything
     * else as "-".
     */
    public String formatValue(Context context, Object value, String fieldType) {
        if (value instanceof String) {
            return (String)value;
        }
        else if (value instanceof Date) {
            SimpleDateFormat simpleDate = new SimpleDateFormat();
            if (fieldType.equals("date")) {
                simpleDate.applyPattern("dd/MM/yyy");
            }
            else if (fieldType.equals("time")) {
                simpleDate.applyPattern("HH:mm");
            }
            else {
                simpleDate.applyPattern("dd/MM/yyy, HH:mm");
            }
            return simpleDate.format((Date)value);
        }
        else if (fieldType.equals("boolean")) {
            // getValue boxes boolValue, so this cast unboxes a Boolean.
            return (boolean) value ? "Yes" : "No";
        }
        else if (fieldType.equals("int") || fieldType.equals("decimal")) {
            // Gives Double and Integer text as Java prints them: 2.5 gives "2.5", 7 gives "7", and
            // a whole double such as 3 shows as "3.0".
            return String.valueOf(value);
        }
        else if (value instanceof FlaggedDate) {
            FlaggedDate flaggedDate = (FlaggedDate)value;
            if (flaggedDate.isFlagged()) {
                SimpleDateFormat simpleDate = new SimpleDateFormat();
                simpleDate.applyPattern("dd/MM/yyy, HH:mm.ss");
                // The signed line is "Signature - signed " followed by the date and the time with
                // seconds.
                return "Signature - signed " + simpleDate.format(flaggedDate.getDate());
            }
            // An unflagged signature shows "-" even when a date is stored.
            return "-";
        }
        else if (value instanceof GpsValue) {
            GpsValue gpsValue = (GpsValue) value;
            // Up to six decimals, trailing zeros dropped, rounding half-even, using the default
            // locale's decimal separator: 51.5074123 gives "51.507412" and 0.0 gives "0".
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            String lat = decimalFormat.format(gpsValue.getLatitude());
            if (lat == null) {
                lat = "0";
            }
            String lon = decimalFormat.format(gpsValue.getLongitude());
            if (lon == null) {
                lon = "0";
            }
            return "Lat.: " + lat + ", Lon.: " + lon;
        }
        else if (value instanceof PinpointValue) {
            PinpointValue pinpoint = (PinpointValue)value;
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            // Same formatting as the GPS pair: 12.5 gives "12.5".
            String x = decimalFormat.format(pinpoint.getX());
            if (x == null) {
                x = "-1";
            }
            String y = decimalFormat.format(pinpoint.getY());
            if (y == null) {
                y = "-1";
            }
            return "X: " + x + ", Y: " + y;
        }
        else if (value instanceof FormDictionaryItem) {
            return ((FormDictionaryItem)value).describeWithCodes(context);
        }
        else if (value instanceof List && fieldType.equals("list")) {
            List<String> values = (List<String>) value;
            // Sorts the passed list in place, ignoring case, so the caller's list is reordered
            // too: ["b", "A", "c"] gives "A, b, c".
            Collections.sort(values, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.compareToIgnoreCase(b);
                }
            });
            StringBuilder builder = new StringBuilder();
            for (String item: values) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(item);
            }
            return builder.toString();
        }
        else {
            return "-";
        }
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public boolean getHasBeenEditedSinceSync() {
        return hasBeenEditedSinceSync;
    }

    /**
     * Reads by index in COLUMNS order. Every slot is filled whatever the type, flags count as true
     * only for a stored 1, and the date column always becomes a Date, epoch 0 for a stored 0.
     * inMemoryOnly is left false.
     */
    public WelsaZaField(Cursor cursor) {
        rowId = cursor.getLong(0);
        dalroTraFormId = cursor.getLong(1);
        boolValue = cursor.getInt(2) == 1;
        date = new Date(cursor.getLong(3));
        doubleValue = cursor.getDouble(4);
        gpsAltitude = cursor.getDouble(5);
        gpsHorizontalAccuracy = cursor.getDouble(6);
        gpsLatitude = cursor.getDouble(7);
        gpsLongitude = cursor.getDouble(8);
        gpsVerticalAccuracy = cursor.getDouble(9);
        intValue = cursor.getInt(10);
        listAsString = cursor.getString(11);
        planX = cursor.getDouble(12);
        planY = cursor.getDouble(13);
        stringValue = cursor.getString(14);
        valueId = cursor.getString(15);
        hasBeenEditedSinceSync = cursor.getInt(16) == 1;
        registryFieldId = cursor.getString(17);
        fieldType = cursor.getString(18);
        uploaded = false;
    }

    /**
     * Builds a partial field holding only valueId, rowId and the edit flag, where 1 means edited
     * and any other number means not edited; fieldType stays null until setFieldType is called.
     */
    public WelsaZaField(String valueId, long rowId, int hasBeenEdited) {
        this.valueId = valueId;
        this.rowId = rowId;
        hasBeenEditedSinceSync = hasBeenEdited == 1;
    }

}
