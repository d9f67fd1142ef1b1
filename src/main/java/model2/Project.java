/*
 * Carries one project row's settings: the cursor constructor copies columns by position, the
 * setters fill a blank instance, and the getters hand values back unchanged. Most switches are
 * kept as strings, and the is* methods turn some of them into booleans, with the three visibility
 * checks treating null as on. loadInspections and loadSettings query RegistryDatabase with the row
 * id the first time and reuse the cached result afterwards, so the id must be set before either is
 * called.
 */
package model2;

import android.content.Context;
import android.database.Cursor;

import app.database.RegistryDatabase;

import java.io.Serializable;
import java.util.List;

/**
 * Project container with configuration and feature flags.
 */
public class Project implements Serializable {
    /**
     * Leaves every field at its default: strings and hubId null, numbers 0,
     * hasDownloadedProjectData false; the two isMandatoryPinpoint methods then need their setters
     * called before use.
     */
    public Project() {

    }

    /**
     * Copies a row by position: index i is read into the field for COLUMNS[i], so a query must
     * select COLUMNS in that exact order; inserting a column anywhere shifts every later field.
     */
    public Project(Cursor cursor) {
        this.id                         = cursor.getLong(0);
        // Only the integer 1 counts as downloaded; 0 or any other number gives false.
        this.hasDownloadedProjectData   = cursor.getInt(1)    == 1;
        this.itemTotal                  = cursor.getLong(2);
        this.locationNames              = cursor.getLong(3);
        this.dataSource                 = cursor.getString(4);
        this.formField1Name             = cursor.getString(5);
        this.formField2Name             = cursor.getString(6);
        this.formField3Name             = cursor.getString(7);
        this.formField4Name             = cursor.getString(8);
        this.locationType               = cursor.getString(9);
        this.projectId                  = cursor.getString(10);
        this.projectName                = cursor.getString(11);
        this.projectRefNumber           = cursor.getString(12);
        this.norbenixClientSignoffEnabled  = cursor.getString(13);
        this.norbenixCategory1Name         = cursor.getString(14);
        this.norbenixCategory2Name         = cursor.getString(15);
        this.norbenixCategory1Visible      = cursor.getString(16);
        this.norbenixCategory2Visible      = cursor.getString(17);
        this.projectTimezone            = cursor.getString(18);
        this.norbenixCategory1Editable     = cursor.getString(19);
        this.norbenixCategory2Editable     = cursor.getString(20);
        this.norbenixCategory1Picklist     = cursor.getString(21);
        this.norbenixCategory2Picklist     = cursor.getString(22);
        this.inspectionsName            = cursor.getString(23);
        // contrasVisible has no boolean helper; callers read the raw text through
        // getContrasVisible.
        this.contrasVisible             = cursor.getString(24);
        this.norbenixCategory1Opt          = cursor.getString(25);
        this.norbenixCategory2Opt          = cursor.getString(26);
        this.userRole                   = cursor.getString(27);
        // getLong always yields a number, so hubId is non-null after this constructor even though
        // the field is a boxed Long.
        this.hubId                      = cursor.getLong(28);
        // The five flags from index 29 to 33 stay strings here; the is* methods compare them
        // against "1".
        this.mandatoryPinpointNcrs      = cursor.getString(29);
        this.mandatoryPinpointNorbenix     = cursor.getString(30);
        this.ncrVisible                 = cursor.getString(31);
        this.inspectionsVisible         = cursor.getString(32);
        this.eformsVisible              = cursor.getString(33);
        this.eformsName                 = cursor.getString(34);
    }

    /**
     * Local row id; loadInspections and loadSettings pass it to RegistryDatabase as the lookup
     * key.
     */
    private long id;
    private boolean hasDownloadedProjectData;
    private long itemTotal;
    private long locationNames;
    private String dataSource;

    private String formField1Name;
    private String formField2Name;
    private String formField3Name;
    private String formField4Name;

    private String locationType;
    private String projectId;
    private String projectName;
    private String projectRefNumber;

    private String norbenixClientSignoffEnabled;
    private String norbenixCategory1Name;
    private String norbenixCategory2Name;
    private String norbenixCategory1Visible;
    private String norbenixCategory2Visible;
    private String projectTimezone;

    private String norbenixCategory1Editable;
    private String norbenixCategory2Editable;
    private String norbenixCategory1Picklist;
    private String norbenixCategory2Picklist;
    private String inspectionsName;
    private String contrasVisible;
    private String norbenixCategory1Opt;
    private String norbenixCategory2Opt;

    private String userRole;
    /**
     * Boxed, so it stays null on a no-arg instance until setHubId; callers that unbox getHubId()
     * need a null check.
     */
    private Long hubId;
    private String mandatoryPinpointNcrs;
    private String mandatoryPinpointNorbenix;
    private String ncrVisible;
    private String inspectionsVisible;
    private String eformsVisible;
    private String eformsName;

    public String getNorbenixCategory1Opt() {
        return norbenixCategory1Opt;
    }

    public String getNorbenixCategory1Picklist() {
        return norbenixCategory1Picklist;
    }

    public String getNorbenixCategory1Visible() {
        return norbenixCategory1Visible;
    }

    public String getNorbenixCategory2Editable() {
        return norbenixCategory2Editable;
    }

    public String getNorbenixCategory2Name() {
        return norbenixCategory2Name;
    }

    public String getNorbenixCategory2Opt() {
        return norbenixCategory2Opt;
    }

    public String getNorbenixCategory2Picklist() {
        return norbenixCategory2Picklist;
    }

    public String getNorbenixCategory2Visible() {
        return norbenixCategory2Visible;
    }

    public String getNorbenixClientSignoffEnabled() {
        return norbenixClientSignoffEnabled;
    }

    public String getUserRole() {
        return userRole;
    }

    /**
     * Null or "1" means visible; "0", "true" or any other text means hidden. The raw text is
     * available through getInspectionsVisibleText.
     */
    public boolean isInspectionsVisible() {
        return inspectionsVisible == null || inspectionsVisible.equals("1");
    }

    /**
     * Same rule as isInspectionsVisible: only a non-null value other than "1" hides e-forms.
     */
    public boolean isEformsVisible() {
        return eformsVisible == null || eformsVisible.equals("1");
    }

    /**
     * Reflects the boolean derived from column 1 or set through setHasDownloadedProjectData.
     */
    public boolean isHasDownloadedProjectData() {
        return hasDownloadedProjectData;
    }

    /**
     * Only "1" gives true. There is no null default here, so on a no-arg Project
     * setMandatoryPinpointNcrs must run first or equals is called on null.
     */
    public boolean isMandatoryPinpointNcrs() {
        if(mandatoryPinpointNcrs.equals("1"))
            return true;

        return false;
    }

    /**
     * Same rule as isMandatoryPinpointNcrs: only "1" is true and the field must not be null.
     */
    public boolean isMandatoryPinpointNorbenix() {
        if(mandatoryPinpointNorbenix.equals("1"))
            return true;

        return false;
    }

    /**
     * Null or "1" shows NCRs; any other text hides them.
     */
    public boolean isNcrVisible() {
        return ncrVisible == null || ncrVisible.equals("1");
    }

    /**
     * Writes the same field that isInspectionsVisible reads, so passing null makes inspections
     * visible.
     */
    public void setInspectionsVisibleText(String inspectionsVisibleText) {
        this.inspectionsVisible = inspectionsVisibleText;
    }

    public void setContrasVisible(String contrasVisible) {
        this.contrasVisible = contrasVisible;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setEformsName(String eformsName) {
        this.eformsName = eformsName;
    }

    public void setEformsVisible(String eformsVisible) {
        this.eformsVisible = eformsVisible;
    }

    public void setFormField1Name(String formField1Name) {
        this.formField1Name = formField1Name;
    }

    public void setFormField2Name(String formField2Name) {
        this.formField2Name = formField2Name;
    }

    public void setFormField3Name(String formField3Name) {
        this.formField3Name = formField3Name;
    }

    public void setFormField4Name(String formField4Name) {
        this.formField4Name = formField4Name;
    }

    public void setHasDownloadedProjectData(boolean hasDownloadedProjectData) {
        this.hasDownloadedProjectData = hasDownloadedProjectData;
    }

    /**
     * Returns the stored text as is, which may be null even though isInspectionsVisible then
     * reports true.
     */
    public String getInspectionsVisibleText() {
        return inspectionsVisible;
    }

    /**
     * Accepts null, which the cursor constructor never produces.
     */
    public void setHubId(Long hubId) {
        this.hubId = hubId;
    }

    public String getContrasVisible() {
        return contrasVisible;
    }

    /**
     * Changing the id does not clear the drawingPlans or customFieldLabels caches, so data already
     * loaded still belongs to the previous id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getDataSource() {
        return this.dataSource;
    }

    public void setInspectionsName(String inspectionsName) {
        this.inspectionsName = inspectionsName;
    }

    public String getEformsName() {
        return eformsName;
    }

    public void setItemTotal(long itemTotal) {
        this.itemTotal = itemTotal;
    }

    public String getEformsVisible() {
        return eformsVisible;
    }

    public void setLocationNames(long locationNames) {
        this.locationNames = locationNames;
    }

    /**
     * Cache for loadInspections; null means not loaded yet.
     */
    private List<DrawingPlan> drawingPlans;

    public List<DrawingPlan> loadInspections(Context context) {

        // The query runs only while the cache is null: after the first non-null result every call
        // returns the same list, and if getFloorPlans returns null the query is repeated on the
        // next call.
        if(drawingPlans == null)
            drawingPlans = new RegistryDatabase(context).getFloorPlans(id);

        return drawingPlans;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getFormField1Name() {
        return formField1Name;
    }

    public void setMandatoryPinpointNcrs(String mandatoryPinpointNcrs) {
        this.mandatoryPinpointNcrs = mandatoryPinpointNcrs;
    }

    public String getFormField2Name() {
        return formField2Name;
    }

    public void setMandatoryPinpointNorbenix(String mandatoryPinpointNorbenix) {
        this.mandatoryPinpointNorbenix = mandatoryPinpointNorbenix;
    }

    public String getFormField3Name() {
        return formField3Name;
    }

    public void setNcrVisible(String ncrVisible) {
        this.ncrVisible = ncrVisible;
    }

    public String getFormField4Name() {
        return formField4Name;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Long getHubId() {
        return hubId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public long getId() {
        return id;
    }

    public void setProjectRefNumber(String projectRefNumber) {
        this.projectRefNumber = projectRefNumber;
    }

    public String getInspectionsName() {
        return inspectionsName;
    }

    public void setProjectTimezone(String projectTimezone) {
        this.projectTimezone = projectTimezone;
    }

    public long getItemTotal() {
        return itemTotal;
    }

    public void setNorbenixCategory1Editable(String norbenixCategory1Editable) {
        this.norbenixCategory1Editable = norbenixCategory1Editable;
    }

    /**
     * Cache for loadSettings; null means not loaded yet.
     */
    private CustomFieldLabels customFieldLabels;

    public CustomFieldLabels loadSettings(Context context) {

        // Queried at most once per non-null result, keyed by the id at the time of the first call;
        // a later setId or database change is not picked up by this instance.
        if(customFieldLabels == null) {
            customFieldLabels = new RegistryDatabase(context).getLocationName(id);
        }

        return customFieldLabels;
    }

    public void setNorbenixCategory1Name(String norbenixCategory1Name) {
        this.norbenixCategory1Name = norbenixCategory1Name;
    }

    public long getLocationNames() {
        return locationNames;
    }

    public void setNorbenixCategory1Opt(String norbenixCategory1Opt) {
        this.norbenixCategory1Opt = norbenixCategory1Opt;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setNorbenixCategory1Picklist(String norbenixCategory1Picklist) {
        this.norbenixCategory1Picklist = norbenixCategory1Picklist;
    }

    /**
     * Raw stored text; isMandatoryPinpointNcrs is the boolean reading.
     */
    public String getMandatoryPinpointNcrs() {
        return mandatoryPinpointNcrs;
    }

    public void setNorbenixCategory1Visible(String norbenixCategory1Visible) {
        this.norbenixCategory1Visible = norbenixCategory1Visible;
    }

    public String getMandatoryPinpointNorbenix() {
        return mandatoryPinpointNorbenix;
    }

    public void setNorbenixCategory2Editable(String norbenixCategory2Editable) {
        this.norbenixCategory2Editable = norbenixCategory2Editable;
    }

    /**
     * Raw stored text, possibly null; isNcrVisible is the boolean reading.
     */
    public String getNcrVisible() {
        return ncrVisible;
    }

    public void setNorbenixCategory2Name(String norbenixCategory2Name) {
        this.norbenixCategory2Name = norbenixCategory2Name;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setNorbenixCategory2Opt(String norbenixCategory2Opt) {
        this.norbenixCategory2Opt = norbenixCategory2Opt;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setNorbenixCategory2Picklist(String norbenixCategory2Picklist) {
        this.norbenixCategory2Picklist = norbenixCategory2Picklist;
    }

    public String getProjectRefNumber() {
        return projectRefNumber;
    }

    public void setNorbenixCategory2Visible(String norbenixCategory2Visible) {
        this.norbenixCategory2Visible = norbenixCategory2Visible;
    }

    public String getProjectTimezone() {
        return projectTimezone;
    }

    public void setNorbenixClientSignoffEnabled(String norbenixClientSignoffEnabled) {
        this.norbenixClientSignoffEnabled = norbenixClientSignoffEnabled;
    }

    public String getNorbenixCategory1Editable() {
        return norbenixCategory1Editable;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getNorbenixCategory1Name() {
        return norbenixCategory1Name;
    }


    /**
     * Column names in the order the cursor constructor reads them; position 10 feeds projectId and
     * the snags-prefixed names at positions 14 to 26 feed the norbenixCategory fields, so both
     * lists must change together.
     */
    public static final String[] COLUMNS = new String[] {
        "_id",
        "hasDownloadedProjectData",
        "itemTotal",
        "locationNames",
        "dataSource",
        "formField1Name",
        "formField2Name",
        "formField3Name",
        "formField4Name",
        "locationType",
        "projectID",
        "projectName",
        "projectRefNumber",
        "norbenixClientSignoffEnabled",
        "snagsCategory1Name",
        "snagsCategory2Name",
        "snagsCategory1Visible",
        "snagsCategory2Visible",
        "projectTimezone",
        "snagsCategory1Editable",
        "snagsCategory2Editable",
        "snagsCategory1Picklist",
        "snagsCategory2Picklist",
        "inspectionsName",
        "contrasVisible",
        "snagsCategory1Opt",
        "snagsCategory2Opt",
        "userRole",
        "hubId",
        "mandatoryPinpointNcrs",
        "mandatoryPinpointNorbenix",
        "ncrVisible",
        "inspectionsVisible",
        "eformsVisible",
        "eformsName"
    };
}
