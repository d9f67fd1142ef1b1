/*
 * Shows a list of action names in a RecyclerView, one text row per string, and hands the tapped
 * string back to the ReportListener. The adapter keeps the list reference it is given, so a later
 * notifyDataSetChanged redraws whatever that list holds at the time.
 */
package app.welsaza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.ReportListener;

public class FormActionsAdapter extends RecyclerView.Adapter<FormActionsAdapter.OptionViewHolder> {

    private final List<String> options;
    private final ReportListener listener;

    public FormActionsAdapter(List<String> options, ReportListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cell_registry_form_actions_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {

        // The click listener is set again on every bind, so a recycled holder reports the string
        // of its current position, not the row it was first made for.
        String option = options.get(position);
        holder.textView.setText(option);

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionSelected(option);
            }
        });

    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.rf_form_action_option_text_view);
        }

    }

}
