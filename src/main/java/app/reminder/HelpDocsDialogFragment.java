/*
 * Shows a project's help documents in a dialog holding one RecyclerView backed by HelpDocAdapter.
 * newInstance puts the project id in the fragment arguments, and onCreateView reads it back before
 * building the adapter. The host activity must be a TagListener, which supplies the documents and
 * handles opening them. The dialog window is sized to three quarters of the screen each time it
 * resumes or the configuration changes.
 */
package app.reminder;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.TagListener;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Use this dialog to display the dialog to the user for help documents.
 *
 */
public class HelpDocsDialogFragment extends DialogFragment {
	private TagListener actions;
	private String projectId;
	private RecyclerView docsRecycler;
	private HelpDocAdapter adapter;


	@NonNull
	public static HelpDocsDialogFragment newInstance(String projectId) {
		// Arguments survive fragment recreation, unlike constructor parameters, so the id is
		// stored there.
		HelpDocsDialogFragment dialog = new HelpDocsDialogFragment();
		Bundle args = new Bundle();
		args.putString("projectId", projectId);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Applies custom size
	 */
	private void applyDialogSize() {
		// Any of these pieces may be null, and a missing one leaves the window size unchanged.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			if (window != null) {
				Point displaySize = new Point();
				if (window.getWindowManager() != null) {
					window.getWindowManager().getDefaultDisplay().getSize(displaySize);
					// For example, a 1080 by 1920 display gives an 810 by 1440 window.
					window.setLayout((int) (displaySize.x * 0.75), (int) (displaySize.y * 0.75));
					window.setGravity(Gravity.CENTER);
				}
			}
		}
	}


	/**
	 * Needs docsRecycler and projectId to be set. It creates the adapter once, otherwise refreshes
	 * its list, and attaches it to the recycler either way.
	 */
	private void refreshDocs() {
		if (adapter == null) {
			adapter = new HelpDocAdapter(getContext(), projectId, actions.getHubDocuments(), actions);
			docsRecycler.setAdapter(adapter);
		} else {
			adapter.setDocs(actions.getHubDocuments());
			docsRecycler.setAdapter(adapter);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle("Help Documents");
		if (dialog.getWindow() != null) {
			// Don't dim the content behind the dialog
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		return dialog;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host activity must implement the help docs actions
		try {
				actions = (TagListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement DalroTraFormHelpDocsActions");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registry_form_help_docs, container, false);

		docsRecycler = view.findViewById(R.id.rf_help_doc_recycler_view);
		docsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		docsRecycler.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

		// Must run before refreshDocs, which passes projectId to the adapter.
		if (getArguments() != null) {
			projectId = getArguments().getString("projectId");
		}
		refreshDocs();

		return view;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A rotation changes the display size, so the 75% window size is computed again.
		applyDialogSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume so the size is applied once the dialog window is showing.
		applyDialogSize();
	}
}
