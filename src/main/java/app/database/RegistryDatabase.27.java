package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.checklist2.ChecklistAttachment;
import app.checklist.model.ChecklistFilter;
import app.form.FormColumn;
import form.Form;
import forms.FormAttachment;
import forms.FormField;
import forms.FormLocation;
import forms.FormSignee;
import app.form3.PackageSubcontractor;
import hubform.WelsaZa;
import hubform.WelsaZaAttachment;
import hubform.WelsaZaField;
import hubform.WelsaZaLocation;
import app.model.WelsaZaSignee;
import app.ncr2.NcrFile;
import app.registry2.RegistryDefinition;
import remote.ChecklistFile;
import response.FormResponse;
import app.model.types.ImageStoreType;
import app.model.types.ListColumn;
import app.util.CrashReporter;
import app.util.FieldTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.CostCode;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.PhotoUpload;
import model2.ProjectSchedule;
import model2.SnagLocation;
import model2.SnagPhoto;

public class RegistryDatabase {
    private final SQLiteDatabase database;

    public Map<String, Object> getFloorPlanCounts(Long project, String config, ChecklistFilter status, String originator, boolean outstanding, String hpState, long hpReached, String floorPlan, String subcontractorCode, boolean planNamesOnly) {
        List<String> argsList = new ArrayList<String>();

        String query = "select ";
        // planNamesOnly wins over floorPlan; with neither, plans are merged under their group
        // name, falling back to the plan name when the group is null.
        if (planNamesOnly) {
            query += " t1.planName as floorplan";
        } else if (floorPlan == null) {
            query += " ifnull(t1.planGroup,planName) as floorplan";
        } else {
            query += " t1.planName as floorplan";
        }

        // Filters on t0 are appended to this ON clause rather than to WHERE, so every floor plan
        // of the project still appears and plans with no matching checklists report a count of
        // zero.
        query += ", count(t0._id) as count from FloorPlan t1 left outer join LookupLocationItem t2 on t2.floorplan = t1._id left outer join Checklist t0 on t0.tag = t2._id";

        if (config != null) {
            query += " and t0.checklistConfigId = ?";

            argsList.add(config);
        }

        // A null status counts both open and closed checklists, which keeps rows in any other
        // status out of the count.
        if (status == null){
            query += " and (t0.Status = ?";
            argsList.add("open");

            query += " or t0.Status = ?)";
            argsList.add("closed");
        } else if (status == ChecklistFilter.OPEN){
            query += " and t0.Status = ?";
            argsList.add("open");
        } else if (status == ChecklistFilter.CLOSED){
            query += " and t0.Status = ?";
            argsList.add("closed");
        }

        if (originator != null){
            query += " and t0.originator = ?";
            argsList.add(originator);
        }


        // filter by outstanding questions or norbenix.
        if (outstanding) {
            query += " and t0.hasOutStandingQuestions = ?";
            argsList.add("0");
            query += " and t0.hasOutstandingNorbenix = ?";
            argsList.add("0");
        }

        // filter by assigned subcontractor or unassigned
        if (subcontractorCode != null && !subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode = ?";
            argsList.add(subcontractorCode);
        } else if (subcontractorCode != null && subcontractorCode.equals("Unassigned")) {
            query += " and t0.subcontractorCode IS NULL";
        }

        // filter by hold points.
        if (hpState != null && hpState.equals("In Progress")) {
            query += " and t0.holdPointReached = ?";
            argsList.add("-1");
        } else if (hpState != null && hpState.equals("Closed")) {
            query += " and t0.Status = ?";
            argsList.add("closed");
        } else if (hpReached > 0 && hpState != null && !hpState.equals("Closed") && !hpState.equals("In Progress")) {
            query += " and t0.holdPointReached = ?";
            argsList.add(String.valueOf(hpReached));

            query += " and t0.Status = ?";
            argsList.add("open");
        }

        // The project filter is the only WHERE condition; its opening parenthesis is closed by
        // whichever grouping branch follows, and the floorPlan branch adds its planGroup condition
        // inside it.
        query += " where (t1.project = ?";
        argsList.add(String.valueOf(project));

        if (planNamesOnly) {
            query += ") group by t1.planName order by t1.planName";
        } else if (floorPlan == null) {
            query += ") group by ifnull(t1.planGroup , planName) order by ifnull(t1.planGroup,planName)";
        } else {
            query += " and t1.planGroup = ?";
            argsList.add(floorPlan);
            query += ") group by t1.planName order by t1.planName";
        }

        // Passing a smaller array to toArray is allowed; the list still allocates an array sized
        // to hold every argument, so no placeholder is dropped.
        String[] selectionArgs = argsList.toArray(new String[argsList.size() - 1]);

        Cursor c = database.rawQuery(query, selectionArgs);
        c.moveToFirst();

        Map<String, Object> map = new HashMap<>();
        // Keys are plan or group names, so two rows with the same name would leave only the last
        // count.
        while (!c.isAfterLast()) {
            map.put(c.getString(0), c.getInt(1));
            c.moveToNext();
        }
        c.close();

        return map;
    }


    /**
     * Results are keyed by the record's own unique key, except snag images, which use "snag-" plus
     * project, snag and snag photo ids, for example "snag-12-40-7".
     */
    public Map<String, PhotoUpload> getStoredImages(String server, String projectId, String username) {
        Map<String, PhotoUpload> map = new HashMap<>();

        StringBuilder selectionSb = new StringBuilder();
        List<String> args = new ArrayList<>();
        selectionSb.append("server");
        selectionSb.append(" = ?");
        args.add(server);

        // A null projectId widens the lookup to every project on the server.
        if (projectId != null) {
            selectionSb.append(" AND ");
            selectionSb.append("projectId");
            selectionSb.append(" = ?");
            args.add(projectId);
        }

        Cursor c = database.query("StoredImage", PhotoUpload.COLUMNS, selectionSb.toString(), args.toArray(new String[0]), null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            PhotoUpload pu = new PhotoUpload(c);

            String key = pu.getUniqueKey();

            if (pu.getImageType() == ImageStoreType.IMAGE_STORE_TYPE_SNAG.ordinal() || pu.getImageType() == ImageStoreType.IMAGE_STORE_TYPE_SNAG_FILE.ordinal()) {
                key = "snag-" + pu.getProjectId() + "-" + pu.getSnagId() + "-" + pu.getNorbenixPhotoId();
            }

            map.put(key, pu);
            c.moveToNext();
        }
        c.close();

        return map;
    }


    /**
     * Only COL0 to COL4 map to a field id; any other column gives null.
     */
    public String getColumnValue(RegistryDefinition configUri, FormColumn col) {
        if (col == FormColumn.COL0) {
            return configUri.getCol0FieldId();
        }
        else if (col == FormColumn.COL1) {
            return configUri.getCol1FieldId();
        }
        else if (col == FormColumn.COL2) {
            return configUri.getCol2FieldId();
        }
        else if (col == FormColumn.COL3) {
            return configUri.getCol3FieldId();
        }
        else if (col == FormColumn.COL4) {
            return configUri.getCol4FieldId();
        }

        return null;
    }


    /**
     * The lookup depends on the exact runtime class, so subclasses of the listed types match no
     * branch and the method returns null.
     */
    public PhotoUpload findStoredImage(Object small, String projectServer) {
        Cursor c = null;

        if (small.getClass().equals(SnagPhoto.class)) {
            SnagPhoto snagPhoto = (SnagPhoto) small;

            ImageStoreType imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_SNAG;

            // A snag photo whose file type is "file" is stored under the snag file image type
            // rather than the plain snag type.
            if (snagPhoto.getFileType().equals("file")) {
                imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_SNAG_FILE;
            }

            // Without a snag photo id there is no query, and the result is null.
            if( snagPhoto.getNorbenixPhotoId() != null) {
                c = database.query("StoredImage",

                        PhotoUpload.COLUMNS,
                        "server = ? AND imageType = ? AND norbenixPhotoId = ? ",
                        new String[]{projectServer, String.valueOf(imageStoreType.ordinal()), snagPhoto.getNorbenixPhotoId()},
                        null, null, null);
            }
        } else if (small.getClass().equals(ChecklistAttachment.class)) {
            ChecklistAttachment csi = (ChecklistAttachment) small;
            ImageStoreType imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_CHECKLIST_FILE;

            c = database.query("StoredImage",
                    PhotoUpload.COLUMNS,
                    "server = ? AND imageType = ? AND projectId = ? AND uniqueKey = ?",
                    new String[]{projectServer, String.valueOf(imageStoreType.ordinal()), csi.getProjectId(), csi.getUniqueKey()},
                    null, null, null);

        } else if (small.getClass().equals(WelsaZaAttachment.class)) {
            WelsaZaAttachment csi = (WelsaZaAttachment) small;
            ImageStoreType imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_HUB_FORM_FILE;

            c = database.query("StoredImage",
                    PhotoUpload.COLUMNS,
                    "server = ? AND imageType = ? AND projectId = ? AND uniqueKey = ?",
                    new String[]{projectServer, String.valueOf(imageStoreType.ordinal()), csi.getProjectId(), csi.getKey()},
                    null, null, null);

        } else if (small.getClass().equals(FormAttachment.class)) {
            FormAttachment csi = (FormAttachment) small;
            ImageStoreType imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_FORM_FILE;

            c = database.query("StoredImage",
                    PhotoUpload.COLUMNS,
                    "server = ? AND imageType = ? AND projectId = ? AND uniqueKey = ?",
                    new String[]{projectServer, String.valueOf(imageStoreType.ordinal()), csi.getProjectId(), csi.getUniqueKey()},
                    null, null, null);
        } else if (small.getClass().equals(NcrFile.class)) {
            NcrFile csi = (NcrFile) small;
            ImageStoreType imageStoreType = ImageStoreType.IMAGE_STORE_TYPE_NCR_FILE;

            c = database.query("StoredImage",
                    PhotoUpload.COLUMNS,
                    "server = ? AND imageType = ? AND projectId = ? AND uniqueKey = ?",
                    new String[]{projectServer, String.valueOf(imageStoreType.ordinal()), csi.getProjectId(), csi.getCompositeKey()},
                    null, null, null);
        }

        PhotoUpload result = null;

        if (c != null) {
            c.moveToFirst();
            // Only the first matching row is returned; any further matches are ignored.
            if (!c.isAfterLast()) {
                result = new PhotoUpload(c);
                c.moveToNext();
            }
            c.close();
        }

        return result;
    }


    /**
     * Each SnagPhoto id is removed from SnagFileAttachment; a null map deletes nothing but both
     * events are still logged.
     */
    public void deleteSnagComments2(Map<String, SnagPhoto> snagMap) {
        CrashReporter.logEvent("NORBENIX", "start snag comments deletion");

        if (snagMap != null) {
            for (SnagPhoto sp : snagMap.values()) {
                String where = "_id = ?";
                String[] args = new String[]{String.valueOf(sp.getId())};
                database.delete("SnagFileAttachment", where, args);
            }
        }
        CrashReporter.logEvent("NORBENIX", "completed snag comments deletion");
    }


    /**
     * Returns the number of rows updated, 0 when no package row has that id.
     */
    public long updateFormPackageSubcontractor(PackageSubcontractor formPackage, CostCode selectedCostCode) {
        ContentValues v = new ContentValues();

        v.put("packageCode", selectedCostCode.getOfficialCode());
        v.put("subcontractorCode", selectedCostCode.getSubcontractorCode());

        String where = "_id = ?";

        return database.update("DalroTraFormPackage", v, where, new String[]{String.valueOf(formPackage.getRowId())});
    }


    /**
     * Both dates are read with getTime, so createdDate and hubConfigDateTime must be set. Returns
     * the new row id, or -1 if the insert fails.
     */
    public long insertDalroTraForm(WelsaZa form) {
        ContentValues values = new ContentValues();
        values.put("createdBy", form.getCreatedBy());
        values.put("createdDate", form.getCreatedDate().getTime());
        values.put("currentEditorsName", form.getCurrentEditorsName());
        values.put("currentStep", form.getCurrentStep());
        values.put("hubFormId", form.getHubFormId());
        values.put("hasBeenUploaded", form.isHasBeenUploaded());
        values.put("isVisibleToUser", form.isVisibleToUser());
        values.put("planX", form.getPlanX());
        values.put("planY", form.getPlanY());
        values.put("projectId", form.getProjectId());
        values.put("registryConfigId", form.getRegistryConfigId());
        values.put("state", form.getState());
        values.put("stateHasBeenEditedSinceSync", form.isStateHasBeenEditedSinceSync());
        values.put("hubConfigDateTime", form.getHubConfigDateTime().getTime());
        values.put("isBravoTec", form.isBravoTec());
        values.put("contraSubcontractorCode", form.getContraSubcontractorCode());
        return database.insert("DalroTraForm", null, values);
    }


    public List<DownloadedPlan> getPlanImages() {
        List<DownloadedPlan> result = new ArrayList<>();

        Cursor c = database.query("PlanImages", DownloadedPlan.COLUMNS, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            DownloadedPlan plan = new DownloadedPlan(c);
            result.add(plan);
            c.moveToNext();
        }
        c.close();
        return result;
    }


    /**
     * Only files not yet uploaded are written, and they are stored with hasBeenUploaded set to
     * true. Files already marked uploaded are skipped without notice.
     */
    public void insertChecklistFile(String projectId, ChecklistFile cf, long checklistId, long checklistItemId, int checklistFileType) {
        ContentValues values = new ContentValues();

        if (!cf.isHasBeenUploaded()) {
            values.put("uniqueKey", cf.getUniqueKey());
            values.put("attachmentId", cf.getAttachmentId());
            values.put("fileSize", cf.getFileSize());
            values.put("fileType", cf.getFileType());
            values.put("createdBy", cf.getCreatedBy());
            values.put("createdDate", cf.getCreatedDate());

            if (cf.getFileDisplayName() != null) {
                values.put("fileDisplayName", cf.getFileDisplayName());
            } else {
                //if no display name, use generic filename
                values.put("fileDisplayName", "filename");
            }

            values.put("hasBeenUploaded", true);
            values.put("fileUrl", cf.getFileUrl());
            values.put("checklistFileType", checklistFileType);

            // Type 2 is the signature type, the same type that the file counts leave out.
            if (checklistFileType == 2) {
                //for signature
                values.put("signatureName", cf.getSignatureName());
                values.put("signatureNumber", cf.getSignatureNumber());
            }

            // the file belongs either to a checklist or to a checklist item
            if (checklistId != -1) {
                values.put("checklistId", checklistId);
            } else if (checklistItemId != -1) {
                values.put("checklistItemId", checklistItemId);
            }

            values.put("projectId", projectId);

            values.put("inspectionDataId", cf.getInspectionDataId());

            if (cf.getInspectionsItemId() != null) {

                values.put("inspectionsItemId", cf.getInspectionsItemId());
            }
            if (cf.getImageType() != null) {

                values.put("imageType", cf.getImageType());
            }

            database.insert("ChecklistFile", null, values);
        }
    }

    public List<ProjectSchedule> getSnagDurations(long projectId) {
        List<ProjectSchedule> result = new ArrayList<>();

        Cursor c = database.query("SnagDuration",
                ProjectSchedule.COLUMNS,
                "project = ? ",
                new String[]{String.valueOf(projectId)},
                null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            ProjectSchedule durations = new ProjectSchedule(c);
            result.add(durations);
            c.moveToNext();
        }
        c.close();
        return result;
    }


    /**
     * Maps location row id to its form's edited-since-sync flag, for forms already uploaded; a
     * null config id covers all configs in the project.
     */
    public Map<Long, Integer> getLocationSyncStates(String projectId, String registryConfigId) {
        Map<Long, Integer> result = new HashMap<>();

        Cursor c;

        if(registryConfigId != null) {
             c = database.rawQuery("select t0._id , t1.stateHasBeenEditedSinceSync from DalroTraFormLocation t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
                    "where t1.projectId = ? and t1.hasBeenUploaded = ? and t1.registryConfigId = ?",
                    new String[]{projectId, "1", registryConfigId });

        } else {
            c = database.rawQuery("select t0._id , t1.stateHasBeenEditedSinceSync from DalroTraFormLocation t0 join DalroTraForm t1 on t0.dalroTraForm = t1._id " +
                            "where t1.projectId = ? and t1.hasBeenUploaded = ?",
                    new String[]{projectId, "1"});
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.put(c.getLong(0), c.getInt(1));
            c.moveToNext();
        }
        c.close();

        return result;
    }

    /**
     * Files attached directly to a checklist and files on its items are counted in two queries and
     * added together per checklist id.
     */
    public Map<Long, Integer> getChecklistFileCounts() {
        Map<Long, Integer> result = new HashMap<>();

        // signature files (type 2) are not counted
        Cursor c = database.rawQuery("select t1._id, count(t0._id) as count from ChecklistFile t0 " +
                        "join Checklist t1 on t0.checklistId = t1._id " +
                        "where checklistFileType != ? " +
                        "group by t1._id",
                new String[]{String.valueOf(2)});

        c.moveToFirst();

        while (!c.isAfterLast()) {
            result.put(c.getLong(0), c.getInt(1));
            c.moveToNext();
        }
        c.close();

        c = database.rawQuery("select t2._id, count(t0._id) as count from ChecklistFile t0 " +
                        "join ChecklistItem t1 on t0.checklistItemId = t1._id " +
                        "join Checklist t2 on t1.checklistId = t2._id " +
                        "where checklistFileType != ? " +
                        "group by t2._id",
                new String[]{String.valueOf(2)});

        c.moveToFirst();

        while (!c.isAfterLast()) {
            long id = c.getLong(0);
            // Checklists found only through their items start from the item count.
            if (result.containsKey(id)) {
                Integer i = result.get(id);
                int val = 0;
                if (i != null) {
                    val = i;
                }
                result.put(id, val + c.getInt(1));
            } else {
                result.put(id, c.getInt(1));
            }
            c.moveToNext();
        }
        c.close();


        return result;
    }


    public List<DrawingPlan> getFloorPlans(long projectId) {
        List<DrawingPlan> result = new ArrayList<>();
        Cursor c = database.query("FloorPlan", DrawingPlan.COLUMNS, "project = ?", new String[]{String.valueOf(projectId)}, null, null, "planName");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            DrawingPlan plan = new DrawingPlan(c);
            result.add(plan);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * Every location level must equal its argument; a null argument binds as NULL and so never
     * matches. Only the first row is used.
     */
    public SnagLocation findLookupLocationItem(String projectId, String locA, String locB, String locC, String locD) {
        Cursor c = database.rawQuery("select t0.* from LookupLocationItem t0 " +
                        "join Location t1 on t0.lookupLocation = t1._id " +
                        "where t1.projectId = ? and t0.locationA = ? and t0.locationB = ? and t0.locationC = ? and t0.locationD = ?",
                new String[]{projectId, locA, locB, locC, locD});
        c.moveToFirst();

        SnagLocation result = null;
        while (!c.isAfterLast()) {
            result = new SnagLocation(c);
            break;
        }
        c.close();
        return result;
    }

    public String getDisplayValue(Form form, DrawingPlan drawing, FormColumn col, SimpleDateFormat fullDateFormat,
                                  Map<Long, FormSignee> welsaZaSigneeMap,
                                  Map<Long, CostCode> formPackageMap,
                                  Map<Long, FormLocation> formLocationMap,
                                  String formColumnId,
                                  Map<Long, FormField> fieldMap) {
        String result = null;
        // Columns without a matching branch fall through to "UNKNOWN VALUE".
        if (col == FormColumn.DATE_CREATED) {
            result = fullDateFormat.format(form.getCreatedDate());
        } else if (col == FormColumn.FORM_STATE) {
            result = form.getState();
            if (result == null || result.equals("")) {
                result = "NO STATE SET";
            }
        } else if (col == FormColumn.MANAGER) {
            FormSignee rfs = welsaZaSigneeMap.get(form.getRowId());
            if (rfs != null) {
                result = rfs.getSignee();
            }
            if (result == null || result.equals("")) {
                result = "NO MANAGER SET";
            }
        } else if (col == FormColumn.SUBCONTRACTOR) {
            CostCode fp = formPackageMap.get(form.getRowId());
            if (fp != null) {
                // With a package row present, null parts are joined as the text "null", so the
                // fallback label only shows when no row exists.
                result = fp.getSubcontractorDesc() + " - " + fp.getSubcontractorCode();
            }
            if (result == null || result.equals("")) {
                result = "NO SUBCONTRACTOR SET";
            }
        } else if (col == FormColumn.PACKAGE) {
            CostCode fp = formPackageMap.get(form.getRowId());
            if (fp != null) {
                result = fp.getOfficialDescription() + " - " + fp.getOfficialCode();
            }
            if (result == null || result.equals("")) {
                result = "NO PACKAGE SET";
            }
        } else if (col == FormColumn.LOCATION) {

            FormLocation fl = formLocationMap.get(form.getRowId());
            if (fl != null) {
                result = buildLocationLabel(drawing, fl);
            }
            if (result == null || result.equals("")) {
                result = "NO LOCATION SET";
            }

        }
        // Custom columns use the form's field value and show "-" when it is empty; formColumnId is
        // only checked for null.
        if (col == FormColumn.COL0 || col == FormColumn.COL1 || col == FormColumn.COL2 || col == FormColumn.COL3 || col == FormColumn.COL4) {
            if (formColumnId != null && fieldMap != null && fieldMap.size() > 0) {

                FormField reff = fieldMap.get(form.getRowId());
                if (reff != null) {
                    result = reff.getFieldString();
                }
            }
            if (result == null || result.equals("")) {
                result = "-";
            }
        }

        if (result == null) {
            result = "UNKNOWN VALUE";
        }

        return result;
    }

    /**
     * Returns the description of the first matching package, or null.
     */
    public String getPackageName(String projectId, String subcontractor) {
        Cursor c = database.query("TradePackage",
                CostCode.COLUMNS,
                "project = ? AND subcontractorCode = ?",
                new String[]{projectId, subcontractor},
                null, null, null);
        c.moveToFirst();
        String result = null;
        if (!c.isAfterLast()) {
            CostCode cc = new CostCode(c);
            result = cc.getSubcontractorDesc();
        }
        c.close();
        return result;
    }

    public List<Map<String, Object>> sortRows(List<Map<String, Object>> flatMap, final DrawingPlan drawing, final ListColumn topRowOption, ListColumn bottomRowOption,
                                              final SimpleDateFormat fullDateFormat,
                                              final Map<Long, WelsaZaSignee> welsaZaSigneeMap,
                                              final Map<Long, CostCode> formPackageMap,
                                              final Map<Long, WelsaZaLocation> formLocationMap,
                                              final Map<Long, WelsaZaField> formFieldMap) {
        // Dates sort newest first and all other listed columns sort by text ascending. Any
        // exception, such as an unparseable date or a null category, logs and treats the pair as
        // equal, so the sort still finishes.
        Collections.sort(flatMap, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                try {
                    if (topRowOption == ListColumn.DATE_CREATED) {
                        Date l = fullDateFormat.parse((String) lhs.get("Category"));
                        Date r = fullDateFormat.parse((String) rhs.get("Category"));
                        return r.compareTo(l);
                    } else if (topRowOption == ListColumn.FORM_STATE ||
                            topRowOption == ListColumn.MANAGER ||
                            topRowOption == ListColumn.SUBCONTRACTOR ||
                            topRowOption == ListColumn.PACKAGE ||
                            topRowOption == ListColumn.LOCATION ||
                            topRowOption == ListColumn.COL0 ||
                            topRowOption == ListColumn.COL1 ||
                            topRowOption == ListColumn.COL2 ||
                            topRowOption == ListColumn.COL3 ||
                            topRowOption == ListColumn.COL4) {
                        String l = (String) lhs.get("Category");
                        String r = (String) rhs.get("Category");
                        return l.compareTo(r);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            }
        });
        // The rows sorted by category are passed on to sortFormRecords with the bottom row option.
        return sortFormRecords(flatMap, drawing, bottomRowOption, welsaZaSigneeMap, formPackageMap, formLocationMap, formFieldMap);
    }


    /**
     * Only non-null codes are written, and nothing is written when the user has edited the package
     * or when neither code is present.
     */
    public void updateFormPackage(Long formPackageId, FormResponse form, boolean editedByUser) {

        ContentValues v = new ContentValues();

        if (form.getPackageCode() != null) {
            v.put("packageCode", form.getPackageCode());
        }

        //overwrite subcontractorCode
        if (form.getContraSubcontractorCode() != null) {
            v.put("subcontractorCode", form.getContraSubcontractorCode());
        }

        // only update when not edited by the user and there is something to write
        if (!editedByUser && v.size() > 0) {
            String where = "_id = ?";
            database.update("DalroTraFormPackage", v, where, new String[]{String.valueOf(formPackageId)});
        }
    }

    public long insertDalroTraFormField(long id, WelsaZaField valueMap) {
        ContentValues values = new ContentValues();
        values.put("fieldValueId", valueMap.getValueId());
        values.put("dalroTraForm", id);
        values.put("typeOfField", valueMap.getFieldType());
        values.put("registryFieldId", valueMap.getRegistryFieldId());
        values.put("hasBeenEditedSinceSync", valueMap.getHasBeenEditedSinceSync());

        // Type ids 1, 2, 3 and 14 all store a date and must have a non-null date; ids with no case
        // store only the common columns.
        int typeId = FieldTypes.typeIdFromName(valueMap.getFieldType());

        // the value goes into the column that matches the field's type id
        switch (typeId) {
            case 1:
                values.put("fieldDate", valueMap.getDate().getTime());
                break;
            case 2:
                values.put("fieldDate", valueMap.getDate().getTime());
                break;
            case 3:
                values.put("fieldDate", valueMap.getDate().getTime());
                break;
            case 6:
                values.put("fieldString", valueMap.getStringValue());
                break;
            case 14:
                values.put("fieldDate", valueMap.getDate().getTime());
                break;
            case 8:
                values.put("fieldDouble", valueMap.getDoubleValue());
                break;
            case 7:
                values.put("fieldInt", valueMap.getIntValue());
                break;
            case 15:
                values.put("fieldListAsString", valueMap.getListAsString());
                break;
            case 18:
                //support for boolean value
                values.put("fieldBool", valueMap.getBoolValue());
                break;
            case 19:
                values.put("fieldPlanX", valueMap.getPlanX());
                values.put("fieldPlanY", valueMap.getPlanY());
                break;
            case 10:
                values.put("fieldGpsAlt", valueMap.getGpsAltitude());
                values.put("fieldGpsHAcc", valueMap.getGpsHorizontalAccuracy());
                values.put("fieldGpsLat", valueMap.getGpsLatitude());
                values.put("fieldGpsLon", valueMap.getGpsLongitude());
                // This is the last case, so it needs no break.
                values.put("fieldGpsVAcc", valueMap.getGpsVerticalAccuracy());
        }

        return database.insert("DalroTraFormField", null, values);
    }

}
