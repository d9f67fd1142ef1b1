package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import app.checklist2.ChecklistAnswer;
import form.Attachment;
import form.Comment;
import form.Form;
import form.FormConfig;
import form2.DefaultValue;
import form2.FileAttachment;
import form2.FormField;
import form2.InfoValue;
import form2.ListValue;
import form2.MobilePref;
import app.form3.FieldListItem;
import app.form3.ItemNotification;
import app.form3.WelsaZaField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import json.JsonDateNode;
import json.JsonNumber;
import json.JsonObject;

import app.util.CrashReporter;
import app.util.FieldTypes;

/**
 * Writes sync data into the local SQLite store: summaries, help documents, categories, hub eForms,
 * their fields, comments and files, plus cascading deletes.
 */
public class RegistryDatabase {

    private final SQLiteDatabase database;

    /**
     * Returns two lists, comment summaries then code summaries. Column 3 of each row is a
     * comma-separated list of parts; the second list is empty when codeQueryStatement is null.
     */
    private List<List<Bundle>> qcSummariesLite(String commentQueryStatement, String codeQueryStatement, String[] statementArgs) {

        List<Bundle> commentSummaries = new ArrayList<>();
        Cursor comCursor = database.rawQuery(commentQueryStatement, statementArgs);
        comCursor.moveToFirst();
        while (!comCursor.isAfterLast()) {
            String tempIndParts = comCursor.getString(3);
            // A TreeSet removes duplicate parts and sorts them. For example, "b,a,b" becomes {a,
            // b}.
            String[] tempIndPartsList = tempIndParts.split(",");
            Set<String> tempSet = new TreeSet<>(Arrays.asList(tempIndPartsList));
            String codes;
            // With one distinct part the label is column 2 followed by that part in brackets, e.g.
            // "X (a)". With several parts only the parts are listed, and column 2 is dropped.
            if (tempSet.size() == 1) {
                codes = comCursor.getString(2) + " (" + tempSet.toArray(new String[1])[0] + ")";
            } else {
                Object[] setArray = tempSet.toArray();
                String tempSetStr = Arrays.toString(setArray);
                // Removes the brackets that Arrays.toString adds, so [a, b] becomes "a, b".
                codes = tempSetStr.substring(1, tempSetStr.length() - 1);
            }
            Bundle tempComment = new Bundle();
            tempComment.putString("sCode", comCursor.getString(1));
            // The column order differs from the code query: here column 1 is the code and column 0
            // the description.
            tempComment.putString("sDesc", comCursor.getString(0));
            tempComment.putString("codes", codes);
            tempComment.putInt("count", comCursor.getInt(4));
            commentSummaries.add(tempComment);
            comCursor.moveToNext();
        }
        comCursor.close();

        List<Bundle> codeSummaries = new ArrayList<>();
        if (codeQueryStatement != null) {
            // Uses the same bind arguments as the comment query, so both statements must take the
            // same placeholders.
            Cursor codeCursor = database.rawQuery(codeQueryStatement, statementArgs);
            codeCursor.moveToFirst();
            while (!codeCursor.isAfterLast()) {
                String tempIndParts = codeCursor.getString(3);
                String[] tempIndPartsList = tempIndParts.split(",");
                Set<String> tempSet = new TreeSet<>(Arrays.asList(tempIndPartsList));
                String codes;
                if (tempSet.size() == 1) {
                    codes = codeCursor.getString(2) + " (" + tempSet.toArray(new String[1])[0] + ")";
                } else {
                    Object[] setArray = tempSet.toArray();
                    String tempSetStr = Arrays.toString(setArray);
                    codes = tempSetStr.substring(1, tempSetStr.length() - 1);
                }
                Bundle tempCode = new Bundle();
                // In this query column 0 is the code and column 1 the description, the opposite of
                // the comment rows.
                tempCode.putString("pCode", codeCursor.getString(0));
                tempCode.putString("pDesc", codeCursor.getString(1));
                tempCode.putString("codes", codes);
                tempCode.putInt("count", codeCursor.getInt(4));
                codeSummaries.add(tempCode);
                codeCursor.moveToNext();
            }
            codeCursor.close();
        }

        List<List<Bundle>> allCodes = new ArrayList<>(2);
        allCodes.add(commentSummaries);
        allCodes.add(codeSummaries);
        return allCodes;
    }

    /**
     * Every key read here must be present, and uploadedDate and fileSize must be a date node and a
     * number, otherwise the call or the cast throws.
     */
    private void insertRegistryHelpDocument(JsonObject jsonRegistryHD, long regId) {

        ContentValues rhdValues = new ContentValues();
        rhdValues.put("registry", regId);
        rhdValues.put("docPartialUrl", jsonRegistryHD.get("url").toString());
        rhdValues.put("docId", jsonRegistryHD.get("attachmentId").toString());
        rhdValues.put("displayFilename", jsonRegistryHD.get("userFilename").toString());
        rhdValues.put("docUploadedBy", jsonRegistryHD.get("uploadedBy").toString());
        JsonDateNode uploadedDate = (JsonDateNode) jsonRegistryHD.get("uploadedDate");
        rhdValues.put("docUploadedDate", uploadedDate.getDate().getTime());
        rhdValues.put("docFileType", jsonRegistryHD.get("fileType").toString());
        rhdValues.put("estimatedDocumentSizeBytes", ((JsonNumber) jsonRegistryHD.get("fileSize")).intValue());

        database.insert("RegistryHelpDocument", null, rhdValues);
    }

    /**
     * Only r, g and b are optional; a missing "category" key throws.
     */
    private void insertCategory(JsonObject jsonCategory, long projectId) {

        ContentValues catValues = new ContentValues(5);
        catValues.put("project", projectId);
        catValues.put("categoryName", jsonCategory.get("category").toString());

        // missing colour components default to 0
        if (jsonCategory.has("r")) {
            catValues.put("r", ((JsonNumber) jsonCategory.get("r")).intValue());
        } else {
            catValues.put("r", 0);
        }
        if (jsonCategory.has("g")) {
            catValues.put("g", ((JsonNumber) jsonCategory.get("g")).intValue());
        } else {
            catValues.put("g", 0);
        }
        if (jsonCategory.has("b")) {
            catValues.put("b", ((JsonNumber) jsonCategory.get("b")).intValue());
        } else {
            catValues.put("b", 0);
        }
        database.insert("Category", null, catValues);
    }

    /**
     * Returns null when no row matches. A non-empty cursor starts before the first row when it is
     * handed to ItemNotification.
     */
    private ItemNotification findHubReminderItem(String itemId, String itemProjectId, String itemType, String createdByUsername) {
        Cursor cursor = database.rawQuery("select * from HubReminderItem where (itemId = ? AND (itemProjectId = ? AND itemType = ? AND createdByUsername = ?))",
                new String[]{itemId, itemProjectId, itemType, createdByUsername});
        ItemNotification foundItem = null;
        if (!cursor.isAfterLast()) {
            foundItem = new ItemNotification(cursor);
        }
        cursor.close();
        return foundItem;
    }

    //-- hub eforms
    private String parseHubEForm(String projectId, Form hubEForm, Map<String, Long> hubEFormUniqueKeyAndEFormIdMap,
                                 Map<Long, Long> locationIdMap, Map<Long, Long> signeeMap, Map<Long, Long> packageMap,
                                 Map<Long, Long> participantCatIdMap, Map<Long, Long> coworkerCatIdMap,
                                 Set<Long> userCatIdSet, Map<String, WelsaZaField> fieldMap,
                                 Map<String, String> formUniqueIdMap, Map<Long, List<FieldListItem>> listItemsMap, Set<Long> pipeListSet,
                                 Map<String, String> valueMap, Map<Long, Integer> nhFormIdMap, Map<String, String> valueBuffer) {
        String errorMessage = null;
        boolean skipped = false;
        try {
            String hubEFormId = hubEForm.getHubFormId();
            Long eFormId = hubEFormUniqueKeyAndEFormIdMap.get(hubEFormId);
            if (eFormId != null) {
                //hubFormId already in db: the update reports whether it was skipped because of pending changes
                skipped = updateWelsaZa2(eFormId, hubEForm, locationIdMap, signeeMap, packageMap, participantCatIdMap,
                        coworkerCatIdMap, userCatIdSet, fieldMap, formUniqueIdMap, listItemsMap, pipeListSet, valueMap,
                        nhFormIdMap, valueBuffer);
            } else {
                Long newEFormId = insertDalroTraForm(projectId, hubEForm, locationIdMap, signeeMap, packageMap,
                        participantCatIdMap, coworkerCatIdMap, userCatIdSet, fieldMap, formUniqueIdMap, listItemsMap,
                        pipeListSet, valueMap, nhFormIdMap, valueBuffer);
                // Records the new row so that a repeat of this hub form id in the same batch is
                // treated as an update.
                hubEFormUniqueKeyAndEFormIdMap.put(hubEFormId, newEFormId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Error Parsing Hub-eForm Data: " + e.getMessage();
        }
        // An error message takes precedence over the skipped notice.
        return (skipped && errorMessage == null) ? "Skipped hub-eForm update, pending data to upload" : errorMessage;
    }

    /**
     * Same as insertCategory, but writes to the Category2 table.
     */
    private void insertCategory2(JsonObject jsonCategory, long projectId) {
        ContentValues catValues = new ContentValues(5);
        catValues.put("project", projectId);
        catValues.put("categoryName", jsonCategory.get("category").toString());

        // missing colour components default to 0
        if (jsonCategory.has("r")) {
            catValues.put("r", ((JsonNumber) jsonCategory.get("r")).intValue());
        } else {
            catValues.put("r", 0);
        }
        if (jsonCategory.has("g")) {
            catValues.put("g", ((JsonNumber) jsonCategory.get("g")).intValue());
        } else {
            catValues.put("g", 0);
        }
        if (jsonCategory.has("b")) {
            catValues.put("b", ((JsonNumber) jsonCategory.get("b")).intValue());
        } else {
            catValues.put("b", 0);
        }
        database.insert("Category2", null, catValues);
    }

    /**
     * A comment whose unique key is already buffered is marked uploaded; any other comment is
     * inserted.
     */
    private String parseHubEFormComments(String projectId, Comment hubEFormComment, Map<String, Long> commentBuffer) {
        String errorMessage = null;

        try {
            Long eFormCommentId = commentBuffer.get(hubEFormComment.getUniqueKey());
            if (eFormCommentId != null) {
                markFormCommentUploaded(eFormCommentId, hubEFormComment);
            } else {
                insertDalroTraFormComment(hubEFormComment, projectId);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            errorMessage = "Error Parsing hub eForm comments: " + e1.getMessage();
        }
        return errorMessage;
    }

    /**
     * The document is inserted only when its form definition id is already in the buffer;
     * otherwise it is ignored and null is returned.
     */
    private String insertDalroTraHelpDocument(FileAttachment jsonDalroTraHd, Map<String, Long> hubFormNhFileBuffer) {
        String errorMessage = null;

        if (hubFormNhFileBuffer != null && jsonDalroTraHd != null) {
            try {
                if (jsonDalroTraHd.getHubFormDefId() != null && hubFormNhFileBuffer.get(jsonDalroTraHd.getHubFormDefId()) != null) {
                    long hubFormIdPrime = hubFormNhFileBuffer.get(jsonDalroTraHd.getHubFormDefId());
                    ContentValues rhdValues = new ContentValues();
                    rhdValues.put("dalroTra", hubFormIdPrime);
                    rhdValues.put("docPartialUrl", jsonDalroTraHd.getUrl());
                    rhdValues.put("docId", jsonDalroTraHd.getAttachmentId());
                    rhdValues.put("displayFilename", jsonDalroTraHd.getUserFilename());
                    rhdValues.put("docUploadedBy", jsonDalroTraHd.getUploadedBy());
                    rhdValues.put("docUploadedDate", jsonDalroTraHd.getUploadedDateJavaTime());
                    rhdValues.put("docFileType", jsonDalroTraHd.getFileType());
                    rhdValues.put("estimatedDocumentSizeBytes", jsonDalroTraHd.getFileSize());
                    rhdValues.put("uniqueKey", jsonDalroTraHd.getUniqueKey());
                    rhdValues.put("superseded", jsonDalroTraHd.getSuperseded());
                    rhdValues.put("dalroTraId", jsonDalroTraHd.getHubFormDefId());
                    database.insert("DalroTraHelpDocument", null, rhdValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Error Parsing HubConfig Help Docs Data: " + e.getMessage();
            }
        }
        return errorMessage;
    }

    /**
     * Nothing happens when the form id is not in the buffer.
     */
    private String deleteDalroTraForm(FormConfig deletedHubConfig, Map<String, Long> existingHubFormsNhFileBuffer) {
        String errorMessage = null;

        try {
            String deletedHubEFormId = deletedHubConfig.getFormId();
            String deletedHubEFormProjectId = deletedHubConfig.getProjectId();
            Long hubFormId = existingHubFormsNhFileBuffer.get(deletedHubEFormId);
            if (hubFormId != null) {
                deleteHubEForm(deletedHubEFormProjectId, hubFormId, deletedHubEFormId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Error Deleting DalroTraForm : " + e.getMessage();
        }
        return errorMessage;
    }

    /**
     * Fields with an empty id or order -999 are skipped entirely. hubFormHeaderFields is shared
     * across the fields of one registry, so that each header marker keeps the highest numeric
     * field id.
     */
    private void insertDalroTraConfigField(FormField jsonDalroTraConfigField, long dalroTraId, Map<String, Integer> hubFormHeaderFields) {
        String hubFieldId = jsonDalroTraConfigField.getFieldId();
        int orderNum = jsonDalroTraConfigField.getOrder();

        if (hubFieldId.length() != 0 && orderNum != -999) {
            ContentValues hubConfigFieldValues = new ContentValues();
            //if ENUM value of NULL
            if (jsonDalroTraConfigField.getForcePhoto() != null) {
                Integer forcePhoto = jsonDalroTraConfigField.getForcePhoto();
                // forcePhoto 1 means off, 2 means on. Any other value writes neither column.
                if (forcePhoto == 1) {
                    hubConfigFieldValues.put("forcePhoto", false);
                    hubConfigFieldValues.put("photoSelfie", false);
                } else if (forcePhoto == 2) {
                    hubConfigFieldValues.put("forcePhoto", true);
                    if (jsonDalroTraConfigField.getPhotoSelfie() != null) {
                        Integer photoSelfie = jsonDalroTraConfigField.getPhotoSelfie();
                        if (photoSelfie == 1) {
                            hubConfigFieldValues.put("photoSelfie", false);
                        } else if (photoSelfie == 2) {
                            hubConfigFieldValues.put("photoSelfie", true);
                        }
                    } else { //ENUM value of NULL
                        hubConfigFieldValues.put("photoSelfie", false);
                    }
                }
            } else { //ENUM value of NULL
                hubConfigFieldValues.put("forcePhoto", false);
                hubConfigFieldValues.put("photoSelfie", false);
            }

            hubConfigFieldValues.put("hubFieldId", hubFieldId);
            hubConfigFieldValues.put("dalroTra", dalroTraId);
            hubConfigFieldValues.put("pageNumber", jsonDalroTraConfigField.getPageNumber());
            hubConfigFieldValues.put("height", jsonDalroTraConfigField.getHeight());
            hubConfigFieldValues.put("width", jsonDalroTraConfigField.getWidth());
            hubConfigFieldValues.put("xPos", jsonDalroTraConfigField.getXPos());
            hubConfigFieldValues.put("yPos", jsonDalroTraConfigField.getYPos());
            hubConfigFieldValues.put("fieldStatus", jsonDalroTraConfigField.getFieldStatus());
            hubConfigFieldValues.put("fieldSupersededId", jsonDalroTraConfigField.getFieldSupersededId());
            hubConfigFieldValues.put("createdDateTime", jsonDalroTraConfigField.getCreatedDateTimeJavaTime());
            // Both date columns receive the same Java time value.
            hubConfigFieldValues.put("createdDateTimeJavaTime", jsonDalroTraConfigField.getCreatedDateTimeJavaTime());
            if (jsonDalroTraConfigField.getLastUpdatedDateTimeJavaTime() != null) {
                hubConfigFieldValues.put("lastUpdatedDateTime", jsonDalroTraConfigField.getLastUpdatedDateTimeJavaTime());
                hubConfigFieldValues.put("lastUpdatedDateTimeJavaTime", jsonDalroTraConfigField.getLastUpdatedDateTimeJavaTime());
            }
            int fieldType = jsonDalroTraConfigField.getType();
            // -1 is passed to typeNameFromId when no format is given.
            int fieldFormat = -1;
            CrashReporter.logEvent("TAG", "addDalroTraConfigFieldToRegistry: jsonDalroTraConfigField.getFieldFormat() = " + jsonDalroTraConfigField.getFieldFormat());
            if (jsonDalroTraConfigField.getFieldFormat() != null) {
                fieldFormat = jsonDalroTraConfigField.getFieldFormat();
            }
            hubConfigFieldValues.put("type", FieldTypes.typeNameFromId(fieldType, fieldFormat));
            hubConfigFieldValues.put("orderNum", orderNum);
            int step = 1;
            CrashReporter.logEvent("TAG", "addDalroTraConfigFieldToRegistry: jsonDalroTraConfigField.getStep() = " + jsonDalroTraConfigField.getStep());
            if (jsonDalroTraConfigField.getStep() != null) {
                step = jsonDalroTraConfigField.getStep();
            }
            hubConfigFieldValues.put("step", step);
            if (jsonDalroTraConfigField.getLabel() != null) {
                // Turns the escaped characters "\n" in the label into real newlines.
                hubConfigFieldValues.put("title", jsonDalroTraConfigField.getLabel().replaceAll("\\n", "\n"));
            }
            if (jsonDalroTraConfigField.getPlaceholder() != null) {
                hubConfigFieldValues.put("hintText", jsonDalroTraConfigField.getPlaceholder());
            }
            if (jsonDalroTraConfigField.getFieldWidth() != null) {
                hubConfigFieldValues.put("configToolFieldWidth", jsonDalroTraConfigField.getFieldWidth());
            }
            if (jsonDalroTraConfigField.getFieldHeight() != null) {
                hubConfigFieldValues.put("configToolFieldHeight", jsonDalroTraConfigField.getFieldHeight());
            }

            //loading info values (field type 8): the first one becomes the hint text
            if (fieldType == 8 && jsonDalroTraConfigField.getInfoValues() != null
                    && jsonDalroTraConfigField.getInfoValues().size() > 0) {
                // This overwrites any placeholder written above.
                InfoValue infoValue = (InfoValue) jsonDalroTraConfigField.getInfoValues().get(0);
                hubConfigFieldValues.put("hintText", infoValue.getValue());
            }
            int displayOneLine = 1;
            if (jsonDalroTraConfigField.getDisplayOneLine() != null) {
                displayOneLine = jsonDalroTraConfigField.getDisplayOneLine();
            }
            hubConfigFieldValues.put("displayOneLine", displayOneLine);
            if (jsonDalroTraConfigField.getDynamicListEnabled() != null) {
                hubConfigFieldValues.put("dynamicListEnabled", jsonDalroTraConfigField.getDynamicListEnabled());
                if (jsonDalroTraConfigField.getDynamicListValue() != null) {
                    hubConfigFieldValues.put("dynamicListValue", jsonDalroTraConfigField.getDynamicListValue());
                } else {
                    hubConfigFieldValues.put("dynamicListValue", 0);
                }
            } else {
                hubConfigFieldValues.put("dynamicListEnabled", 1);
                hubConfigFieldValues.put("dynamicListValue", 0);
            }
            long newHubConfigFieldId = database.insert("DalroTraConfigField", null, hubConfigFieldValues);

            //updating default values and gen props
            ContentValues defValuesValues = new ContentValues();
            if (jsonDalroTraConfigField.getDefValues() != null) {
                String defaultValue = "";
                //since there could be more than one default value for this question
                for (DefaultValue jsonHubDefaultValueOrGenPropField : jsonDalroTraConfigField.getDefValues()) {
                    ContentValues tempTableValues = new ContentValues();
                    String tempValStr = jsonHubDefaultValueOrGenPropField.getValue().trim();
                    // Blank default values are ignored. The markers [*0], [*1] and [*2] are
                    // stripped in that order, and each one assigns this field as the registry's
                    // title, subtitle or long title, but only if this field's numeric id is higher
                    // than the one already stored. A non-numeric field id throws here.
                    if (tempValStr.length() != 0) {
                        //before adding, remove the gen props
                        if (tempValStr.contains("[*0]")) {
                            int headerStart = tempValStr.indexOf("[*0]");
                            int headerStop = headerStart + 4;
                            if (hubFormHeaderFields.get("[*0]") == null || hubFormHeaderFields.get("[*0]") < Integer.parseInt(hubFieldId)) {
                                hubFormHeaderFields.put("[*0]", Integer.parseInt(hubFieldId));
                                tempTableValues.put("shortDisplayLayoutTitle", hubFieldId);
                                database.update("DalroTra", tempTableValues, "_id = ?",
                                        new String[]{String.valueOf(dalroTraId)});
                            }
                            // Only the first occurrence of each marker is removed. A value that
                            // held nothing but the marker contributes no default.
                            tempValStr = FieldTypes.replaceRange(headerStart, headerStop, tempValStr, "");
                            if (tempValStr.length() == 0) {
                                continue; //continue loop
                            }
                        }
                        if (tempValStr.contains("[*1]")) {
                            int headerStart = tempValStr.indexOf("[*1]");
                            int headerStop = headerStart + 4;
                            if (hubFormHeaderFields.get("[*1]") == null || hubFormHeaderFields.get("[*1]") < Integer.parseInt(hubFieldId)) {
                                hubFormHeaderFields.put("[*1]", Integer.parseInt(hubFieldId));
                                tempTableValues.put("shortDisplayLayoutSubtitle1", hubFieldId);
                                database.update("DalroTra", tempTableValues, "_id = ?",
                                        new String[]{String.valueOf(dalroTraId)});
                            }
                            tempValStr = FieldTypes.replaceRange(headerStart, headerStop, tempValStr, "");
                            if (tempValStr.length() == 0) {
                                continue; //continue loop
                            }
                        }
                        if (tempValStr.contains("[*2]")) {
                            int headerStart = tempValStr.indexOf("[*2]");
                            int headerStop = headerStart + 4;
                            if (hubFormHeaderFields.get("[*2]") == null || hubFormHeaderFields.get("[*2]") < Integer.parseInt(hubFieldId)) {
                                hubFormHeaderFields.put("[*2]", Integer.parseInt(hubFieldId));
                                tempTableValues.put("longTitleFieldId", hubFieldId);
                                database.update("DalroTra", tempTableValues, "_id = ?",
                                        new String[]{String.valueOf(dalroTraId)});
                            }
                            tempValStr = FieldTypes.replaceRange(headerStart, headerStop, tempValStr, "");
                            if (tempValStr.length() == 0) {
                                continue; //continue loop
                            }
                        }
                        // Generic properties have the form "[*X;k1=v1;k2=v2;]". For example,
                        // "[*X;a=1;b=2;]" inserts the pairs a=1 and b=2, and the whole block is
                        // removed from the value. Pairs without exactly one "=" are dropped.
                        int tempStartPos = tempValStr.indexOf("[*X;");
                        int tempHdrStartPosX = tempStartPos + 4; //end of gen prop portion's header id
                        int tempEndPos = tempValStr.indexOf(";]");
                        int tempHdrEndPosX = tempEndPos + 2; //end of gen props
                        if (tempValStr.contains("[*X;") && tempValStr.contains(";]")) {
                            String[] tempProps = tempValStr.substring(tempHdrStartPosX, tempEndPos).split(";");
                            for (String propPair : tempProps) {
                                String[] tempProp = propPair.split("=");
                                if (tempProp.length == 2) {
                                    String tempKey = tempProp[0];
                                    String tempValue = tempProp[1];
                                    ContentValues tempPropValue = new ContentValues();
                                    tempPropValue.put("key", tempKey);
                                    tempPropValue.put("value", tempValue);
                                    tempPropValue.put("hubConfigField", newHubConfigFieldId);
                                    database.insert("HubFieldPropertyItem", null, tempPropValue);
                                }
                            }
                            tempValStr = FieldTypes.replaceRange(tempStartPos, tempHdrEndPosX, tempValStr, "");  //remove all gen props from string
                            if (tempValStr.length() == 0) {
                                continue; //continue loop
                            }
                        }
                        // Remaining values are joined with ";". For example, "A" and "B" become
                        // "A;B".
                        defaultValue = (defaultValue.length() > 0) ? defaultValue + ";" + tempValStr : defaultValue + tempValStr;
                    }
                }
                if (defaultValue.length() > 0) {
                    defValuesValues.put("defaultValue", defaultValue);
                }
            }
            Double minValue = null;
            if (jsonDalroTraConfigField.getMin() != null) {
                String minStr = jsonDalroTraConfigField.getMin();
                try {
                    // A min that cannot be parsed is treated as absent. Ints then fall back to
                    // Integer.MIN_VALUE and decimals to -99999999.99; other types store null.
                    minValue = Double.valueOf(minStr);
                } catch (NumberFormatException ne) {
                    minValue = null;
                }
            }
            if (minValue == null) {
                String dataType = FieldTypes.typeNameFromId(fieldType, fieldFormat);
                if ("int".equals(dataType)) {
                    minValue = (double) Integer.MIN_VALUE;
                } else if ("decimal".equals(dataType)) {
                    minValue = -99999999.99;
                }
            }
            defValuesValues.put("fieldMin", minValue);

            Double maxValue = null;
            if (jsonDalroTraConfigField.getMax() != null) {
                String maxStr = jsonDalroTraConfigField.getMax();
                try {
                    // Same fallback as min, using Integer.MAX_VALUE or 99999999.99.
                    maxValue = Double.valueOf(maxStr);
                } catch (NumberFormatException ne) {
                    maxValue = null;
                }
            }
            if (maxValue == null) {
                String dataType = FieldTypes.typeNameFromId(fieldType, fieldFormat);
                if ("int".equals(dataType)) {
                    maxValue = (double) Integer.MAX_VALUE;
                } else if ("decimal".equals(dataType)) {
                    maxValue = 99999999.99;
                }
            }
            defValuesValues.put("fieldMax", maxValue);

            // Always true, because fieldMin and fieldMax are always put, even when they are null.
            if (defValuesValues.size() > 0) {
                database.update("DalroTraConfigField", defValuesValues, "_id = ?",
                        new String[]{String.valueOf(newHubConfigFieldId)});
            }

            //loading gen props mobiles prefs
            if (jsonDalroTraConfigField.getMobPrefs() != null && jsonDalroTraConfigField.getMobPrefs().size() > 0) {
                for (MobilePref jsonHubMobPrefField : jsonDalroTraConfigField.getMobPrefs()) {
                    ContentValues tempPropValue = new ContentValues();

                    String prefTypeId = jsonHubMobPrefField.getPrefTypeId();
                    String prefValue = jsonHubMobPrefField.getPrefValue();
                    tempPropValue.put("key", FieldTypes.getAttributeName(prefTypeId));
                    tempPropValue.put("value", FieldTypes.getInputTypeValue(prefValue, prefTypeId));
                    tempPropValue.put("hubConfigField", newHubConfigFieldId);
                    database.insert("HubFieldPropertyItem", null, tempPropValue);
                }
            }

            //loading list items
            if (jsonDalroTraConfigField.getListValues() != null && jsonDalroTraConfigField.getListValues().size() > 0) {
                for (ListValue jsonHubListField : jsonDalroTraConfigField.getListValues()) {
                    ContentValues tempListItemValues = new ContentValues();
                    tempListItemValues.put("itemText", jsonHubListField.getValue());
                    tempListItemValues.put("dalroTraField", newHubConfigFieldId);

                    database.insert("HubFieldListItem", null, tempListItemValues);
                }
            }
        }
    }

    /**
     * Deletes the children before the checklist row. Each item's norbenix, comments and files are
     * removed before the items themselves, because the item ids are read from ChecklistItem.
     */
    private void deleteChecklist(long checklistId) {
        CrashReporter.logEvent("CHECKLISTS", "start checklist deletion");
        database.delete("ChecklistField", "checklistId = ?",
                new String[]{String.valueOf(checklistId)});
        database.delete("ChecklistComment", "checklistId = ?",
                new String[]{String.valueOf(checklistId)});
        // -1 stands for "no item", so that only the files attached at checklist level are
        // targeted.
        deleteChecklistFiles(checklistId, -1L);
        Cursor itmCursor = database.query("ChecklistItem", ChecklistAnswer.columnNames,
                "checklistId = ?", new String[]{String.valueOf(checklistId)},
                null, null, null);
        itmCursor.moveToFirst();
        while (!itmCursor.isAfterLast()) {
            long itemId = itmCursor.getLong(0);
            database.delete("ChecklistItemSnag", "checklistItemId = ?",
                    new String[]{String.valueOf(itemId)});
            database.delete("ChecklistComment", "checklistItemId = ?",
                    new String[]{String.valueOf(itemId)});
            deleteChecklistFiles(-1L, itemId);
            itmCursor.moveToNext();
        }
        itmCursor.close();
        database.delete("ChecklistItem", "checklistId = ?",
                new String[]{String.valueOf(checklistId)});
        database.delete("Checklist", "_id = ?", new String[]{String.valueOf(checklistId)});
        CrashReporter.logEvent("CHECKLISTS", "completed checklist deletion");
    }

    private String parseHubEFormFieldFiles(String projectId, Attachment hubFormFieldFile, Map<String, Long> hubFormFileBuffer,
                                           Map<String, String> hubUniqueKeyEFormIdMap) {
        String errorMessage = null;
        try {
            Long hubFileId = hubFormFileBuffer.get(hubFormFieldFile.getUniqueKey());
            if (hubFileId != null) {
                saveDalroTraFormFile(hubFileId, hubFormFieldFile, true);
            } else {
                if (hubUniqueKeyEFormIdMap.containsKey(hubFormFieldFile.getFieldId())) {
                    hubFormFieldFile.setFormId(hubUniqueKeyEFormIdMap.get(hubFormFieldFile.getFieldId()));
                }
                insertHubFormFile(hubFormFieldFile, projectId, true);
            }
        } catch (Exception e6) {
            e6.printStackTrace();
            errorMessage = "Error Parsing hub eForm field Files: " + e6.getMessage();
        }
        return errorMessage;
    }

    /**
     * The field list items are found through the field rows, so they must be deleted before
     * DalroTraFormField. Comments and files are matched by project and hub form id rather than
     * by row id.
     */
    private void deleteHubEForm(String deletedHubEFormProjectId, long hubFormId, String deletedHubEFormId) {
        CrashReporter.logEvent("HUB-EFORMS", "start hub eForm deletion");
        database.delete("DalroTraFormLocation", "dalroTraForm = ?",
                new String[]{String.valueOf(hubFormId)});
        database.delete("DalroTraFormSignee", "dalroTraForm = ?",
                new String[]{String.valueOf(hubFormId)});
        database.delete("DalroTraFormPackage", "dalroTraForm = ?",
                new String[]{String.valueOf(hubFormId)});
        Cursor frfCursor = database.query("DalroTraFormField", WelsaZaField.COLUMNS,
                "dalroTraForm = ?", new String[]{String.valueOf(hubFormId)},
                null, null, null);
        frfCursor.moveToFirst();
        while (!frfCursor.isAfterLast()) {
            long formFieldId = frfCursor.getLong(0);
            database.delete("DalroTraFormFieldListItem",
                    "dalroTraFormField = ?",
                    new String[]{String.valueOf(formFieldId)});
            frfCursor.moveToNext();
        }
        frfCursor.close();
        database.delete("DalroTraForm", "_id = ?",
                new String[]{String.valueOf(hubFormId)});
        database.delete("DalroTraFormField", "dalroTraForm = ?",
                new String[]{String.valueOf(hubFormId)});
        database.delete("DalroTraFormComment",
                "projectId = ? AND hubFormId = ?",
                new String[]{deletedHubEFormProjectId, deletedHubEFormId});
        database.delete("DalroTraFormFile",
                "projectId = ? AND hubFormId = ?",
                new String[]{deletedHubEFormProjectId, deletedHubEFormId});
        CrashReporter.logEvent("HUB-EFORMS", "completed hub eForm deletion");
    }

    private String parseHubEFormFiles(String projectId, Attachment hubFormFile, Map<String, Long> hubFormFileBuffer) {
        String errorMessage = null;
        try {
            Long hubFileId = hubFormFileBuffer.get(hubFormFile.getUniqueKey());
            if (hubFileId != null) {
                saveDalroTraFormFile(hubFileId, hubFormFile, false);
            } else {
                insertHubFormFile(hubFormFile, projectId, false);
            }
        } catch (Exception e6) {
            e6.printStackTrace();
            errorMessage = "Error Parsing hub eForm Files: " + e6.getMessage();
        }
        return errorMessage;
    }

    /**
     * Runs as a single transaction. endTransaction is reached only when no exception is thrown,
     * and it is not in a finally block.
     */
    private void deleteAllProjectData() {
        database.beginTransaction();

        Cursor projectsCursor = database.query("Project", new String[]{"_id", "projectID", "itemTotal"}, null,
                null, null, null, null);
        projectsCursor.moveToFirst();
        while (!projectsCursor.isAfterLast()) {
            // Child tables are keyed by the row _id, while Location is keyed by the projectID
            // text.
            String[] projectIdArgs = {String.valueOf(projectsCursor.getLong(0))};
            String[] projectCodeArgs = {String.valueOf(projectsCursor.getString(1))};
            database.delete("LocationName", "project = ?", projectIdArgs);
            database.delete("Signee", "project = ?", projectIdArgs);
            database.delete("SnagDuration", "project = ?", projectIdArgs);
            database.delete("Category", "project = ?", projectIdArgs);
            database.delete("Category2", "project = ?", projectIdArgs);
            Cursor packageCursor = database.query("TradePackage", new String[]{"_id"},
                    "project = ?", projectIdArgs,
                    null, null, null);
            packageCursor.moveToFirst();
            while (!packageCursor.isAfterLast()) {
                String[] packageIdArgs = {String.valueOf(packageCursor.getLong(0))};
                // Snag narratives are deleted before the package that they reference.
                database.delete("SnagNarrative", "tradePackage = ?", packageIdArgs);
                database.delete("TradePackage", "_id = ?", packageIdArgs);
                packageCursor.moveToNext();
            }
            packageCursor.close();
            database.delete("FloorPlan", "project = ?", projectIdArgs);

            database.delete("ItemTotal", "_id = ?", new String[]{String.valueOf(projectsCursor.getLong(2))});
            // These tables are cleared entirely on every project iteration, not per project.
            database.delete("LookupLocationItem", null, null);

            database.delete("Location", "projectId = ?", projectCodeArgs);
            database.delete("Project", "_id = ?", projectIdArgs);
            database.delete("SyveLix", null, null);

            projectsCursor.moveToNext();
        }
        projectsCursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();
    }

}
