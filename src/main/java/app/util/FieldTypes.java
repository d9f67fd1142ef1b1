/*
 * Converts between type names, numeric field-type ids and a smaller set of type codes, and decodes
 * numbered field attributes into named settings. typeIdFromName turns a name into an id,
 * typeIdToCode folds ids into codes, and typeNameFromId turns a code plus a variant back into a
 * name, so "signature" goes to 14, then 7, then back to "signature". A second group of constants
 * numbers the attributes; getAttributeName and getInputTypeValue receive those numbers as decimal
 * strings and return null when a number is not recognised. Every method is static and no state is
 * kept.
 */
package app.util;

public class FieldTypes {

    public static final int kDateField = 1;
    public static final int kTimeField = 2;
    public static final int kDateTimeField = 3;
    public static final int kTextField = 6;
    public static final int kIntegerField = 7;
    public static final int kDecimalField = 8;
    public static final int kGpsField = 10;
    public static final int kPackageNumberField = 11;
    public static final int kSubcontractorField = 12;
    public static final int kSignee = 13;
    public static final int kSignature = 14;
    public static final int kList = 15;
    public static final int kBooleanField = 18;
    public static final int kPinpoint = 19;
    public static final int kInfoText = 20;

    /**
     * Attribute ids reuse the same small numbers as the field-type ids (1 is both kKeyboard and
     * kDateField), so a number's meaning depends on which method receives it.
     */
    public static final int kKeyboard = 1;
    public static final int kTextCapitalisation = 2;
    public static final int kTextAutoCorrect = 3;
    public static final int kTextAllowReturn = 4;
    public static final int kListStyle = 5;
    public static final int kBackground = 6;

    /**
     * The key is parsed with Integer.valueOf, so a null or non-numeric key throws
     * NumberFormatException instead of returning null; numbers outside 1 to 6 fall through to
     * null, e.g. "5" gives "listStyle" and "9" gives null.
     */
    public static String getAttributeName(String key) {

        switch (Integer.valueOf(key)) {

            case kKeyboard:
                return "keyboard";

            case kTextCapitalisation:
                return "textCapitalisation";

            case kTextAutoCorrect:
                return "textAutoCorrect";

            case kTextAllowReturn:
                return "textAllowReturn";

            case kListStyle:
                return "listStyle";

            case kBackground:
                return "background";
        }

        return null;

    }

    /**
     * Both strings are parsed before the switch, so a bad value throws even when the type is
     * unknown. The type picks the attribute and the value picks its option, e.g. type "2" with
     * value "3" gives "sentences"; an unmatched value breaks out of the outer switch and returns
     * null.
     */
    public static String getInputTypeValue(String value, String type) {

        int typeId = Integer.valueOf(type);
        int valueId = Integer.valueOf(value);

        switch (typeId) {


            case kKeyboard:

                switch (valueId) {

                    case 1:
                        return "email";

                    case 2:
                        return "url";

                    case 3:
                        return "numeric";

                    case 4:
                        return "phone";

                }
                break;

            case kTextCapitalisation:

                switch (valueId) {

                    case 1:
                        return "words";

                    case 2:
                        return "all";

                    case 3:
                        return "sentences";

                    case 4:
                        return "none";

                }
                break;

            case kTextAutoCorrect:

                switch (valueId) {

                    case 1:
                        return "no";

                    case 2:
                        return "yes";

                }
                break;

            case kTextAllowReturn:

                switch (valueId) {

                    case 1:
                        return "no";

                    case 2:
                        return "yes";

                }
                break;

            case kListStyle:

                switch (valueId) {

                    case 1:
                        return "list";

                    case 2:
                        return "spinner";

                }
                break;

            case kBackground:

                switch (valueId) {

                    case 1:
                        return "signature";

                    case 2:
                        return "initials";

                }
                break;

        }

        return null;

    }

    /**
     * Replaces characters a (inclusive) to b (exclusive) of str1 with str2, e.g. (1, 3, "abcd",
     * "XY") gives "aXYd"; a and b must each lie between 0 and str1.length(), or substring throws.
     */
    public static String replaceRange(int a, int b, String str1, String str2) {
        return str1.substring(0, a) + str2 + str1.substring(b, str1.length());
    }

    /**
     * Matching is exact and case-sensitive; an unrecognised name returns 0, which no field-type
     * constant uses, and a null name throws because equals is called on it.
     */
    public static int typeIdFromName(String fieldType) {

        if (fieldType.equals("date")) {
            return kDateField;

        } else if (fieldType.equals("time")) {
            return kTimeField;

        } else if (fieldType.equals("datetime")) {
            return kDateTimeField;

        } else if (fieldType.equals("string")) {
            return kTextField;

        } else if (fieldType.equals("subcontractor")) {
            return kSubcontractorField;

        } else if (fieldType.equals("signee")) {
            return kSignee;

        } else if (fieldType.equals("signature")) {
            return kSignature;

        } else if (fieldType.equals("int")) {
            return kIntegerField;

        } else if (fieldType.equals("boolean")) {
            return kBooleanField;

        } else if (fieldType.equals("decimal")) {
            return kDecimalField;

        } else if (fieldType.equals("gps")) {
            return kGpsField;

        } else if (fieldType.equals("package")) {
            return kPackageNumberField;

        } else if (fieldType.equals("list")) {
            return kList;

        } else if (fieldType.equals("pinpoint")) {
            return kPinpoint;

        } else if (fieldType.equals("infotext")) {
            return kInfoText;
        }

        return 0;
    }

    /**
     * All three date and time ids share code 5, so the variant given to typeNameFromId is what
     * separates them again. Ids with no case, such as kGpsField, kSignee or kPinpoint, return -1.
     */
    public static int typeIdToCode(int fieldType) {

        switch (fieldType) {

            case FieldTypes.kDateField:
            case FieldTypes.kTimeField:
            case FieldTypes.kDateTimeField: {

                return 5;

            }

            case FieldTypes.kTextField: {

                return 1;

            }

            case FieldTypes.kBooleanField: {

                return 2;

            }

            case FieldTypes.kList: {

                return 6;

            }

            case FieldTypes.kSignature: {

                return 7;

            }

            case FieldTypes.kIntegerField: {

                return 3;

            }

            case FieldTypes.kDecimalField: {

                return 4;

            }

            case FieldTypes.kInfoText: {

                return 8;

            }

        }

        return -1;

    }

    // takes a code as returned by typeIdToCode
    public static String typeNameFromId(int fieldType, int varient) {

        // Code 5 needs a variant, 1 for datetime, 2 for date, 3 for time, and any other variant
        // returns null; other codes ignore the variant, so (5, 2) gives "date" and (1, 9) gives
        // "string".
        switch (fieldType) {

            case 5: {

                switch (varient) {

                    case 1:
                        return "datetime";

                    case 2:
                        return "date";

                    case 3:
                        return "time";
                }
                break;

            }

            case 1:
                return "string";

            case 2:
                return "boolean";

            case 3:
                return "int";

            case 4:
                return "decimal";

            case 6:
                return "list";

            case 7:
                return "signature";

            case 8:
                return "infotext";

        }

        return null;

    }

}
