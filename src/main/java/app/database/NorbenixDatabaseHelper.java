/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper, reached
 * through one shared instance from getInstance. On a fresh file, onCreate builds every table at
 * the current schema in one pass. On an older file, onUpgrade walks each version step from
 * oldVersion + 1 up to newVersion and applies that step's new tables, added columns, default
 * values and data rewrites. Several steps call the private helpers, which read rows through Cursor
 * loops, rebuild links between checklist rows, move or reset per-project sync times held in
 * AppPreferences and SessionPreferences, or delete uploaded form records. A failing step is logged
 * to CrashReporter and Firebase Crashlytics and ends the upgrade with an exception.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;

import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.checklist2.InspectionComment;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.util.CrashReporter;
import app.util.FileUtils;

import model2.Project;

/**
 * SQLiteOpenHelper calls onCreate and onUpgrade itself the first time a readable or writable
 * database is requested; this class never calls them directly. The stored Context serves both the
 * open helper and the preference and file helpers that the upgrade steps use.
 */
public class NorbenixDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Application context taken from getInstance. AppPreferences, SessionPreferences and FileUtils
	 * are built from it inside upgrade steps, so it has to stay valid for as long as the helper
	 * does.
	 */
	private final Context context;

	/**
	 * Single shared helper, created on the first getInstance call and reused afterwards, so every
	 * caller works through the same SQLiteOpenHelper and the database it keeps open.
	 */
	private static NorbenixDatabaseHelper sInstance;
    /**
     * Builds the helper lazily from the application context, so passing an Activity does not keep
     * that Activity alive. Once the helper exists, later calls return the same object and ignore
     * their context argument.
     */
    public static NorbenixDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NorbenixDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

	/**
	 * Private, so instances only come from getInstance.
	 */
	private NorbenixDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 34 with the version stored in the file. A file with no
        // schema gets onCreate, and an older file gets onUpgrade with newVersion 34. Raising the
        // number means adding a matching case to onUpgrade and giving onCreate the same final
        // schema.
        super(context, "norbenix.db", null, 34);
        this.context = context;
    }

	/**
	 * Turns the six signature slots held as columns on each ChecklistConfig row into separate
	 * ChecklistSignatureConfig rows, one per enabled slot, linked to the config's checklistId
	 * through the checklist column. Disabled slots produce no row, and mandatory and alias stay
	 * unset. Example: a config with checklistId 12 where only slots 1 and 3 are enabled gives two
	 * rows, with signatureNumber 1 and 3, each carrying its own declaration text. A second call
	 * would insert the same rows again; only step 15 calls it.
	 */
	private void migrateChecklistSignatures(SQLiteDatabase db) {
		// No selection is given, so every ChecklistConfig row is visited whatever its ACTIVE
		// value.
		Cursor cursor = db.query("ChecklistConfig", Checklist.COLUMNS, null, null, null, null, null, null);
		if (cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the while
			// test ends at once and nothing is inserted.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Checklist checklist = new Checklist(cursor);
				if(checklist.isSignEnabled1()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 1);
					// enabled is written from the same flag that passed the test, so every
					// inserted row stores enabled as true.
					values.put("enabled", checklist.isSignEnabled1());
					values.put("declaration", checklist.getSignDec1());
					values.put("checklist", checklist.getChecklistId());
					// SQLiteDatabase.insert reports an error by returning -1 rather than throwing,
					// so one failed slot does not stop the loop or the upgrade step.
					db.insert("ChecklistSignatureConfig", null, values);
				}

				// Slots 2 to 6 repeat the slot 1 pattern, each with its own getter pair and its
				// number written as a literal.
				if(checklist.isSignEnabled2()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 2);
					values.put("enabled", checklist.isSignEnabled2());
					values.put("declaration", checklist.getSignDec2());
					values.put("checklist", checklist.getChecklistId());
					db.insert("ChecklistSignatureConfig", null, values);
				}

				if(checklist.isSignEnabled3()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 3);
					values.put("enabled", checklist.isSignEnabled3());
					values.put("declaration", checklist.getSignDec3());
					values.put("checklist", checklist.getChecklistId());
					db.insert("ChecklistSignatureConfig", null, values);
				}

				if(checklist.isSignEnabled4()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 4);
					values.put("enabled", checklist.isSignEnabled4());
					values.put("declaration", checklist.getSignDec4());
					values.put("checklist", checklist.getChecklistId());
					db.insert("ChecklistSignatureConfig", null, values);
				}

				if(checklist.isSignEnabled5()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 5);
					values.put("enabled", checklist.isSignEnabled5());
					values.put("declaration", checklist.getSignDec5());
					values.put("checklist", checklist.getChecklistId());
					db.insert("ChecklistSignatureConfig", null, values);
				}

				if(checklist.isSignEnabled6()){
					ContentValues values = new ContentValues();
					values.put("signatureNumber", 6);
					values.put("enabled", checklist.isSignEnabled6());
					values.put("declaration", checklist.getSignDec6());
					values.put("checklist", checklist.getChecklistId());
					db.insert("ChecklistSignatureConfig", null, values);
				}
				// Advance only after all six slots of the current config have been handled.
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * Fills projectId, inspectionDataId and inspectionsItemId on existing ChecklistFile and
	 * ChecklistComment rows from the Checklist and ChecklistItem rows they point to. It first
	 * loads every Checklist row into a map keyed by _id and every ChecklistItem into a map keyed
	 * by id, then walks files and comments and updates each one whose parent it can find. Rows
	 * whose parent cannot be found keep their old values. It relies on the columns added in step
	 * 22, or created with them in step 11.
	 */
	private void relinkChecklistAttachments(SQLiteDatabase db) {
		// Maps a Checklist _id to an Inspection holding only rowId, projectId and checklistId.
		// Files and comments are matched against the _id key, not against checklistId.
		Map<Long, Inspection> visualIdToInspectionMap = new HashMap<>();
		Cursor cursor = db.query("Checklist", new String[]{"_id", "projectId", "checklistId"}, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Inspection inspection = new Inspection();
				inspection.setRowId(cursor.getLong(0));
				inspection.setProjectId(cursor.getString(1));
				// The Checklist checklistId column becomes the data id that is later written into
				// inspectionDataId. In step 25, markUnuploadedChecklists has already renumbered it
				// on rows not yet uploaded.
				inspection.setChecklistDataId(cursor.getLong(2));
				visualIdToInspectionMap.put(inspection.getRowId(), inspection);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// Answers keyed by ChecklistItem id let an attachment or comment that points at an item,
		// rather than at a whole checklist, reach its checklist.
		Map<Long, ChecklistAnswer> answers = new HashMap<>();
		cursor = db.query("ChecklistItem", ChecklistAnswer.columnNames, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ChecklistAnswer checklistAnswer = new ChecklistAnswer(cursor);
				answers.put(checklistAnswer.getId(), checklistAnswer);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// Only the id and the two parent columns are read, since only they decide the update.
		cursor = db.query("ChecklistFile", new String[]{"_id", "checklistId", "checklistItemId"}, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Created empty for each row and filled only when a parent is found. The size test
				// below then skips rows that gained nothing.
				ContentValues values = new ContentValues();
				ChecklistAttachment checklistAttachment = new ChecklistAttachment();
				checklistAttachment.setId(cursor.getLong(0));
				checklistAttachment.setChecklistId(cursor.getLong(1));
				checklistAttachment.setChecklistItemId(cursor.getLong(2));

				// A positive checklistId takes priority. The file hangs directly off a checklist
				// and inspectionsItemId is left untouched. Any other value falls through to the
				// item branch.
				if (checklistAttachment.getChecklistId() > 0) {
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null) {
						values.put("projectId", inspection.getProjectId());
						values.put("inspectionDataId", inspection.getChecklistDataId());
					}

				} else if (checklistAttachment.getChecklistItemId() > 0 && answers.get(checklistAttachment.getChecklistItemId()) != null) {
					// Item branch: the answer's checklistId gives the checklist, and its
					// checklistItemConfigId becomes inspectionsItemId. Example: a file with
					// checklistId 0 and checklistItemId 7, answer 7 with checklistId 3 and config
					// id 40, and Checklist row 3 with projectId P1 and checklistId 900. The update
					// writes P1, 900 and 40.
					ChecklistAnswer checklistAnswer = answers.get(checklistAttachment.getChecklistItemId());
					Inspection inspection = visualIdToInspectionMap.get(checklistAnswer.getChecklistId());
					if (inspection != null) {
						values.put("projectId", inspection.getProjectId());
						values.put("inspectionDataId", inspection.getChecklistDataId());
					}
					// Written even when the checklist lookup fails. Such a row gets
					// inspectionsItemId but keeps its old projectId and inspectionDataId.
					values.put("inspectionsItemId", checklistAnswer.getChecklistItemConfigId());
				}

				// Rows with no usable parent end with empty values and are left out of the update.
				if (values.size() > 0) {
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});
				}

				cursor.moveToNext();
			}
			cursor.close();
		}

		// Comments go through the same two branches as files. Here the whole row is read through
		// InspectionComment.COLUMNS, and the update targets the comment's row id.
		cursor = db.query("ChecklistComment", InspectionComment.COLUMNS, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ContentValues values = new ContentValues();
				InspectionComment checklistComment = new InspectionComment(cursor);

				if (checklistComment.getChecklistId() > 0) {
					Inspection inspection = visualIdToInspectionMap.get(checklistComment.getChecklistId());
					if (inspection != null) {
						values.put("projectId", inspection.getProjectId());
						values.put("inspectionDataId", inspection.getChecklistDataId());
					}
				} else if (checklistComment.getChecklistItemId() > 0 && answers.get(checklistComment.getChecklistItemId()) != null) {
					ChecklistAnswer checklistAnswer = answers.get(checklistComment.getChecklistItemId());
					Inspection inspection = visualIdToInspectionMap.get(checklistAnswer.getChecklistId());
					if (inspection != null) {
						values.put("projectId", inspection.getProjectId());
						values.put("inspectionDataId", inspection.getChecklistDataId());
					}
					values.put("inspectionsItemId", checklistAnswer.getChecklistItemConfigId());
				}

				if (values.size() > 0) {
					db.update("ChecklistComment", values, "_id = ?", new String[]{String.valueOf(checklistComment.getRowId())});
				}

				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * Gives every Checklist row not yet uploaded a new checklistId counting up from the current time
	 * in milliseconds, so each row gets a different value.
	 */
	private void markUnuploadedChecklists(SQLiteDatabase db){
		// Only rows whose hasBeenUploaded is exactly 0 match. A NULL in that column never equals
		// '0', so such rows keep their checklistId.
		Cursor cursor = db.query("Checklist", new String[]{"_id"}, "hasBeenUploaded = ?", new String[]{"0"}, null, null, null, null);
		// Example: if currentTimeMillis returns 5000 and three rows match, they receive 5000, 5001
		// and 5002 in cursor order.
		long nextChecklistId = System.currentTimeMillis();
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ContentValues values = new ContentValues();
				// The Inspection only carries the row id into the update's where argument.
				Inspection inspection = new Inspection();
				inspection.setRowId(cursor.getLong(0));
				// Post-increment writes the current value and leaves the next row one higher.
				values.put("checklistId", nextChecklistId++);
				if (values.size() > 0) {
					db.update("Checklist", values, "_id = ?", new String[]{String.valueOf(inspection.getRowId())});
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * Rewrites signature attachments in ChecklistFile from the old encoding, where file types 2 to
	 * 7 each meant one signature slot, to type 2 plus a signatureNumber from 1 to 6. It also
	 * copies the signer's name from the matching signature name column of the parent Checklist
	 * row. Type t maps to signature t - 1: type 5 becomes type 2 with signatureNumber 4 and
	 * signature4Name. Other types are left unchanged. After one pass every former signature row
	 * has type 2, so a second pass would give all of them signatureNumber 1; only step 15 calls
	 * it.
	 */
	private void migrateFileSignatureNames(SQLiteDatabase db) {
		Map<Long, Inspection> visualIdToInspectionMap = new HashMap<>();
		// Full Inspection rows are read here, unlike in relinkChecklistAttachments, because the
		// six signature names come from them.
		Cursor cursor = db.query("Checklist", Inspection.COLUMNS, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Inspection inspection = new Inspection(cursor);
				visualIdToInspectionMap.put(inspection.getRowId(), inspection);
				cursor.moveToNext();
			}
			cursor.close();
		}
		cursor = db.query("ChecklistFile", new String[]{"_id", "checklistId", "checklistFileType"}, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ChecklistAttachment checklistAttachment = new ChecklistAttachment();
				checklistAttachment.setId(cursor.getLong(0));
				checklistAttachment.setChecklistId(cursor.getLong(1));
				checklistAttachment.setChecklistFileType(cursor.getLong(2));

				// The branches test the old type read from the cursor, not the value written back,
				// so each row is rewritten at most once per call.
				if (checklistAttachment.getChecklistFileType() == 2) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 1);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					// A missing parent or a null name leaves signatureName unset, but the type and
					// signature number are still rewritten.
					if (inspection != null && inspection.getSignature1Name() != null) {
						values.put("signatureName", inspection.getSignature1Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});
				}else if (checklistAttachment.getChecklistFileType() == 3) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 2);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null && inspection.getSignature2Name() != null) {
						values.put("signatureName", inspection.getSignature2Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});

				}else if (checklistAttachment.getChecklistFileType() == 4) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 3);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null && inspection.getSignature3Name() != null) {
						values.put("signatureName", inspection.getSignature3Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});

				}else if (checklistAttachment.getChecklistFileType() == 5) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 4);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null && inspection.getSignature4Name() != null) {
						values.put("signatureName", inspection.getSignature4Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});

				}else if (checklistAttachment.getChecklistFileType() == 6) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 5);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null && inspection.getSignature5Name() != null) {
						values.put("signatureName", inspection.getSignature5Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});

				}else if (checklistAttachment.getChecklistFileType() == 7) {
					ContentValues values = new ContentValues();
					values.put("checklistFileType", 2);
					values.put("signatureNumber", 6);
					Inspection inspection = visualIdToInspectionMap.get(checklistAttachment.getChecklistId());
					if (inspection != null && inspection.getSignature6Name() != null) {
						values.put("signatureName", inspection.getSignature6Name());
					}
					db.update("ChecklistFile", values, "_id = ?", new String[]{String.valueOf(checklistAttachment.getId())});
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * Moves each project's last full sync time from SessionPreferences into AppPreferences and
	 * then clears the session value. Project ids are first collected from the Project table into a
	 * list, and the cursor is closed before any preference work starts. Example: project P1 with a
	 * session value of 5000 ms ends with 5000 stored in AppPreferences and its session value
	 * cleared. An empty Project table changes nothing.
	 */
	private void updateProjectSyncDates(SQLiteDatabase db) {
		AppPreferences appPreferences = new AppPreferences(context);
		SessionPreferences sessionPreferences = new SessionPreferences(context);

		List<Project> projects = new ArrayList<>();
		// Only projectID is read. SQLite column names are case-insensitive, so this also matches a
		// column spelled projectId.
		Cursor cursor = db.query("Project", new String[]{"projectID"}, null, null, null, null, null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Project project = new Project();
			project.setProjectId(cursor.getString(0));
			projects.add(project);
			cursor.moveToNext();
		}
		cursor.close();

		for (Project project:projects){
			// getTime turns the stored Date into epoch milliseconds, the form this setter takes.
			long time = sessionPreferences.getLastFullSyncedSince(project.getProjectId()).getTime();
			appPreferences.setLastFullSyncedSince(project.getProjectId(), time);
			sessionPreferences.clearLastFullSyncedSince(project.getProjectId());
		}
	}

	/**
	 * Deletes form data in both form families, the WelsaZa tables and the DalroTraForm tables,
	 * that has been uploaded and has not changed since. Children are deleted before their parent
	 * form rows, because their subqueries find them through those parents, and the tables declare
	 * no foreign keys that would cascade. Comments and files are chosen on their own
	 * hasBeenUploaded flag alone. Afterwards, preferences record that the purge ran, request a
	 * sync, and reset every project's last full sync time to 0.
	 */
	private void purgeUploadedRecords(SQLiteDatabase db) {
		 // This transaction is nested inside the one SQLiteOpenHelper holds during onUpgrade. The
		 // inner part only counts as successful if setTransactionSuccessful below is reached.
		 db.beginTransaction();
		try{
			// Field list items must be deleted before their fields, because the subquery finds
			// them through WelsaZaField rows that the next statement removes.
			db.execSQL("DELETE FROM WelsaZaFieldListItem WHERE WelsaZaField IN (SELECT t0._id FROM WelsaZaField t0 JOIN WelsaZa t1 ON t0.welsaZa = t1._id WHERE t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)", new String[]{"0", "1", "0"});
			// Fields flagged as edited since sync are not deleted.
			db.execSQL("DELETE FROM WelsaZaField WHERE hasBeenEditedSinceSync = ? AND WelsaZa IN (SELECT _id FROM WelsaZa t0 WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"0", "1", "0"});
			// Location, signee and package rows are chosen through the same form filter as the
			// parent delete, so they must run before it. Once the WelsaZa rows are gone, these
			// subqueries would match nothing.
			db.execSQL("DELETE FROM WelsaZaLocation WHERE WelsaZa IN (SELECT t0._id FROM WelsaZa t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			db.execSQL("DELETE FROM WelsaZaSignee WHERE WelsaZa IN (SELECT t0._id FROM WelsaZa t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			db.execSQL("DELETE FROM WelsaZaPackage WHERE WelsaZa IN (SELECT t0._id FROM WelsaZa t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			// Parent rows go last. The filter needs hasBeenUploaded exactly 1 and
			// stateHasBeenEditedSinceSync exactly 0, so a NULL in either column keeps the row.
			db.execSQL("DELETE FROM WelsaZa WHERE hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?", new String[]{"1", "0"});
			// Selected on the row's own upload flag, not through a form, so an uploaded comment
			// belonging to a form that is kept is still deleted.
			db.execSQL("DELETE FROM WelsaZaComment WHERE hasBeenUploaded = ?", new String[]{"1"});
			db.execSQL("DELETE FROM WelsaZaFile WHERE hasBeenUploaded = ?", new String[]{"1"});

			// The DalroTraForm family follows the same order: list items, fields, locations,
			// signees, packages, forms, then comments and files.
			db.execSQL("DELETE FROM DalroTraFormFieldListItem WHERE DalroTraFormField IN (SELECT t0._id FROM DalroTraFormField t0 JOIN DalroTraForm t1 ON t0.dalroTraForm = t1._id WHERE t0.hasBeenEditedSinceSync = ? AND t1.hasBeenUploaded = ? AND t1.stateHasBeenEditedSinceSync = ?)", new String[]{"0", "1", "0"});
			db.execSQL("DELETE FROM DalroTraFormField WHERE hasBeenEditedSinceSync = ? AND DalroTraForm IN (SELECT _id FROM DalroTraForm t0 WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"0", "1", "0"});
			db.execSQL("DELETE FROM DalroTraFormLocation WHERE DalroTraForm IN (SELECT t0._id FROM DalroTraForm t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			db.execSQL("DELETE FROM DalroTraFormSignee WHERE DalroTraForm IN (SELECT t0._id FROM DalroTraForm t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			db.execSQL("DELETE FROM DalroTraFormPackage WHERE DalroTraForm IN (SELECT t0._id FROM DalroTraForm t0  WHERE t0.hasBeenUploaded = ? AND t0.stateHasBeenEditedSinceSync = ?)", new String[]{"1", "0"});
			db.execSQL("DELETE FROM DalroTraForm WHERE hasBeenUploaded = ? AND stateHasBeenEditedSinceSync = ?", new String[]{"1", "0"});
			db.execSQL("DELETE FROM DalroTraFormComment WHERE hasBeenUploaded = ?", new String[]{"1"});
			db.execSQL("DELETE FROM DalroTraFormFile WHERE hasBeenUploaded = ?", new String[]{"1"});

			// Marks the deletes to be committed. endTransaction in the finally block writes them
			// even if the preference or Project work after this line throws, as long as the outer
			// upgrade transaction commits.
			db.setTransactionSuccessful();

			AppPreferences appPreferences = new AppPreferences(context);
			// Sets the flag that step 30 tests, so that step skips the purge once it has run.
			appPreferences.setRemoveHubEformData("-35593", true);
			appPreferences.setSyncRequired("-35593", true);

			// Project.COLUMNS sets the projection, but only each row's project id is used.
			Cursor cursor = db.query("Project", Project.COLUMNS, null, null, null, null, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Project project = new Project(cursor);
				// new Date(0).getTime() is 0, so each project's last full sync time goes back to
				// the start of the epoch.
				appPreferences.setLastFullSyncedSince(project.getProjectId(), new Date(0).getTime());
				cursor.moveToNext();
			}
			cursor.close();

		} finally {
			// Always closes the inner transaction. It commits if the transaction was marked
			// successful and rolls back if an exception came before that.
			db.endTransaction();
		}
	}

	/**
	 * Sets the last full sync time to 0 in both SessionPreferences and AppPreferences for every
	 * project in the Project table. Each row is read fully into a Project, but only the project id
	 * is used afterwards, and the cursor is closed before any preference is written. The query
	 * names columns added by steps up to 19, and its callers, steps 26, 33 and 34, run after
	 * those. An empty Project table writes nothing.
	 */
	private void resetProjectSyncState(SQLiteDatabase db) {
		SessionPreferences sessionPreferences = new SessionPreferences(context);
		AppPreferences appPreferences = new AppPreferences(context);

		List<Project> projects = new ArrayList<>();
		// The 31 columns are read by position below, so their order here must match the index
		// passed to each getter.
		Cursor cursor = db.query("Project", new String[]{"_id", "hasDownloadedProjectData", "itemTotal", "locationNames", "dataSource", "formField1Name", "formField2Name", "formField3Name", "formField4Name", "locationType", "projectID", "projectName", "projectRefNumber", "norbenixClientSignoffEnabled", "snagsCategory1Name", "snagsCategory2Name", "snagsCategory1Visible", "snagsCategory2Visible", "projectTimezone", "snagsCategory1Editable", "snagsCategory2Editable", "snagsCategory1Picklist", "snagsCategory2Picklist", "inspectionsName", "contrasVisible", "snagsCategory1Opt", "snagsCategory2Opt", "userRole", "hubId", "mandatoryPinpointNcrs", "mandatoryPinpointNorbenix"}, null, null, null, null, null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Project project = new Project();
			project.setId(cursor.getLong(0));
			// Stored as an integer; only 1 counts as true, so 0 or any other value reads as false.
			project.setHasDownloadedProjectData(cursor.getInt(1) == 1);
			project.setItemTotal(cursor.getLong(2));
			project.setLocationNames(cursor.getLong(3));
			project.setDataSource(cursor.getString(4));
			project.setFormField1Name(cursor.getString(5));
			project.setFormField2Name(cursor.getString(6));
			project.setFormField3Name(cursor.getString(7));
			project.setFormField4Name(cursor.getString(8));
			project.setLocationType(cursor.getString(9));
			project.setProjectId(cursor.getString(10));
			project.setProjectName(cursor.getString(11));
			project.setProjectRefNumber(cursor.getString(12));
			project.setNorbenixClientSignoffEnabled(cursor.getString(13));
			project.setNorbenixCategory1Name(cursor.getString(14));
			project.setNorbenixCategory2Name(cursor.getString(15));
			project.setNorbenixCategory1Visible(cursor.getString(16));
			project.setNorbenixCategory2Visible(cursor.getString(17));
			project.setProjectTimezone(cursor.getString(18));
			project.setNorbenixCategory1Editable(cursor.getString(19));
			project.setNorbenixCategory2Editable(cursor.getString(20));
			project.setNorbenixCategory1Picklist(cursor.getString(21));
			project.setNorbenixCategory2Picklist(cursor.getString(22));
			project.setInspectionsName(cursor.getString(23));
			project.setContrasVisible(cursor.getString(24));
			project.setNorbenixCategory1Opt(cursor.getString(25));
			project.setNorbenixCategory2Opt(cursor.getString(26));
			project.setUserRole(cursor.getString(27));
			project.setHubId(cursor.getLong(28));
			project.setMandatoryPinpointNcrs(cursor.getString(29));
			project.setMandatoryPinpointNorbenix(cursor.getString(30));
			projects.add(project);
			cursor.moveToNext();
		}
		cursor.close();

		for (Project project:projects){
			// Both stores are reset, whereas updateProjectSyncDates moves the value from session
			// to app preferences.
			sessionPreferences.setLastFullSyncedSince(project.getProjectId(), new Date(0).getTime());
			appPreferences.setLastFullSyncedSince(project.getProjectId(), new Date(0).getTime());
		}
	}

	/**
	 * Runs only on a database file with no schema and builds every table at the final version in
	 * one pass; onUpgrade is not called for that open. Each statement has to match what the chain
	 * of upgrade steps leaves behind. For example, the Checklist statement here is the same one
	 * step 11 runs, and the columns later steps add to other tables are already included. No rows
	 * are inserted, so the conversion helpers have nothing to act on for a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a foreign key. Links such as project, snag, registry or welsaZa are
		// plain integer or text columns, so deleting a parent row never removes its children by
		// itself.
		db.execSQL("create table FloorPlan (_id integer primary key autoincrement, project integer, locationTagHeader text, locationTagSubText text, planId text, planName text, estimatedFileSizeFromServer integer, planDownloadUrl text, planGroup text)");
		db.execSQL("create table ItemTotal (_id integer primary key autoincrement, project integer, lastTotalSyncDate integer)");
		db.execSQL("create table LexiconItem (_id integer primary key autoincrement, lexiconLocationA integer, lexiconLocationB integer, lexiconLocationC integer, lexiconLocationD integer, name text)");
		db.execSQL("create table Location (_id integer primary key autoincrement, checksum text, dateLastChecked integer, projectId text, server text, numLookupSearchFieldsUsed integer, locationType text)");
		db.execSQL("create table LocationName (_id integer primary key autoincrement, project integer, locationA text, locationB text, locationC text, locationD text)");
		db.execSQL("create table LookupLocationItem (_id integer primary key autoincrement, floorplan integer, lookupLocation integer, codeA text, codeB text, codeC text, codeD text, locationA text, locationB text, locationC text, locationD text, x integer, y integer, locationStatus integer, bimCode text)");
		db.execSQL("create table NewSnagComment (_id integer primary key autoincrement, dateCommentMade integer, by text, comment text, projectId text, snagId text, utcDates text)");
		db.execSQL("create table NewSnagFileAttachment (_id integer primary key autoincrement, fileSize integer, dateCreated integer, by text, displayName text, imageFileName text, imageThumbnail text, projectId text, snagId text, utcDates text, imageType integer)");
		db.execSQL("create table OfflineSnagUpdateItem (_id integer primary key autoincrement, date integer, oldState text, projectId text, snagId text, snagNarrative text, updatedState text, user text, categoryType text, existingValue text, newValue text, dateOfChange integer)");
		// Project already holds every column added through step 28. resetProjectSyncState reads 31
		// of them by position.
		db.execSQL("create table Project (_id integer primary key autoincrement, hasDownloadedProjectData integer, itemTotal integer, locationNames integer, dataSource text, formField1Name text, formField2Name text, formField3Name text, formField4Name text, locationType text, projectID text, projectName text, projectRefNumber text, norbenixClientSignoffEnabled text, snagsCategory1Name text, snagsCategory2Name text, snagsCategory1Visible text, snagsCategory2Visible text, projectTimezone text, snagsCategory1Editable text, snagsCategory2Editable text, snagsCategory1Picklist text, snagsCategory2Picklist text, inspectionsName text, contrasVisible text, snagsCategory1Opt text, snagsCategory2Opt text, userRole text, hubId integer, mandatoryPinpointNcrs text, mandatoryPinpointNorbenix text, ncrVisible text, inspectionsVisible text, eformsVisible text, eformsName text)");
		db.execSQL("create table Signee (_id integer primary key autoincrement, project integer, signeeName text)");
		db.execSQL("create table Snag (_id integer primary key autoincrement, posLocUsed integer, uploaded integer, snagImage integer, creationDate integer, dateAddedToDb integer, dueDate integer, createdBy text, duration text, floorPlanId text, issuedTo text, locationA text, locationB text, locationC text, locationD text, locationLookupCodeA text, locationLookupCodeB text, locationLookupCodeC text, locationLookupCodeD text, posLocAltitude text, posLocHorizonAccuracy text, posLocLatitude text, posLocLongitude text, posLocVerticalAccuracy text, projectId text, signee text, snagLocalId text, snagNarrative text, snagStatus text, snagType text, norbenixSnagId text, subcontractor text, tpOfficialCode text, tpOfficialDescription text, tpUserCode text, username text, category text, planX real, planY real, createdRoleId text, createdUsername text, category2 text, utcDates text, bravoTec integer, bravoTecSubCode text, dateClosed integer)");
		db.execSQL("create table SnagComment (_id integer primary key autoincrement, snag integer, dateCommentMade integer, by text, comment text, utcDates text, uniqueKey text)");
		db.execSQL("create table SnagDuration (_id integer primary key autoincrement, project integer, orderColumn integer, unit integer, period text)");
		db.execSQL("create table SnagFileAttachment (_id integer primary key autoincrement, fileSize integer, snag integer, dateUploaded integer, by text, dispayFileName text, fileType text, fileUrl text, norbenixPhotoId text, utcDates text, uniqueKey text, imageType integer)");
		db.execSQL("create table SnagImage (_id integer primary key autoincrement, snag integer, imageLocalFileName text, imageURL text)");
		db.execSQL("create table SnagItemCounterItem (_id integer primary key autoincrement, numAwaiting integer, numToClose integer, itemTotal integer, lookupLocationItem integer, originator text, packageCode text, packageDescription text, subcontractorCode text, subcontractorDescription text, numToSignOff integer)");
		db.execSQL("create table SnagNarrative (_id integer primary key autoincrement, tradePackage integer, narrative text)");
		db.execSQL("create table TradePackage (_id integer primary key autoincrement, project integer, officialCode text, officialDescription text, subcontractorCode text, subcontractorDesc text, userCode text)");
		db.execSQL("create table UserSnagDescription (_id integer primary key autoincrement, dateLastUsed integer, narrative text, projectId text, tradePackageId text, username text)");
		db.execSQL("create table Category (_id integer primary key autoincrement, project integer, categoryName text, r integer, g integer, b integer)");
		db.execSQL("create table PlanImages (_id integer primary key autoincrement, estimatedFileSizeFromServer integer, planDownloadUrl text, planId text, planLocalFileName text)");
		db.execSQL("create table Category2 (_id integer primary key autoincrement, project integer, categoryName text, r integer, g integer, b integer)");

		// The checklist tables below match those created in step 11, including columns later steps
		// add on older files, such as holdPointReached, subcontractorCode and the photo flags.
		db.execSQL("create table Checklist (_id integer primary key autoincrement, alt real, checklistConfigId integer, checklistId integer, closedComment text, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, deleteAfterSync integer, hasBeenEdited integer, hasBeenUploaded integer, hasOutStandingQuestions integer, hasOutstandingNorbenix integer, horAcc real, lastEditedUsername text, lat real, lng real, locUsed integer, originator text, planX real, planY real, projectId text, sequentialNumber text, signature1Name text, signature2Name text, sortOrder integer, Status text, vertAcc real, tag integer, signature3Name text, signature4Name text, signature5Name text, signature6Name text, holdPointReached integer, subcontractorCode text)");
		// Some statements use 'if not exists' and some do not; on an empty file both forms create
		// the table in the same way.
		db.execSQL("create table if not exists ChecklistComment (_id integer primary key autoincrement, comment text, commentId integer, commentLocalId text, createdBy text, createdDate integer, hasBeenUploaded integer, uniqueKey text, checklistId integer, checklistItemId integer, projectId text, inspectionDataId integer, inspectionsItemId integer)");
		db.execSQL("create table ChecklistConfig (_id integer primary key autoincrement, ACTIVE integer, checklistGroup text, checklistId integer, checklistName text, gpsCaptureEnabled integer, locationEnabled integer, mangerEnabled integer, shortName text, signDec1 text, signDec2 text, projectId integer, signDec3 text, signDec4 text, signDec5 text, signDec6 text, signEnabled1 integer, signEnabled2 integer, signEnabled3 integer, signEnabled4 integer, signEnabled5 integer, signEnabled6 integer, packageCode text, subcontractorCode text, mandatoryPinpoint integer, closeoutAlertEnabled integer)");
		db.execSQL("create table ChecklistField (_id integer primary key autoincrement, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, fieldFormat integer, hasBeenEdited integer, hasBeenUploaded integer, inspectionsFieldDefId integer, inspectionsFieldTypeDefId integer, lastEditedUsername text, uniqueKey text, valueBoolean integer, valueDate integer, valueDecimal real, valueInteger integer, valueText text, checklistId integer)");
		db.execSQL("create table ChecklistFieldConfig (_id integer primary key autoincrement, enabled integer, fieldFormat integer, inspectionsFieldDefId integer, inspectionsFieldTypeDefId integer, label text, name text, placeHolder text, sortNumber integer, checklistId integer)");
		db.execSQL("create table if not exists ChecklistFile (_id integer primary key autoincrement, attachmentId integer, checklistFileType integer, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, hasBeenUploaded integer, thumbnailUrl text, uniqueKey text, checklistId integer, checklistItemId integer, signatureNumber integer, signatureName text, projectId text, inspectionDataId integer, inspectionsItemId integer, imageType integer)");
		db.execSQL("create table ChecklistItem (_id integer primary key autoincrement, answer text, checklistItemConfigId integer, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, hasBeenEdited integer, hasBeenUploaded integer, lastEditedUsername text, uniqueKey text, checklistId integer)");
		db.execSQL("create table ChecklistItemConfig (_id integer primary key autoincrement, itemId integer, itemInfo text, itemText text, itemTextType integer, sortOrder integer, checklistId integer, holdEnabled integer, holdDesc text, holdColour text, forcePhoto integer, photoSelfie integer, forcePhotoOnYes integer, forcePhotoOnNo integer, forcePhotoOnNi integer, forcePhotoOnNa integer)");
		db.execSQL("create table ChecklistItemSnag (_id integer primary key autoincrement, snagId text, snagStatus text, uniqueKey text, checklistItemId integer)");

		db.execSQL("create table FieldListItem (_id integer primary key autoincrement, registryField integer, itemText text)");
		db.execSQL("create table FieldPropertyItem (_id integer primary key autoincrement, configField integer, key text, value text)");
		db.execSQL("create table Registry (_id integer primary key autoincrement, projectId text, allowsSubcontractorToCreateNew integer, col0FieldId text, col1FieldId text, col2FieldId text, col3FieldId text, col4FieldId text, formGroup text, locationEnabled integer, longTitleFieldId text, onlyAvailableWithLocation integer, registryActive integer, registryId text, registryTypeId text, shortDisplayLayoutSubtitle1 text, shortDisplayLayoutSubtitle2 text, shortDisplayLayoutTitle text, supportsAttachments integer, title text, titleShort text, forceCompletionOrder integer, mandatoryPinpoint integer)");
		db.execSQL("create table RegistryConfigField (_id integer primary key autoincrement, registry integer, configToolFieldHeight integer, configToolFieldWidth integer, defaultValue text, fieldId text, fieldMax real, fieldMin real, height integer, hintText text, orderNum integer, pageNumber integer, step integer, title text, type text, typeOfFieldAsType integer, width integer, xPos integer, yPos integer, forcePhoto integer, photoSelfie integer, dynamicListEnabled integer, dynamicListValue integer, displayOneLine integer)");
		db.execSQL("create table RegistryEmailDistribution (_id integer primary key autoincrement, registry integer, distributionEmailList text, emailWithPhotos integer, shouldSendToSubcontractor integer)");
		db.execSQL("create table RegistryHelpDocument (_id integer primary key autoincrement, registry integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer)");
		db.execSQL("create table RegistryPage (_id integer primary key autoincrement, registry integer, fileSize integer, pageNumber integer, url text)");
		// WelsaZa child tables refer to WelsaZa._id through their welsaZa column, and
		// purgeUploadedRecords follows these links.
		db.execSQL("create table WelsaZa (_id integer primary key autoincrement, createdBy text, createdDate integer, currentEditorsName text, currentStep integer, formId text, hasBeenUploaded integer, isVisibleToUser integer, planX real, planY real, projectId text, registryConfigId text, registryTypeId text, state text, stateHasBeenEditedSinceSync integer, visualId text)");
		db.execSQL("create table WelsaZaAutoIssueEmailItem (_id integer primary key autoincrement, formId text, issueSubcontractorCode text, projectId text, registryTypeId text, visualFormId text, visualRegistryName text)");
		db.execSQL("create table WelsaZaComment (_id integer primary key autoincrement, comment text, commentId text, createdBy text, createdDate integer, formId text, hasBeenUploaded integer, isReadyForUpload integer, projectId text, registryTypeId text, uniqueKey text)");
		db.execSQL("create table WelsaZaField (_id integer primary key autoincrement, welsaZa integer, fieldBool integer, fieldDate integer, fieldDouble real, fieldGpsAlt real, fieldGpsHAcc real, fieldGpsLat real, fieldGpsLon real, fieldGpsVAcc real, fieldInt integer, fieldListAsString text, fieldPlanX real, fieldPlanY real, fieldString text, fieldValueId text, hasBeenEditedSinceSync integer, registryFieldId text, typeOfField text)");
		db.execSQL("create table WelsaZaFieldListItem (_id integer primary key autoincrement, welsaZaField integer, itemText text)");
		db.execSQL("create table WelsaZaFile (_id integer primary key autoincrement, attachmentId text, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, formId text, hasBeenUploaded integer, imageType text, isReadyForUpload integer, projectId text, registryTypeId text, thumbnailUrl text, fieldId text, photoType text, uniqueKey text)");
		db.execSQL("create table WelsaZaLocation (_id integer primary key autoincrement, welsaZa integer, fieldId text, fieldLocationA text, fieldLocationB text, fieldLocationC text, fieldLocationD text, floorPlanId text, transientLocationFormattedForDisplay text)");
		db.execSQL("create table WelsaZaPackage (_id integer primary key autoincrement, welsaZa integer, welsaZaField integer, packageCode text, subcontractorCode text)");
		db.execSQL("create table WelsaZaSignee (_id integer primary key autoincrement, welsaZa integer, welsaZaField integer, signee text)");
		db.execSQL("create table ReminderItem (_id integer primary key autoincrement, createdByName text, createdByUsername text, date integer, itemId text, itemProjectId text, itemRegistryTypeId text, itemType text, localNotification integer, message text, sendEmail integer)");
		db.execSQL("create table ChecklistSignatureConfig (_id integer primary key autoincrement, signatureNumber integer, enabled integer, mandatory integer, declaration text, alias text, checklist integer)");

		db.execSQL("create table NcrItem (_id integer primary key autoincrement, category text, correctiveAction text, correctiveActionPackageCode text, correctiveActionPerson text, correctiveActionSubcontractorCode text, correctiveActionSubcontractorName text, createdBy text, dateClosed integer, dateCreated integer, dateFormalised integer, dateAddedToDb integer, details text, floorPlanId text, hasComments integer, hasCorrectAction integer, hasDetails integer, hasPhotosOrFiles integer, hasPreventAction integer, isSummary integer, locationA text, locationB text, locationC text, locationD text, ncrItemId text, occurrenceDate integer, planX real, planY real, posLocAltitude text, posLocHorizonAccuracy text, posLocLatitude text, posLocLongitude text, posLocUsed integer, posLocVerticalAccuracy text, preventativeAction text, projectId text, recordedBy text, status text, subcontractorCode text, subcontractorDesc text, title text, tradePackageCode text, tradePackageDesc text, uploaded integer, utcDates text, targetDate integer)");
		db.execSQL("create table NcrFile (_id integer primary key autoincrement, by text, displayFilename text, fileDate integer, fileSize integer, fileType text, fileUrl text, hasBeenUploaded integer, imageType integer, ncrId text, projectId text, norbenixFileId text, thumbnailUrl text, utcDates text)");
		db.execSQL("create table NcrComment (_id integer primary key autoincrement, by text, comment text, dateCommentMade integer, hasBeenUploaded integer, ncrId text, projectId text, utcDates text)");
		db.execSQL("create table SyveLix (_id integer primary key autoincrement, categoryName text, hubId integer, itemPosition integer)");

		db.execSQL("create table if not exists HubFieldListItem (_id integer primary key autoincrement, dalroTraField integer, itemText text)");
		db.execSQL("create table if not exists HubFieldPropertyItem (_id integer primary key autoincrement, hubConfigField integer, key text, value text)");
		db.execSQL("create table if not exists DalroTra (_id integer primary key autoincrement, projectId text, allowsSubcontractorToCreateNew integer, col0FieldId text, col1FieldId text, col2FieldId text, col3FieldId text, col4FieldId text, formGroup text, locationEnabled integer, longTitleFieldId text, onlyAvailableWithLocation integer, dalroTraActive integer, dalroTraId text, shortDisplayLayoutSubtitle1 text, shortDisplayLayoutSubtitle2 text, shortDisplayLayoutTitle text, supportsAttachments integer, title text, titleShort text, forceCompletionOrder integer, mandatoryPinpoint integer, hubConfigDateTime integer, closeoutAlertEnabled integer, contraEnabled integer, copyDataFormEnabled integer)");
		db.execSQL("create table if not exists DalroTraConfigField (_id integer primary key autoincrement, dalroTra integer, configToolFieldHeight integer, configToolFieldWidth integer, defaultValue text, hubFieldId text, fieldMax real, fieldMin real, height integer, hintText text, orderNum integer, pageNumber integer, step integer, title text, type text, typeOfFieldAsType integer, width integer, xPos integer, yPos integer, forcePhoto integer, photoSelfie integer, dynamicListEnabled integer, dynamicListValue integer, displayOneLine integer, fieldStatus integer, fieldSupersededId text, createdDateTime integer, createdDateTimeJavaTime integer, lastUpdatedDateTime integer, lastUpdatedDateTimeJavaTime integer)");
		db.execSQL("create table if not exists DalroTraHelpDocument (_id integer primary key autoincrement, dalroTra integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer, uniqueKey text, superseded integer, dalroTraId text)");
		db.execSQL("create table if not exists DalroTraPage (_id integer primary key autoincrement, dalroTra integer, pageNumber integer, pageStatus integer, createdDateTime integer, createdDateTimeJavaTime integer, lastUpdatedDateTime integer, lastUpdatedDateTimeJavaTime integer)");
		// DalroTraForm child tables refer to DalroTraForm._id through their dalroTraForm column,
		// and the purge deletes them in that order.
		db.execSQL("create table if not exists DalroTraForm (_id integer primary key autoincrement, createdBy text, createdDate integer, currentEditorsName text, currentStep integer, hubFormId text, hasBeenUploaded integer, isVisibleToUser integer, planX real, planY real, projectId text, registryConfigId text, state text, stateHasBeenEditedSinceSync integer, prefix text, number text, hubConfigDateTime integer, isBravoTec integer, contraSubcontractorCode text)");
		db.execSQL("create table if not exists DalroTraFormComment (_id integer primary key autoincrement, comment text, commentId text, createdBy text, createdDate integer, hubFormId text, hasBeenUploaded integer, isReadyForUpload integer, projectId text, uniqueKey text)");
		db.execSQL("create table if not exists DalroTraFormField (_id integer primary key autoincrement, dalroTraForm integer, fieldBool integer, fieldDate integer, fieldDouble real, fieldGpsAlt real, fieldGpsHAcc real, fieldGpsLat real, fieldGpsLon real, fieldGpsVAcc real, fieldInt integer, fieldListAsString text, fieldPlanX real, fieldPlanY real, fieldString text, fieldValueId text, hasBeenEditedSinceSync integer, registryFieldId text, typeOfField text)");
		db.execSQL("create table if not exists DalroTraFormFieldListItem (_id integer primary key autoincrement, dalroTraFormField integer, itemText text)");
		db.execSQL("create table if not exists DalroTraFormFile (_id integer primary key autoincrement, attachmentId text, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, hubFormId text, hasBeenUploaded integer, imageType text, isReadyForUpload integer, projectId text, thumbnailUrl text, fieldId text, photoType text, uniqueKey text)");
		db.execSQL("create table if not exists DalroTraFormLocation (_id integer primary key autoincrement, dalroTraForm integer, fieldId text, fieldLocationA text, fieldLocationB text, fieldLocationC text, fieldLocationD text, floorPlanId text, transientLocationFormattedForDisplay text)");
		db.execSQL("create table if not exists DalroTraFormPackage (_id integer primary key autoincrement, dalroTraForm integer, dalroTraFormField integer, packageCode text, subcontractorCode text)");
		db.execSQL("create table if not exists DalroTraFormSignee (_id integer primary key autoincrement, dalroTraForm integer, dalroTraFormField integer, signee text)");
		db.execSQL("create table if not exists HubReminderItem (_id integer primary key autoincrement, createdByName text, createdByUsername text, date integer, itemId text, itemProjectId text, itemType text, localNotification integer, message text, sendEmail integer)");
		db.execSQL("create table if not exists StoredImage (_id integer primary key autoincrement, fileName text, fileSize integer, imageType integer, projectId text, server text, snagId text, norbenixPhotoId text, uniqueKey text)");

		db.execSQL("create table if not exists HubFormCloseoutAlert (_id integer primary key autoincrement, projectId text, registryConfigId text, hubFormId text)");
		db.execSQL("create table if not exists ChecklistHelpDocument (_id integer primary key autoincrement, checklistId integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer)");
		db.execSQL("create table if not exists ChecklistCloseoutAlert (_id integer primary key autoincrement, projectId text, inspectionDataId integer, inspectionId integer)");
		db.execSQL("create table if not exists InactiveProject (_id integer primary key autoincrement, projectId text, projectName text)");
	}

	// Applies each version step in order; the first failing step is reported and stops the upgrade.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Preferences used by steps 30, 31 and 33, and the files moved in step 6, lie outside the
		// database transaction, so a later failing step does not undo them.
		AppPreferences appPreferences = new AppPreferences(context);
		// Starts one past oldVersion, so each step runs once. A version with no case, such as 23,
		// leaves the database unchanged. Guards of the form oldVersion > N skip an ALTER when step
		// N created that table in this same run with the column already present. For example, an
		// upgrade from 10 runs step 11, whose Checklist already has holdPointReached, so step 12
		// must not add it again.
		for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
			// Each step has its own try, so the logged message names the exact step that failed.
			try {
				switch (upgradeTo) {
					// ALTER TABLE leaves a new column NULL on old rows. That is why existing snags
					// are given planX and planY -1 here and lookup items x and y 0.
					case 4:
						db.execSQL("create table Category (_id integer primary key autoincrement, project integer, categoryName text, r integer, g integer, b integer)");
						db.execSQL("ALTER TABLE Snag ADD COLUMN category TEXT;");
						db.execSQL("create table PlanImages (_id integer primary key autoincrement, estimatedFileSizeFromServer integer, planDownloadUrl text, planId text, planLocalFileName text)");
						db.execSQL("ALTER TABLE FloorPlan ADD COLUMN estimatedFileSizeFromServer INTEGER;");
						db.execSQL("ALTER TABLE FloorPlan ADD COLUMN planDownloadUrl TEXT;");
						db.execSQL("ALTER TABLE Snag ADD COLUMN planX REAL;");
						db.execSQL("ALTER TABLE Snag ADD COLUMN planY REAL;");
						ContentValues cvSnagUpdate = new ContentValues(2);
						cvSnagUpdate.put("planX", -1);
						cvSnagUpdate.put("planY", -1);
						db.update("Snag", cvSnagUpdate, null, null);
						db.execSQL("ALTER TABLE LookupLocationItem ADD COLUMN x INTEGER;");
						db.execSQL("ALTER TABLE LookupLocationItem ADD COLUMN y INTEGER;");
						ContentValues cvLookupUpdate = new ContentValues(2);
						cvLookupUpdate.put("x", 0);
						cvLookupUpdate.put("y", 0);
						db.update("LookupLocationItem", cvLookupUpdate, null, null);
						break;
					case 5:
						// Columns only; existing rows keep NULL in each of them.
						db.execSQL("ALTER TABLE Project ADD COLUMN norbenixClientSignoffEnabled TEXT;");
						db.execSQL("ALTER TABLE Snag ADD COLUMN createdRoleId TEXT;");
						db.execSQL("ALTER TABLE Snag ADD COLUMN createdUsername TEXT;");
						db.execSQL("ALTER TABLE SnagItemCounterItem ADD COLUMN numToSignOff INTEGER;");
						db.execSQL("ALTER TABLE FloorPlan ADD COLUMN planGroup TEXT;");
						break;
					case 6:
						// Besides setting locationStatus 0 on existing lookup items, this step
						// copies four picture folders from external app storage into the folders
						// FileUtils returns and then removes the external copies.
						db.execSQL("ALTER TABLE LookupLocationItem ADD COLUMN locationStatus INTEGER;");
						ContentValues cvLookupUpdatePostV5 = new ContentValues(1);
						cvLookupUpdatePostV5.put("locationStatus", 0);
						db.update("LookupLocationItem", cvLookupUpdatePostV5, null, null);

						File planFile = null;
						File cameraPreviewFile = null;
						File sketchPreviewFile = null;
						File imageUploadFile = null;
						File sourcePlanFile = null;
						File sourceCameraPreviewFile = null;
						File sourceSketchPreviewFile = null;
						File sourceImageUploadFile = null;

						// getExternalFilesDir returns null when external storage is not available.
						// In that case nothing is copied and every destination File stays null, so
						// all four delete blocks below are skipped.
						File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
						if (appDir != null) {
							sourcePlanFile = new File(appDir.getAbsolutePath(), "plans");
							planFile = FileUtils.getPlansDir(context);
							FileUtils.copyFiles(sourcePlanFile, planFile);

							sourceCameraPreviewFile = new File(appDir.getAbsolutePath(), "camerapreview");
							cameraPreviewFile = FileUtils.getCameraPreviewDir(context);
							FileUtils.copyFiles(sourceCameraPreviewFile, cameraPreviewFile);

							sourceSketchPreviewFile = new File(appDir.getAbsolutePath(), "sketchpreview");
							sketchPreviewFile = FileUtils.getSketchPreviewDir(context);
							FileUtils.copyFiles(sourceSketchPreviewFile, sketchPreviewFile);

							sourceImageUploadFile = new File(appDir.getAbsolutePath(), "imageupload");
							imageUploadFile = FileUtils.getImageUploadDir(context);
							FileUtils.copyFiles(sourceImageUploadFile, imageUploadFile);
						}

						//Delete external plan images
						if (planFile != null && sourcePlanFile != null) {
							// Source files are deleted only when the source and destination
							// folders list the same number of entries. Example: 5 files in the
							// external plans folder and 5 in the destination removes all 5 and
							// then the folder. With 4 in the destination, nothing is removed.
							File[] externalPlanFiles = sourcePlanFile.listFiles();
							if (externalPlanFiles != null && externalPlanFiles.length == (planFile.listFiles().length)) {
								for (File file : sourcePlanFile.listFiles()) {
									boolean deleted = file.delete();
									// Each delete result, true or false, is logged, and a failed
									// delete does not stop the step.
									CrashReporter.logEvent("NorbenixDatabaseHelper", "External plan file deleted successfully : " + deleted);
								}
								// File.delete on a folder only succeeds when the folder is empty,
								// so this depends on every file above having been removed.
								boolean deleted = sourcePlanFile.delete();
								CrashReporter.logEvent("NorbenixDatabaseHelper", "External plan directory deleted successfully : " + deleted);
							}
						}

						//Delete external camera preview files
						if (cameraPreviewFile != null && sourceCameraPreviewFile != null) {
							// The camera, sketch and image upload folders follow the same count
							// check and delete order as the plans folder.
							File[] externalCameraPreviewFile = sourceCameraPreviewFile.listFiles();
							if (externalCameraPreviewFile != null && externalCameraPreviewFile.length == (cameraPreviewFile.listFiles().length)) {
								for (File file : sourceCameraPreviewFile.listFiles()) {
									boolean deleted = file.delete();
									CrashReporter.logEvent("NorbenixDatabaseHelper", "External camera file deleted successfully : " + deleted);
								}
								boolean deleted = sourceCameraPreviewFile.delete();
								CrashReporter.logEvent("NorbenixDatabaseHelper", "External camera directory deleted successfully : " + deleted);
							}
						}

						//Delete external sketch preview files
						if (sketchPreviewFile != null && sourceSketchPreviewFile != null) {
							File[] externalSketchPreviewFile = sourceSketchPreviewFile.listFiles();
							if (externalSketchPreviewFile != null && externalSketchPreviewFile.length == (sketchPreviewFile.listFiles().length)) {
								for (File file : sourceSketchPreviewFile.listFiles()) {
									boolean deleted = file.delete();
									CrashReporter.logEvent("NorbenixDatabaseHelper", "External sketch file deleted successfully : " + deleted);
								}
								boolean deleted = sourceSketchPreviewFile.delete();
								CrashReporter.logEvent("NorbenixDatabaseHelper", "External sketch directory deleted successfully : " + deleted);
							}
						}

						//Delete external image upload files
						if (imageUploadFile != null && sourceImageUploadFile != null) {
							File[] externalImageUploadFile = sourceImageUploadFile.listFiles();
							if (externalImageUploadFile != null && externalImageUploadFile.length == (imageUploadFile.listFiles().length)) {
								for (File file : sourceImageUploadFile.listFiles()) {
									boolean deleted = file.delete();
									CrashReporter.logEvent("NorbenixDatabaseHelper", "External image file deleted successfully : " + deleted);
								}
								boolean deleted = sourceImageUploadFile.delete();
								CrashReporter.logEvent("NorbenixDatabaseHelper", "External image directory deleted successfully : " + deleted);
							}
						}

						break;
					case 7:
						// Existing projects get default category names and show category 1 but not
						// category 2. The new Snag category2 column stays NULL.
						db.execSQL("create table Category2 (_id integer primary key autoincrement, project integer, categoryName text, r integer, g integer, b integer)");
						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory1Name TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory2Name TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory1Visible TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory2Visible TEXT;");
						ContentValues cvProjectUpdate = new ContentValues(4);
						cvProjectUpdate.put("snagsCategory1Name", "Category");
						cvProjectUpdate.put("snagsCategory2Name", "Category 2");
						cvProjectUpdate.put("snagsCategory1Visible", "1");
						cvProjectUpdate.put("snagsCategory2Visible", "0");
						db.update("Project", cvProjectUpdate, null, null);
						db.execSQL("ALTER TABLE Snag ADD COLUMN category2 TEXT;");
						break;
					case 8:
						// Columns only, with no defaults written, so old rows read NULL for the
						// time zone, utcDates, the editable flags and the offline update fields.
						db.execSQL("ALTER TABLE Project ADD COLUMN projectTimezone TEXT;");

						db.execSQL("ALTER TABLE Snag ADD COLUMN utcDates TEXT;");
						db.execSQL("ALTER TABLE SnagComment ADD COLUMN utcDates TEXT;");
						db.execSQL("ALTER TABLE NewSnagComment ADD COLUMN utcDates TEXT;");
						db.execSQL("ALTER TABLE SnagFileAttachment ADD COLUMN utcDates TEXT;");
						db.execSQL("ALTER TABLE NewSnagFileAttachment ADD COLUMN utcDates TEXT;");

						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory1Editable TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory2Editable TEXT;");

						//Offline updates table
						db.execSQL("ALTER TABLE OfflineSnagUpdateItem ADD COLUMN categoryType TEXT;");
						db.execSQL("ALTER TABLE OfflineSnagUpdateItem ADD COLUMN existingValue TEXT;");
						db.execSQL("ALTER TABLE OfflineSnagUpdateItem ADD COLUMN newValue TEXT;");
						db.execSQL("ALTER TABLE OfflineSnagUpdateItem ADD COLUMN dateOfChange INTEGER;");
						break;
					case 9:
						// An upgrade starting at version 3 or lower skips this column. The same
						// oldVersion > 3 guard appears in later steps for Project, Snag and
						// comment columns.
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE LookupLocationItem ADD COLUMN bimCode TEXT;");
						}
						break;
					case 10:
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory1Picklist TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory2Picklist TEXT;");
						}
						break;
					case 11:
						// Creates the checklist tables with their latest column set. This is why
						// later steps guard their checklist ALTERs with oldVersion > 11.
						db.execSQL("create table Checklist (_id integer primary key autoincrement, alt real, checklistConfigId integer, checklistId integer, closedComment text, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, deleteAfterSync integer, hasBeenEdited integer, hasBeenUploaded integer, hasOutStandingQuestions integer, hasOutstandingNorbenix integer, horAcc real, lastEditedUsername text, lat real, lng real, locUsed integer, originator text, planX real, planY real, projectId text, sequentialNumber text, signature1Name text, signature2Name text, sortOrder integer, Status text, vertAcc real, tag integer, signature3Name text, signature4Name text, signature5Name text, signature6Name text, holdPointReached integer, subcontractorCode text)");

						ContentValues cv = new ContentValues(2);
						cv.put("planX", -1);
						cv.put("planY", -1);
						db.update("Checklist", cv, null, null);

						db.execSQL("create table if not exists ChecklistComment (_id integer primary key autoincrement, comment text, commentId integer, commentLocalId text, createdBy text, createdDate integer, hasBeenUploaded integer, uniqueKey text, checklistId integer, checklistItemId integer, projectId text, inspectionDataId integer, inspectionsItemId integer)");
						db.execSQL("create table ChecklistConfig (_id integer primary key autoincrement, ACTIVE integer, checklistGroup text, checklistId integer, checklistName text, gpsCaptureEnabled integer, locationEnabled integer, mangerEnabled integer, shortName text, signDec1 text, signDec2 text, projectId integer, signDec3 text, signDec4 text, signDec5 text, signDec6 text, signEnabled1 integer, signEnabled2 integer, signEnabled3 integer, signEnabled4 integer, signEnabled5 integer, signEnabled6 integer, packageCode text, subcontractorCode text, mandatoryPinpoint integer, closeoutAlertEnabled integer)");

						db.execSQL("create table ChecklistField (_id integer primary key autoincrement, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, fieldFormat integer, hasBeenEdited integer, hasBeenUploaded integer, inspectionsFieldDefId integer, inspectionsFieldTypeDefId integer, lastEditedUsername text, uniqueKey text, valueBoolean integer, valueDate integer, valueDecimal real, valueInteger integer, valueText text, checklistId integer)");
						db.execSQL("create table ChecklistFieldConfig (_id integer primary key autoincrement, enabled integer, fieldFormat integer, inspectionsFieldDefId integer, inspectionsFieldTypeDefId integer, label text, name text, placeHolder text, sortNumber integer, checklistId integer)");
						db.execSQL("create table if not exists ChecklistFile (_id integer primary key autoincrement, attachmentId integer, checklistFileType integer, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, hasBeenUploaded integer, thumbnailUrl text, uniqueKey text, checklistId integer, checklistItemId integer, signatureNumber integer, signatureName text, projectId text, inspectionDataId integer, inspectionsItemId integer, imageType integer)");
						db.execSQL("create table ChecklistItem (_id integer primary key autoincrement, answer text, checklistItemConfigId integer, createdUsername text, dateCreatedClient integer, dateLastEditedClient integer, hasBeenEdited integer, hasBeenUploaded integer, lastEditedUsername text, uniqueKey text, checklistId integer)");
						db.execSQL("create table ChecklistItemConfig (_id integer primary key autoincrement, itemId integer, itemInfo text, itemText text, itemTextType integer, sortOrder integer, checklistId integer, holdEnabled integer, holdDesc text, holdColour text, forcePhoto integer, photoSelfie integer, forcePhotoOnYes integer, forcePhotoOnNo integer, forcePhotoOnNi integer, forcePhotoOnNa integer)");
						db.execSQL("create table ChecklistItemSnag (_id integer primary key autoincrement, snagId text, snagStatus text, uniqueKey text, checklistItemId integer)");

						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Project ADD COLUMN inspectionsName TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN contrasVisible TEXT;");
							db.execSQL("ALTER TABLE Snag ADD COLUMN bravoTec INTEGER;");
						}
						// Runs even when the columns above were not added, setting contrasVisible
						// to "0" and bravoTec to 0 on every existing row.
						ContentValues cvContraVis = new ContentValues(1);
						cvContraVis.put("contrasVisible", "0");
						db.update("Project", cvContraVis, null, null);
						ContentValues cvSnagCharge = new ContentValues(1);
						cvSnagCharge.put("bravoTec", 0);
						db.update("Snag", cvSnagCharge, null, null);
						// Not guarded, unlike bravoTec above, so every upgrade that passes step 11
						// adds bravoTecSubCode.
						db.execSQL("ALTER TABLE Snag ADD COLUMN bravoTecSubCode TEXT;");
						break;
					case 12:
						// Existing projects get both category Opt flags set to "0" and existing
						// checklists get holdPointReached -1. The hold columns are added only when
						// the checklist tables predate this run, since step 11 creates them with
						// those columns.
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Project ADD COLUMN userRole TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory1Opt TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN snagsCategory2Opt TEXT;");
						}
						ContentValues cvCatMandVal = new ContentValues(2);
						cvCatMandVal.put("snagsCategory1Opt", "0");
						cvCatMandVal.put("snagsCategory2Opt", "0");
						db.update("Project", cvCatMandVal, null, null);
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN holdEnabled INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN holdDesc TEXT;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN holdColour TEXT;");
							db.execSQL("ALTER TABLE Checklist ADD COLUMN holdPointReached INTEGER;");
						}
						ContentValues cvHoldPoint = new ContentValues(1);
						cvHoldPoint.put("holdPointReached", -1);
						db.update("Checklist", cvHoldPoint, null, null);
						break;
					case 13:
						if (oldVersion > 11) {
							// Same step 11 guard: a ChecklistConfig created in this run already
							// has packageCode and subcontractorCode.
							db.execSQL("ALTER TABLE ChecklistConfig ADD COLUMN packageCode TEXT;");
							db.execSQL("ALTER TABLE ChecklistConfig ADD COLUMN subcontractorCode TEXT;");
						}
						break;
					case 14:
						// Creates the registry and WelsaZa form tables at their latest shape, so
						// later steps guard changes to them with oldVersion > 14.
						db.execSQL("create table FieldListItem (_id integer primary key autoincrement, registryField integer, itemText text)");
						db.execSQL("create table FieldPropertyItem (_id integer primary key autoincrement, configField integer, key text, value text)");
						db.execSQL("create table Registry (_id integer primary key autoincrement, projectId text, allowsSubcontractorToCreateNew integer, col0FieldId text, col1FieldId text, col2FieldId text, col3FieldId text, col4FieldId text, formGroup text, locationEnabled integer, longTitleFieldId text, onlyAvailableWithLocation integer, registryActive integer, registryId text, registryTypeId text, shortDisplayLayoutSubtitle1 text, shortDisplayLayoutSubtitle2 text, shortDisplayLayoutTitle text, supportsAttachments integer, title text, titleShort text, forceCompletionOrder integer, mandatoryPinpoint integer)");
						db.execSQL("create table RegistryConfigField (_id integer primary key autoincrement, registry integer, configToolFieldHeight integer, configToolFieldWidth integer, defaultValue text, fieldId text, fieldMax real, fieldMin real, height integer, hintText text, orderNum integer, pageNumber integer, step integer, title text, type text, typeOfFieldAsType integer, width integer, xPos integer, yPos integer, forcePhoto integer, photoSelfie integer, dynamicListEnabled integer, dynamicListValue integer, displayOneLine integer)");
						db.execSQL("create table RegistryEmailDistribution (_id integer primary key autoincrement, registry integer, distributionEmailList text, emailWithPhotos integer, shouldSendToSubcontractor integer)");
						db.execSQL("create table RegistryHelpDocument (_id integer primary key autoincrement, registry integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer)");
						db.execSQL("create table RegistryPage (_id integer primary key autoincrement, registry integer, fileSize integer, pageNumber integer, url text)");
						db.execSQL("create table WelsaZa (_id integer primary key autoincrement, createdBy text, createdDate integer, currentEditorsName text, currentStep integer, formId text, hasBeenUploaded integer, isVisibleToUser integer, planX real, planY real, projectId text, registryConfigId text, registryTypeId text, state text, stateHasBeenEditedSinceSync integer, visualId text)");
						db.execSQL("create table WelsaZaAutoIssueEmailItem (_id integer primary key autoincrement, formId text, issueSubcontractorCode text, projectId text, registryTypeId text, visualFormId text, visualRegistryName text)");
						db.execSQL("create table WelsaZaComment (_id integer primary key autoincrement, comment text, commentId text, createdBy text, createdDate integer, formId text, hasBeenUploaded integer, isReadyForUpload integer, projectId text, registryTypeId text, uniqueKey text)");
						db.execSQL("create table WelsaZaField (_id integer primary key autoincrement, welsaZa integer, fieldBool integer, fieldDate integer, fieldDouble real, fieldGpsAlt real, fieldGpsHAcc real, fieldGpsLat real, fieldGpsLon real, fieldGpsVAcc real, fieldInt integer, fieldListAsString text, fieldPlanX real, fieldPlanY real, fieldString text, fieldValueId text, hasBeenEditedSinceSync integer, registryFieldId text, typeOfField text)");
						db.execSQL("create table WelsaZaFieldListItem (_id integer primary key autoincrement, welsaZaField integer, itemText text)");
						db.execSQL("create table WelsaZaFile (_id integer primary key autoincrement, attachmentId text, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, formId text, hasBeenUploaded integer, imageType text, isReadyForUpload integer, projectId text, registryTypeId text, thumbnailUrl text, fieldId text, photoType text, uniqueKey text)");
						db.execSQL("create table WelsaZaLocation (_id integer primary key autoincrement, welsaZa integer, fieldId text, fieldLocationA text, fieldLocationB text, fieldLocationC text, fieldLocationD text, floorPlanId text, transientLocationFormattedForDisplay text)");
						db.execSQL("create table WelsaZaPackage (_id integer primary key autoincrement, welsaZa integer, welsaZaField integer, packageCode text, subcontractorCode text)");
						db.execSQL("create table WelsaZaSignee (_id integer primary key autoincrement, welsaZa integer, welsaZaField integer, signee text)");
						db.execSQL("create table ReminderItem (_id integer primary key autoincrement, createdByName text, createdByUsername text, date integer, itemId text, itemProjectId text, itemRegistryTypeId text, itemType text, localNotification integer, message text, sendEmail integer)");
						break;
					case 15:
						// Order matters here. The signature table must exist before
						// migrateChecklistSignatures inserts into it, and ChecklistFile must have
						// signatureNumber and signatureName before migrateFileSignatureNames
						// writes them.
						db.execSQL("create table ChecklistSignatureConfig (_id integer primary key autoincrement, signatureNumber integer, enabled integer, mandatory integer, declaration text, alias text, checklist integer)");
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN signatureNumber INTEGER;");
							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN signatureName TEXT;");
						}
						migrateChecklistSignatures(db);
						migrateFileSignatureNames(db);
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE SnagComment ADD COLUMN uniqueKey TEXT;");
							db.execSQL("ALTER TABLE SnagFileAttachment ADD COLUMN uniqueKey TEXT;");
						}
						break;
					case 16:
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Snag ADD COLUMN dateClosed TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN hubId INTEGER;");
						}
						// NcrItem is created already holding targetDate, which is why step 18
						// guards its ALTER with oldVersion > 16.
						db.execSQL("create table NcrItem (_id integer primary key autoincrement, category text, correctiveAction text, correctiveActionPackageCode text, correctiveActionPerson text, correctiveActionSubcontractorCode text, correctiveActionSubcontractorName text, createdBy text, dateClosed integer, dateCreated integer, dateFormalised integer, dateAddedToDb integer, details text, floorPlanId text, hasComments integer, hasCorrectAction integer, hasDetails integer, hasPhotosOrFiles integer, hasPreventAction integer, isSummary integer, locationA text, locationB text, locationC text, locationD text, ncrItemId text, occurrenceDate integer, planX real, planY real, posLocAltitude text, posLocHorizonAccuracy text, posLocLatitude text, posLocLongitude text, posLocUsed integer, posLocVerticalAccuracy text, preventativeAction text, projectId text, recordedBy text, status text, subcontractorCode text, subcontractorDesc text, title text, tradePackageCode text, tradePackageDesc text, uploaded integer, utcDates text, targetDate integer)");
						db.execSQL("create table NcrFile (_id integer primary key autoincrement, by text, displayFilename text, fileDate integer, fileSize integer, fileType text, fileUrl text, hasBeenUploaded integer, imageType integer, ncrId text, projectId text, norbenixFileId text, thumbnailUrl text, utcDates text)");
						db.execSQL("create table NcrComment (_id integer primary key autoincrement, by text, comment text, dateCommentMade integer, hasBeenUploaded integer, ncrId text, projectId text, utcDates text)");
						db.execSQL("create table SyveLix (_id integer primary key autoincrement, categoryName text, hubId integer, itemPosition integer)");
						break;
					case 17:
						// WelsaZaComment and WelsaZaFile from case 14 already include
						// uniqueKey, so the column is only added to tables from before version 15.
						if (oldVersion > 14) {
							db.execSQL("ALTER TABLE WelsaZaComment ADD COLUMN uniqueKey TEXT;");
							db.execSQL("ALTER TABLE WelsaZaFile ADD COLUMN uniqueKey TEXT;");
						}
						break;
					case 18:
						if (oldVersion > 16) {
							db.execSQL("ALTER TABLE NcrItem ADD COLUMN targetDate INTEGER;");
						}
						break;
					case 19:
						// Defaults are written to all three tables whether or not this step added
						// the column: the Project pinpoint flags get "0", and ChecklistConfig and
						// Registry get mandatoryPinpoint 0.
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Project ADD COLUMN mandatoryPinpointNcrs TEXT;");
							db.execSQL("ALTER TABLE Project ADD COLUMN mandatoryPinpointNorbenix TEXT;");
						}
						ContentValues cvMandPPnts = new ContentValues(2);
						cvMandPPnts.put("mandatoryPinpointNcrs", "0");
						cvMandPPnts.put("mandatoryPinpointNorbenix", "0");
						db.update("Project", cvMandPPnts, null, null);

						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistConfig ADD COLUMN mandatoryPinpoint INTEGER;");
						}
						ContentValues cvMandPPntChk = new ContentValues(1);
						cvMandPPntChk.put("mandatoryPinpoint", 0);
						db.update("ChecklistConfig", cvMandPPntChk, null, null);

						if (oldVersion > 14) {
							db.execSQL("ALTER TABLE Registry ADD COLUMN mandatoryPinpoint INTEGER;");
						}
						ContentValues cvMandPPntReg = new ContentValues(1);
						cvMandPPntReg.put("mandatoryPinpoint", 0);
						db.update("Registry", cvMandPPntReg, null, null);
						break;
					case 20:
						// Every statement uses 'if not exists', so a table already present keeps
						// its rows and columns. Later steps use oldVersion > 20 for columns these
						// statements already contain.
						db.execSQL("create table if not exists HubFieldListItem (_id integer primary key autoincrement, dalroTraField integer, itemText text)");
						db.execSQL("create table if not exists HubFieldPropertyItem (_id integer primary key autoincrement, hubConfigField integer, key text, value text)");
						db.execSQL("create table if not exists DalroTra (_id integer primary key autoincrement, projectId text, allowsSubcontractorToCreateNew integer, col0FieldId text, col1FieldId text, col2FieldId text, col3FieldId text, col4FieldId text, formGroup text, locationEnabled integer, longTitleFieldId text, onlyAvailableWithLocation integer, dalroTraActive integer, dalroTraId text, shortDisplayLayoutSubtitle1 text, shortDisplayLayoutSubtitle2 text, shortDisplayLayoutTitle text, supportsAttachments integer, title text, titleShort text, forceCompletionOrder integer, mandatoryPinpoint integer, hubConfigDateTime integer, closeoutAlertEnabled integer, contraEnabled integer, copyDataFormEnabled integer)");
						db.execSQL("create table if not exists DalroTraConfigField (_id integer primary key autoincrement, dalroTra integer, configToolFieldHeight integer, configToolFieldWidth integer, defaultValue text, hubFieldId text, fieldMax real, fieldMin real, height integer, hintText text, orderNum integer, pageNumber integer, step integer, title text, type text, typeOfFieldAsType integer, width integer, xPos integer, yPos integer, forcePhoto integer, photoSelfie integer, dynamicListEnabled integer, dynamicListValue integer, displayOneLine integer, fieldStatus integer, fieldSupersededId text, createdDateTime integer, createdDateTimeJavaTime integer, lastUpdatedDateTime integer, lastUpdatedDateTimeJavaTime integer)");
						db.execSQL("create table if not exists DalroTraHelpDocument (_id integer primary key autoincrement, dalroTra integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer, uniqueKey text, superseded integer, dalroTraId text)");
						db.execSQL("create table if not exists DalroTraPage (_id integer primary key autoincrement, dalroTra integer, pageNumber integer, pageStatus integer, createdDateTime integer, createdDateTimeJavaTime integer, lastUpdatedDateTime integer, lastUpdatedDateTimeJavaTime integer)");
						db.execSQL("create table if not exists DalroTraForm (_id integer primary key autoincrement, createdBy text, createdDate integer, currentEditorsName text, currentStep integer, hubFormId text, hasBeenUploaded integer, isVisibleToUser integer, planX real, planY real, projectId text, registryConfigId text, state text, stateHasBeenEditedSinceSync integer, prefix text, number text, hubConfigDateTime integer, isBravoTec integer, contraSubcontractorCode text)");
						db.execSQL("create table if not exists DalroTraFormComment (_id integer primary key autoincrement, comment text, commentId text, createdBy text, createdDate integer, hubFormId text, hasBeenUploaded integer, isReadyForUpload integer, projectId text, uniqueKey text)");
						db.execSQL("create table if not exists DalroTraFormField (_id integer primary key autoincrement, dalroTraForm integer, fieldBool integer, fieldDate integer, fieldDouble real, fieldGpsAlt real, fieldGpsHAcc real, fieldGpsLat real, fieldGpsLon real, fieldGpsVAcc real, fieldInt integer, fieldListAsString text, fieldPlanX real, fieldPlanY real, fieldString text, fieldValueId text, hasBeenEditedSinceSync integer, registryFieldId text, typeOfField text)");
						db.execSQL("create table if not exists DalroTraFormFieldListItem (_id integer primary key autoincrement, dalroTraFormField integer, itemText text)");
						db.execSQL("create table if not exists DalroTraFormFile (_id integer primary key autoincrement, attachmentId text, createdBy text, createdDate integer, fileDisplayName text, fileSize integer, fileType text, fileUrl text, hubFormId text, hasBeenUploaded integer, imageType text, isReadyForUpload integer, projectId text, thumbnailUrl text, fieldId text, photoType text, uniqueKey text)");
						db.execSQL("create table if not exists DalroTraFormLocation (_id integer primary key autoincrement, dalroTraForm integer, fieldId text, fieldLocationA text, fieldLocationB text, fieldLocationC text, fieldLocationD text, floorPlanId text, transientLocationFormattedForDisplay text)");
						db.execSQL("create table if not exists DalroTraFormPackage (_id integer primary key autoincrement, dalroTraForm integer, dalroTraFormField integer, packageCode text, subcontractorCode text)");
						db.execSQL("create table if not exists DalroTraFormSignee (_id integer primary key autoincrement, dalroTraForm integer, dalroTraFormField integer, signee text)");
						db.execSQL("create table if not exists HubReminderItem (_id integer primary key autoincrement, createdByName text, createdByUsername text, date integer, itemId text, itemProjectId text, itemType text, localNotification integer, message text, sendEmail integer)");
						db.execSQL("create table if not exists StoredImage (_id integer primary key autoincrement, fileName text, fileSize integer, imageType integer, projectId text, server text, snagId text, norbenixPhotoId text, uniqueKey text)");
						break;
					case 21:
						db.execSQL("create table if not exists HubFormCloseoutAlert (_id integer primary key autoincrement, projectId text, registryConfigId text, hubFormId text)");
						break;
					case 22:
						// Adds the link columns that relinkChecklistAttachments fills in step 25.
						// Checklist tables created in step 11 already have them.
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistComment ADD COLUMN projectId TEXT;");
							db.execSQL("ALTER TABLE ChecklistComment ADD COLUMN inspectionDataId INTEGER;");
							db.execSQL("ALTER TABLE ChecklistComment ADD COLUMN inspectionsItemId INTEGER;");

							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN projectId TEXT;");
							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN inspectionDataId INTEGER;");
							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN inspectionsItemId INTEGER;");
						}
						if (oldVersion > 20) {
							db.execSQL("ALTER TABLE DalroTra ADD COLUMN contraEnabled INTEGER;");
							db.execSQL("ALTER TABLE DalroTraForm ADD COLUMN isBravoTec INTEGER;");
							db.execSQL("ALTER TABLE DalroTraForm ADD COLUMN contraSubcontractorCode TEXT;");
						}
						db.execSQL("create table if not exists ChecklistHelpDocument (_id integer primary key autoincrement, checklistId integer, displayFilename text, docFileType text, docId text, docPartialUrl text, docUploadedBy text, docUploadedDate integer, estimatedDocumentSizeBytes integer)");
						break;
					case 24:
						// Checklist from case 11 already has subcontractorCode.
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE Checklist ADD COLUMN subcontractorCode TEXT;");
						}
						break;
					case 25:
						// ncrVisible gets no default, so existing projects read NULL.
						if (oldVersion > 3) {
							db.execSQL("ALTER TABLE Project ADD COLUMN ncrVisible TEXT;");
						}
						if (oldVersion > 11) {
							// markUnuploadedChecklists runs first, so relinkChecklistAttachments
							// copies the renumbered checklistId into inspectionDataId. When
							// oldVersion is 11 or less, step 11 created the checklist tables empty
							// in this run, so there is nothing to renumber or relink.
							markUnuploadedChecklists(db);
							relinkChecklistAttachments(db);
						}
						break;
					case 26:
						// Clears the last full sync time in both preference stores for every
						// project.
						resetProjectSyncState(db);
						break;

					case 27:
						// Old rows keep NULL imageType. updateProjectSyncDates then moves each
						// project's session sync time into AppPreferences. When the same run
						// passed step 26, that value is the 0 it just wrote.
						db.execSQL("ALTER TABLE NewSnagFileAttachment ADD COLUMN imageType INTEGER;");
						db.execSQL("ALTER TABLE SnagFileAttachment ADD COLUMN imageType INTEGER;");
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistFile ADD COLUMN imageType INTEGER;");
						}
						updateProjectSyncDates(db);
						break;

					case 28:
						// NULL flags become 0 before step 30 runs, because the purge matches
						// hasBeenEditedSinceSync = 0 and NULL never equals 0 in SQL.
						db.execSQL("UPDATE DalroTraFormField SET hasBeenEditedSinceSync = 0 WHERE hasBeenEditedSinceSync IS NULL");
						db.execSQL("UPDATE WelsaZaField SET hasBeenEditedSinceSync = 0 WHERE hasBeenEditedSinceSync IS NULL");

						// Bounds stored as -1 or 999999 are replaced according to type. Int fields
						// get -2147483648 and 2147483647, which are Integer.MIN_VALUE and
						// MAX_VALUE; decimal fields get minus and plus 9.999999999E7, that is
						// 99999999.99; other types get NULL. Bounds holding any other value are
						// left alone.
						db.execSQL("UPDATE DalroTraConfigField SET fieldMin = -2147483648 WHERE type = 'int' And fieldMin = -1");
						db.execSQL("UPDATE DalroTraConfigField SET fieldMin = -9.999999999E7 WHERE type = 'decimal' And fieldMin = -1");
						db.execSQL("UPDATE DalroTraConfigField SET fieldMin = NULL WHERE type != 'int' AND type != 'decimal' AND fieldMin = -1");
						db.execSQL("UPDATE DalroTraConfigField SET fieldMax = 2147483647 WHERE type = 'int' And fieldMax = 999999");
						db.execSQL("UPDATE DalroTraConfigField SET fieldMax = 9.999999999E7 WHERE type = 'decimal' And fieldMax = 999999");
						db.execSQL("UPDATE DalroTraConfigField SET fieldMax = NULL WHERE type != 'int' AND type != 'decimal' AND fieldMax = 999999");
						// RegistryConfigField receives the same conversion.
						db.execSQL("UPDATE RegistryConfigField SET fieldMin = -2147483648 WHERE type = 'int' And fieldMin = -1");
						db.execSQL("UPDATE RegistryConfigField SET fieldMin = -9.999999999E7 WHERE type = 'decimal' And fieldMin = -1");
						db.execSQL("UPDATE RegistryConfigField SET fieldMin = NULL WHERE type != 'int' AND type != 'decimal' AND fieldMin = -1");
						db.execSQL("UPDATE RegistryConfigField SET fieldMax = 2147483647 WHERE type = 'int' And fieldMax = 999999");
						db.execSQL("UPDATE RegistryConfigField SET fieldMax = 9.999999999E7 WHERE type = 'decimal' And fieldMax = 999999");
						db.execSQL("UPDATE RegistryConfigField SET fieldMax = NULL WHERE type != 'int' AND type != 'decimal' AND fieldMax = 999999");

						// Not guarded, since no statement in the loop creates Project with these
						// columns.
						db.execSQL("ALTER TABLE Project ADD COLUMN inspectionsVisible TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN eformsVisible TEXT;");
						db.execSQL("ALTER TABLE Project ADD COLUMN eformsName TEXT;");
						break;
					case 29:
						// Guarded by 20 because step 20 creates DalroTra and DalroTraHelpDocument
						// with these columns. The superseded default of false is stored as 0.
						if (oldVersion > 20) {
							db.execSQL("ALTER TABLE DalroTra ADD COLUMN copyDataFormEnabled INTEGER;");
							db.execSQL("ALTER TABLE DalroTraHelpDocument ADD COLUMN uniqueKey TEXT;");
							db.execSQL("ALTER TABLE DalroTraHelpDocument ADD COLUMN superseded INTEGER;");
							db.execSQL("ALTER TABLE DalroTraHelpDocument ADD COLUMN dalroTraId TEXT;");

							ContentValues cvSuper = new ContentValues(1);
							cvSuper.put("superseded", false);
							db.update("DalroTraHelpDocument", cvSuper, null, null);
						}

						// Runs regardless of the guard above, so every DalroTra row ends with
						// copyDataFormEnabled set to false.
						ContentValues cv29 = new ContentValues(1);
						cv29.put("copyDataFormEnabled", false);
						db.update("DalroTra", cv29, null, null);
						break;
					case 30:
						// purgeUploadedRecords sets this same preference to true, so once it has
						// run, the step is skipped on any later upgrade.
						if (!appPreferences.isRemoveHubEformData("-35593")) {
							purgeUploadedRecords(db);
						}
						break;
					case 31:
						// Every ChecklistConfig gets closeoutAlertEnabled 1, and the last active
						// time is set to the current time in milliseconds.
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistConfig ADD COLUMN closeoutAlertEnabled INTEGER;");
						}
						ContentValues cv31 = new ContentValues(1);
						cv31.put("closeoutAlertEnabled", 1);
						db.update("ChecklistConfig", cv31, null, null);

						db.execSQL("create table if not exists ChecklistCloseoutAlert (_id integer primary key autoincrement, projectId text, inspectionDataId integer, inspectionId integer)");

						appPreferences.setLastActiveTime(System.currentTimeMillis());
						break;
					case 32:
						db.execSQL("create table if not exists InactiveProject (_id integer primary key autoincrement, projectId text, projectName text)");
						break;
					case 33:
						// Uses its own preference key, separate from step 30's, so the two flags
						// do not affect each other.
						if (!appPreferences.isRemoveHubEformData("-37652")) {
							// Deletes every DalroTraHelpDocument row, and the sync reset below
							// follows from it.
							db.delete("DalroTraHelpDocument", null, null);

							// Set after the delete and, as in step 30, they keep this block from
							// running again.
							appPreferences.setRemoveHubEformData("-37652", true);
							appPreferences.setSyncRequired("-37652", true);

							resetProjectSyncState(db);
						}
						break;
					case 34:
						// Only forcePhoto gets a default, false, stored as 0; the other photo
						// columns stay NULL on old rows. The sync reset below runs whether or not
						// the columns were added.
						if (oldVersion > 11) {
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN forcePhoto INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN photoSelfie INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN forcePhotoOnYes INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN forcePhotoOnNo INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN forcePhotoOnNi INTEGER;");
							db.execSQL("ALTER TABLE ChecklistItemConfig ADD COLUMN forcePhotoOnNa INTEGER;");

							ContentValues cv34 = new ContentValues(1);
							cv34.put("forcePhoto", false);
							db.update("ChecklistItemConfig", cv34, null, null);
						}
						resetProjectSyncState(db);
						break;
				}
			} catch (Exception e) {
				// The message names the step. For example, when step 22 fails during an upgrade
				// from 20, it ends with oldVersion:20 upgradeTo:22 newVersion:34.
				CrashReporter.logEvent("NorbenixDatabaseHelper", "onUpgrade: " + e + "\n oldVersion:" + oldVersion + " upgradeTo:" + upgradeTo + " newVersion:" + newVersion);
				// FirebaseCrashlytics.getInstance depends on the default FirebaseApp, so that app
				// is initialized from the stored context first.
				FirebaseApp.initializeApp(context);
				FirebaseCrashlytics.getInstance().recordException(new Exception(e + "\n oldVersion:" + oldVersion + " upgradeTo:" + upgradeTo + " newVersion:" + newVersion));
				// Stops at the first failing step, so later steps do not run. The exception is
				// thrown on, so SQLiteOpenHelper rolls back and does not record newVersion, and
				// the upgrade runs again on a later open.
				throw new RuntimeException(e);
			}
		}
	}
}
