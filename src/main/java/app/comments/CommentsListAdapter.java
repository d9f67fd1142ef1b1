/*
 * Turns a mixed list into rows by comparing each item's exact runtime class. String items become
 * header views. Each of five comment classes gets the same single-text cell filled from its
 * getComment(). Because the comparison is exact equality, a subclass of a listed type matches no
 * branch.
 */
package app.comments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.checklist2.InspectionComment;
import app.model.WelsaZaComment;
import app.ncr2.NcrComment;
import model2.SnagComment;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Lists comment section headers and comment rows; rows are not selectable.
 */
public class CommentsListAdapter extends ArrayAdapter<Object> {

    /**
     * The same list given to the superclass; getView reads it directly by position.
     */
    private final List<Object> items;
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    private final Context context;

    public CommentsListAdapter(final Context context, final List<Object> items) {
        super(context, R.layout.listview_cell_new_snag_comment, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Each call inflates a fresh view; convertView is only returned when no branch matches. Header
     * views are inflated against the parent, while comment cells are inflated with no root.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Object o = items.get(position);
        LayoutInflater inflater = (LayoutInflater) ((Activity) context).getLayoutInflater();
        // Compares with equals on Class rather than instanceof.
        if (o.getClass().equals(String.class)) {
            String text = (String) o;
            rowView = inflater.inflate(R.layout.list_header, parent, false);
            TextView textView = rowView.findViewById(R.id.list_header_title);
            textView.setText(text);
        } else if (o.getClass().equals(SnagComment.class)) {
            rowView = inflater.inflate(R.layout.listview_cell_new_snag_comment, null);

            // The holder is stored as the tag and read back at once to fill the text.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = rowView.findViewById(R.id.listview_cell_new_snag_comment_text1);
            rowView.setTag(viewHolder);

            CommentsListAdapter.ViewHolder holder = (CommentsListAdapter.ViewHolder) rowView.getTag();
            SnagComment comment = (SnagComment) o;
            holder.textView.setText(comment.getComment());
        } else if (o.getClass().equals(NcrComment.class)) {
            rowView = inflater.inflate(R.layout.listview_cell_new_snag_comment, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = rowView.findViewById(R.id.listview_cell_new_snag_comment_text1);
            rowView.setTag(viewHolder);

            CommentsListAdapter.ViewHolder holder = (CommentsListAdapter.ViewHolder) rowView.getTag();
            NcrComment comment = (NcrComment) o;
            holder.textView.setText(comment.getComment());
        } else if (o.getClass().equals(WelsaZaComment.class)) {
            rowView = inflater.inflate(R.layout.listview_cell_new_snag_comment, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = rowView.findViewById(R.id.listview_cell_new_snag_comment_text1);
            rowView.setTag(viewHolder);

            CommentsListAdapter.ViewHolder holder = (CommentsListAdapter.ViewHolder) rowView.getTag();
            WelsaZaComment comment = (WelsaZaComment) o;
            holder.textView.setText(comment.getComment());
        } else if (o.getClass().equals(InspectionComment.class)) {
            rowView = inflater.inflate(R.layout.listview_cell_new_snag_comment, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = rowView.findViewById(R.id.listview_cell_new_snag_comment_text1);
            rowView.setTag(viewHolder);

            ViewHolder holder = (ViewHolder) rowView.getTag();
            InspectionComment comment = (InspectionComment) o;
            holder.textView.setText(comment.getComment());
        } else if (o.getClass().equals(app.form3.WelsaZaComment.class)) {
            rowView = inflater.inflate(R.layout.listview_cell_new_snag_comment, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = rowView.findViewById(R.id.listview_cell_new_snag_comment_text1);
            rowView.setTag(viewHolder);

            ViewHolder holder = (ViewHolder) rowView.getTag();
            app.form3.WelsaZaComment comment = (app.form3.WelsaZaComment) o;
            holder.textView.setText(comment.getComment());
        }
        return rowView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

}
