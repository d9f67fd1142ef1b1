/*
 * Shows a list of checklist attachments in a RecyclerView, using one of two row kinds. Attachments
 * whose type is photo, selfie, sketch or markup get image rows; every other type gets a file row.
 * getItemViewType chooses 0 or 1, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and binds it. Image rows load a thumbnail from the local
 * upload folder, the image store or a server URL through Picasso, and a failed server load starts
 * a LoginTask whose success re-binds the row. Clicks go to ChecklistCommentView: openAttachment
 * for images and openFile for other files.
 */
package app.checklist3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.checklist2.Inspection;
import app.checklist2.ChecklistAnswer;
import app.checklist2.ChecklistAttachment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import app.imagestore.ImageStoreManager;
import app.ipad.project.LoginTask;
import app.listeners.ChecklistCommentView;
import app.listeners.EventView;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.DisplayUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

import compat.ColorUtils;

public class ChecklistAttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ChecklistCommentView checklistActions;
    private final AppPreferences serverConfig;
    private final SessionPreferences userPrefs;
    private final Inspection checklist;
    private final ImageStoreManager fileManager;
    /**
     * Stays null when the first constructor is used; whether it is null decides which thumbnail
     * URL is built and what openAttachment receives.
     */
    private ChecklistAnswer signature;
    /**
     * Holds the caller's list object itself, so changes to it outside the adapter show up here
     * after a notify call.
     */
    private List<ChecklistAttachment> attachments;

    /**
     * Leaves signature null, so thumbnails use the unsigned URL with upload type 1.
     */
    public ChecklistAttachmentAdapter(Context context, List<ChecklistAttachment> attachments, Inspection checklist, ChecklistCommentView checklistActions) {
        this.context = context;
        this.attachments = attachments;
        this.checklist = checklist;
        this.checklistActions = checklistActions;
        serverConfig = new AppPreferences(context);
        this.userPrefs = new SessionPreferences(context);
        fileManager = ImageStoreManager.getInstance(context);
    }

    /**
     * Takes the signature as well; the inspection and listener parameters come in a different
     * order than in the first constructor.
     */
    public ChecklistAttachmentAdapter(Context context, List<ChecklistAttachment> attachments, ChecklistCommentView checklistActions, Inspection checklist, ChecklistAnswer signature) {
        this.context = context;
        this.attachments = attachments;
        this.checklistActions = checklistActions;
        this.checklist = checklist;
        this.signature = signature;
        serverConfig = new AppPreferences(context);
        this.userPrefs = new SessionPreferences(context);
        fileManager = ImageStoreManager.getInstance(context);
    }

    /**
     * Clearing empties the list object the adapter held until now, which is the one the caller
     * passed in earlier, before the new list takes its place and every row is redrawn.
     */
    public void setAttachments(List<ChecklistAttachment> attachments) {
        this.attachments.clear();
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        ChecklistAttachment file = attachments.get(position);
        // Returns 0 for the four image types and 1 for any other type; a null file type makes
        // equals throw here.
        if (file.getFileType().equals("photo") || file.getFileType().equals("selfie")
                || file.getFileType().equals("sketch") || file.getFileType().equals("markup"))
            return 0; //is a image
        else
            return 1; //is a file
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type here is the one onCreateViewHolder was given, so the cast matches the
        // holder that was inflated.
        if (holder.getItemViewType() == 0) {
            ImageViewHolder photoHolder = (ImageViewHolder) holder;
            photoHolder.bindImage(attachments.get(position));
        } else if (holder.getItemViewType() == 1) {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.bindFile(attachments.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 falls through to the file layout.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ImageViewHolder(inflater.inflate(R.layout.listview_cell_checklist_image, parent, false));
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new FileViewHolder(inflater.inflate(R.layout.listview_cell_checklist_file, parent, false));
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView dateView;
        private final TextView sizeView;
        /**
         * Kept per holder and never reset on rebind, so a recycled holder carries its count over
         * to the next attachment it shows.
         */
        private int retryCount;

        /**
         * Logs in again with the stored server, username and password; the thumbnail is not
         * reloaded here but when thumbnailListener re-binds the row.
         */
        private void loadServerThumbnail() {
            SessionPreferences prefs = new SessionPreferences(context);
            LoginTask tsk = new LoginTask(context, thumbnailListener);
            String[] parms = new String[4];
            parms[0] = serverConfig.getNorbenixServer();
            parms[1] = prefs.getUsername();
            parms[2] = prefs.getPassword();
            parms[3] = null;
            tsk.execute(parms);
        }

        private void bindImage(ChecklistAttachment file) {
            // An attachment that is not yet uploaded shows its size in red and is decoded straight
            // from the upload folder, using its thumbnail name as the file name.
            if (!file.isHasBeenUploaded()) {
                //set name
                dateView.setText(DateFormat.format("dd/MM/yy", file.getCreatedDate().getTime()));
                //set size
                sizeView.setText(context.getString(R.string.filesize_formatted_as_kb, file.getFormattedFileSize()));
                sizeView.setTextColor(ColorUtils.getColor(context, R.color.red));
                File imageUploadDir = FileUtils.getImageUploadDir(context);
                if (imageUploadDir != null) {
                    // Clearing the image first means a recycled row does not keep its old picture;
                    // decodeFile returns null when the file cannot be read, which leaves the view
                    // empty.
                    imageView.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUploadDir.getPath() + File.separator + file.getThumbnailUrl());
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                if (file.getFileType().equals("photo") || file.getFileType().equals("selfie")
                        || file.getFileType().equals("sketch") || file.getFileType().equals("markup")) {
                    dateView.setText(DateFormat.format("dd/MM/yy", file.getCreatedDate().getTime()));
                    sizeView.setText(file.getFormattedFileSize());
                    sizeView.setTextColor(ColorUtils.getColor(context, R.color.grey));
                    // When the image store already holds the file locally, the server is not
                    // asked.
                    File localImage = fileManager.getImageFileForObject(file);
                    if (localImage != null) {
                        // Get the dimensions of the bitmap
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // With this flag set, decodeFile reads only outWidth and outHeight and
                        // decodes no pixels, which keeps the size probe cheap.
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(localImage.getAbsolutePath(), bmOptions);
                        // Determine how much to scale down the image
                        double height = DisplayUtils.dpToPx(50.0F, context);
                        // Keeps the aspect ratio at a height of 50 dp; at a density of 2 the
                        // height is 100 px, so a 4000×3000 image gets 100 / 3000 × 4000 = 133 px.
                        // Dividing as doubles avoids integer truncation before the multiply.
                        int width = (int) (height / bmOptions.outHeight * bmOptions.outWidth);
                        Picasso.with(context).load(localImage).resize(width, (int) height).placeholder(R.drawable.ic_cell_file).into(imageView);
                    } else {
                        Callback retryCallback = new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // Retries while the count is 0, 1, 2 or 3, so at most four logins
                                // are started per holder. Each one ends in re-binding the row,
                                // which tries the URL again.
                                if (retryCount <= 3) {
                                    loadServerThumbnail();
                                    retryCount++;
                                }
                            }
                        };
                        // A signature selects the signed URL, which also carries the signature's
                        // item config id.
                        if (signature == null)
                            Picasso.with(context).load(buildThumbnailUrl(file.getAttachmentId(), checklist.getChecklistId(), checklist.getProjectId()))
                                    .placeholder(R.drawable.ic_cell_file).into(imageView, retryCallback);
                        else
                            Picasso.with(context).load(buildSignedThumbnailUrl(file.getAttachmentId(), checklist.getChecklistId(), signature.getChecklistItemConfigId(), checklist.getProjectId()))
                                    .placeholder(R.drawable.ic_cell_file).into(imageView, retryCallback);
                    }
                }
            }
        }

        /**
         * Upload type 2 together with inspectionsItemId; the requested thumbnail size is 100 dp by
         * 50 dp, converted to pixels.
         */
        private String buildSignedThumbnailUrl(long photoFileId, long inspectionDataId, long inspectionsItemId, String projectId) {
            return serverConfig.getNorbenixServer() + "/ipadInspectionDataPhotoFileThumbnail.do?projectId=" + projectId + "&photoFileId=" + photoFileId
                    + "&inspectionDataId=" + inspectionDataId + "&inspectionsItemId=" + inspectionsItemId
                    + "&photoFileUploadType=2&thumbnailWidth=" + DisplayUtils.dpToPx(100.0F, context) +
                    "&thumbnailHeight=" + DisplayUtils.dpToPx(50.0F, context);
        }

        /**
         * Upload type 1 without an item id, with the same 100 dp by 50 dp thumbnail size as the
         * signed form.
         */
        private String buildThumbnailUrl(long photoFileId, long inspectionDataId, String projectId) {
            return serverConfig.getNorbenixServer() + "/ipadInspectionDataPhotoFileThumbnail.do?projectId=" + projectId + "&photoFileId=" + photoFileId
                    + "&inspectionDataId=" + inspectionDataId + "&photoFileUploadType=1&thumbnailWidth="
                    + DisplayUtils.dpToPx(100.0F, context) + "&thumbnailHeight=" + DisplayUtils.dpToPx(50.0F, context);
        }


        @Override
        public void onClick(View v) {
            // getLayoutPosition maps the click to the attachment the row shows at this moment.
            final ChecklistAttachment file = attachments.get(getLayoutPosition());
            if (file.getFileType().equals("photo") || file.getFileType().equals("selfie")
                    || file.getFileType().equals("sketch") || file.getFileType().equals("markup")) {
                // Both branches pass the current signature, which is null in the first.
                if (signature == null)
                    checklistActions.openAttachment(file, null);
                else
                    checklistActions.openAttachment(file, signature);
            }
        }

        // refreshes this row once the login task has completed
        private final EventView thumbnailListener = new EventView() {
            @Override
            public void onLoginSuccess(String url, String filename, int imageId, String tag, String status, String errorMessage) {
                // Marks this row as changed, so bindImage runs again and Picasso retries the
                // thumbnail URL after the new login.
                ChecklistAttachmentAdapter.this.notifyItemChanged(ImageViewHolder.this.getLayoutPosition());
            }

            @Override
            public void onLoginFailure(String url, String filename) {
            }

        };

        private ImageViewHolder(final View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            sizeView = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            imageView = itemView.findViewById(R.id.list_item_checklist_attachment_icon);
            itemView.setOnClickListener(this);
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView sizeView;
        private final TextView labelView;

        /**
         * Only an object whose exact class is ChecklistAttachment is bound, because
         * getClass().equals excludes subclasses. A file that is not yet uploaded leaves the row's
         * texts unchanged.
         */
        private void bindFile(Object value) {
            if (value.getClass().equals(ChecklistAttachment.class)) {
                ChecklistAttachment file = (ChecklistAttachment) value;
                if (file.isHasBeenUploaded()) {
                    //set name
                    nameView.setText(file.getFileDisplayName());
                    //set size
                    sizeView.setText(context.getString(R.string.filesize_formatted_as_kb_with_date, file.getFormattedFileSize(), DateFormat.format("dd/MM/yy", file.getCreatedDate().getTime())));
                    labelView.setText(file.getFileExtension());
                }
            }
        }

        @Override
        public void onClick(View v) {
            final ChecklistAttachment file = attachments.get(getLayoutPosition());
            // Only types outside the four image types open as files.
            if (!file.getFileType().equals("photo") && !file.getFileType().equals("selfie")
                    && !file.getFileType().equals("sketch") && !file.getFileType().equals("markup"))
                checklistActions.openFile(file);
        }

        /**
         * The name and size views use the same ids as the date and size views of the image row
         * layout.
         */
        private FileViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            sizeView = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            labelView = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
            itemView.setOnClickListener(this);
        }
    }
}
