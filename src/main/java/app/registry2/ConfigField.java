/*
 * Models one configured form field read from a database row, and turns its settings into Android
 * keyboard flags, validation messages and range hints. The type name maps to a numeric code
 * through FieldTypes; the code's comments mark 6 as string, 7 as integer, 8 as decimal and 15 as
 * list, and validation, bound checks and hints branch on it. Per-field options such as keyboard or
 * capitalisation come from the ConfigEntry list given to setItems, so that call must come before
 * the flag getters or they fall back to defaults. fieldMin and fieldMax may each be null, meaning
 * no limit on that side.
 */
package app.registry2;

import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.database.RegistryDatabase;
import app.model.Attachment;

import app.util.FieldTypes;

import uk.co.lantavio.android.snagmasterlite.R;

public class ConfigField implements Serializable {

    /**
     * Twenty-four columns in the exact order the constructor reads them by index 0 to 23;
     * inserting or reordering a name here shifts every later read.
     */
    public static final String[] PROJECTION = {
            "_id",
            "registry",
            "configToolFieldHeight",
            "configToolFieldWidth",
            "defaultValue",
            "fieldId",
            "fieldMax",
            "fieldMin",
            "height",
            "hintText",
            "orderNum",
            "pageNumber",
            "step",
            "title",
            "type",
            "typeOfFieldAsType",
            "width",
            "xPos",
            "yPos",
            "forcePhoto",
            "photoSelfie",
            "dynamicListEnabled",
            "dynamicListValue",
            "displayOneLine"
    };

    private long id;
    private int configToolFieldHeight;
    private int configToolFieldWidth;
    private String defaultValue;
    private String fieldId;
    /**
     * Upper bound, or null when the column is NULL; integer and list checks truncate it with
     * intValue, while decimal checks use it unchanged.
     */
    private Double fieldMax;
    /**
     * Lower bound, or null for no minimum; the same truncation rule applies.
     */
    private Double fieldMin;
    private String hintText;

    private int pageNumber;

    private String title;
    private String type;

    /**
     * Numeric type code; 0 means not yet known, and getResolvedType then fills it from the type
     * name and keeps the result.
     */
    private int typeOfFieldAsType;

    private boolean forcePhoto;
    private boolean photoSelfie;
    private int dynamicListEnabled;
    private int dynamicListValue;
    private int displayOneLine;

    /**
     * Option entries searched by lookupItemValue; null until setItems is called.
     */
    private List<ConfigEntry> items;

    public ConfigField(Cursor cursor) {

        id = cursor.getLong( 0 );
        long registryId = cursor.getLong(1);

        // Tool sizes from columns 2 and 3, returned unchanged by getToolFieldHeight and
        // getToolFieldWidth.
        configToolFieldHeight = cursor.getInt( 2 );
        configToolFieldWidth = cursor.getInt( 3 );
        defaultValue = cursor.getString( 4 );
        fieldId = cursor.getString( 5 );
        // readDouble keeps a NULL column as null instead of a number, so an absent bound stays
        // distinguishable from a bound of zero.
        fieldMax = readDouble( cursor, 6 );
        fieldMin = readDouble( cursor, 7 );

        int height = cursor.getInt( 8 );
        hintText = cursor.getString( 9 );

        int orderNum = cursor.getInt( 10 );
        pageNumber = cursor.getInt( 11 );

        int step = cursor.getInt( 12 );

        title = cursor.getString( 13 );

        type = cursor.getString( 14 );
        typeOfFieldAsType = cursor.getInt( 15 );
        int width = cursor.getInt( 16 );

        int xPos = cursor.getInt( 17 );
        int yPos = cursor.getInt( 18 );

        // Only the integer 1 means true; 0 or any other value reads as false.
        forcePhoto = (cursor.getInt( 19 ) == 1);
        photoSelfie = (cursor.getInt( 20 ) == 1);

        // These three stay raw integers, not booleans, and their getters return them exactly as
        // read.
        dynamicListEnabled = cursor.getInt( 21 );
        dynamicListValue = cursor.getInt( 22 );
        displayOneLine = cursor.getInt( 23 );

    }

    private int parseType(String type) {
        return FieldTypes.typeIdFromName(type);
    }

    /**
     * Finds the first entry whose key equals name ignoring case and returns its value in lower
     * case; for example, textAutoCorrect matches a stored key TEXTAUTOCORRECT. Returns null when
     * items is null, empty or has no match. Callers compare the result with lower-case literals
     * such as yes or words, which relies on this lowering.
     */
    private String lookupItemValue(String name) {

        String itemKey = name.toLowerCase();

        if (items != null) {
            if (items.size() > 0) {
                for (ConfigEntry item2 : items) {
                    if (itemKey.equals( item2.getKey().toLowerCase() )) {
                        return item2.getValue().toLowerCase();

                    }
                }
            }
        }

        return null;

    }

    /**
     * Starts from no-suggestions; only an option value of yes switches to auto-correct, and no,
     * any other value or a missing option keeps the default.
     */
    public int getAutoCorrectFlags() {

        int result = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        String formValue = lookupItemValue( "textAutoCorrect" );
        if (formValue != null) {
            if (formValue.equals( "yes" )) {
                result = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            } else if (formValue.equals( "no" )) {
                // Keeps the default flags.
            }
        }


        return result;

    }

    /**
     * Defaults to sentence capitalisation; none clears every capitalisation flag to 0, words and
     * all pick their own flags, and an unrecognised value keeps the default.
     */
    public int getCapitalisationFlags() {

        int result = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        String formValue = lookupItemValue( "textCapitalisation" );
        if (formValue != null) {
            switch (formValue) {
                case "none":
                    result = 0;
                    break;
                case "words":
                    result = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                    break;
                case "all":
                    result = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                    break;

            }
        }

        return result;

    }

    /**
     * True only when the textAllowReturn option is yes; an absent option or any other value gives
     * false.
     */
    private boolean allowsReturn() {

        String returnMode = lookupItemValue( "textAllowReturn" );
        if (returnMode != null) {

            return returnMode.equals( "yes" );
        }

        return false;

    }

    private void setTypeOfFieldAsType(int typeOfFieldAsType) {
        this.typeOfFieldAsType = typeOfFieldAsType;
    }

    /**
     * The resolved type wins over the keyboard option: a decimal field gets the number class with
     * the decimal flag, and an integer field the plain number class, whatever keyboard says. For
     * example, type 7 with keyboard email still returns TYPE_CLASS_NUMBER. Other types use the
     * keyboard option, and an unknown or missing option leaves TYPE_CLASS_TEXT.
     */
    public int getKeyboardFlags() {

        int result = InputType.TYPE_CLASS_TEXT;

        int typeToCheck = getResolvedType();

        // 8: decimal field, 7: integer field
        if (typeToCheck == 8) {
            result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (typeToCheck == 7) {
            result = InputType.TYPE_CLASS_NUMBER;
        } else {


            String formValue = lookupItemValue( "keyboard" );
            if (formValue != null) {
                switch (formValue) {
                    case "email":
                        // These variation constants are OR'd with the text class, so the value is a
                        // complete text input type.
                        result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    case "numeric":
                        result = InputType.TYPE_CLASS_NUMBER;
                        break;
                    case "phone":
                        result = InputType.TYPE_CLASS_PHONE;
                        break;
                    case "url":
                        result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                        break;
                }
            }

        }

        return result;

    }

    /**
     * Returns the multi-line flag when textAllowReturn is yes, otherwise TYPE_CLASS_TEXT.
     */
    public int getInputFlags() {

        int result = InputType.TYPE_CLASS_TEXT;

        if (allowsReturn()) {
            result = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }


        return result;

    }

    /**
     * Parses the type name only while the stored code is 0, then caches it, so a nonzero code from
     * the cursor takes precedence here. hasBounds and getKeyboardFlags use this method, while
     * validateUserValue and describeExpected call getTypeCode, which always parses the name.
     */
    public int getResolvedType() {
        if (typeOfFieldAsType == 0) {
            setTypeOfFieldAsType( getTypeCode() );
        }
        return typeOfFieldAsType;
    }

    /**
     * Returns null when the value passes, otherwise one localised message for the first rule that
     * failed. Range checks run first, chosen by type code, and return at once; the photo rule is
     * reached only if no range message was returned and showPhotoErrors is true. A value of the
     * wrong Java class for its type, such as a String for an integer field, skips the range check.
     */
    public String validateUserValue(Context appContext, Object value, List<Attachment> photoAttachments, boolean showPhotoErrors) {
        Log.d( "ConfigField", "____START______validateUserValue()_______________" );

        // A missing title becomes a single space, so the message formats still receive an
        // argument.
        String facadeTitle = title == null ? " " : title;

        // A null value returns at once, so neither the range rules nor the photo rule are applied
        // to it.
        if (value == null) {
            return null;
        }

        switch (getTypeCode()) {

            case 7: // integer

                Log.d( "ConfigField", "__________INT_______________" );

                // Bounds are cut to int; for example, fieldMin 2.9 becomes 2, so a value of 2
                // passes.
                if (fieldMin != null && fieldMax != null) {

                    int minValue = fieldMin.intValue();
                    int maxValue = fieldMax.intValue();

                    Log.d( "ConfigField", "value = " + value.getClass() );


                    if (value instanceof Integer) {

                        int intValue = ((Integer) value).intValue();
                        Log.d( "ConfigField", "Int value = " + intValue );
                        Log.d( "ConfigField", "minValue  = " + minValue );

                        // Minimum is tested before maximum; with min 1 and max 10, a value of 0
                        // yields the too-low message naming 1.
                        if (intValue < minValue) {
                            return appContext.getString( R.string.int_is_too_low_min, facadeTitle, minValue );
                        }
                        if (intValue > maxValue) {
                            return appContext.getString( R.string.int_is_too_high_max, facadeTitle, maxValue );
                        }

                    }

                } else if (fieldMin != null) {
                    int minValue = fieldMin.intValue();

                    if (value instanceof Integer) {

                        int intValue = ((Integer) value).intValue();

                        if (intValue < minValue) {
                            return appContext.getString( R.string.int_is_too_low_min, facadeTitle, minValue );
                        }
                    }

                } else if (fieldMax != null) {

                    int maxValue = fieldMax.intValue();

                    if (value instanceof Integer) {

                        int intValue = ((Integer) value).intValue();

                        if (intValue > maxValue) {
                            return appContext.getString( R.string.int_is_too_high_max, facadeTitle, maxValue );
                        }
                    }

                }
                break;

            case 15: // list
                Log.d( "ConfigField", "__________List_______________" );

                if (fieldMin != null && fieldMax != null) {

                    int minValue = fieldMin.intValue();
                    int maxValue = fieldMax.intValue();


                    if (value instanceof List) {

                        // The bounds apply to how many items are selected; for example, min 1 and
                        // max 3 with four entries returns the too-many message naming 3.
                        int listCount = ((ArrayList) value).size();

                        if (listCount < minValue) {
                            return appContext.getString( R.string.list_not_enough_items_selected_min, facadeTitle, minValue );
                        }
                        if (listCount > maxValue) {
                            return appContext.getString( R.string.list_too_many_items_selected_max, facadeTitle, maxValue );
                        }

                    }

                } else if (fieldMin != null) {
                    int minValue = fieldMin.intValue();

                    if (value instanceof List) {

                        int listCount = ((ArrayList) value).size();


                        if (listCount < minValue) {
                            return appContext.getString( R.string.list_not_enough_items_selected_min, facadeTitle, minValue );
                        }
                    }

                } else if (fieldMax != null) {

                    int maxValue = fieldMax.intValue();

                    if (value instanceof List) {

                        int listCount = ((ArrayList) value).size();

                        if (listCount > maxValue) {
                            return appContext.getString( R.string.list_too_many_items_selected_max, facadeTitle, maxValue );
                        }
                    }

                }
                break;

            case 6: // string

                Log.d( "ConfigField", "__________String_______________" );

                if (fieldMin != null && fieldMax != null) {

                    int minValue = fieldMin.intValue();
                    int maxValue = fieldMax.intValue();

                    Log.d( "ConfigField", "minLength = " + minValue );
                    Log.d( "ConfigField", "maxLength  = " + maxValue );
                    Log.d( "ConfigField", "value = " + value.getClass() );

                    if (value instanceof String) {

                        String stringValue = ((String) value);

                        // Length counts UTF-16 chars; with min 3 and max 10, "ab" gives the
                        // too-short message naming 3.
                        if (stringValue.length() < minValue) {
                            return appContext.getString( R.string.string_is_too_short_min, facadeTitle, minValue );
                        }
                        if (stringValue.length() > maxValue) {
                            return appContext.getString( R.string.string_is_too_long_max, facadeTitle, maxValue );
                        }

                    }

                } else if (fieldMin != null) {
                    // With only a minimum there is no upper check, so a 500-character value passes
                    // when min is 3.
                    int minValue = fieldMin.intValue();

                    if (value instanceof String) {

                        String stringValue = ((String) value);

                        if (stringValue.length() < minValue) {
                            return appContext.getString( R.string.string_is_too_short_min, facadeTitle, minValue );
                        }
                    }

                } else if (fieldMax != null) {

                    int maxValue = fieldMax.intValue();

                    if (value instanceof String) {

                        String stringValue = ((String) value);

                        if (stringValue.length() > maxValue) {
                            return appContext.getString( R.string.string_is_too_long_max, facadeTitle, maxValue );
                        }
                    }

                }
                break;

            case 8: // decimal

                Log.d( "ConfigField", "__________Decimal_______________" );

                // Prints bounds in plain decimal with no exponent, grouping or trailing zeros, so
                // in an English locale 1.0E7 shows as 10000000 and 2.50 as 2.5.
                DecimalFormat format = new DecimalFormat( "0" );
                format.setMaximumFractionDigits( 340 );

                if (fieldMin != null && fieldMax != null) {

                    double minValue = fieldMin.doubleValue();
                    double maxValue = fieldMax.doubleValue();


                    if (value instanceof Double) {

                        double doubleValue = ((Double) value);

                        // The comparison uses the raw doubles, while the message shows the
                        // formatted bound.
                        if (doubleValue < minValue) {
                            return appContext.getString( R.string.double_is_too_low_min, facadeTitle, format.format( fieldMin ) );
                        }
                        if (doubleValue > maxValue) {
                            return appContext.getString( R.string.double_is_too_high_max, facadeTitle, format.format( fieldMax ) );
                        }

                    }

                } else if (fieldMin != null) {
                    double minValue = fieldMin.doubleValue();

                    if (value instanceof Double) {

                        double doubleValue = ((Double) value);

                        if (doubleValue < minValue) {
                            return appContext.getString( R.string.double_is_too_low_min, facadeTitle, format.format( fieldMin ) );
                        }
                    }

                } else if (fieldMax != null) {

                    double maxValue = fieldMax.doubleValue();

                    if (value instanceof Double) {

                        double doubleValue = ((Double) value);

                        if (doubleValue > maxValue) {
                            return appContext.getString( R.string.double_is_too_high_max, facadeTitle, format.format( fieldMax ) );
                        }
                    }

                }
                break;

        }


        // The photo rule runs only when the caller asks for it and forcePhoto is set. A selfie
        // attachment satisfies both the photo and the selfie need, a photo attachment only the
        // photo need. The selfie message takes priority: photoSelfie true with a single photo
        // attachment returns requires_a_selfie. A null attachment list leaves both needs
        // unchanged, so forcePhoto without photoSelfie returns requires_a_photo.
        if (showPhotoErrors) {

            if (forcePhoto) {
                boolean needsPhoto = true;
                boolean needsSelfie = photoSelfie;

                if (photoAttachments != null) {

                    for (Attachment photo : photoAttachments) {
                        String type = photo.getPhotoType();
                        if (type.equals( "photo" )) {
                            needsPhoto = false;
                        } else if (type.equals( "selfie" )) {
                            needsPhoto = false;
                            needsSelfie = false;
                        }
                    }


                }

                if (needsSelfie) {
                    return appContext.getString( R.string.requires_a_selfie, facadeTitle );
                }

                if (needsPhoto) {
                    return appContext.getString( R.string.requires_a_photo, facadeTitle );
                }

            }
        }
        return null;

    }

    /**
     * Queries the database on each call, using this field's row id and the lower-cased key, rather
     * than reading the items list. Returns the stored value in lower case, or null when there is
     * no entry.
     */
    public String findConfigValue(Context context, String key) {
        final RegistryDatabase registryDatabase = new RegistryDatabase( context );
        ConfigEntry property = registryDatabase.getFieldProperty( id, key.toLowerCase() );
        if (property != null) {
            return property.getValue().toLowerCase();
        }
        return null;
    }

    /**
     * Reports whether a limit worth showing exists. For lists and strings only a minimum above 0
     * counts, so a maximum alone gives false. For integers and decimals any single bound counts,
     * but a pair equal to the widest values (Integer.MIN_VALUE and Integer.MAX_VALUE, or minus and
     * plus 9.999999999E7) counts as no limit; for example, integer bounds MIN_VALUE and 100 give
     * true. Other type codes give false.
     */
    public boolean hasBounds() {
        boolean hasBounds = false;
        switch (getResolvedType()) {

            case 15: // list
                hasBounds = (fieldMin != null && fieldMin > 0) ;

                break;
            case 7: // integer

                if (fieldMin != null && fieldMax != null) {
                    // The Double bounds unbox and compare exactly with the int extremes widened to
                    // double.
                    if (!(fieldMin == Integer.MIN_VALUE && fieldMax == Integer.MAX_VALUE)) {
                        hasBounds = true;
                    }

                } else if (fieldMin != null || fieldMax != null) {
                    hasBounds = true;
                }

                break;
            case 8: // decimal
                if (fieldMin != null && fieldMax != null) {
                    if (!(fieldMin == -9.999999999E7 && fieldMax == 9.999999999E7)) {
                        hasBounds = true;
                    }

                } else if (fieldMin != null || fieldMax != null) {
                    hasBounds = true;
                }
                break;

            case 6: // string
                hasBounds = (fieldMin != null && fieldMin > 0);
                break;

        }


        return hasBounds;

    }

    public int getToolFieldHeight() {
        return configToolFieldHeight;
    }

    public int getToolFieldWidth() {
        return configToolFieldWidth;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getDisplayOneLine() {
        return displayOneLine;
    }

    /**
     * Returns null for a NULL column instead of whatever number the cursor would give for it.
     */
    public Double readDouble (Cursor cursor, int iField ) {
        if (cursor.isNull( iField )) {
            return null;
        } else {
            return cursor.getDouble( iField );
        }
    }

    public int getDynamicListEnabled() {
        return dynamicListEnabled;
    }

    public int getDynamicListValue() {
        return dynamicListValue;
    }

    public String getFieldId() {
        return fieldId;
    }

    public Double getFieldMax() {
        return fieldMax;
    }

    public Double getFieldMin() {
        return fieldMin;
    }

    /**
     * Builds a localised hint of the expected input, or null when hasBounds is false or no branch
     * applies. Each side is described only if the field has it, and for integers only if it lies
     * strictly inside the int range; for example, integer bounds MIN_VALUE and 50 give the
     * maximum-only message for 50.
     */
    public String describeExpected(Context context) {

        String msg = null;

        switch (getTypeCode()) {

            case 7: // integer
                if (fieldMin != null && fieldMax != null) {
                    if (hasBounds()) {
                        if (getFieldMin() > Integer.MIN_VALUE && getFieldMax() < Integer.MAX_VALUE) {
                            msg = context.getString( R.string.expected_range, getFieldMin(), getFieldMax() );
                        } else if (getFieldMin() > Integer.MIN_VALUE) {
                            msg = context.getString( R.string.expected_minimum_value, getFieldMin() );
                        } else if (getFieldMax() < Integer.MAX_VALUE) {
                            msg = context.getString( R.string.expected_maximum_value, getFieldMax() );
                        }
                    }
                } else if (fieldMin != null) {
                    if (hasBounds()) {
                        msg = context.getString( R.string.expected_minimum_value, getFieldMin() );
                    }
                } else if (fieldMax != null) {
                    if (hasBounds()) {
                        msg = context.getString( R.string.expected_maximum_value, getFieldMax() );
                    }
                }
                break;

            case 15: // list
                if (fieldMin != null && fieldMax != null) {
                    if (hasBounds()) {
                        // A list with min and max both 1 asks for exactly one item; equal bounds
                        // of, say, 3 use the exact-count message, and differing bounds the between
                        // message. A list with only a maximum reaches no branch and yields null.
                        if (fieldMin == 1.0 && fieldMax == 1.0) {
                            msg = context.getString( R.string.expected_one_item_only );
                        } else {
                            // Compares primitive values, because == between two Double objects
                            // compares references.
                            if (fieldMin.doubleValue() == fieldMax.doubleValue()) {
                                msg = context.getString( R.string.expected_selected_items, getFieldMin() );
                            } else {
                                msg = context.getString( R.string.expected_selected_items_between, getFieldMin(), getFieldMax() );
                            }
                        }
                    }
                } else if (fieldMin != null) {
                    if (hasBounds()) {
                        if (fieldMin == 1.0) {
                            msg = context.getString( R.string.expected_one_item_only );
                        } else {
                            msg = context.getString( R.string.expected_selected_items, getFieldMin() );
                        }
                    }
                }

                break;

            case 8: // decimal

                DecimalFormat format = new DecimalFormat( "0" );
                format.setMaximumFractionDigits( 340 );

                if (fieldMin != null && fieldMax != null) {
                    if (hasBounds()) {
                        // Uses the same plain-decimal format as validateUserValue, so hints and
                        // error messages show bounds alike.
                        String minimumStr = format.format( getFieldMin() );
                        String maximumStr = format.format( getFieldMax() );

                        // A side counts only when strictly inside minus to plus 9.999999999E7, so
                        // bounds of -9.999999999E7 and 5 yield the maximum-only message for 5.
                        if (getFieldMin() > -9.999999999E7 && getFieldMax() < 9.999999999E7) {
                            msg = context.getString( R.string.expected_range_string, minimumStr, maximumStr );
                        } else if (getFieldMin() > -9.999999999E7) {
                            msg = context.getString( R.string.expected_value_minimum_string, minimumStr );
                        } else if (getFieldMax() < 9.999999999E7) {
                            msg = context.getString( R.string.expected_maximum_value_string, maximumStr );
                        }
                    }
                } else if (fieldMin != null) {
                    if (hasBounds()) {
                        String numberAsString = format.format( getFieldMin() );
                        msg = context.getString( R.string.expected_value_minimum_string, numberAsString );
                    }
                } else if (fieldMax != null) {
                    if (hasBounds()) {
                        String numberAsString = format.format( getFieldMax() );
                        msg = context.getString( R.string.expected_maximum_value_string, numberAsString );
                    }
                }
                break;

            case 6: // string
                // Because hasBounds needs a minimum above 0 for strings, a string with only a
                // maximum, or with a minimum of 0, gets no hint.
                if (fieldMin != null && fieldMax != null) {
                    if (hasBounds()) {
                        msg = context.getString( R.string.expected_length, getFieldMin(), getFieldMax() );
                    }
                } else if (fieldMin != null) {
                    if (hasBounds()) {
                        msg = context.getString( R.string.expected_minimum_length, getFieldMin() );
                    }
                } else if (fieldMax != null) {
                    if (hasBounds()) {
                        msg = context.getString( R.string.expected_maximum_length, getFieldMax() );
                    }
                }
                break;


        }

        return msg;

    }

    public String getHintText() {
        return hintText;
    }

    public long getId() {
        return id;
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

    public int getTypeCode() {
        return parseType( type );
    }


    public boolean isForcePhoto() {
        return forcePhoto;
    }

    public boolean isPhotoSelfie() {
        return photoSelfie;
    }

    /**
     * Stores the list reference used by every option lookup; call it before the flag getters,
     * otherwise they return their defaults.
     */
    public void setItems(List<ConfigEntry> items) {

        this.items = items;
    }
}
