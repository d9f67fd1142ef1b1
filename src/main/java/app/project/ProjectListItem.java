/*
 * Holds one entry of the project list. It is filled either from a Project through copyFrom or from
 * a database cursor through loadFromCursor, and turned back into a Project with toProject when
 * chosen. Cursor-loaded entries carry only the row id, project id and name, and are flagged local.
 * Copied entries carry every project setting and are flagged not local. The local and
 * hasDownloadedProjectData flags decide how the list adapter draws an entry and how the chooser
 * handles a tap.
 */
package app.project;

import android.database.Cursor;

import model2.Project;

public class ProjectListItem {
    private long id;
    private String projectId;
    private String projectName;
    /**
     * True for cursor-loaded entries and false for copied ones; toProject does not carry it over.
     */
    private boolean local;
    /**
     * Returned by isSynced. It stays false for cursor-loaded entries, so those also count as
     * unsynced.
     */
    private boolean hasDownloadedProjectData;
    private long itemTotal;
    private long locationNames;
    private String dataSource;
    private String formField1Name;
    private String formField2Name;
    private String formField3Name;
    private String formField4Name;
    private String locationType;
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
    private Long hubId;
    private String mandatoryPinpointNcrs;
    private String mandatoryPinpointNorbenix;
    private String ncrVisible;
    private String inspectionsVisibleText;
    private String eformsVisible;
    private String eformsName;

    /**
     * Copies every field except local into a new Project. A cursor-loaded entry therefore yields a
     * Project with only id, project id and name set, and every other field left at its default.
     */
    public Project toProject() {
        Project pjt = new Project();
        pjt.setId(id);
        pjt.setHasDownloadedProjectData(hasDownloadedProjectData);
        pjt.setItemTotal(itemTotal);
        pjt.setLocationNames(locationNames);
        pjt.setDataSource(dataSource);
        pjt.setFormField1Name(formField1Name);
        pjt.setFormField2Name(formField2Name);
        pjt.setFormField3Name(formField3Name);
        pjt.setFormField4Name(formField4Name);
        pjt.setLocationType(locationType);
        pjt.setProjectId(projectId);
        pjt.setProjectName(projectName);
        pjt.setProjectRefNumber(projectRefNumber);
        pjt.setNorbenixClientSignoffEnabled(norbenixClientSignoffEnabled);
        pjt.setNorbenixCategory1Name(norbenixCategory1Name);
        pjt.setNorbenixCategory2Name(norbenixCategory2Name);
        pjt.setNorbenixCategory1Visible(norbenixCategory1Visible);
        pjt.setNorbenixCategory2Visible(norbenixCategory2Visible);
        pjt.setProjectTimezone(projectTimezone);
        pjt.setNorbenixCategory1Editable(norbenixCategory1Editable);
        pjt.setNorbenixCategory2Editable(norbenixCategory2Editable);
        pjt.setNorbenixCategory1Picklist(norbenixCategory1Picklist);
        pjt.setNorbenixCategory2Picklist(norbenixCategory2Picklist);
        pjt.setInspectionsName(inspectionsName);
        pjt.setContrasVisible(contrasVisible);
        pjt.setNorbenixCategory1Opt(norbenixCategory1Opt);
        pjt.setNorbenixCategory2Opt(norbenixCategory2Opt);
        pjt.setUserRole(userRole);
        pjt.setHubId(hubId);
        pjt.setMandatoryPinpointNcrs(mandatoryPinpointNcrs);
        pjt.setMandatoryPinpointNorbenix(mandatoryPinpointNorbenix);
        pjt.setNcrVisible(ncrVisible);
        pjt.setInspectionsVisibleText(inspectionsVisibleText);
        pjt.setEformsVisible(eformsVisible);
        pjt.setEformsName(eformsName);
        return pjt;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * Used for display and for the case-insensitive sort in ProjectListViewModel.
     */
    public String getName() {
        return projectName;
    }

    public boolean isSynced() {
        return hasDownloadedProjectData;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * Reads column 0 as the row id, 1 as the project id and 2 as the name, so the query must
     * select them in that order. All other fields keep their defaults.
     */
    public void loadFromCursor(Cursor c) {
        this.id = c.getLong(0);
        this.projectId = c.getString(1);
        this.projectName = c.getString(2);
        this.local = true;
    }

    /**
     * Mirrors toProject field for field. A field added to one of them must be added to the other
     * as well, or a round trip through this item will drop it.
     */
    public void copyFrom(Project p) {
        this.id = p.getId();
        this.hasDownloadedProjectData = p.isHasDownloadedProjectData();
        this.itemTotal = p.getItemTotal();
        this.locationNames = p.getLocationNames();
        this.dataSource = p.getDataSource();
        this.formField1Name = p.getFormField1Name();
        this.formField2Name = p.getFormField2Name();
        this.formField3Name = p.getFormField3Name();
        this.formField4Name = p.getFormField4Name();
        this.locationType = p.getLocationType();
        this.projectId = p.getProjectId();
        this.projectName = p.getProjectName();
        this.projectRefNumber = p.getProjectRefNumber();
        this.norbenixClientSignoffEnabled = p.getNorbenixClientSignoffEnabled();
        this.norbenixCategory1Name = p.getNorbenixCategory1Name();
        this.norbenixCategory2Name = p.getNorbenixCategory2Name();
        this.norbenixCategory1Visible = p.getNorbenixCategory1Visible();
        this.norbenixCategory2Visible = p.getNorbenixCategory2Visible();
        this.projectTimezone = p.getProjectTimezone();
        this.norbenixCategory1Editable = p.getNorbenixCategory1Editable();
        this.norbenixCategory2Editable = p.getNorbenixCategory2Editable();
        this.norbenixCategory1Picklist = p.getNorbenixCategory1Picklist();
        this.norbenixCategory2Picklist = p.getNorbenixCategory2Picklist();
        this.inspectionsName = p.getInspectionsName();
        this.contrasVisible = p.getContrasVisible();
        this.norbenixCategory1Opt = p.getNorbenixCategory1Opt();
        this.norbenixCategory2Opt = p.getNorbenixCategory2Opt();
        this.userRole = p.getUserRole();
        this.hubId = p.getHubId();
        this.mandatoryPinpointNcrs = p.getMandatoryPinpointNcrs();
        this.mandatoryPinpointNorbenix = p.getMandatoryPinpointNorbenix();
        this.ncrVisible = p.getNcrVisible();
        this.inspectionsVisibleText = p.getInspectionsVisibleText();
        this.eformsVisible = p.getEformsVisible();
        this.eformsName = p.getEformsName();
        // Marks the entry as remote, so the adapter draws it as a synced or unsynced project
        // rather than as a grey local one.
        this.local = false;
    }
}
