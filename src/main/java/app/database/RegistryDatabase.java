package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.ncr.NcrComment;
import app.ncr.NcrFile;
import app.ncr.NcrRecord;
import app.ncr2.Ncr;
import app.prefs.AppPreferences;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

import model2.CategoryRecord;
import model2.CostCode;
import model2.DrawingPlan;
import model2.DownloadedPlan;
import model2.Project;
import model2.Signee;
import model2.SnagCategory;
import model2.SnagLocation;

import json.JsonArray;
import json.JsonNumber;
import json.JsonObject;
import json.JsonValue;

    public class RegistryDatabase {

        private final Context            context;
        private final NorbenixDatabaseHelper helper;
        private final SQLiteDatabase     database;

        /**
         * All instances share the database through the helper's single instance and open it for
         * writing straight away.
         */
        public RegistryDatabase(Context context) {
            this.context = context;
            this.helper = NorbenixDatabaseHelper.getInstance(context);
            this.database = helper.getWritableDatabase();
        }

        /**
         * The server's "locationClosed" value is stored in the locationStatus column. x, y and
         * locationClosed must be JSON numbers, or the cast fails.
         */
        private void insertLookupLocation(JsonObject json, long lookupLocationId, long floorPlanId) {
            ContentValues values = new ContentValues(10);
            values.put("lookupLocation", lookupLocationId);
            values.put("floorplan", floorPlanId);
            values.put("locationA", json.get("locationA").toString());
            values.put("locationB", json.get("locationB").toString());
            values.put("locationC", json.get("locationC").toString());
            values.put("locationD", json.get("locationD").toString());
            values.put("x", ((JsonNumber) json.get("x")).intValue());
            values.put("y", ((JsonNumber) json.get("y")).intValue());
            values.put("locationStatus", ((JsonNumber) json.get("locationClosed")).intValue());
            values.put("bimCode", json.get("bimCode").toString());
            database.insert("LookupLocationItem", null, values);
        }

        /**
         * Each server category is matched to a local one only when the name and all three colour
         * values agree; a missing "r", "g" or "b" counts as 0, so a server entry without colours
         * only matches a local category whose colour is 0,0,0.
         */
        private void syncCategories(JsonObject json, Long projectId, List<CategoryRecord> localCategories) {
            try {
                JsonValue categoriesArray = json.get("categories");
                if (categoriesArray != null) {
                    JsonArray categoriesJsonArray = (JsonArray) categoriesArray;
                    for (JsonValue element : categoriesJsonArray.getValues()) {
                        if (element.getClass().equals(JsonObject.class)) {
                            JsonObject serverCategoryObject = (JsonObject) element;
                            String serverCategoryName = serverCategoryObject.get("category").toString();
                            int serverRed = serverCategoryObject.has("r") ? ((JsonNumber) serverCategoryObject.get("r")).intValue() : 0;
                            int serverGreen = serverCategoryObject.has("g") ? ((JsonNumber) serverCategoryObject.get("g")).intValue() : 0;
                            int serverBlue = serverCategoryObject.has("b") ? ((JsonNumber) serverCategoryObject.get("b")).intValue() : 0;

                            // Find the local category that matches the server data
                            CategoryRecord matchingLocalCategory = null;
                            for (CategoryRecord localCategory : localCategories) {
                                if (localCategory.getCategoryName().equals(serverCategoryName)) {
                                    if (localCategory.getRed() == serverRed) {
                                        if (localCategory.getGreen() == serverGreen) {
                                            if (localCategory.getBlue() == serverBlue) {
                                                matchingLocalCategory = localCategory;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (matchingLocalCategory != null) {
                                // Local category matches server category, update it
                                localCategories.remove(matchingLocalCategory);
                                updateCategory(serverCategoryObject, matchingLocalCategory);
                            } else {
                                // No matching local category, insert the new one from the server
                                insertCategory(serverCategoryObject, projectId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Delete local categories that don't match server categories
            deleteCategories(localCategories);
        }

        private void deleteCategories(List<CategoryRecord> categories) {
            for (CategoryRecord category : categories) {
                database.delete("Category", "_id = ?", new String[]{String.valueOf(category.getId())});
            }
        }

        /**
         * The comment is stored as already uploaded and linked to the NCR by databaseId. Its
         * creation time is converted with the project timezone, and an empty or null utcDates is
         * stored as "0".
         */
        private void insertNcrComment(NcrComment comment, Project project, String databaseId) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("by", comment.getUsername());
            contentValues.put("comment", comment.getCommentText());
            contentValues.put("hasBeenUploaded", true);
            contentValues.put("ncrId", databaseId);
            contentValues.put("projectId", project.getProjectId());
            String utcDates = (comment.getUtcDates() != null && !comment.getUtcDates().equals("")) ? comment.getUtcDates() : "0";
            contentValues.put("utcDates", utcDates);
            long dateLong = comment.getDateCreated();
            dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
            contentValues.put("dateCommentMade", dateLong);
            database.insert("NcrComment", null, contentValues);
        }

        /**
         * Same rules as syncCategories, applied to the "categories2" array and the Category2
         * table: match on name plus r, g and b (missing values count as 0), update matches, insert
         * the rest, and delete local entries that are left over.
         */
        private void syncCategories2(JsonObject json, Long projectId, List<SnagCategory> localCategories2) {
            try {
                JsonValue categories2Array = json.get("categories2");
                if (categories2Array != null) {
                    JsonArray categories2JsonArray = (JsonArray) categories2Array;
                    for (JsonValue element : categories2JsonArray.getValues()) {
                        if (element.getClass().equals(JsonObject.class)) {
                            JsonObject serverCategory2Object = (JsonObject) element;
                            String serverCategory2Name = serverCategory2Object.get("category").toString();
                            int serverRed = serverCategory2Object.has("r") ? ((JsonNumber) serverCategory2Object.get("r")).intValue() : 0;
                            int serverGreen = serverCategory2Object.has("g") ? ((JsonNumber) serverCategory2Object.get("g")).intValue() : 0;
                            int serverBlue = serverCategory2Object.has("b") ? ((JsonNumber) serverCategory2Object.get("b")).intValue() : 0;

                            // Find the local category2 that matches the server data
                            SnagCategory matchingLocalCategory2 = null;
                            for (SnagCategory localCategory2 : localCategories2) {
                                if (localCategory2.getCategoryName().equals(serverCategory2Name)) {
                                    if (localCategory2.getRed() == serverRed) {
                                        if (localCategory2.getGreen() == serverGreen) {
                                            if (localCategory2.getBlue() == serverBlue) {
                                                matchingLocalCategory2 = localCategory2;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (matchingLocalCategory2 != null) {
                                // Local category2 matches server category2, update it
                                localCategories2.remove(matchingLocalCategory2);
                                updateCategory2(serverCategory2Object, matchingLocalCategory2);
                            } else {
                                // No matching local category2, insert the new one from the server
                                insertCategory2(serverCategory2Object, projectId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Delete local categories2 that don't match server categories2
            deleteCategories2(localCategories2);
        }

        private void deleteCategories2(List<SnagCategory> categories2) {
            for (SnagCategory category2 : categories2) {
                database.delete("Category2", "_id = ?", new String[]{String.valueOf(category2.getId())});
            }
        }

        /**
         * Superseded files are skipped entirely, so only the current version of a file gets a
         * local row.
         */
        private void insertNcrFile(NcrFile ncrFile, Project project, String databaseId) {
            if (!ncrFile.isSuperseded()) {
                ContentValues values = new ContentValues();
                values.put("by", ncrFile.getUploadedBy());
                values.put("displayFilename", ncrFile.getUserFilename());
                values.put("fileSize", ncrFile.getFileSize());
                values.put("fileType", ncrFile.getFileType());
                values.put("fileUrl", ncrFile.getUrl());
                values.put("hasBeenUploaded", true);
                if (ncrFile.getImageType() != null) {
                    values.put("imageType", ncrFile.getImageType());
                }
                values.put("ncrId", databaseId);
                values.put("projectId", project.getProjectId());
                values.put("norbenixFileId", ncrFile.getNcrFileId());
                String utcDates = (ncrFile.getUtcDates() != null && !ncrFile.getUtcDates().equals("")) ? ncrFile.getUtcDates() : "0";
                values.put("utcDates", utcDates);
                long dateLong = ncrFile.getUploadedDate();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("fileDate", dateLong);
                database.insert("NcrFile", null, values);
            }
        }

        /**
         * Deletes the FloorPlan rows first and then, for the same plan ids, the downloaded image
         * file and its PlanImages row.
         */
        private void deleteFloorPlans(Map<String, DrawingPlan> floorPlans) {
            List<String> planIdsToBeDeleted = new ArrayList<>();

            for (DrawingPlan serverFloorPlanObject : floorPlans.values()) {
                planIdsToBeDeleted.add(serverFloorPlanObject.getPlanId());
                database.delete("FloorPlan", "_id = ?", new String[]{String.valueOf(serverFloorPlanObject.getId())});
            }

            List<DownloadedPlan> downloadedPlans = getPlanImages();
            for (DownloadedPlan plan : downloadedPlans) {
                if (plan != null) {
                    if (plan.getPlanId() != null) {
                        if (planIdsToBeDeleted.contains(plan.getPlanId())) {
                            String urlStr = plan.getPlanDownloadUrl();
                            // The file name on disk is the last path segment of the download URL,
                            // e.g. ".../plans/p17.png" becomes "p17.png". A URL without a slash is
                            // used whole, because lastIndexOf returns -1.
                            urlStr = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                            File file = FileUtils.getPlansDir(context);
                            File myFile = new File(file, urlStr);
                            if (myFile.exists()) {
                                boolean deleteResult = myFile.delete();
                                CrashReporter.logEvent("PLANIMAGE", "Plan image file deleted successfully : " + deleteResult);
                            }
                            database.delete("PlanImages", "planId = ?", new String[]{plan.getPlanId()});
                        }
                    }
                }
            }


        }

        /**
         * Only columns whose value differs from the local project are put into the update, and the
         * row is written only if at least one changed. Some changes also clear local data or set
         * sync flags.
         */
        private void updateProject(Project localProject, JsonObject serverProjectObject) {
            ContentValues contentValues = new ContentValues();
            boolean isProjectChanged = false;

            if (putIfChanged(contentValues, "projectName", localProject.getProjectName(), serverProjectObject.get("projectName").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "projectRefNumber", localProject.getProjectRefNumber(), serverProjectObject.get("contractNumber").toString())) {
                isProjectChanged = true;
            }

            // locationType and dataSource are not read from the server. They are always set to
            // these fixed values.
            if (putIfChanged(contentValues, "locationType", localProject.getLocationType(), "lookup")) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "dataSource", localProject.getDataSource(), "ipadProjectData")) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "norbenixClientSignoffEnabled", localProject.getNorbenixClientSignoffEnabled(), serverProjectObject.get("norbenixClientSignoffEnabled").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory1Name", localProject.getNorbenixCategory1Name(), serverProjectObject.get("snagsCategory1Name").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory2Name", localProject.getNorbenixCategory2Name(), serverProjectObject.get("snagsCategory2Name").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory1Visible", localProject.getNorbenixCategory1Visible(), serverProjectObject.get("snagsCategory1Visible").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory2Visible", localProject.getNorbenixCategory2Visible(), serverProjectObject.get("snagsCategory2Visible").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "projectTimezone", localProject.getProjectTimezone(), serverProjectObject.get("projectTimezone").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory1Editable", localProject.getNorbenixCategory1Editable(), serverProjectObject.get("snagsCategory1Editable").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory2Editable", localProject.getNorbenixCategory2Editable(), serverProjectObject.get("snagsCategory2Editable").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory1Picklist", localProject.getNorbenixCategory1Picklist(), serverProjectObject.get("snagsCategory1Picklist").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory2Picklist", localProject.getNorbenixCategory2Picklist(), serverProjectObject.get("snagsCategory2Picklist").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "inspectionsName", localProject.getInspectionsName(), serverProjectObject.get("inspectionsName").toString())) {
                isProjectChanged = true;
            }

            // A project object without "contrasVisible" is treated as "0" rather than leaving the
            // local value unchanged.
            if (serverProjectObject.get("contrasVisible") != null) {
                if (putIfChanged(contentValues, "contrasVisible", localProject.getContrasVisible(), serverProjectObject.get("contrasVisible").toString())) {
                    isProjectChanged = true;
                }
            } else {
                if (putIfChanged(contentValues, "contrasVisible", localProject.getContrasVisible(), "0")) {
                    isProjectChanged = true;
                }
            }

            if (putIfChanged(contentValues, "snagsCategory1Opt", localProject.getNorbenixCategory1Opt(), serverProjectObject.get("snagsCategory1Opt").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "snagsCategory2Opt", localProject.getNorbenixCategory2Opt(), serverProjectObject.get("snagsCategory2Opt").toString())) {
                isProjectChanged = true;
            }

            // A role of "Superuser" is stored as null. Any change of role clears the project's
            // norbenix, uploaded NCR data, checklists and project data, and sets the last full sync
            // time to 0 (the epoch). That makes the next sync fetch everything again under the new
            // role.
            if (serverProjectObject.get("userRole") != null) {
                String role = serverProjectObject.get("userRole").toString().trim();
                role = role.equals("Superuser") ? null : role;
                if (putIfChanged(contentValues, "userRole", localProject.getUserRole(), role)) {
                    deleteNorbenixForProject(localProject.getProjectId());
                    deleteUploadedNcrData(localProject.getProjectId());
                    deleteUploadedChecklists(localProject.getProjectId());
                    deleteUploadedProjectData(localProject.getProjectId());
                    AppPreferences tempPrefs = new AppPreferences(context);
                    Date sinceDate = new Date(0);
                    tempPrefs.setLastFullSyncedSince(localProject.getProjectId(), sinceDate.getTime());
                    isProjectChanged = true;
                }
            }

            // hubId must be a JSON number here; putLongIfChanged compares it as a long.
            if (putLongIfChanged(contentValues, "hubId", localProject.getHubId(), ((JsonNumber) serverProjectObject.get("hubId")).longValue())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "mandatoryPinpointNcrs", localProject.getMandatoryPinpointNcrs(), serverProjectObject.get("mandatoryPinpointNcrs").toString())) {
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "mandatoryPinpointNorbenix", localProject.getMandatoryPinpointNorbenix(), serverProjectObject.get("mandatoryPinpointNorbenix").toString())) {
                isProjectChanged = true;
            }

            // The server sends this flag as "document1Visible". Turning it to "0" removes the NCR
            // data that has already been uploaded.
            if (putIfChanged(contentValues, "ncrVisible", localProject.getNcrVisible(), serverProjectObject.get("document1Visible").toString())) {
                if ("0".equals(contentValues.get("ncrVisible"))) {
                    deleteUploadedNcrData(localProject.getProjectId());
                }
                isProjectChanged = true;
            }

            // Turning inspections off deletes uploaded checklists. Any other new value sets a
            // preference flag so the change can be picked up later.
            if (putIfChanged(contentValues, "inspectionsVisible", localProject.getInspectionsVisibleText(), serverProjectObject.get("inspectionsVisible").toString())) {
                if ("0".equals(contentValues.get("inspectionsVisible"))) {
                    deleteUploadedChecklists(localProject.getProjectId());
                } else {
                    AppPreferences tempPrefs = new AppPreferences(context);
                    tempPrefs.setInspectionsVisibleChanged(localProject.getProjectId(), true);
                }
                isProjectChanged = true;
            }

            // Turning eforms off deletes uploaded project data. Any other new value sets both the
            // forms and hub-forms "visible changed" flags.
            if (putIfChanged(contentValues, "eformsVisible", localProject.getEformsVisible(), serverProjectObject.get("eformsVisible").toString())) {
                if ("0".equals(contentValues.get("eformsVisible"))) {
                    deleteUploadedProjectData(localProject.getProjectId());
                } else {
                    AppPreferences tempPrefs = new AppPreferences(context);
                    tempPrefs.setFormsVisibleChanged(localProject.getProjectId(), true);
                    tempPrefs.setHubFormsVisibleChanged(localProject.getProjectId(), true);
                }
                isProjectChanged = true;
            }

            if (putIfChanged(contentValues, "eformsName", localProject.getEformsName(), serverProjectObject.get("eformsName").toString())) {
                isProjectChanged = true;
            }

            // "_id" is the local row id (getId), not the server project id used by the delete
            // calls above.
            if (isProjectChanged) {
                database.update("Project", contentValues, "_id = ?", new String[]{String.valueOf(localProject.getId())});
            }

        }

        /**
         * Writes one server NCR as an already uploaded local row and returns the new row id, or -1
         * if the insert fails. Optional fields are left out when null so their column defaults
         * apply.
         */
        private long insertNcrItem(NcrRecord ncr, Project project, Map<String, String> floorPlanIdMap) {
            ContentValues values = new ContentValues();
            values.put("projectId", project.getProjectId());
            if (ncr.getRecordedBy() != null) {
                values.put("recordedBy", ncr.getRecordedBy());
            }
            // An empty or null utcDates value is stored as "0". The same value is passed into
            // every date conversion below.
            String utcDates = (ncr.getUtcDates() != null && !ncr.getUtcDates().equals("")) ? ncr.getUtcDates() : "0";
            values.put("utcDates", utcDates);
            if (ncr.getNcrNumber() != null) {
                values.put("ncrItemId", ncr.getNcrNumber());
            }
            if (ncr.getSyveLix() != null) {
                values.put("category", ncr.getSyveLix());
            }
            String a = ncr.getZone();
            String b = ncr.getFloor();
            String c = ncr.getFlat();
            String d = ncr.getRoom();
            values.put("locationA", a);
            values.put("locationB", b);
            values.put("locationC", c);
            values.put("locationD", d);
            // The key joins the four location parts with dashes, e.g. "A-2-14-Kitchen". A null
            // part becomes the text "null", so the floorPlanIdMap must use the same format to
            // match.
            String mapKey = a + "-" + b + "-" + c + "-" + d;

            String floorPlanId = floorPlanIdMap.get(mapKey);
            if (floorPlanIdMap.get(mapKey) != null) {
                values.put("floorPlanId", floorPlanId);
            }
            if (ncr.getDateReceived() != null) {
                long dateLong = ncr.getDateReceived();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("dateCreated", dateLong);
            }
            if (ncr.getOccurrenceDate() != null) {
                long dateLong = ncr.getOccurrenceDate();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("occurrenceDate", dateLong);
            }
            if (ncr.getDateClosed() != null) {
                long dateLong = ncr.getDateClosed();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("dateClosed", dateLong);
            }
            if (ncr.getNcrDate() != null) {
                long dateLong = ncr.getNcrDate();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("dateFormalised", dateLong);
            }
            if (ncr.getNcrStatus() != null) {
                values.put("status", ncr.getNcrStatus());
            }
            if (ncr.getSubcontractorCode() != null) {
                values.put("subcontractorCode", ncr.getSubcontractorCode());
            }
            if (ncr.getSubcontractorDescription() != null) {
                values.put("subcontractorDesc", ncr.getSubcontractorDescription());
            }
            if (ncr.getPackageCode() != null) {
                values.put("tradePackageCode", ncr.getPackageCode());
            }
            if (ncr.getPackageDescription() != null) {
                values.put("tradePackageDesc", ncr.getPackageDescription());
            }
            if (ncr.getTitle() != null) {
                values.put("title", ncr.getTitle());
            }
            if (ncr.isHasCorrectiveAction() != null) {
                values.put("hasCorrectAction", ncr.isHasCorrectiveAction());
            }
            if (ncr.isHasPreventAction() != null) {
                values.put("hasPreventAction", ncr.isHasPreventAction());
            }
            if (ncr.isHasDetails() != null) {
                values.put("hasDetails", ncr.isHasDetails());
            }
            if (ncr.isPreventativeActionEdited() != null) {
                values.put("hasComments", ncr.isPreventativeActionEdited());
            }
            if (ncr.isActionTakenEdited() != null) {
                values.put("hasPhotosOrFiles", ncr.isActionTakenEdited());
            }
            if (ncr.getNcrDetail() != null) {
                values.put("details", ncr.getNcrDetail());
            }
            if (ncr.getRecordedBy() != null) {
                values.put("recordedBy", ncr.getRecordedBy());
            }
            // -1 marks "no position on plan". It is also used when either coordinate is missing or
            // is not a number. If X parses and Y does not, X keeps its value and Y stays -1.
            if (ncr.getPlanX() != null && ncr.getPlanY() != null) {
                double planX = -1.0D, planY = -1.0D;
                try {
                    planX = Double.valueOf(ncr.getPlanX());
                    planY = Double.valueOf(ncr.getPlanY());
                } catch (NumberFormatException ignore) {
                }
                values.put("planX", planX);
                values.put("planY", planY);
            } else {
                values.put("planX", -1);
                values.put("planY", -1);
            }
            if (ncr.getCorrectiveAction() != null) {
                values.put("correctiveAction", ncr.getCorrectiveAction());
            }
            if (ncr.getCorrectiveActionSubCode() != null) {
                values.put("correctiveActionSubcontractorCode", ncr.getCorrectiveActionSubCode());
            }
            if (ncr.getCorrectiveActionSubDesc() != null) {
                values.put("correctiveActionSubcontractorName", ncr.getCorrectiveActionSubDesc());
            }
            if (ncr.getCorrectiveActionPackageCode() != null) {
                values.put("correctiveActionPackageCode", ncr.getCorrectiveActionPackageCode());
            }
            if (ncr.getCorrectiveActionPerson() != null) {
                values.put("correctiveActionPerson", ncr.getCorrectiveActionPerson());
            }
            if (ncr.getPreventativeAction() != null) {
                values.put("preventativeAction", ncr.getPreventativeAction());
            }
            if (ncr.isEdited() != null) {
                values.put("isSummary", ncr.isEdited());
            }
            String lat = ncr.getGpsLat();
            String lng = ncr.getGpsLon();

            // Position use is off only when both latitude and longitude are exactly the text
            // "0.0". Both values must be non-null here.
            if (lat.equals("0.0") && lng.equals("0.0")) {
                values.put("posLocUsed", false);
            } else {
                values.put("posLocUsed", true);
            }

            values.put("posLocLatitude", lat);
            values.put("posLocLongitude", lng);
            values.put("posLocAltitude", ncr.getGpsAlt());
            values.put("posLocVerticalAccuracy", ncr.getGpsVAcc());
            values.put("posLocHorizonAccuracy", ncr.getGpsHAcc());
            if (ncr.getTargetDate() != null) {
                long dateLong = ncr.getTargetDate();
                dateLong = DateUtils.toUtcMillis(dateLong, project.getProjectTimezone(), utcDates);
                values.put("targetDate", dateLong);
            }

            // Marks the row as coming from the server. deleteNcrItems only removes rows with
            // uploaded = 1.
            values.put("uploaded", true);

            return database.insert("NcrItem", null, values);
        }

        /**
         * Rows are removed by local id. The map keys are not used here.
         */
        private void deleteLookupLocations(Map<String, SnagLocation> lookupItems2) {
            for (SnagLocation location : lookupItems2.values()) {
                database.delete("LookupLocationItem", "_id = ?", new String[]{String.valueOf(location.getId())});
            }
        }

        /**
         * Only rows still flagged hasBeenUploaded = 1 are removed, so comments created locally and
         * not yet sent survive a resync.
         */
        private void deleteNcrComments(Map<String, List<app.ncr2.NcrComment>> uploadedNcrCommentsMap) {
            if (uploadedNcrCommentsMap != null) {
                for (List<app.ncr2.NcrComment> comments : uploadedNcrCommentsMap.values()) {
                    if (comments != null) {
                        for (app.ncr2.NcrComment comment : comments) {
                            database.delete("NcrComment", "_id = ? AND hasBeenUploaded = ?", new String[]{String.valueOf(comment.getRowId()), String.valueOf(1)});
                        }
                    }
                }
            }
        }

        /**
         * The floorPlans map is changed by this method. Plans the server still sends are taken out
         * of it, and what remains is treated as removed on the server. The return value is the row
         * id of the last plan processed, or -1 when the array is missing or holds no objects.
         */
        private long syncFloorPlans(JsonObject json, long formDatabaseRowId, long projectId, Map<String, DrawingPlan> floorPlans, Map<String, SnagLocation> lookupItems2) {
            long floorPlanId = -1;
            JsonValue floorPlansArray = json.get("floorPlans");
            try {
                if (floorPlansArray != null) {
                    JsonArray floorPlansJsonArray = (JsonArray) floorPlansArray;
                    for (JsonValue element : floorPlansJsonArray.getValues()) {
                        if (element.getClass().equals(JsonObject.class)) {
                            JsonObject serverFloorPlanObject = (JsonObject) element;
                            String planId = serverFloorPlanObject.get("planID").toString();
                            if (floorPlans.containsKey(planId)) {
                                DrawingPlan drawingPlan = floorPlans.get(planId);
                                // Removing the plan here is what stops deleteFloorPlans from
                                // dropping a plan that the server still lists.
                                floorPlans.remove(planId);
                                updateFloorPlan(serverFloorPlanObject, drawingPlan, projectId);
                                floorPlanId = drawingPlan.getId();
                            } else {
                                floorPlanId = insertFloorPlan(serverFloorPlanObject, projectId);
                            }

                            // Form locations are read back by the row id of this plan just after
                            // it has been inserted or updated, so they always belong to the plan
                            // written in this pass.
                            saveFormLocations(serverFloorPlanObject, formDatabaseRowId, floorPlanId, getLookupLocationItems2(floorPlanId));
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Plans still left in the map were not sent by the server
            deleteFloorPlans(floorPlans);
            return floorPlanId;
        }

        /**
         * As with comments, the extra hasBeenUploaded = 1 condition keeps local, unsent files.
         */
        private void deleteNcrFiles(Map<String, Map<String, app.ncr2.NcrFile>> uploadedNcrFilesMap) {
            if (uploadedNcrFilesMap != null) {
                for (Map<String, app.ncr2.NcrFile> ncrFilesMap : uploadedNcrFilesMap.values()) {
                    if (ncrFilesMap != null) {
                        for (app.ncr2.NcrFile ncrFile : ncrFilesMap.values()) {
                            database.delete("NcrFile", "_id = ? AND hasBeenUploaded = ?", new String[]{String.valueOf(ncrFile.getRowId()), String.valueOf(1)});
                        }
                    }
                }
            }
        }

        /**
         * The uploaded = 1 condition keeps NCRs that exist only on the device.
         */
        private void deleteNcrItems(Map<String, Ncr> uploadedNcrMap) {
            if (uploadedNcrMap != null) {
                for (Ncr ncr : uploadedNcrMap.values()) {
                    database.delete("NcrItem", "_id = ? AND uploaded = ?", new String[]{String.valueOf(ncr.getRowId()), String.valueOf(1)});
                }
            }
        }

        /**
         * Removes every local trace of each project in the map. Child rows go before their
         * parents: narratives before their trade package, and lookup locations before their floor
         * plan.
         */
        private void deleteProjects(Map<String, Project> projects) {
            for (Project project : projects.values()) {
                String where1 = "project = ?";
                // Child tables are keyed by the local row id, while Location and the delete
                // helpers below use the server project id.
                String[] argsId = {String.valueOf(project.getId())};
                String[] argsRefNumber = {String.valueOf(project.getProjectId())};
                String[] argsItemTotal = {String.valueOf(project.getItemTotal())};
                database.delete("LocationName", where1, argsId);
                database.delete("Signee", "project = ?", argsId);
                database.delete("SnagDuration", "project = ?", argsId);
                database.delete("Category", "project = ?", argsId);
                database.delete("Category2", "project = ?", argsId);
                Cursor cursor = database.query("TradePackage", CostCode.COLUMNS, "project = ?", argsId, null, null, null);
                // Each trade package's narratives are deleted before the package row itself, so
                // none are left pointing at a missing package.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String[] cursorArgs = {String.valueOf(cursor.getLong(0))};
                    database.delete("SnagNarrative", "tradePackage = ?", cursorArgs);
                    database.delete("TradePackage", "_id = ?", cursorArgs);
                    cursor.moveToNext();
                }
                cursor.close();
                database.delete("ItemTotal", "_id = ?", argsItemTotal);

                List<String> planIdsToBeDeleted = new ArrayList<>();
                Cursor cursor1 = database.query("FloorPlan", DrawingPlan.COLUMNS, "project = ?", argsId, null, null, null);
                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {
                    String[] cursorArgs = {String.valueOf(cursor1.getLong(0))};
                    database.delete("LookupLocationItem", "floorplan = ?", cursorArgs);
                    database.delete("FloorPlan", "_id = ?", cursorArgs);
                    // Column 4 of the floor plan query is collected as the plan id. It is then
                    // used to find the downloaded images to remove below.
                    planIdsToBeDeleted.add(cursor1.getString(4));
                    cursor1.moveToNext();
                }
                cursor1.close();

                List<DownloadedPlan> downloadedPlans = getPlanImages();
                for (DownloadedPlan plan : downloadedPlans) {
                    if (plan != null) {
                        if (plan.getPlanId() != null) {
                            if (planIdsToBeDeleted.contains(plan.getPlanId())) {
                                String urlStr = plan.getPlanDownloadUrl();
                                // The image file name is the last segment of the download URL, the
                                // same way as in deleteFloorPlans.
                                urlStr = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                                File file = FileUtils.getPlansDir(context);
                                File myFile = new File(file, urlStr);
                                if (myFile.exists()) {
                                    boolean deleteResult = myFile.delete();
                                    CrashReporter.logEvent("PLANIMAGE", "Plan image file deleted successfully : " + deleteResult);
                                }
                                database.delete("PlanImages", "planId = ?", new String[]{plan.getPlanId()});
                            }
                        }
                    }
                }

                database.delete("Location", "projectId = ?", argsRefNumber);
                deleteNorbenixForProject(project.getProjectId());
                deleteUploadedNcrData(project.getProjectId());
                deleteUploadedChecklists(project.getProjectId());
                deleteUploadedProjectData(project.getProjectId());
                AppPreferences tempPrefs = new AppPreferences(context);
                // Resetting the sync time to 0 means that if the project comes back it is synced
                // in full.
                tempPrefs.setLastFullSyncedSince(String.valueOf(project.getProjectId()), new Date(0).getTime());
                // The Project row itself goes last, after everything keyed on its ids has been
                // removed.
                database.delete("Project", "_id = ?", argsId);
            }
        }

        private void deleteSignees(List<Signee> signees) {
            for (Signee signee : signees) {
                database.delete("Signee", "_id = ?", new String[]{String.valueOf(signee.getId())});
            }
        }

    }
