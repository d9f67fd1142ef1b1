/*
 * Shows ChecklistPdfDialogFragment without a title bar and implements the actions and share
 * callbacks it relies on. showChecklistPdf starts PdfDownloadTask with this activity as both
 * context and listener. The task's outcome comes back through openFile, onUnsupportedFileType or
 * onError. Opening uses request code 0 so the reverse slide plays when the viewer returns.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistpdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.form.network.PdfDownloadTask;

import app.listeners.ChecklistPdfActions;
import app.listeners.ShareListener;

import checklist.ui.ChecklistPdfDialogFragment;

import java.util.Locale;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.appcompat.app.AppCompatActivity;

public class ChecklistPdfActivity extends AppCompatActivity implements ChecklistPdfActions, ShareListener {

    @Override
    public void openFile(Intent intent) {
        // Request code 0 is what onActivityResult checks to play the return animation; the
        // transition override must follow startActivityForResult to apply to it.
        startActivityForResult(intent, 0);

        // Slide animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onUnsupportedFileType(String fileExtension) {

        // The extension is upper-cased in the default locale, e.g. "pdf" is shown as "PDF".
        Toast.makeText(this, "There are no apps installed capable of opening " +
                "this file ("+ fileExtension.toUpperCase(Locale.getDefault()) + ")",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String errorMsg) {
        Toast.makeText(this, "Unable to retrieve file from server: " + errorMsg,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Plays the mirror of the opening slide so returning from the viewer animates in the
        // opposite direction.
        if (requestCode == 0) {
            // Slide animation
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_checklist_pdf);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on first creation; after recreation the FragmentManager restores the dialog, and
        // showing it again would stack a second copy.
        if (savedInstanceState == null) {
            ChecklistPdfDialogFragment fragment = new ChecklistPdfDialogFragment();
            fragment.show(fragmentManager, "ChecklistPdfFragment");
        }
    }

    @Override
    public void showChecklistPdf(String token, long projectId,
                                                           boolean checklists, boolean excludeFailedPass,
                                                                                    boolean withNorbenix,
                                                                          boolean withSnagComments,
                                                                             boolean withSnagPhotos) {
        // Every option flag is passed through unchanged; this activity serves as both the task's
        // context and its listener, so the task's results return through the callbacks above.
        new PdfDownloadTask(this, this, token, projectId, checklists, excludeFailedPass, withNorbenix, withSnagComments,
                                                                        withSnagPhotos).execute();
    }
}
