/*
 * Shows a fixed HTML notice about crash-data collection in a WebView, either as a floating dialog
 * or inside the host activity. onCreateDialog turns off the dimmed backdrop, and onCreateView
 * builds the HTML, URL-encodes it and loads it. On tablets, onStart and onConfigurationChanged
 * size the dialog window to three quarters of the screen; on other devices, onResume puts the
 * title in the host activity's bar instead. The preferences field is created in onCreateView and
 * read in onStart and onResume, so those callbacks rely on the view having been created first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.prefs.SessionPreferences;

import app.util.CrashReporter;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;

public class DataCollectionDialogFragment extends DialogFragment {
    private static final String TAG = DataCollectionDialogFragment.class.getSimpleName();
    private SessionPreferences preferences;

    /**
     * Sizes the window to 75% of each display dimension and centres it, so a 1080x1920 display
     * gives an 810x1440 dialog; it returns without change when there is no dialog, window or
     * window manager.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() == null) {
                    return;
                }
                // Store dimensions of the screen in width/height variables.
                window.getWindowManager().getDefaultDisplay().getSize(size);
                int width = (int) (size.x * 0.75);
                int height = (int) (size.y * 0.75);
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Data Collection");

        // Remove the dimmed background behind the dialog.
        if(dialog.getWindow() != null){
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because onStart and onResume read it, and both run after onCreateView.
        preferences = new SessionPreferences(getActivity());
        View rootView = inflater.inflate(R.layout.dialogfragment_webview_layout, container, false);
        WebView webView = rootView.findViewById(R.id.webView);
        
        String html = "<html><head></head><body>"
                + "<h3>Data Collection</h3>"
                +"<p>In the event of an Application crash, certain technical data will be uploaded to our Crash Reporting Dashboard to help us identify causes and provide support and fixes in an effective manner.  This information may also be shared with third party service providers with a view to improving Application performance.  User specific information that is uploaded with these details is limited to user name, project number, project name, plan name and plan view mode.</p>";

        html = html + "</body></html>";

        try {
            // Encoding keeps characters such as '#' or '%' from breaking the data that loadData
            // receives; if encoding fails, the unencoded HTML is loaded as it is.
            html = URLEncoder.encode(html, "utf-8");
        } catch (UnsupportedEncodingException e) {
            CrashReporter.logDetail(TAG, "Error encoding string to utf-8: " + e);
        }

        // URLEncoder turns spaces into '+', and this puts the spaces back; the notice text has no
        // literal '+', so only spaces are affected.
        webView.loadData(html.replace('+',' '), "text/html", "utf-8");
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size changes on rotation, so the 75% size is worked out again.
        resizeDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the host activity's title when not shown as a floating dialog.
        if (!preferences.isTablet()) {
            AppCompatActivity hostActivity = (AppCompatActivity) getActivity();

            if (hostActivity != null) {
                hostActivity.setTitle("Data Collection");
                hostActivity.invalidateOptionsMenu();
                if (hostActivity.getSupportActionBar() != null) {
                    hostActivity.getSupportActionBar().show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only tablets get the floating 75% window size.
        if (preferences.isTablet()) {
            resizeDialog();
        }
    }
}
