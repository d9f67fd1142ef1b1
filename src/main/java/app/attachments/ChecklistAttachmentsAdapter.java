/*
 * Binds a form's Attachment list to two row layouts, with photos in the image cell and every other
 * file type in the file cell. getItemViewType and bind both use isPhoto, so the layout and the
 * binding always agree. A photo thumbnail comes from the upload folder while pending, then from
 * the local image store, and otherwise from a server thumbnail request loaded by Picasso.
 */
package app.attachments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import app.imagestore.ImageStoreManager;
import app.listeners.RecordView;
import app.model.Attachment;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.UrlEncoder;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Rows of a project e-form's files: photos with their thumbnail (red size text while pending
 * upload) and other files by name. A tap on a photo opens it, a tap on another file downloads and
 * opens it, both through the host.
 */
public class ChecklistAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final RecordView actions;
    /**
     * Held by reference and replaced whole by setAttachments; null counts as no rows.
     */
    private List<Attachment> attachments;

    public ChecklistAttachmentsAdapter(Context context, List<Attachment> attachments, RecordView actions) {
        this.context = context;
        this.attachments = attachments;
        this.actions = actions;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    /**
     * Only the exact file type "photo" counts; any other value, including null, is treated as a
     * plain file.
     */
    private static boolean isPhoto(Attachment attachment) {
        return "photo".equals(attachment.getFileType());
    }

    @Override
    public int getItemCount() {
        return attachments != null ? attachments.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the image cell and 1 the file cell in onCreateViewHolder.
        return isPhoto(attachments.get(position)) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.listview_cell_checklist_image : R.layout.listview_cell_checklist_file;
        // The holder looks up all four ids in either layout; the thumbnail view is touched only
        // for photo rows, which always use the image cell.
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AttachmentViewHolder) holder).bind(attachments.get(position));
    }

    private class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView firstText;
        private final TextView secondText;
        private final ImageView thumbnailView;
        private final TextView labelText;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            firstText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            secondText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            thumbnailView = itemView.findViewById(R.id.list_item_checklist_attachment_icon);
            labelText = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
            itemView.setOnClickListener(this);
        }

        void bind(Attachment attachment) {
            // Created date as day/month/two-digit year, or empty when there is none; both branches
            // use it.
            String date = attachment.getCreatedDate() != null
                    ? DateFormat.format("dd/MM/yy", attachment.getCreatedDate()).toString() : "";
            if (!isPhoto(attachment)) {
                firstText.setText(attachment.getFileDisplayName());
                secondText.setText(context.getString(R.string.filesize_formatted_as_kb_with_date, attachment.getFileSizeText(), date));
                labelText.setText(attachment.getFileExtension());
                return;
            }
            // Photo rows show the date as their main text and only the size beneath it.
            firstText.setText(date);
            secondText.setText(context.getString(R.string.filesize_formatted_as_kb, attachment.getFileSizeText()));
            if (!attachment.isUploaded()) {
                // Pending upload: the photo is still in the upload folder.
                secondText.setTextColor(ContextCompat.getColor(context, R.color.red));
                // The pending thumbnail is decoded directly from the upload folder, using the name
                // stored in getThumbnailUrl; if getImageUploadDir returns null the image view is
                // left unchanged.
                File dir = FileUtils.getImageUploadDir(context);
                if (dir != null) {
                    thumbnailView.setImageBitmap(BitmapFactory.decodeFile(dir.getPath() + File.separator + attachment.getThumbnailUrl()));
                }
                return;
            }
            // The colour is reset to grey because a recycled row may have been turned red by a
            // pending photo.
            secondText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            // Target height of 50dp in pixels; a width of 0 in resize lets Picasso keep the aspect
            // ratio.
            int height = (int) DisplayUtils.dpToPx(50, context);
            // A copy already in the local image store is preferred over a network request.
            File image = ImageStoreManager.getInstance(context).getImageFile(attachment);
            if (image != null) {
                Picasso.with(context).load(image).resize(0, height).placeholder(R.drawable.ic_cell_file).into(thumbnailView);
            } else {
                Picasso.with(context).load(thumbnailUrl(attachment)).placeholder(R.drawable.ic_cell_file).into(thumbnailView);
            }
        }

        private String thumbnailUrl(Attachment attachment) {
            SessionPreferences session = new SessionPreferences(context);
            // The request carries the session's username and password, URL-encoded, plus the
            // attachment's project, photo file and form ids.
            String url = new AppPreferences(context).getNorbenixServer() + "/ipadCFGetFormPhotoFileThumbnail.do?username="
                    + UrlEncoder.encodeUrl(session.getUsername()) + "&password=" + UrlEncoder.encodeUrl(session.getPassword())
                    + "&projectId=" + attachment.getProjectId() + "&photoFileId=" + attachment.getAttachmentId()
                    + "&formId=" + attachment.getFormId();
            // When the attachment has a field id, the field and photoFileUploadType=1 are added;
            // attachments without one send neither.
            if (attachment.getFieldId() != null) {
                url += "&fieldId=" + attachment.getFieldId() + "&photoFileUploadType=1";
            }
            // The thumbnail size is requested as 100dp by 50dp in pixels, matching the 50dp height
            // used for local images.
            return url + "&thumbnailWidth=" + DisplayUtils.dpToPx(100, context) + "&thumbnailHeight=" + DisplayUtils.dpToPx(50, context);
        }

        @Override
        public void onClick(View view) {
            // Photos go to the host's gallery view, and any other file goes to the host's download
            // path.
            Attachment attachment = attachments.get(getAdapterPosition());
            if (isPhoto(attachment)) {
                actions.onGalleryImageSelected(attachment);
            } else {
                actions.downloadAttachment(attachment);
            }
        }
    }
}
