/*
 * Gives callers one shared object through which NCR item rows are inserted, updated, deleted,
 * counted, searched and summarised. Every method passes its arguments unchanged, in the same
 * order, to the matching RegistryDatabase method and returns that method's result as it is.
 * getInstance creates the single instance on first use and returns it from then on, so the
 * database handed in on the first call is the one all later callers share.
 */
package app.repository4;

import android.location.Location;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.ncr2.Ncr;
import app.ncr2.SyveLix;
import app.util.CrashReporter;
import model2.CostCode;
import model2.DrawingPlan;
import model2.Signee;
import model2.SnagLocation;

public class InspectionRepository {

    /**
     * Set on the first getInstance call and never cleared here, so it lives as long as the class
     * stays loaded.
     */
    private static InspectionRepository instance;
    private static final String TAG = "d";

    private final RegistryDatabase database;
    private static final Object lock = new Object();

    public InspectionRepository(AppExecutors executors, RegistryDatabase database) {
        this.database = database;
    }

    /**
     * Logs every call, then builds a repository only while instance is null; once it is set, later
     * calls get the same object and their executors and database arguments have no effect.
     */
    public static InspectionRepository getInstance(AppExecutors executors, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (lock) {
                instance = new InspectionRepository(executors, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Both the Location object and the separate latitude and longitude values are passed through,
     * together with the CostCode, SnagLocation and DrawingPlan objects, with nothing checked or
     * converted on the way.
     */
    public void insert(String ncrReference, String projectId, String recorder, String description, Signee signee, CostCode externalLocation, SnagLocation internalLocation,
                       Location location, String repairMethod, SyveLix netcall, double latitude, double longitude, DrawingPlan plan, Date date) {
        database.insertNcrItem(ncrReference, projectId, recorder, description, signee,
                externalLocation, internalLocation, location, repairMethod, netcall, latitude, longitude, plan, date);
    }

    /**
     * The five filter strings reach the database in the order received, and the map is returned
     * just as the database produces it.
     */
    public Map<Long, Integer> getTotals(String projectId, String externalLocation, String repairMethod, String internalLocation, String subcategory, String status) {
        return database.countNcrItemsByLocation(projectId, externalLocation, repairMethod, internalLocation, subcategory, status);
    }

    public int count() {
        return database.getNcrItemsToUploadCount();
    }

    public void delete(long id) {
        database.deleteNcrItem(id);
    }

    /**
     * All ten filters, including the two date range strings, go straight through, so how null or
     * empty filters narrow the result is decided entirely by the database query.
     */
    public List<Ncr> search(String ncrReference, String projectId, String externalLocation, String internalLocation, String repairMethod,
                            String status, String subcategory, String dateFrom, String dateTo, String recorder) {
        return database.getNcrItems(ncrReference, projectId, externalLocation, internalLocation, repairMethod,
                status, subcategory, dateFrom, dateTo, recorder);
    }

    public List<Map<String, Object>> getReport(String projectId, String reference, String signee, String dateFrom, String dateTo) {
        return database.queryOriginatorCounts(projectId, reference, signee, dateFrom, dateTo);
    }

    public List<Map<String, Object>> getSummary(String projectId, String externalLocation, String internalLocation, String repairMethod, String status) {
        return database.countNcrItemsByStatus(projectId, externalLocation, internalLocation, repairMethod, status);
    }

    public Ncr getEntry(String reference, String orderBy) {
        return database.findNcrItem(reference, orderBy);
    }

    public Map<String, List<Ncr>> getGroups() {
        return database.getNcrItemsByLocation();
    }

    /**
     * Unlike insert, this takes the internal location as a plain String and passes no DrawingPlan,
     * Location or project id.
     */
    public void update(String ncrReference, String recorder, Signee signee, CostCode externalLocation, String internalLocation, SyveLix netcall,
                       double latitude, double longitude, String repairMethod, Date date) {
        database.updateNcrItem(ncrReference, recorder, signee, externalLocation, internalLocation, netcall, latitude, longitude, repairMethod, date);
    }
}
