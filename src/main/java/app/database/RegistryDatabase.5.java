package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist.ChecklistFile;
import app.forms.Attachment;
import app.forms.Comment;
import app.forms.FormRef;
import app.form3.WelsaZaData;
import app.form.FormColumn;
import form2.PageInfo;
import app.model.FieldListItem;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.model.WelsaZaSignee;
import app.model.WelsaZaSummary;
import app.ncr2.Ncr;
import app.ncr2.NcrFilter;
import app.ncr.NcrRecord;
import app.prefs.AppPreferences;
import app.forms.FormRecord;
import app.records.FormRecordField;
import app.records.FormRecordLocation;
import app.form3.Signee;
import app.snag.SnagData;
import app.model.types.ListColumn;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CategoryRecord;
import model2.CostCode;
import model2.CustomFieldLabels;
import model2.DrawingPlan;
import model2.LookupChecksum;
import model2.Project;
import model2.SnagCategory;

import app.json.JsonObject;
import app.json.JsonNumber;

import app.util.CrashReporter;

public class RegistryDatabase {
    
    private final Context context;
    private final DatabaseHelper helper;
    private final SQLiteDatabase database;
    
    /**
     * Builds "header, subtext" from two of the four location parts, chosen by the plan's tag
     * fields. With no plan, or with an unmatched tag name, C and D are used; for example C "Level
     * 2" and D "Room 4" give "Level 2, Room 4". A null part appears as "null".
     */
    private String buildLocationLabel(DrawingPlan plan, FieldLocation location)
    {
        String buildLocation = null ;
        
        if(plan != null)
        {
            StringBuilder sb = new StringBuilder();

            // The switch needs a non-null tag header, and the location must be non-null in every
            // path.
            switch(plan.getLocationTagHeader())
            {
                case "locationA": sb.append(location.getFieldLocationA()); break;
                case "locationB": sb.append(location.getFieldLocationB()); break;
                case "locationC": sb.append(location.getFieldLocationC()); break;
                case "locationD": sb.append(location.getFieldLocationD()); break;
                default: sb.append(location.getFieldLocationC()); break;    
            }
        
            sb.append(", ");
        
             switch(plan.getLocationTagSubText())
            {
                case "locationA": sb.append(location.getFieldLocationA()); break;
                case "locationB": sb.append(location.getFieldLocationB()); break;
                case "locationC": sb.append(location.getFieldLocationC()); break;
                case "locationD": sb.append(location.getFieldLocationD()); break;
                default: sb.append(location.getFieldLocationD()); break;    
            }
             
            buildLocation = sb.toString() ;
        }
        else
        {
            buildLocation = location.getFieldLocationC() + ", " + location.getFieldLocationD() ;
        }
        
        return buildLocation;
    }
    
    private String saveNcrRecord(NcrRecord record, Map<String,Ncr> currentNcrs, Project configuration, Map<String,String> faultSeverityLookup)
    {
        String errorMessage = null ;

        try
        {
            String registerId = record.getNcrNumber() ;
            if(currentNcrs.containsKey(registerId)){
                Ncr ncr = currentNcrs.get(registerId) ;

                // Matched entries are taken out of the map
                currentNcrs.remove(registerId) ;

                this.updateNcrItem(record, ncr, configuration, faultSeverityLookup);
            }
            else
            {
                this.insertNcrItem(record, configuration, faultSeverityLookup);
            }
        }
        catch(Exception ex)
        {
            // Parse failures are returned as a message rather than thrown, so the caller can carry
            // on with the remaining records.
            errorMessage = "Error Parsing Ncr Data: " + ex.getMessage() ;
            ex.printStackTrace();
        }

        return errorMessage;
    }
    
    private List<Map<String,Object>> sortFormRecords(List<Map<String, Object>> formRecords, final DrawingPlan docPlan, final ListColumn filterColumn, final Map<Long,Signee> signees, final Map<Long,CostCode> costCodes, final Map<Long,FormRecordLocation> locations, final Map<Long, FormRecordField> fields)
    {
         for(Map<String, Object> map : formRecords)
        {
            // Each group in the list is sorted in place by the chosen column; the list must be
            // stored under "RegistryForms". Dates sort newest first, strings sort ascending with
            // null or missing lookups treated as "", and other columns leave the order as it is.
            Collections.sort((List<FormRecord>) map.get("RegistryForms"), new Comparator<FormRecord> (){
                @Override
                public int compare(FormRecord lhs, FormRecord rhs)
                {   
                    // Created dates must be non-null here, or the comparison throws.
                    if(filterColumn == ListColumn.DATE_CREATED)
                    {
                        return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
                    }
                    else if(filterColumn == ListColumn.FORM_STATE)
                    {
                        String lState = lhs.getState() == null ? "" : lhs.getState();
                        String rState = rhs.getState() == null ? "" : rhs.getState();
                        return lState.compareTo(rState) ;
                    }
                    else if(filterColumn == ListColumn.MANAGER)
                    {
                        Signee ls = signees.get(lhs.getId()) ;
                        String lSignee = (ls == null || ls.getSignee() == null) ? "" : ls.getSignee() ;
                        
                        Signee rs = signees.get(rhs.getId()) ;
                        String rSignee = (rs == null || rs.getSignee() == null) ? "" : rs.getSignee() ;
                        return lSignee.compareTo(rSignee) ;
                    }
                    else if(filterColumn == ListColumn.SUBCONTRACTOR)
                    {
                        CostCode lCostCode = costCodes.get(lhs.getId()) ;
                        String lCostCodeString = lCostCode != null ? lCostCode.getSubcontractorDesc() : "" ;
                        
                        CostCode rCostCode = costCodes.get(rhs.getId()) ;
                        String rCostCodeString = rCostCode != null ? rCostCode.getSubcontractorDesc() : "" ;
                        return lCostCodeString.compareTo(rCostCodeString) ;
                    }
                    else if(filterColumn == ListColumn.PACKAGE)
                    {
                        CostCode lCostCode = costCodes.get(lhs.getId());
                        String lCostCodeString = lCostCode != null ? lCostCode.getOfficialDescription() : "";

                        CostCode rCostCode = costCodes.get(rhs.getId());
                        String rCostCodeString = rCostCode != null ? rCostCode.getOfficialDescription() : "";
                        return lCostCodeString.compareTo(rCostCodeString);
                    }
                    else if(filterColumn == ListColumn.LOCATION)
                    {
                        FormRecordLocation lLocation = locations.get(lhs.getId());
                        String lLocationString = lLocation != null ? buildLocationDescription(docPlan, lLocation) : "";

                        FormRecordLocation rLocation = locations.get(rhs.getId());
                        String rLocationString = rLocation != null ? buildLocationDescription(docPlan, rLocation) : "";
                        return lLocationString.compareTo(rLocationString);
                    }
                    else if(filterColumn == ListColumn.COL0 ||
                            filterColumn == ListColumn.COL1 ||
                            filterColumn == ListColumn.COL2 ||
                            filterColumn == ListColumn.COL3 ||
                            filterColumn == ListColumn.COL4)
                    {
                        // Every COL value sorts by the same fields map entry per record, and an
                        // empty or null map makes every pair compare equal.
                        String lField = "";
                        String rField = "";
                        if(fields != null && fields.size() > 0)
                        {
                            FormRecordField lRff = fields.get(lhs.getId());
                            lField = lRff != null && lRff.getStringValue() != null ? lRff.getStringValue() : "";

                            FormRecordField rRff = fields.get(rhs.getId());
                            rField = rRff != null && rRff.getStringValue() != null ? rRff.getStringValue() : "";
                        }
                        return lField.compareTo(rField);
                    }
                    
                    return 0;
                }

            });
        }
        
        return formRecords;
    }
    
    private void deleteEForm(String projectId, long welsaZaId, String welsaZaIdString)
    {
        CrashReporter.logEvent("EFORMS", "start eForm deletion");

        SQLiteDatabase db = this.database ;
        String[] args = new String[] {String.valueOf(welsaZaId)};
        
        // Child rows are keyed by the form's row id, passed as its decimal string.
        db.delete("WelsaZaLocation", "welsaZa = ?", args);
        db.delete("WelsaZaSignee", "welsaZa = ?", args);
        db.delete("WelsaZaPackage", "welsaZa = ?", args);
        
        // Field ids are read before any WelsaZaField row is deleted; the list items hang off
        // those ids and can only be found while the field rows still exist.
        Cursor c = db.query("WelsaZaField", WelsaZaField.FIELD_COLUMNS, "welsaZa = ?", args, null, null, null);

        c.moveToFirst() ;

        while (c.isAfterLast() == false) {
            // The Cursor is now set to the right position
            long formFieldId = c.getLong(0);
            String[] fieldArgs = new String[] {String.valueOf(formFieldId)};
            db.delete("WelsaZaFieldListItem", "welsaZaField = ?", fieldArgs);
            
            c.moveToNext();
        }

        c.close();
        
        // The form and field rows go only after their list items have been removed by field id
        // above. Comments and files are keyed by project and the form id string, not by row id, so
        // they need the separate arguments.
        db.delete("WelsaZa", "_id = ?", args);
        db.delete("WelsaZaField", "welsaZa = ?", args);
        db.delete("WelsaZaComment", "projectId = ? AND formId = ?", new String[] {projectId, welsaZaIdString});
        db.delete("WelsaZaFile", "projectId = ? AND formId = ?", new String[] {projectId, welsaZaIdString});

        CrashReporter.logEvent("EFORMS", "completed eForm deletion");
    }
    
    private String saveEForm(String projectId, WelsaZaData welsaZa, Map<String,Long> eForms, Map<Long,Long> formLocations, Map<Long,Long> formSignees, Map<Long,Long> formPackages, Map<Long,Long> formFieldLocations, Map<Long,Long> formFields, Set<Long> updateAndDontTouch, Map<String,WelsaZaField> persistedFormFields, Map<String,String> formStatusOptions, Map<Long,List<FieldListItem>> allFormListItems, Set<Long> welsaZaFileFields, Map<String,String> formConfigs, Map<String,String> locationNames, Map<Long,Integer> allRegistryPageCount, Map<String, String> formCategories)
    {
        String errorMessage = null;
        boolean isSkipped = false ;
        try
        {
            //Check if the form already exists
            String formId = welsaZa.getFormId();
            // The config type is recorded before the update or insert runs, so it stays in
            // formConfigs even when saving the form then throws.
            formConfigs.put(formId, welsaZa.getFormConfigTypeId());
            Long welsaZaId = eForms.get(formId);
            if(welsaZaId != null)
            {
                isSkipped = this.updateWelsaZa(welsaZaId, welsaZa, formLocations, formSignees, formPackages, formFieldLocations, formFields, updateAndDontTouch, persistedFormFields, formStatusOptions, allFormListItems, welsaZaFileFields, locationNames, allRegistryPageCount, formCategories);
            }
            else
            {
                long newWelsaZaId = this.insertWelsaZaWithDetails(projectId, welsaZa, formLocations, formSignees, formPackages, formFieldLocations, formFields, updateAndDontTouch, persistedFormFields, formStatusOptions, allFormListItems, welsaZaFileFields, locationNames, allRegistryPageCount, formCategories);
                // The new row id is recorded under the form id, so a later record with the same
                // form id in this batch is updated instead of inserted a second time.
                eForms.put(formId, newWelsaZaId) ;
            }
        }
        catch(Exception ex)
        {
            errorMessage = "Error Parsing eForm Data: " + ex.getMessage() ;
            ex.printStackTrace();
        }
        
        // A skip reported by updateWelsaZa becomes an error message only when no exception
        // was caught, so a thrown error always takes precedence over the skip notice; callers see
        // a non-null string in both cases.
        if(isSkipped == true && errorMessage == null)
        {
            errorMessage = "Skipped eForm update, pending data to upload" ;
        }
        
        return errorMessage;
    }
    
    private List<Map<String,Object>> sortNcrItems(List<Map<String, Object>> ncrItems, final NcrFilter filterColumn)
    {
        for(Map<String, Object> map : ncrItems)
        {
            // Each group's "NcrItems" list is sorted in place. Occurrence date sorts newest first
            // and needs non-null dates; the text columns sort ascending with null treated as "".
            Collections.sort((List<Ncr>) map.get("NcrItems"), new Comparator<Ncr> () {
                @Override
                public int compare(Ncr lhs, Ncr rhs)
                {   
                    if(filterColumn == NcrFilter.DATE_OF_OCCURRENCE)
                    {
                        return rhs.getOccurrenceDate().compareTo(lhs.getOccurrenceDate()) ;
                    }
                    else if(filterColumn == NcrFilter.CATEGORY)
                    {
                        String lCategory = lhs.getCategory() == null ? "" : lhs.getCategory() ;
                        String rCategory = rhs.getCategory() == null ? "" : rhs.getCategory() ;
                        return lCategory.compareTo(rCategory) ;
                    }
                    else if(filterColumn == NcrFilter.RAISED_FOR)
                    {
                        String lRaisedFor = lhs.getSubcontractorDesc() == null ? "" : lhs.getSubcontractorDesc() ;
                        String rRaisedFor = rhs.getSubcontractorDesc() == null ? "" : rhs.getSubcontractorDesc() ;
                        return lRaisedFor.compareTo(rRaisedFor) ;
                    }
                    else if(filterColumn == NcrFilter.PACKAGE)
                    {
                        String lPackage = lhs.getTradePackageDesc() == null ? "" : lhs.getTradePackageDesc() ;
                        String rPackage = rhs.getTradePackageDesc() == null ? "" : rhs.getTradePackageDesc() ;
                        return lPackage.compareTo(rPackage) ;
                    }
                    else if(filterColumn == NcrFilter.MANAGER)
                    {
                        String lManager = lhs.getRecordedBy() == null ? "" : lhs.getRecordedBy() ;
                        String rManager = rhs.getRecordedBy() == null ? "" : rhs.getRecordedBy() ;
                        return lManager.compareTo(rManager) ;
                    }
                    
                    return 0;
                }

            });
        }
        
        return ncrItems;
    }
    
    private void deleteSnag2(long snagId)
    {
        CrashReporter.logEvent("NORBENIX", "start snag deletion");

        SQLiteDatabase database = this.database ;

        String snagIdString = String.valueOf(snagId);
        database.delete("SnagComment", "snag = ?", new String[] {snagIdString});
        database.delete("SnagFileAttachment", "snag = ?", new String[] {snagIdString});
        // The snag's comments and attachments are deleted before the snag row. The last delete
        // matches ChecklistItemSnag on its own _id using the snag id.
        database.delete("Snag", "_id = ?", new String[] {snagIdString}); 
        
        database.delete("ChecklistItemSnag", "_id = ?", new String[] {snagIdString}); 
        
        CrashReporter.logEvent("NORBENIX", "completed snag deletion");
    }
    
    private String saveEFormComments(String projectId, Comment comment, Map<String, Long> currentComments, Map<String,String> eFormIds)
    {
        String errorMessage = null;
        try
        {
            // Stored comments are matched to server comments by their unique key
            Long commentId = currentComments.get(comment.getUniqueKey());
                   
            if(commentId != null)
            {   
                this.updateWelsaZaComment(commentId, comment);
            }
            else
            {
                // The form id is mapped to the stored eForm id when one is known; otherwise the
                // comment is inserted with a null eForm id.
                String eFormId = eFormIds.containsKey(comment.getFormId()) ? eFormIds.get(comment.getFormId()) : null;
                this.insertWelsaZaComment(comment, projectId, eFormId);
            }
        }
        catch(Exception ex)
        {
            errorMessage = "Error Parsing eForm comments: " + ex.getMessage() ;
            ex.printStackTrace();
        }
        
        return errorMessage ;
    }
    
    private WelsaZaSummary loadAutoIssueEmailItem(WelsaZa registryForms)
    {
        WelsaZaSummary summary = null;

        SQLiteDatabase db = this.database ;
        String[] args = new String[]{registryForms.getFormId(), registryForms.getRegistryTypeId(), registryForms.getProjectId()};

        // Only the first matching row is turned into a summary; null is returned when nothing
        // matches.
        Cursor c = db.query("WelsaZaAutoIssueEmailItem", WelsaZaSummary.columnNames, "formId = ?"
                + "AND registryTypeId = ? AND projectId = ?", args, null, null, null);

        c.moveToFirst() ;

        // Only the first matching row is read
        if (c.isAfterLast() == false) {
            summary = new WelsaZaSummary(c);
            c.moveToNext();
        }

        c.close();

        return summary;
    }
    
    private String deleteWelsaZa(FormRef formRef, Map<String, Long> currentForms)
    {
        String errorMessage = null;
        
        try
        {
            String formIdString = formRef.getFormId();
            String projectId = formRef.getProjectId();
            // An unknown form id deletes nothing and returns null, the same result as a successful
            // delete.
            Long eFormId = currentForms.get(formIdString);
                   
            if(eFormId != null)
            {
                this.deleteEForm(projectId, eFormId, formIdString);
            }
        }
        catch(Exception ex)
        {
            errorMessage = "Error Deleting WelsaZa : " + ex.getMessage() ;
            ex.printStackTrace();
        }
        
        return errorMessage;
    }
    
    private long insertFloorPlan(JsonObject drawingPlan, long projectId)
    {
        SQLiteDatabase db = this.database ;

        ContentValues values = new ContentValues(8);
        values.put("project", projectId);
        values.put("planId", drawingPlan.get("planID").toString());
        values.put("planName", drawingPlan.get("planName").toString());
        values.put("locationTagHeader", drawingPlan.get("tagHeadingField").toString());
        values.put("locationTagSubText", drawingPlan.get("tagSubTextField").toString());
        values.put("planDownloadUrl", drawingPlan.get("planDownloadUrl").toString());

        // The size must be a JSON number, or the cast throws. Every other key except planGroup
        // must be present, since toString is called on each of them.
        values.put("estimatedFileSizeFromServer", ((JsonNumber)drawingPlan.get("estimatedFileSizeFromServer")).asLong());

        // planGroup is optional; when it is absent the column is left out of the insert.
        if(drawingPlan.get("planGroup") != null)
        {
            values.put("planGroup", drawingPlan.get("planGroup").toString());
        }

        // Insert the row.
        return db.insert("FloorPlan", null, values);
    }
    
    private String saveEFormFileFields(String projectId, Attachment attachment, Map<String, Long> currentComments, Map<String,String> eFormIds, Map<String,String> fieldIds)
    {
        String errorMessage = null;
        
        try
        {
            // Stored files are matched to server files by their unique key
            Long commentId = currentComments.get(attachment.getUniqueKey());
            
            if(commentId != null)
            {
              
                this.updateWelsaZaFile(commentId, attachment, true);
            }
            else
            {
                String eFormFieldId = null;
                // A matched field id replaces the attachment's form id with the mapped value
                // before insertion, and that same value then selects the eForm id. An unmatched
                // field id leaves the eForm id null.
                if(fieldIds.containsKey(attachment.getFieldId()) == true)
                {
                    eFormFieldId = fieldIds.get(attachment.getFieldId());
                    attachment.setFormId(eFormFieldId);
                }
                
                String eFormId = null;
                if(eFormFieldId != null && eFormIds.containsKey(eFormFieldId) == true)
                {
                     eFormId = eFormIds.get(eFormFieldId) ;
                }
                
                this.insertWelsaZaFile(attachment, projectId, true, eFormId);
            }
                    
        }
        catch(Exception ex)
        {
            errorMessage = "Error Parsing eForm field Files: " + ex.getMessage() ;
            ex.printStackTrace();
        }
        
        return errorMessage;
    }
    
    private List<Map<String,Object>> sortRegistryForms(List<Map<String, Object>> welsaZaItems, final DrawingPlan documentPlan, final FormColumn filterColumn, final Map<Long,WelsaZaSignee> signees, final Map<Long,CostCode> costCodes, final Map<Long,FieldLocation> locations, final Map<Long,WelsaZaField> fields)
    {
        for(Map<String, Object> map : welsaZaItems)
        {
            // Each group's "RegistryForms" list is sorted in place, using lookups by row id. Dates
            // sort newest first, text ascending with missing values treated as "", and any other
            // column keeps the current order.
            Collections.sort((List<WelsaZa>) map.get("RegistryForms"), new Comparator<WelsaZa> ()
            {
                @Override
                public int compare(WelsaZa lhs, WelsaZa rhs)
                {
                    if(filterColumn == FormColumn.DATE_CREATED)
                    {
                        return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
                    }
                    else if(filterColumn == FormColumn.FORM_STATE)
                    {
                        String lState = lhs.getState() == null ? "" : lhs.getState();
                        String rState = rhs.getState() == null ? "" : rhs.getState();
                        return lState.compareTo(rState) ;
                    }    
                    else if(filterColumn == FormColumn.MANAGER)
                    {
                        WelsaZaSignee ls = signees.get(lhs.getRowId());
                        String lSignee = (ls == null || ls.getSignee() == null) ? "" : ls.getSignee();

                        WelsaZaSignee rs = signees.get(rhs.getRowId());
                        String rSignee = (rs == null || rs.getSignee() == null) ? "" : rs.getSignee();
                        return lSignee.compareTo(rSignee);
                    }    
                    else if(filterColumn == FormColumn.SUBCONTRACTOR)
                    {
                        CostCode lCostCode = costCodes.get(lhs.getRowId());
                        String lCostCodeString = lCostCode != null ? lCostCode.getSubcontractorDesc() : "";

                        CostCode rCostCode = costCodes.get(rhs.getRowId());
                        String rCostCodeString = rCostCode != null ? rCostCode.getSubcontractorDesc() : "";
                        return lCostCodeString.compareTo(rCostCodeString);
                    }    
                    else if(filterColumn == FormColumn.PACKAGE)
                    {
                        CostCode lCostCode = costCodes.get(lhs.getRowId());
                        String lCostCodeString = lCostCode != null ? lCostCode.getOfficialDescription() : "";

                        CostCode rCostCode = costCodes.get(rhs.getRowId());
                        String rCostCodeString = rCostCode != null ? rCostCode.getOfficialDescription() : "";
                        return lCostCodeString.compareTo(rCostCodeString);
                    }    
                    else if(filterColumn == FormColumn.LOCATION)
                    {
                        FieldLocation lLocation = locations.get(lhs.getRowId());
                        String lLocationString = lLocation != null ? buildLocationLabel(documentPlan, lLocation) : "";

                        FieldLocation rLocation = locations.get(rhs.getRowId());
                        String rLocationString = rLocation != null ? buildLocationLabel(documentPlan, rLocation) : "";
                        return lLocationString.compareTo(rLocationString);
                    }    
                    else if(filterColumn == FormColumn.COL0 ||
                            filterColumn == FormColumn.COL1 ||
                            filterColumn == FormColumn.COL2 ||
                            filterColumn == FormColumn.COL3 ||
                            filterColumn == FormColumn.COL4)
                    {
                        String lField = "";
                        String rField = "";
                        if(fields != null && fields.size() > 0)
                        {
                            WelsaZaField lRff = fields.get(lhs.getRowId());
                            lField = lRff != null && lRff.getFieldString() != null ? lRff.getFieldString() : "";

                            WelsaZaField rRff = fields.get(rhs.getRowId());
                            rField = rRff != null && rRff.getFieldString() != null ? rRff.getFieldString() : "";
                        }    
                        return lField.compareTo(rField);
                    }    

                    return 0;
                }

            });
        }
        
        return welsaZaItems;
    }
    
    private void updateLocation(AppPreferences preferences, String projectName, LookupChecksum lookupChecksum)
    {
        ContentValues values = new ContentValues();
        boolean isUpdated = false;

        // Each helper adds a column only when the stored value differs, and the ternary keeps
        // isUpdated true once any call has set it. The row is written only when something changed.
        // dateLastChecked is always compared with the current time.
        isUpdated = putIfChanged(values, "projectId", lookupChecksum.getProjectId(), projectName)? true : isUpdated;
        isUpdated = putIfChanged(values, "server", lookupChecksum.getServer(), preferences.getNorbenixServer()) ? true : isUpdated ;
        isUpdated = putLongIfChanged(values, "dateLastChecked", lookupChecksum.getDateLastChecked().getTime(), new Date().getTime())? true : isUpdated ;
        isUpdated = putIfChanged(values, "locationType", lookupChecksum.getLocationType(), "lookup") ? true : isUpdated ;

        if(isUpdated == true) {
            this.database.update("Location", values, "_id = ?",
                    new String[]{String.valueOf(lookupChecksum.getId())});
        }
    }
    
    private void clearConfigTables()
    {
        SQLiteDatabase db = this.database;
        // Each group clears child tables before their parent (items, fields, signatures, help
        // documents, then the config itself; pages before registries). Without filters, every row
        // in these tables is removed.
        db.delete("ChecklistItemConfig", null, null);
        db.delete("ChecklistFieldConfig", null, null);
        db.delete("ChecklistSignatureConfig", null, null);
        db.delete("ChecklistHelpDocument", null, null);
        db.delete("ChecklistConfig", null, null);
        
        db.delete("HubFieldListItem", null, null);
        db.delete("HubFieldPropertyItem", null, null);
        db.delete("DalroTraConfigField", null, null);
        db.delete("DalroTraHelpDocument", null, null);
        db.delete("DalroTraPage", null, null);
        db.delete("DalroTra", null, null);
        
        db.delete("FieldListItem", null, null);
        db.delete("FieldPropertyItem", null, null);
        db.delete("RegistryConfigField", null, null);
        db.delete("RegistryHelpDocument", null, null);
        db.delete("RegistryPage", null, null);
        db.delete("Registry", null, null);
    }
    
    private String saveEFormFiles(String projectId, Attachment drawingPlanFile, Map<String,Long> eFormDocuments, Map<String, String>eFormIds)
    {
        String errorMessage = null;
        try
        {
            String uniqueKey = drawingPlanFile.getUniqueKey();
            Long eFormDocumentId = eFormDocuments.get(uniqueKey);
            
            if(eFormDocumentId != null)
            {
                this.updateWelsaZaFile(eFormDocumentId, drawingPlanFile, false);
            }
            else
            {
                // The form id is looked up by its string form
                String eFormId = String.valueOf(drawingPlanFile.getFormId()) ;
                boolean hasEFormId = eFormIds.containsKey(eFormId);
                String eFormUniqueId = hasEFormId ? eFormIds.get(eFormId) : null;

                insertWelsaZaFile(drawingPlanFile, projectId, false, eFormUniqueId);
            }
        }
        catch(Exception ex){
            errorMessage = "Error Parsing eForm Files: " + ex.getMessage() ;
            ex.printStackTrace();
        }

        return errorMessage;
    }
    
    private void updateLocationName(JsonObject jsonObject, Long projectId, CustomFieldLabels customFieldLabels)
    {
        ContentValues values = new ContentValues();
        boolean isUpdated = false;

        // The labels must be present in the JSON. A single changed label, or a changed project,
        // triggers one update of the LocationName row.
        isUpdated = putLongIfChanged(values, "project", customFieldLabels.getProject(), projectId) ? true : isUpdated ;
        isUpdated = putIfChanged(values, "locationA", customFieldLabels.getLocationA(), jsonObject.get("locationALabel").toString())? true : isUpdated ;
        isUpdated = putIfChanged(values, "locationB", customFieldLabels.getLocationB(), jsonObject.get("locationBLabel").toString()) ? true : isUpdated ;
        isUpdated = putIfChanged(values, "locationC", customFieldLabels.getLocationC(), jsonObject.get("locationCLabel").toString()) ? true : isUpdated ;
        isUpdated = putIfChanged(values, "locationD", customFieldLabels.getLocationD(), jsonObject.get("locationDLabel").toString())? true : isUpdated ;

        if(isUpdated == true) {
            this.database.update("LocationName", values, "_id = ?",
                    new String[]{String.valueOf(customFieldLabels.getId())});
        }
    }
    
    private void insertDalroTraPage(PageInfo pageInfo, long registryId)
    {
        SQLiteDatabase db = this.database ;

        ContentValues values = new ContentValues();
        values.put("dalroTra", registryId);
        values.put("pageNumber", pageInfo.getPageNumber());
        values.put("pageStatus", pageInfo.getPageStatus());
        // Both created columns hold the Java-time value. The last-updated columns are each guarded
        // by their own null check, so either one can be set without the other.
        values.put("createdDateTime", pageInfo.getCreatedDateTimeJavaTime());
        values.put("createdDateTimeJavaTime", pageInfo.getCreatedDateTimeJavaTime());
        
        if(pageInfo.getLastUpdatedDateTime() != null) {
            values.put("lastUpdatedDateTime", pageInfo.getLastUpdatedDateTimeJavaTime());
        }

        if(pageInfo.getLastUpdatedDateTimeJavaTime() != null){
            values.put("lastUpdatedDateTimeJavaTime", pageInfo.getLastUpdatedDateTimeJavaTime());
        }

        db.insert("DalroTraPage", null, values);
    }
    
    private String saveChecklistSignatures(String projectId, ChecklistFile checklistFile, Map<String, Long> fileSignatures, Map<Long,Long> checklistIds)
    {
        String errorMessage = null;
        
        try
        {
            String uniqueKey = checklistFile.getUniqueKey();
            Long checklistSignatureId = fileSignatures.get(uniqueKey);
            
            if(checklistSignatureId != null)
            {
                this.updateChecklistFile(checklistSignatureId, checklistFile, 2);
            }
            else
            {
                // A checklist with no mapped id passes null. The constant 2 is passed for
                // signatures in both the update and insert paths.
                Long checklistId = checklistIds.get(checklistFile.getId());
                this.insertChecklistFile(projectId, checklistFile, checklistId, -1, 2);
            }
        }
        catch(Exception ex)
        {
            errorMessage = "Error Parsing Checklist Signatures: " + ex.getMessage() ;
            ex.printStackTrace();
        }
        
        return errorMessage;
    }
    
    private void updateCategory(JsonObject jsonObject, CategoryRecord categoryRecord)
    {
        ContentValues values = new ContentValues();
        boolean isUpdated = false;

        isUpdated = putIfChanged(values, "categoryName", categoryRecord.getCategoryName(), jsonObject.get("category").toString()) ? true : isUpdated ;
        // A colour channel that is missing from the JSON is compared with 0, so an absent key
        // resets a stored non-zero channel. Present values must be JSON numbers.
        isUpdated = jsonObject.has("r")? putLongIfChanged(values, "r", categoryRecord.getRed(), ((JsonNumber)jsonObject.get("r")).asInt()) ? true : isUpdated : putLongIfChanged(values, "r", categoryRecord.getRed(), 0L) ? true : isUpdated ;
        isUpdated = jsonObject.has("g")? putLongIfChanged(values, "g", categoryRecord.getGreen(), ((JsonNumber)jsonObject.get("g")).asInt())? true : isUpdated : putLongIfChanged(values, "g", categoryRecord.getGreen(), 0L)? true : isUpdated ;
        isUpdated = jsonObject.has("b")? putLongIfChanged(values, "b", categoryRecord.getBlue(), ((JsonNumber)jsonObject.get("b")).asInt()) ? true : isUpdated : putLongIfChanged(values, "b", categoryRecord.getBlue(), 0L) ? true : isUpdated ;

        if(isUpdated == true) {
            this.database.update("Category", values, "_id = ?",
                    new String[]{String.valueOf(categoryRecord.getId())});
        }
    }
    
    private String saveSnag(SnagData snag, Map<String, Long> currentNorbenix, String projectId, Map<String,String> designations, boolean isMine)
    {
        String errorMessage = null ;
        
        try
        {
            String uniqueKey = snag.getUniqueKey();
            Long id = currentNorbenix.get(uniqueKey);
            if(id != null)
            {
                this.updateSnagFromServer(id, snag, projectId, designations, isMine);
            }
            else
            {
                long snagId = this.insertSnag(snag, projectId, designations, isMine);
                // The new id is added to currentNorbenix, so a later snag with the same unique key in
                // this batch is updated rather than inserted again.
                currentNorbenix.put(uniqueKey, snagId) ;
            }
        }
        catch(Exception ex)
        {
            
            errorMessage = "Error Parsing Snag Data: " + ex.getMessage() ;
            ex.printStackTrace();
        }

        return errorMessage;
    }
    
    private void updateCategory2(JsonObject jsonObject, SnagCategory snagCategory)
    {
        ContentValues values = new ContentValues();
        boolean isUpdated = false;

        isUpdated = putIfChanged(values, "categoryName", snagCategory.getCategoryName(), jsonObject.get("category").toString()) ? true : isUpdated ;
        // The colour handling matches updateCategory, but this method writes to the Category2
        // table.
        isUpdated = jsonObject.has("r")? putLongIfChanged(values, "r", snagCategory.getRed(), ((JsonNumber)jsonObject.get("r")).asInt()) ? true : isUpdated : putLongIfChanged(values, "r", snagCategory.getRed(), 0L) ? true : isUpdated ;
        isUpdated = jsonObject.has("g")? putLongIfChanged(values, "g", snagCategory.getGreen(), ((JsonNumber)jsonObject.get("g")).asInt())? true : isUpdated : putLongIfChanged(values, "g", snagCategory.getGreen(), 0L)? true : isUpdated ;
        isUpdated = jsonObject.has("b")? putLongIfChanged(values, "b", snagCategory.getBlue(), ((JsonNumber)jsonObject.get("b")).asInt()) ? true : isUpdated : putLongIfChanged(values, "b", snagCategory.getBlue(), 0L) ? true : isUpdated ;

        if(isUpdated == true) {
            this.database.update("Category2", values, "_id = ?",
                    new String[]{String.valueOf(snagCategory.getId())});
        }
    }
    
}
