/*
 * Turns a list of option strings into clickable text rows. Tapping a row's label sends that row's
 * string to the ExportListener, so the listener identifies the action by its text rather than by
 * its position.
 */
package app.registry4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ExportListener;

public class RegistryActionsAdapter  extends RecyclerView.Adapter<RegistryActionsAdapter.ActionViewHolder> {

    /**
     * The caller's list is stored as given, so any later change to it must be followed by a notify
     * call to appear on screen.
     */
    private final List<String> options;
    private final ExportListener actions;

    public RegistryActionsAdapter(List<String> options, ExportListener actions) {
        this.options = options;
        this.actions = actions;
    }


    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_cell_registry_form_actions_option, parent, false);
        return new ActionViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return options.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {

        // Captured in the click listener below, so a click reports the text that was bound here
        // rather than looking the position up again.
        final String option = options.get(position);

        holder.labelView.setText(option);

        // Only the label is clickable, not the whole row. Each bind sets a new listener, which
        // replaces the old one on a recycled holder.
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onActionSelected(option);
            }
        });
    }


    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder so that binding does not search the view tree again.
            this.labelView = itemView.findViewById(R.id.rf_form_action_option_text_view);
        }
    }

}
