/*
 * Holds one form field definition read from a database row and turns its settings into Android
 * keyboard flags, validation error messages and a range description for the user. The Cursor
 * constructor reads columns by position in COLUMNS order. setProperties supplies the HubConfig
 * key/value list that getProperty searches, and the text-entry flag methods read it through
 * getProperty. A numeric type code, looked up from the stored type name, selects whether fieldMin
 * and fieldMax act as a string length, a numeric value or a list item count. validateValue and
 * describeExpectedRange switch on that code and return null when there is nothing to report.
 */
package app.form2;

import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.RegistryDatabase;
import app.form3.Attachment;
import app.util.FieldTypes;

import uk.co.lantavio.android.snagmasterlite.R;

public class FormField implements Serializable {

    // Field type codes as returned by FieldTypes.typeIdFromName
    private static final int TYPE_STRING = 6;
    private static final int TYPE_INTEGER = 7;
    private static final int TYPE_DECIMAL = 8;
    private static final int TYPE_LIST = 15;

    // Decimal bounds that stand for an unlimited range
    private static final double BIG_NEGATIVE = -9.999999999E07;
    private static final double BIG_POSITIVE = 9.999999999E07;

    /**
     * Order matches the indices the Cursor constructor reads, 0 for _id through 29 for
     * lastUpdatedDateTimeJavaTime, so a query must project these columns in exactly this order.
     */
    public static final String[] COLUMNS = {"_id", "dalroTra", "configToolFieldHeight", "configToolFieldWidth",
            "defaultValue", "hubFieldId", "fieldMax", "fieldMin", "height", "hintText", "orderNum", "pageNumber",
            "step", "title", "type", "typeOfFieldAsType", "width", "xPos", "yPos", "forcePhoto", "photoSelfie",
            "dynamicListEnabled", "dynamicListValue", "displayOneLine", "fieldStatus", "fieldSupersededId",
            "createdDateTime", "createdDateTimeJavaTime", "lastUpdatedDateTime", "lastUpdatedDateTimeJavaTime"};


    /**
     * Database _id of the row; findPropertyValue uses it as the key when querying stored
     * properties.
     */
    private long rowId;

    private int configToolFieldHeight;
    private int configToolFieldWidth;
    public Date createdDateTime;
    private String defaultValue;
    private int displayOneLine;
    private int dynamicListEnabled;
    private String hubFieldId;
    /**
     * Null means no upper bound. For string fields it is a length, for integer and decimal fields
     * a value, and for list fields a count of selected items.
     */
    private Double fieldMax;
    /**
     * Null means no lower bound, read with the same meaning per type as fieldMax.
     */
    private Double fieldMin;
    private int fieldStatus;
    public String fieldSupersededId;
    private String hintText;
    private int orderNum;
    private int pageNumber;
    private String title;
    private String type;
    /**
     * Cached type code where 0 means not yet resolved; getTypeOfFieldAsType fills it from the type
     * name on first use.
     */
    private int typeOfFieldAsType;
    /**
     * Null until setProperties is called, in which case every getProperty lookup returns null and
     * the flag methods fall back to their defaults.
     */
    private List<HubConfig> properties;
    private boolean forcePhoto;
    private boolean photoSelfie;
    private int dynamicListValue;
    public Date lastUpdatedDateTime;


    /**
     * Checks isNull first so an empty column becomes null, meaning no bound, rather than whatever
     * number getDouble yields for a null column.
     */
    public Double readNullableDouble(Cursor cursor, int index){
        if(cursor.isNull(index)) return null;
        return Double.valueOf(cursor.getDouble(index));
    }

    /**
     * Reads every column by fixed index, so the cursor must already be positioned on a row
     * projected in COLUMNS order. The properties list is not loaded here and stays null until
     * setProperties is called.
     */
    public FormField(Cursor cursor){
        rowId = cursor.getLong(0);
        long dalroTra = cursor.getLong(1);
        configToolFieldHeight = cursor.getInt(2);
        configToolFieldWidth = cursor.getInt(3);
        defaultValue = cursor.getString(4);
        hubFieldId = cursor.getString(5);
        fieldMax = readNullableDouble(cursor, 6);
        fieldMin = readNullableDouble(cursor, 7);
        int height = cursor.getInt(8);
        hintText = cursor.getString(9);
        orderNum = cursor.getInt(10);
        pageNumber = cursor.getInt(11);
        int step = cursor.getInt(12);
        title = cursor.getString(13);
        type = cursor.getString(14);
        typeOfFieldAsType = cursor.getInt(15);
        int width = cursor.getInt(16);
        int xPos = cursor.getInt(17);
        int yPos = cursor.getInt(18);
        // Flags are stored as integers and only the value 1 counts as true, so any other number
        // reads as false.
        forcePhoto = cursor.getInt(19)==1;
        photoSelfie = cursor.getInt(20)==1;
        dynamicListEnabled = cursor.getInt(21);
        dynamicListValue = cursor.getInt(22);
        displayOneLine = cursor.getInt(23);
        fieldStatus = cursor.getInt(24);
        fieldSupersededId = cursor.getString(25);

        // Columns 26 and 28 are read as epoch milliseconds.
        createdDateTime = new Date(cursor.getLong(26));
        long createdDateTimeMillis = cursor.getLong(27);
        lastUpdatedDateTime = new Date(cursor.getLong(28));
        long lastUpdatedDateTimeMillis = cursor.getLong(29);
    }

    /**
     * True only when the textAllowReturn property exists and equals yes; getProperty lower-cases
     * the value, so YES matches as well.
     */
    private boolean allowsTextReturn() {
        String multiline = getProperty("textAllowReturn");
        if (multiline == null) {
            return false;
        }
        return multiline.equals("yes");
    }

    private int typeCodeOf(String typeName) {
        return FieldTypes.typeIdFromName(typeName);
    }

    private void setTypeOfFieldAsType(int typeOfFieldAsType) {
        this.typeOfFieldAsType = typeOfFieldAsType;
    }

    /**
     * Starts from no suggestions, so a missing property or any value other than yes keeps
     * TYPE_TEXT_FLAG_NO_SUGGESTIONS, and only yes switches to auto-correct. The result holds a
     * flag only, with no input class bits.
     */
    public int autoCorrectFlags() {
        int outFlags =  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        String status = getProperty("textAutoCorrect");

        if(status!=null) {
            if (status.equals("yes")) {
                outFlags = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            } else if (status.equals("no")) {
                outFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
        }
        return outFlags;
    }
    /**
     * Starts from sentence capitalisation. The values all, words and none, compared after
     * lower-casing, select character capitalisation, word capitalisation or 0, and any other value
     * keeps the default.
     */
    public int capitalisationFlags(){

        int outFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        String status = getProperty("textCapitalisation");
        if(status!=null) {
            switch (status) {
                case "all":
                    outFlags = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                    break;
                case "words":
                    outFlags = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                    break;
                case "none":
                    outFlags = 0;
                    break;
                default:
                    break;
            }
        }
        return outFlags;
    }
    /**
     * The field type takes priority over the keyboard property. Integer fields get a signed number
     * keyboard and decimal fields also get the decimal flag, so the property is read only for
     * other types, and a missing property leaves plain text.
     */
    public int keyboardInputType() {
        int keyboardInputType = 0;
        keyboardInputType = InputType.TYPE_CLASS_TEXT;

        if(getTypeOfFieldAsType()== TYPE_INTEGER) keyboardInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        else if(getTypeOfFieldAsType()== TYPE_DECIMAL) keyboardInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        else {

            String keyboardType = getProperty("keyboard");
            if (keyboardType != null) {
                switch (keyboardType) {
                    // default falls through to normal, so an unknown keyboard name gives plain
                    // text, the same as a missing property.
                    default:
                    case "normal":
                        keyboardInputType = InputType.TYPE_CLASS_TEXT;
                        break;
                    // Gives an unsigned whole-number keyboard, unlike the signed one used for
                    // integer fields.
                    case "numeric":
                        keyboardInputType = InputType.TYPE_CLASS_NUMBER;
                        break;
                    case "phone":
                        keyboardInputType = InputType.TYPE_CLASS_PHONE;
                        break;
                    case "url":
                        // These combine the TYPE_CLASS_TEXT bit with a variation, so the value is
                        // a complete text input type by itself.
                        keyboardInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                        break;
                    case "email":
                        keyboardInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                }
            }
        }
        return keyboardInputType;
    }
    /**
     * Returns TYPE_CLASS_TEXT unless textAllowReturn is yes, in which case the multi-line flag
     * alone is returned.
     */
    public int multilineFlags(){

        int flags = InputType.TYPE_CLASS_TEXT;
        boolean allowsTextReturn = allowsTextReturn();
        if (allowsTextReturn) flags = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        return flags;
    }

    /**
     * Resolves the code lazily: a stored 0 is replaced by the lookup from the type name and
     * cached. A non-zero value read from the database is returned as it is, without a lookup. A
     * lookup that also yields 0 is repeated on every call.
     */
    public int getTypeOfFieldAsType() {

        if(typeOfFieldAsType==0) {
            int fieldTypeAsType = lookupTypeCode();
            setTypeOfFieldAsType(fieldTypeAsType);
        }
        return typeOfFieldAsType;
    }

    /**
     * Returns a localised message for the first rule the value breaks, or null when it passes. A
     * bound is applied only when the value has the Java type its field type expects: String,
     * Integer, Double or List. A value of any other type skips the range check and goes straight
     * to the photo rule.
     */
    public String validateValue(Context context, Object oValue, List<Attachment> attachments, boolean shouldCheckAttachments){

        Log.d("ConfigField","____START______validateUserValue()_______________ " + title +  " : " + rowId);

        String title = this.title;
        // A blank stands in so the message formats always receive a non-null title.
        if (title == null) title=" ";




        Object value = oValue;

        Log.d("TAG", "saveField: validateFieldData() value = " + value);

        // A null value returns here, before both the range checks and the attachment check, so it
        // always passes.
        if (oValue == null) return null;

        Log.d("TAG", "saveField: validateFieldData() getTypeOfField() = " + lookupTypeCode());

        // Switches on the code freshly looked up from the type name, not on the cached
        // typeOfFieldAsType that keyboardInputType and hasConstraints use.
        switch (lookupTypeCode()) {
            case TYPE_STRING:
                Log.d("ConfigField","__________String_______________ min: " + fieldMin  + " max: " + fieldMax  + " : " + getFieldMax() );
                if(fieldMin != null && fieldMax != null) {
                    // Bounds are truncated to int, so a minimum of 2.9 requires only 2 characters.
                    // With min 3 and max 10, "ab" gets the too-short message and an 11-character
                    // string gets the too-long one.
                    int minLength = fieldMin.intValue();
                    int maxLength = fieldMax.intValue();
                    Log.d("ConfigField","minLength = " + minLength);
                    Log.d("ConfigField","maxLength  = " + maxLength);
                    Log.d("ConfigField", "value = " + value.getClass());
                    if (value instanceof String) {
                        String stringValue = (String)value;
                        if (stringValue.length() < minLength) {
                            return context.getString(R.string.string_is_too_short_min, title, minLength);
                        }
                        if (stringValue.length() > maxLength) {
                            return context.getString(R.string.string_is_too_long_max, title, maxLength);
                        }
                    }
                }else if(fieldMin != null){
                    int minLength = fieldMin.intValue();
                    if (value instanceof String) {
                        String stringValue = (String)value;
                        if (stringValue.length() < minLength) {
                            return context.getString(R.string.string_is_too_short_min, title, minLength);
                        }
                    }
                }else if(fieldMax != null){
                    int maxLength = fieldMax.intValue();
                    if (value instanceof String) {
                        String stringValue = (String)value;
                        if (stringValue.length() > maxLength) {
                            return context.getString(R.string.string_is_too_long_max, title, maxLength);
                        }
                    }
                }
                break;

            case TYPE_INTEGER:

                Log.d("ConfigField","__________INT_______________");

                if(fieldMin != null && fieldMax != null) {
                    // intValue truncates toward zero and clamps out-of-range doubles, so a max of
                    // 5.7 allows 5 but rejects 6. A bound beyond int range becomes
                    // Integer.MIN_VALUE or MAX_VALUE.
                    int minVal = fieldMin.intValue();
                    int maxVal = fieldMax.intValue();
                    Log.d("ConfigField", "value = " + value.getClass());
                    // Only boxed Integer values are compared; a Long or a String holding the same
                    // digits is not range-checked.
                    if (value instanceof Integer) {
                        int intValue = (int) value;
                        Log.d("ConfigField", "Int value = " + intValue);
                        Log.d("ConfigField", "minValue  = " + minVal);

                        if (intValue < minVal) {
                            return context.getString(R.string.int_is_too_low_min, title, minVal);
                        }
                        if (intValue > maxVal) {
                            return context.getString(R.string.int_is_too_high_max, title, maxVal);
                        }
                    }
                }else if(fieldMin != null){
                    int minVal = fieldMin.intValue();
                    if (value instanceof Integer) {
                        int intValue = (int) value;
                        if (intValue < minVal) {
                            return context.getString(R.string.int_is_too_low_min, title, minVal);
                        }
                    }
                }else if(fieldMax != null){
                    int maxVal = fieldMax.intValue();
                    if (value instanceof Integer) {
                        int intValue = (int) value;
                        if (intValue > maxVal) {
                            return context.getString(R.string.int_is_too_high_max, title, maxVal);
                        }
                    }
                }


                break;
            case TYPE_DECIMAL:
                Log.d("ConfigField","__________Decimal_______________");

                // Pattern 0 prints no grouping separators, no exponent and no trailing fraction
                // zeros. With the digit limit raised, 2.5 prints as 2.5 and 100.0 as 100, where
                // plain string conversion would give 1.0E7 for ten million. Separators follow the
                // default locale.
                DecimalFormat newFormat = new DecimalFormat("0");

                // Show every fraction digit of the limit
                newFormat.setMaximumFractionDigits(340);
                if(fieldMin != null && fieldMax != null) {
                    double minVal = fieldMin.doubleValue();
                    double maxVal = fieldMax.doubleValue();
                    // Compared as doubles without truncation, and the check is strict, so a value
                    // equal to either bound passes.
                    if (value instanceof Double) {
                        double decimalValue = (double) value;
                        if (decimalValue < minVal) {
                            return context.getString(R.string.double_is_too_low_min, title, newFormat.format(fieldMin));
                        }
                        if (decimalValue > maxVal) {
                            return context.getString(R.string.double_is_too_high_max, title, newFormat.format(fieldMax));
                        }
                    }
                }else if(fieldMin != null){
                    double minVal = fieldMin.doubleValue();
                    if (value instanceof Double) {
                        double decimalValue = (double) value;
                        if (decimalValue < minVal) {
                            return context.getString(R.string.double_is_too_low_min, title, newFormat.format(fieldMin));
                        }
                    }
                }else if(fieldMax != null){
                    double maxVal = fieldMax.doubleValue();
                    if (value instanceof Double) {
                        double decimalValue = (double) value;
                        if (decimalValue > maxVal) {
                            return context.getString(R.string.double_is_too_high_max, title, newFormat.format(fieldMax));
                        }
                    }
                }

                break;
            case TYPE_LIST:

                Log.d("ConfigField","__________List_______________");

                // Counts are compared with the truncated bounds. With min 1 and max 3, an empty
                // list gets the not-enough message and four items get the too-many message.
                if(fieldMin != null && fieldMax != null) {
                    int minNumItems = fieldMin.intValue();
                    int maxNumItems = fieldMax.intValue();
                    if (value instanceof List) {
                        int numItems = ((ArrayList) value).size();
                        Log.d("ConfigField", "__________List_______________ numItems = " + numItems);
                        if (numItems < minNumItems) {
                            return context.getString(R.string.list_not_enough_items_selected_min, title, minNumItems);
                        }
                        if (numItems > maxNumItems) {
                            return context.getString(R.string.list_too_many_items_selected_max, title, maxNumItems);
                        }
                    }
                }else if(fieldMin != null){
                    int minNumItems = fieldMin.intValue();
                    if (value instanceof List) {
                        int numItems = ((ArrayList) value).size();
                        if (numItems < minNumItems) {
                            return context.getString(R.string.list_not_enough_items_selected_min, title, minNumItems);
                        }
                    }
                }else if(fieldMax != null){
                    int maxNumItems = fieldMax.intValue();
                    if (value instanceof List) {
                        int numItems = ((ArrayList) value).size();
                        if (numItems > maxNumItems) {
                            return context.getString(R.string.list_too_many_items_selected_max, title, maxNumItems);
                        }
                    }
                }

                break;
            default:
                break;
        }

        // The photo rule runs only when the caller asks for it and the field forces a photo, and
        // only after every range check has passed.
        if(shouldCheckAttachments && forcePhoto ) {
            boolean hasPhotoAttachment = false;
            boolean hasSelfieAttachment = false;

            if(attachments != null) {
                // A selfie attachment sets both flags, so it meets a plain photo requirement too;
                // a photo attachment meets only the photo requirement.
                for (Attachment attachment : attachments) {
                    if ("photo".equals(attachment.getPhotoType())) {
                        hasPhotoAttachment = true;
                    } else if ("selfie".equals(attachment.getPhotoType())) {
                        hasPhotoAttachment = true;
                        hasSelfieAttachment = true;
                    }
                }
            }
            // With photoSelfie set, only a selfie counts; otherwise any photo or selfie does. A
            // null attachment list meets neither requirement and gets the matching message.
            if(photoSelfie){
                if(!hasSelfieAttachment){
                    return context.getString( R.string.requires_a_selfie, title);
                }
            } else if(!hasPhotoAttachment) {
                return context.getString( R.string.requires_a_photo, title);
            }
        }
        return null;
    }

    /**
     * Queries the database for this row instead of searching the in-memory list, lower-casing the
     * key before the query and the value after it. Returns null when the query yields no item.
     */
    public String findPropertyValue(Context context, String key){
        RegistryDatabase db = new RegistryDatabase(context);
        HubConfig field = db.getHubFieldPropertyItem(rowId, key.toLowerCase());
        if(field != null){
            return field.getValue().toLowerCase();
        }
        return null;

    }
    /**
     * Case-insensitive linear search: with repeated keys the first match wins, and the value comes
     * back lower-cased. Returns null when the list is null or empty or no key matches.
     */
    public String getProperty(String key) {
        key = key.toLowerCase();

        if(properties != null && properties.size()>0) {
            for (HubConfig property : properties) {
                if (key.equals(property.getKey().toLowerCase())) {
                    return property.getValue().toLowerCase();
                }
            }
        }
        return null;
    }


    /**
     * Reports whether the field has a real limit to check or show. String and list fields count
     * only a positive minimum, so a maximum alone does not count. Integer and decimal fields count
     * any bound except the pair that stands for unlimited, and all other types have none.
     */
    public boolean hasConstraints() {

        if((getTypeOfFieldAsType() == TYPE_STRING) ||
                (getTypeOfFieldAsType() == TYPE_LIST)) {
            return fieldMin != null && fieldMin > 0.0;
        }else if(getTypeOfFieldAsType() == TYPE_INTEGER){
            if(fieldMin != null && fieldMax != null){
                // Example: min -2147483648 with max 2147483647 returns false, but min 0 with the
                // same max returns true.
                if(fieldMin.doubleValue() == (Integer.MIN_VALUE)
                        && fieldMax.doubleValue() == (Integer.MAX_VALUE)){

                        return false;
                }
            }
            // With one bound set, or any pair other than the unlimited one, the field is
            // constrained; only both bounds null returns false here.
            return !(fieldMin == null && fieldMax == null);
        }else if(getTypeOfFieldAsType() == TYPE_DECIMAL){
            if(fieldMin != null && fieldMax != null){
                // Uses exact equality with the unlimited-range constants, so a bound that differs
                // even slightly counts as a real limit.
                if(fieldMin.doubleValue() == (BIG_NEGATIVE)
                        && fieldMax.doubleValue() == (BIG_POSITIVE)){
                    return false;
                }
            }
            return !(fieldMin == null && fieldMax == null);
        }else {
            return false;
        }
    }

    public int getConfigToolFieldHeight() {
        return configToolFieldHeight;
    }

    public int getConfigToolFieldWidth() {
        return configToolFieldWidth;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getDisplayOneLine() {
        return displayOneLine;
    }

    public int getDynamicListEnabled() {
        return dynamicListEnabled;
    }

    public int getDynamicListValue() {
        return dynamicListValue;
    }

    // The hub e-form screens' names: display style (1 one line, 2 buttons) and list source
    // (0 static list, 1 to 4 managers, subcontractors, packages, subcontractor packages).
    public int getListDisplayType() {
        return displayOneLine;
    }

    public int getListFlowType() {
        return dynamicListValue;
    }

    public String getHubFieldId() {
        return hubFieldId;
    }


    public Double getFieldMax() {
        return fieldMax;
    }

    public Double getFieldMin() {
        return fieldMin;
    }

    public int getFieldStatus() {
        return fieldStatus;
    }

    /**
     * Builds the hint text for the field's limits, or null when there are none. Each branch checks
     * hasConstraints again, so a string field with only a maximum gets no text, because strings
     * need a positive minimum to count as constrained.
     */
    public String describeExpectedRange(Context context){

        String expectedRangeString = null;

        switch (lookupTypeCode()) {
            case TYPE_STRING:
                if(fieldMin != null && fieldMax != null) {
                    if (hasConstraints()) {
                        expectedRangeString = context.getString(R.string.expected_length, getFieldMin(), getFieldMax());
                    }
                }else if(fieldMin != null){
                    if (hasConstraints()) {
                        expectedRangeString = context.getString(R.string.expected_minimum_length, getFieldMin());
                    }
                }else if(fieldMax != null){
                    if (hasConstraints()) {
                        expectedRangeString = context.getString(R.string.expected_maximum_length, getFieldMax());
                    }
                }

                break;

            case TYPE_INTEGER:
                if(fieldMin != null && fieldMax != null) {
                    if (hasConstraints()) {

                        // A bound equal to its int limit counts as absent here. Min
                        // Integer.MIN_VALUE with max 100 shows only the maximum message, and min 5
                        // with max Integer.MAX_VALUE shows only the minimum message.
                        if(getFieldMin() > (Integer.MIN_VALUE) && getFieldMax() < (Integer.MAX_VALUE)) {
                            expectedRangeString = context.getString(R.string.expected_range, getFieldMin(), getFieldMax());
                        }else if(getFieldMin() > (Integer.MIN_VALUE)) {
                            expectedRangeString = context.getString(R.string.expected_minimum_value, getFieldMin());
                        }else if(getFieldMax() < (Integer.MAX_VALUE)) {
                            expectedRangeString = context.getString(R.string.expected_maximum_value, getFieldMax());
                        }
                    }
                }else if(fieldMin != null){
                    if (hasConstraints()) {
                        expectedRangeString = context.getString(R.string.expected_minimum_value, getFieldMin());
                    }
                }else if(fieldMax != null){
                    if (hasConstraints()) {
                        expectedRangeString = context.getString(R.string.expected_maximum_value, getFieldMax());
                    }
                }
                break;

            case TYPE_DECIMAL:
                DecimalFormat decimalFormat = new DecimalFormat("0");
                // Show every fraction digit of the limits
                decimalFormat.setMaximumFractionDigits(340);
                // Both limits are formatted as strings before the message is built, so the message
                // text gets digits without an exponent.
                if(fieldMin != null && fieldMax != null) {
                    if (hasConstraints()) {

                        String minString =     decimalFormat.format(getFieldMin());
                        String maxString =     decimalFormat.format(getFieldMax());

                        // Applies the same idea with the decimal constants: min BIG_NEGATIVE with
                        // max 50.5 shows only the maximum message, 50.5.
                        if(getFieldMin() > BIG_NEGATIVE && getFieldMax() < BIG_POSITIVE) {
                            expectedRangeString = context.getString(R.string.expected_range_string, minString, maxString);
                        }else if(getFieldMin() > BIG_NEGATIVE) {
                            expectedRangeString = context.getString(R.string.expected_value_minimum_string, minString);
                        }else if(getFieldMax() < BIG_POSITIVE) {
                            expectedRangeString = context.getString(R.string.expected_maximum_value_string, maxString);
                        }
                    }
                }else if(fieldMin != null) {
                    if (hasConstraints()) {
                        String minString = decimalFormat.format(getFieldMin());
                        expectedRangeString = context.getString(R.string.expected_value_minimum_string, minString);

                    }
                }else if(fieldMax != null) {
                    if (hasConstraints()) {
                        String maxString =     decimalFormat.format(getFieldMax());

                        expectedRangeString = context.getString(R.string.expected_maximum_value_string, maxString);
                    }
                }

                break;
            case TYPE_LIST:
                // A list field with only a maximum falls through every branch and gets no text,
                // since hasConstraints needs a positive minimum for lists.
                if(fieldMin != null && fieldMax != null) {
                    if (hasConstraints()) {
                        // This is a one item only list so only one item can be selected
                        if(this.fieldMin == 1.0D &&
                                this.fieldMax == 1.0D){
                            expectedRangeString = context.getString(R.string.expected_one_item_only);

                        }else {
                            // Equal bounds other than 1 ask for an exact count, so min 2 with max
                            // 2 asks for 2 items, while min 1 with max 3 gets the between message.
                            if(this.fieldMin.equals(this.fieldMax)){
                                expectedRangeString = context.getString(R.string.expected_selected_items, getFieldMin());

                            }else {
                                expectedRangeString = context.getString(R.string.expected_selected_items_between, getFieldMin(), getFieldMax());
                            }
                        }
                    }
                }else if(fieldMin != null){
                    if (hasConstraints()) {
                        // A minimum of exactly 1 reads as one item only; any larger minimum is
                        // shown as a count.
                        if(this.fieldMin == 1.0D){
                            expectedRangeString = context.getString(R.string.expected_one_item_only);
                        }else {
                            expectedRangeString = context.getString(R.string.expected_selected_items, getFieldMin());
                        }
                    }
                }
                break;
            default:
                break;
        }
        return expectedRangeString;
    }



    public String getHintText() {
        return hintText;
    }

    public long getRowId() {
        return rowId;
    }

    public Date getLastUpdatedDateTime() {
        return lastUpdatedDateTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Resolves the code from the type name on every call and leaves the cached typeOfFieldAsType
     * untouched.
     */
    public int lookupTypeCode() {
        return typeCodeOf(type);
    }

    public boolean getForcePhoto() {
        return forcePhoto;
    }

    public boolean getPhotoSelfie() {
        return photoSelfie;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * getProperty.
     */
    public void setProperties(List<HubConfig> properties) {
        this.properties = properties;
    }

}
