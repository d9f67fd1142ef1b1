/*
 * Shows a list of NcrFile attachments in a RecyclerView with two row layouts: view type 0 for
 * files whose type is exactly "image" and type 1 for all others. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts to the matching
 * holder and calls its bind. Image rows take their thumbnail from local storage when a file is
 * found, or else load it from a server URL built from preferences and the listener's project id. A
 * failed server load re-runs a login, and a successful login redraws the row. Taps go back to the
 * listener as openImage or openFile.
 */
package app.snag.checklist;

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

import com.squareup.picasso.Picasso;

import app.imagestore.ImageStoreManager;

import app.ncr2.NcrFile;

import app.listeners.EventView;
import app.listeners.ItemListView;

import app.ipad.project.LoginTask;

import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;

import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

import compat.ColorUtils;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ItemListView listener;
    private final List<NcrFile> items;

    private final AppPreferences urlBuilder;
    private final SessionPreferences credentials;

    private final ImageStoreManager fileStore;

    public ChecklistAdapter(Context context, List<NcrFile> items, ItemListView listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        urlBuilder = new AppPreferences(context);
        credentials = new SessionPreferences(context);
        fileStore = ImageStoreManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so RecyclerView asks for no positions in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The comparison is exact and case-sensitive, so any other type string, including other
        // image-like types, maps to 1.
        return items.get(position).getFileType().equals("image") ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder was created for this same view type in onCreateViewHolder, so each cast
        // matches the holder's class.
        if (viewHolder.getItemViewType() == 0) {
            ImageViewHolder mainHolder = (ImageViewHolder) viewHolder;
            mainHolder.bind(items.get(position));
        } else if (viewHolder.getItemViewType() == 1) {
            FileViewHolder mainHolder = (FileViewHolder) viewHolder;
            mainHolder.bind(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than 0 gets the file layout, which fits getItemViewType returning only
        // 0 or 1.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_image, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_file, parent, false);
            return new FileViewHolder(view);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView subtitle;
        private final ImageView thumbnail;
        /**
         * Counts failed server thumbnail loads for this holder. Nothing resets it, and the check
         * in the failure listener passes at counts 0 through 3, so at most four session refreshes
         * run per holder.
         */
        private int retryCount;
        /**
         * Built on the first server load so that it carries this holder's failure listener, then
         * reused for later binds of the same holder.
         */
        private Picasso loader;

        /**
         * Callback for LoginTask. Login failure is ignored. On success it rebinds this row, which
         * runs bind again and retries the thumbnail load with the refreshed session.
         */
        private final EventView loadCallback = new EventView() {
            @Override
            public void onLoginFailure(String title, String message) {
            }

            @Override
            public void onLoginSuccess(String username, String password, int projId, String projName, String fmCode, String altAuth) {
                ChecklistAdapter.this.notifyItemChanged(getLayoutPosition());
            }
        };

        private void refreshSession(){
            SessionPreferences prefs = new SessionPreferences(context);
            LoginTask loginTask = new LoginTask(context, loadCallback);
            // Logs in again with the stored username and password against the server address held
            // in AppPreferences.
            loginTask.execute(urlBuilder.getNorbenixServer(), prefs.getUsername(), prefs.getPassword(), null);
        }


        private void bind(NcrFile file) {

            // A file not yet uploaded shows its date, its formatted size with a red " [Pending
            // sync]" suffix, and a thumbnail decoded from the upload folder joined with the
            // thumbnail name.
            if (!file.getHasBeenUploaded()) {
                title.setText(DateFormat.format("dd/MM/yy", DateUtils.toLocalDate(file.getFileDate().getTime())));
                subtitle.setText(file.getFormattedSize() + " [Pending sync]");
                subtitle.getCurrentTextColor();
                subtitle.setTextColor(ColorUtils.getColor(context, R.color.red));

                File syncFolder = FileUtils.getImageUploadDir(context);

                if (syncFolder != null) {
                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // the image view is then given no bitmap.
                    Bitmap thumbnailBitmap = BitmapFactory.decodeFile(syncFolder.getPath() + File.separator + file.getThumbnailUrl());
                    thumbnail.setImageBitmap(thumbnailBitmap);
                }
            } else if (file.getFileType().equals("image")) {
                title.setText(DateFormat.format("dd/MM/yy", DateUtils.toLocalDate(file.getFileDate().getTime())));
                subtitle.setText(file.getFormattedSize());
                // The grey colour is set explicitly because a recycled row may still carry the red
                // pending colour.
                subtitle.setTextColor(ColorUtils.getColor(context, R.color.grey));

                int imageWidth;
                double targetHeightPixel;

                File f = fileStore.getImageFileForObject(file);

                if (f != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the width and height into options without
                    // decoding pixels. These are used to keep the aspect ratio when resizing.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                    targetHeightPixel = DisplayUtils.dpToPx(50, context);
                    // Width scales with the fixed height. For example, if 50dp is 150px, a
                    // 4000x3000 photo gives 150 / 3000 * 4000 = 200px wide.
                    imageWidth = (int) ((double) targetHeightPixel / options.outHeight * options.outWidth);

                    Picasso.with(context)
                            .load(f)
                            .resize(imageWidth, (int) targetHeightPixel)
                            .placeholder(R.drawable.ic_cell_file)
                            .into(thumbnail);

                } else {
                    // When no local file exists, the thumbnail comes from the server through this
                    // holder's own Picasso instance.
                    if (loader == null) {
                        Picasso.Builder builder = new Picasso.Builder(context);

                        builder.listener(new Picasso.Listener() {
                            @Override
                            public void onImageLoadFailed(Picasso loader, Uri uri, Exception e) {
                                // Each failure triggers a re-login. Its success callback rebinds
                                // the row, which loads the URL again.
                                if (retryCount <= 3) {
                                    refreshSession();
                                    retryCount++;
                                }
                            }
                        });

                        loader = builder.build();
                    }
                    loader.load(buildThumbnailUrl(file.getNorbenixFileId(), file.getNcrId()))
                            .placeholder(R.drawable.ic_cell_file)
                            .into(thumbnail);

                }
            }
        }

        /**
         * Builds the thumbnail request from the configured server, the listener's project id, the
         * file id, the snag number, a fixed upload type of 1, and a requested size of 100dp by
         * 50dp converted to pixels.
         */
        private String buildThumbnailUrl(String fileId, String snagId) {
            StringBuilder builder = new StringBuilder();

            builder.append(urlBuilder.getNorbenixServer() + "/ipadGetNcrPhotoFileThumbnail.do");
            builder.append("?projectId=" + listener.getProjectId());
            builder.append("&ncrPhotoFileId=" + fileId);
            builder.append("&ncrNumber=" + snagId);
            builder.append("&photoFileUploadType=" + 1);
            builder.append("&thumbnailWidth=" + DisplayUtils.dpToPx(100, context));
            builder.append("&thumbnailHeight=" + DisplayUtils.dpToPx(50, context));

            return builder.toString();
        }


        @Override
        public void onClick(View view) {
            // Reads the item at the row's current layout position, so the lookup follows the list
            // as it stands now.
            NcrFile item = items.get(getLayoutPosition());

            if (item.getFileType().equals("image")) {
                listener.openImage(item);
            }
        }

        private ImageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_checklist_attachment_text1);
            subtitle = view.findViewById(R.id.list_item_checklist_attachment_text2);
            thumbnail = view.findViewById(R.id.list_item_checklist_attachment_icon);

            // The whole row is the click target, handled by onClick above.
            view.setOnClickListener(this);
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView subtitle;
        private final TextView date;

        /**
         * Texts are set only for uploaded files. The subtitle joins size and date, and the field
         * named date receives the file extension.
         */
        private void bind(NcrFile item) {
            if (item.getHasBeenUploaded()) {
                title.setText(item.getDisplayFilename());
                subtitle.setText(item.getFormattedSize() + " " + DateFormat.format("dd/MM/yy", DateUtils.toLocalDate(item.getFileDate().getTime())));
                date.setText(item.getFileExtension());
            }
        }

        @Override
        public void onClick(View view) {
            NcrFile item = items.get(getLayoutPosition());

            // Only non-image items are passed to openFile.
            if (!item.getFileType().equals("image")) {
                listener.openFile(item);
            }
        }

        private FileViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_checklist_attachment_text1);
            subtitle = view.findViewById(R.id.list_item_checklist_attachment_text2);
            date = view.findViewById(R.id.list_item_checklist_attachment_file_label);

            // The whole row is the click target, handled by onClick above.
            view.setOnClickListener(this);
        }
    }
}
