/*
 * Shows WelsaZaComment entries in a RecyclerView, one row per comment with its text, author and
 * date. Comments not yet uploaded are marked "[Pending Sync]", and they are the only ones whose
 * click passes the comment back to the ListListener to be opened.
 */
package app.reminder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.form3.WelsaZaComment;
import app.listeners.ListListener;

import uk.co.lantavio.android.snagmasterlite.R;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder>
{
	private final Context context;
	private final ListListener actions;
	/**
	 * Shared by reference with the caller; setComments replaces it.
	 */
	private List<WelsaZaComment> comments;


	public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final TextView titleText;
		public final TextView authorText;
		public final TextView dateText;

		public CommentViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.list_item_checklist_list_text1);
			authorText = itemView.findViewById(R.id.list_item_checklist_list_text2);
			dateText = itemView.findViewById(R.id.list_item_checklist_list_text3);
			itemView.setOnClickListener(this);
		}

		/**
		 * @param comment WelsaZaComment object containing the Comment to be bound
		 */
		public void bind(WelsaZaComment comment) {
			// Both branches fill the same three views, and only the title prefix differs, so the
			// upload state shows in the text alone.
			if (comment.isHasBeenUploaded()) {
				titleText.setText(comment.getComment());
				authorText.setText("By: " + comment.getCreatedBy());
				dateText.setText("Date: " + DateFormat.format("dd/MM/yy", comment.getCreatedDate().getTime()));
			} else {
				titleText.setText("[Pending Sync]: " + comment.getComment());
				authorText.setText("By: " + comment.getCreatedBy());
				dateText.setText("Date: " + DateFormat.format("dd/MM/yy", comment.getCreatedDate().getTime()));
			}
		}

		@Override
		public void onClick(View view) {
			// Reads by current adapter position, so the click reflects the list as it is now.
			WelsaZaComment comment = comments.get(this.getAdapterPosition());
			if (! comment.isHasBeenUploaded()) {
				actions.openComment(comment);
			}
		}
	}

	public CommentAdapter(Context context, List<WelsaZaComment> data, ListListener actions) {
		this.context = context;
		this.comments = data;
		this.actions = actions;
	}

	@Override
	public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_comment, parent, false);
		return new CommentAdapter.CommentViewHolder(view);
	}


	@Override
	public void onBindViewHolder(CommentAdapter.CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

	/**
	 * @param comments The list of Comments to be set
	 */
	public void setComments(List<WelsaZaComment> comments) {
		// The clear runs only for a different list instance. Passing the same list again would
		// otherwise empty the very data about to be shown.
		if (this.comments != comments) {
			this.comments.clear();
		}
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return this.comments.size();
	}
}
