/*
 * Renders a mixed list of a snag's attachments, picking a row layout from the exact runtime class
 * of each item. Strings become either the add-new cell (the "TAPTOADD" marker) or a section
 * header. Local images and checklist, NCR and form attachments show thumbnails decoded from the
 * image upload directory. Server-side snag photos show either a file cell or a Picasso-loaded
 * thumbnail, taken from local storage or from a server URL. When a remote thumbnail fails to load,
 * the adapter logs in again with the stored session credentials, and a successful login refreshes
 * the list so getView retries the download; loginInProgress and retryCount limit these logins.
 */
package app.snag.attachment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import app.listeners.EventView;
import app.ipad.project.LoginTask;
import app.model.Attachment;
import app.model.WelsaZa;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import app.ncr2.NcrFile;
import app.database.RegistryDatabase;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.imagestore.ImageStoreManager;
import app.registry2.RegistryDefinition;
import app.util.CrashReporter;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.UrlEncoder;
import model2.SnagImage;
import model2.SnagPhoto;
import compat.ColorUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import uk.co.lantavio.android.snagmasterlite.R;

@SuppressWarnings("Convert2Diamond")
public class AttachmentListAdapter extends ArrayAdapter<Object>
{
    private final RegistryDatabase dataSource;
    private final ImageStoreManager fileStore;
    private final Context context;
    private final List<Object> items;
    /**
     * Set when startLogin launches a login and cleared by either callback outcome; while true,
     * further load errors start no new login.
     */
    private boolean loginInProgress;
    /**
     * Starts at 0 and grows on each thumbnail error allowed to trigger a login and on each failed
     * login; once it passes 3, load errors stop starting logins, and nothing resets it.
     */
    private int retryCount;
    private final String baseUrl;
    private final String userName;
    private final String password;
    private final String projectId;
    private final String snagId;
    /**
     * Day/month/four-digit-year pattern in the default locale, used for every date shown in the
     * rows.
     */
    private final DateFormat dateFormat;

    /**
     * The same items list is handed to ArrayAdapter and kept here, so getView reads the rows the
     * adapter counts; changes show after notifyDataSetChanged.
     */
    public AttachmentListAdapter(Context context, List<Object> items, String snagId, String projectId)
    {
        super(context, R.layout.list_item_snag_attachment, items);
        this.context = context;
        this.items = items;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        final AppPreferences appPreferences = new AppPreferences(context);
        final SessionPreferences sessionPreferences = new SessionPreferences(context);
        this.dataSource = new RegistryDatabase(context);
        this.fileStore = ImageStoreManager.getInstance(context);
        this.baseUrl = appPreferences.getNorbenixServer();
        this.projectId = projectId;
        this.snagId = snagId;
        // The username is trimmed before encoding but the password is not, so spaces in the
        // password are kept; both are encoded once here and reused for every login.
        this.userName = UrlEncoder.encodeUrl(sessionPreferences.getUsername().trim());
        this.password = UrlEncoder.encodeUrl(sessionPreferences.getPassword());
        this.loginInProgress = false;
    }

    /**
     * Only one login runs at a time, so many rows failing together share a single login request.
     */
    private void startLogin()
    {
        if (!loginInProgress)
        {
            loginInProgress = true;
            final LoginTask loginTask = new LoginTask(context, loginCallback);
            loginTask.execute(baseUrl, userName, password, null);
        }
    }

    /**
     * Asks the server for a thumbnail sized to a 100dp by 50dp cell, converted to pixels for this
     * display; the ids are concatenated as they are, without encoding.
     */
    private String buildThumbnailUrl(final String snagPhotoId)
    {
        final int tvWidth = DisplayUtils.dpToPx(100f, context);
        final int tvHeight = DisplayUtils.dpToPx(50f, context);
        return baseUrl + "/ipadGetSnagPhotoThumbnail.do?projectId=" + projectId + "&snagId=" + snagId + "&snagPhotoId=" + snagPhotoId + "&thumbnailWidth=" + tvWidth + "&thumbnailHeight=" + tvHeight;
    }

    /**
     * Every branch inflates a fresh row or sets view to null, so convertView is never the view
     * returned. Classes are matched exactly, so a subclass of a listed type falls through to the
     * final add-new cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView tv1;
        TextView tv2;
        ImageView iv;
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        final Activity activity = (Activity) context;
        final LayoutInflater inflater = activity.getLayoutInflater();
        View view = convertView;
        final Object obj = items.get(position);
        if (obj.getClass().equals(String.class))
        {
            final String text = (String) obj;
            if (text.equals("TAPTOADD"))
            {
                view = inflater.inflate(R.layout.listview_cell_add_new_image, parent, false);
                // The tag marks this row as the add-new cell so it can be told apart from an
                // untagged one.
                view.setTag("TAPTOADD");
            } else
            {
                view = inflater.inflate(R.layout.list_header, parent, false);
                ((TextView) view.findViewById(R.id.list_header_title)).setText(text);
            }
        } else if (obj.getClass().equals(SnagImage.class))
        {
            view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
            final SnagImage image = (SnagImage) obj;
            tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
            tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
            iv = view.findViewById(R.id.list_item_snag_attachment_icon);
            // The thumbnail below is decoded synchronously on the calling thread; a missing file
            // gives a null bitmap, which leaves the icon empty.
            tv1.setText(dateFormat.format(image.getDateCreated()));
            tv2.setText(context.getString(R.string.filesize_formatted_as_kb, image.getFileSizeDisplay()));
            tv2.setTextColor(ColorUtils.getColor(context, R.color.red));
            final File uploadedFilesPath = FileUtils.getImageUploadDir(context);
            // Throws NullPointerException if the upload directory cannot be resolved, rather than
            // building a path from null.
            Objects.requireNonNull(uploadedFilesPath);
            iv.setImageBitmap(BitmapFactory.decodeFile(uploadedFilesPath.getPath() + File.separator + image.getImageThumbnail()));
        } else if (obj.getClass().equals(SnagPhoto.class))
        {
            final SnagPhoto snagPhoto = (SnagPhoto) obj;
            // Only "file" and "image" are rendered; any other type leaves view null, and null is
            // returned for that row.
            if (snagPhoto.getFileType().equals("file"))
            {
                view = inflater.inflate(R.layout.listview_cell_snag_file, parent, false);
                tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
                tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
                final TextView txtFileLabel = view.findViewById(R.id.list_item_snag_attachment_file_label);
                tv1.setText(snagPhoto.getDisplayFileName());
                tv2.setText(context.getString(R.string.filesize_formatted_as_kb_with_date, snagPhoto.getFileSizeText(), dateFormat.format(snagPhoto.getDateUploaded())));
                txtFileLabel.setText(snagPhoto.getFileExtension());
            } else if (snagPhoto.getFileType().equals("image"))
            {
                view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
                tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
                tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
                iv = view.findViewById(R.id.list_item_snag_attachment_icon);
                tv1.setText(dateFormat.format(snagPhoto.getDateUploaded()));
                tv2.setText(snagPhoto.getFileSizeText());
                final File localFile = fileStore.getImageFileForObject(snagPhoto);
                if (localFile != null)
                {
                    // Local file exists
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // Reads only the width and height, without allocating pixels, so the scaled
                    // width can be worked out before loading.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localFile.getAbsolutePath(), bmOptions);
                    final double resizeFactor = DisplayUtils.dpToPx(50f, context);
                    // Keeps the aspect ratio at a fixed height: a 4000x3000 image with
                    // resizeFactor 100 px gives (100/3000)*4000 = 133 px wide.
                    final int newWidth = (int) ((resizeFactor / bmOptions.outHeight) * bmOptions.outWidth);
                    Picasso.with(context).load(localFile).resize(newWidth, (int) resizeFactor).placeholder(R.drawable.ic_cell_file).into(iv);
                } else
                {
                    // Fetch image from API endpoint
                    final String attachmentPhotoUrl = buildThumbnailUrl(snagPhoto.getNorbenixPhotoId());
                    Picasso.with(context).load(attachmentPhotoUrl)
                            .placeholder(R.drawable.ic_cell_file).into(iv, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // do nothing
                        }

                        @Override
                        public void onError()
                        {
                            // Image loading failed, so log in again and retry a limited number of times
                            if (retryCount <= 3)
                            {
                                startLogin();
                                retryCount++;
                            }
                        }
                    });
                }
            } else
            {
                view = null;
            }
        } else if (obj.getClass().equals(ChecklistAttachment.class))
        {
            view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
            final ChecklistAttachment checklistAttachment = (ChecklistAttachment) obj;
            final Inspection inspection;
            // An attachment is tied to its checklist through checklistId when positive; otherwise
            // through the answer's id, whose parent checklist is looked up; with neither, no name
            // is shown.
            if (checklistAttachment.getChecklistId() > 0)
            {   // this attachment belongs to a checklist
                inspection = dataSource.findChecklist(checklistAttachment.getChecklistId());
            } else if (checklistAttachment.getChecklistItemId() > 0)
            {   // this attachment belongs to a checklist item (answer). Fetch the item's parent checklist
                final ChecklistAnswer checklistAnswer = dataSource.getChecklistItem2(checklistAttachment.getChecklistItemId());
                inspection = dataSource.findChecklist(checklistAnswer.getChecklistId());
            } else
                // no checklist id is known for this attachment
                inspection = null;
            final String checklistName;
            if (inspection != null)
            {
                checklistName = dataSource.getChecklistConfig(inspection.getProjectId(), inspection.getChecklistId()).getChecklistName();
            } else
            {
                // With no checklist found, the text reads "For checklist: " followed by nothing.
                checklistName = "";
            }
            tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
            tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
            iv = view.findViewById(R.id.list_item_snag_attachment_icon);
            tv1.setText(R.string.image);
            tv2.setText(String.format("For checklist: %s", checklistName));
            final File uploadedFilesPath = FileUtils.getImageUploadDir(context);
            Objects.requireNonNull(uploadedFilesPath);
            iv.setImageBitmap(BitmapFactory.decodeFile(uploadedFilesPath.getPath() + File.separator + checklistAttachment.getThumbnailUrl()));
        } else if (obj.getClass().equals(NcrFile.class))
        {
            view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
            final NcrFile ncrFile = (NcrFile) obj;
            tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
            tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
            iv = view.findViewById(R.id.list_item_snag_attachment_icon);
            tv1.setText(R.string.new_file_jpg);
            tv2.setText(R.string.ncr);
            final File uploadedFilesPath = FileUtils.getImageUploadDir(context);
            Objects.requireNonNull(uploadedFilesPath);
            iv.setImageBitmap(BitmapFactory.decodeFile(uploadedFilesPath.getPath() + File.separator + ncrFile.getThumbnailUrl()));
        } else if (obj.getClass().equals(Attachment.class))
        {
            view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
            final Attachment attachmentFormId = (Attachment) obj;
            final WelsaZa welsaZa;
            // A null form id skips the lookup, and a missing form or registry leaves the title
            // empty, so the row still renders.
            if (attachmentFormId.getFormId() != null)
                welsaZa = dataSource.getWelsaZaById(attachmentFormId.getFormId());
            else
                welsaZa = null;
            final String formTitle;
            if (welsaZa != null)
            {
                final RegistryDefinition registry = dataSource.getRegistryByRegistryId(welsaZa.getRegistryConfigId());
                if (registry != null)
                    formTitle = registry.getTitle();
                else
                    formTitle = "";
            } else
            {
                formTitle = "";
            }
            tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
            tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
            iv = view.findViewById(R.id.list_item_snag_attachment_icon);
            tv1.setText(R.string.image);
            tv2.setText(String.format("For form: %s", formTitle));
            final File uploadedFilesPath = FileUtils.getImageUploadDir(context);
            Objects.requireNonNull(uploadedFilesPath);
            iv.setImageBitmap(BitmapFactory.decodeFile(uploadedFilesPath.getPath() + File.separator + attachmentFormId.getThumbnailUrl()));

        } else if (obj.getClass().equals(app.form3.Attachment.class))
        {
            view = inflater.inflate(R.layout.listview_cell_snag_image, parent, false);
            final app.form3.Attachment attachmentFormId = (app.form3.Attachment) obj;
            final app.form3.WelsaZa welsaZa;
            // Same flow as the previous branch, but the form is looked up by its hub form id and
            // its definition by this adapter's projectId.
            if (attachmentFormId.getHubFormId() != null)
                welsaZa = dataSource.queryDalroTraForm(attachmentFormId.getHubFormId());
            else
                welsaZa = null;
            final String formTitle;
            if (welsaZa != null)
            {
                final app.form2.ProjectForm registry = dataSource.getDalroTra(projectId, welsaZa.getRegistryConfigId());
                if (registry != null)
                    formTitle = registry.getTitle();
                else
                    formTitle = "";
            } else
            {
                formTitle = "";
            }
            tv1 = view.findViewById(R.id.list_item_snag_attachment_text1);
            tv2 = view.findViewById(R.id.list_item_snag_attachment_text2);
            iv = view.findViewById(R.id.list_item_snag_attachment_icon);
            tv1.setText(R.string.image);
            tv2.setText(String.format("For form: %s", formTitle));
            final File uploadedFilesPath = FileUtils.getImageUploadDir(context);
            Objects.requireNonNull(uploadedFilesPath);
            iv.setImageBitmap(BitmapFactory.decodeFile(uploadedFilesPath.getPath() + File.separator + attachmentFormId.getThumbnailUrl()));
        } else
        {
            // Any unrecognised class gets the add-new layout, but without the "TAPTOADD" tag set
            // in the String branch.
            view = inflater.inflate(R.layout.listview_cell_add_new_image, parent, false);
        }
        return view;
    }

    /**
     * Receives LoginTask's result. Success calls notifyDataSetChanged, so getView runs again for
     * visible rows and retries their thumbnail downloads.
     */
    private final EventView loginCallback = new EventView()
    {
        @Override
        public void onLoginSuccess(String projectId, String projectName, int projectImageId, String userFullName,
                                 String attachmentsPath, String checklists)
        {
            CrashReporter.logEvent("SnagAttachAdapter", "loginSuccess: refresh snag attachments");
            // The login was successful so refresh the attachments list
            AttachmentListAdapter.this.notifyDataSetChanged();
            loginInProgress = false;
        }

        @Override
        public void onLoginFailure(String title, String message)
        {
            CrashReporter.logEvent("SnagAttachAdapter", "loginFailure: message = " + message);
            loginInProgress = false;
            // A failed login also counts toward the retry cap, so repeated failures stop further
            // logins.
            retryCount++;
        }
    };
}
