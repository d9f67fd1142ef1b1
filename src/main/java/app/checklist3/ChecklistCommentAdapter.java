/*
 * Lists the comments of a checklist, or of one checklist item, as rows showing text, author and
 * date, and lets privileged users reopen comments that have not yet synced in the comment editor.
 * The adapter holds the comment list and, when built for an item, that item's config and answer;
 * CommentViewHolder uses these to choose the editor type on click. setComments swaps in a new list
 * and redraws all rows.
 */
package app.checklist3;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.checklist.model.ChecklistItem;
import app.checklist2.ChecklistAnswer;
import app.checklist2.InspectionComment;
import app.listeners.ChecklistCommentView;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

public class ChecklistCommentAdapter extends RecyclerView.Adapter<ChecklistCommentAdapter.CommentViewHolder> {
    private final ChecklistCommentView checklistActions;
    private final SessionPreferences userPrefs;
    private final Context context;
    private final ChecklistItem itemConfig;
    private final ChecklistAnswer checklistItem;
    private List<InspectionComment> comments;

    public ChecklistCommentAdapter(Context context, List<InspectionComment> comments, ChecklistCommentView checklistActions, int checklistItemId) {
        // Delegates with a null itemConfig and a null checklistItem, so clicks open the editor for
        // a checklist-level comment.
        this(context, comments, checklistActions, null, null);
    }

    public ChecklistCommentAdapter(Context context, List<InspectionComment> comments, ChecklistCommentView checklistActions, ChecklistItem itemConfig, ChecklistAnswer checklistItem) {
        super();
        this.context = context;
        this.userPrefs = new SessionPreferences(context);
        this.comments = comments;
        this.checklistActions = checklistActions;
        this.itemConfig = itemConfig;
        this.checklistItem = checklistItem;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new CommentViewHolder(inflater.inflate(R.layout.listview_cell_checklist_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        InspectionComment record = comments.get(position);
        holder.bind(record);
    }

    public void setComments(List<InspectionComment> comments) {
        // Clearing is skipped when the same list is passed back in, because clearing it would also
        // empty the list being installed.
        if (this.comments != comments) {
            this.comments.clear();
        }
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView authorView;
        public final TextView dateView;

        public CommentViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_item_checklist_list_text1);
            authorView = itemView.findViewById(R.id.list_item_checklist_list_text2);
            dateView = itemView.findViewById(R.id.list_item_checklist_list_text3);
            // Rows are clickable only for users with full access or role three; for anyone else,
            // onClick is never called.
            if (userPrefs.hasFullAccess() || userPrefs.isRoleThree())
                itemView.setOnClickListener(this);
        }

        public void bind(InspectionComment comment) {
            // Unsynced comments get a "[Pending Sync]" prefix; the author and date lines are
            // identical in both branches.
            if (comment.hasBeenUploaded()) {
                titleView.setText(comment.getComment());
                authorView.setText("By: " + comment.getCreatedBy());
                dateView.setText("Date: " + DateFormat.format("dd/MM/yy", comment.getCreatedDate().getTime()));
            } else {
                titleView.setText("[Pending Sync]: " + comment.getComment());
                authorView.setText("By: " + comment.getCreatedBy());
                dateView.setText("Date: " + DateFormat.format("dd/MM/yy", comment.getCreatedDate().getTime()));
            }
        }

        @Override
        public void onClick(View v) {
            InspectionComment comment = comments.get(getLayoutPosition());
            // Uploaded comments are read-only here; only pending ones open in the editor.
            if (comment.hasBeenUploaded()) {
                return;
            }
            // A null checklistItem means a checklist-level comment; otherwise the item config and
            // answer are passed on with CHECKLIST_ITEM_COMMENT.
            if(checklistItem == null) {
                checklistActions.openCommentEditor(ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT, comment, null, null);
            }else{
                checklistActions.openCommentEditor(ChecklistCommentActivity.CommentType.CHECKLIST_ITEM_COMMENT, comment, itemConfig,checklistItem);
            }

        }
    }
}
