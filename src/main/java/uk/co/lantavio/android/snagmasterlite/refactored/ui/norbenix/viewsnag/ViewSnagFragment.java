/*
 * Shows one snag in a single ListView split into three sections (details, comments, and images and
 * files), rebuilt from RegistryDatabase each time the fragment resumes. Every tap goes to the host
 * activity through the CommentActivityListener captured in onAttach. onCreateView must have
 * created the repository, the session and the list before loadSections or onItemClick run, and the
 * Android lifecycle guarantees that order. A tap is routed by the type of the object at that row:
 * maps are detail rows, strings are add rows, SnagComment and SnagComment2 are comments, and other
 * objects are attachments. The image-source dialog reports the chosen option back through onClick.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.CommentActivityListener;
import app.prefs.SessionPreferences;
import app.snag.attachment.AttachmentListAdapter;
import app.snag.attachment.SectionedAdapter;
import model2.Project;
import model2.Snag;
import model2.SnagComment;
import model2.SnagComment2;
import model2.SnagPhoto;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnagcomment.SnagCommentActivity;

/**
 * The body of ViewSnagActivity: the snag's details, its comments (new ones first) and its
 * attachments, with rows to add a comment or an image. The host acts on every tap.
 */
public class ViewSnagFragment extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * The host activity; every snag read and every navigation goes through it.
     */
    private CommentActivityListener actions;
    private RegistryDatabase repository;
    private SessionPreferences session;
    private ListView listView;
    private List<Object> comments;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a message naming it,
            // instead of failing later at the first tap.
            actions = (CommentActivityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CommentActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_snag, container, false);
        repository = new RegistryDatabase(getActivity());
        session = new SessionPreferences(getActivity());
        listView = view.findViewById(R.id.fragment_view_snag_listview);
        // One listener serves all three sections; onItemClick tells rows apart by the object the
        // adapter returns for the position.
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        actions.setupActionBar();
        // The action bar is set up first, then the rows are reloaded.
        loadSections();
    }

    /**
     * Null until loadSections first runs; holds the stored comments without the "Add comment" row.
     */
    public List<Object> getComments() {
        return comments;
    }

    /**
     * The "label" and "value" keys must match the SimpleAdapter mapping in loadSections, and
     * onItemClick reads "label" back to find the category rows; a null value is stored as an empty
     * string.
     */
    private static Map<String, String> row(String label, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("label", label);
        map.put("value", value != null ? value : "");
        return map;
    }

    /**
     * Rebuilds the three sections from the database, so comments and images added in other
     * screens show up.
     */
    public void loadSections() {
        Snag snag = actions.getSnag();
        // Can be null, in which case both category rows are left out.
        Project project = repository.getProjectByProjectId(snag.getProjectId());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        List<Map<String, String>> details = new ArrayList<>();
        details.add(row("Status", snag.getSnagStatus()));
        details.add(row("Location", snag.getLocationSummary()));
        details.add(row("Description", snag.getSnagNarrative()));
        details.add(row("Managed By", snag.getSignee()));
        details.add(row("Subcontractor / Trade Package", snag.getSubcontractor() + " / " + snag.getTpOfficialDescription()));
        // The Due row appears only when the snag has a date, formatted as two-digit
        // day/month/four-digit year.
        if (snag.getDueDate() != null) {
            details.add(row("Due", dateFormat.format(snag.getDueDate())));
        }
        if (project != null) {
            details.add(row(project.getNorbenixCategory1Name(), snag.getCategory()));
            // The second category row is hidden only when the flag is exactly "0"; a null flag or
            // any other value shows it.
            if (!"0".equals(project.getNorbenixCategory2Visible())) {
                details.add(row(project.getNorbenixCategory2Name(), snag.getCategory2()));
            }
        }

        comments = repository.getComments(snag.getId(), snag.getProjectId(), snag.getNorbenixSnagId());
        List<Object> images = new ArrayList<>();
        // The sentinel string sits at index 0 of the attachment list, and onItemClick matches it
        // to open the image-source picker.
        images.add("TAPTOADD");
        images.addAll(repository.findSnagAttachments(snag.getId(), snag.getProjectId(), snag.getNorbenixSnagId()));

        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        adapter.addSection("Details", new SimpleAdapter(getActivity(), details, android.R.layout.simple_list_item_2,
                new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The copy keeps the "Add comment" row out of the comments field that getComments returns.
        List<Object> commentRows = new ArrayList<Object>(comments);
        commentRows.add(0, "Add comment");
        adapter.addSection("Comments", new CommentAdapter(getActivity(), commentRows));
        adapter.addSection("Images and files", new AttachmentListAdapter(getActivity(), images, snag.getNorbenixSnagId(), snag.getProjectId()));
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actions.isFetching()) {
            return;
        }
        Snag snag = actions.getSnag();
        // The checks below run in order: detail maps first, then the add rows, then local
        // comments, then attachments.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Map) {
            Project project = repository.getProjectByProjectId(snag.getProjectId());
            String label = (String) ((Map<?, ?>) item).get("label");
            // Only a full access user recategorises a snag.
            if (project != null && session.hasFullAccess()) {
                // Category rows are found by comparing the row label with the project's category
                // names, because detail rows carry no other key.
                if (label.equals(project.getNorbenixCategory1Name())) {
                    actions.editCategory();
                } else if (label.equals(project.getNorbenixCategory2Name())) {
                    actions.editCategory2();
                }
            }
        } else if ("Add comment".equals(item)) {
            // A null comment asks the host for a new comment rather than an edit.
            actions.openComment(SnagCommentActivity.CommentType.COMMENT, null);
        } else if (item instanceof SnagComment) {
            // A comment not yet uploaded is still the user's own to change.
            actions.openComment(SnagCommentActivity.CommentType.COMMENT, (SnagComment) item);
        } else if ("TAPTOADD".equals(item)) {
            // The option order fixes the indexes onClick expects: 0 camera, 1 gallery, 2 sketch, 3
            // plan markup.
            DialogHelper.createListDialog(getActivity(), "Select Image Source",
                    new String[]{"Camera", "Gallery", "Sketch", "Mark up plan"}, this).show();
        } else if (item instanceof SnagPhoto && ((SnagPhoto) item).getFileType().equals("file")) {
            actions.uploadImage((SnagPhoto) item);
        } else if (item != null && !(item instanceof String) && !(item instanceof SnagComment2)) {
            actions.openImageObject(item);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every picker receives the Norbenix snag id, not the local snag id.
        String snagId = actions.getSnag().getNorbenixSnagId();
        if (which == 0) {
            actions.openCamera(snagId);
        } else if (which == 1) {
            actions.openGallery(snagId);
        } else if (which == 2) {
            actions.openSketch(snagId);
        } else if (which == 3) {
            actions.showNewImageDialog(snagId);
        }
    }

    /** Comment rows: the text, then who wrote it and when; a plain string is the add row. */
    private static class CommentAdapter extends ArrayAdapter<Object> {

        /**
         * Dates are shown as day/month/year with 24-hour time.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        CommentAdapter(Context context, List<Object> items) {
            // ArrayAdapter fills text1 from each item's toString, so the add row keeps its string
            // there; getView then overwrites both lines for comments.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text1 = view.findViewById(android.R.id.text1);
            TextView text2 = view.findViewById(android.R.id.text2);
            Object item = getItem(position);
            if (item instanceof SnagComment) {
                SnagComment comment = (SnagComment) item;
                text1.setText(comment.getComment());
                // The "(not uploaded)" suffix marks a SnagComment held locally; a SnagComment2 is
                // shown without it.
                text2.setText(comment.getBy() + " - " + dateFormat.format(comment.getDateCommentMade()) + " (not uploaded)");
            } else if (item instanceof SnagComment2) {
                SnagComment2 comment = (SnagComment2) item;
                text1.setText(comment.getComment());
                text2.setText(comment.getBy() + " - " + dateFormat.format(comment.getDateCommentMade()));
            } else {
                // Clearing text2 matters because a recycled view may still show an earlier
                // comment's author line.
                text2.setText("");
            }
            return view;
        }
    }
}
