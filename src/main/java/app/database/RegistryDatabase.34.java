package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import form.Attachment;
import form.Form;

import app.checklist.model.ChecklistItem;

import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.checklist2.InspectionFieldValue;
import app.checklist2.ChecklistAttachment;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Snag;

import app.form2.HubConfig;
import app.form2.ProjectForm;

import app.form3.FieldListItem;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.form3.Signee;

import app.model.WelsaZaComment;

import app.model.types.ListColumn;

import app.ncr2.NcrComment;
import app.ncr2.NcrFile;
import app.ncr2.NcrFilter;
import app.ncr2.Ncr;

import app.registry2.ConfigField;

import model2.CostCode;
import model2.DrawingPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import json.JsonObject;
import json.JsonNumber;
import json.JsonValue;

/**
 * Local SQLite access for registry forms, checklists, hub forms and NCRs. Each method runs
 * directly on the shared database handle with no transaction of its own, so multi-statement
 * methods can leave partial writes if a later statement throws.
 */
public class RegistryDatabase {

  private final SQLiteDatabase database;

  public List<Map<String, Object>> groupRegistryFormsByCategory(List<WelsaZa> welsaZaList, String projectId, ProjectForm projectForm, DrawingPlan drawing, ListColumn welsaZaInputA, ListColumn welsaZaInputB) {
    // One formatter serves every row, so date cells render and compare as dd/MM/yyyy in the device
    // locale. SimpleDateFormat is not thread-safe, so it stays local to this call.
    SimpleDateFormat DateFormatddMMyyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    Map<Long, Signee> signeeMap = loadSignees(projectId);
    Map<Long, CostCode> costCodeMap = getDalroTraFormPackages(projectId);
    Map<Long, app.form3.FieldLocation> locationMap = getFormLocations(projectId);
    // Columns A and B can point to different registry configs. Field lookups are loaded separately
    // for each: the parent set formats the grouping key, and the other set is passed to the sort.
    String registryConfigId_parent = getColumnValue(projectForm, welsaZaInputA);
    Map<Long, app.form3.WelsaZaField> rffMap_parent = getFormFieldsByRegistryField(projectId, registryConfigId_parent);
    String registryConfigId = getColumnValue(projectForm, welsaZaInputB);
    Map<Long, app.form3.WelsaZaField> rffMap = getFormFieldsByRegistryField(projectId, registryConfigId);

    // Forms are bucketed by the display text of column A, so two forms whose cell formats to the
    // same string share a category. Each bucket holds the key under "Category" and the forms under
    // "RegistryForms" in input order. HashMap order is arbitrary, so sortRows decides the final
    // order.
    Map<String, Map<String, Object>> map = new HashMap();

    for (WelsaZa welsaZa : welsaZaList) {
      final WelsaZa currentRegistryFrom = welsaZa;
      String categoryKey = formatCellValue(currentRegistryFrom, drawing, welsaZaInputA, DateFormatddMMyyyy, signeeMap, costCodeMap, locationMap, registryConfigId_parent, rffMap_parent);
      Map<String, Object> categoryMap = map.get(categoryKey);
      if (categoryMap == null) {
        categoryMap = new HashMap<>();
        categoryMap.put("Category", categoryKey);
        categoryMap.put("RegistryForms", new ArrayList<>());
        map.put(categoryKey, categoryMap);
      }
      ((List<WelsaZa>) categoryMap.get("RegistryForms")).add(currentRegistryFrom);
    }

    List<Map<String, Object>> parentCategories = new ArrayList<>(map.values());
    return sortRows(parentCategories, drawing, welsaZaInputA, welsaZaInputB, DateFormatddMMyyyy, signeeMap, costCodeMap, locationMap, rffMap);
  }

  // Stores the server ids returned for uploaded checklist comments.
  public void markCommentsUploaded2(JsonValue[] comments, long checklistId) {
    // Each entry must carry numeric commentLocalId and commentServerId, otherwise the casts throw.
    // A local id with no stored comment makes findChecklistComment's result null, which fails on
    // getRowId. Rows updated before a failure stay updated.
    for (JsonValue jsonValue : comments) {
      JsonObject jsonObject = (JsonObject) jsonValue;
      long localId = ((JsonNumber) jsonObject.get("commentLocalId")).longValue();
      long serverId = ((JsonNumber) jsonObject.get("commentServerId")).longValue();

      InspectionComment comment = findChecklistComment(localId);

      ContentValues contentValues = new ContentValues();
      contentValues.put("commentId", serverId);
      contentValues.put("hasBeenUploaded", true);
      // The unique key combines server comment id and checklist id. For example, server id 812 on
      // checklist 40 gives "812-40".
      contentValues.put("uniqueKey", serverId + "-" + checklistId);
      contentValues.put("inspectionDataId", checklistId);

      database.update(
          "ChecklistComment",
          contentValues,
          "_id = ?",
          new String[]{String.valueOf(comment.getRowId())}
      );
    }
  }

  public InspectionFieldValue insertChecklistField(String answerUniqueKey, long checklistItemDefId, long checklistFieldTypeId, Object value, long checklistId, String createdUsername) {
    Date noteDatetime = new Date();
    ContentValues cV = new ContentValues();
    cV.put("uniqueKey", answerUniqueKey);
    cV.put("inspectionsFieldDefId", checklistItemDefId);
    cV.put("inspectionsFieldTypeDefId", checklistFieldTypeId);
    // The createdUsername argument is not written to the field row, which always gets "notused".
    // The real user is recorded only on the parent Checklist below.
    cV.put("fieldFormat", 0);
    cV.put("createdUsername", "notused");
    cV.put("dateCreatedClient", noteDatetime.getTime());
    cV.put("dateLastEditedClient", noteDatetime.getTime());
    cV.put("lastEditedUsername", "notused");
    if (value != null) {
      // The field type id picks the value column: 1 is text, 2 boolean, 3 integer (Long), 4
      // decimal (Double), 5 date stored as epoch milliseconds. The value must have the matching
      // Java type or the cast throws. Other type ids, or a null value, store no value column.
      if (checklistFieldTypeId == 1) {
        cV.put("valueText", (String) value);
      } else if (checklistFieldTypeId == 3) {
        cV.put("valueInteger", (Long) value);
      } else if (checklistFieldTypeId == 4) {
        cV.put("valueDecimal", (Double) value);
      } else if (checklistFieldTypeId == 2) {
        cV.put("valueBoolean", (Boolean) value);
      } else if (checklistFieldTypeId == 5) {
        cV.put("valueDate", ((Date) value).getTime());
      }
    }
    cV.put("hasBeenUploaded", false);
    cV.put("hasBeenEdited", true);
    cV.put("checklistId", checklistId);
    // A failed insert returns -1, and the reload below then looks up that id.
    long checklistFieldId = database.insert("ChecklistField", null, cV);

    ContentValues cv2 = new ContentValues();
    cv2.put("hasBeenEdited", true);
    cv2.put("lastEditedUsername", createdUsername);
    cv2.put("dateLastEditedClient", noteDatetime.getTime());
    // not setting modifieddatetime
    database.update("Checklist", cv2, "_id = ?", new String[]{String.valueOf(checklistId)});

    return loadChecklistField(checklistFieldId);
  }

  public int countUnuploadedChecklistFiles() {
    Cursor cursor = database.rawQuery(
        "select count(_id) as count from ChecklistFile where hasBeenUploaded = ?",
        new String[]{String.valueOf(0)});
    cursor.moveToFirst();
    int hasRow;
    // A count query always returns one row, so the else branch only guards an empty cursor.
    if (!cursor.isAfterLast()) {
      hasRow = cursor.getInt(0);
    } else {
      hasRow = 0;
    }
    cursor.close();

    return hasRow;
  }

  public void insertHubFormFile(Attachment fileAttached, String hubFormProjectId, boolean isFieldAttachment) {
    // Superseded attachments are skipped with no row written. Stored rows are marked uploaded and
    // ready, since they describe files already on the server.
    if (!fileAttached.isSuperseded()) {

      ContentValues cv = new ContentValues();
      cv.put("projectId", hubFormProjectId);
      // fieldId is set only for field-level attachments. Form-level ones leave it NULL.
      if (isFieldAttachment) {
        cv.put("fieldId", fileAttached.getFieldId());
      }
      cv.put("hubFormId", fileAttached.getFormId());
      cv.put("uniqueKey", fileAttached.getUniqueKey());
      cv.put("attachmentId", fileAttached.getAttachmentId());
      cv.put("fileSize", fileAttached.getFileSize());
      cv.put("fileType", fileAttached.getFileType());
      if (fileAttached.getImageType() != null) {
        cv.put("imageType", String.valueOf(fileAttached.getImageType()));
      }
      cv.put("createdBy", fileAttached.getUploadedBy());
      cv.put("createdDate", fileAttached.getUploadedDateJavaTime());
      if (fileAttached.getUserFilename() != null) {
        cv.put("fileDisplayName", fileAttached.getUserFilename());
      } else {
        cv.put("fileDisplayName", "filename");
      }
      if (fileAttached.getPhotoType() != null) {
        String photoTypeStr = null;
        // Photo type codes 1–4 map to names. Any other code stores no photoType.
        switch (fileAttached.getPhotoType()) {
          case 1:
            photoTypeStr = "photo";
            break;
          case 2:
            photoTypeStr = "markup";
            break;
          case 3:
            photoTypeStr = "sketch";
            break;
          case 4:
            photoTypeStr = "selfie";
            break;
          default:
            break;
        }
        if (photoTypeStr != null) {
          cv.put("photoType", photoTypeStr);
        }
      }
      cv.put("hasBeenUploaded", true);
      cv.put("isReadyForUpload", true);
      cv.put("fileUrl", fileAttached.getUrl());
      database.insert("DalroTraFormFile", null, cv);
    }
  }

  public void deleteNcrComment(NcrComment ncrCommentToDelete) {
    database.delete(
        "NcrComment",
        "_id = ?",
        new String[]{String.valueOf(ncrCommentToDelete.getRowId())});
  }

  public Map<String, app.form3.Attachment> getUnuploadedHubFormFiles(String projectId, String fileType, String hubFormId) {
    Map<String, app.form3.Attachment> files = new HashMap<>();
    Cursor cursor = database.rawQuery(
        "select t0.* from " + "DalroTraFormFile" + " t0 where t0.projectId = ? and t0.hasBeenUploaded = ? and t0.hubFormId = ?",
        new String[]{projectId, String.valueOf(0), hubFormId});
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      app.form3.Attachment entry = new app.form3.Attachment(cursor);
      files.put(String.valueOf(entry.getRowId()), entry);
      cursor.moveToNext();
    }
    cursor.close();
    return files;
  }

  public Map<String, String> getUploadedWelsaZaFieldValues(String projectId, String uniqueParentWelsaZa) {
    Map<String, String> result = new HashMap<>();
    Cursor cursor;
    if (uniqueParentWelsaZa != null) {
      cursor = database.rawQuery(
          "select t0.fieldValueId , t1.formId from WelsaZaField t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ? and t1.registryConfigId = ?",
          new String[]{projectId, String.valueOf(1), uniqueParentWelsaZa});
    } else {
      cursor = database.rawQuery(
          "select t0.fieldValueId , t1.formId from WelsaZaField t0 join WelsaZa t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?",
          new String[]{projectId, String.valueOf(1)});
    }
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      // Keyed by fieldValueId, so duplicate field value ids keep the last formId read.
      result.put(cursor.getString(0), cursor.getString(1));
      cursor.moveToNext();
    }
    cursor.close();

    return result;
  }

  public Map<Long, List<ChecklistAttachment>> getChecklistFilesByChecklist(String projectId, long checklistId) {
    Map<Long, List<ChecklistAttachment>> checklistFilesMap = new HashMap<>();
    Cursor cursor = database.rawQuery("select t0.* from ChecklistFile t0 join ChecklistItem t1 " +
        "on t0.checklistItemId = t1._id where t0.projectId = ? and t1.checklistId = ?", new String[]{projectId, String.valueOf(checklistId)});
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      ChecklistAttachment p = new ChecklistAttachment(cursor);
      // Attachments are grouped by their inspections item id. Items with no attachments have no
      // entry rather than an empty list.
      if (checklistFilesMap.containsKey(p.getInspectionsItemId())) {
        checklistFilesMap.get(p.getInspectionsItemId()).add(p);
      } else {
        List<ChecklistAttachment> groupedAtts = new ArrayList<>();
        groupedAtts.add(p);
        checklistFilesMap.put(p.getInspectionsItemId(), groupedAtts);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return checklistFilesMap;
  }

  public Map<Long, List<HubConfig>> getFieldPropertyItems() {
    Map<Long, List<HubConfig>> result = new HashMap<Long, List<HubConfig>>();
    // Passing true makes this a DISTINCT query. Items are grouped by their hub config field id.
    Cursor cursor = database.query(
        true,
        "HubFieldPropertyItem",
        HubConfig.COLUMNS,
        null,
        null,
        null, null, null, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      HubConfig t = new HubConfig(cursor);
      long configId = t.getHubConfigField();
      if (result.containsKey(configId)) {
        result.get(configId).add(t);
      } else {
        List<HubConfig> grouped = new ArrayList<HubConfig>();
        grouped.add(t);
        result.put(configId, grouped);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return result;
  }

  public List<NcrComment> getUnuploadedNcrComments() {
    List<NcrComment> result = new ArrayList<>();
    Cursor cursor = database.query(true, "NcrComment", NcrComment.columns,
        "hasBeenUploaded = ?", new String[]{String.valueOf(0)}, null, null, "dateCommentMade desc", null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      NcrComment snag = new NcrComment(cursor);
      result.add(snag);
      cursor.moveToNext();
    }
    cursor.close();
    return result;
  }

  public ConfigField  getRegistryConfigField(long registryId, String fieldId) {
    Cursor cursor = database.query("RegistryConfigField",
        ConfigField.PROJECTION,
        "registry = ? and fieldId = ?",
        new String[]{String.valueOf(registryId), fieldId},
        null, null, null);

    // Returns null when no row matches. Only the first match is used if several exist.
    ConfigField result = null;

    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      result = new ConfigField(cursor);
    }
    cursor.close();

    return result;
  }

  public List<Map<String, Object>> groupNcrItemsByCategory(List<Ncr> ncrItemList, NcrFilter categoryA, NcrFilter categoryB) {
    SimpleDateFormat DateFormatddMMyyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    Map<String, Map<String, Object>> map = new HashMap();

    for (Ncr ncr : ncrItemList) {
      String categoryKey = formatGroupValue(ncr, categoryA, DateFormatddMMyyyy);
      Map<String, Object> categoryMap = map.get(categoryKey);
      if (categoryMap == null) {
        categoryMap = new HashMap<>();
        categoryMap.put("Category", categoryKey);
        categoryMap.put("NcrItems", new ArrayList<>());
        map.put(categoryKey, categoryMap);
      }
      ((List<Ncr>) categoryMap.get("NcrItems")).add(ncr);
    }

    List<Map<String, Object>> parentCategories = new ArrayList<>(map.values());
    return sortNcrRows(parentCategories, categoryA, categoryB, DateFormatddMMyyyy);
  }

  public InspectionFieldValue updateChecklistField(long checklistId, long checklistItemId, long checklistFieldTypeId, Object value, String lastEditedUsername) {
    Date noteDatetime = new Date();

    ContentValues answerValuesCV = new ContentValues();
    // The same type-id-to-column mapping as insertChecklistField. A null value updates only the
    // edit markers and leaves the old value in place.
    if (value != null) {
      if (checklistFieldTypeId == 1) {
        answerValuesCV.put("valueText", (String) value);
      } else if (checklistFieldTypeId == 3) {
        answerValuesCV.put("valueInteger", (Long) value);
      } else if (checklistFieldTypeId == 4) {
        answerValuesCV.put("valueDecimal", (Double) value);
      } else if (checklistFieldTypeId == 2) {
        answerValuesCV.put("valueBoolean", (Boolean) value);
      } else if (checklistFieldTypeId == 5) {
        answerValuesCV.put("valueDate", ((Date) value).getTime());
      }
    }
    answerValuesCV.put("hasBeenEdited", true);
    answerValuesCV.put("lastEditedUsername", "notused");
    answerValuesCV.put("dateLastEditedClient", noteDatetime.getTime());
    // not setting modifieddatetime

    database.update("ChecklistField", answerValuesCV, "_id = ?", new String[]{String.valueOf(checklistItemId)});

    ContentValues cv2 = new ContentValues();
    cv2.put("hasBeenEdited", true);
    cv2.put("lastEditedUsername", lastEditedUsername);
    cv2.put("dateLastEditedClient", noteDatetime.getTime());
    // not setting modifieddatetime
    database.update("Checklist", cv2, "_id = ?", new String[]{String.valueOf(checklistId)});

    return loadChecklistField(checklistItemId);
  }

  public void reassignNcrId(String projectId, String oldNcrId, String newNcrId) {
    // Update all NcrFiles and NcrComments with the new Ncr Id.
    ContentValues values = new ContentValues(1);
    values.put("ncrId", newNcrId);
    // Only rows not yet uploaded are re-pointed, so uploaded files and comments keep the old NCR
    // id. Both tables are filtered by project as well as by the old id.
    database.update("NcrFile", values, "projectId = ? AND ncrId = ?  AND hasBeenUploaded = ?",
        new String[]{projectId, oldNcrId, "0"});
    ContentValues values2 = new ContentValues(1);
    values2.put("ncrId", newNcrId);
    database.update("NcrComment", values2, "projectId = ? AND ncrId = ?  AND hasBeenUploaded = ?",
        new String[]{projectId, oldNcrId, "0"});
  }

  public ChecklistAnswer insertChecklistItem(String answerUniqueKey, String answer, String createdUsername, ChecklistItem checklistItem, Inspection selectedChecklist, Map<Long, Long> existingSnagIdMap) {
    Date noteDatetime = new Date();
    ContentValues cV = new ContentValues();
    cV.put("uniqueKey", answerUniqueKey);
    cV.put("checklistItemConfigId", checklistItem.getItemId());
    cV.put("answer", answer);
    cV.put("createdUsername", createdUsername);
    cV.put("dateCreatedClient", noteDatetime.getTime());
    cV.put("hasBeenUploaded", false);
    cV.put("hasBeenEdited", true);
    cV.put("lastEditedUsername", createdUsername);
    cV.put("dateLastEditedClient", noteDatetime.getTime());
    // not setting modifieddatetime
    cV.put("checklistId", selectedChecklist.getRowId());
    long checklistItemId = database.insert("ChecklistItem", null, cV);
    ChecklistAnswer response = new ChecklistAnswer();
    response.setId(checklistItemId);
    response.setUniqueKey(answerUniqueKey);
    response.setChecklistItemConfigId(checklistItem.getItemId());
    response.setAnswer(answer);
    response.setCreatedUsername(createdUsername);
    response.setDateCreatedClient(noteDatetime);
    response.setHasBeenUploaded(false);
    response.setHasBeenEdited(true);
    response.setLastEditedUsername(createdUsername);
    response.setDateLastEditedClient(noteDatetime);
    response.setChecklistId(selectedChecklist.getRowId());

    return response;
  }

  public Map<Long, Integer> countChecklistsByConfig(long projectChecklistId, long floorPlanId) {
    List<String> whereArgs = new ArrayList<>();
    Map<Long, Integer> countMap = new HashMap<>();
    StringBuilder sql = new StringBuilder();
    // The inner join counts only checklists whose tag is a location item on the given floor plan.
    // The single config filter means the map holds at most one entry, and none when there are no
    // matches.
    sql.append("select t0.checklistConfigId, count(t0._id) as count from Checklist t0 join LookupLocationItem t1 on t0.tag = t1._id");
    sql.append(" where t0.checklistConfigId = ? and t1.floorplan = ? ");
    whereArgs.add(String.valueOf(projectChecklistId));
    whereArgs.add(String.valueOf(floorPlanId));
    sql.append(" group by t0.checklistConfigId");
    Cursor cursor = database.rawQuery(sql.toString(), whereArgs.toArray(new String[0]));
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      long key = cursor.getLong(0);
      int count = cursor.getInt(1);
      countMap.put(key, count);
      cursor.moveToNext();
    }
    cursor.close();
    return countMap;
  }

  // Inserts a downloaded hub form, then stores its related records.
  public long insertDalroTraForm(String projectId, Form form, Map<Long, Long> attachmentIdMap, Map<Long, Long> castingIdMap, Map<Long, Long> commentIdMap,
                                    Map<Long, Long> drawingIdMap, Map<Long, Long> personIdMap, Set<Long> removedCommentIds, Map<String, WelsaZaField> registryFieldMap,
                                    Map<String, String> serverRfcIdMap, Map<Long, List<FieldListItem>> existingListItemMap, Set<Long> removedListIds, Map<String, String> serverRfId_resultsMap,
                                    Map<Long, Integer> layotId_recordsMap, Map<String, String> attId_ncrMap) {
    ContentValues cV = new ContentValues();
    cV.put("projectId", projectId);
    cV.put("prefix", form.getSequentialNumberPrefix());
    cV.put("number", form.getSequentialNumberOnly());
    String hubFormId = form.getHubFormId();
    cV.put("hubFormId", hubFormId);
    cV.put("hasBeenUploaded", true);
    cV.put("isVisibleToUser", true);
    cV.put("stateHasBeenEditedSinceSync", false);

    // state takes getBravoTec() while isBravoTec takes getBravoTec2(). Only a value of
    // 1 from the latter keeps the subcontractor code, and every other value stores NULL.
    cV.put("state", form.getBravoTec());

    cV.put("registryConfigId", form.getFormConfigDefId());
    cV.put("createdBy", form.getCreatedBy());
    cV.put("createdDate", form.getCreatedDateJavaTime());
    cV.put("hubConfigDateTime", form.getHubConfigDateTimeJavaTime());
    boolean isBravoTec = form.getBravoTec2() == 1 ? true : false;
    cV.put("isBravoTec", form.getBravoTec2());
    if (isBravoTec) {
      if (form.getContraSubcontractorCode2() != null) {
        cV.put("contraSubcontractorCode", form.getContraSubcontractorCode2());
      } else {
        cV.put("contraSubcontractorCode", (String) null);
      }
    } else {
      cV.put("contraSubcontractorCode", (String) null);
    }
    if (form.getCurrentEditorsName() != null) {
      cV.put("currentEditorsName", form.getCurrentEditorsName());
    }
    // A missing current step defaults to 1.
    cV.put("currentStep", form.getCurrentStep() != null ? form.getCurrentStep() : 1);
    // Plan coordinates are stored only as a pair. If either is missing, both become -1.
    if (form.getPlanX() != null && form.getPlanY() != null) {
      cV.put("planX", form.getPlanX());
      cV.put("planY", form.getPlanY());
    } else {
      cV.put("planX", -1);
      cV.put("planY", -1);
    }

    // The form row is written first because the related records below are tied to its new local
    // key. If the related writes fail, the form row remains.
    long formPKId = database.insert("DalroTraForm", null, cV);

    applyRegistryFieldUpdates(projectId, formPKId, hubFormId, form, attachmentIdMap, castingIdMap, commentIdMap, drawingIdMap, personIdMap,
        removedCommentIds, registryFieldMap, serverRfcIdMap, existingListItemMap, removedListIds, serverRfId_resultsMap, layotId_recordsMap, attId_ncrMap);
    return formPKId;
  }

  public void deleteNcrFile(long ncrFileId) {
    database.delete("NcrFile", "_id = ?", new String[]{String.valueOf(ncrFileId)});
  }

  public Map<String, WelsaZaComment> getUnuploadedWelsaZaComments(String projectId, String fileType, String hubFormId) {
    Map<String, WelsaZaComment> comments = new HashMap<>();
    Cursor cursor = database.rawQuery(
        "select t0.* from " + "WelsaZaComment"
            + " t0 where t0.projectId = ? and t0.hasBeenUploaded = ? and t0.formId = ?",
        new String[]{projectId, String.valueOf(0), hubFormId});
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      WelsaZaComment comment = new WelsaZaComment(cursor);
      // Keyed by comment id, so comments sharing an id collapse to the last one read. The fileType
      // argument is unused.
      comments.put(comment.getCommentId(), comment);
      cursor.moveToNext();
    }
    cursor.close();
    return comments;
  }

  public Map<String, WelsaZaComment> getUploadedWelsaZaComments(String projectId, String uniqueParentWelsaZa) {
    Map<String, WelsaZaComment> result = new HashMap<>();
    Cursor cursor;
    if (uniqueParentWelsaZa != null) {
      // With a parent registry filter, comments are matched through their form's config. Without
      // it, every uploaded comment in the project is returned, keyed by unique key.
      cursor = database.rawQuery(
          "select t0.* from WelsaZaComment t0 join WelsaZa t1 on t0.formId = t1.formId JOIN Registry t2 ON t1.registryConfigId = t2.registryId where t1.projectId = ? and t1.hasBeenUploaded = ? and t2.registryId = ?",
          new String[]{projectId, String.valueOf(1), String.valueOf(uniqueParentWelsaZa)});
    } else {
      cursor = database.query("WelsaZaComment",
          WelsaZaComment.columnNames,
          "projectId = ? and hasBeenUploaded = ?",
          new String[]{projectId, String.valueOf(1)}, null, null, null);
    }
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      WelsaZaComment p = new WelsaZaComment(cursor);
      result.put(p.getUniqueKey(), p);
      cursor.moveToNext();
    }
    cursor.close();
    return result;
  }

  public List<Snag> getChecklistItemNorbenix(long checklistItemId) {
    List<Snag> result = new ArrayList<>();
    // DISTINCT query, with the newest snag ids first.
    Cursor cursor = database.query(true, "ChecklistItemSnag", Snag.columnNames,
        "checklistItemId = ?", new String[]{String.valueOf(checklistItemId)}, null, null,
        "snagId desc", null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Snag snag = new Snag(cursor);
      result.add(snag);
      cursor.moveToNext();
    }
    cursor.close();
    return result;
  }

  public List<Map<String, Object>> countHubFormsBySignee(
      String projectId, String floorPlanIdStr, String registryConfigId,
      String state, String subcontractorCode, String packageCode) {

    List<String> formParameters = new ArrayList<>();

    formParameters.add(floorPlanIdStr);
    formParameters.add(projectId);
    formParameters.add(registryConfigId);

    // The inner join on DalroTraFormLocation drops forms with no location row. The left joins
    // on signee and package keep forms without them, but a form with several signee or package
    // rows fans out. count(DISTINCT t0._id) keeps each form counted once per signee group. The
    // placeholders bind in list order: floor plan, project, config, then state, subcontractor and
    // package as appended.
    String groupBySql = "select ifnull(t2.signee, 'Not Set') as signee, count(DISTINCT t0._id) as count from DalroTraForm t0 join DalroTraFormLocation t1 on t0._id = t1.dalroTraForm left outer join DalroTraFormSignee t2 on t0._id = t2.dalroTraForm left outer join DalroTraFormPackage t3 on t0._id= t3.dalroTraForm where (t1.floorPlanId = ? and t0.projectId = ?  and t0.registryConfigId = ?)";

    if (state != null) {
      // This replaces the base query rather than appending to it, so the state clause must be
      // applied before the subcontractor and package clauses that use +=. Moving it later would
      // discard those clauses while their arguments stay in the list.
      groupBySql = "select ifnull(t2.signee, 'Not Set') as signee, count(DISTINCT t0._id) as count from DalroTraForm t0 join DalroTraFormLocation t1 on t0._id = t1.dalroTraForm left outer join DalroTraFormSignee t2 on t0._id = t2.dalroTraForm left outer join DalroTraFormPackage t3 on t0._id= t3.dalroTraForm where (t1.floorPlanId = ? and t0.projectId = ?  and t0.registryConfigId = ?)" +
          " and (t0.state = ?)";
      formParameters.add(state);
    }

    // "Not Set" is the label the query gives a null signee. Here the same label selects rows whose
    // subcontractor is NULL, which includes forms with no package row at all through the left
    // join. Null skips the filter entirely.
    if (subcontractorCode != null && !subcontractorCode.equals("Not Set")) {
      groupBySql += " and t3.subcontractorCode = ?";
      formParameters.add(subcontractorCode);
    } else if (subcontractorCode != null && subcontractorCode.equals("Not Set")) {
      groupBySql += " and t3.subcontractorCode IS NULL";
    }

    if (packageCode != null && !packageCode.equals("Not Set")) {
      groupBySql += " and t3.packageCode = ?";
      formParameters.add(packageCode);
    } else if (packageCode != null && packageCode.equals("Not Set")) {
      groupBySql += " and t3.packageCode IS NULL";
    }

    // Forms without a signee fall into one NULL group, reported as "Not Set". Ordering is
    // case-insensitive on the raw column, so that group sorts first under SQLite's null ordering,
    // not alphabetically as "Not Set".
    groupBySql += " group by t2.signee order by t2.signee collate nocase";

    Cursor cursor = database.rawQuery(groupBySql, formParameters.toArray(new String[0]));
    cursor.moveToFirst();
    // The cursor count is used only as the initial capacity. Each row becomes a map keyed
    // "originator" (the signee or "Not Set") and "count".
    List<Map<String, Object>> countList = new ArrayList<>(cursor.getCount());
    while (!cursor.isAfterLast()) {
      Map m = new HashMap<>();
      m.put("originator", cursor.getString(0));
      m.put("count", cursor.getInt(1));
      countList.add(m);
      cursor.moveToNext();
    }
    cursor.close();

    return countList;
  }

  public NcrFile getNcrFile(long ncrFileId) {
    NcrFile result = null;

    Cursor cursor = database.query("NcrFile", NcrFile.columns,
        "_id = ?", new String[]{String.valueOf(ncrFileId)},
        null, null, null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      result = new NcrFile(cursor);
    }
    cursor.close();

    return result;
  }

  public Map<String, app.model.WelsaZaField> getWelsaZaFields(long vrfId) {
    Map<String, app.model.WelsaZaField> result = new HashMap<>();
    Cursor cursor = database.query(
        "WelsaZaField",
        app.model.WelsaZaField.FIELD_COLUMNS,
        "welsaZa = ?",
        new String[]{String.valueOf(vrfId)},
        null,
        null,
        null
    );
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      app.model.WelsaZaField rff = new app.model.WelsaZaField(cursor);
      // Keyed by the definition field config id, so one value per config field is kept, and the
      // last row read wins.
      result.put(rff.getDefFieldConfigId(), rff);
      cursor.moveToNext();
    }
    cursor.close();
    return result;
  }
}
