package ncrform;

import android.location.Location;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;

import app.ncr2.Ncr;
import app.ncr2.NcrFile;
import app.ncr2.SyveLix;
import app.repository4.InspectionRepository;
import app.repository4.ItemRepository;
import app.repository4.SiteRepository;
import model2.CostCode;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;
import model2.Signee;
import model2.SnagLocation;
import repository2.ChecklistRepository;
import repository2.JobRepository;
import repository2.LocationRepository;
import repository2.ReportRepository;
import repository2.SnagRepository;

/**
 * Data for the add/edit NCR screen: the NCR itself, its files, and the project, plan, location,
 * manager, category and trade package lookups, each passed on to its repository.
 */
public class AddNcrViewModel extends ViewModel {

    private final String projectId;
    private final LocationRepository projectRepository;
    private final JobRepository planRepository;
    private final ReportRepository locationRepository;
    private final ChecklistRepository signeeRepository;
    private final SnagRepository tradePackageRepository;
    private final ItemRepository categoryRepository;
    private final InspectionRepository ncrRepository;
    private final SiteRepository fileRepository;

    public AddNcrViewModel(String projectId, LocationRepository projectRepository, JobRepository planRepository,
                           ReportRepository locationRepository, ChecklistRepository signeeRepository,
                           SnagRepository tradePackageRepository, ItemRepository categoryRepository,
                           InspectionRepository ncrRepository, SiteRepository fileRepository) {
        this.projectId = projectId;
        this.projectRepository = projectRepository;
        this.planRepository = planRepository;
        this.locationRepository = locationRepository;
        this.signeeRepository = signeeRepository;
        this.tradePackageRepository = tradePackageRepository;
        this.categoryRepository = categoryRepository;
        this.ncrRepository = ncrRepository;
        this.fileRepository = fileRepository;
    }

    public Project getProject(String projectId) {
        return projectRepository.getLocation(projectId);
    }

    /**
     * The project of this screen decides whether every NCR needs a plan pinpoint.
     */
    public boolean isPinpointRequired() {
        return getProject(projectId).isMandatoryPinpointNcrs();
    }

    public Ncr getNcr(String ncrId, String projectId) {
        return ncrRepository.getEntry(ncrId, projectId);
    }

    public void createNcr(String userName, String ncrId, String projectId, String title, Signee signee,
                          CostCode tradePackage, SnagLocation location, Location deviceLocation, String details,
                          SyveLix category, double percX, double percY, DrawingPlan floorplan, Date targetDate) {
        ncrRepository.insert(userName, ncrId, projectId, title, signee, tradePackage, location, deviceLocation,
                details, category, percX, percY, floorplan, targetDate);
    }

    public void updateNcr(String ncrId, String title, Signee signee, CostCode tradePackage, String details,
                          SyveLix category, double percX, double percY, String projectId, Date targetDate) {
        ncrRepository.update(ncrId, title, signee, tradePackage, details, category, percX, percY, projectId, targetDate);
    }

    public void deleteNcr(long rowId) {
        ncrRepository.delete(rowId);
    }

    public List<NcrFile> getFiles(String projectId, String ncrId) {
        return fileRepository.find(projectId, ncrId);
    }

    /**
     * Deletes the files (and their images) attached under this NCR id.
     */
    public void clearNcrFiles(String projectId, String ncrId) {
        fileRepository.delete(projectId, ncrId);
    }

    public DrawingPlan getFloorplan(String planId) {
        return planRepository.getJobByReference(planId);
    }

    /**
     * The downloaded image of a plan is found by the plan's download URL.
     */
    public DownloadedPlan getDownloadedPlan(String planId) {
        return planRepository.getJobAddress(getFloorplan(planId).getPlanDownloadUrl());
    }

    public SnagLocation findLocation(String projectId, String locationA, String locationB, String locationC,
                                     String locationD) {
        return locationRepository.getReport(projectId, locationA, locationB, locationC, locationD);
    }

    public Signee getSignee(String projectId, String signeeName) {
        return signeeRepository.getChecklist(projectId, signeeName);
    }

    public CostCode getTradePackage(String projectId, String tradePackageCode, String subcontractorCode) {
        return tradePackageRepository.getSnag(projectId, tradePackageCode, subcontractorCode);
    }

    public SyveLix getCategory(Long hubId, String categoryName) {
        return categoryRepository.findItem(hubId, categoryName);
    }

    public List<SyveLix> getCategories(Long hubId, String filter) {
        return categoryRepository.findItems(hubId, filter);
    }
}
