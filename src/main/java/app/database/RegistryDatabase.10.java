package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.checklist.model.ChecklistItem;
import app.form.FormColumn;
import app.forms.FormField;
import app.forms.FormRecord;
import app.form3.FieldLocation;
import hub.HubRegistryForm;
import hub.HubRegistryFormField;
import app.form3.WelsaZaComment;
import app.checklist2.ChecklistAnswer;
import app.checklist2.Inspection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2.CostCode;
import model2.DrawingPlan;
import model2.PhotoUpload;
import model2.Signee;
import model2.Snag;
import model2.SnagLocation;

import app.ncr2.SyveLix;
import app.model.FieldListItem;
import registry.RegistryForm;
import registry.RegistryFormField;
import app.registry2.RegistryDefinition;
import app.util.DateUtils;
import app.util.FieldTypes;

/*
 * This file is part 10 of 37 of the RegistryDatabase class. The other parts hold its remaining
 * members, so a member that appears unassigned, unused or undeclared here may be assigned, used
 * or declared there. The members used here but declared elsewhere are:
 *
 * public void updateFieldPlanPosition(RegistryFormField field, FormRecord record, boolean flag)
 * public long insertPinpointField(FormRecord record, long rowId, String specialKey)
 * public void updateWelsaZaLocations(Long locationId, FormRecord record, String projectId, boolean flag, Map<String, String> values)
 * public void updateWelsaZaPackage(Long packageId, FormRecord record, boolean flag)
 * public void insertWelsaZaLocation(FormRecord record, String projectId, long rowId, Map<String, String> values)
 * public void updateSyncedFormField(FormField fieldDef, String fieldName, RegistryFormField field, Map<Long, List<FieldListItem>> fieldListItems, Set<Long> packageIds, Set<Long> fieldIds, boolean enabled)
 * public void saveWelsaZaSignee(Long signeeId, FormRecord record, boolean flag)
 * public long insertSpecialPackage(FormRecord record, long rowId, String specialKey)
 * public long insertSpecialSignee(FormRecord record, long rowId, String specialKey)
 * public FieldLocation findFormLocation(long id)
 * public void saveFieldGps(RegistryFormField field, FormRecord record, boolean flag)
 * public Inspection findChecklist(long id)
 * public ChecklistItem findPreviousChecklistItemConfig(long id, int sortOrder)
 * public long insertFormField(FormField fieldDef, String fieldName, long rowId, String fieldId, Map<Long, List<FieldListItem>> fieldListItems, Set<Long> fieldIds)
 * public long insertSpecialGpsField(FormRecord record, long rowId, String specialKey)
 * public ChecklistItem getChecklistItemConfig(long id)
 * public int countChecklistItems(String projectId, String rowId)
 */
public class RegistryDatabase {

    private final SQLiteDatabase database;

    public int countChecklists(String projectId, String originator, boolean excludeClosed, long floorPlanId, long checklistConfigId, String status, String subcontractorCode) {
        List<String> args = new ArrayList<>();
        // Counts checklists on one floor plan, keeping only the latest checklist of each tag as
        // chosen by the inner join. Placeholders are bound in the order the SQL text is built, so
        // every clause added to the string must add its argument to args at the same point.
        String query = "select count(t0._id) as count from Checklist t0 join LookupLocationItem t1 on t0.tag = t1._id join FloorPlan t2 on t1.floorplan = t2._id"
                + " INNER JOIN (SELECT t3.*, MAX(dateCreatedClient) AS last_created_date FROM Checklist t3 JOIN LookupLocationItem t4 ON t3.tag = t4._id JOIN FloorPlan t5 ON t4.floorplan = t5._id WHERE t3.projectId = ? AND t3.checklistConfigId = ? AND t5._id = ?";
        args.add(projectId);
        args.add(String.valueOf(checklistConfigId));
        args.add(String.valueOf(floorPlanId));

        // "Unassigned" is a marker value that selects checklists with no subcontractor. A null
        // code adds no subcontractor filter at all.
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            query+=" AND t3.subcontractorCode = ?";
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            query+=" AND t3.subcontractorCode IS NULL";
        }

        // Only the most recently created checklist of each tag is counted
        query = query + " GROUP BY t3.tag) lastCreatedChecklist ON lastCreatedChecklist._id = t0._id AND lastCreatedChecklist.last_created_date = t0.dateCreatedClient";

        // The inner subquery already limits rows to this project, config and plan. The outer
        // filters are applied again to the joined t0 row.
        String selection = query + " where t2._id = ? and t0.projectId = ?";
        args.add(String.valueOf(floorPlanId));
        args.add(projectId);
        if (originator != null) {
            selection+=" and t0.originator = ?";
            args.add(originator);
        }
        // A config id of -1 skips this outer filter, but the inner subquery is still bound to that
        // id. With -1, the subquery matches no checklist unless one really has that config id.
        if (checklistConfigId != -1) {
            selection+=" and t0.checklistConfigId = ?";
            args.add(String.valueOf(checklistConfigId));
        }
        if (status != null) {
            selection+=" and t0.Status = ?";
            args.add(status);

            // If we want open checklists, exclude any where we've reached a hold point
            if (status.equals("open")) {
                // Hold point -1 means no hold point has been reached. updateChecklistState writes
                // -1 when the last hold point is cleared.
                selection+=" and t0.holdPointReached = ?";
                args.add("-1");
            }
        }
        if(excludeClosed) {
            // These flags are bound as the strings "0", so only rows whose stored flags equal 0
            // are counted.
            selection+=" and t0.hasOutStandingQuestions = ? and t0.hasOutstandingNorbenix = ? ";
            args.add("0");
            args.add("0");

        }

        // This repeats the subcontractor filter on the outer row with the same "Unassigned"
        // meaning as the inner subquery.
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            selection+=" and t0.subcontractorCode = ?";
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            selection+=" and t0.subcontractorCode IS NULL";
        }


        // toArray copies the list into a new array of the full size whenever the given array is
        // too small, so the smaller size hint does not drop the last argument.
        String[] args2 = args.toArray(new String[args.size()-1]);
        int count = 0;
        Cursor cursor = this.database.rawQuery(selection, args2);
        cursor.moveToFirst();
        // This loop runs at most once. It reads the single count row and leaves 0 when the cursor
        // is empty.
        while (cursor.isAfterLast() == false) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        return count;
    }

    // Return a list of comments that have not been uploaded yet
    public List<WelsaZaComment> getPendingComments () {
        List<WelsaZaComment> commentList = new ArrayList<>();
        // Comments whose hasBeenUploaded flag is 0 are returned in the order the query yields
        // them.
        Cursor cursor = this.database.query("DalroTraFormComment", WelsaZaComment.COLUMNS, "hasBeenUploaded = ?", new String[]{"0"}, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            WelsaZaComment comment = new WelsaZaComment(cursor);
            commentList.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return commentList;
    }

    /**
     * Groups hub forms that still need upload, meaning never uploaded or uploaded with a state
     * edited since sync. The key is the four location parts joined by " - ", for example "A - B -
     * C - D". Forms without a location go under "No Location".
     */
    public Map<String, List<HubRegistryForm>> getPendingFormsByLocation(String projectConfigId)
    {
        Map<String, List<HubRegistryForm>> formsByLocation = new HashMap<>();
        // The projectConfigId argument is not used in this query, so forms from every project that
        // joins to a hub registry are returned.
        Cursor formCursor = this.database.rawQuery("select t0.* from HubRegistryForm t0 join DalroTra t1 on t0.registryConfigId = t1.dalroTraId AND t0.projectId = t1.projectId where (t0.hasBeenUploaded = ? OR (t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?))", new String[] { "0", "1", "1" });
        formCursor.moveToFirst();
        while (formCursor.isAfterLast() == false) {
            HubRegistryForm form = new HubRegistryForm(formCursor);
            String locationKey = "No Location";

            // This runs one extra lookup per form, so the cost grows with the number of pending
            // forms.
            FieldLocation location = this.findFormLocation(form.getId());
            if (location != null)
                locationKey = location.getLocationA() + " - " + location.getLocationB() + " - " + location.getLocationC() + " - " + location.getLocationD();

            if (formsByLocation.containsKey(locationKey)) {
                formsByLocation.get(locationKey).add(form);
            } else {
                List<HubRegistryForm> forms = new ArrayList<>();
                forms.add(form);

                formsByLocation.put(locationKey, forms);
            }

            formCursor.moveToNext();
        }

        formCursor.close();
        return formsByLocation;
    }

    public List<RegistryForm> searchRegistryForms(String projectId, RegistryDefinition registryDef, DrawingPlan drawingPlan, FormColumn col1, FormColumn col2, String searchTerms, SnagLocation location, String status, String signee, String subcontractorCode, String packageCode, boolean onlyDisplayWithoutPosition)
    {
        // The search text is wrapped in % signs for a LIKE substring match. An empty or null
        // search becomes "%%", which means no text filter.
        if (searchTerms != null && !searchTerms.equals(""))
            searchTerms = "%" + searchTerms + "%";
        else
            searchTerms = "%%";

        List<String> args = new ArrayList<>();
        // The left joins can produce one row per package, signee and field for each form. The
        // GROUP BY on t0._id below reduces the result back to one row per form.
        String query = "SELECT t0.* FROM RegistryForm t0 LEFT OUTER JOIN WelsaZaLocation t2 ON t0._id= t2.welsaZa LEFT OUTER JOIN WelsaZaPackage t3 ON t0._id =  t3.welsaZa LEFT OUTER JOIN TradePackage t4 ON (t3.subcontractorCode = t4.subcontractorCode AND t3.packageCode = t4.officialCode) LEFT OUTER JOIN WelsaZaSignee t5 ON t0._id= t5.welsaZa LEFT OUTER JOIN RegistryFormField t6 ON t0._id = t6.welsaZa JOIN Registry t7 ON t0.registryConfigId = t7.registryId";
        query = query + " WHERE";
        query = query + " t0.projectId = ?";
        args.add(projectId);
        query = query + " AND t0.registryConfigId = ?";
        args.add(registryDef.getRegistryId());
        if (registryDef.getLongTitleFieldId() != null) {
            // This keeps rows whose registry either matches the given long title field or has none
            // set.
            query = query + " AND (t7.longTitleFieldId = ? or t7.longTitleFieldId IS NULL)";
            args.add(registryDef.getLongTitleFieldId());
        }

        if (!searchTerms.equals("%%")) {
            query = query + " AND (t0.visualId LIKE ?";
            args.add(searchTerms);
            query = query + " OR t6.fieldString LIKE ?";
            args.add(searchTerms);
            // Each OR fragment here starts without a leading space. It still parses because it
            // follows a "?" or ")" character.
            query = query + "OR t0._id IN (SELECT welsaZa FROM WelsaZaPackage WHERE packageCode LIKE ?)";
            args.add(searchTerms);
            query = query + "OR t0._id IN (SELECT welsaZa FROM WelsaZaPackage WHERE subcontractorCode LIKE ?)";
            args.add(searchTerms);
            query = query + "OR t0._id IN (SELECT welsaZa FROM WelsaZaSignee WHERE signee LIKE ?)";
            args.add(searchTerms);
            query = query + "OR t0._id IN (SELECT welsaZa FROM RegistryFormField WHERE fieldString LIKE ?";
            args.add(searchTerms);
            query = query + " OR fieldListAsString LIKE ?";
            args.add(searchTerms);
            query = query + "))";
        }

        if (drawingPlan != null) {
            query = query + " AND t2.floorPlanId = ?";
            args.add(drawingPlan.getPlanId());
        }
        // The status, signee, subcontractor and package filters are nested inside the location
        // check, so they only apply when a location is given.
        if (location != null) {
            query = query + " AND t2.fieldLocationA = ?";
            args.add(location.getLocationA());
            query = query + " AND t2.fieldLocationB = ?";
            args.add(location.getLocationB());
            query = query + " AND t2.fieldLocationC = ?";
            args.add(location.getLocationC());
            query = query + " AND t2.fieldLocationD = ?";
            args.add(location.getLocationD());

            if (status != null) {
                query = query + " AND t0.state = ?";
                args.add(status);
            }

            // A value of "Not Set" matches forms without a value, any other value is matched as given
            if (signee != null && !signee.equals("Not Set")) {
                query = query + " AND t5.signee = ?";
                args.add(signee);
            }
            else if (signee != null && signee.equals("Not Set")) {
                query = query + " AND t5.signee IS NULL";
            }

            // "Not Set" is the marker for a missing value in this method, while countChecklists
            // uses "Unassigned" for the same purpose.
            if (subcontractorCode != null && !subcontractorCode.equals("Not Set")) {
                query = query + " AND t3.subcontractorCode = ?";
                args.add(subcontractorCode);
            } else if (subcontractorCode != null && subcontractorCode.equals("Not Set")) {
                query = query + " AND t3.subcontractorCode IS NULL";
            }

            if (packageCode != null && !packageCode.equals("Not Set")) {
                query = query + " AND t3.packageCode = ?";
                args.add(packageCode);
            } else if (packageCode != null && packageCode.equals("Not Set")) {
                query = query + " AND t3.packageCode IS NULL";
            }

        }

        if (onlyDisplayWithoutPosition) {
            // A plan position of -1 on both axes marks a form not yet placed on a plan.
            query = query + " AND t0.planX == -1";
            query = query + " AND t0.planY == -1";
        }

        // Results are sorted by visual id, ignoring case.
        query = query + " GROUP BY t0._id ORDER BY t0.visualId COLLATE NOCASE";

        List<RegistryForm> forms = new ArrayList<>();

        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[]{}));
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            RegistryForm regForm = new RegistryForm(cursor);

            forms.add(regForm);

            cursor.moveToNext();
        }
        cursor.close();
        return forms;
    }

    /**
     * Recomputes a checklist's hold point after an answer and marks the checklist as edited. The
     * milestone map is keyed by checklist config id, and a missing key or null value leaves
     * milestoneId at 0.
     */
    public void updateChecklistState(Inspection checklist, ChecklistAnswer answer, String value, ChecklistItem checklistItem, String username, Map<Long, Long> milestoneIdForChecklistType) {
        String formUser = username;
        Inspection updatedChecklist = checklist;
        Date now = new Date();

        boolean onMilestone = milestoneIdForChecklistType.containsKey(checklist.getChecklistConfigId());
        long milestoneId = 0;
        if (onMilestone) {
            Long idLong = milestoneIdForChecklistType.get(checklist.getChecklistConfigId());
            if (idLong != null)
                milestoneId = idLong;
        }

        ContentValues values = new ContentValues();
        int totalQcItems = this.countChecklistItems(checklist.getProjectId(), String.valueOf(checklist.getRowId()));
        // With milestoneId 0, the condition is true only when the item count is negative. For
        // example, 5 items against milestone 8 gives true.
        values.put("hasOutStandingQuestions", Boolean.valueOf(totalQcItems < milestoneId));

        // The value "1" can move the hold point forward. Any other value can move it back. A null
        // value throws here.
        if (value.equals("1")) {
                long visibleHpId = 0;
                if (checklistItem != null && checklistItem.isHoldEnabled()) {
                    updatedChecklist = this.findChecklist(checklist.getRowId());
                    if (updatedChecklist != null) {
                        // holdPointReached stores an item id. That id is converted to its sort
                        // order, so the comparison below is between sort orders.
                        visibleHpId = updatedChecklist.getHoldPointReached();
                        ChecklistItem visibleHp = this.getChecklistItemConfig(visibleHpId);

                        if (visibleHp != null)
                            visibleHpId = visibleHp.getSortOrder();
                        else
                            visibleHpId = 0;
                    }

                    // If we're not already past this hold point, update the visible hold point
                    if (checklistItem.getSortOrder() > visibleHpId) {
                        values.put("holdPointReached", checklistItem.getItemId());
                    }
                }
        }
        else
        {
            updatedChecklist = this.findChecklist(checklist.getRowId());
            if (updatedChecklist != null) {
                ChecklistItem visibleHp = this.getChecklistItemConfig(updatedChecklist.getHoldPointReached());
                // When the cleared answer is the current hold point, the hold point falls back to
                // the previous configured item, or to -1 if there is none.
                if (visibleHp != null && answer.getChecklistItemConfigId() == visibleHp.getItemId()) {
                    ChecklistItem newHp = this.findPreviousChecklistItemConfig(updatedChecklist.getRowId(), visibleHp.getSortOrder());
                    if (newHp != null)
                        values.put("holdPointReached", newHp.getItemId());
                    else
                        values.put("holdPointReached", -1);
                }
            }
        }

        values.put("hasBeenEdited", Boolean.valueOf(true));
        values.put("lastEditedUsername", formUser);
        values.put("dateLastEditedClient",  now.getTime());

        // If the value was "1" and no hold item was involved, updatedChecklist is still the
        // passed-in checklist. If findChecklist returned null, this line throws.
        this.database.update("Checklist", values, "_id = ?", new String[]{String.valueOf(updatedChecklist.getRowId())});
    }

    public long updateWelsaZaField(RegistryFormField formField) {
        ContentValues values = new ContentValues();
        values.put("fieldValueId", formField.getFieldValueId());
        values.put("typeOfField", formField.getTypeOfField());
        values.put("registryFieldId", formField.getDefFieldConfigId());
        values.put("hasBeenEditedSinceSync", Boolean.valueOf(true));
        // Only the value column that matches the field type is written
        switch (FieldTypes.typeIdFromName(formField.getTypeOfField())) {
            case 6:
                values.put("fieldString", formField.getFieldString());
                break;
            case 1:
            case 2:
            case 3:
                // For date types, a null date throws here.
                values.put("fieldDate", formField.getFieldDate().getTime());
                break;
            case 7:
                values.put("fieldInt", formField.getFieldInt());
                break;
            case 8:
                values.put("fieldDouble", formField.getFieldDouble());
                break;
            case 10:
                values.put("fieldGpsLat", formField.getFieldGpsLat());
                values.put("fieldGpsLon", formField.getFieldGpsLon());
                values.put("fieldGpsHAcc", formField.getFieldGpsHAcc());
                values.put("fieldGpsAlt", formField.getFieldGpsAlt());
                values.put("fieldGpsVAcc", formField.getFieldGpsVAcc());
                break;
            case 19:
                values.put("fieldPlanX", formField.getFieldPlanX());
                values.put("fieldPlanY", formField.getFieldPlanY());
                break;
            case 18:
                values.put("fieldBool", formField.isFieldBool());
                break;
            case 15:
                values.put("fieldListAsString", formField.getFieldListAsString());
                break;
        }
        return this.database.update("RegistryFormField", values, "_id = ?", new String[]{String.valueOf(formField.getId())});
    }

    // Insert NCR
    public void insertNcrItem(String userName, String itemId, String projectConfigId, String title, Signee signee, CostCode package1, SnagLocation location, Location gpsLocation, String comment, SyveLix category, double xPlanPos, double yPlanPos, DrawingPlan drawingPlan, Date targetDate) {
        ContentValues values = new ContentValues();
        if (category != null)
            values.put("category", category.getCategoryName());
        // Location
        if (location != null) {
            values.put("locationA", location.getLocationA());
            values.put("locationB", location.getLocationB());
            values.put("locationC", location.getLocationC());
            values.put("locationD", location.getLocationD());
        }
        // Drawing Plan
        if (drawingPlan != null)
            values.put("floorPlanId", drawingPlan.getPlanId());


        // The occurrence date is the time of insertion, converted to UTC. The utcDates value of
        // "1" below marks the dates stored as UTC.
        values.put("occurrenceDate", DateUtils.toUtcTime(new Date().getTime()));

        if (package1 != null) {
            values.put("subcontractorCode", package1.getSubcontractorCode());
            values.put("subcontractorDesc", package1.getSubcontractorDesc());
            values.put("tradePackageCode", package1.getOfficialCode());
            values.put("tradePackageDesc", package1.getOfficialDescription());
        }

        values.put("details", comment);
        values.put("title", title);
        values.put("planX", xPlanPos);
        values.put("planY", yPlanPos);

        if (gpsLocation != null) {
            values.put("posLocUsed", true);
            values.put("posLocLatitude", String.valueOf(gpsLocation.getLatitude()));
            values.put("posLocLongitude", String.valueOf(gpsLocation.getLongitude()));
            values.put("posLocAltitude", String.valueOf(gpsLocation.getAltitude()));
            values.put("posLocHorizonAccuracy", String.valueOf(gpsLocation.getAccuracy()));
            // The vertical accuracy is stored as "-1" because only the horizontal accuracy is
            // taken from the Location.
            values.put("posLocVerticalAccuracy", "-1");
        }else
            values.put("posLocUsed", false);

        values.put("uploaded", false);
        values.put("createdBy", userName);

        if (signee != null)
            values.put("recordedBy", signee.getSigneeName());
        values.put("projectId", projectConfigId);

        // Set the initial status
        values.put("status", "Informal");

        Date dbDate = new Date();
        values.put("dateAddedToDb", DateUtils.toUtcTime(dbDate.getTime()));
        values.put("ncrItemId", itemId);
        values.put("utcDates", "1");

        if (targetDate != null) {
            // The target date is stored as epoch milliseconds without the UTC conversion applied
            // to the other dates.
            values.put("targetDate", targetDate.getTime());
        }
        this.database.insert("NcrItem", null, values);
    }

    public int countPendingHubForms () {
        int count = 0;
        // This uses the same pending rule as getPendingFormsByLocation but counts across all
        // projects, without the registry join.
        Cursor cursor = this.database.rawQuery("select count(_id) as count from HubRegistryForm where (hasBeenUploaded = ? OR (hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?))", new String[] { "0", "1", "1" });
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();

        return count;
    }

    /**
     * Merges one downloaded form into local rows. Existing special locations, signees, packages,
     * GPS values and pinpoints are updated, and missing ones are inserted. Returns true when any
     * existing item was edited locally since sync.
     */
    public boolean applySpecialSettings(String projectId, Long serverFormId, String specialLocatorTitle, FormRecord formRecord, Map<Long, Long> allocatedLocations, Map<Long, Long> allocatedSignees, Map<Long, Long> allocatedPackages, Map<Long, Long> allocatedGps, Map<Long, Long> allocatedPlanPositions, Set<Long> allocatedFieldCodes, Map<String, RegistryFormField> allocatedFields, Map<String, String> fieldTitles, Map<Long, List<FieldListItem>> fieldListItems, Set<Long> fieldIds, Map<String, String> specialMappers, Map<Long, Integer> retainedLocations, Map<String, String> fieldsWithEdits) {
        boolean isEdited = false;

        // Insert or update the field location details
        Long locationId = allocatedLocations.get(serverFormId);
        if (locationId != null) {
            // An allocated location that is missing from retainedLocations is neither updated nor
            // inserted. A retained value of 1 marks it as edited or new.
            if (retainedLocations.containsKey(locationId)) {
                boolean editedOrNew = retainedLocations.get(locationId).intValue() == 1;
                if (editedOrNew)
                    isEdited = true;

                this.updateWelsaZaLocations(locationId, formRecord, projectId, editedOrNew, fieldsWithEdits);
            }
        } else
            this.insertWelsaZaLocation(formRecord, projectId, serverFormId, fieldsWithEdits);

        // Account for the special signee if we have a value and edits have been made, or for creating a new record
        locationId = allocatedSignees.get(serverFormId);
        if (locationId != null) {
            RegistryFormField field = allocatedFields.get("specialSignee-" + specialLocatorTitle);
            // When the row exists but there is no matching "specialSignee-" field, the signee is
            // left untouched.
            if (field != null) {
                boolean editedOrNew = field.isEditedSinceSync();
                this.saveWelsaZaSignee(locationId, formRecord, editedOrNew);
                if (editedOrNew)
                    isEdited = true;
            }
        } else
            this.insertSpecialSignee(formRecord, serverFormId, specialLocatorTitle);


        // Account for the special package if we have a value and edits have been made, or for creating a new record
        locationId = allocatedPackages.get(serverFormId);
        if (locationId != null) {
            RegistryFormField field = allocatedFields.get("specialPackage-" + specialLocatorTitle);
            if (field != null) {
                boolean editedOrNew1 = field.isEditedSinceSync();
                this.updateWelsaZaPackage(locationId, formRecord, editedOrNew1);
                if (editedOrNew1)
                    isEdited = true;
            }
        } else {
            long newPackageId = this.insertSpecialPackage(formRecord, serverFormId, specialLocatorTitle);
            // Only newly inserted package ids are added to allocatedFieldCodes. Signee, GPS and
            // pinpoint inserts are not tracked this way.
            allocatedFieldCodes.add(newPackageId);
        }

        // Account for the special gps if we have a value and edits have been made, or for creating a new record
        Long gpsId = allocatedGps.get(serverFormId);
        if (gpsId != null) {
            RegistryFormField field = allocatedFields.get("specialGps-" + specialLocatorTitle);
            if (field != null ) {
                boolean editedOrNew = field.isEditedSinceSync();
                this.saveFieldGps(field, formRecord, editedOrNew);
                if (editedOrNew)
                    isEdited = true;
            }
        } else
            this.insertSpecialGpsField(formRecord, serverFormId, specialLocatorTitle);

        // Account for plan pinpoint position if we have a value and edits have been made, or for creating a new record
        Long planPositionId = allocatedPlanPositions.get(serverFormId);
        if (planPositionId != null) {
            RegistryFormField field = allocatedFields.get("specialPinpoint-" + specialLocatorTitle);
            if (field != null) {
                boolean isNewOrEdited = field.isEditedSinceSync();
                this.updateFieldPlanPosition(field, formRecord, isNewOrEdited);
                if (isNewOrEdited)
                    isEdited = true;
            }
        } else
            this.insertPinpointField(formRecord, serverFormId, specialLocatorTitle);

        for (FormField formField : formRecord.getFieldData()) {
            // Fields whose config id has no title are skipped entirely.
            String fieldTitle = fieldTitles.get(formField.getDefFieldConfigId());
            if (fieldTitle != null) {
                String fieldUniqueId = formField.getFieldId();

                RegistryFormField templateField = allocatedFields.get(fieldUniqueId);
                if (templateField != null) {
                    boolean fieldChangedFromServer = templateField.isEditedSinceSync();
                    this.updateSyncedFormField(formField, fieldTitle, templateField, fieldListItems, allocatedFieldCodes, fieldIds, fieldChangedFromServer);

                    if (fieldChangedFromServer)
                        isEdited = true;
                } else {
                    this.insertFormField(formField, fieldTitle, serverFormId, fieldUniqueId, fieldListItems, fieldIds);

                    // Only newly inserted fields are recorded with the locator title.
                    specialMappers.put(fieldUniqueId, specialLocatorTitle);
                }
            }
        }

        return isEdited;
    }

    public void deleteStoredImage(PhotoUpload upload) {
        this.database.delete("StoredImage", "_id = ?", new String[] { String.valueOf(upload.getId()) });
    }

    public List<Snag> getNorbenixForSubcontractor(String projectId, CostCode subcontractor) {
        List<Snag> norbenix = new ArrayList<>();

        String query = "select t0.* from Snag t0 where t0.projectId = ? and t0.tpOfficialCode = ? order by t0.snagNarrative";
        // Norbenix are matched on the subcontractor's official code, not its subcontractor code. A
        // null subcontractor throws.
        Cursor cursor = this.database.rawQuery(query, new String[] { projectId, String.valueOf(subcontractor.getOfficialCode()) });
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Snag snag = new Snag(cursor);
            norbenix.add(snag);
            cursor.moveToNext();
        }
        cursor.close();
        return norbenix;
    }

    public Map<Long, Long> getUploadedWelsaZaLocations(String projectConfigId) {
        Map<Long, Long> formLocations = new HashMap<>();
        Cursor cursor = this.database.rawQuery("select t0.welsaZa, t0._id from WelsaZaLocation t0 join RegistryForm t1 on t0.welsaZa = t1._id where t1.projectId = ? and t1.hasBeenUploaded = ?", new String[] { projectConfigId, "1" });
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            long formId = cursor.getLong(0);
            long locationId = cursor.getLong(1);
            // With several locations for one form, the last row read wins.
            formLocations.put(formId, locationId);
            cursor.moveToNext();
        }
        cursor.close();
        return formLocations;
    }

    /**
     * Counts open checklists per hold point reached, using the same latest-per-tag subquery as
     * countChecklists. Results come in hold point sort order.
     */
    public List<Map<String, Object>> getMilestoneCounts(String projectId, String floorPlanId, String checklistConfigId, String originator, boolean excludeChecklistWithOpenNorbenix, String subcontractorCode) {
        List<String> args = new ArrayList<>();
        // Checklists with hold point -1 join no config item, so they are not counted.
        String query = "select t2.itemId, t2.holdDesc, t2.holdColour, count(DISTINCT t0._id) as count from Checklist t0 join LookupLocationItem t1 on (t0.tag = t1._id ) join ChecklistItemConfig t2 on t0.holdPointReached = t2.itemId"
                + " INNER JOIN (SELECT t3.*, MAX(dateCreatedClient) AS last_created_date FROM Checklist t3 JOIN LookupLocationItem t4 ON t3.tag = t4._id JOIN FloorPlan t5 ON t4.floorplan = t5._id WHERE t3.projectId = ? AND t3.checklistConfigId = ? AND t5._id = ?";
        args.add(projectId);
        args.add(checklistConfigId);
        args.add(floorPlanId);


        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            query += " AND t3.subcontractorCode = ?";
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            query += " AND t3.subcontractorCode IS NULL";
        }

        // Only the most recently created checklist of each tag is counted
        query = query + " GROUP BY t3.tag) lastCreatedChecklist ON lastCreatedChecklist._id = t0._id AND lastCreatedChecklist.last_created_date = t0.dateCreatedClient where (t1.floorplan = ? and t0.projectId = ?  and t0.checklistConfigId = ?";
        args.add(floorPlanId);
        args.add(projectId);
        args.add(checklistConfigId);

        if (originator != null) {
            // The closing parenthesis of the where group is added in both branches to keep the SQL
            // balanced.
            query = query + " and t0.originator = ?)";
            args.add(originator);
        }else
            query = query + ")";

        if (excludeChecklistWithOpenNorbenix) {
            query+=" and t0.hasOutStandingQuestions = ? and t0.hasOutstandingNorbenix = ? ";
            args.add("0");
            args.add("0");
        }
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode = ?";
            args.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode IS NULL";
        }

        query += " and t0.Status = ?";
        args.add("open");
        query+=  " group by t2.itemId order by t2.sortOrder collate nocase";

        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[]{}));
        cursor.moveToFirst();
        List<Map<String, Object>> results = new ArrayList<>(cursor.getCount());
        while (cursor.isAfterLast() == false) {
            Map<String, Object> record = new HashMap<>();
            record.put("milestoneId", cursor.getLong(0));
            record.put("milestone", cursor.getString(1));
            record.put("colour", cursor.getString(2));
            record.put("count", cursor.getInt(3));
            results.add(record);
            cursor.moveToNext();
        }

        cursor.close();
        return results;
    }

    public HubRegistryFormField getDalroTraFormField(long id) {
        Cursor cursor = this.database.query("HubRegistryFormField", HubRegistryFormField.COLUMNS, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        HubRegistryFormField field = null;
        // The loop runs at most once and returns null when no row exists.
        while (cursor.isAfterLast() == false) {
            field = new HubRegistryFormField(cursor);
            break;
        }
        cursor.close();
        return field;
    }

}
