/*
 * Hosts the list of form actions in a dialog that takes three quarters of the display in each
 * direction and is centred. The host context supplies both the action strings and the click
 * handler through ReportListener, which onAttach captures before onCreateView builds the
 * RecyclerView and its adapter. The window is sized in onStart and again on each configuration
 * change.
 */
package app.welsaza;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ReportListener;

public class FormActionsDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private FormActionsAdapter adapter;
    private ReportListener listener;

    /**
     * Resizes the dialog window to 75% of the screen size and centers it.
     */
    private void resizeWindow() {

        // Both getDialog and getWindow may return null; in that case the method returns without
        // resizing anything.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();

                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                    // For example, a 1080 by 1920 display gives an 810 by 1440 window; the cast
                    // drops any fraction.
                    int width = (int) (size.x * .75);
                    int height = (int) (size.y * .75);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }

            }
        }

    }

    /**
     * Sets up the adapter for the RecyclerView. If the adapter is already initialized,
     * it notifies the adapter of data changes.
     */
    private void setupAdapter() {
        // The first call builds the adapter from the list getFormActions returns at that moment
        // and attaches it; later calls only ask the existing adapter to rebind its rows.
        if (adapter == null) {
            adapter = new FormActionsAdapter(listener.getFormActions(), listener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Form Actions");
        if (dialog.getWindow() != null)
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host must implement ReportListener; otherwise a ClassCastException carrying the
            // context's description is thrown as soon as the fragment attaches.
            listener = (ReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewDalroTraFormActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registry_form_form_actions, container, false);

        recyclerView = view.findViewById(R.id.rf_form_actions_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // recyclerView must be assigned before this call, because setupAdapter attaches the
        // adapter to it.
        setupAdapter();

        return view;

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or screen size change alters the display size, so the 75 percent size is
        // worked out again.
        resizeWindow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs each time the dialog starts, after onCreateDialog has made its window.
        resizeWindow();
    }

}
