/*
 * Shows the privacy policy as HTML in a WebView inside a dialog fragment. onCreateView creates the
 * SessionPreferences, builds the page by string concatenation, percent-encodes it and loads it
 * into the WebView. The dialog keeps the default DialogFragment cancelling and only clears
 * background dimming. On tablets onResume sizes the window to three quarters of the display. On
 * other devices onResume sets the host activity's title, refreshes its menu and shows its action
 * bar, so the host must be a HostActivity. Each configuration change resizes the window on any
 * device.
 */
package privacy;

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

import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.prefs.SessionPreferences;

import app.util.CrashReporter;

import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

public class PrivacyPolicyDialog extends DialogFragment {

    /**
     * Log tag passed to CrashReporter when encoding the page fails.
     */
    private static final String TAG = PrivacyPolicyDialog.class.getSimpleName();
    /**
     * Set in onCreateView and read in onResume; the lifecycle runs onCreateView first, so it is
     * set by then.
     */
    private SessionPreferences prefs;

    public PrivacyPolicyDialog() {
    }

    /**
     * Sets both dimensions to 75% of the display, for example 1200x1920 becomes 900x1440, and
     * centres the window. It returns without changes when the dialog, window or window manager is
     * missing.
     */
    private void setDialogSize() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager()
                            .getDefaultDisplay()
                            .getSize(size);
                    int width = size.x;
                    int height = size.y;
                    window.setLayout((int) (width * 0.75),
                            (int) (height * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Only the title and the dimming flag are changed; cancelling keeps the DialogFragment
     * defaults.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Privacy Policy");
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Created before inflation so that onResume can query isTablet.
        prefs = new SessionPreferences(getActivity());

        View inflatedView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        WebView webView = inflatedView.findViewById(R.id.webView);

        // The whole page is one string, from the opening tags to the closing tags appended just
        // before encoding. Any new section has to be appended before those closing tags.
        String htmlText = "<html><head></head><body>";

        htmlText += "<h3>Snagmaster\u2122 Privacy Policy</h3>";

        htmlText += "<p>Snagmaster\u2122 is committed to protecting the privacy of its customers and users. This Privacy Policy outlines what information is collected via the Snagmaster\u2122 project portal and companion Apps and how it is used.</p>";

        htmlText += "<p>Your name and email address will have been added to the system with the permission of the organisation that has commissioned a project instance or instances of Snagmaster\u2122.</p>";

        htmlText += "<p>Snagmaster\u2122 will not make this information available to anyone other than other users of the same project portal or the commissioning organisation in connection with the carrying out of the business of the organisation that has commissioned the project instance.</p>";

        htmlText += "<p>Snagmaster\u2122 will not sell, rent, exchange or share your information with third parties other than as described in this privacy policy.</p>";

        htmlText += "<h3>Stored Data</h3>";

        htmlText += "<p>In the course of using Snagmaster\u2122 you will enter information into the system including, but not restricted to; text, photographs, marked up images, sketches, plans, spreadsheets, and other information such as required to record the nature of defects or to communicate these to other authorised users of the project instance.</p>";

        htmlText += "<p>Although Northwind Software Ltd owns the code, databases, and all rights to the Snagmaster\u2122 portal and companion applications, the rights to the data are retained by the commissioning organisation of a Snagmaster\u2122 project instance.</p>";

        // Paragraphs that contain links are split across several appends, so each anchor tag sits
        // between the surrounding text.
        htmlText += "<p>Snagmaster\u2122 uses Google Analytics to generate statistical and other information about usage by means of cookies, which are stored on users' computers. The information collected by Google Analytics about usage of Snagmaster\u2122 is not personally identifiable. The data is collected anonymously, stored by Google and used by us to create reports about Snagmaster\u2122 usage and to help with debugging. View Google's privacy policy (";

        htmlText += "<a href=\"https://policies.google.com/privacy\">https://policies.google.com/privacy</a>";

        htmlText += ").<p>";

        htmlText += "<p>You can opt out of Google's advertising tracking cookie (";

        htmlText += "<a href=\"https://policies.google.com/technologies/ads\">https://policies.google.com/technologies/ads</a>";

        htmlText += ") or use a browser plugin to opt out of all Google Analytics tracking software (";

        htmlText += "<a href=\"https://tools.google.com/dlpage/gaoptout?hl=en\">https://tools.google.com/dlpage/gaoptout?hl=en</a>";

        htmlText += ").<p>";

        htmlText += "<h3>Disclosure</h3>";

        htmlText += "<p>Snagmaster\u2122 may need to share the stored " +
                " information in order to respond to investigation, court orders, legal process, or to investigate, prevent or take action regarding illegal activities, suspected fraud, or situations involving potential threats to the physical safety of any person, violations of the Snagmaster\u2122 terms of use, or as otherwise required by law.</p>";

        htmlText += "<p>Snagmaster\u2122 reserves the right to disclose your personally identifiable information as required by law and when it is believed that disclosure is necessary to protect its rights or comply with a judicial proceeding, court order, or legal process served upon it.</p>";

        htmlText += "<h3>Cookies</h3>";

        htmlText += "<p>The Snagmaster\u2122 portal uses \"cookies\" to store session information. A cookie is a small amount of data, which often includes an anonymous unique identifier, that is sent to your browser from a web site's computers and stored on your computer's hard drive.</p>";

        htmlText += "<p>Snagmaster\u2122 may set and access Snagmaster\u2122 cookies on your computer. Cookies are required to use the Snagmaster\u2122 service.</p>";

        htmlText += "<p>The information stored in cookies do not link in any way to any personally identifiable information you submit while using the portal.</p>";

        htmlText += "<p>Snagmaster\u2122 only uses session ID cookies which make it easier for you to navigate the Snagmaster\u2122 project portal. A session ID cookie expires when you close your browser.</p>";

        htmlText += "<h3>Updating or Correcting Personally Identifiable Information</h3>";

        htmlText += "<p>If your personally identifiable information changes you should notify the Project Administrator for the construction site that has provided your access to Snagmaster\u2122.</p>";

        htmlText += "<h3>Security</h3>";

        htmlText += "<p>Snagmaster\u2122 uses third party vendors and hosting partners to provide the necessary hardware, software, networking, storage, and related technology required to run Snagmaster\u2122.</p>";

        htmlText += "<p>Snagmaster\u2122 uses industry encryption standards to protect any personally identifiable information both during transmission and once the system receives it.</p>";

        htmlText += "<p>No method of transmission over the internet or method of electronic storage is 100% secure. Therefore while Snagmaster\u2122 uses commercially acceptable means to protect your personal information, its absolute security cannot be guaranteed.</p>";

        htmlText += "<h3>Changes in this Privacy Statement</h3>";

        htmlText += "<p>Any changes to this privacy policy will be posted within the Snagmaster\u2122 companion Apps and on the Snagmaster\u2122 home page.</p>";

        htmlText += "<p>Snagmaster\u2122 reserves the right to modify this privacy statement at any time. If any changes to this policy are made notification will be sent by email or a notice placed on the Snagmaster\u2122 home page.</p>";

        htmlText += "<p>If you have any question about this Privacy Policy contact us at ";

        htmlText += "<a href=mailto:support@fieldapp.example>support@fieldapp.example</a>";

        htmlText += ".</p>";

        htmlText += "</body></html>";

        // WebView.loadData without base64 reads the data as URL-encoded, so characters such as '%'
        // and '#' in the HTML must be percent-encoded or the content can be cut short.
        try {
            // URLEncoder turns each space into '+' and an actual '+' into %2B.
            htmlText = URLEncoder.encode(htmlText, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On failure the raw HTML goes on to loadData unchanged, apart from the '+'
            // replacement.
            CrashReporter.logDetail(TAG, "Error encoding string to utf-8: " + e);
        }
        // Replacing '+' with a space puts back the spaces the encoder changed, while literal plus
        // signs survive as %2B. For example "a b+c" encodes to "a+b%2Bc" and is loaded as "a
        // b%2Bc", which decodes to "a b+c".
        webView.loadData(htmlText.replace('+', ' '), "text/html", "utf-8");

        return inflatedView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    @Override
    public void onResume() {
        // On tablets the window is sized before the superclass resumes.
        if (prefs.isTablet()) {
            setDialogSize();
        }
        super.onResume();
        // Non-tablets update the host instead, and the cast fails unless the host is a
        // HostActivity.
        if (!prefs.isTablet()) {
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.setTitle("Privacy Policy");
                // Makes the activity rebuild its options menu for this screen.
                activity.invalidateOptionsMenu();
                // The action bar is shown only when the activity has one.
                if (activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().show();
            }
        }
    }
}
