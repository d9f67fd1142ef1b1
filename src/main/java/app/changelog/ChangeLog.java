/*
 * Builds the release notes as one static, flat list of entries, filled once when the class is
 * first initialised. The static block calls one addVersion method per release, newest first. Each
 * of those appends a header entry made by createHeader, then that release's section entries made
 * by createSection, all through addEntry. The list is therefore a series of runs shaped header,
 * section, section…, and a reader of ENTRIES finds where a release starts by the entry whose kind
 * was set to "header". Nothing in this class removes or reorders entries once the static block has
 * finished.
 */
package app.changelog;

import java.util.ArrayList;
import java.util.List;

public class ChangeLog {
    /**
     * Filled entirely by the static block below. It must stay declared above that block because
     * static initialisers run in source order; if the block ran first, addEntry would call add on
     * a still-null list and class initialisation would fail. With the calls as written it ends up
     * holding 72 entries: 17 headers and 55 sections.
     */
    public static final List<ChangeLogEntry> ENTRIES = new ArrayList<>();

    // Newest release first.
    static {
        // The call order is the list order, so releases appear newest first. A new release needs
        // its own addVersion method called at the top of this block, before addVersion9_4_8, or it
        // will be listed out of sequence. Version numbers need not be consecutive: only releases
        // with notes have a method, so 7.7.8 follows 8.0.0 directly.
        addVersion9_4_8();
        addVersion9_4_0();
        addVersion9_3_0();
        addVersion9_2_0();
        addVersion9_1_0();
        addVersion9_0_0();
        addVersion8_0_0();
        addVersion7_7_8();
        addVersion7_7_3();
        addVersion7_7_2();
        addVersion7_6_7();
        addVersion7_6_6();
        addVersion7_6_2();
        addVersion7_5_1();
        addVersion7_4_0();
        addVersion7_3_1();
        addVersion7_1_0();
    }

    /**
     * Only appends at the end, with no check for null or for duplicates. An identical entry passed
     * twice is kept twice, as with the contra eForms section that appears under both 7.7.8 and
     * 7.6.7.
     */
    private static void addEntry(ChangeLogEntry entry) {
        ENTRIES.add(entry);
    }

    /**
     * Each addVersion method adds its header before its sections so the header precedes them in
     * the flat list. Here that puts the 9.4.8 header at index 0, its two sections at indexes 1 and
     * 2, and the 9.4.0 header at index 3. Sections are listed under a header in the order they are
     * added in the method.
     */
    private static void addVersion9_4_8() {
        // Header titles are plain text and nothing parses the version number, so the order comes
        // only from the static block, never from these strings.
        addEntry(createHeader("Version 9.4.8"));
        addEntry(createSection("Improvement", "Checklist Signatures", "Improved sync process for Checklist signatures."));
        addEntry(createSection("Improvement", "Superseded Images/Files", "Improved handling of images and files that have been superseded on the Snagmaster website."));
    }

    private static void addVersion9_4_0() {
        addEntry(createHeader("Version 9.4.0"));
        // The first argument becomes the section's type, and every call in this class passes
        // either "New feature" or "Improvement". It is free text, so any other string would be
        // accepted without complaint.
        addEntry(createSection("New feature", "Added read-only support to eForms for Subcontractor users", "Subcontractors will now have read-only access to eForms that have been assigned to them."));
        addEntry(createSection("New feature", "Video playback support", "Added support for playing video files that have been uploaded via the website."));
        addEntry(createSection("Improvement", "Plan Key", "The Plan Key now shows Snag Category details."));
        addEntry(createSection("Improvement", "Creating items from Registers", "When creating new items from a Register, the user is returned to the Register upon saving."));
    }

    private static void addVersion9_3_0() {
        addEntry(createHeader("Version 9.3.0"));
        // Titles and descriptions have no length limit and are not trimmed, so a long title like
        // this one is kept whole.
        addEntry(createSection("New feature", "Checklists : Ability to force user to take a mandatory photo depending on question response.", "Each question in a checklist can now be set to require the user to take a photo depending on their answer. The default setting is for a YES answer but a photo can be forced for any of the four question responses, either individually or a multiple e.g. force photo for a YES and also a NOT APPLICABLE response, or set a mandatory photo for any response."));
    }

    private static void addVersion9_2_0() {
        addEntry(createHeader("Version 9.2.0"));
        addEntry(createSection("New feature", "eForm Autosave", "Autosave functionality has been added for eForms"));
        addEntry(createSection("Improvement", "Inactive Projects", "Project list displays details of inactive projects"));
    }

    private static void addVersion9_1_0() {
        addEntry(createHeader("Version 9.1.0"));
        addEntry(createSection("Improvement", "Location Search", "BIM code now included in location search results"));
        // Descriptions are stored exactly as passed, so the leading space here and in the
        // re-authentication entry below stays part of the text.
        addEntry(createSection("Improvement", "Closed checklists shown with different colour", " to differentiate between locations with closed checklists and locked locations"));
        addEntry(createSection("New feature", "icon to show locked locations", "locked/unlocked status of locations now shown in title bar"));
        addEntry(createSection("New feature", "Auto logoff after 12 hours", " Users are now required to re-authenticate after 12 hours. Biometric authentication is supported."));
        addEntry(createSection("New feature", "Upload of diagnostic files", "Users can upload diagnostic files when support is required"));
    }

    private static void addVersion9_0_0() {
        addEntry(createHeader("Version 9.0.0"));
        addEntry(createSection("New feature", "Addition of What's New list", "You are reading it. Useful to see features added over time and as aide-memoir on functions available. Will be updated with each new release."));
        addEntry(createSection("New feature", "Map display of NCRs, Checklists and Forms", "A map display showing the GPS locations of any of these items is available for any plan view by tapping the compass icon. Individual items can be inspected and directions to the location obtained. GPS location and directions can also be inspected for individual items via the compass icon in the item record."));
        addEntry(createSection("New feature", "Ability to duplicate the details of a new snag in one or many new locations", "Useful for common issues that occur in a number of locations. When a new snag is created users are now presented with a Save & Copy option. When tapped the snag is duplicated and the user invited to select a new location. The new location can also be on another plan."));
        addEntry(createSection("New feature", "Ability to filter a plan to show only snag items that have been raised from a checklist", "Available via the Filters button. Operation is via a switch, same as Client Items Only filter."));
        addEntry(createSection("Improvement", "Checklist questions now display the date, time and ID of the last edit", "Useful for when multiple users are updating checklists (subcontractors and main-contractor users.)"));
        addEntry(createSection("New feature", "Ability to filter the plan list to show only plans with active items for the selected tab (To Fix / To Close / Checklist / NCR or Forms", "Useful on projects with a large number of plans, the plan list can be filtered to show only plans that have live items for whatever tab is selected e.g. to see the plans that have open Hot Works Permits, select that tab so that your working plan is set to show these. Then at the plan list set the Filter on Active Tab slider to on. The plan list will shrink to show only those plans with open Hot Works Permits and totals display reduces to show only the totals for that item. The feature works with all tabs and item types."));
        addEntry(createSection("New feature", "Ability to clone an existing eForm. A duplicate of the form is created but omitting date fields, photos, signatures and pinpoint location", "Ideal for repetitive forms like site diaries or permits to work, where the major details of the forms are the same each day for a period of time. When users select an existing form, the Copy option has its own icon on the redesigned top bar."));
        addEntry(createSection("Improvement", "Addition of Reset Password link on Sign In panel and addition of security message regarding veracity of person signing in", "Reset Password link in App is more convenient for users. Veracity message is a requirement for Apps used in secure and sensitive environments."));
    }

    private static void addVersion8_0_0() {
        addEntry(createHeader("Version 8.0.0"));
        addEntry(createSection("New feature", "Prompt for photo and comment on fix, close or sign-off", "Before a snag is marked fixed , closed or signed off the user is offered the chance to add a photo and/or comment before completing the operation. Note that for operations Mis-Issue and Reject, the user is presented the same screen but comment remains mandatory, as always."));
        addEntry(createSection("New feature", "Enhanced search feature", "The main search feature now offers an option to search on snag details or ID number. The search function is switchable to search either locations, or snag details."));
        addEntry(createSection("Improvement", "Plan tabs disabled for Checklists, Forms and NCRs according to project configuration settings", "When a project has Checklists, Forms or NCRs disabled the relevant plan tabs display a message advising this and are inactive."));
        addEntry(createSection("New feature", "Plan list totals boxes now only display totals for enabled features", "The plan list item totals will now only display for active features on the project e.g if Forms are disabled then the Forms total box will not be displayed. The same for Checklists."));
        addEntry(createSection("Improvement", "Filter indicator displayed with plan list", "The plan list will now displays any active filters"));
    }

    private static void addVersion7_7_8() {
        addEntry(createHeader("Version 7.7.8"));
        addEntry(createSection("New feature", "Local \"In-App\" storage of photo images extended to include NCRs, Forms and Checklists", "Photographs taken as part of NCRs, Forms or Checklists can optionally be stored locally within the App via the Settings menu. Other options include a filter to store all photos, or just the user's as well as download options for WifI only or Wifi & Cellular. A storage indicator displays available and used memory. Turning the feature off releases local memory if required."));
        addEntry(createSection("New feature", "Addition of contra feature to eforms.", "Support for Forms that have been configured in the portal as being \"contra-able\" e.g. Clean Up Notice. The \"contra\" slider is available at the bottom of the form to allow users to flag that this form can be contra'd to a subcontractor other than the one the Form is raised for."));
        addEntry(createSection("New feature", "When user contras a form, the receiving subcontractor defaults to that assigned to the form", "When the user slides the Contra switch to \"on\" in a form that has been configured to use the contra function, the subcontractor selection for the contra will set itself to the subcontractor that the form has assigned to e.g. for a CleanUp Notice."));
        addEntry(createSection("Improvement", "Plan pinpoints now remain solid at all zoom levels in pinpoint view", "When the plan view is set to pinpoint the pinpoints will remain solid at all zoom levels. Previously they would flip between solid and hollow and could be become lost on busy plans."));
        addEntry(createSection("New feature", "Ability to select multiple photos from image gallery.", "Select multiple photos from image gallery in single operation."));
        addEntry(createSection("New feature", "Support for 360 degree image format", "View 360 images in the new viewer"));
    }

    private static void addVersion7_7_3() {
        addEntry(createHeader("Version 7.7.3"));
        addEntry(createSection("Improvement", "Addition of checklist filter option on plan list", "The checklists displayed in the plan can now be filtered to display checklist with an unassigned subcontractor"));
        addEntry(createSection("Improvement", "Addition of checklist sort/group option on Checklist register", "The checklist register now contains the option to sort / group by subcontractor"));
        addEntry(createSection("New feature", "Auto-prompt of snag descriptions", "Users are offered a live, scrollable filter set of all live norbenix in the system based on what they have typed and the work-package of the snag they are entering."));
    }

    private static void addVersion7_7_2() {
        addEntry(createHeader("Version 7.7.2"));
        addEntry(createSection("New feature", "Ability for subcontractors to add/edit checklists", "Checklist can now be tied to a given workpackage. Any subcontractors assigned to that workpackage can create and complete that checklist. Subcontactors can only see own lists. Maincontractor sees all and can also create a list and allocate it to a subcontractor for completion."));
    }

    private static void addVersion7_6_7() {
        addEntry(createHeader("Version 7.6.7"));
        addEntry(createSection("New feature", "Grouped display of close proximity pinpoints", "To cater for occasions when individual pinpoints are extremely close or overlying, the pinpoint plan view will dynamically group and ungroup close proximity pinpoints according plan and pinpoint size."));
        addEntry(createSection("Improvement", "Ability to go straight to plan mode from mobile device", "Upon successfull login, device loads plan mode as default"));
        addEntry(createSection("New feature", "Addition of contra feature to eforms.", "Support for Forms that have been configured in the portal as being \"contra-able\" e.g. Clean Up Notice. The \"contra\" slider is available at the bottom of the form to allow users to flag that this form can be contra'd to a subcontractor other than the one the Form is raised for."));
        addEntry(createSection("New feature", "Ability to display supporting documents within checklists", "Supporting or Help documents that are added to a checklist configuration can be viewed as a Help Document when completing the checklist. All formats that can be viewed by iOS can be opened and viewed e.g. PDF, JPG, PNG, DOC, XLS, PPT."));
    }

    private static void addVersion7_6_6() {
        addEntry(createHeader("Version 7.6.6"));
        addEntry(createSection("Improvement", "Search bar for checklist and form registers", "Top level search bar for checklist and form registers"));
        addEntry(createSection("Improvement", "Addition of checklist filters option on Checklist tab", "The grouped list of checklists presented when tapping the Checklists tab now contains a Search field to speed up access to a given list."));
        addEntry(createSection("Improvement", "Addition of form filters option on Form tab", "The grouped list of forms presented when tapping the Forms tab now contains a Search field to speed up access to a given form."));
        addEntry(createSection("Improvement", "Plan tabs coloured by function", "The To Fix and To Close plan tabs have been coloured Orange and Green to match that of the headline status totals of the web portal and the Checklist and NCR/Forms tabs coloured Brown and Blue/Purple respectively."));
    }

    private static void addVersion7_6_2() {
        addEntry(createHeader("Version 7.6.2"));
        addEntry(createSection("New feature", "In-App local storage of images", "Snag photographs can now be stored locally within the App via the Settings menu. Options include filter to store all photos, or just the user's as well as download options for WifI only or Wifi & Cellular. A storage indicator displays available and used memory. Turning the feature off releases local memory if required."));
        addEntry(createSection("New feature", "Support for centrally configured enterprise eForms", "eforms can now be configured centrally allowing eforms to be used across different projects"));
    }

    private static void addVersion7_5_1() {
        addEntry(createHeader("Version 7.5.1"));
        addEntry(createSection("New feature", "Improved pinpointing functionality", "Pending items now displayed when plan is switched to pinpoint mode."));
        addEntry(createSection("Improvement", "General enhancements", "we made a number of improvements to make for a better user experience while using the app"));
    }

    private static void addVersion7_4_0() {
        addEntry(createHeader("Version 7.4.0"));
        addEntry(createSection("New feature", "Additional settings for pinpoint selection", "Mandatory pinpoints can now be configured in the project setting"));
        addEntry(createSection("Improvement", "Enhanced email address parsing", "Improvements on the handling of emails addresses entered by the user"));
        addEntry(createSection("Improvement", "Improved snag entry UI", "Changes to improve the visibility of the menu items, and to update the style of the toolbar"));
    }

    private static void addVersion7_3_1() {
        addEntry(createHeader("Version 7.3.1"));
        addEntry(createSection("New feature", "Additional NCR functionality", "A number of key features have been added to NCR's to improve there usefulness"));
        addEntry(createSection("New feature", "Secure PDF viewing", "Provides secure access to view pdf's"));
    }

    /**
     * Oldest release and called last, so its header and its single section are the final two
     * entries, at indexes 70 and 71.
     */
    private static void addVersion7_1_0() {
        addEntry(createHeader("Version 7.1.0"));
        addEntry(createSection("Improvement", "Enhanced syncronisation", "Speeded up synchronisation process to cater for projects operating large numbers."));
    }

    /**
     * Plain mutable holder, created with no arguments and then filled through setters. Every field
     * starts null and only the ones the factory methods below set get a value, so a header entry
     * keeps a null description.
     */
    public static class ChangeLogEntry {
        /**
         * Set to "header" or "section" by the factory methods; it tells release headers apart from
         * the notes under them.
         */
        private String kind;
        /**
         * Body text of a section; null for headers.
         */
        private String description;
        /**
         * Version text for headers, feature title for sections.
         */
        private String title;
        /**
         * Category of a section, such as "New feature"; headers leave it null.
         */
        private String type;
        public String getKind() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
        public String getType() {
            return kind;
        }


        public void setType(String type) {
            this.type = type;
        }
        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }
    }

    /**
     * Builds a release header. The version text, such as "Version 9.4.8", becomes the title, while
     * description and type stay null.
     */
    private static ChangeLogEntry createHeader(String title) {
        ChangeLogEntry changeLogEntry = new ChangeLogEntry();
        // "header" here and "section" in createSection are the only values kind is ever given in
        // this class.
        changeLogEntry.setKind("header");
        changeLogEntry.setTitle(title);
        return changeLogEntry;
    }

    /**
     * Builds one release-note line: the category goes to type, the header argument to title and
     * the text argument to description. No argument is checked, so null or empty strings are
     * stored as given.
     */
    private static ChangeLogEntry createSection(String type, String header, String text) {
        ChangeLogEntry changeLogEntry = new ChangeLogEntry();
        changeLogEntry.setKind("section");
        changeLogEntry.setType(type);
        changeLogEntry.setTitle(header);
        changeLogEntry.setDescription(text);
        return changeLogEntry;
    }
}
