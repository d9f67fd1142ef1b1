package app.checklist.repository;

import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.concurrent.AppExecutors;
import app.registry.RegistryItem;
import app.registry2.RegistryDefinition;

import app.util.CrashReporter;

/**
 * This manages Registrys.
 */
public class ChecklistRepository {

	private static final String TAG = "a";

	// For Singleton instantiation
	private static final Object LOCK = new Object();

	private static ChecklistRepository instance;

	/**
	 * All data calls delegate straight to this database; the class holds no other state.
	 */
	private final RegistryDatabase database;

	/**
	 * This is the constructor; the executors are not used.
	 * @param executors
	 * @param db
	 */
	public ChecklistRepository(AppExecutors executors, RegistryDatabase db) {
		this.database = db;
	}

	/**
	 * This is the access to the singleton.
	 * @param executors
	 * @param db
	 */
	public static ChecklistRepository getInstance(
			AppExecutors executors,
			RegistryDatabase db) {
		CrashReporter.logEvent(TAG, "Getting the repository");
		// The null check sits outside the lock and is not repeated inside it, so two threads that
		// both see null can each build an instance and the last write wins.
		if (instance == null) {
			synchronized (LOCK) {
				instance = new ChecklistRepository(executors, db);
				CrashReporter.logEvent(TAG, "Made new repository");
			}
		}
		return instance;
	}

	// Data methods

	/**
	 * This gets the location counts for the given type and category,
	 * @param typeCode
	 * @param categoryCode
	 * @return
	 */
	public Map<Long,Integer> getItemCounts(String typeCode, String categoryCode) {
		Map<Long, Integer> result = database.countRegistryLocations(typeCode, categoryCode);
		return result;
	}
	
	/**
	 * This gets the filter for the given type and building config.
	 * @param typeCode
	 * @param buildingConfigOrNull
	 * @return
	 */
	public RegistryDefinition getFilter(String typeCode, String buildingConfigOrNull) {
		RegistryDefinition result = database.getRegistry(typeCode, buildingConfigOrNull);
		return result;
	}
	
	/**
	 * This gets a list of registrys matching the search text and type.
	 * @param text Text to find in info fields
	 * @param typeCode Type to filter on
	 * @return List of matching properties info
	 */
	public List<RegistryItem> getChecklistSummaries(String text, String typeCode) {
		List<RegistryItem> result = database.searchRegistries(text, typeCode);
		return result;
	}

	/**
	 * This gets a list of registrys matching the search text and type.
	 * @param text Text to find in info fields
	 * @param typeCode Type to filter on
	 * @return List of matching properties info
	 */
	public List<RegistryItem> getFilteredSummaries(String text, String typeCode,  String filterArgs) {
		List<RegistryItem> result = database.searchRegistries(text, typeCode, filterArgs);
		return result;
	}

	/**
	 * This looks up the registry for the given registry id, or returns null when none is given.
	 * @param data Registry id
	 * @return
	 */
	public RegistryDefinition parseFilter(String data) {
		RegistryDefinition result = null;
		if (data != null) {
			result = database.getRegistryByRegistryId(data);
		}
		return result;
	}

	/**
	 * This gets a list of registrys in the given group and sorts under the
	 * given field.
	 * @param group Group to find registrys in
	 * @param orderField Field to sort by
	 * @return List of matching properties info
	 */
	public List<RegistryItem> getSummariesForGroup(String group, String orderField) {
		List<RegistryItem> result = database.getSortedRegistries(group, orderField);
		return result;
	}


}
