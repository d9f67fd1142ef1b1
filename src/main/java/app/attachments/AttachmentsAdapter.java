/*
 * Binds DocumentFile items to listview_cell_checklist_file rows and sends row taps to the
 * ResultView host's openDocument. The list is held by reference and replaced whole through
 * setItems, which redraws every row. Each holder reads the adapter's current list when clicked, so
 * a tap resolves against the latest items.
 */
package app.attachments;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ResultView;
import app.registry2.DocumentFile;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Rows of a registry's help documents (name, size and upload date, extension); a tap opens the
 * document through the host, which downloads it first when it is not on the device.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.DocViewHolder> {

    private final Context context;
    private final ResultView actions;
    /**
     * Not final: setItems replaces it, and it may be null, which getItemCount treats as an empty
     * list.
     */
    private List<DocumentFile> docs;

    /** The project id is the one the documents belong to; the rows need nothing more from it. */
    public AttachmentsAdapter(Context context, String projectId, List<DocumentFile> docs, ResultView actions) {
        this.context = context;
        this.docs = docs;
        this.actions = actions;
    }

    public void setItems(List<DocumentFile> docs) {
        this.docs = docs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return docs != null ? docs.size() : 0;
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the e-form file cell layout, using only its two text views and the extension
        // label.
        return new DocViewHolder(LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_file, parent, false));
    }

    @Override
    public void onBindViewHolder(DocViewHolder holder, int position) {
        DocumentFile doc = docs.get(position);
        holder.titleText.setText(doc.getDisplayFilename());
        // A missing upload date becomes an empty string, so the details line is then just the size
        // followed by a space.
        String date = doc.getUploadedDate() != null ? DateFormat.format("dd/MM/yy", doc.getUploadedDate()).toString() : "";
        holder.detailsText.setText(doc.getSizeLabel() + " " + date);
        holder.labelText.setText(doc.getFileExtension());
    }

    class DocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final TextView detailsText;
        final TextView labelText;

        DocViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.list_item_checklist_attachment_text1);
            detailsText = itemView.findViewById(R.id.list_item_checklist_attachment_text2);
            labelText = itemView.findViewById(R.id.list_item_checklist_attachment_file_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, so it follows items
            // that have moved since.
            actions.openDocument(docs.get(getAdapterPosition()));
        }
    }
}
