/*
 * Feeds a RecyclerView with a checklist's attachments and shows them as two kinds of row: photos
 * (view type 0) and every other file (view type 1). getItemViewType picks the type from the
 * document's file type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts to the matching holder and binds it. A photo row loads a server thumbnail through its own
 * Picasso instance. When that load fails it logs in again with the stored credentials, and a
 * successful login rebinds the row so the load runs again. Clicking a file row hands the document
 * to the ListLoader's openDocument.
 */
package app.checklist3;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import compat.ColorUtils;
import app.checklist.model.ChecklistDocument;
import com.squareup.picasso.Picasso;
import app.listeners.EventView;
import app.listeners.ListLoader;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.ipad.project.LoginTask;
import app.util.DisplayUtils;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistAttachmentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared by both holders; clicks look items up here by layout position.
     */
    private List<ChecklistDocument> items;
    private final Context context;
    /**
     * Supplies the server base URL used both for thumbnail requests and for re-login.
     */
    private final AppPreferences serverSettings;
    private final SessionPreferences userSettings;
    private final ListLoader listener;

    /**
     * Sent as the projectId query parameter of every thumbnail URL.
     */
    private final String projectId;

    public ChecklistAttachmentAdapter2(Context context, String projectId, List<ChecklistDocument> items, ListLoader listener) {
        this.context = context;
        this.projectId = projectId;
        this.items = items;
        this.listener = listener;
        this.serverSettings = new AppPreferences(context);
        this.userSettings = new SessionPreferences(context);
    }

    /**
     * The previous list object is cleared before being replaced, so a caller still holding it sees
     * it emptied; the new list is then used as given and the whole view is redrawn.
     */
    public void setItems(final List<ChecklistDocument> items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Only an exact "photo" file type gives type 0; any other value, including null, gives 1
        // because equals is called on the literal.
        return (!"photo".equals(items.get(position).getDocFileType())) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on onCreateViewHolder having built ImageViewHolder for type 0 and
        // FileViewHolder for type 1.
        if (viewHolder.getItemViewType() == 0) {
            ((ChecklistAttachmentAdapter2.ImageViewHolder) viewHolder).bindPhoto(items.get(position));
        } else if (viewHolder.getItemViewType() == 1) {
            ((ChecklistAttachmentAdapter2.FileViewHolder) viewHolder).bind(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 falls through to the file layout.
        if (viewType == 0) {
            final View inflatedView = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_image, parent, false);
            return new ImageViewHolder(inflatedView);
        } else {
            final View inflatedView = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_file, parent, false);
            return new ChecklistAttachmentAdapter2.FileViewHolder(inflatedView);
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView labelView;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            subtitleView = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            labelView = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
            itemView.setOnClickListener(this);
        }

        public void bind(Object o) {
            // Only an object whose class is exactly ChecklistDocument is bound; anything else,
            // including a subclass, leaves the recycled views showing their previous text.
            if (o.getClass().equals(ChecklistDocument.class)) {
                ChecklistDocument item = (ChecklistDocument) o;
                titleView.setText(item.getDisplayFilename());
                // Subtitle is the formatted size, a space, then the upload date as two-digit
                // day/month/year.
                subtitleView.setText(item.getFormattedSize() + " " + DateFormat.format("dd/MM/yy", item.getDocUploadedDate().getTime()));
                labelView.setText(item.getFileExtension());
            }
        }

        @Override
        public void onClick(View view) {
            // Looks the item up by its current layout position, so the click acts on what the row
            // shows now.
            ChecklistDocument item = items.get(getLayoutPosition());
            if (!item.getDocFileType().equals("photo")) {
                listener.openDocument(item);
            }
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView iconView;
        /**
         * Never reset in the shown code, so with the check retryCount <= 3 a holder makes at most
         * four re-login attempts over its whole life, counts 0 through 3, even across recycled
         * rows.
         */
        private int retryCount;
        /**
         * Built lazily on the first photo bind and then reused for every later bind of this
         * holder.
         */
        private Picasso loader;
        /**
         * Receives the LoginTask result; a failure is ignored and a success triggers a rebind.
         */
        protected final EventView callback = new EventView() {

            @Override
            public void onLoginFailure(String url, String reason) {

            }

            @Override
            public void onLoginSuccess(String url, String orgName, int groupId, String username, String sessionId, String cfgUser) {
                // Logged in again, so rebind this item to retry loading its thumbnail
                final int position = getLayoutPosition();
                // Rebinding calls bindPhoto again, which repeats the thumbnail load with the
                // refreshed session.
                getOuterAdapter().notifyItemChanged(position);

            }
        };


        public ImageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            subtitleView = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            iconView = itemView.findViewById(R.id.list_item_checklist_attachment_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Runs LoginTask with the server URL and stored username and password, passing null as a
         * fourth argument; the outcome arrives in callback.
         */
        private void login() {
            final SessionPreferences userSettings = new SessionPreferences(context);
            final LoginTask task = new LoginTask(context, callback);
            final String url = serverSettings.getNorbenixServer();
            final String username = userSettings.getUsername();
            final String password = userSettings.getPassword();
            task.execute(url, username, password, null);
        }

        /**
         * Thumbnail size is given in pixels: 100dp by 50dp converted for the screen density, so on
         * a density of 2.0 the request would ask for 200 by 100.
         */
        private String buildThumbnailUrl(ChecklistDocument item) {
            final String url = serverSettings.getNorbenixServer() +
                    "/ipadCFGetFormPhotoFileThumbnail.do?projectId=" +
                    projectId +
                    "&photoFileId=" +
                    item.getDocId() +
                    "&inspectionDataId=" +
                    item.getChecklistId() +
                    "&thumbnailWidth=" +
                    DisplayUtils.dpToPx(100.0F, context) +
                    "&thumbnailHeight=" +
                    DisplayUtils.dpToPx(50.0F, context);
            return url;
        }

        /**
         * Does nothing unless the item's file type is "photo".
         */
        public void bindPhoto(ChecklistDocument item) {
            if (item.getDocFileType().equals("photo")) {
                titleView.setText(DateFormat.format("dd/MM/yy", item.getDocUploadedDate().getTime()));
                subtitleView.setText(item.getFormattedSize());
                subtitleView.setTextColor(ColorUtils.getColor(context, R.color.grey));
                if (loader == null) {
                    final Picasso.Builder builder = new Picasso.Builder(context);
                    builder.listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso imageLoader, Uri imageUri, Exception e) {
                            // Each failed load triggers a login and bumps the counter; once it
                            // passes 3, failures no longer cause a login.
                            if (retryCount <= 3) {
                                login();
                                retryCount++;
                            }
                        }
                    });
                    loader = builder.build();
                }
                // The generic file icon shows while the thumbnail loads.
                loader.load(buildThumbnailUrl(item)).placeholder(R.drawable.ic_cell_file).into(iconView);
            }
        }

        @Override
        public void onClick(View view) {
            final ChecklistDocument item = items.get(getLayoutPosition());
        }

        /**
         * Lets the anonymous callback reach the adapter, since this inside it refers to the
         * EventView.
         */
        final ChecklistAttachmentAdapter2 getOuterAdapter() {
            return ChecklistAttachmentAdapter2.this;
        }
    }

}
