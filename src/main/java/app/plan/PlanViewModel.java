/*
 * Gives the plan screens their data access. Most public methods forward their arguments unchanged,
 * in the same order, to one injected repository and return its result. The four has...Filter
 * methods compute a boolean from their arguments alone. getProjectByCode, getLookupMap and
 * getCachedByKey query only while their cache field is null, so the first non-null result is
 * returned on later calls whatever argument is passed, for as long as this ViewModel lives.
 * Several repository and model types share a simple name across packages, and fully qualified
 * names show which one a field or return type uses.
 */
package app.plan;

import androidx.lifecycle.ViewModel;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistFilter;
import app.checklist.model.ChecklistItem;
import app.checklist.repository.ChecklistRepository;
import app.checklist2.Inspection;
import app.inspection.repository.AttachmentRepository;
import app.inspection.repository.FieldValueRepository;
import app.inspection.repository.SnagRepository;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;
import model2.WorkflowState;
import app.ncr2.Ncr;
import app.registry2.RegistryDefinition;
import app.repository4.InspectionRepository;
import app.repository3.RangeRepository;
import app.repository2.RepositoryProvider;
import repository.LookupRepository;
import repository.RecordRepository;
import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

class PlanViewModel extends ViewModel {

	/**
	 * Field names do not follow their types. This JobRepository serves getProjectByCode,
	 * getPhotoRows, getStatusRows, getAttachments and getDrawingAttachments.
	 */
	private final JobRepository snagRepository;

	private final LocationRepository projectRepository;

	/**
	 * This is the imported repository2.ReportRepository, read only by the two cached map lookups,
	 * getLookupMap and getCachedByKey.
	 */
	private final ReportRepository mapRepository;

	/**
	 * Filled from the constructor's repository5 parameter; it serves queryItemsPaged and
	 * getUserCounts.
	 */
	private final app.repository5.ReportRepository planRepository;

    /**
     * Filled from the constructor's repository3 parameter, even though its type is
     * InspectionRepository; it serves getTagCounts and getTagRows.
     */
    private final InspectionRepository reportRepository;

	/**
	 * Serves getItemCountsByStatus, getReportItems and getItemsGroupedByDrawing.
	 */
	private final app.repository.ReportRepository itemRepository;

	private final RecordRepository userRepository;

	private final LookupRepository matrixRepository;

	private final ChecklistRepository lookupRepository;

	private final SnagRepository photoRepository;

	/**
	 * Serves getFilteredItems and getSectionCounts.
	 */
	private final AttachmentRepository sectionRepository;

	private final RepositoryProvider tagRepository;

	/**
	 * Serves getStatusCounts and getCommentRows.
	 */
	private final app.repository3.ReportRepository statusRepository;

	private final app.repository3.LookupRepository drawingRepository;

	private final RangeRepository commentRepository;

	private final FieldValueRepository attachmentRepository;

	// Cached results to reduce DB reads
	private DownloadedPlan cachedProject;
	/**
	 * Overwritten on every loadSiteCache call, with null if the repository returns null.
	 */
	private Checklist cachedSite;

    /**
     * Filled once by getLookupMap; the drawing id of the first call that gets a non-null map
     * decides what it holds.
     */
    private Map<Long, SnagLocation> cacheById;

    /**
     * Filled once by getCachedByKey; the argument of the first call that gets a non-null map
     * decides what it holds.
     */
    private Map<String, SnagLocation> cacheByKey;

	/**
	 * Parameter order differs from field order: projectRepository comes before snagRepository, and
	 * repository5 and repository3 end up in planRepository and reportRepository. With sixteen
	 * arguments, this class cannot be built by the default no-argument ViewModel factory, so the
	 * caller needs a factory that supplies them.
	 */
	public PlanViewModel(LocationRepository projectRepository,
						 JobRepository snagRepository,
						 ReportRepository mapRepository,
						 app.repository5.ReportRepository repository5,
						 app.repository.ReportRepository itemRepository,
						 RecordRepository userRepository,
						 LookupRepository matrixRepository,
						 InspectionRepository repository3,
						 ChecklistRepository lookupRepository,
						 SnagRepository photoRepository,
						 AttachmentRepository sectionRepository,
						 RepositoryProvider tagRepository,
						 app.repository3.ReportRepository statusRepository,
						 app.repository3.LookupRepository drawingRepository,
						 RangeRepository commentRepository,
						 FieldValueRepository attachmentRepository) {
		this.projectRepository = projectRepository;
		this.snagRepository = snagRepository;
		this.mapRepository = mapRepository;
		this.planRepository = repository5;
		this.itemRepository = itemRepository;
		this.userRepository = userRepository;
		this.matrixRepository = matrixRepository;
		this.reportRepository = repository3;
		this.lookupRepository = lookupRepository;
		this.photoRepository = photoRepository;
		this.sectionRepository = sectionRepository;
		this.tagRepository = tagRepository;
		this.statusRepository = statusRepository;
		this.drawingRepository = drawingRepository;
		this.commentRepository = commentRepository;
		this.attachmentRepository = attachmentRepository;

		cachedProject = null;
		cachedSite = null;
	}

	public Project getProjectById(Long id) {
		return projectRepository.getLocationById(id);
	}

	/**
	 * The seven filter strings reach getAttachmentList in the order received, so swapping two of
	 * them here or at a call site still compiles but changes the query.
	 */
	public List<WelsaZa> getFilteredItems(String deleted, String sectionCodeState, String type, String name, String siteCodeState,
											   String recordStatus, String bespokeForm) {
		return sectionRepository.getAttachmentList(deleted, sectionCodeState, type, name, siteCodeState, recordStatus, bespokeForm);
	}

	public Map<Long, FieldLocation> getPhotoMarkers(String jobState) {
		return photoRepository.getNorbenixByKey(jobState);
	}

	public RegistryDefinition getSiteForCode(String filter) {
		return lookupRepository.parseFilter(filter);
	}

	public List<Snag> queryItemsPaged(String preferredOrderFieldSnag,
									  WorkflowState stateProjectWorkflowState,
									  String searchString,
									  String filter,
									  String address,
									  String locationCode,
									  String syncCode,
									  String locationState,
									  String drawingType,
									  String criteria,
									  String assignee,
									  String extraCriteria,
									  String moreCriteria,
									  boolean b,
									  boolean option,
									  String createdDateFrom,
									  Date fromDate,
									  Date toDate,
									  boolean b1,
									  boolean otherOption,
									  String field,
									  String after,
									  String first,
									  boolean b2,
									  boolean b3,
									  long number) {
		// All 26 arguments are passed by position, including the six booleans b, option, b1,
		// otherOption, b2 and b3. Reordering same-typed parameters compiles silently but alters
		// the query.
		return planRepository.loadDetailedRecords(preferredOrderFieldSnag,
									  stateProjectWorkflowState,
									  searchString,
									  filter,
									  address,
									  locationCode,
									  syncCode,
									  locationState,
									  drawingType,
									  criteria,
									  assignee,
									  extraCriteria,
									  moreCriteria,
									  b,
									  option,
									  createdDateFrom,
									  fromDate,
									  toDate,
									  b1,
									  otherOption,
									  field,
									  after,
									  first,
									  b2,
									  b3,
									  number);
	}

	/**
	 * jobState is used only on the call that fills the cache. For example, getProjectByCode("A")
	 * stores project A, and a later getProjectByCode("B") still returns A. If the repository
	 * returns null, nothing is kept and the next call queries again.
	 */
	public DownloadedPlan getProjectByCode(String jobState) {
        if (cachedProject == null) {
            cachedProject = snagRepository.getJobAddress(jobState);
        }
		return cachedProject;
	}

	public Map<Long, Integer> getItemCountsByStatus(long flag,
													String projectId,
													String searchString,
													ChecklistFilter state,
													ChecklistFilter lookup,
													ChecklistFilter onHoldState,
													String assignedToActive,
													boolean showOnHoldItems,
													String recordStatus,
													boolean showNew,
													String additional,
													long northern, String datePattern) {
		// The thirteen arguments, including the three ChecklistFilter values, go to queryCounts in
		// the same order.
		return itemRepository.queryCounts(flag, projectId, searchString, state, lookup, onHoldState, assignedToActive, showOnHoldItems, recordStatus, showNew, additional, northern, datePattern);
	}

	public Map<String, Integer> getStatusCounts(String type, String locationId,
												String selectedJobStateCode,
												String locationTagStateCode,
												String selectedTagStatusCode,
												String numberStateCode,
												String lookupStateCode) {
		return statusRepository.getSummaryCounts(type, locationId, selectedJobStateCode, locationTagStateCode, selectedTagStatusCode, numberStateCode, lookupStateCode);
	}

	public Map<Long, Integer> getTagCounts(String projectCode, String redTagTypeLookup,
										   String locationText,
										   String locationId,
										   String workflowStateCode,
										   String workflowState) {
        // Counts come from the InspectionRepository held in reportRepository, not from any of the
        // ReportRepository types.
        return reportRepository.getTotals(projectCode, redTagTypeLookup, locationText, locationId, workflowStateCode, workflowState);
	}

	public Map<String, Integer> getSectionCounts(String query,
												 String locationId,
												 String newWelsaZaCode,
												 String menuJobStateCode,
												 String selectedTagTypeCode,
												 String lookupTagStatusCode,
												 String newWelsaZaNumberCode){
		return sectionRepository.countAttachments(query, locationId, newWelsaZaCode, menuJobStateCode, selectedTagTypeCode, lookupTagStatusCode, newWelsaZaNumberCode);
	}

	public Map<Long, Integer> getUserCounts(String projectId, String showTimeString, WorkflowState state, String recordState, String filter, String label, String status, boolean showPageSwitch, String query, Date minDate, Date maxDate, boolean b, boolean b1, String locationCode, String address, boolean b2) {
		// Uses the same repository as queryItemsPaged; its sixteen arguments, four of them
		// booleans, are passed by position.
		return planRepository.countByGroup(projectId, showTimeString, state, recordState, filter, label, status, showPageSwitch, query, minDate, maxDate, b, b1, locationCode, address, b2);
	}

    /**
     * Returns values of type app.form3.WelsaZaField, not the app.model.WelsaZaField that
     * getDrawingTags returns.
     */
    public Map<Long, app.form3.WelsaZaField> getDrawingMap(String activeMenuStateSection, String menuStateSectionItem) {
		return commentRepository.findByRange(activeMenuStateSection, menuStateSectionItem);
	}

	public Map<Long, WelsaZaField> getDrawingTags(String mainMenuStateJobState, String menuStateJobNumberCode) {
		return attachmentRepository.getValuesByKey(mainMenuStateJobState, menuStateJobNumberCode);
	}

	/**
	 * Always queries; unlike the other cached lookups, it never answers from the field.
	 */
	public Checklist loadSiteCache(String userSortCode, long siteId) {
		cachedSite = userRepository.findRecord(userSortCode, siteId);
		return cachedSite;
	}

	public Map<Long, ChecklistItem> getUserMap(long id) {
		return matrixRepository.findItemsById(id);
	}

	public List<Inspection> getReportItems(String mainMenuStateJobState,
                                           String drawingMode,
                                           String drawingIdSelectedSiteCode,
                                           String typeSearch,
                                           String after,
                                           String siteCodeSiteId,
                                           String first,
                                           boolean resetJobStateListDetails,
                                           long b,
                                           String activeMenuStateSection,
                                           boolean nullDateTo,
                                           String activeMenuStateSectionItem,
                                           long id,
                                           String date) {
        // The fourteen arguments are forwarded in order, including the two long values b and id,
        // which are easy to swap.
        return itemRepository.queryRecords(mainMenuStateJobState, drawingMode, drawingIdSelectedSiteCode, typeSearch, after, siteCodeSiteId, first, resetJobStateListDetails, b, activeMenuStateSection, nullDateTo, activeMenuStateSectionItem, id, date);
	}

	/**
	 * For example, getLookupMap(5) followed by getLookupMap(7) returns the map loaded for 5 both
	 * times, once that map was non-null.
	 */
	public Map<Long, SnagLocation> getLookupMap(long selectedDrawingId) {
        if (cacheById == null) {
            cacheById = mapRepository.getReportsById(selectedDrawingId);
        }
        return cacheById;
	}

	public Map<Long, List<Inspection>> getItemsGroupedByDrawing(String mainMenuStateJobState,
																long siteId,
																String key,
																ChecklistFilter itemToReplace,
																ChecklistFilter filterToAppendTo,
                                                                ChecklistFilter whereToInsertItem,
																String filter,
																String name,
																boolean clearInput, String query, boolean b, String menuStateWorkflowState,
                                                                long b2, String siteCode) {
		// The three ChecklistFilter arguments share a type and are matched only by position.
		return itemRepository.queryGrouped(mainMenuStateJobState,
				siteId,
				key,
				itemToReplace,
				filterToAppendTo,
				whereToInsertItem,
				filter,
				name,
				clearInput, query, b, menuStateWorkflowState, b2, siteCode);
	}

	public List<Map<String, Object>> getPhotoRows(String pSQL,
												  WorkflowState ps,
												  String user,
												  String re,
												  String filedIds,
												  Date isDate,
												  Date to,
												  String filedSearch,
												  boolean isExclude,
												  boolean includeAggregationRow,
                                                  String heading,
												  String groupHdr,
												  boolean isAggregationOnly, long b) {
		// Uses searchJobs on the JobRepository; getStatusRows uses exportJobs on the same
		// repository.
		return snagRepository.searchJobs(pSQL,
				ps,
				user,
				re,
				filedIds,
				isDate,
				to,
				filedSearch,
				isExclude,
				includeAggregationRow, heading, groupHdr, isAggregationOnly, b);
	}

	/**
	 * Same signature as getDrawingAttachments, but this one calls getJobsForSite rather than
	 * getJobsForUser.
	 */
	public List<DrawingPlan> getAttachments(String strSearchString, String jobState) {
		return snagRepository.getJobsForSite(strSearchString, jobState);
	}
	public List<app.form3.WelsaZa> getCommentRows(String preferredOrderFieldScq,
													   String order,
													   String numberOrderField,
													   String cdSearchCode,
													   String drawingNumberSearchCode,
													   String ncrSearchCode,
													   String projectNumberSearchCode) {
		// Uses the same repository as getStatusCounts and returns app.form3.WelsaZa rows.
		return statusRepository.getRecordsByGroup(preferredOrderFieldScq, order, numberOrderField, cdSearchCode, drawingNumberSearchCode, ncrSearchCode, projectNumberSearchCode);
	}

	public Map<Long, app.form3.FieldLocation> getSectionMap(String query) {
		// Returns app.form3.FieldLocation values, a different type from the
		// app.model.FieldLocation that getPhotoMarkers returns.
		return drawingRepository.findByName(query);
	}

	public app.form2.ProjectForm getMatrixEntry(String nonCompliancesCode, String itemCode) {
		// Looks up one entry through the RepositoryProvider held in tagRepository, keyed by the
		// two codes.
		return tagRepository.getEntry(nonCompliancesCode, itemCode);
	}

	/**
	 * Same caching rule as getLookupMap: once a non-null map is stored, later values of northern
	 * are ignored.
	 */
	public Map<String, SnagLocation> getCachedByKey(long northern) {
        if (cacheByKey == null) {
            cacheByKey = mapRepository.getReportsByKey(northern);
        }
        return cacheByKey;
	}

	public List<Ncr> getTagRows(String preferredOrderFieldSnag,
								String cdSearchCode,
								String drawingNumberSearchCode,
								String locationSearchCode,
								String locationId,
								String ncrSearchCode,
								String before,
								String syncCodeWelsaZaOrder,
								String numberField,
								String drawingSearchIdId) {
		// The ten strings are forwarded in order to the InspectionRepository search.
		return reportRepository.search(preferredOrderFieldSnag,
				cdSearchCode,
				drawingNumberSearchCode,
				locationSearchCode,
				locationId,
				ncrSearchCode,
				before,
				syncCodeWelsaZaOrder,
				numberField,
				drawingSearchIdId);
	}

	public List<Map<String, Object>> getStatusRows(String orderFieldOther,
												   String hdfVals,
												   WorkflowState workflowStateNumber,
												   String groupCode,
												   String dateCode,
												   String syncCodeWelsaZaOrder,
												   Date jobDateMenuValues,
												   Date syncCodeSearchValues,
												   String ncrSearchCode,
												   boolean nullDateFrom,
												   boolean nullDateTo,
                                                   String heading, String groupHdr, boolean isAggregationOnly, long b) {
		// The fifteen arguments, including two Date values and three booleans, are forwarded by
		// position.
		return snagRepository.exportJobs(orderFieldOther,
				hdfVals,
				workflowStateNumber,
				groupCode,
				dateCode,
				syncCodeWelsaZaOrder,
				jobDateMenuValues,
				syncCodeSearchValues,
				ncrSearchCode,
				nullDateFrom,
				nullDateTo, heading, groupHdr, isAggregationOnly, b);
	}

	public List<DrawingPlan> getDrawingAttachments(String strSearchString, String jobState) {
		// Same signature as getAttachments, but this one calls getJobsForUser rather than
		// getJobsForSite.
		return snagRepository.getJobsForUser(strSearchString, jobState);
	}

	public boolean hasAnyFilter(String itemStatusSearchValues,
								boolean hasHDFSearch,
								String ncrSearchCode,
								boolean hdfStatus,
								String jobNo) {
		// Any non-null string counts as set, the empty string included. With all strings null and
		// both flags false, the result is false; passing itemStatusSearchValues as "" makes it
		// true.
		return itemStatusSearchValues != null || hasHDFSearch || ncrSearchCode != null || hdfStatus || jobNo != null;
	}

	public boolean hasTextFilter(String ncrSearchCode, String jobNo, String cdSearchCode, String drawingNumberSearchCode) {
		// True as soon as one of the four codes is non-null; the order of the checks does not
		// change the result.
		return ncrSearchCode != null || jobNo != null || cdSearchCode != null || drawingNumberSearchCode != null;
	}

	public boolean hasTextFilterSimple(String jobNo, String jobSearch, String contractorNo) {
		// True as soon as one of the three strings is non-null.
		return jobNo != null || jobSearch != null || contractorNo != null;
	}

    public boolean hasNonDefaultFilter(boolean mode,
                                       String itemStatusSearchValues,
                                       String cdSearchCode,
                                       String siteIdSearchCode,
                                       String jobTypeSearchCode,
                                       String ncrSearchCode,
                                       int ncrAgeValues,
                                       int nctageValues,
                                       boolean bimsUser) {
		// The two ages count as unchanged only at exactly -20 and 20. With mode false, all strings
		// null, ages -20 and 20 and bimsUser false, the result is false; an ncrAgeValues of -19
		// alone makes it true.
		return mode ||
				itemStatusSearchValues != null ||
				cdSearchCode != null ||
				siteIdSearchCode != null ||
				jobTypeSearchCode != null ||
				ncrSearchCode != null ||
                ncrAgeValues != -20 ||
                nctageValues != 20 ||
				bimsUser;
	}
}
