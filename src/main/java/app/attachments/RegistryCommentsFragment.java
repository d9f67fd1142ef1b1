/*
 * Shows two lists from fragment_registry_comment, the form's comments and its attached files, both
 * fed by the RecordView host that the activity must implement. refreshLists pulls fresh data from
 * the host and reuses the existing adapters, so it can be called again whenever the host's
 * comments or attachments change. Adding an image first shows a source picker, and onClick maps
 * the chosen index to a host action.
 */
package app.attachments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.dialogs.DialogHelper;
import app.listeners.RecordView;
import app.model.WelsaZaComment;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The comments and files tab of a project e-form: its comments (a pending one opens for editing)
 * and the files attached to the form, with rows to add a comment or an image.
 */
public class RegistryCommentsFragment extends Fragment implements DialogInterface.OnClickListener {
    private RecyclerView commentsRecycler;
    private CommentAdapter commentAdapter;
    private RecyclerView photosRecycler;
    private ChecklistAttachmentsAdapter photoAdapter;
    /**
     * Set while the image source dialog is showing and cleared by its dismiss listener, so
     * repeated taps do not stack dialogs.
     */
    private boolean dialogOpen;
    /**
     * The attached activity, cast in onAttach; every list and action goes through it.
     */
    private RecordView actions;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing at attach time means later calls on actions need no null or type check.
        if (context instanceof RecordView) {
            actions = (RecordView) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement WelsaZaCommentsFilesActions");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registry_comment, container, false);
        commentsRecycler = setupList(view.findViewById(R.id.comments_recycler_view));
        photosRecycler = setupList(view.findViewById(R.id.photo_recycler_view));
        // A null comment asks the host to start a new one; CommentAdapter passes an existing
        // pending comment instead.
        view.findViewById(R.id.add_comment_layout).setOnClickListener(v -> actions.openComment(null));
        view.findViewById(R.id.add_photo_layout).setOnClickListener(v -> showImageSourceDialog());
        refreshLists();
        return view;
    }

    private RecyclerView setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        // Nested scrolling is turned off so each list scrolls with the surrounding layout rather
        // than on its own.
        list.setNestedScrollingEnabled(false);
        return list;
    }

    private void showImageSourceDialog() {
        // The order of these items must match the indices that onClick handles.
        Dialog dialog = DialogHelper.createListDialog(getContext(), "Select Image Source",
                new String[]{"Camera", "Scan QR Code to enter field data", "Gallery", "Sketch", "Mark up plan"}, this);
        // One dialog at a time.
        if (!dialogOpen) {
            dialogOpen = true;
            dialog.show();
        }
        // The listener is attached whether or not this dialog was shown; a dialog skipped because
        // another is open is never shown, so its listener never fires.
        dialog.setOnDismissListener(d -> dialogOpen = false);
    }

    /** The image sources, in the order of the dialog; form-level, so no field. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: tapping "Gallery", the third item, arrives as which 2 and goes to
        // pickFromGallery.
        if (which == 0) {
            actions.takePhoto(null, null);
        } else if (which == 1) {
            actions.openQrScannerForForm();
        } else if (which == 2) {
            actions.pickFromGallery(null);
        } else if (which == 3) {
            actions.openSketch(null);
        } else if (which == 4) {
            actions.markUpPlan(null);
        }
    }

    public void refreshLists() {
        // Adapters are created on the first call and kept across view recreation; a rebuilt view
        // gets the kept adapter reattached below.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(actions.getFormComments());
            commentsRecycler.setAdapter(commentAdapter);
        } else {
            if (commentsRecycler.getAdapter() != commentAdapter) {
                commentsRecycler.setAdapter(commentAdapter);
            }
            // The comment list is swapped by direct field access, and then every row is redrawn.
            commentAdapter.comments = actions.getFormComments();
            commentAdapter.notifyDataSetChanged();
        }
        if (photoAdapter == null) {
            photoAdapter = new ChecklistAttachmentsAdapter(getContext(), actions.getAttachments(), actions);
            photosRecycler.setAdapter(photoAdapter);
        } else {
            if (photosRecycler.getAdapter() != photoAdapter) {
                photosRecycler.setAdapter(photoAdapter);
            }
            // setAttachments replaces the list and redraws the rows in one call.
            photoAdapter.setAttachments(actions.getAttachments());
        }
    }

    /**
     * An inner (non-static) class, so it can reach getContext and the fragment's actions host.
     */
    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
        private List<WelsaZaComment> comments;

        CommentAdapter(List<WelsaZaComment> comments) {
            this.comments = comments;
        }

        @Override
        public int getItemCount() {
            return comments != null ? comments.size() : 0;
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_checklist_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            WelsaZaComment comment = comments.get(position);
            // Comments not yet uploaded carry a pending-sync prefix; these are the same comments
            // that onClick lets the user edit.
            holder.titleText.setText(comment.isHasBeenUploaded() ? comment.getComment() : "[Pending Sync]: " + comment.getComment());
            holder.authorText.setText("By: " + comment.getCreatedBy());
            holder.dateText.setText(comment.getCreatedDate() != null ? "Date: " + DateFormat.format("dd/MM/yy", comment.getCreatedDate()) : "");
        }

        class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView titleText;
            final TextView authorText;
            final TextView dateText;

            CommentViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.list_item_checklist_list_text1);
                authorText = itemView.findViewById(R.id.list_item_checklist_list_text2);
                dateText = itemView.findViewById(R.id.list_item_checklist_list_text3);
                itemView.setOnClickListener(this);
            }

            /** Only a comment not yet uploaded can be edited. */
            @Override
            public void onClick(View view) {
                WelsaZaComment comment = comments.get(getAdapterPosition());
                if (!comment.isHasBeenUploaded()) {
                    actions.openComment(comment);
                }
            }
        }
    }
}
