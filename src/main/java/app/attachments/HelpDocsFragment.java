/*
 * Shows the current help documents as a divided vertical list inside a dialog that does not dim
 * the screen behind it and takes up three quarters of the screen. The hosting activity must
 * implement ResultView. onAttach stores it, and it both supplies the documents and is passed to
 * the adapter. onCreateView builds the list, reads the project id from the arguments and then
 * fills the list through setupAdapter. onStart and onConfigurationChanged both resize the window,
 * so the dialog follows the display's current size.
 */
package app.attachments;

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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ResultView;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

public class HelpDocsFragment extends DialogFragment
{
    /**
     * Kept across view recreation so that setupAdapter can reuse it instead of building a second
     * adapter.
     */
    private AttachmentsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreateView, and stays null if no arguments were set.
     */
    private String projectId;
    /**
     * The host activity, cast in onAttach; it supplies the documents and is handed to the adapter.
     */
    private ResultView actions;

    public HelpDocsFragment()
    {
    }

    /**
     * Putting the id in the argument bundle lets the framework restore it when it recreates the
     * fragment through the empty constructor.
     */
    public static HelpDocsFragment newInstance(String projectId)
    {
        HelpDocsFragment fragment = new HelpDocsFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    // Sizes the dialog to three quarters of the screen and centres it
    private void adjustWindowSize()
    {
        if (getDialog() != null)
        {
            Window window = getDialog().getWindow();
            if (window != null)
            {
                Point size = new Point();
                if (window.getWindowManager() != null)
                {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    // For example, a 1080x1920 display gives an 810x1440 dialog, and the int cast
                    // drops any fraction.
                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * A recreated view gets the existing adapter back, with fresh items. recyclerView and
     * actions must already be set before this runs.
     */
    private void setupAdapter()
    {
        if (adapter == null)
        {
            adapter = new AttachmentsAdapter(getActivity(), projectId, actions.getHelpDocs(), actions);
            recyclerView.setAdapter(adapter);
        } else
        {
            adapter.setItems(actions.getHelpDocs());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Help Documents");
        if (dialog.getWindow() != null)
        {
            // Without FLAG_DIM_BEHIND the content under the dialog stays at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails at attach time if the host does not implement ResultView, and the
            // exception is rethrown with the host named in its message.
            actions = (ResultView) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement WelsaZaHelpDocsActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_registry_form_help_docs, container, false);

        recyclerView = rootView.findViewById(R.id.rf_help_doc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayout.VERTICAL));

        // projectId must be read before setupAdapter, because a new adapter takes it at
        // construction.
        if (getArguments() != null)
        {
            projectId = getArguments().getString("projectId");
        }

        // By this point recyclerView has been found and actions was set in onAttach, which
        // setupAdapter needs.
        setupAdapter();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        adjustWindowSize();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The dialog window exists by onStart, so the size set here applies to the shown dialog.
        adjustWindowSize();
    }
}
