/*
 * Shows a list of NcrComment objects in a RecyclerView, one three-line cell per comment with its
 * text, author and date. Comments not yet uploaded get a "[Pending Sync]: " prefix, and only those
 * react to a tap, which hands the comment to the AssetView callback; taps on uploaded comments do
 * nothing. The adapter reads the list it was given and never changes it.
 */
package app.ncr.detail;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.AssetView;

import app.ncr2.NcrComment;

import app.util.DateUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class CommentListAdapter  extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {
    private final Context context;
    private final AssetView actions;

    /**
     * Shared by binding and click handling; positions from the RecyclerView index straight into
     * this list.
     */
    private List<NcrComment> comments;

    public CommentListAdapter(Context context, List<NcrComment> comments, AssetView actions) {
        this.context = context;
        this.comments = comments;
        this.actions = actions;
    }

    @Override
    public void onBindViewHolder(CommentListAdapter.CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public CommentListAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(context).inflate(
                        R.layout.listview_cell_checklist_comment, parent, false);

        return new CommentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's comments list and actions
     * callback.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleText;
        public final TextView authorText;
        public final TextView dateText;

        public CommentViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.list_item_checklist_list_text1);
            authorText = view.findViewById(R.id.list_item_checklist_list_text2);
            dateText = view.findViewById(R.id.list_item_checklist_list_text3);
            view.setOnClickListener(this);
        }

        /**
         * Both branches fill author and date the same way and differ only in the prefix on the
         * comment text. The date is getDateCommentMade().getTime() passed through DateUtils.toDate
         * and formatted as two-digit day, month and year separated by slashes.
         */
        public void bind(NcrComment comment) {

            if (comment.getHasBeenUploaded()) {
                titleText.setText(comment.getComment());
                authorText.setText("By: " + comment.getAuthor());
                dateText.setText("Date: " +
                        DateFormat.format("dd/MM/yy",
                        DateUtils.toDate(comment.getDateCommentMade().getTime())));
            }
            else {
                titleText.setText("[Pending Sync]: " + comment.getComment());
                authorText.setText("By: " + comment.getAuthor());
                dateText.setText("Date: " +
                        DateFormat.format("dd/MM/yy",
                        DateUtils.toDate(comment.getDateCommentMade().getTime())));
            }
        }

        @Override
        public void onClick(View v) {
            // The layout position is looked up in the same list that onBindViewHolder reads, so
            // the tapped row and the reported comment match while that list is unchanged.
            int position = getLayoutPosition();
            NcrComment item = comments.get(position);
            if (!item.getHasBeenUploaded()) {
                actions.onCommentSelected(item);
            }
        }
    }
}
