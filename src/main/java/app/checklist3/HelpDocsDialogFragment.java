/*
 * A dialog that lists a project's help documents through ChecklistAttachmentAdapter2, sized to
 * three quarters of the screen and drawn without dimming what is behind it. The project id travels
 * in the arguments bundle from newInstance. The host, which must implement ListLoader, supplies
 * the document list and the open-document action. The adapter is created once and only refilled
 * when the view is built again.
 */
package app.checklist3;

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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ListLoader;

import uk.co.lantavio.android.snagmasterlite.R;

public class HelpDocsDialogFragment extends DialogFragment {

    private ChecklistAttachmentAdapter2 adapter;
    private RecyclerView recyclerView;
    private String projectId;
    private ListLoader listener;

    /**
     * Keeping the id in the arguments bundle lets it survive the system recreating the fragment,
     * when only the no-argument constructor runs.
     */
    public static HelpDocsDialogFragment newInstance(String projectId) {
        HelpDocsDialogFragment f = new HelpDocsDialogFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Help Documents");
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ListLoader fails here at attach time rather than later,
        // when setupAdapter reads the documents.
        if (context instanceof ListLoader) {
            listener = (ListLoader) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChecklistHelpDocsActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_checklist_help_docs_list, container, false);

        recyclerView = view.findViewById(R.id.checklist_help_doc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // With no arguments or no id, projectId stays null, and string concatenation puts the text
        // "null" into the thumbnail URLs.
        if (this.getArguments() != null) {
            if (this.getArguments().getString("projectId") != null) {
                projectId = this.getArguments().getString("projectId");
            }
        }

        setupAdapter();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeWindow();
    }

    @Override
    public void onStart() {
        super.onStart();
        resizeWindow();
    }

    /**
     * Sets the window to 75% of the display in each direction, truncated to whole pixels; for
     * example, 1080 by 1920 gives 810 by 1440. It runs on start and on every configuration change,
     * so a rotation recomputes the size.
     */
    private void resizeWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point currentSize = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(currentSize);
                    int width = (int) (currentSize.x * 0.75);
                    int height = (int) (currentSize.y * 0.75);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * listener must be set here, which holds after onAttach, because it supplies the documents. A
     * later call after the view is rebuilt keeps the existing adapter and only swaps its list.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ChecklistAttachmentAdapter2(getActivity(), projectId, listener.getDocuments(), listener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(listener.getDocuments());
        }
    }
}
