/*
 * Shows the change log entries from ChangeLog.ENTRIES as a list, either as a full-screen page or
 * as a centred dialog. newInstance stores the mode in the fragment arguments, and onCreate reads
 * it back to choose the style. In full-screen mode, onStart takes over the activity title and
 * action bar. In dialog mode, the window is resized to 75% of the display on resume and on
 * configuration change.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.info.whatsnew;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.changelog.ChangeLog;
import app.changelog.WhatsNewAdapter;

import uk.co.lantavio.android.snagmasterlite.R;

public class WhatsNewFragment extends DialogFragment {

    /**
     * False unless the arguments say otherwise; onCreate sets it and every later lifecycle method
     * branches on it.
     */
    private boolean fullScreen;

    /**
     * The flag goes into the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static WhatsNewFragment newInstance(boolean fullScreen) {
        WhatsNewFragment fragment = new WhatsNewFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFullScreen", fullScreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the window to 75% of the display's width and height and centres it. For example, 1200 x
     * 1920 becomes 900 x 1440.
     */
    private void adjustDialogSize(){
        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int shortSide = size.x;
                    int longSide = size.y;
                    int displayHeight = longSide;

                    int displayFactor = 75;
                    float displayFloat = ((float)displayFactor / 100);
                    int newHeight = (int)((double)displayHeight * displayFloat);
                    int newWidth = (int)((double)shortSide * displayFloat);

                    window.setLayout(newWidth,newHeight);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.whats_new);

        if (dialog.getWindow() != null) {
            // Keeps the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fullScreen = getArguments().getBoolean("isFullScreen");
        }

        // setStyle is called here because it must happen before onCreateDialog builds the dialog.
        if (fullScreen) {
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_new_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            // The list is fixed at the change log entries and never updated after this.
            recyclerView.setAdapter(new WhatsNewAdapter(ChangeLog.ENTRIES));
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!fullScreen) {
            adjustDialogSize();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fullScreen) {
            // In full-screen mode the host must be an AppCompatActivity, or this cast throws.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setTitle(R.string.whats_new);
                // Rebuilds the host's options menu and shows the action bar so the page reads like
                // a screen of its own.
                activity.invalidateOptionsMenu();
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fullScreen) {
            adjustDialogSize();
        }
    }
}
