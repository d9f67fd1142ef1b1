/*
 * Keeps one user's session state and screen choices in an Android SharedPreferences file named in
 * the constructor from the current user and server address that AppPreferences reports. Every
 * setter writes through one shared Editor and commits synchronously, and every getter reads the
 * same file with a fixed default, so a value can be read back as soon as its setter returns. Enum
 * choices are stored as ordinals and rebuilt with values()[...], and many keys end in a project,
 * registry or subcontractor id so each of those holds its own setting. saveLogin and logout open
 * and close a session, and the login and role checks they feed decide which section
 * getSelectedSnagSection returns.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import app.checklist.model.ChecklistFilter;
import app.form.FormColumn;
import app.listeners.SignatureEditor.ColorOption;
import app.model.types.DeviceType;
import app.model.types.GroupBy;
import app.model.types.ListColumn;
import app.ncr2.NcrFilter;
import model2.SnagGroupBy;
import model2.TagDisplayMode;
import model2.WorkflowState;

import static model2.SnagGroupBy.DUE_DATE;
import static model2.SnagGroupBy.SUBCONTRACTOR;
import static model2.TagDisplayMode.PINPOINT;
import static model2.TagDisplayMode.SHOW_ALL_TAGS;
import static model2.WorkflowState.ADD;
import static model2.WorkflowState.AWAITING_FIX;
import static model2.WorkflowState.CHECKLIST;
import static model2.WorkflowState.IN_PROGRESS;
import static model2.WorkflowState.NCR;
import static model2.WorkflowState.REGISTRY;
import static model2.WorkflowState.TO_CLOSE;
import static model2.WorkflowState.TO_SIGNOFF;

public class SessionPreferences {
    private final Context context;
    /**
     * Supplies the current user and server address that name the preferences file, and has its
     * current user cleared at the end of logout.
     */
    private final AppPreferences session;
    private final SharedPreferences preferences;
    /**
     * A single Editor created once and reused by every setter; each setter puts its values and
     * commits, so nothing stays pending between calls.
     */
    private final SharedPreferences.Editor editor;

    /**
     * The lint check for CommitPrefEdits is suppressed because edit() is called here and its
     * Editor is kept for later setters rather than committed at once.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionPreferences(Context applicationContext) {
        this.context = applicationContext;
        this.session = new AppPreferences(context);
        String fileName = "SessionPreferences" + "_" + session.getCurrentUser() + "_";
        // Only one scheme prefix is stripped: https when present, otherwise http; a string with
        // neither is appended unchanged.
        if (session.getNorbenixServer().contains("https://")) {
            fileName += session.getNorbenixServer().replace("https://", "");
        } else {
            fileName += session.getNorbenixServer().replace("http://", "");
        }

        // Slashes from a server path are stripped because a SharedPreferences name is used as a
        // file name.
        if (fileName.contains("/")) {
            fileName = fileName.replaceAll("/", "");
        }

        // The application context's preferences are used, with private mode, so every
        // SessionPreferences for the same user and server works on the same file.
        preferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public boolean isViewModeNcr() {
        return preferences.getBoolean("isViewModeNcr", false);
    }

    public void setChecklistNorbenixOnlyChecklistId(long checklistId) {
        editor.putLong("checklistNorbenixOnlyChecklistId", checklistId);
        editor.commit();
    }

    public FormColumn getRegistryTableGroupingOption(final String registryId, final String projectId) {
        // Stored ordinals are indexed straight into FormColumn.values(), so the enum's constant
        // order must stay stable; the key joins project id and registry id, e.g. project "p1" and
        // registry "r7" give "registryTableGroupingOption-p1r7".
        return FormColumn.values()[preferences.getInt("registryTableGroupingOption" + "-" + projectId + registryId, FormColumn.DATE_CREATED.ordinal())];
    }

    public boolean isViewModeSaved() {
        return preferences.getBoolean("isViewModeSaved", false);
    }

    public void setSelectedChecklistNorbenixOnlyChecklistName(String checklistName) {
        editor.putString("selectedChecklistNorbenixOnlyChecklistName", checklistName);
        editor.commit();
    }

    public FormColumn getRegistryTableSortingOption(final String registryId, final String projectId) {
        return FormColumn.values()[preferences.getInt("registryTableSortingOption" + "-" + projectId + registryId, FormColumn.DATE_CREATED.ordinal())];
    }

    public boolean isViewModeSet() {
        return preferences.getBoolean("isViewModeSet", false);
    }

    public void setSelectedDisplayMode(DeviceType deviceType) {
        editor.putInt("selectedDisplayMode", deviceType.ordinal());
        editor.commit();
    }

    public int getRole() {
        // Role 2 is the default, and 2 is one of the two roles hasFullAccess accepts; saveLogin
        // always writes a role.
        return preferences.getInt("role", 2);
    }

    public boolean isWifiOnly() {
        return preferences.getBoolean("isWifiOnly", true);
    }

    public void setSelectedFlashMode(String flashMode) {
        editor.putString("selectedFlashMode", flashMode);
        editor.commit();
    }

    public String getSelectedCategory() {
        return preferences.getString("selectedCategory", null);
    }

    /**
     * Clears login state and the selections of one session in a single commit, and keeps username,
     * role, display and download choices, floorplan values and every per-project or per-id key.
     */
    public void logout() {
        editor.putBoolean("IsLoggedIn", false);
        // The password key is overwritten rather than removed, so getPassword no longer returns
        // its null default after logout.
        editor.putString("password", "");
        editor.putBoolean("loginSyncPerformed", false);

        editor.remove("selectedOriginator");
        editor.remove("selectedSubcontractor");
        editor.remove("selectedPackage");

        editor.remove("IsClientItems");
        editor.remove("maxDays");
        editor.remove("minDays");

        editor.remove("selectedCategory");
        editor.remove("selectedPlanId");

        editor.remove("currentPlanId");
        // The location prompt flag is reset to false rather than removed; both read back as false
        // through isLocationPrompted.
        editor.putBoolean("isLocationPrompted", false);

        editor.remove("selectedChecklistHoldPoint");
        editor.remove("selectedChecklistHoldPointId");

        editor.remove("currentProjectId");
        editor.remove("currentUserEmailAddress");
        editor.remove("currentUserFullName");

        editor.remove("selectedChecklistConfigChecklistId");
        editor.remove("selectedRegistryId");
        editor.remove("selectedStatus");
        editor.remove("selectedDalroTraId");

        editor.remove("selectedImageGallerySize");
        // The commit runs before the current user is cleared, so the removals land in this user's
        // file, which this instance keeps pointing at.
        editor.commit();
        // Instances created after this point build their file name from whatever AppPreferences
        // then reports for the current user.
        session.setCurrentUser(null);
    }

    public void setSelectedPlanId(String planId) {
        editor.putString("selectedPlanId", planId);
        editor.commit();
    }


    public String getSelectedCategory2() {
        return preferences.getString("selectedCategory2", null);
    }

    /**
     * Removing the key makes getLastFullSyncedSince fall back to new Date(0) for that project.
     */
    public void clearLastFullSyncedSince(String projectId) {
        editor.remove("lastFullSyncedSince" + projectId);
        editor.commit();
    }

    public void setSelectedDalroTraId(String dalroTraId) {
        editor.putString("selectedDalroTraId", dalroTraId);
        editor.commit();
    }

    public long getSelectedChecklistConfigChecklistId() {
        // -1 is the "none selected" value returned until setSelectedChecklistConfigChecklistId
        // stores an id; logout removes the key so it returns to -1.
        return preferences.getLong("selectedChecklistConfigChecklistId", -1);
    }

    public void setCameraFlashMode(String flashMode) {
        editor.putString("cameraFlashMode", flashMode);
        editor.commit();
    }

    public void setSelectedImageGallerySize(String imageGallerySize) {
        editor.putString("selectedImageGallerySize", imageGallerySize);
        editor.commit();
    }

    public String getSelectedChecklistHoldPoint() {
        return preferences.getString("selectedChecklistHoldPoint", null);
    }

    public void setChecklistNorbenixOnly(boolean norbenixOnly) {
        editor.putBoolean("isChecklistNorbenixOnly", norbenixOnly);
        editor.commit();
    }

    public void setSelectedNcrStatus(String status) {
        editor.putString("selectedNcrStatus", status);
        editor.commit();
    }

    public long getSelectedChecklistHoldPointId() {
        return preferences.getLong("selectedChecklistHoldPointId", -1);
    }

    public void setChecklistTableGroupingOption(ChecklistFilter option, final String subContractorId) {
        // The grouping, sorting and view options each have their own key per subcontractor id,
        // e.g. "checklistTableGroupingOption-" followed by the id, and the matching getter must be
        // given the same id.
        editor.putInt("checklistTableGroupingOption" + "-" + subContractorId, option.ordinal());
        editor.commit();
    }

    public void setSelectedOriginator(String originator) {
        editor.putString("selectedOriginator", originator);
        editor.commit();
    }

    public long getChecklistNorbenixOnlyChecklistId() {
        return preferences.getLong("checklistNorbenixOnlyChecklistId", -1);
    }

    public void setChecklistTableSortingOption(ChecklistFilter option, final String subContractorId) {
        editor.putInt("checklistTableSortingOption" + "-" + subContractorId, option.ordinal());
        editor.commit();
    }

    /**
     * Putting null for a String removes that key in SharedPreferences, so choosing a package
     * clears any chosen subcontractor; setSelectedSubcontractor does the reverse, so at most one
     * of the two is stored.
     */
    public void setSelectedPackage(String selectedPackage) {
        editor.putString("selectedPackage", selectedPackage);
        editor.putString("selectedSubcontractor", null);
        editor.commit();
    }

    public String getSelectedChecklistNorbenixOnlyChecklistName() {
        return preferences.getString("selectedChecklistNorbenixOnlyChecklistName", null);
    }

    public void setChecklistTableViewOption(ChecklistFilter option, final String subContractorId) {
        editor.putInt("checklistTableViewOption" + "-" + subContractorId, option.ordinal());
        editor.commit();
    }

    public void setSelectedPlanToggleMode(TagDisplayMode planToggleMode) {
        editor.putInt("selectedPlanToggleMode", planToggleMode.ordinal());
        editor.commit();
    }

    public DeviceType getSelectedDisplayMode() {
        // Falls back to TABLET's ordinal when no mode was stored; an ordinal past the end of
        // DeviceType.values() would throw ArrayIndexOutOfBoundsException.
        return DeviceType.values()[preferences.getInt("selectedDisplayMode", DeviceType.TABLET.ordinal())];
    }

    public void setIsClientItems(boolean isClientItems) {
        editor.putBoolean("IsClientItems", isClientItems);
        editor.commit();
    }

    public void setSelectedRegistryId(String registryId) {
        editor.putString("selectedRegistryId", registryId);
        editor.commit();
    }

    public String getSelectedFlashMode() {
        return preferences.getString("selectedFlashMode", "auto");
    }

    public void setCurrentPlanId(String planId) {
        editor.putString("currentPlanId", planId);
        editor.commit();
    }


    public void setSelectedSearchType(String searchType) {
        editor.putString("selectedSearchType", searchType);
        editor.commit();
    }

    public String getSelectedPlanId() {
        return preferences.getString("selectedPlanId", null);
    }

    public void setCurrentProjectId(String projectId) {
        editor.putString("currentProjectId", projectId);
        editor.commit();
    }

    public void setSelectedSnagSection(WorkflowState section) {
        editor.putInt("selectedSnagSection", section.ordinal());
        editor.commit();
    }

    public String getSelectedDalroTraId() {
        return preferences.getString("selectedDalroTraId", null);
    }


    public void setCurrentUserEmailAddress(String emailAddress) {
        editor.putString("currentUserEmailAddress", emailAddress);
        editor.commit();
    }


    public void setSelectedStatus(String status) {
        editor.putString("selectedStatus", status);
        editor.commit();
    }


    public String getSelectedImageGallerySize() {
        return preferences.getString("selectedImageGallerySize", "Large");
    }


    public void setCurrentUserFullName(String fullName) {
        editor.putString("currentUserFullName", fullName);
        editor.commit();
    }

    public void setSelectedSubcontractor(String selectedSubcontractor) {
        editor.putString("selectedSubcontractor", selectedSubcontractor);
        editor.putString("selectedPackage", null);
        editor.commit();
    }


    public String getSelectedNcrStatus() {
        return preferences.getString("selectedNcrStatus", null);
    }


    public void setFilterOnActiveTab(boolean filterOnActiveTab) {
        editor.putBoolean("filterOnActiveTab", filterOnActiveTab);
        editor.commit();
    }


    public void setShouldCaptureLocation(boolean shouldCaptureLocation) {
        editor.putBoolean("shouldCaptureLocation", shouldCaptureLocation);
        editor.commit();
    }

    public String getSelectedOriginator() {
        return preferences.getString("selectedOriginator", null);
    }


    /**
     * Keyed as "fixPeriod-" plus the project id; getFixPeriod returns -1 for a project with no
     * stored period.
     */
    public void setFixPeriod(int fixPeriod,final String projectId) {
        editor.putInt("fixPeriod"+ "-"+ projectId, fixPeriod);
        editor.commit();
    }


    public void setShouldDisplayGpsLocations(boolean shouldDisplayGpsLocations) {
        editor.putBoolean("shouldDisplayGpsLocations", shouldDisplayGpsLocations);
        editor.commit();
    }

    public String getSelectedPackage() {
        return preferences.getString("selectedPackage", null);
    }

    public void setFloorplanHeight(float floorplanHeight) {
        editor.putFloat("floorplanHeight", floorplanHeight);
        editor.commit();
    }

    /**
     * The key is "snaggedBy-" plus whatever id is passed; getSnaggedBy reads the same form, so
     * both calls must receive the same id for the value to round-trip.
     */
    public void setSnaggedBy(String snaggedBy,final String subContractorId) {
        editor.putString("snaggedBy"+ "-"+ subContractorId, snaggedBy);
        editor.commit();
    }

    /**
     * The first read only matches when the key is absent or holds SHOW_ALL_TAGS; after that the
     * key is known to exist, so the second read's default is never used. Trace: stored PINPOINT
     * gives PINPOINT, and any other stored ordinal falls through to SHOW_ALL_TAGS.
     */
    public TagDisplayMode getSelectedPlanToggleMode() {
        // Defaults to showing all tags rather than only pinpoint tags.
        if (preferences.getInt("selectedPlanToggleMode", SHOW_ALL_TAGS.ordinal()) == SHOW_ALL_TAGS.ordinal()) {
            return SHOW_ALL_TAGS;
        } else if (preferences.getInt("selectedPlanToggleMode", PINPOINT.ordinal()) == PINPOINT.ordinal()) {
            return PINPOINT;
        } else {
            return SHOW_ALL_TAGS;
        }
    }

    public void setFloorplanScale(float floorplanScale) {
        editor.putFloat("floorplanScale", floorplanScale);
        editor.commit();
    }

    public void setNorbenixClientSignoffEnabled(String clientDemandsEnabled) {
        editor.putString("norbenixClientSignoffEnabled", clientDemandsEnabled);
        editor.commit();
    }

    public String getSelectedRegistryId() {
        return preferences.getString("selectedRegistryId", null);
    }


    public void setFloorplanWidth(float floorplanWidth) {
        editor.putFloat("floorplanWidth", floorplanWidth);
        editor.commit();
    }

    /**
     * Grouping and sorting for the snag table are stored per project id under separate keys, so
     * changing one never alters the other.
     */
    public void setTableGroupingOption(SnagGroupBy option, final String projectId) {
        editor.putInt("tableGroupingOption"+ "-"+ projectId, option.ordinal());
        editor.commit();
    }

    public String getSelectedSearchType() {
        return preferences.getString("selectedSearchType", "Locations");
    }


    public void setFloorplanX(float floorplanX) {
        editor.putFloat("floorplanX", floorplanX);
        editor.commit();
    }


    public void setTableSortingOption(SnagGroupBy option, final String projectId) {
        editor.putInt("tableSortingOption"+ "-"+ projectId, option.ordinal());
        editor.commit();
    }

    /**
     * The stored section is interpreted by role, so the same stored value can give different
     * sections. Each first comparison passes when the key is absent, because its default equals
     * the value compared; later defaults are never used, since the key must exist to reach them.
     */
    public WorkflowState getSelectedSnagSection() {
        WorkflowState snagSection;
        // Full access (roles 2 or 4 while logged in): absent gives AWAITING_FIX, stored ADD is
        // shown as AWAITING_FIX, and any section not listed, e.g. IN_PROGRESS, becomes TO_CLOSE.
        if (hasFullAccess()) {
            if (preferences.getInt("selectedSnagSection", AWAITING_FIX.ordinal()) == AWAITING_FIX.ordinal()) {
                snagSection = AWAITING_FIX;
            } else if (preferences.getInt("selectedSnagSection", CHECKLIST.ordinal()) == CHECKLIST.ordinal()) {
                snagSection = CHECKLIST;
            } else if (preferences.getInt("selectedSnagSection", NCR.ordinal()) == NCR.ordinal()) {
                snagSection = NCR;
            } else if (preferences.getInt("selectedSnagSection", REGISTRY.ordinal()) == REGISTRY.ordinal()) {
                snagSection = REGISTRY;
            } else if (preferences.getInt("selectedSnagSection", ADD.ordinal()) == ADD.ordinal()) {
                snagSection = AWAITING_FIX;
            } else {
                snagSection = TO_CLOSE;
            }
        } else if (isRoleNine()) {
            if (preferences.getInt("selectedSnagSection", IN_PROGRESS.ordinal()) == IN_PROGRESS.ordinal()) {
                snagSection = IN_PROGRESS;
            } else if (preferences.getInt("selectedSnagSection", CHECKLIST.ordinal()) == CHECKLIST.ordinal()) {
                snagSection = CHECKLIST;
            } else if (preferences.getInt("selectedSnagSection", ADD.ordinal()) == ADD.ordinal()) {
                snagSection = IN_PROGRESS;
            } else {
                snagSection = TO_SIGNOFF;
            }
        } else {
            if (preferences.getInt("selectedSnagSection", AWAITING_FIX.ordinal()) == AWAITING_FIX.ordinal()) {
                snagSection = AWAITING_FIX;
            } else if (preferences.getInt("selectedSnagSection", CHECKLIST.ordinal()) == CHECKLIST.ordinal()) {
                snagSection = CHECKLIST;
            } else if (preferences.getInt("selectedSnagSection", NCR.ordinal()) == NCR.ordinal()) {
                snagSection = NCR;
            } else if (preferences.getInt("selectedSnagSection", REGISTRY.ordinal()) == REGISTRY.ordinal()) {
                snagSection = REGISTRY;
            } else {
                snagSection = TO_CLOSE;
            }
        }

        return snagSection;
    }

    public void setFloorplanY(float floorplanY) {
        editor.putFloat("floorplanY", floorplanY);
        editor.commit();
    }

    public void setIsTablet(boolean isTablet) {
        editor.putBoolean("isTablet", isTablet);
        editor.commit();
    }

    public String getSelectedStatus() {
        return preferences.getString("selectedStatus", null);
    }


    /**
     * Keyed on project id then registry id, e.g. "dalroTraTableGroupingOption-p1r7", and read back
     * by getDalroTraTableGroupingOption with the same two ids in the same order.
     */
    public void setDalroTraTableGroupingOption(ListColumn option, final String registryId, final String projectId) {
        editor.putInt("dalroTraTableGroupingOption" + "-" + projectId + registryId, option.ordinal());
        editor.commit();
    }


    public void setTagScale(float tagScale) {
        editor.putFloat("tagScale", tagScale);
        editor.commit();
    }


    public String getSelectedSubcontractor() {
        return preferences.getString("selectedSubcontractor", null);
    }

    public void setDalroTraTableSortingOption(ListColumn option, final String registryId, final String projectId) {
        editor.putInt("dalroTraTableSortingOption" + "-" + projectId + registryId, option.ordinal());
        editor.commit();
    }


    public void setTradePackageGroupingOption(GroupBy option,final String projectId) {
        // Unlike the other per-project keys, this one has no hyphen: project "p1" gives
        // "tradePackageGroupingOption" followed by "p1".
        editor.putInt("tradePackageGroupingOption"+projectId, option.ordinal());
        editor.commit();
    }


    public boolean shouldCaptureLocation() {
        return preferences.getBoolean("shouldCaptureLocation", false);
    }


    public void setDownloadChecklistImages(boolean downloadChecklistImages) {
        editor.putBoolean("isDownloadChecklistImages", downloadChecklistImages);
        editor.commit();
    }


    public void setViewModeNcr(boolean viewMode) {
        editor.putBoolean("isViewModeNcr", viewMode);
        editor.commit();
    }

    /**
     * All values go in one commit, so a reader never sees IsLoggedIn true without the role and
     * user details that hasFullAccess, isRoleNine and isRoleThree rely on.
     */
    public void saveLogin(String username, String password, int role, String currentUserEmailAddress, String currentUserFullName) {
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putInt("role", role);
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("currentUserEmailAddress", currentUserEmailAddress);
        editor.putString("currentUserFullName", currentUserFullName);
        // The login time in epoch milliseconds, read back as a Date by getLoggedInSince.
        editor.putLong("loggedInSince", System.currentTimeMillis());
        editor.commit();
    }

    public boolean shouldDisplayGpsLocations() {
        return preferences.getBoolean("shouldDisplayGpsLocations", false);
    }

    public void setDownloadFormImages(boolean downloadFormImages) {
        editor.putBoolean("isDownloadFormImages", downloadFormImages);
        editor.commit();
    }


    public void setViewModePrompted(boolean viewMode) {
        editor.putBoolean("isViewModePrompted", viewMode);
        editor.commit();
    }


    public String getCameraFlashMode() {
        return preferences.getString("cameraFlashMode", "auto");
    }

    public String getSnaggedBy(final String projectId) {
        return preferences.getString("snaggedBy"+"-"+projectId, null);
    }

    public void setDownloadNcrImages(boolean downloadNcrImages) {
        editor.putBoolean("isDownloadNcrImages", downloadNcrImages);
        editor.commit();
    }


    public void setViewModeSet(boolean viewMode) {
        editor.putBoolean("isViewModeSet", viewMode);
        editor.commit();
    }

    /**
     * Falls back to CREATED_DATE when no option was stored for this subcontractor id.
     */
    public ChecklistFilter getChecklistTableGroupingOption(final String subContractorId) {
        return ChecklistFilter.values()[preferences.getInt("checklistTableGroupingOption" + "-" + subContractorId,
            ChecklistFilter.CREATED_DATE.ordinal())];
    }

    public String getNorbenixClientSignoffEnabled() {
        return preferences.getString("norbenixClientSignoffEnabled", "2");
    }

    public void setDownloadSnagImages(boolean downloadSnagImages) {
        editor.putBoolean("isDownloadSnagImages", downloadSnagImages);
        editor.commit();
    }


    public ChecklistFilter getChecklistTableSortingOption(final String subContractorId) {
        return ChecklistFilter.values()[preferences.getInt("checklistTableSortingOption" + "-" + subContractorId,
            ChecklistFilter.CREATED_DATE.ordinal())];
    }

    /**
     * The defaults differ: grouping falls back to SUBCONTRACTOR while sorting falls back to
     * DUE_DATE.
     */
    public SnagGroupBy getTableGroupingOption(final String projectId) {
        return SnagGroupBy.values()[preferences.getInt("tableGroupingOption"+"-"+projectId, SUBCONTRACTOR.ordinal())];
    }

    public void setImageStoreRestarted(boolean imageStoreRestarted) {
        editor.putBoolean("isImageStoreRestarted", imageStoreRestarted);
        editor.commit();
    }

    public SnagGroupBy getTableSortingOption(final String projectId) {
        return SnagGroupBy.values()[preferences.getInt("tableSortingOption"+"-"+projectId, DUE_DATE.ordinal())];
    }

    public void setMyImagesOnly(boolean myImagesOnly) {
        editor.putBoolean("isMyImagesOnly", myImagesOnly);
        editor.commit();
    }


    /**
     * Falls back to All when no view was stored for this subcontractor id.
     */
    public ChecklistFilter getChecklistTableViewOption(final String subContractorId) {
        return ChecklistFilter.values()[preferences.getInt("checklistTableViewOption"+ "-"+ subContractorId, ChecklistFilter.All.ordinal())];
    }

    public boolean isClientItems() {
        return preferences.getBoolean("IsClientItems", false);
    }

    public float getTagScale() {
        return preferences.getFloat("tagScale", 1f);
    }

    public void setOpenItemsOnly(boolean isOpenItemsOnly) {
        editor.putBoolean("isOpenItemsOnly", isOpenItemsOnly);
        editor.commit();
    }


    public String getCurrentPlanId() {
        return preferences.getString("currentPlanId", null);
    }

    public GroupBy getTradePackageGroupingOption(final String projectId) {
        // Falls back to GROUP_BY_SUBCONTRACTOR; the key is built without a hyphen, as in the
        // setter.
        return GroupBy.values()[preferences.getInt("tradePackageGroupingOption"+projectId, GroupBy.GROUP_BY_SUBCONTRACTOR.ordinal())];
    }


    public void setWifiOnly(boolean wifiOnly) {
        editor.putBoolean("isWifiOnly", wifiOnly);
        editor.commit();
    }


    public String getCurrentProjectId() {
        return preferences.getString("currentProjectId", null);
    }


    public String getUsername() {
        return preferences.getString("username", null);
    }

    /**
     * Stamps the current time, so the value records when the call ran rather than any time from
     * the server.
     */
    public void setLastFormSyncedSince(String projectId) {
        editor.putLong("lastFormSyncedSince" + projectId, System.currentTimeMillis());
        editor.commit();
    }


    public String getCurrentUserEmailAddress() {
        return preferences.getString("currentUserEmailAddress", null);
    }

    public boolean isChecklistNorbenixOnly() {
        return preferences.getBoolean("isChecklistNorbenixOnly", false);
    }

    /**
     * The Long is unboxed by putLong, so a null argument throws NullPointerException before
     * anything is written.
     */
    public void setLastFullSyncedSince(String projectId, Long LastFullSyncedSince) {
        editor.putLong("lastFullSyncedSince" + projectId, LastFullSyncedSince);
        editor.commit();
    }

    public String getCurrentUserFullName() {
        return preferences.getString("currentUserFullName", null);
    }


    public boolean isDownloadChecklistImages() {
        return preferences.getBoolean("isDownloadChecklistImages", false);
    }


    public void setLastHubFormSyncedSince(String projectId) {
        editor.putLong("lastHubFormSyncedSince" + projectId, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * -1 is returned for a project with no stored fix period, so callers can tell "unset" from a
     * real period.
     */
    public int getFixPeriod(final String projectId) {
        return preferences.getInt("fixPeriod"+"-"+projectId, -1);
    }

    public boolean isDownloadFormImages() {
        return preferences.getBoolean("isDownloadFormImages", false);
    }


    public void setLastUsedSketchColour(ColorOption colorOption) {
        editor.putInt("lastUsedSketchColour", colorOption.ordinal());
        editor.commit();
    }


    /**
     * 0 is returned before any scale is stored, as with floorplanX and floorplanY below.
     */
    public float getFloorplanScale() {
        return preferences.getFloat("floorplanScale", 0);
    }

    public boolean isDownloadNcrImages() {
        return preferences.getBoolean("isDownloadNcrImages", false);
    }

    public void setLocationPrompted(boolean shouldPromptLocation) {
        editor.putBoolean("isLocationPrompted", shouldPromptLocation);
        editor.commit();
    }

    public float getFloorplanX() {
        return preferences.getFloat("floorplanX", 0);
    }

    public boolean isDownloadSnagImages() {
        return preferences.getBoolean("isDownloadSnagImages", false);
    }

    public void setMaxDays(int maxDays) {
        editor.putInt("maxDays", maxDays);
        editor.commit();
    }

    public float getFloorplanY() {
        return preferences.getFloat("floorplanY", 0);
    }

    public boolean isFilterOnActiveTab() {
        return preferences.getBoolean("filterOnActiveTab", false);
    }

    public void setMinDays(int minDays) {
        editor.putInt("minDays", minDays);
        editor.commit();
    }

    /**
     * The stored ordinal indexes ListColumn.values(), so the value written by
     * setDalroTraTableGroupingOption comes back as the same constant while the enum's order is
     * unchanged.
     */
    public ListColumn getDalroTraTableGroupingOption(final String registryId, final String projectId) {
        return ListColumn.values()[preferences.getInt("dalroTraTableGroupingOption" + "-" + projectId + registryId,
            FormColumn.DATE_CREATED.ordinal())];
    }

    public boolean isImageStoreRestarted() {
        return preferences.getBoolean("isImageStoreRestarted", false);
    }

    public void setMyItemsOnly(boolean myItemsOnly) {
        editor.putBoolean("isMyItemsOnly", myItemsOnly);
        editor.commit();
    }


    public ListColumn getDalroTraTableSortingOption(final String registryId, final String projectId) {
        return ListColumn.values()[preferences.getInt("dalroTraTableSortingOption" + "-" + projectId + registryId,
            FormColumn.DATE_CREATED.ordinal())];
    }


    public boolean isLocationPrompted() {
        return preferences.getBoolean("isLocationPrompted", false);
    }


    public void setNcrTableGroupingOption(NcrFilter option, final String subContractorId) {
        editor.putInt("ncrTableGroupingOption" + "-" + subContractorId, option.ordinal());
        editor.commit();
    }

    /**
     * A project never stamped yields new Date(0), the epoch, so any real sync time compares as
     * later.
     */
    public Date getLastFormSyncedSince(String projectId) {
        return new Date(preferences.getLong("lastFormSyncedSince" + projectId, 0));
    }


    public boolean isLoggedIn() {
        return preferences.getBoolean("IsLoggedIn", false);
    }

    /** Every account this app logs into keeps its work on the project's server. */
    public boolean isCloudAccount() {
        // Returns exactly the logged-in flag set by saveLogin and cleared by logout.
        return isLoggedIn();
    }

    public boolean isLoginSyncPerformed() {
        return preferences.getBoolean("loginSyncPerformed", false);
    }

    public void setLoginSyncPerformed(boolean loginSyncPerformed) {
        editor.putBoolean("loginSyncPerformed", loginSyncPerformed);
        editor.commit();
    }



    public void setNcrTableSortingOption(NcrFilter option, final String subContractorId) {
        editor.putInt("ncrTableSortingOption" + "-" + subContractorId, option.ordinal());
        editor.commit();
    }

    public Date getLastFullSyncedSince(String projectId) { return new Date(preferences.getLong("lastFullSyncedSince" + projectId, 0)); }

    /**
     * Both role checks require IsLoggedIn, so after logout they fail even though the stored role
     * is kept.
     */
    public boolean hasFullAccess() {
        return isLoggedIn() && (getRole() == 2 || getRole() == 4);
    }

    /**
     * Written under "ncrTableViewOption-" plus the id, which getChecklistTableViewOption2 reads.
     */
    public void setNcrChecklistTableViewOption(NcrFilter option, final String subContractorId) {
        editor.putInt("ncrTableViewOption" + "-" + subContractorId, option.ordinal());

        editor.commit();
    }

    public Date getLastHubFormSyncedSince(String projectId) {
        return new Date(preferences.getLong("lastHubFormSyncedSince" + projectId, 0));
    }

    /**
     * Unlike most flags here, this one and isOpenItemsOnly default to true when never set.
     */
    public boolean isMyImagesOnly() {
        return preferences.getBoolean("isMyImagesOnly", true);
    }

    public void setReadyToComplete(boolean readyToComplete) {
        editor.putBoolean("isReadyToComplete", readyToComplete);
        editor.commit();
    }


    public ColorOption getLastUsedSketchColour() {
        return ColorOption.values()[preferences.getInt("lastUsedSketchColour", ColorOption.RED.ordinal())];
    }


    public boolean isMyItemsOnly() {
        return preferences.getBoolean("isMyItemsOnly", false);
    }



    public void setRegistryTableGroupingOption(FormColumn option, final String registryId, final String projectId) {
        editor.putInt("registryTableGroupingOption" + "-" + projectId + registryId, option.ordinal());
        editor.commit();
    }

    public Date getLoggedInSince() {
        return new Date(preferences.getLong("loggedInSince", 0));
    }

    public boolean isOpenItemsOnly() {
        return preferences.getBoolean("isOpenItemsOnly", true);
    }


    public void setRegistryTableSortingOption(FormColumn option, final String registryId, final String projectId) {
        editor.putInt("registryTableSortingOption" + "-" + projectId + registryId, option.ordinal());
        editor.commit();
    }

    /**
     * Defaults are 20 for maxDays and -20 for minDays; logout removes both keys, so they return to
     * these values.
     */
    public int getMaxDays() {
        return preferences.getInt("maxDays", 20);
    }

    public boolean isProjectOffline(String projectId) {
        // Built with String.format, so project "p1" gives "isProjectOffline-p1"; a project with no
        // stored flag is treated as offline.
        return preferences.getBoolean(String.format("isProjectOffline-%s", projectId), true);
    }

    public void setSelectedCategory(String selectedCategory) {
        editor.putString("selectedCategory", selectedCategory);
        editor.commit();
    }

    public int getMinDays() {
        return preferences.getInt("minDays", -20);
    }


    public boolean isReadyToComplete() {
        return preferences.getBoolean("isReadyToComplete", false);
    }


    public void setSelectedCategory2(String selectedCategory2) {
        editor.putString("selectedCategory2", selectedCategory2);
        editor.commit();
    }

    public NcrFilter getNcrTableGroupingOption(final String subContractorId) {
        return NcrFilter.values()[preferences.getInt("ncrTableGroupingOption" + "-" + subContractorId,
            NcrFilter.DATE_OF_OCCURRENCE.ordinal())];
    }

    /**
     * Role 9 decides the middle branch of getSelectedSnagSection, which is checked only after
     * hasFullAccess is false.
     */
    public boolean isRoleNine() {
        return isLoggedIn() && getRole() == 9;
    }


    public void setSelectedChecklistConfigChecklistId(long checklistId) {
        editor.putLong("selectedChecklistConfigChecklistId", checklistId);
        editor.commit();
    }

    public NcrFilter getNcrTableSortingOption(final String subContractorId) {
        return NcrFilter.values()[preferences.getInt("ncrTableSortingOption" + "-" + subContractorId,
            NcrFilter.DATE_OF_OCCURRENCE.ordinal())];
    }


    public boolean isRoleThree() {
        return isLoggedIn() && getRole() == 3;
    }

    public void setSelectedChecklistHoldPoint(String selectedChecklistHoldPoint) {
        editor.putString("selectedChecklistHoldPoint", selectedChecklistHoldPoint);
        editor.commit();
    }


    /**
     * Reads the key written by setNcrChecklistTableViewOption, as an NcrFilter, falling back to
     * ALL_NCRS.
     */
    public NcrFilter getChecklistTableViewOption2(final String subContractorId) {
        return NcrFilter.values()[preferences.getInt("ncrTableViewOption"+ "-"+ subContractorId, NcrFilter.ALL_NCRS.ordinal())];
    }

    public boolean isTablet() {
        return preferences.getBoolean("isTablet", false);
    }

    public void setSelectedChecklistHoldPointId(long selectedChecklistHoldPointId) {
        editor.putLong("selectedChecklistHoldPointId", selectedChecklistHoldPointId);
        editor.commit();
    }

    // Read by callers but never written anywhere: the defaults apply.
    public boolean isDefaultSigneeLocked() {
        return preferences.getBoolean("isDefaultSigneeLocked", false);
    }

    /**
     * Defaults to true when the key has never been written, while isDefaultSigneeLocked defaults
     * to false.
     */
    public boolean isSaveCopyEnabled() {
        return preferences.getBoolean("isSaveCopyEnabled", true);
    }

    public void setSelectedLocationId(String locationId) {
        editor.putString("selectedLocationId", locationId);
        editor.commit();
    }

    public void setSelectedFieldId(String fieldId) {
        editor.putString("selectedFieldId", fieldId);
        editor.commit();
    }

    /** The settings that change how a plan tag is drawn, as one key for cached tag bitmaps. */
    public String getSettingsKey() {
        // Built from the plan toggle mode's string form and the tag scale, so a change to either
        // produces a different key; with no scale stored, the part after the colon is "1.0".
        return getSelectedPlanToggleMode() + ":" + getTagScale();
    }
}
