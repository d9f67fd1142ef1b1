/*
 * Signs in to the configured server and, on success, downloads project data, then starts
 * per-project downloads subject to access and visibility flags: Norbenix data, eForm and Hub eForm
 * config and data, checklists, NCR data and plan images. Config and data completions start further
 * help document, background and signature downloads. Each per-project and follow-up task raises a
 * requested counter before it runs, and its listener raises the matching completed counter.
 * reportProgress adds weighted per-category shares for the caller's listener; once every counter
 * pair matches, it reports the joined errors or success, stamps project sync times where allowed,
 * and deletes stale files. All counters and shares are instance fields changed by the listener
 * callbacks.
 */
package app.ipad.project;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.checklist.model.ChecklistDocument;

import checklist.ChecklistConfigNetworkOperation;
import checklist.ChecklistHelpImageDownloadOperation;
import checklist.ChecklistNetworkOperation;

import app.database.RegistryDatabase;

import app.download.EFormConfigNetworkOperation;
import app.download.EFormNetworkOperation;
import app.download.FormBackgroundImageDownloadTask;
import app.download.FormHelpDocumentDownloadTask;
import app.download.FormSignaturesUploadTask;

import app.form2.HubDocument;

import app.model.WelsaZa;
import app.model.WelsaZaField;

import app.formconfig.FormConfigFetchTask;
import app.formconfig.HubEFormDataNetworkOperation;
import app.formconfig.HubEFormHelpImageDownloadOperation;
import app.formconfig.HubEFormSignatureDownloadOperation;


import app.imagestore.ImageStoreManager;

import app.listeners.ProgressListener;
import app.listeners.ScaleListener;

import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.Project;

import app.task.ncr.NcrDataTask;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import app.registry2.DocumentFile;
import app.registry2.FileAttachment;

import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.FileUtils;
import app.util.UrlEncoder;

/**
 * Runs the sign-in request in doInBackground, and from onPostExecute drives the rest of the sync
 * through listener callbacks rather than publishProgress. The String result is null when the
 * server accepts the login and an error message otherwise.
 */
public class ProjectInformationNetworkOperation extends AsyncTask<Void, Double , String> {

	private final Context context;
	private final RegistryDatabase projectDatabase;
	private final AppPreferences appSettings;
	private final SessionPreferences credentialStore;
	private final ScaleListener listener;
	/**
	 * Each *Requested counter is raised just before its task is executed, and the matching
	 * *Completed counter is raised in that task's listener. reportProgress treats the sync as
	 * finished only when every pair is equal.
	 */
	private int norbenixCompleted;
	private int plansCompleted;
	/**
	 * Final and set to 0 in the constructor, as are extraTaskCount, summaryProgress and
	 * pendingProgress, so they add nothing to progressWeight's divisor or to the sums in
	 * reportProgress.
	 */
	private final int baseTaskCount;
	private int norbenixRequested;
	private final int extraTaskCount;
	private int planImagesRequested;
	private final double summaryProgress;
	/**
	 * Each *Progress field holds one category's share of the overall 0..1 value; reportProgress
	 * adds them all up.
	 */
	private double projectDataProgress;
	private double norbenixProgress;
	private double planImageProgress;
	/**
	 * Messages from finished tasks that reported an error; reportProgress joins them into the
	 * final failure text.
	 */
	private final List<String> errors;
	/**
	 * Ids of every project seen in projectDataListener, stamped with a last-full-sync time once
	 * all tasks finish, unless errors other than form help document errors occurred.
	 */
	private final List<String> projectIds;

	// checklists
	private int checklistConfigRequested;
	private int checklistRequested;
	private int checklistConfigCompleted;
	private int checklistCompleted;
	private double checklistConfigProgress;
	private double checklistProgress;

	// checklist help
	private int checklistHelpRequested;
	private int checklistHelpCompleted;
	private double checklistHelpProgress;

	// eForm
	private int eFormConfigRequested;
	private int eFormConfigCompleted;
	private double eFormConfigProgress;

	// eForm backgrounds
	private int eFormBackgroundRequested;
	private int eFormBackgroundCompleted;
	private double eFormBackgroundProgress;

	// eForm help
	private int eFormHelpRequested;
	private int eFormHelpCompleted;
	private double eFormHelpProgress;

	// eForm data
	private int eFormDataRequested;
	private int eFormDataCompleted;
	private double eFormDataProgress;

	// eForm signatures
	private int eFormSignatureRequested;
	private int eFormSignatureCompleted;
	private double eFormSignatureProgress;

	// NCR
	private int ncrRequested;
	private int ncrCompleted;
	private final double pendingProgress;

	// hub eForms
	private int hubEFormConfigRequested;
	private int hubEFormConfigCompleted;
	private double hubEFormConfigProgress;

	// hub eForm help
	private int hubEFormHelpRequested;
	private int hubEFormHelpCompleted;
	private double hubEFormHelpProgress;

	// hub eForm data
	private int hubEFormDataRequested;
	private int hubEFormDataCompleted;
	private double hubEFormDataProgress;

	// hub eForm signatures
	private int hubEFormSignatureRequested;
	private int hubEFormSignatureCompleted;
	private double hubEFormSignatureProgress;


	/**
	 * Creates the database and preference helpers from the given context and starts every counter
	 * and progress share at zero. The listener receives overall progress, the final outcome and
	 * cancellation.
	 */
	public ProjectInformationNetworkOperation(Context context, ScaleListener listener) {
		super();
		CrashReporter.logEvent("ProjectInformationNetworkOperation.constructor", "started");

		this.context = context;
		this.listener = listener;
		this.projectDatabase = new RegistryDatabase(context);
		this.appSettings = new AppPreferences(context);
		this.credentialStore = new SessionPreferences(context);

		norbenixCompleted = 0;
		plansCompleted = 0;
		baseTaskCount = 0;
		norbenixRequested = 0;
		extraTaskCount = 0;
		planImagesRequested = 0;

		summaryProgress = 0;
		projectDataProgress = 0;
		norbenixProgress = 0;
		planImageProgress = 0;
		errors = new ArrayList<String>();
		projectIds = new ArrayList<String>();

		checklistConfigRequested = 0;
		checklistRequested = 0;
		checklistConfigCompleted = 0;
		checklistCompleted = 0;
		checklistConfigProgress = 0;
		checklistProgress = 0;

		checklistHelpRequested = 0;
		checklistHelpCompleted = 0;
		checklistHelpProgress = 0;

		eFormConfigRequested = 0;
		eFormConfigCompleted = 0;
		eFormConfigProgress = 0;

		eFormBackgroundRequested = 0;
		eFormBackgroundCompleted = 0;
		eFormBackgroundProgress = 0;

		eFormHelpRequested = 0;
		eFormHelpCompleted = 0;
		eFormHelpProgress = 0;

		eFormDataRequested = 0;
		eFormDataCompleted = 0;
		eFormDataProgress = 0;

		eFormSignatureRequested = 0;
		eFormSignatureCompleted = 0;
		eFormSignatureProgress = 0;

		ncrRequested = 0;
		ncrCompleted = 0;

		pendingProgress = 0;

		hubEFormConfigRequested = 0;
		hubEFormConfigCompleted = 0;
		hubEFormConfigProgress = 0;

		hubEFormHelpRequested = 0;
		hubEFormHelpCompleted = 0;
		hubEFormHelpProgress = 0;

		hubEFormDataRequested = 0;
		hubEFormDataCompleted = 0;
		hubEFormDataProgress = 0;

		hubEFormSignatureRequested = 0;
		hubEFormSignatureCompleted = 0;
		hubEFormSignatureProgress = 0;
	}

	/**
	 * Counts finished Norbenix downloads. onProgress is ignored, so this category only advances
	 * when a whole download completes. The share is recomputed as the count times the current
	 * weight: 3 done with a weight of 0.07 gives 0.21.
	 */
	private final ScaleListener norbenixListener = new ScaleListener() {

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("retrieveNorbenixListener.operation complete", "completed");

			norbenixCompleted++;
			norbenixProgress = norbenixCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onProgress(double progress) {

		}

		@Override
		public void onCancelled() {

		}

	};

	/**
	 * Receives the result of the project data download started in onPostExecute and, on success,
	 * launches every per-project download.
	 */
	private final ScaleListener projectDataListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {
			// Only the final progress value of 1 counts. The project data step then takes a fixed
			// 0.2 of the overall bar, added to summaryProgress and capped at 1. Intermediate
			// values are dropped.
			if(progress == 1) {
				projectDataProgress = 0.2;
				double progressAmount = summaryProgress + projectDataProgress;
				if (progressAmount > 1) {
					progressAmount = 1;
				}
				listener.onProgress(progressAmount);
			}
		}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "starting");

			// A failed project data download ends the whole sync here; no per-project task is
			// started and reportProgress is not reached.
			if(!success) {
				listener.onComplete(false, error);
			}
			else {

				CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "check all projects");
				List<Project> projects = projectDatabase.getProjects2();
				CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "number of projects to check = " + projects.size());
				// Projects are read from the local database after the download, so this loop works
				// on whatever that download stored.
				for(Project project : projects) {
					projectIds.add(project.getProjectId());
					CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "check " + project.getProjectName());

					// get the eForm / Hub eForm stuff
					if(credentialStore.hasFullAccess() || credentialStore.isRoleThree()) {
						// eForm downloads need full access or role three, plus visible eForms.
						// Within that, the older eForm config and data are fetched only with full
						// access, while Hub eForm config and data are fetched in both cases.
						if(project.isEformsVisible()) {

							// with full access, get eForm specific information
							if (credentialStore.hasFullAccess()) {

								CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get eForm config");

								// config
								AsyncTask<String, Double, String> execute = new EFormConfigNetworkOperation(context, eFormConfigListener);
								// Raising the requested count before execute keeps requested at or
								// above completed when the listener later runs.
								eFormConfigRequested++;
								execute.execute(appSettings.getNorbenixServer(), project.getProjectId());

								CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get eForm data");

								// data
								AsyncTask<String, Double, String> eFormExecute = new EFormNetworkOperation(context, eFormDataListener);
								eFormDataRequested++;
								eFormExecute.execute(appSettings.getNorbenixServer(), project.getProjectId(), null, null);
							}

							// Hub eForm config
							AsyncTask<String, Double, String> execute = new FormConfigFetchTask(context, hubEFormConfigListener);
							hubEFormConfigRequested++;
							execute.execute(appSettings.getNorbenixServer(), project.getProjectId());

							CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get hub-eForm data");

							// data
							AsyncTask<String, Double, String> eFormExecute = new HubEFormDataNetworkOperation(context, hubEFormDataListener);
							hubEFormDataRequested++;
							eFormExecute.execute(appSettings.getNorbenixServer(), project.getProjectId(), null, null);
						}
					}

					// checklist data
					if(credentialStore.hasFullAccess() || credentialStore.isRoleThree()) {
						// Checklist config and checklist data both start for projects with visible
						// inspections; the config listener later adds help document downloads.
						if(project.isInspectionsVisible()) {
							CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get checklist config");
							AsyncTask<String, Double, String> checklistConfigExecute = new ChecklistConfigNetworkOperation(context, checklistConfigListener);
							checklistConfigRequested++;
							checklistConfigExecute.execute(appSettings.getNorbenixServer(), project.getProjectId());

							CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get checklist data");

							// data
							AsyncTask<String, Double, String> checklistExecute = new ChecklistNetworkOperation(context, checklistListener);
							checklistRequested++;
							checklistExecute.execute(appSettings.getNorbenixServer(), project.getProjectId());
						}
					}

					// NCR data
					if(credentialStore.hasFullAccess() || credentialStore.isRoleThree()) {
						// NcrDataTask takes the whole Project object rather than its id, hence the
						// Object parameter type.
						if(project.isNcrVisible()) {
							CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "get ncr data");
							AsyncTask<Object, Double, String> execute = new NcrDataTask(context, ncrListener);
							ncrRequested++;
							execute.execute(appSettings.getNorbenixServer(), project);
						}
					}


					// The Norbenix download starts for every project, with no access or visibility
					// check.
					CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "retrieve all norbenix");
					AsyncTask<String, Double, String> execute = new NorbenixDownloadTask(context, norbenixListener, ResponseFormat.OPERATION_FORMAT_JSON);
					norbenixRequested++;
					execute.execute(appSettings.getNorbenixServer(), project.getProjectId());
				}

				// With no projects, no per-project task was started, so success is reported here
				// directly. reportProgress is not called, so sync times are not stamped and the
				// cleanup at its end does not run.
				if(projects.size() == 0) {
					listener.onComplete(true, error);
				}
				else {
					CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "download the plans now");
					projectDatabase.getPlanImages();
					projectDatabase.getFloorPlans();
					File plansDir = FileUtils.getPlansDir(context);
					// Reconciles floor plans with stored plan image rows by download URL. A
					// matched row gets the plan's estimated size set on the loaded object; an
					// unmatched plan gets a new row.
					List<DownloadedPlan> planImages = projectDatabase.getPlanImages();
					for(DrawingPlan plan : projectDatabase.getFloorPlans()) {

						boolean found = false;
						for(DownloadedPlan planImage : planImages) {
							if(plan.getPlanDownloadUrl().equals(planImage.getPlanDownloadUrl())) {
								planImage.setEstimatedFileSize(plan.getEstimatedFileSize());
								found = true;
								break;
							}
						}

						if (!found) {
							projectDatabase.insertPlanImage(plan.getPlanId(), plan.getPlanDownloadUrl(), plan.getEstimatedFileSize());
						}

					}

					// Reading the rows again picks up the ones just inserted.
					for(DownloadedPlan plan : projectDatabase.getPlanImages()) {

						String partialUrl = plan.getPlanDownloadUrl();
						long sizeBytes = plan.getEstimatedFileSize();
						// The local name is the text after the last slash, so plans/12/site.pdf
						// gives site.pdf. A URL with no slash is used whole, because lastIndexOf
						// returns -1.
						String filename = partialUrl.substring(partialUrl.lastIndexOf("/") + 1);

						File localCopy = new File(plansDir, filename);
						// A copy counts only if it exists, is non-empty and matches the estimated
						// size exactly. A row whose estimated size is 0 is therefore downloaded
						// again on each sync.
						if (localCopy.exists() && localCopy.length() > 0 && localCopy.length() == sizeBytes) {

							// looks good, might want to update the reference
							if (plan.getPlanLocalFileName() == null || !plan.getPlanLocalFileName().equals(filename)) {
								projectDatabase.updatePlanImageFileName(plan, filename);
							}
						} else {
							// something is wrong - need to download again
							projectDatabase.updatePlanImageFileName(plan, null);

							// With its stored name cleared, the row no longer points at a copy
							// judged bad while the new download runs. Each such download counts
							// toward planImagesRequested.
							CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "starting network call for " + plan.getPlanDownloadUrl());
							AsyncTask<DownloadedPlan, Double, String> downloadPlanImageExecute = new PlanImageDownloadTask(context, planImageListener);
							planImagesRequested++;
							downloadPlanImageExecute.execute(plan);
						}

					}
				}

			}

		}

		@Override
		public void onCancelled() {

		}

	};

	// progress information from the plan image downloads
	private final ScaleListener planImageListener = new ScaleListener() {

		// pass the progress on to the global listeners
		@Override
		public void onProgress(double progress) {
			// account for the image we've already completed, since this is just the image we're working on now
			planImageProgress = (plansCompleted * progressWeight()) + (progress * progressWeight());
			// planImageProgress, set just above, credits finished images in full plus the fraction
			// of the current one. For example, 2 done at a weight of 0.05 with the current image
			// at 0.4 gives 0.1 + 0.02 = 0.12.
			reportProgress();
		}

		@Override
		public void onComplete(boolean success, String error) {
			// completed a plan image, so we should update the progress as per above
			plansCompleted++;

			CrashReporter.logEvent("planImageListener", plansCompleted + " plans downloaded so far");

			// On completion the partial credit is replaced by a whole unit for each finished
			// image. Failed images count too, since the success flag is not checked.
			planImageProgress = plansCompleted * progressWeight();

			if (error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {

		}
	};

	/**
	 * Each finished checklist config download rescans every checklist help document in the
	 * database, not only those of its own project, and starts downloads for any whose local copy
	 * is missing or the wrong size.
	 */
	private final ScaleListener checklistConfigListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadChecklistConfigListener.operationComplete", "completed");

			checklistConfigCompleted++;
			checklistConfigProgress = checklistConfigCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			// download checklist help images
			File checklistHelpDocsDir = FileUtils.getChecklistDocumentsDir(context);
			CrashReporter.logEvent("ipadChecklistConfigListener.operationComplete", "download the checklist help documents images now");
			for(ChecklistDocument helpImage : projectDatabase.getChecklistHelpDocuments2()) {
				String partialUrl = helpImage.getDocPartialUrl();
				long sizeBytes = helpImage.getEstimatedDocumentSizeBytes();
				String filename = partialUrl.substring(partialUrl.lastIndexOf("/") + 1);

				File localCopy = new File(checklistHelpDocsDir, filename);
				// Same size test as for plans: the copy must exist, be non-empty and match the
				// estimated size.
				if(localCopy.exists() && localCopy.length() > 0 && localCopy.length() == sizeBytes) {
					// nothing to do
				}
				else {
					// something is wrong - need to download again
					CrashReporter.logEvent("ipadChecklistConfigListener.operationComplete", "starting network call for " + helpImage.getDocPartialUrl());
					AsyncTask<ChecklistDocument, Double, String> downloadDocumentExecute = new ChecklistHelpImageDownloadOperation(context, checklistHelpImageListener);
					checklistHelpRequested++;
					downloadDocumentExecute.execute(helpImage);
				}

			}

			// reportProgress runs after the help downloads are counted, so the completion check
			// sees the new requested total and cannot end the sync before they finish.
			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	/**
	 * Counts finished checklist help downloads. An error text already in the list is not added
	 * again, so many documents failing the same way give one line.
	 */
	private final ScaleListener checklistHelpImageListener = new ScaleListener() {
		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			checklistHelpCompleted++;

			CrashReporter.logEvent("eFormHelpDocImageListener", checklistHelpCompleted + " checklist help documents downloaded so far");

			checklistHelpProgress = checklistHelpCompleted * progressWeight();

			if (error != null && !errors.contains(error)) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	/**
	 * Counts finished checklist data downloads and records any error; it starts nothing further.
	 */
	private final ScaleListener checklistListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadChecklistListener.operationComplete", "completed");

			checklistCompleted++;
			checklistProgress = checklistCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	// eForm data

	/**
	 * Called when the eForm configuration finishes downloading.
	 */
	private final ScaleListener eFormConfigListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadEFormConfigListener.operationComplete", "completed");

			// Each finished eForm config triggers a rescan of all registry pages and registry help
			// documents in the database. Both kinds are stored in the same eForm documents folder.
			eFormConfigCompleted++;
			eFormConfigProgress = eFormConfigCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			// eForm background images
			File formBackgroundDir = FileUtils.getEformDocumentsDir(context);
			CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "download the eForm background images now");
			for(FileAttachment documentFile : projectDatabase.getRegistryPages()) {
				String partialUrl = documentFile.getUrl();
				long sizeBytes = documentFile.getFileSize();
				String filename = partialUrl.substring(partialUrl.lastIndexOf("/") + 1);

				File localCopy = new File(formBackgroundDir, filename);
				// A background image is fetched when its copy is missing, empty or differs from
				// the recorded file size.
				if(localCopy.exists() && localCopy.length() > 0 && localCopy.length() == sizeBytes) {
					// nothing to do
				}
				else {
					// something is wrong - need to download again
					CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "starting network call for " + documentFile.getUrl());
					AsyncTask<FileAttachment, Double, String> downloadBackgroundExecute = new FormBackgroundImageDownloadTask(context, eFormBackgroundImageListener);
					eFormBackgroundRequested++;
					downloadBackgroundExecute.execute(documentFile);
				}

			}

			// eForm help images
			CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "download the eForm help documents images now");
			for(DocumentFile documentFile : projectDatabase.getRegistryHelpDocuments()) {
				String partialUrl = documentFile.getDocPartialUrl();
				long sizeBytes = documentFile.getEstimatedSizeBytes();
				String filename = partialUrl.substring(partialUrl.lastIndexOf("/") + 1);

				File localCopy = new File(formBackgroundDir, filename);
				// Help documents use the same folder as the backgrounds, with names taken the same
				// way from the last URL segment.
				if(localCopy.exists() && localCopy.length() > 0 && localCopy.length() == sizeBytes) {
					// nothing to do
				}
				else {
					// something is wrong - need to download again
					CrashReporter.logEvent("ipadProjectDataListener.operationComplete", "starting network call for " + documentFile.getDocPartialUrl());
					AsyncTask<DocumentFile, Double, String> downloadDocumentExecute = new FormHelpDocumentDownloadTask(context, eFormHelpImageListener);
					eFormHelpRequested++;
					downloadDocumentExecute.execute(documentFile);
				}
			}

			// Reporting after both loops means the new background and help requests are counted
			// before the completion check.
			reportProgress();

		}

		@Override
		public void onCancelled() {}
	};

	/**
	 * Counts finished eForm background downloads. Unlike the help listeners, it adds a repeated
	 * error text each time it occurs.
	 */
	private final ScaleListener eFormBackgroundImageListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			eFormBackgroundCompleted++;

			CrashReporter.logEvent("eFormBackgroundImageListener", eFormBackgroundCompleted + " eForm backgrounds downloaded so far");

			eFormBackgroundProgress = eFormBackgroundCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};


	/**
	 * Counts finished eForm help downloads and keeps only distinct error texts, like the checklist
	 * help listener.
	 */
	private final ScaleListener eFormHelpImageListener = new ScaleListener() {
		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			eFormHelpCompleted++;

			CrashReporter.logEvent("eFormHelpDocImageListener", eFormHelpCompleted + " eFrom help documents downloaded so far");

			eFormHelpProgress = eFormHelpCompleted * progressWeight();

			if (error != null && !errors.contains(error)) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	/**
	 * Called when data for eforms has been downloaded. At this point, we know the data it contains
	 * so our next step is to use this to determine which signatures we need to download.
	 */
	private final ProgressListener eFormDataListener = new ProgressListener() {
		@Override
		public void onProgress(double progress) {
			// do nothing
		}

		// The three-argument completion ignores nonEformData and is handled like the two-argument
		// one.
		@Override
		public void onComplete(boolean success, String error, boolean nonEformData) {
			onComplete(success, error);
		}

		@Override
		public void onComplete(boolean success, String error) {
			// After each eForm data download, signature images are planned for every project in
			// the database, not only the one just fetched, by looking for fields whose expected
			// PNG file is absent.
			eFormDataCompleted++;
			CrashReporter.logEvent("eFormDataListener.operationComplete", "completed");
			eFormDataProgress = eFormDataCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			// eForm has downloaded, now download the signatures.
			CrashReporter.logEvent("eFormDataListener.operationComplete", "download the eForm signatures images now");
			for(Project project : projectDatabase.getProjects2()) {

				// max number of items per task
				final int batchLimit = 75;

				// map registry form PK ID to uploaded form
				Map<Long, WelsaZa> uploadedForms = projectDatabase.getUploadedRegistryForms(project.getProjectId());

				File signaturesDir = FileUtils.getEformSignaturesDir(context);

				// findVisibleWelsaZaFields is called with null as its second argument; the fields
				// it returns are the candidates for signature files.
				List<WelsaZaField> signatureFields = projectDatabase.findVisibleWelsaZaFields(project.getProjectId(), null);
				List<Map<String, Object>> signatureMetadataList = new ArrayList<>();
				for (WelsaZaField field : signatureFields) {
					String filename = buildSignatureFileName(project, field, uploadedForms);
					File localFile = new File(signaturesDir, filename);

					// Only missing files are queued. Each entry carries the field value id, form
					// id, field key and file name for the download task.
					if (!localFile.exists()) {
						Map<String, Object> metadata = new HashMap<>();
						metadata.put("fieldId", field.getFieldValueId());
						// requireNonNull throws NullPointerException when the field's registry
						// field id has no uploaded form, so every queued field must belong to an
						// uploaded form.
						metadata.put("formId", Objects.requireNonNull(findFormId(uploadedForms, field)));
						metadata.put("fieldPK", field.getWelsaZaId());
						metadata.put("filename", filename);
						signatureMetadataList.add(metadata);
					}
				}

				// Ceiling division into batches of at most 75. For example, 160 entries give 2
				// full batches plus one of 10, three tasks in all; an empty list starts no task.
				int numTasks = signatureMetadataList.size() / batchLimit;
				if (signatureMetadataList.size() % batchLimit != 0) numTasks++;

				int index = 0;

				for (int i = 0; i < numTasks; i++) {
					List<Map<String, Object>> tempList = new ArrayList<>();
					int batchCount = 0;
					// index carries over between batches, so each entry goes into exactly one
					// batch, in list order.
					while (index < signatureMetadataList.size() && batchCount < batchLimit) {
						tempList.add(signatureMetadataList.get(index));
						index++;
						batchCount++;
					}

					// Each batch is one FormSignaturesUploadTask and one requested unit, so
					// progress advances per batch, not per signature.
					AsyncTask<String, Double, String> execute = new FormSignaturesUploadTask(context, eFormSignatureListener, tempList, project.getProjectId());
					eFormSignatureRequested++;
					execute.execute();
				}

			}

			// The new signature batches are counted before this check, which keeps the sync open
			// until they finish.
			reportProgress();
		}

		// Builds signature-<projectId>-[<registryTypeId>-<formId>-]<valueId or
		// defFieldConfigId>.png. The bracketed part appears only when an uploaded form matches the
		// field's registry field id. For example, project P1, type 4, form F9 and value 12 give
		// signature-P1-4-F9-12.png.
		private String buildSignatureFileName(Project project, WelsaZaField signatureField, Map<Long, WelsaZa> uploadedForms) {
			StringBuilder builder = new StringBuilder();
			builder.append("signature-").append(project.getProjectId()).append("-");
			if (uploadedForms.containsKey(signatureField.getRegistryFieldId())) {
				builder.append(Objects.requireNonNull(uploadedForms.get(signatureField.getRegistryFieldId())).getRegistryTypeId()).append("-").append(uploadedForms.get(signatureField.getRegistryFieldId()).getFormId()).append("-");
			}
			if (signatureField.getFieldValueId() != null) {
				builder.append(signatureField.getFieldValueId());
			} else {
				builder.append(signatureField.getDefFieldConfigId());
			}
			builder.append(".png");
			return builder.toString();
		}

		// Returns the uploaded form's id for the field, or null when no form is keyed by its
		// registry field id.
		private String findFormId(Map<Long, WelsaZa> uploadedForms, WelsaZaField signatureField) {
			if (uploadedForms.containsKey(signatureField.getRegistryFieldId())) {
				return Objects.requireNonNull(uploadedForms.get(signatureField.getRegistryFieldId())).getFormId();
			}
			return null;
		}
	};

	/**
	 * Called for each eForm signature that has been downloaded.
	 */
	private final ScaleListener eFormSignatureListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			// One completion per batch task, matching the one requested unit added per batch.
			eFormSignatureCompleted++;

			CrashReporter.logEvent("eFormDataSignaturesListener", eFormSignatureCompleted + " eFrom signatures downloaded so far");

			eFormSignatureProgress = eFormSignatureCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	// NCR data
	private final ScaleListener ncrListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadNcrListener.operationComplete", "completed");

			// Each NCR task completion is counted here; the finish check needs ncrCompleted to
			// reach ncrRequested.
			ncrCompleted++;
			checklistProgress = ncrCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	// Hub eForm config
	private final ScaleListener hubEFormConfigListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			CrashReporter.logEvent("ipadHubEFormConfigListener.operationComplete", "completed");

			// Each finished Hub eForm config rescans all Hub help documents in the database and
			// downloads any whose copy in the Hub eForm documents folder is missing, empty or a
			// different size.
			hubEFormConfigCompleted++;
			hubEFormConfigProgress = hubEFormConfigCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			// Hub eForm help images
			File hubEformHelpDocsDir = FileUtils.getHubEformDocumentsDir(context);
			CrashReporter.logEvent("ipadHubEFormConfigListener.operationComplete", "download the eForm help documents images now");
			for(HubDocument documentFile : projectDatabase.getHelpDocuments()) {
				String partialUrl = documentFile.getDocPartialUrl();
				long sizeBytes = documentFile.getEstimatedDocumentSizeBytes();
				String filename = partialUrl.substring(partialUrl.lastIndexOf("/") + 1);

				File localCopy = new File(hubEformHelpDocsDir, filename);
				if(localCopy.exists() && localCopy.length() > 0 && localCopy.length() == sizeBytes) {
					// nothing to do
				}
				else {
					// something is wrong - need to download again
					CrashReporter.logEvent("ipadHubEFormConfigListener.operationComplete", "starting network call for " + documentFile.getDocPartialUrl());
					AsyncTask<HubDocument, Double, String> downloadDocumentExecute = new HubEFormHelpImageDownloadOperation(context, hubEFormHelpImageListener);
					hubEFormHelpRequested++;
					downloadDocumentExecute.execute(documentFile);
				}
			}

			// As in the other config listeners, reporting comes after the new help requests are
			// counted.
			reportProgress();

		}

		@Override
		public void onCancelled() {}
	};

	/**
	 * Counts finished Hub eForm help downloads, keeping only distinct error texts.
	 */
	private final ScaleListener hubEFormHelpImageListener = new ScaleListener() {
		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			hubEFormHelpCompleted++;

			CrashReporter.logEvent("hubEFormHelpDocImageListener", hubEFormHelpCompleted + " hub eFrom help documents downloaded so far");

			hubEFormHelpProgress = hubEFormHelpCompleted * progressWeight();

			if (error != null && !errors.contains(error)) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	// Hub eForm data
	/**
	 * Called when data for eforms has been downloaded. At this point, we know the data it contains
	 * so our next step is to use this to determine which signatures we need to download.
	 */
	private final ProgressListener hubEFormDataListener = new ProgressListener() {
		@Override
		public void onProgress(double progress) {
			// do nothing
		}

		// nonEformData is ignored; both completion forms share one handler.
		@Override
		public void onComplete(boolean success, String error, boolean nonEformData) {
			onComplete(success, error);
		}

		@Override
		public void onComplete(boolean success, String error) {
			// Mirrors the eForm data listener with the Hub form types. Signature fields come from
			// getSignatureFields, uploaded forms from getUploadedForms, and files go to the Hub
			// eForm signatures folder.
			hubEFormDataCompleted++;
			CrashReporter.logEvent("hubEFormDataListener.operationComplete", "completed");
			hubEFormDataProgress = hubEFormDataCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			// Hub eForm has downloaded, now download the signatures.
			CrashReporter.logEvent("eFormDataListener.operationComplete", "download the eForm signatures images now");
			for(Project project : projectDatabase.getProjects2()) {

				// max number of items per task
				final int batchLimit = 75;

				// map registry form PK ID to uploaded form
				Map<Long, app.form3.WelsaZa> uploadedForms = projectDatabase.getUploadedForms(project.getProjectId());

				File signaturesDir = FileUtils.getHubEformSignaturesDir(context);

				List<app.form3.WelsaZaField> signatureFields = projectDatabase.getSignatureFields(project.getProjectId());
				List<Map<String, Object>> signatureMetadataList = new ArrayList<>();
				for (app.form3.WelsaZaField field : signatureFields) {
					String filename = buildSignatureFileName(project, field, uploadedForms);
					File localFile = new File(signaturesDir, filename);

					if (!localFile.exists()) {
						Map<String, Object> metadata = new HashMap<>();
						metadata.put("fieldId", field.getValueId());
						// Entries here carry hubFormId instead of formId, and requireNonNull again
						// demands an uploaded form for each queued field.
						metadata.put("hubFormId", Objects.requireNonNull(findHubFormId(uploadedForms, field)));
						metadata.put("fieldPK", field.getRowId());
						metadata.put("filename", filename);
						signatureMetadataList.add(metadata);
					}
				}

				// Same ceiling division into batches of at most 75 per project.
				int numTasks = signatureMetadataList.size() / batchLimit;
				if (signatureMetadataList.size() % batchLimit != 0) numTasks++;

				int index = 0;

				for (int i = 0; i < numTasks; i++) {
					List<Map<String, Object>> tempList = new ArrayList<>();
					int batchCount = 0;
					while (index < signatureMetadataList.size() && batchCount < batchLimit) {
						tempList.add(signatureMetadataList.get(index));
						index++;
						batchCount++;
					}

					// Each batch becomes one HubEFormSignatureDownloadOperation and one requested
					// unit.
					AsyncTask<String, Double, String> execute = new HubEFormSignatureDownloadOperation(context, hubEFormSignatureListener, tempList, project.getProjectId());
					hubEFormSignatureRequested++;
					execute.execute();
				}

			}

			reportProgress();
		}

		// The name pattern matches the eForm one but uses the form's registry config id and Hub
		// form id, keyed by the field's DalroTraFormId. It falls back to the field's registry
		// field id when the field has no value id.
		private String buildSignatureFileName(Project project, app.form3.WelsaZaField signatureField, Map<Long, app.form3.WelsaZa> uploadedForms) {
			StringBuilder builder = new StringBuilder();
			builder.append("signature-").append(project.getProjectId()).append("-");
			if (uploadedForms.containsKey(signatureField.getDalroTraFormId())) {
				builder.append(Objects.requireNonNull(uploadedForms.get(signatureField.getDalroTraFormId())).getRegistryConfigId()).append("-").append(uploadedForms.get(signatureField.getDalroTraFormId()).getHubFormId()).append("-");
			}
			if (signatureField.getValueId() != null) {
				builder.append(signatureField.getValueId());
			} else {
				builder.append(signatureField.getRegistryFieldId());
			}
			builder.append(".png");
			return builder.toString();
		}

		// Returns the Hub form id of the uploaded form keyed by the field's DalroTraFormId, or
		// null.
		private String findHubFormId(Map<Long, app.form3.WelsaZa> uploadedForms, app.form3.WelsaZaField signatureField) {
			if (uploadedForms.containsKey(signatureField.getDalroTraFormId())) {
				return Objects.requireNonNull(uploadedForms.get(signatureField.getDalroTraFormId())).getHubFormId();
			}
			return null;
		}
	};

	/**
	 * Called for each Hub eForm signature that has been downloaded.
	 */
	private final ScaleListener hubEFormSignatureListener = new ScaleListener() {

		@Override
		public void onProgress(double progress) {}

		@Override
		public void onComplete(boolean success, String error) {
			// Counts finished Hub signature batches.
			hubEFormSignatureCompleted++;

			CrashReporter.logEvent("hubEFormDataSignaturesListener", hubEFormSignatureCompleted + " hub eFrom signatures downloaded so far");

			hubEFormSignatureProgress = hubEFormSignatureCompleted * progressWeight();

			if(error != null) {
				errors.add(error);
			}

			reportProgress();
		}

		@Override
		public void onCancelled() {}
	};

	// reports progress to the main listener
	private void reportProgress() {
		// Adds every category share and caps the total at 1 before passing it on. Each share was
		// computed with the weight in force when it was last updated. A share set before later
		// tasks were requested keeps its older, larger unit until its own listener fires again.
		double progressAmount = summaryProgress + projectDataProgress + norbenixProgress + planImageProgress + checklistConfigProgress + checklistHelpProgress + checklistProgress + eFormConfigProgress + eFormDataProgress
								+ eFormBackgroundProgress + eFormHelpProgress + eFormSignatureProgress + pendingProgress + hubEFormConfigProgress + hubEFormDataProgress + hubEFormHelpProgress + hubEFormSignatureProgress;
		if(progressAmount > 1) {
			progressAmount = 1;
		}
		listener.onProgress(progressAmount);
		// The sync ends only when every requested count equals its completed count. Listeners that
		// start follow-up downloads count them before calling here, so the check cannot pass while
		// those are still pending.
		if(norbenixRequested == norbenixCompleted && planImagesRequested == plansCompleted && checklistConfigRequested == checklistConfigCompleted && checklistRequested == checklistCompleted && checklistHelpRequested == checklistHelpCompleted &&
		eFormConfigRequested == eFormConfigCompleted && eFormDataRequested == eFormDataCompleted && eFormBackgroundRequested == eFormBackgroundCompleted &&
		eFormHelpRequested == eFormHelpCompleted && eFormSignatureRequested == eFormSignatureCompleted && ncrRequested == ncrCompleted &&
		hubEFormConfigRequested == hubEFormConfigCompleted && hubEFormDataRequested == hubEFormDataCompleted && hubEFormHelpRequested == hubEFormHelpCompleted && hubEFormSignatureRequested == hubEFormSignatureCompleted) {

			boolean allOnlyFormHelpDocumentErrors = true;

			if(errors.size() != 0) {
				// concatenate the errors and generate a message for the listener
				int size = errors.size();
				// Each error becomes a line starting with "- ", and any message mentioning
				// java.io.InputStreamReader is replaced by a generic connection text. For example,
				// a timeout error and one such message give two lines joined by a newline.
				String totalError = "";
				for(int i = 0; i < size; i++) {
					if(errors.get(i).contains("java.io.InputStreamReader")) {
						totalError += "- Connection to server failed, check connection and try again";
					}
					else {
						totalError += "- " + errors.get(i);
					}
					if(i < (size - 1)) {
						totalError += "\n";
					}
				}

				// The joined text is split back into lines, using a local array that shadows the
				// errors field here. A stored message that itself holds a newline yields a line
				// without the "- " prefix, which clears the flag.
				String[] errors = totalError.split("\n");
				for (String error : errors) {
					if (!error.startsWith("- Error downloading form help document")) {
						allOnlyFormHelpDocumentErrors = false;
						break;
					}
				}

				// When every line is a form help document error, the projects are still stamped as
				// synced, yet the listener still receives failure with the full text.
				if (allOnlyFormHelpDocumentErrors) {
					// only form help document errors - still record the projects as synced
					for(String projectId : projectIds) {
						appSettings.setLastFullSyncedSince(projectId, System.currentTimeMillis());
					}
				}

				listener.onComplete(false, totalError);
			}
			else {
				// With no errors, the listener is told of success first, then each project gets
				// the current time as its last full sync.
				listener.onComplete(true, null);

				for(String projectId : projectIds) {
					appSettings.setLastFullSyncedSince(projectId, System.currentTimeMillis());
				}
			}

			// Cleanup of unused eForm files, orphan help images, old checklist help documents and
			// old stored images runs after success and failure alike.
			projectDatabase.deleteUnusedEformFiles();
			projectDatabase.deleteOrphanHelpImages();

			projectDatabase.removeOldChecklistHelpDocs();

			ImageStoreManager.getInstance(context).deleteOldImages();
		}
	}

	/**
	 * Splits 0.7 of the bar evenly over all requested tasks, so 14 requested gives 0.05 each.
	 * Math.max keeps the divisor at least 1, so before any request the weight is 0.7. The weight
	 * drops as more tasks are requested, so shares recomputed later use smaller units.
	 */
	private double progressWeight() {
		// equal progress distribution
		return 0.7 / Math.max(1, baseTaskCount + norbenixRequested + extraTaskCount + planImagesRequested + checklistConfigRequested + checklistHelpRequested + checklistRequested + eFormConfigRequested + eFormDataRequested + eFormBackgroundRequested + eFormHelpRequested + eFormSignatureRequested + ncrRequested + hubEFormConfigRequested + hubEFormDataRequested + hubEFormHelpRequested + hubEFormSignatureRequested);
	}

	/**
	 * Checks the stored username and password against the server. Returns null when the login is
	 * accepted and an error text otherwise, and onPostExecute acts on that result.
	 */
	@Override
	protected String doInBackground(Void... params) {


		CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "started");

		String operationResult = null;
		InputStream responseStream = null;

		// A task cancelled before it starts returns null without contacting the server.
		if (isCancelled())
			return null;

		try {

			String username = credentialStore.getUsername();
			String password = credentialStore.getPassword();

			String encoderUsername = UrlEncoder.encodeUrl(username);
			String encodedPassword = UrlEncoder.encodeUrl(password);

			// The configured timeout is in seconds and is applied to both connect and read.
			int timeoutMillis = appSettings.getConnectionTimeout() * 1000;

			// The app version and platform go in the query string; the URL-encoded credentials go
			// in a form-encoded POST body.
			String urlString = appSettings.getNorbenixServer() + "/ipadAuthentication.do" + "?v=" + AppVersionInfo.getVersionDisplay(context) + "&device=" + AppVersionInfo.getPlatform(context);
			byte[] loginData = ("username=" + encoderUsername + "&password=" + encodedPassword).getBytes("UTF-8");
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(timeoutMillis);
			urlConnection.setConnectTimeout(timeoutMillis);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "about to connect");

			urlConnection.connect();

			OutputStream loginStream = urlConnection.getOutputStream();
			loginStream.write(loginData);
			loginStream.close();

			// Reading the response code after the body is written completes the request.
			int responseCode = urlConnection.getResponseCode();

			CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "response code: " + responseCode);


			if (responseCode == HttpURLConnection.HTTP_OK) {
				responseStream = urlConnection.getInputStream();

				CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "Parsing property list");
				// The body is parsed as a property list whose root must be a dictionary; a
				// different root type fails the cast and ends up in the catch.
				NSDictionary jsonObject = (NSDictionary) PropertyListParser.parse(responseStream);
				CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "Got the dictionary");

				// Both the login and message keys must be present. If objectForKey gives null,
				// toString throws and the catch turns the exception into the result. Only a login
				// value of ok counts as success.
				Object loginObject = jsonObject.objectForKey("login");
				String loginValue = loginObject.toString();
				Object messageObject = jsonObject.objectForKey("message");
				String messageValue = messageObject.toString();

				if(loginValue.equals("ok")) {
					operationResult = null;
				}
				else {
					CrashReporter.logEvent("ProjectInformationNetworkOperation.doInbackground", "failure: " + messageValue);
					operationResult = "Network operation unsuccessful: " + messageValue;
				}
			}
			else {
				// A non-200 status is reported with the bare status code.
				operationResult = "Network operation unsuccessful: " + responseCode;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes the result text, with a fixed text when the exception carries
			// no message.
			operationResult = e.getMessage() == null ? "An exception with no message occurred" : e.getMessage();
		}

		return operationResult;
	}

	/**
	 * Progress goes straight to the listener from the callbacks, so publishProgress is not used
	 * and this stays empty.
	 */
	@Override
	protected void onProgressUpdate(Double... progress) {

	}

	/**
	 * Cancellation is forwarded to the caller's listener.
	 */
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}

	/**
	 * Runs after sign-in. An error text ends the sync at once; null starts the project data
	 * download, whose listener launches the rest.
	 */
	@Override
	protected void onPostExecute(String operationResult) {

		CrashReporter.logEvent("ProjectInformationNetworkOperation.onPostExecute", "started");

		if (operationResult != null) {
			// we hit a problem during authentication
			listener.onComplete(false, operationResult);
		}
		else {
			CrashReporter.logEvent("ipadProjectDataSummaryListener.operationComplete", "starting IpadProjectDataNetworkOperation");
			AsyncTask<Void, Double, String> execute = new ProjectDataDownloadTask(context, projectDataListener);
			execute.execute();
		}

	}

}
