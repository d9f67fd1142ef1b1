/*
 * Lists HubDocument items for one project in a RecyclerView, showing documents with file type
 * "photo" in an image row and all others in a file row. The viewType codes 0 and 1 tie
 * getItemViewType, onCreateViewHolder and onBindViewHolder together. Photo rows load a server
 * thumbnail through a Picasso instance owned by each holder; a failed load starts a LoginTask
 * whose success makes the adapter rebind the row. Tapping a file row hands its document to
 * TagListener.openHelpDoc, looked up in the docs list by adapter position.
 */
package app.reminder;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import compat.ColorUtils;
import app.form2.HubDocument;
import com.squareup.picasso.Picasso;
import app.ipad.project.LoginTask;
import app.listeners.EventView;
import app.listeners.TagListener;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.DisplayUtils;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

public class HelpDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final Context context;
	private final TagListener actions;
	private List<HubDocument> docs;
	/**
	 * Fixed for the adapter's lifetime and used as the project id in every thumbnail URL, not a
	 * per-document value.
	 */
	private final String projectId;
	private final AppPreferences fileUrlProvider;
	private final SessionPreferences userSession;


	/**
	 * Binds rows for documents whose file type is not "photo".
	 */
	public class DocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final TextView titleText;
		public final TextView detailsText;
		public final TextView labelText;

		public DocViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
			detailsText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
			labelText = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
			itemView.setOnClickListener(this);
		}

		/**
		 * @param data HubDocument object containing the Document to be bound
		 */
        public void bindDoc(Object data) {
			// Exact class comparison, so subclasses of HubDocument are not bound.
			if (data.getClass().equals(HubDocument.class)) {
				HubDocument doc = (HubDocument) data;
				titleText.setText(doc.getDisplayFilename());
				// Shows the formatted size, a space, then the upload date in dd/MM/yy form.
				detailsText.setText(doc.formatSizeKb() + " " + DateFormat.format("dd/MM/yy", doc.getDocUploadedDate().getTime()));
				labelText.setText(doc.getFileExtension());
			}
		}

		@Override
		public void onClick(View view) {
			// The position is read at tap time, so it follows the list after any setDocs call.
			HubDocument doc = docs.get(this.getAdapterPosition());
			// Only documents are opened from this cell
			if (!doc.getDocFileType().equals("photo")) {
				actions.openHelpDoc(doc);
			}
		}
	}

	/**
	 * Binds photo rows; each holder owns its retry counter and Picasso instance.
	 */
	public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final TextView titleText;
		private final TextView detailsText;
		private final ImageView thumbnailView;
		/**
		 * Counts remote load failures for this holder across every document it shows.
		 */
		private int retryCount;
		private final Picasso picasso;

		// Redraws this row once the login task reports back
		protected final EventView loadListener = new EventView() {
			@Override
			public void onLoginSuccess(String authority, String uri, int eventId, String event, String id, String jsonData)
			{
				// Rebinding runs bindPhoto again, repeating the thumbnail request after the login
				// succeeds; failures leave the placeholder shown.
				getAdapter().notifyItemChanged(getAdapterPosition());
			}
			@Override
			public void onLoginFailure(String authority, String uri) {}
		};

		public PhotoViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
			detailsText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
			thumbnailView = itemView.findViewById(R.id.list_item_checklist_attachment_icon);
			itemView.setOnClickListener(this);

			Picasso.Builder builder = new Picasso.Builder(context);
			builder.listener(new Picasso.Listener() {
				@Override
				public void onImageLoadFailed(Picasso loader, Uri source, Exception error) {
					// The increment follows the check, so counts 0 through 3 each start a login,
					// at most four per holder.
					if (retryCount <= 3) {
						loadRemoteThumbnail();
						retryCount++;
					}
				}
			});
			// Built in the constructor, so every photo holder gets its own loader carrying its
			// failure listener.
			picasso = builder.build();
		}

		private void loadRemoteThumbnail() {
			SessionPreferences userPrefs = new SessionPreferences(context);
			LoginTask loginTask = new LoginTask(context, loadListener);
			// Asynchronous; passes server address, stored username, password and a null fourth
			// argument, reporting back through loadListener.
			loginTask.execute(new String[]{ fileUrlProvider.getNorbenixServer(), userPrefs.getUsername(), userPrefs.getPassword(), null });
		}

		private String buildThumbnailUrl(HubDocument doc) {
			// Combines the adapter's projectId, the document id and the getDalroTra value as
			// formId, requesting 100dp by 50dp in pixels.
			return fileUrlProvider.getNorbenixServer() + "/ipadHubCFGetFormPhotoFileThumbnail.do?projectId=" + projectId + "&photoFileId=" + doc.getDocId() + "&formId=" + doc.getDalroTra() + "&thumbnailWidth=" + DisplayUtils.dpToPx(100, context) + "&thumbnailHeight=" + DisplayUtils.dpToPx(50, context);
		}

		/**
		 * @param doc HubDocument object containing the Document to be bound
		 */
        public void bindPhoto(HubDocument doc) {
			Log.d("HelpDocAdapter", "doc type = " + doc.getDocFileType());
			// getItemViewType already routes only photo documents here, so this check holds for
			// every bound document.
			if (doc.getDocFileType().equals("photo")) {
				titleText.setText(DateFormat.format("dd/MM/yy", doc.getDocUploadedDate().getTime()));
				detailsText.setText(doc.formatSizeKb());
				detailsText.setTextColor(ColorUtils.getColor(context, R.color.grey));

				picasso
						.load(buildThumbnailUrl(doc))
						.placeholder(R.drawable.ic_cell_file)
						.into(thumbnailView);
			}
		}

		@Override
		public void onClick(View view) {
			HubDocument doc = docs.get(this.getAdapterPosition());
		}

		/**
		 * Gives the anonymous EventView access to the enclosing adapter.
		 */
		final HelpDocAdapter getAdapter() {
			return HelpDocAdapter.this;
		}
	}


	/**
	 * Keeps the caller's list by reference; the server address used for thumbnails comes from
	 * AppPreferences.
	 */
	public HelpDocAdapter(Context context, String projectId, List<HubDocument> data, TagListener actions){
		this.context = context;
		this.projectId = projectId;
		this.docs = data;
		this.actions = actions;

		// Server address used to build thumbnail URLs; the server knows the user by the login session
		fileUrlProvider = new AppPreferences(context);
		userSession = new SessionPreferences(context);
	}

	/**
	 * @param docs The list of Documents to be set
	 */
	public void setDocs(List<HubDocument> docs) {
		// The old list is cleared only when a different list is passed, so calling with the
		// current list keeps its contents.
		if (this.docs != docs) {
			this.docs.clear();
		}
		this.docs = docs;
		// Full refresh; every visible row is rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return docs.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The superclass result is discarded; only the document's file type decides the row kind.
		super.getItemViewType(position);
		// We need to do this to display different cell items, based on criteria
		if (! docs.get(position).getDocFileType().equals("photo")) {
			// Photos will have a "photo" fileType, anything else is a file
			return 1;
		}
		// 0 means photo row and 1 means file row; onCreateViewHolder and onBindViewHolder rely on
		// these same codes.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's type was set at creation from getItemViewType, so the casts match the
		// holder class.
		if (holder.getItemViewType() == 0) {
			((HelpDocAdapter.PhotoViewHolder) holder).bindPhoto(docs.get(position));

		} else if (holder.getItemViewType() == 1) {
			((HelpDocAdapter.DocViewHolder) holder).bindDoc(docs.get(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any code other than 0 gets the file layout and a DocViewHolder.
		if (viewType == 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_image, parent, false);
			return new HelpDocAdapter.PhotoViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_file, parent, false);
			return new HelpDocAdapter.DocViewHolder(view);
		}
	}
}
