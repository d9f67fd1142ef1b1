/*
 * Shows a list of Attachment objects in a RecyclerView using two cell layouts: attachments whose
 * file type is "photo" get an image row with date, size and thumbnail, and every other type gets a
 * file row with name, size, date and extension label. getItemViewType picks code 0 or 1,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder casts the holder back and
 * fills it. Photo thumbnails come from the local upload directory when not yet uploaded, from the
 * ImageStoreManager cache when present, or from a server URL through Picasso otherwise. A failed
 * remote load starts a LoginTask whose success rebinds the row. Both holder types read the shared
 * attachments list by adapter position when tapped, sending photos to be opened and other files to
 * be downloaded.
 */
package app.reminder;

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

import compat.ColorUtils;
import app.form3.Attachment;
import com.squareup.picasso.Picasso;
import app.imagestore.ImageStoreManager;
import app.ipad.project.LoginTask;
import app.listeners.EventView;
import app.listeners.ListListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.DisplayUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistAttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final Context context;
	private final ListListener actions;
	/**
	 * Not final because setAttachments swaps it; holders look items up here at click time, so a
	 * tap always maps into the current list.
	 */
	private List<Attachment> attachments;

	private final AppPreferences fileUrlProvider;
	private final SessionPreferences userSession;
	/**
	 * Single shared cache instance, used to find thumbnails already downloaded so no network load
	 * is needed.
	 */
	private final ImageStoreManager fileCache;


	/**
	 * Binds photo rows; the remote loader and retry counter belong to the holder, so they persist
	 * while RecyclerView recycles it across different items.
	 */
	private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView dateText;
		private final TextView sizeText;
		private final ImageView thumbnailView;
		/**
		 * Counts remote load failures for this holder across every item it is bound to.
		 */
		private int retryCount;
		/**
		 * Built lazily on the first cache miss, so holders that only show cached or local images
		 * never create one.
		 */
		private Picasso remoteLoader;

		// Redraws this row once the login task reports back
		private final EventView loadListener = new EventView() {
			@Override
			public void onLoginSuccess(String authority, String uri, int eventId, String event, String id, String jsonData)
			{
				// Rebinding the row runs bindAttachment again, which repeats the remote thumbnail
				// load now that login has succeeded; a failed login leaves the placeholder in
				// place.
				getAdapter().notifyItemChanged(getAdapterPosition());
			}
			@Override
			public void onLoginFailure(String authority, String uri) {}
		};

		/**
		 * Runs asynchronously with the server address, stored username, password and a null fourth
		 * argument; the outcome arrives through loadListener, not as a return value.
		 */
		private void loadRemoteThumbnail() {
			SessionPreferences userPrefs = new SessionPreferences(context);
			LoginTask loginTask = new LoginTask(context, loadListener);
			loginTask.execute(new String[]{fileUrlProvider.getNorbenixServer(), userPrefs.getUsername(), userPrefs.getPassword(), null});
		}

		/**
		 * Chooses one of three paths: a local file for photos not yet uploaded, the on-device
		 * cache for uploaded photos, or a Picasso load from the server.
		 */
		private void bindAttachment(Attachment attachment) {
			if (!attachment.isUploaded()) {
				// Not uploaded yet, show it in red
				dateText.setText(DateFormat.format("dd/MM/yy", attachment.getCreatedDate().getTime()));
				sizeText.setText(context.getString(R.string.filesize_formatted_as_kb, attachment.getFileSizeText()));
				sizeText.setTextColor(ColorUtils.getColor(context, R.color.red));

				// Load the image from the local upload directory
				File dir = FileUtils.getImageUploadDir(context);
				// With no upload directory nothing is set on the thumbnail view; decodeFile
				// returns null for a missing or undecodable file, which clears the image.
				if (dir != null) {
					// The thumbnail URL value is used as a file name inside the upload directory.
					Bitmap bitmap = BitmapFactory.decodeFile(dir.getPath() + File.separator + attachment.getThumbnailUrl());
					thumbnailView.setImageBitmap(bitmap);
				}
			} else if (attachment.getFileType().equals("photo")) {
				dateText.setText(DateFormat.format("dd/MM/yy", attachment.getCreatedDate().getTime()));
				sizeText.setText(attachment.getFileSizeText());
				sizeText.setTextColor(ColorUtils.getColor(context, R.color.grey));

				// Now load the thumbnail image if we already have it downloaded locally
				File image = fileCache.getImageFile(attachment);
				if (image != null) {
					// It was found in local cache, load the file
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the header, filling outWidth and outHeight without allocating
					// pixels, so the resize target can be computed cheaply.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(image.getAbsolutePath(), options);

					// Scales to a 50dp height while keeping the aspect ratio: with 50dp = 100px
					// and a 400x300 image, factor = 100/300 ≈ 0.333, width ≈ 133, so the load is
					// resized to 133x100.
					double height = DisplayUtils.dpToPx(50, context);
					double factor = height/options.outHeight;
					double width = factor*options.outWidth;

					Picasso.with(context)
							.load(image)
							.resize((int)width, (int)height)
							.placeholder(R.drawable.ic_cell_file)
							.into(thumbnailView);
				} else {
					// Created once per holder; the listener captures this holder, so failures
					// retry for this row only.
					if (remoteLoader == null) {
						Picasso.Builder builder = new Picasso.Builder(context);
						builder.listener(new Picasso.Listener() {
							@Override
							public void onImageLoadFailed(Picasso loader, Uri source, Exception error) {
								// The check runs before the increment, so counts 0 through 3 each
								// trigger a login, giving at most four login attempts per holder.
								if (retryCount <= 3) {
									loadRemoteThumbnail();
									retryCount++;
								}
							}
						});
						remoteLoader = builder.build();
					}

					// Field Photos will have a field id
					if (attachment.getFieldId() == null) {
						// Without a field id the plain form-photo URL is used; field photos need
						// the extra fieldId and upload type parameters.
						remoteLoader
								.load(buildThumbnailUrl(attachment))
								.placeholder(R.drawable.ic_cell_file)
								.into(thumbnailView);
					} else {
						remoteLoader
								.load(buildFieldThumbnailUrl(attachment))
								.placeholder(R.drawable.ic_cell_file)
								.into(thumbnailView);
					}
				}
			}
		}

		@Override
		public void onClick(View view) {
			// The position is read at tap time, so it reflects any list change since binding; only
			// photos are opened here.
			Attachment attachment = attachments.get(this.getAdapterPosition());
			if (attachment.getFileType().equals("photo")) {
				actions.openImageAttachment(attachment);
			}
		}

		/**
		 * Lets the anonymous EventView reach the enclosing adapter, since inside the listener this
		 * refers to the listener itself.
		 */
		final ChecklistAttachmentAdapter getAdapter() {
			return ChecklistAttachmentAdapter.this;
		}

		private ImageViewHolder(View itemView) {
			super(itemView);
			dateText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
			sizeText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
			thumbnailView = itemView.findViewById(R.id.list_item_checklist_attachment_icon);
			itemView.setOnClickListener(this);
		}

		private String buildThumbnailUrl(Attachment attachment) {
			// Requests a thumbnail sized 100dp by 50dp converted to pixels, identified by project,
			// attachment and form ids.
			return fileUrlProvider.getNorbenixServer() + "/ipadHubCFGetFormPhotoFileThumbnail.do?projectId=" + attachment.getProjectId() + "&photoFileId=" + attachment.getAttachmentId() + "&formId=" + attachment.getHubFormId() + "&thumbnailWidth=" + DisplayUtils.dpToPx(100, context) + "&thumbnailHeight=" + DisplayUtils.dpToPx(50, context);
		}

		private String buildFieldThumbnailUrl(Attachment attachment) {
			// Same request as buildThumbnailUrl plus fieldId and photoFileUploadType=1, used when
			// the attachment belongs to a field.
			return fileUrlProvider.getNorbenixServer() + "/ipadHubCFGetFormPhotoFileThumbnail.do?projectId=" + attachment.getProjectId() + "&photoFileId=" + attachment.getAttachmentId() + "&formId=" + attachment.getHubFormId() + "&fieldId=" + attachment.getFieldId() + "&photoFileUploadType=1&thumbnailWidth=" + DisplayUtils.dpToPx(100, context) + "&thumbnailHeight=" + DisplayUtils.dpToPx(50, context);
		}
	}


	/**
	 * Binds rows for every attachment whose file type is not "photo".
	 */
	private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView nameText;
		private final TextView detailsText;
		private final TextView labelText;

		/**
		 * @param data Attachment object containing the Attachment to be bound
		 */
		private void bindFile(Object data) {
			// An exact class comparison, so subclasses of Attachment are not bound.
			if (data.getClass().equals(Attachment.class)) {
				Attachment attachment = (Attachment) data;
				// Attachments not yet uploaded leave all three views unchanged.
				if (attachment.isUploaded()) {
					nameText.setText(attachment.getFileDisplayName());
					detailsText.setText(context.getString(R.string.filesize_formatted_as_kb_with_date, attachment.getFileSizeText(), DateFormat.format("dd/MM/yy", attachment.getCreatedDate().getTime())));
					labelText.setText(attachment.getFileExtension());
				}
			}
		}

		@Override
		public void onClick(View view) {
			Attachment attachment = attachments.get(this.getAdapterPosition());
			// Only documents are opened from this cell
			if (!attachment.getFileType().equals("photo")) {
				actions.downloadAttachment(attachment);
			}
		}

		private FileViewHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
			detailsText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
			labelText = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
			itemView.setOnClickListener(this);
		}
	}


	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public ChecklistAttachmentAdapter(Context context, List<Attachment> data, ListListener actions) {
		this.context = context;
		this.attachments = data;
		this.actions = actions;

		// Server address used to build thumbnail URLs; the server knows the user by the login session
		fileUrlProvider = new AppPreferences(context);
		userSession = new SessionPreferences(context);
		// Looked up once here so every bind reuses the same cache.
		fileCache = ImageStoreManager.getInstance(context);
	}


	/**
	 * @param attachments The list of Attachments to be set
	 */
	public void setAttachments(List<Attachment> attachments) {
		// clear() empties the previously held list object, which the caller may still reference.
		this.attachments.clear();
		this.attachments = attachments;
		// A full refresh with no per-item change information, so every visible row is rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return attachments.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The superclass result is discarded; the type depends only on the item's file type.
		super.getItemViewType(position);
		// We need to do this to display different cell items, based on criteria
		if (!attachments.get(position).getFileType().equals("photo")) {
			// Photos will have a "photo" fileType, anything else is a file
			return 1;
		}
		// 0 means image row and 1 means file row; onCreateViewHolder and onBindViewHolder rely on
		// these same codes.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's type was fixed at creation from getItemViewType, so each cast matches the
		// holder class built for it.
		if (holder.getItemViewType() == 0) {
			((ChecklistAttachmentAdapter.ImageViewHolder) holder).bindAttachment(attachments.get(position));
		} else if (holder.getItemViewType() == 1) {
			((ChecklistAttachmentAdapter.FileViewHolder) holder).bindFile(attachments.get(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any code other than 0 gets the file layout.
		if (viewType == 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_image, parent, false);
			return new ChecklistAttachmentAdapter.ImageViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_file, parent, false);
			return new ChecklistAttachmentAdapter.FileViewHolder(view);
		}
	}
}
