/*
 * Wraps a RegistryDatabase as a process-wide instance and exposes seven lookups. Each forwards its
 * arguments unchanged, in the same order, to one database method and returns that method's result
 * as is. Nothing is cached or converted here, so the meaning and order of the string parameters
 * are set entirely by the database methods they map to, such as countFormLocations or
 * findRegistryForms.
 */
package app.inspection.repository;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import app.concurrent.AppExecutors;
import app.database.RegistryDatabase;
import app.model.WelsaZa;
import app.util.CrashReporter;

public class AttachmentRepository {
    private static final String TAG = "e";
    private static AttachmentRepository instance;
    private static final Object LOCK = new Object();
    private final RegistryDatabase repository;

    public AttachmentRepository(AppExecutors executor, RegistryDatabase database) {
        this.repository = database;
    }

    /**
     * The first completed call fixes the instance, and later calls return it and ignore their
     * executor and database.
     */
    public static AttachmentRepository getInstance(AppExecutors executor, RegistryDatabase database) {
        CrashReporter.logEvent(TAG, "Getting the repository");
        if (instance == null) {
            synchronized (LOCK) {
                instance = new AttachmentRepository(executor, database);
                CrashReporter.logEvent(TAG, "Made new repository");
            }
        }
        return instance;
    }

    /**
     * Positional pass-through: all seven parameters are plain Strings, so swapping two of them
     * changes the database query silently.
     */
    public Map<String, Integer> countAttachments(String s, String s2, String s3, String s4, String s5, String s6, String s7) {
        return this.repository.countFormLocations(s, s2, s3, s4, s5, s6, s7);
    }

    public List<Map<String, Object>> getAttachmentRecords() {
        return this.repository.getRegistryUploadCounts();
    }

    public Map<String, List<WelsaZa>> getAttachmentsByGroup(String str) {
        return this.repository.loadRegistryFormsByLocation(str);
    }

    public List<Map<String, Object>> getAttachmentDetails(String s, String s2, String s3, String s4, String s5, String s6) {
        return this.repository.getSigneeCounts(s, s2, s3, s4, s5, s6);
    }

    public List<WelsaZa> getAttachmentList(String s, String s2, String s3, String s4, String s5, String s6, String s7) {
        return this.repository.findRegistryForms(s, s2, s3, s4, s5, s6, s7);
    }

    /**
     * Returns what getTradePackageSummary builds, a list of Bundle groups.
     */
    public List<List<Bundle>> getSignatureGroups(String s, String s2, String s3, String s4, String s5) {
        return this.repository.getTradePackageSummary(s, s2, s3, s4, s5);
    }

    public List<Map<String, Object>> getAttachmentSummaries(String s, String s2, String s3, String s4, String s5, String s6) {
        return this.repository.countRegistryFormsByStatus(s, s2, s3, s4, s5, s6);
    }
}
