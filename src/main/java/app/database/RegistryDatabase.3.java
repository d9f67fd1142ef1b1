package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.model.ChecklistItem;
import app.checklists.AnswerSnagRecord;
import app.checklists.Checklist;
import app.checklists.ChecklistComment;
import app.checklists.ChecklistField;
import app.checklists.ChecklistFile;
import app.hubform.DalroTraFormComment;
import app.checklist2.InspectionFieldValue;
import app.json.JsonArray;
import app.json.JsonNumber;
import app.json.JsonObject;
import app.json.JsonStringValue;
import app.json.JsonValue;
import app.model.WelsaZaComment;
import app.ncr.NcrFile;
import app.ncrfiles.NcrFileRecord;
import model2.CostCode;
import model2.CustomFieldLabels;
import model2.DrawingPlan;
import app.project.Project;
import model2.ProjectSchedule;
import model2.RecentNarrative;
import app.project.Signee;
import app.snag.FloorPlan;
import app.snag.PlanTag;
import app.util.CrashReporter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Local database store: writes, updates and removes records for projects, norbenix, signees,
// trade packages, checklists and registry forms. Existing rows are only updated when a
// column value has changed.
public class RegistryDatabase
{
    private final SQLiteDatabase database;

    // Marks a matching saved snag description as used now; returns whether one was found.
    private boolean touchSnagDescriptionWithPackage(String narrative, String projectId, String tradePackageId, String username)
    {
        boolean flag = false;
        Cursor cursor = database.query(true, "UserSnagDescription", RecentNarrative.COLUMNS, "narrative = ? AND projectId = ? AND tradePackageId = ? AND username = ?", new String[] {
            narrative, projectId, tradePackageId, username
        }, null, null, null, null);
        // An empty result leaves the cursor after the end, so nothing is updated and false is
        // returned.
        cursor.moveToFirst();
        if(!cursor.isAfterLast())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("dateLastUsed", Long.valueOf((new Date()).getTime()));
            database.update("UserSnagDescription", contentvalues, "_id = ?", new String[] {
                String.valueOf(cursor.getLong(0))
            });
            flag = true;
        }
        cursor.close();
        return flag;
    }

    private void clearUnsubmittedNorbenix()
    {
        // Only norbenix with status "New" are kept. All attachments and comments are deleted,
        // including those belonging to the kept norbenix.
        database.delete("Snag", "snagStatus != ?", new String[] {"New"});
        database.delete("SnagFileAttachment", null, null);
        database.delete("SnagComment", null, null);
    }

    private String parseNcrFiles(NcrFile ncrFile, String uploadKey, Project project, Map<String, NcrFileRecord> existingFiles)
    {
        String result;
        try
        {
            CrashReporter.logEvent("SDS", (new StringBuilder()).append("parseNcrFiles: getNcrNumber() = ").append(ncrFile.getNcrNumber()).toString());
            CrashReporter.logEvent("SDS", (new StringBuilder()).append("parseNcrFiles: existingFilesDict = ").append(existingFiles).toString());
            String fileId = ncrFile.getNcrFileId();
            CrashReporter.logEvent("SDS", (new StringBuilder()).append("parseNcrFiles: fileNorbenixFileId = ").append(fileId).toString());
            if(existingFiles != null && existingFiles.containsKey(fileId))
            {
                CrashReporter.logEvent("SDS", (new StringBuilder()).append("parseNcrFiles: existingFilesDict.size() = ").append(existingFiles.size()).toString());
                NcrFileRecord existingFile = existingFiles.get(fileId);
                // Removing the matched entry leaves the caller's map holding only the stored files
                // that this feed did not include.
                existingFiles.remove(fileId);
                updateNcrFile(ncrFile, existingFile, project);
                CrashReporter.logEvent("SDS", (new StringBuilder()).append("parseNcrFiles: updateNcrFile = ").append(existingFiles.size()).toString());
            } else
            {
                insertNcrFile(ncrFile, project, uploadKey);
            }
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Ncr Files: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    // Marks a matching saved snag description as used now; returns whether one was found.
    private boolean touchSnagDescription(String narrative, String projectId, String username)
    {
        boolean flag = false;
        Cursor cursor = database.query(true, "UserSnagDescription", RecentNarrative.COLUMNS, "narrative = ? AND projectId = ? AND username = ?", new String[] {
            narrative, projectId, username
        }, null, null, null, null);
        cursor.moveToFirst();
        if(!cursor.isAfterLast())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("dateLastUsed", Long.valueOf((new Date()).getTime()));
            database.update("UserSnagDescription", contentvalues, "_id = ?", new String[] {
                String.valueOf(cursor.getLong(0))
            });
            flag = true;
        }
        cursor.close();
        return flag;
    }

    // Matched signees are updated and taken out of the list; whatever is left is deleted.
    private void syncSignees(JsonObject jsonobject, long projectId, List<Signee> list)
    {
        try
        {
            JsonValue jsonvalue = jsonobject.get("signee");
            if(jsonvalue != null)
            {
                for(JsonValue jsonvalue1 : ((JsonArray)jsonvalue).values())
                {
                    if(jsonvalue1.getClass().equals(JsonStringValue.class))
                    {
                        String signeeName = jsonvalue1.toString();
                        Signee existingSignee = null;
                        for(Signee signee : list)
                        {
                            // The first signee with the same name wins. When the feed repeats a
                            // name, the first match has already been removed from the list, so the
                            // repeat inserts a new row.
                            if(signee.getSigneeName().equals(signeeName))
                            {
                                existingSignee = signee;
                                break;
                            }
                        }
                        if(existingSignee != null)
                        {
                            list.remove(existingSignee);
                            updateSignee(projectId, signeeName, existingSignee);
                        } else
                        {
                            insertSignee(projectId, signeeName);
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // This runs even after an exception, so the caller's list is always emptied of matches and
        // its leftovers are removed.
        deleteSignees(list);
    }

    private void updateFloorPlan(JsonObject jsonobject, DrawingPlan drawingplan, long projectId)
    {
        ContentValues contentvalues = new ContentValues();
        boolean flag = putLongIfChanged(contentvalues, "project", drawingplan.getProject(), projectId);
        if(putStringIfChanged(contentvalues, "planId", drawingplan.getPlanId(), jsonobject.get("planID").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "planName", drawingplan.getPlanName(), jsonobject.get("planName").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "locationTagHeader", drawingplan.getLocationTagHeader(), jsonobject.get("tagHeadingField").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "locationTagSubText", drawingplan.getLocationTagSubText(), jsonobject.get("tagSubTextField").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "planDownloadUrl", drawingplan.getPlanDownloadUrl(), jsonobject.get("planDownloadUrl").toString()))
            flag = true;
        if(putLongIfChanged(contentvalues, "estimatedFileSizeFromServer", drawingplan.getEstimatedFileSize(), ((JsonNumber)jsonobject.get("estimatedFileSizeFromServer")).longValue()))
            flag = true;
        // planGroup is optional. When it is absent, the stored value is kept.
        if(jsonobject.get("planGroup") != null && putStringIfChanged(contentvalues, "planGroup", drawingplan.getPlanGroup(), jsonobject.get("planGroup").toString()))
            flag = true;
        if(flag)
            database.update("FloorPlan", contentvalues, "_id = ?", new String[] {
                String.valueOf(drawingplan.getId())
            });
    }

    private void insertSignee(long projectId, String signeeName)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("project", Long.valueOf(projectId));
        contentvalues.put("signeeName", signeeName);
        database.insert("Signee", null, contentvalues);
    }

    // Matched durations are updated and taken out of the list; whatever is left is deleted.
    private void syncSnagDurations(JsonObject jsonobject, Long projectId, List<ProjectSchedule> list)
    {
        try
        {
            JsonValue jsonvalue = jsonobject.get("duration");
            if(jsonvalue != null)
            {
                for(JsonValue jsonvalue1 : ((JsonArray)jsonvalue).values())
                {
                    if(jsonvalue1.getClass().equals(JsonObject.class))
                    {
                        JsonObject jsonobject1 = (JsonObject)jsonvalue1;
                        String period = jsonobject1.get("period").toString();
                        int unit = ((JsonNumber)jsonobject1.get("unit")).intValue();
                        int order = ((JsonNumber)jsonobject1.get("order")).intValue();
                        ProjectSchedule existingSchedule = null;
                        for(ProjectSchedule projectschedule : list)
                        {
                            if(projectschedule.getPeriod().equals(period) && projectschedule.getUnit() == unit && projectschedule.getOrderColumn() == order)
                            {
                                existingSchedule = projectschedule;
                                break;
                            }
                        }
                        if(existingSchedule != null)
                        {
                            list.remove(existingSchedule);
                            updateSnagDuration(jsonobject1, existingSchedule);
                        } else
                        {
                            insertSnagDuration(jsonobject1, projectId);
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        deleteSnagDurations(list);
    }

    private void deleteLocationNames(List<CustomFieldLabels> list)
    {
        for(CustomFieldLabels customfieldlabels : list)
        {
            database.delete("LocationName", "_id = ?", new String[] {
                String.valueOf(customfieldlabels.getId())
            });
        }
    }

    private void updateSignee(long projectId, String signeeName, Signee signee)
    {
        ContentValues contentvalues = new ContentValues();
        boolean flag = putLongIfChanged(contentvalues, "project", signee.getProjectId(), projectId);
        if(putStringIfChanged(contentvalues, "signeeName", signee.getSigneeName(), signeeName))
            flag = true;
        if(flag)
            database.update("Signee", contentvalues, "_id = ?", new String[] {
                String.valueOf(signee.getId())
            });
    }

    private void insertSnagComment(PlanTag plantag, long snagId)
    {
        ContentValues contentvalues = new ContentValues(6);
        contentvalues.put("by", plantag.getBy());
        contentvalues.put("comment", plantag.getComment());
        contentvalues.put("dateCommentMade", plantag.getDateCommentMade());
        contentvalues.put("snag", Long.valueOf(snagId));
        contentvalues.put("utcDates", plantag.getUtcDates());
        contentvalues.put("uniqueKey", plantag.getUniqueKey());
        database.insert("SnagComment", null, contentvalues);
    }

    private List<WelsaZaComment> loadWelsaZaComments(String formId, String registryTypeId, String projectId)
    {
        List<WelsaZaComment> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from WelsaZaComment where (hasBeenUploaded = ? AND (formId = ? AND registryTypeId = ? AND projectId = ?))", new String[] {
            "0", formId, registryTypeId, projectId
        });
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            list.add(new WelsaZaComment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Each narrative in a package's itemList is inserted once for every local trade package with
     * that code. Codes missing from the map are skipped.
     */
    private void syncSnagNarratives(JsonObject jsonobject, Map<String, List<Long>> tradePackageIds)
    {
        try
        {
            JsonValue jsonvalue = jsonobject.get("standardList");
            if(jsonvalue != null)
            {
                for(JsonValue jsonvalue1 : ((JsonArray)jsonvalue).values())
                {
                    if(jsonvalue1.getClass().equals(JsonObject.class))
                    {
                        JsonObject jsonobject1 = (JsonObject)jsonvalue1;
                        String packageCode = jsonobject1.get("packageCode").toString();
                        if(tradePackageIds.containsKey(packageCode))
                        {
                            for(JsonValue jsonvalue2 : ((JsonArray)jsonobject1.get("itemList")).values())
                            {
                                if(jsonvalue2.getClass().equals(JsonStringValue.class))
                                {
                                    JsonStringValue jsonstringvalue = (JsonStringValue)jsonvalue2;
                                    List<Long> list = tradePackageIds.get(packageCode);
                                    if(list != null)
                                    {
                                        for(Long tradePackageId : list)
                                            insertSnagNarrative(tradePackageId, jsonstringvalue.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void insertSnagDuration(JsonObject jsonobject, Long projectId)
    {
        ContentValues contentvalues = new ContentValues(4);
        contentvalues.put("project", projectId);
        contentvalues.put("period", jsonobject.get("period").toString());
        contentvalues.put("unit", Integer.valueOf(((JsonNumber)jsonobject.get("unit")).intValue()));
        contentvalues.put("orderColumn", Integer.valueOf(((JsonNumber)jsonobject.get("order")).intValue()));
        database.insert("SnagDuration", null, contentvalues);
    }

    private List<DalroTraFormComment> loadDalroTraFormComments(String hubFormId, String projectId)
    {
        List<DalroTraFormComment> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from DalroTraFormComment where (hasBeenUploaded = ? AND (hubFormId = ? AND projectId = ?))", new String[] {
            "0", hubFormId, projectId
        });
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            list.add(new DalroTraFormComment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    // Returns the local trade package ids by official code; unmatched existing packages are deleted.
    private Map<String, List<Long>> syncTradePackages(JsonObject jsonobject, long projectId, List<CostCode> list)
    {
        Map<String, List<Long>> hashmap = new HashMap<>();
        try
        {
            if(jsonobject.get("tradePackages") != null)
            {
                for(JsonValue jsonvalue : ((JsonArray)jsonobject.get("tradePackages")).values())
                {
                    if(jsonvalue.getClass().equals(JsonObject.class))
                    {
                        JsonObject jsonobject1 = (JsonObject)jsonvalue;
                        String officialCode = jsonobject1.get("officialCode").toString();
                        String officialDescription = jsonobject1.get("officialDescription").toString();
                        String userCode = jsonobject1.get("userCode").toString();
                        String subcontractorCode = jsonobject1.get("subContractorCode").toString();
                        String subcontractorDesc = jsonobject1.get("subContractorDesc").toString();
                        CostCode existingCostCode = null;
                        Iterator<CostCode> iterator = list.iterator();
                        while(iterator.hasNext())
                        {
                            CostCode costcode = iterator.next();
                            // A package matches only when all five text fields are equal. A change
                            // to any of them makes the existing row a leftover, which is deleted,
                            // and a new row is inserted.
                            if(costcode.getOfficialCode().equals(officialCode) && costcode.getOfficialDescription().equals(officialDescription) && costcode.getUserCode().equals(userCode) && costcode.getSubcontractorCode().equals(subcontractorCode) && costcode.getSubcontractorDesc().equals(subcontractorDesc))
                            {
                                existingCostCode = costcode;
                                break;
                            }
                        }
                        if(existingCostCode != null)
                        {
                            list.remove(existingCostCode);
                            hashmap = updateTradePackage(jsonobject1, hashmap, existingCostCode, projectId);
                        } else
                        {
                            hashmap = insertTradePackage(jsonobject1, hashmap, projectId);
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Existing packages the feed did not match are deleted. That includes any not yet reached
        // when parsing threw.
        deleteTradePackages(list);
        return hashmap;
    }

    private void updateSnagComment(PlanTag plantag, Long commentId)
    {
        ContentValues contentvalues = new ContentValues(6);
        contentvalues.put("by", plantag.getBy());
        contentvalues.put("comment", plantag.getComment());
        contentvalues.put("dateCommentMade", plantag.getDateCommentMade());
        contentvalues.put("utcDates", plantag.getUtcDates());
        database.update("SnagComment", contentvalues, "_id = ?", new String[] {
            String.valueOf(commentId)
        });
    }

    private void insertRegistryPage(JsonObject jsonobject, long registryId)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("registry", Long.valueOf(registryId));
        contentvalues.put("pageNumber", Integer.valueOf(((JsonNumber)jsonobject.get("pageNumber")).intValue()));
        contentvalues.put("url", jsonobject.get("url").toString());
        contentvalues.put("fileSize", Integer.valueOf(((JsonNumber)jsonobject.get("fileSize")).intValue()));
        database.insert("RegistryPage", null, contentvalues);
    }

    private void insertSnagFileAttachment(FloorPlan floorplan, long snagId)
    {
        if(!floorplan.isDeleted())
        {
            ContentValues contentvalues = new ContentValues(10);
            contentvalues.put("fileUrl", floorplan.getFileUrl());
            contentvalues.put("by", floorplan.getBy());
            contentvalues.put("dispayFileName", floorplan.getDisplayFileName());
            contentvalues.put("fileSize", floorplan.getFileSize());
            contentvalues.put("utcDates", floorplan.getUtcDates());
            contentvalues.put("dateUploaded", floorplan.getDateUploaded());
            contentvalues.put("fileType", floorplan.getFileType());
            contentvalues.put("snag", Long.valueOf(snagId));
            contentvalues.put("uniqueKey", floorplan.getUniqueKey());
            contentvalues.put("norbenixPhotoId", floorplan.getNorbenixPhotoId());
            contentvalues.put("imageType", floorplan.getImageType());
            database.insert("SnagFileAttachment", null, contentvalues);
        }
    }

    /**
     * The match in syncSnagDurations already requires these three values to be equal, so from
     * there this usually writes nothing.
     */
    private void updateSnagDuration(JsonObject jsonobject, ProjectSchedule projectschedule)
    {
        ContentValues contentvalues = new ContentValues();
        boolean flag = putStringIfChanged(contentvalues, "period", projectschedule.getPeriod(), jsonobject.get("period").toString());
        if(putLongIfChanged(contentvalues, "unit", projectschedule.getUnit(), ((JsonNumber)jsonobject.get("unit")).intValue()))
            flag = true;
        if(putLongIfChanged(contentvalues, "orderColumn", projectschedule.getOrderColumn(), ((JsonNumber)jsonobject.get("order")).intValue()))
            flag = true;
        if(flag)
            database.update("SnagDuration", contentvalues, "_id = ?", new String[] {
                String.valueOf(projectschedule.getId())
            });
    }

    private String parseChecklists(Checklist checklist, Map<Long, Long> dictionaryChecklistId, Map<String, Long> dictionarySignee, Map<String, Long> dictionarySignature, Map<Long, Long> dictionaryCompanyId, Map<String, Long> dictionaryChecklistTemplateId, 
            Map<Long, ChecklistItem> dictionaryQuickCheckItemId, String tag, Map<Long, Long> dictionaryQuickCheckFieldId)
    {
        String result;
        try
        {
            long checklistId = checklist.getChecklistId();
            long projectKey = checklist.getProjectId();
            Long localChecklistId = dictionaryChecklistId.get(checklistId);
            long projectId;
            // When the project key has no entry in dictionaryCompanyId, the checklist is saved
            // with project id 0.
            if(dictionaryCompanyId.get(projectKey) != null)
                projectId = dictionaryCompanyId.get(projectKey).longValue();
            else
                projectId = 0L;
            if(localChecklistId != null)
            {
                updateChecklist(localChecklistId, checklist, tag, dictionarySignee, dictionarySignature, dictionaryChecklistTemplateId, projectId, dictionaryQuickCheckItemId, dictionaryQuickCheckFieldId);
            } else
            {
                long savedId = saveChecklist(checklist, tag, dictionaryChecklistTemplateId, projectId, dictionarySignee, dictionarySignature, dictionaryQuickCheckItemId, dictionaryQuickCheckFieldId);
                dictionaryChecklistId.put(checklistId, savedId);
            }
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Checklist Data: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    // A file marked as deleted removes its row; otherwise the row is updated.
    private void updateSnagFileAttachment(FloorPlan floorplan, Long attachmentId)
    {
        // The row is removed rather than flagged, so the attachment is gone locally after this
        // call.
        if(floorplan.isDeleted())
        {
            database.delete("SnagFileAttachment", "_id = ?", new String[] {
                String.valueOf(attachmentId)
            });
            return;
        } else
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("fileUrl", floorplan.getFileUrl());
            contentvalues.put("by", floorplan.getBy());
            contentvalues.put("dispayFileName", floorplan.getDisplayFileName());
            contentvalues.put("fileSize", floorplan.getFileSize());
            contentvalues.put("utcDates", floorplan.getUtcDates());
            contentvalues.put("dateUploaded", floorplan.getDateUploaded());
            contentvalues.put("fileType", floorplan.getFileType());
            // A null image type keeps the stored one, while every other column is overwritten even
            // when null.
            if(floorplan.getImageType() != null)
                contentvalues.put("imageType", floorplan.getImageType());
            contentvalues.put("norbenixPhotoId", floorplan.getNorbenixPhotoId());
            database.update("SnagFileAttachment", contentvalues, "_id = ?", new String[] {
                String.valueOf(attachmentId)
            });
            return;
        }
    }

    private void insertRegistryConfigField(long registryId, String title, String type, String fieldId, int orderNum, int pageNumber)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("fieldId", fieldId);
        contentvalues.put("registry", Long.valueOf(registryId));
        contentvalues.put("title", title);
        contentvalues.put("type", type);
        contentvalues.put("orderNum", Integer.valueOf(orderNum));
        // Every config field inserted here is given step 1.
        contentvalues.put("step", Integer.valueOf(1));
        contentvalues.put("pageNumber", Integer.valueOf(pageNumber));
        database.insert("RegistryConfigField", null, contentvalues);
    }

    private void insertSnagNarrative(Long tradePackageId, String narrative)
    {
        ContentValues contentvalues = new ContentValues(2);
        contentvalues.put("tradePackage", tradePackageId);
        contentvalues.put("narrative", narrative);
        database.insert("SnagNarrative", null, contentvalues);
    }

    private String parseChecklistItemComments(String tag, ChecklistComment checklistcomment, Map<String, Long> commentIds, Map<String, Long> itemIds)
    {
        String result;
        try
        {
            Long commentId = commentIds.get(checklistcomment.getUniqueKey());
            if(commentId != null)
                updateChecklistComment(commentId, checklistcomment);
            else
                insertChecklistComment(tag, checklistcomment, -1L, itemIds.get(checklistcomment.getChecklistItemKey()).longValue());
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Checklist Item Comments: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    private Map<String, List<Long>> insertTradePackage(JsonObject jsonobject, Map<String, List<Long>> map, long projectId)
    {
        String officialCode = jsonobject.get("officialCode").toString();
        ContentValues contentvalues = new ContentValues(6);
        contentvalues.put("project", Long.valueOf(projectId));
        contentvalues.put("officialCode", officialCode);
        contentvalues.put("officialDescription", jsonobject.get("officialDescription").toString());
        contentvalues.put("userCode", jsonobject.get("userCode").toString());
        contentvalues.put("subcontractorCode", jsonobject.get("subContractorCode").toString());
        contentvalues.put("subcontractorDesc", jsonobject.get("subContractorDesc").toString());
        long insertedId = database.insert("TradePackage", null, contentvalues);
        // The list of ids is created on first use of a code and appended to after that, so
        // repeated codes collect every inserted id.
        List<Long> list = map.get(officialCode);
        if(list == null)
            list = new ArrayList<>();
        list.add(Long.valueOf(insertedId));
        map.put(officialCode, list);
        return map;
    }

    private String parseChecklistItemFiles(String tag, ChecklistFile checklistfile, Map<String, Long> fileIds, Map<String, Long> itemIds)
    {
        String result;
        try
        {
            Long fileId = fileIds.get(checklistfile.getUniqueKey());
            if(fileId != null)
                updateChecklistFile(fileId, checklistfile, 1);
            else
                insertChecklistFile(tag, checklistfile, -1L, itemIds.get(checklistfile.getChecklistItemKey()).longValue(), 1);
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing ChecklistItem Files: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    // Removes checklist data that was uploaded and has not been edited since.
    private void deleteUploadedChecklistData()
    {
        database.beginTransaction();
        try
        {
            database.execSQL("DELETE FROM ChecklistField WHERE hasBeenUploaded = ? AND hasBeenEdited = ?", new String[] {
                "1", "0"
            });
            // Comments and files have no edited flag. Every uploaded one is removed.
            database.execSQL("DELETE FROM ChecklistComment WHERE hasBeenUploaded = ?", new String[] {
                "1"
            });
            database.execSQL("DELETE FROM ChecklistFile WHERE hasBeenUploaded = ?", new String[] {
                "1"
            });
            // Item norbenix must go before their items because this subquery joins on ChecklistItem.
            // Once those items are deleted, their norbenix could no longer be found.
            database.execSQL("DELETE FROM ChecklistItemSnag WHERE _id IN (SELECT t0._id FROM ChecklistItemSnag t0 JOIN ChecklistItem t1 ON t0.checklistItemId = t1._id WHERE t1.hasBeenUploaded = ? AND t1.hasBeenEdited = ?)", new String[] {
                "1", "0"
            });
            database.execSQL("DELETE FROM ChecklistItem WHERE hasBeenUploaded = ? AND hasBeenEdited = ?", new String[] {
                "1", "0"
            });
            database.execSQL("DELETE FROM Checklist WHERE hasBeenUploaded = ? AND hasBeenEdited = ?", new String[] {
                "1", "0"
            });
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    private String parseChecklistNorbenix(AnswerSnagRecord answersnagrecord, Map<String, Long> snagIds, Map<String, Long> itemIds)
    {
        String result;
        try
        {
            Long snagId = snagIds.get(answersnagrecord.getUniqueKey());
            if(snagId != null)
            {
                updateSnagStatus(snagId, answersnagrecord);
            } else
            {
                // A snag whose item has no local id is skipped without an error.
                Long itemId = itemIds.get(answersnagrecord.getChecklistItemKey());
                if(itemId != null)
                    saveChecklistItemSnag(answersnagrecord, itemId);
            }
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Checklist Norbenix: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    private String parseChecklistComments(String tag, ChecklistComment checklistcomment, Map<String, Long> commentIds, Map<Long, Long> dictionaryQuickCheckField)
    {
        String result;
        try
        {
            Long commentId = commentIds.get(checklistcomment.getUniqueKey());
            if(commentId != null)
                updateChecklistComment(commentId, checklistcomment);
            else
                insertChecklistComment(tag, checklistcomment, dictionaryQuickCheckField.get(checklistcomment.getChecklistId()).longValue(), -1L);
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Checklist Comments: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    private String processDeletedChecklist(ChecklistField checklistfield, Map<Long, Long> dictionaryChecklistId)
    {
        String result;
        try
        {
            Long localChecklistId = dictionaryChecklistId.get(checklistfield.getChecklistId());
            if(localChecklistId != null)
                deleteChecklist(localChecklistId);
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Deleting Checklist: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    private Map<String, List<Long>> updateTradePackage(JsonObject jsonobject, Map<String, List<Long>> map, CostCode costcode, long projectId)
    {
        ContentValues contentvalues = new ContentValues();
        String officialCode = jsonobject.get("officialCode").toString();
        boolean flag = putLongIfChanged(contentvalues, "project", costcode.getProject(), projectId);
        if(putStringIfChanged(contentvalues, "officialCode", costcode.getOfficialCode(), officialCode))
            flag = true;
        if(putStringIfChanged(contentvalues, "officialDescription", costcode.getOfficialDescription(), jsonobject.get("officialDescription").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "userCode", costcode.getUserCode(), jsonobject.get("userCode").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "subcontractorCode", costcode.getSubcontractorCode(), jsonobject.get("subContractorCode").toString()))
            flag = true;
        if(putStringIfChanged(contentvalues, "subcontractorDesc", costcode.getSubcontractorDesc(), jsonobject.get("subContractorDesc").toString()))
            flag = true;
        if(flag)
            database.update("TradePackage", contentvalues, "_id = ?", new String[] {
                String.valueOf(costcode.getId())
            });
        // The existing id is appended under the code from the feed, whether or not the row was
        // updated.
        List<Long> list = map.get(officialCode);
        if(list == null)
            list = new ArrayList<>();
        list.add(Long.valueOf(costcode.getId()));
        map.put(officialCode, list);
        return map;
    }

    private String parseChecklistFiles(String tag, ChecklistFile checklistfile, Map<String, Long> fileIds, Map<Long, Long> checklistIds)
    {
        String result;
        try
        {
            Long fileId = fileIds.get(checklistfile.getUniqueKey());
            if(fileId != null)
                updateChecklistFile(fileId, checklistfile, 1);
            else
                insertChecklistFile(tag, checklistfile, checklistIds.get(checklistfile.getChecklistId()).longValue(), -1L, 1);
            result = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            result = (new StringBuilder()).append("Error Parsing Checklist Files: ").append(exception.getMessage()).toString();
        }
        return result;
    }

    private InspectionFieldValue loadChecklistField(long fieldId)
    {
        Cursor cursor = database.query("ChecklistField", InspectionFieldValue.columnNames, "_id = ?", new String[] {
            String.valueOf(fieldId)
        }, null, null, null);
        cursor.moveToFirst();
        InspectionFieldValue inspectionfieldvalue = null;
        if(!cursor.isAfterLast())
            inspectionfieldvalue = new InspectionFieldValue(cursor);
        cursor.close();
        return inspectionfieldvalue;
    }
}
