/*
 * Gathers report queries over forms, snags and trade packages into one object backed by the
 * RegistryDatabase passed in. getInstance returns one shared instance built on the first call and
 * logs each request through CrashReporter; later calls return it and ignore their arguments. Every
 * query method passes its arguments through to one database method unchanged and returns its
 * result as is, so argument order must match the database method.
 */
package app.repository3;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.form3.WelsaZa;
import app.util.CrashReporter;

public class ReportRepository {
    private static final String TAG = ReportRepository.class.getSimpleName();
    private static final Object lock = new Object();
    private static ReportRepository instance;
    private final RegistryDatabase api;

    public ReportRepository(AppExecutors executors, RegistryDatabase api) {
        this.api = api;
    }

    public static ReportRepository getInstance(AppExecutors executors, RegistryDatabase api) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        // Only a call that finds instance null builds a repository; later calls get the stored
        // one.
        if (instance == null) {
            synchronized (lock) {
                instance = new ReportRepository(executors, api);
                CrashReporter.logEvent(TAG,"Made new repository");
            }
        }
        return instance;
    }

    public Map<String, Integer> getSummaryCounts(String formName, String fieldName, String opsTmpl, String valueMin, String valueMax, String valueProject, String valueState) {
        // Returns snag counts per location for the form, field, template, range, project and
        // state.
        return api.getLocationSnagCounts(formName, fieldName, opsTmpl, valueMin, valueMax, valueProject, valueState);
    }

    public List<Map<String, Object>> getAll() {
        return api.getDalroTraCounts();
    }

    public List<Map<String, Object>> searchRecords(String formName, String signeeName, String valueState, String opsTmpl, String valueMin, String valueMax) {
        // Counts forms per signee for the given form, state, template and value range.
        return api.countHubFormsBySignee(formName, signeeName, valueState, opsTmpl, valueMin, valueMax);
    }

    public List<WelsaZa> getRecordsByGroup(String formName, String signeeName, String valueState, String filterProject, String filterState, String filterLocations, String dateFormatter) {
        // Finds forms for the signee and state, narrowed by project, state and location filters.
        return api.findDalroTraForms(formName, signeeName, valueState, filterProject, filterState, filterLocations, dateFormatter);
    }

    public List<List<Bundle>> getGroupedRecords(String optionsFormName, String selectedField, String selectedId, String selectedState, String selectedOrgBool) {
        // Returns trade-package groups as nested lists of Bundles.
        return api.getTradePackageGroups(optionsFormName, selectedField, selectedId, selectedState, selectedOrgBool);
    }

    public List<Map<String, Object>> getFilteredRecords(String formName, String fieldName, String valueProject, String valueState, String valueMin, String valueMax) {
        // Returns snag counts by state for the form, field, project and range.
        return api.getSnagCountsByState(formName, fieldName, valueProject, valueState, valueMin, valueMax);
    }

    public Map<String, List<WelsaZa>> getGroupMap(String value) {
        // Returns pending forms grouped by location for the given value.
        return api.getPendingFormsByLocation(value);
    }
}
