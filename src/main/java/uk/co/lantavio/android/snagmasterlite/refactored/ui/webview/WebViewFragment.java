/*
 * Shows one image attachment taken from the host activity's intent, picking a layout by the
 * attachment's exact class. Local pending files and locally cached uploads go to a zoomable plan
 * view. Signature fields are drawn over a background bitmap. Uploaded files with no local copy are
 * loaded into a WebView from the configured server. onCreateView resolves the object and builds
 * the view, which fills the shared progressBar, planView and toolbar fields; onCreateOptionsMenu
 * then uses hasToolbar and isReadOnly to add delete and mark-up buttons. Mark-up opens
 * SketchingActivity2 for a result and the host is finished when it returns; delete asks for
 * confirmation, then removes the record or returns the field as the activity result.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.imagestore.ImageStoreManager;
import app.model.Attachment;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.checklist2.ChecklistAttachment;
import app.form2.FormField;
import app.prefs.AppPreferences;
import app.registry2.ConfigField;
import app.ncr2.NcrFile;
import model2.SnagImage;
import model2.SnagPhoto;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.SignatureBackground;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingActivity2;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.AddNewNorbenixActivity;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;
import androidx.fragment.app.DialogFragment;

/**
 * A fragment containing a WebView.
 */
public class WebViewFragment extends DialogFragment {

    /**
     * Zoomable image view filled by the pending, uploaded and signature builders; onPause only
     * checks whether it has been set.
     */
    private SnagPlanView planView;
    /**
     * Parent passed into onCreateView; every builder inflates into it with attachToRoot false, so
     * layout params come from this parent but the view is not added to it here.
     */
    private ViewGroup container;
    /**
     * The attachment being shown. It is read lazily from the intent's IMAGE extra in onCreateView,
     * onCreateOptionsMenu and the delete handler, and every branch in this class compares its
     * exact class, so a subclass of a listed type matches no branch.
     */
    private Object object;
    /**
     * Reassigned by each builder to the bar in the layout it just inflated; the WebChromeClient
     * callback in loadWebImageView hides whichever bar was assigned last.
     */
    private ProgressBar progressBar;
    /**
     * Read from the intent in onCreateView before any builder runs, then passed to signature file
     * lookups and to every sketch intent.
     */
    private String projectId;
    /**
     * Assigned only by showPendingView and showUploadedImageView, and only when their layout
     * contains the toolbar id.
     */
    private Toolbar toolbar;
    /**
     * Reset to false by each of those two builders; for every other view it stays false, so
     * onCreateOptionsMenu inflates into the activity's menu instead of the toolbar.
     */
    private boolean hasToolbar;
    private static final String TAG = WebViewFragment.class.getSimpleName();



    /**
     * Request code 1 comes from openSketchForSnag and request code 2 from the other sketch
     * launchers. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a snag sketch that returned OK with a non-empty PUSHTEXT caption, the caption is
        // copied into the host's own intent, and that intent becomes the host's result so the
        // caption reaches whoever started the host.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String caption;
                Bundle args = data.getExtras();

                if (args != null) {
                    caption = args.getString("PUSHTEXT");
                    if (caption != null && !caption.equals("")) {
                        Intent i = requireActivity().getIntent();
                        i.putExtra("PUSHTEXT", caption);
                        requireActivity().setResult(Activity.RESULT_OK, i);
                    }
                }
            }

            // The host is finished whether the sketch returned OK or was cancelled.
            requireActivity().finish();
        } else if (requestCode == 2) {
            requireActivity().finish();
        }
    }


    /**
     * Runs after onCreateView, because setHasOptionsMenu(true) is called there, so hasToolbar and
     * toolbar already reflect the layout that was built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Menu actionBarMenu = null;

        if (!hasToolbar) {
            inflater.inflate(R.menu.menu_view_image, menu);
            actionBarMenu = menu;
        } else {
            toolbar.inflateMenu(R.menu.menu_view_image);
            actionBarMenu = toolbar.getMenu();
        }

        // Resolves the attachment again so the class checks below have a value even when object
        // has not been set yet.
        if (object == null) {
            object = requireActivity().getIntent().getSerializableExtra("IMAGE");
        }

        // Read-only attachments get neither action. SnagPhoto and any class not listed in
        // isReadOnly always count as read-only.
        if (isReadOnly()) {
            actionBarMenu.findItem(R.id.action_delete).setVisible(false);
            actionBarMenu.findItem(R.id.action_markup).setVisible(false);
        } else {
            // The delete item gets a custom action view whose button opens the confirmation dialog
            // instead of using the default menu item.
            MenuItem menuNote = actionBarMenu.findItem(R.id.action_delete);
            View rootView = requireActivity().getLayoutInflater().inflate(
                    R.layout.actionbar_snagimage_delete, null);

            Button delete = rootView
                    .findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });
            menuNote.setActionView(rootView);

            MenuItem menuMarkUp = actionBarMenu.findItem(R.id.action_markup);
            rootView = requireActivity().getLayoutInflater().inflate(
                    R.layout.actionbar_snagimage_markup, null);

            Button markup = rootView
                    .findViewById(R.id.markup);

            // For each editable type, the mark-up button is wired to a sketch launcher using ids
            // from the host intent. When the ids a type needs are missing, the mark-up button is
            // hidden and the delete button, which sits in the delete layout, is moved to the left
            // edge with zero margins.
            Intent i = requireActivity().getIntent();
            RelativeLayout.LayoutParams params;

            // A snag needs both SNAG_SNAG_ID and CURRENT_LOCATION; if either is missing, mark-up
            // is hidden, though its listener is still attached.
            if (object.getClass().equals(SnagImage.class)) {
                final String snagId = i.getStringExtra("SNAG_SNAG_ID");
                final String currentLocation = i.getStringExtra("CURRENT_LOCATION");

                if (snagId == null || currentLocation == null) {
                    markup.setVisibility(View.GONE);
                    params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    delete.setLayoutParams(params);
                }

                markup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSketchForSnag(snagId, currentLocation);
                    }
                });
            } else if (object.getClass().equals(NcrFile.class)) {
                final String ncrId = i.getStringExtra("NCR_ID");
                final String currentLocation = i.getStringExtra("CURRENT_LOCATION");

                // An NCR hides mark-up only when NCR_ID is missing; a missing location is still
                // passed through to the sketch.
                if (ncrId == null) {
                    markup.setVisibility(View.GONE);
                    params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    delete.setLayoutParams(params);
                }

                markup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSketchForNcr(ncrId, currentLocation);
                    }
                });
            } else if (object.getClass().equals(ChecklistAttachment.class)) {
                // Missing long extras read as -1L, which means absent. Mark-up is hidden only when
                // both the checklist id and the item id are absent; for example checklistId -1 and
                // checklistItemId 42 keep it visible.
                final long checklistItemConfigId = i.getLongExtra("CHECKLIST_ITEM_CONFIG_ID", -1L);
                final long inspectionDataId = i.getLongExtra("INSPECTION_DATA_ID", -1L);
                final long checklistId = i.getLongExtra("CHECKLIST_ID", -1L);
                final long checklistItemId = i.getLongExtra("CHECKLIST_ITEM_ID", -1L);
                final String currentLocation = i.getStringExtra("CURRENT_LOCATION");

                if (checklistId == -1L && checklistItemId == -1L) {
                    markup.setVisibility(View.GONE);
                    params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    delete.setLayoutParams(params);
                }

                markup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSketchForChecklist(inspectionDataId, checklistItemConfigId, checklistId, checklistItemId, currentLocation);
                    }
                });
            } else if (object.getClass().equals(Attachment.class)) {
                // The form object is passed through to the sketch unchanged; only a missing
                // FORM_ID hides mark-up.
                final WelsaZa form = (WelsaZa) i.getSerializableExtra("REGISTRY_FORM");
                final String formId = i.getStringExtra("FORM_ID");
                final String registryTypeId = i.getStringExtra("REGISTRY_TYPE_ID");
                final String fieldId = i.getStringExtra("FIELD_ID");
                final String currentLocation = i.getStringExtra("CURRENT_LOCATION");

                if (formId == null) {
                    markup.setVisibility(View.GONE);
                    params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    delete.setLayoutParams(params);
                }

                markup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSketchForField(form, formId, registryTypeId, fieldId, currentLocation);
                    }
                });
            } else if (object.getClass().equals(WelsaZaField.class)){
                // This field type never offers mark-up, so only the delete button remains, aligned
                // left.
                markup.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                delete.setLayoutParams(params);
            }
            else if (object.getClass().equals(app.form3.Attachment.class)) {
                // This attachment class reads the HUB_ prefixed keys instead of REGISTRY_FORM and
                // FORM_ID.
                final app.form3.WelsaZa form = (app.form3.WelsaZa) i.getSerializableExtra("HUB_REGISTRY_FORM");
                final String formId = i.getStringExtra("HUB_FORM_ID");
                final String fieldId = i.getStringExtra("FIELD_ID");
                final String currentLocation = i.getStringExtra("CURRENT_LOCATION");

                if (formId == null) {
                    markup.setVisibility(View.GONE);
                    params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    delete.setLayoutParams(params);
                }

                markup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSketchForHubField(form, formId, fieldId, currentLocation);
                    }
                });
            } else if (object.getClass().equals(app.form3.WelsaZaField.class)) {
                // As with the other field type, only delete is offered.
                markup.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                delete.setLayoutParams(params);
            }

            // The mark-up layout is attached even when its button was hidden, so the menu item
            // stays present but shows no button.
            menuMarkUp.setActionView(rootView);

        }

    }

    /**
     * A class outside the listed ones leaves rootView null, which is returned as the fragment's
     * view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The call to setHasOptionsMenu(true) comes before the branch on the object type.
        setHasOptionsMenu(true);
        this.container = container;
        View rootView = null;
        // Read before dispatching, because the signature builders and the sketch launchers use
        // projectId.
        projectId = requireActivity().getIntent().getStringExtra("PROJECT_ID");

        if (object == null) {
            object = requireActivity().getIntent().getSerializableExtra("IMAGE");
        }

        if (object.getClass().equals(SnagImage.class)) {
            rootView = buildSnagView();
        } else if (object.getClass().equals(NcrFile.class)) {
            rootView = buildNcrView();
        } else if (object.getClass().equals(SnagPhoto.class)) {
            rootView = buildImageView();
        } else if (object.getClass().equals(ChecklistAttachment.class)) {
            rootView = buildSnagPlanView();
        } else if (object.getClass().equals(Attachment.class)) {
            rootView = buildFormFieldView();
        } else if (object.getClass().equals(WelsaZaField.class)) {
            rootView = buildSignedFormView();
        } else if (object.getClass().equals(app.form3.Attachment.class)) {
            rootView = buildPendingFieldView();
        } else if (object.getClass().equals(app.form3.WelsaZaField.class)) {
            rootView = buildSignedPlanView();
        }


        return rootView;
    }


    /**
     * Shows view for signed plan.
     *
     * @return view for signed plan
     */
    private View buildSignedPlanView() {
        final View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_view_plan, container, false);

        progressBar = rootView
                .findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        planView = rootView
                .findViewById(R.id.my_image);

        Intent i = requireActivity().getIntent();

        String formId = i.getStringExtra("HUB_FORM_ID");
        app.form3.WelsaZa form = (app.form3.WelsaZa) i.getSerializableExtra(
                "HUB_REGISTRY_FORM");

        app.form3.WelsaZaField f = (app.form3.WelsaZaField) i.getSerializableExtra(
                "HUB_FORM_FIELD");

        FormField formField = (FormField)
                i.getSerializableExtra("HUB_REGISTRY_CONFIG_FIELD");

        if (f != null) {
            // This branch is empty: a date of 0 ms leaves the view blank.
            if (f.getDate().equals(new Date(0))) {
            } else {
                requireActivity().setTitle("Signed at: "
                        + DateUtils.format(f.getDate(), "dd/MM/yyyy, HH:mm"));
                File image = f.getSignatureFile(getActivity(), projectId, form.getRegistryConfigId(), formId);
                String backgroundName = formField.findPropertyValue(getActivity(), "background");

                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded; newBitmap is then null too, and nothing is shown.
                Bitmap b = BitmapFactory.decodeFile(image.getAbsolutePath());

                SignatureBackground sb = new SignatureBackground(getActivity());
                Bitmap bm = sb.getBackground(backgroundName);
                Bitmap newBitmap = b == null ? null : sb.overlaySignature(bm, b);
                if (b != null) {
                    // The source signature bitmap is recycled once compositing has returned, so
                    // only newBitmap may be used after this point.
                    b.recycle();
                }

                if (newBitmap != null) {
                    planView.setImage(ImageSource.bitmap(newBitmap));
                }
            }
        }

        // All of the work above runs synchronously inside this call, so the bar is hidden again
        // before the view is returned.
        progressBar.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Shows view for pending field.
     *
     * @return view for pending field
     */
    private View buildPendingFieldView() {
        // Three-way choice, also used by buildNcrView, buildSnagPlanView and buildFormFieldView. A
        // file not yet uploaded is read from the local upload directory plus its display name. An
        // uploaded file uses the image store's local copy when there is one, otherwise the server
        // base plus the file URL. A base S and URL U become S followed by U with no separator
        // added.
        File file;
        app.form3.Attachment ff = (app.form3.Attachment) object;
        Date date = ff.getCreatedDate();
        if (!ff.isUploaded()) {
            file = FileUtils.getImageUploadDir(requireContext());
            // Fails fast with NullPointerException when the upload directory is unavailable,
            // instead of building a path from null.
            Objects.requireNonNull(file);

            return showPendingView(
                    file.getPath() + File.separator
                            + ff.getFileDisplayName(),
                    ff.getCreatedBy(), date);
        } else {
            file = ImageStoreManager.getInstance(getActivity()).getImageFile(ff);
            if (file != null) {
                return showUploadedImageView(file.getPath(),
                        ff.getCreatedBy(), date);
            } else {
                String server = new AppPreferences(requireContext())
                        .getNorbenixServer();
                String path = server + ff.getFileUrl();
                return loadWebImageView(path, ff.getCreatedBy(), date);
            }
        }
    }

    /**
     * Shows view for uploaded image.
     *
     * @param path      path
     * @param uploadedBy uploadedBy
     * @param date      date
     * @return view for displaying uploaded image
     */
    private View showUploadedImageView(String path, String uploadedBy, Date date) {
        final View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_webview_pending, container, false);

        progressBar = rootView
                .findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        requireActivity().setTitle("Uploaded by " + uploadedBy + " on "
                + DateUtils.format(date, "dd/MM/yyyy"));

        planView = rootView
                .findViewById(R.id.my_image);
        planView.setImage(ImageSource.uri(path));

        progressBar.setVisibility(View.INVISIBLE);

        // hasToolbar is recomputed from this layout so that onCreateOptionsMenu targets the right
        // menu.
        hasToolbar = false;
        if (rootView.findViewById(R.id.toolbar_webview_pending_fragment) != null) {
            toolbar = rootView.findViewById(R.id.toolbar_webview_pending_fragment);
            hasToolbar = true;
        }

        // The toolbar carries the delete and mark-up actions, so it is hidden entirely for
        // read-only attachments.
        if (hasToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            if (isReadOnly()) {
                toolbar.setVisibility(View.GONE);
            }
        }

        return rootView;
    }


    /**
     * Loads web image view.
     *
     * @param url        image url
     * @param uploadedBy uploadedBy
     * @param date       date
     * @return view for displaying image loaded from the web
     */
    private View loadWebImageView(String url,
                                  String uploadedBy, Date date) {
        final View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_webview, container, false);

        progressBar = rootView
                .findViewById(R.id.progressBar);

        requireActivity().setTitle("Uploaded by " + uploadedBy + " on "
                + DateUtils.format(date, "dd/MM/yyyy"));

        WebView webView = (WebView) rootView
                .findViewById(R.id.webView1);

        // Wide viewport plus overview mode make the page open zoomed out to fit, and the zoom
        // settings allow the user to zoom in.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // In the format string, %% produces a literal percent sign, so the CSS reads width: 100%,
        // and %s takes the URL.
        String html1 = String
                .format("<html><head><style type='text/css'>"
                                + "img {width: 100%%;}</style></head><body style='margin: 0; padding:"
                                + " 0'><img src='%s' alt='No network connection available to load image'"
                                + " /></body></html>", url);

        String data = html1;

        try {
            // The page is percent-encoded for loadData. If encoding fails, the raw HTML is used
            // and the error is logged.
            data = URLEncoder.encode(html1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            CrashReporter.logDetail(TAG, "Error encoding string to utf-8: " + e);
        }
        String mimeType = "text/html";
        String encoding = "utf-8";
        // URLEncoder turns spaces into '+', so these are turned back into spaces; for example
        // "margin: 0" encodes to "margin%3A+0" and is sent as "margin%3A 0". A literal plus sign
        // in the page was encoded as %2B and is not affected.
        String html = data.replace('+', ' ');

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        webView.loadData(html, mimeType, encoding);

        return rootView;
    }


    /**
     * Shows view for snag
     *
     * @return view for snag
     */
    private View buildSnagView() {
        final View rootView;
        SnagImage im = (SnagImage) object;
        File file = FileUtils.getImageUploadDir(requireContext());
        Objects.requireNonNull(file);
        String shortImageName = im.getImageFileName();
        String imageName = file.getPath() + File.separator
                + shortImageName;
        Date date = DateUtils.toDate(im.getDateCreated().getTime());

        rootView = showPendingView(imageName, im.getBy(), date);

        return rootView;
    }

    /**
     * Shows pending view.
     *
     * @param imageName imageName
     * @param uploadedBy uploadedBy
     * @param date      date
     * @return view for displaying pending image
     */
    private View showPendingView(String imageName, String uploadedBy, Date date) {
        final View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_webview_pending, container, false);

        progressBar = rootView
                .findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        requireActivity().setTitle("Pending: by " + uploadedBy + " on "
                + DateUtils.format(date, "dd/MM/yyyy"));

        planView = rootView
                .findViewById(R.id.my_image);
        planView.setImage(ImageSource.uri(imageName));

        progressBar.setVisibility(View.INVISIBLE);

        hasToolbar = false;
        if (rootView.findViewById(R.id.toolbar_webview_pending_fragment) != null) {
            toolbar = rootView.findViewById(R.id.toolbar_webview_pending_fragment);
            hasToolbar = true;
        }

        if (hasToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            if (isReadOnly()) {
                toolbar.setVisibility(View.GONE);
            }
        }

        return rootView;
    }


    /**
     * Shows view for NCR.
     *
     * @return view for displaying NCRs
     */
    private View buildNcrView() {
        File file;
        NcrFile ncrfile = (NcrFile) object;
        // The file date is copied into a new Date through its millisecond value.
        Date date = new Date(ncrfile.getFileDate().getTime());
        if (!ncrfile.getHasBeenUploaded()) {
            file = FileUtils.getImageUploadDir(requireContext());
            Objects.requireNonNull(file);

            return showPendingView(
                    file.getPath() + File.separator
                            + ncrfile.getDisplayFilename(),
                    ncrfile.getAuthor(), date);
        } else {
            file = ImageStoreManager.getInstance(getActivity()).getImageFile(ncrfile);
            if (file != null) {
                return showUploadedImageView(file.getPath(),
                        ncrfile.getAuthor(), date);
            } else {
                String server = new AppPreferences(requireContext())
                        .getNorbenixServer();
                String path = server + ncrfile.getFileUrl();
                return loadWebImageView(path, ncrfile.getAuthor(), date);
            }

        }
    }

    /**
     * Show view for checklist item attachment.
     *
     * @return view for checklist item attachment
     */
    private View buildSnagPlanView() {
        ChecklistAttachment attachment = (ChecklistAttachment) object;
        Date date = new Date(attachment.getCreatedDate().getTime());
        if (!attachment.isHasBeenUploaded()) {
            File file = FileUtils.getImageUploadDir(requireContext());
            Objects.requireNonNull(file);

            return showPendingView(
                    file.getPath() + File.separator
                            + attachment.getFileDisplayName(),
                    attachment.getCreatedBy(), date);
        } else {
            File file = ImageStoreManager.getInstance(getActivity()).getImageFile(attachment);
            if (file != null) {
                return showUploadedImageView(file.getPath(),
                        attachment.getCreatedBy(), date);
            } else {
                String server = new AppPreferences(requireContext())
                        .getNorbenixServer();
                String path = server + attachment.getFileUrl();
                return loadWebImageView(path, attachment.getCreatedBy(), date);
            }

        }
    }

    /**
     * Show view for signed form data.
     *
     * @return view for signed form data
     */
    private View buildSignedFormView() {
        final View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_view_plan, container, false);

        progressBar = rootView
                .findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        planView = rootView
                .findViewById(R.id.my_image);

        Intent i = requireActivity().getIntent();

        String formId = i.getStringExtra("FORM_ID");
        String registryTypeId = i.getStringExtra("REGISTRY_TYPE_ID");
        WelsaZaField ff = (WelsaZaField) i.getSerializableExtra(
                "FORM_FIELD");

        ConfigField cf = (ConfigField)
                i.getSerializableExtra("REGISTRY_CONFIG_FIELD");

        if (ff != null) {
            if (ff.getFieldDate().equals(new Date(0))) {
            } else {
                requireActivity().setTitle("Signed at: "
                        + DateUtils.format(ff.getFieldDate(), "dd/MM/yyyy, HH:mm"));
                File image = ff.getSignatureFile(getActivity(), projectId, registryTypeId, formId);
                String backgroundName = cf.findConfigValue(getActivity(), "background");

                Bitmap b = BitmapFactory.decodeFile(image.getAbsolutePath());

                SignatureBackground sb = new SignatureBackground(getActivity());
                Bitmap bm = sb.getBackground(backgroundName);
                Bitmap newBitmap = b == null ? null : sb.overlaySignature(bm, b);
                if (b != null) {
                    b.recycle();
                }

                if (newBitmap != null) {
                    planView.setImage(ImageSource.bitmap(newBitmap));
                }
            }
        }

        progressBar.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Shows view for registry field attachment.
     *
     * @return view for registry field attachment
     */
    private View buildFormFieldView() {
        File file;
        Attachment ff = (Attachment) object;
        Date date = ff.getCreatedDate();
        if (!ff.isUploaded()) {
            file = FileUtils.getImageUploadDir(requireContext());
            Objects.requireNonNull(file);

            return showPendingView(
                    file.getPath() + File.separator
                            + ff.getFileDisplayName(),
                    ff.getCreatedBy(), date);
        } else {
            file = ImageStoreManager.getInstance(getActivity()).getImageFile(ff);
            if (file != null) {
                return showUploadedImageView(file.getPath(),
                        ff.getCreatedBy(), date);
            } else {
                String server = new AppPreferences(requireContext())
                        .getNorbenixServer();
                String path = server + ff.getFileUrl();
                return loadWebImageView(path, ff.getCreatedBy(), date);
            }
        }
    }

    /**
     * Shows view for SnagPhoto.
     *
     * @return view for SnagPhoto
     */
    private View buildImageView() {
        SnagPhoto sp = (SnagPhoto) object;

        File file = ImageStoreManager.getInstance(getActivity()).getImageFile(sp);
        if (file != null) {
            String imageName = file.getPath();
            Date date = DateUtils.toDate(sp.getDateUploaded().getTime());

            return showUploadedImageView(imageName, sp.getBy(), date);
        } else {
            String server = new AppPreferences(requireContext())
                    .getNorbenixServer();
            String path = server + sp.getFileUrl();
            Date date = DateUtils.toDate(sp.getDateUploaded().getTime());

            return loadWebImageView(path, sp.getBy(), date);
        }

    }

    /**
     * Opens sketching activity for checklist item.
     * @param inspectionDataId inspectionDataId
     * @param checklistItemConfigId checklistItemConfigId
     * @param checklistId checklistId
     * @param checklistItemId checklistItemId
     * @param currentLocation currentLocation
     */
    private void openSketchForChecklist(long inspectionDataId,
                                        long checklistItemConfigId,
                                        long checklistId,
                                        long checklistItemId,
                                        String currentLocation) {

        Intent i = new Intent(getActivity(), SketchingActivity2.class);

        i.putExtra("IMAGE", true);

        i.putExtra("OBJECT_TO_DISPLAY", (Serializable) object);

        i.putExtra("INSPECTION_DATA_ID", inspectionDataId);
        // checklistId takes priority. Only when it is absent are the item id and the item config
        // id sent, and when both ids are -1 neither is sent.
        if (checklistId != -1L) {
            i.putExtra("CHECKLIST_ID", checklistId);
        } else if (checklistItemId != -1L) {
            i.putExtra("CHECKLIST_ITEM_ID", checklistItemId);
            i.putExtra("CHECKLIST_ITEM_CONFIG_ID", checklistItemConfigId);
        }

        i.putExtra("CURRENT_LOCATION", currentLocation);

        i.putExtra("MARK_UP", true);

        i.putExtra("PROJECT_ID", projectId);

        startActivityForResult(i, 2);
    }


    /**
     * Opens sketching activity for NCR.
     * @param ncrId ncrId
     * @param currentLocation currentLocation
     */
    private void openSketchForNcr(String ncrId, String currentLocation) {

        Intent i = new Intent(getActivity(), SketchingActivity2.class);

        i.putExtra("IMAGE", true);

        i.putExtra("OBJECT_TO_DISPLAY", (Serializable) object);

        i.putExtra("NCR_ID", ncrId);
        i.putExtra("CURRENT_LOCATION", currentLocation);
        i.putExtra("MARK_UP", true);

        i.putExtra("PROJECT_ID", projectId);

        startActivityForResult(i, 2);
    }


    /**
     * Opens sketching activity for hub form field.
     * @param form form
     * @param formId formId
     * @param fieldId fieldId
     * @param currentLocation currentLocation
     */
    private void openSketchForHubField(app.form3.WelsaZa form, String formId, String fieldId, String currentLocation) {


        Intent i = new Intent(getActivity(), SketchingActivity2.class);

        i.putExtra("IMAGE", true);

        i.putExtra("OBJECT_TO_DISPLAY", (Serializable) object);

        // FIELD_ID is added only when it is present in the host intent.
        if (fieldId != null) {
            i.putExtra("FIELD_ID", fieldId);
        }


        i.putExtra("HUB_REGISTRY_FORM", form);
        i.putExtra("HUB_FORM_ID", formId);
        i.putExtra("CURRENT_LOCATION", currentLocation);
        i.putExtra("MARK_UP", true);

        i.putExtra("PROJECT_ID", projectId);
        i.putExtra("PHOTO_TYPE", ((app.form3.Attachment) object).getPhotoType());

        startActivityForResult(i, 2);
    }

    /**
     * Opens sketching activity for field.
     * @param form form
     * @param formId formId
     * @param registryTypeId registryTypeId
     * @param fieldId fieldId
     * @param currentLocation currentLocation
     */
    private void openSketchForField(WelsaZa form, String formId, String registryTypeId, String fieldId, String currentLocation) {


        Intent i = new Intent(getActivity(), SketchingActivity2.class);

        i.putExtra("IMAGE", true);

        i.putExtra("OBJECT_TO_DISPLAY", (Serializable) object);

        if (fieldId != null) {
            i.putExtra("FIELD_ID", fieldId);
        }


        i.putExtra("REGISTRY_FORM", form);
        i.putExtra("FORM_ID", formId);
        i.putExtra("REGISTRY_TYPE_ID", registryTypeId);
        i.putExtra("CURRENT_LOCATION", currentLocation);
        i.putExtra("MARK_UP", true);

        i.putExtra("PROJECT_ID", projectId);
        i.putExtra("PHOTO_TYPE", ((Attachment) object).getPhotoType());

        startActivityForResult(i, 2);
    }


    /**
     * Opens sketching activity for snag.
     *
     * @param snagId snagId
     * @param currentLocation currentLocation
     */
    private void openSketchForSnag(String snagId, String currentLocation) {

        Intent i = requireActivity().getIntent();

        String description = "";

        if (i.hasExtra("DESCRIPTION")) {
            description = i.getStringExtra("DESCRIPTION");
        }

        Intent i2 = new Intent(requireActivity(),
                SketchingActivity2.class);

        i2.putExtra("IMAGE", true);

        i2.putExtra("OBJECT_TO_DISPLAY", (Serializable) object);

        i2.putExtra("SNAG_SNAG_ID", snagId);
        i2.putExtra("CURRENT_LOCATION", currentLocation);
        i2.putExtra("DESCRIPTION", description);

        i2.putExtra("MARK_UP", true);

        i2.putExtra("PROJECT_ID", projectId);

        startActivityForResult(i2, 1);
    }


    /**
     * Is marked as readOnly?
     *
     * @return marked as readOnly?
     */
    private boolean isReadOnly() {

        boolean readonly = true;

        if (object.getClass().equals(SnagPhoto.class)) {
            readonly = true;
        } else if (object.getClass().equals(SnagImage.class)) {
            SnagImage im = (SnagImage) object;

            if (im != null) {
                readonly = false;
            }
        } else if (object.getClass().equals(NcrFile.class)) {
            NcrFile nf = (NcrFile) object;
            if (nf != null) {
                readonly = nf.getHasBeenUploaded();
            }
        } else if (object.getClass().equals(ChecklistAttachment.class)) {
            ChecklistAttachment attachment = (ChecklistAttachment) object;
            if (attachment != null) {
                readonly = attachment.isHasBeenUploaded();
            }
        } else if (object.getClass().equals(Attachment.class)) {
            Attachment attachment = (Attachment) object;
            if (attachment != null) {
                readonly = attachment.isUploaded();
            }
        }  else if (object.getClass().equals(WelsaZaField.class)) {
            WelsaZaField field = (WelsaZaField) object;
            if (field != null) {
                readonly = !field.isEditedSinceSync();
            }
        } else if (object.getClass().equals(app.form3.Attachment.class)) {
            app.form3.Attachment attachment = (app.form3.Attachment) object;
            if (attachment != null) {
                readonly = attachment.isUploaded();
            }
        } else if (object.getClass().equals(app.form3.WelsaZaField.class)) {
            app.form3.WelsaZaField field = (app.form3.WelsaZaField) object;
            if (field != null) {
                readonly = !field.getHasBeenEditedSinceSync();
            }
        }

        return readonly;

    }

    /**
     * The listener acts only on BUTTON_POSITIVE. Records of the file types are deleted through
     * RegistryDatabase, while signature fields are not deleted here; they are put back into the
     * host intent and returned as an OK result for the host to handle.
     */
    private void showDeleteConfirm() {

        DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    // Resolves the attachment again, in case object has not been set by this
                    // point.
                    if (object == null) {
                        object = requireActivity().getIntent().getSerializableExtra(
                                "IMAGE");
                    }

                    RegistryDatabase registryDb = new RegistryDatabase(getActivity());

                    // This is a separate if, so after a SnagImage is deleted the else-if chain
                    // below is still evaluated but matches nothing.
                    if (object.getClass().equals(SnagImage.class)) {
                        SnagImage im = (SnagImage) object;
                        registryDb.deleteNewSnagFileAttachment(im.getId());
                    }

                    if (object.getClass().equals(NcrFile.class)) {
                        NcrFile nf = (NcrFile) object;
                        registryDb.deleteNcrFile(nf.getRowId());
                        // After an NCR file is deleted, the remaining files for the same NCR are
                        // reloaded, and if none remain the NCR's has-photos flag is cleared.
                        List<NcrFile> listNcrs = registryDb.getNcrFiles(nf.getProjectId(), nf.getNcrId());
                        if (listNcrs.size() <= 0) {
                            registryDb.setNcrItemHasPhotos(nf.getProjectId(), nf.getNcrId(), false);
                        }
                    } else if (object.getClass().equals(ChecklistAttachment.class)) {
                        ChecklistAttachment attachment = (ChecklistAttachment) object;
                        registryDb.deleteChecklistFile(attachment.getId());
                    } else if (object.getClass().equals(Attachment.class)) {
                        Attachment attachment = (Attachment) object;
                        registryDb.deleteWelsaZaFile(attachment);
                    } else if (object.getClass().equals(WelsaZaField.class)) {

                        WelsaZaField field = (WelsaZaField) object;
                        Intent i = requireActivity().getIntent();
                        i.putExtra("FORM_FIELD", field);
                        requireActivity().setResult(Activity.RESULT_OK, i);
                    }
                    else if (object.getClass().equals(app.form3.Attachment.class)) {
                        app.form3.Attachment attachment = (app.form3.Attachment) object;
                        registryDb.deleteDalroTraFormFile(attachment);
                    } else if (object.getClass().equals(app.form3.WelsaZaField.class)) {

                        app.form3.WelsaZaField field = (app.form3.WelsaZaField) object;
                        Intent i = requireActivity().getIntent();
                        i.putExtra("HUB_FORM_FIELD", field);
                        requireActivity().setResult(Activity.RESULT_OK, i);
                    }

                    // When the host is AddNewNorbenixActivity or MainActivityRefactored, it stays
                    // open and its back stack is popped instead. Any other host is finished.
                    if (requireActivity().getClass().equals(AddNewNorbenixActivity.class) || requireActivity().getClass().equals(MainActivityRefactored.class)) {
                        // Pops the back stack on those two hosts.
                        requireActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        requireActivity().finish();
                    }
                }
            }
        };

        // The listener above is attached to this dialog; nothing is deleted until it reports
        // BUTTON_POSITIVE.
        DialogHelper.showTwoButtonDialog(getActivity(), "Confirm Deletion",
                "Confirm permanent deletion of image", onDelete, "Delete",
                "Cancel");

    }

    /**
     * Records the pause and whether a plan view was built, as events for crash reports.
     */
    @Override
    public void onPause() {
        super.onPause();
        CrashReporter.logEvent("WebViewFragment", "onPause");
        if (planView != null)
            CrashReporter.logEvent("WebViewFragment", "snagPlanView is not null");
    }

    /**
     * When object is already set, the lazy reads of the intent's IMAGE extra are skipped.
     */
    private void setObject(Object object) {
        this.object = object;
    }
}
