/*
 * Shows a dialog listing form actions in a vertical RecyclerView with dividers, sized to three
 * quarters of the screen. The attached Context must implement ExportListener. onAttach stores it
 * as the host. onCreateView builds the list and gives the host's form actions, plus the host
 * itself, to a RegistryActionsAdapter. onResume and onConfigurationChanged both resize the window,
 * so the size is recomputed whenever the fragment resumes or the configuration changes.
 */
package app.registry4;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ExportListener;

import uk.co.lantavio.android.snagmasterlite.R;

public class FormActionsDialogFragment extends DialogFragment {

    private ExportListener host;
    private RecyclerView recyclerView;
    private RegistryActionsAdapter formActionsAdapter;

    /**
     * Sets the dialog window to 75% of the default display's width and height and centres it; a
     * 1080 x 1920 display gives 810 x 1440. The null checks make it do nothing while the dialog,
     * window or window manager is absent.
     */
    private void resizeWindow() {
        if ( getDialog() != null) {
            Window window = getDialog().getWindow();
            if ( window != null ) {
                Point size = new Point();
                if ( window.getWindowManager() != null ) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);
                    window.setLayout(width,height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    public FormActionsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the adapter only once per fragment instance; later calls only ask the existing
     * adapter to redraw. It needs host and recyclerView, so it must run after onAttach and inside
     * onCreateView.
     */
    private void setupAdapter() {
        if ( formActionsAdapter == null ) {
            formActionsAdapter = new RegistryActionsAdapter(host.getFormActions(), host);
            recyclerView.setAdapter(formActionsAdapter);
        } else {
            formActionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Form Actions");
        if (dialog.getWindow() != null) {
            // Without the dim flag, the screen behind the dialog keeps its full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            host = (ExportListener) context;
        }
        catch (ClassCastException cce) {
            // A context that is not an ExportListener fails at attach time, and the message names
            // that context.
            throw new ClassCastException(
                    context.toString() + " must implement ViewWelsaZaActions");
        }
    }

    @SuppressWarnings({"NullableProblems", "RedundantSuppression"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_form_form_actions, container, false);
        recyclerView = view.findViewById(R.id.rf_form_actions_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(requireContext(),DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        setupAdapter();
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the display size, so the 75% layout is worked out again.
        resizeWindow();
    }

    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        super.onResume();
        // By this point the dialog and its window exist, so the resize takes effect.
        resizeWindow();
    }
}
