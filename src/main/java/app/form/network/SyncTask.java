/*
 * Clears plan images from the local database in the background and tells an ErrorView listener
 * when a login or sync step starts and finishes. The action string picks the callbacks. LOGIN
 * reports the credentials, mode, project and form ids from the second constructor. Any other
 * action reports the name and value from the first.
 */
package app.form.network;

import android.content.Context;
import android.os.AsyncTask;

import app.database.RegistryDatabase;
import app.listeners.ErrorView;

public class SyncTask extends AsyncTask<Void, Void, Void> {

	private final ErrorView listener;
	private Context context;
	private String action;
	private String name;
	private int value;
	private String username;
	private String password;
	private int mode;
	private String projectIdValue;
	private String formId;

	public SyncTask(Context context, ErrorView listener, String action, String name, int value) {
		this.context = context;
		this.listener = listener;
		this.action = action;
		this.name = name;
		this.value = value;
	}

	public SyncTask(Context context, ErrorView listener, String action, String username, String password, int mode, String projectIdValue, String formId) {
		this.context = context;
		this.listener = listener;
		this.action = action;
		this.username = username;
		this.password = password;
		this.mode = mode;
		this.projectIdValue = projectIdValue;
		this.formId = formId;
	}
	
    /**
     * Mode 9 marks a sync request; the first constructor leaves mode at 0, so tasks built with it
     * pass false.
     */
    private boolean isSyncRequest() {
    	return mode == 9;
    }

	@Override
	protected Void doInBackground(Void... params) {
		new RegistryDatabase(context).clearPlanImages(isSyncRequest());
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if ("LOGIN".equals(action)) {
			listener.onLoginStarted();
		} else {
			listener.onSyncStarted();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if ("LOGIN".equals(action)) {
			listener.onLoginComplete(username, password, mode, projectIdValue, formId);
		} else {
			listener.onSyncComplete(name, value);
		}
	}

}
