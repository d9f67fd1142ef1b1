/*
 * Drives an inspection's sign-off screen as a RecyclerView with four row kinds, chosen by each
 * item map's "type" entry: section headers, a manager row, signature rows and a sign-off comment
 * row. Most row data is read from and written back through the ChecklistCommentView host: the
 * manager name, the comment text, signature attachments and signer names. Each map supplies only
 * header text or the signature configuration. Editing is offered only when the inspection status
 * allows it and the session has full access or role three. Signature rows share selection state
 * across the adapter, and a signature image that fails to load starts a login whose success
 * rebinds the row.
 */
package app.checklist3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistSignature;
import app.checklist2.ChecklistAttachment;
import app.checklist2.Inspection;
import compat.ColorUtils;
import com.squareup.picasso.Picasso;
import app.listeners.ChecklistCommentView;
import app.listeners.EventView;
import app.listeners.PlanListener;
import app.ipad.project.LoginTask;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import app.util.FileUtils;
import app.util.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * View types are numbered 0 header, 1 manager, 2 signature and anything else comment.
 * onCreateViewHolder and onBindViewHolder must agree with getItemViewType on these numbers, or the
 * casts in onBindViewHolder fail.
 */
public class ChecklistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final Inspection checklist;
    private final ChecklistCommentView actions;
    /**
     * Each map needs a "type" entry. Header maps also carry "value", and signature maps carry
     * "checklistConfig" and "signatureConfig".
     */
    private List<Map<String, Object>> items;
    private final SessionPreferences settings;
    private final AppPreferences fileHelper;
    /**
     * Position of the signature row whose name editor is open, or -1 for none. It is shared by
     * every signature holder and is overwritten in bind from selectedPositions.
     */
    private int selectedIndex = -1;
    /**
     * Append-only log of single-entry maps from an adapter position to the selectedIndex value
     * recorded there. bind replays it, so the latest entry for a position wins after rows are
     * recycled or rebound.
     */
    private final List<Map<Integer, Object>> selectedPositions;
    private final PlanListener listener;

    public ChecklistAdapter2(Context context, ChecklistCommentView actions, PlanListener listener, Inspection checklist, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        this.checklist = checklist;
        this.actions = actions;
        this.listener = listener;
        // Both preference objects are built once per adapter and used by every holder for server
        // address and permission checks.
        settings = new SessionPreferences(context);
        fileHelper = new AppPreferences(context);
        selectedPositions = new ArrayList<>();
    }

    /**
     * Shows the "value" string of a header map and touches no adapter state, unlike the inner
     * holders below.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public HeaderViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.list_header_title);
        }

        public void bindHeader(String value) {
            titleText.setText(value);
        }
    }

    public class ManagerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView managerText;

        public ManagerViewHolder(View v) {
            super(v);

            managerText = v.findViewById(R.id.list_item_checklist_manager_text1);

            // Clickability is decided once, when the holder is created, from the status and
            // session role, and the listener is never removed on rebind. getStatus must be
            // non-null because equals is called on it.
            if(checklist.getStatus().equals("open") && (settings.hasFullAccess() || settings.isRoleThree())){
                v.setOnClickListener(this);
            }
        }

        /**
         * A null or empty name clears the text and shows the localized manager hint, so a recycled
         * row never keeps another row's value.
         */
        public void bindManager(String manager){
            if(manager != null && !manager.equals("")){
                managerText.setHint("");
                managerText.setText(manager);
            }else{
                managerText.setText("");
                managerText.setHint(context.getResources().getString(R.string.manager));
            }
        }

        /**
         * Choosing a manager is left to the PlanListener. The row shows the new name only after it
         * is bound again.
         */
        @Override
        public void onClick(View v) {
            listener.onManagerClick();
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextView.OnEditorActionListener {
        private final LinearLayout commentLayout;
        private final TextView commentText;
        private final EditText commentEdit;

        public CommentViewHolder(View v) {
            super(v);
            commentLayout = v.findViewById(R.id.list_item_checklist_signoff_comment_layout);
            commentText = v.findViewById(R.id.list_item_checklist_signoff_comment_text);
            commentEdit = v.findViewById(R.id.list_item_checklist_signoff_comment_edit_text);

            // Unlike the manager row, the comment can be edited for any status other than
            // "closed".
            if(!checklist.getStatus().equals("closed") && (settings.hasFullAccess() || settings.isRoleThree())){
                commentLayout.setOnClickListener(this);
                commentEdit.setOnEditorActionListener(this);
            }
        }

        /**
         * Reads the comment from the host on every bind. When a comment exists, it also prefills
         * the edit field and places the cursor after the last character, so typing appends.
         */
        public void bindComment(){
            if(actions.getSignoffComment() == null || actions.getSignoffComment().equals("")){
                commentText.setText(context.getString(R.string.tap_to_add_comment));
            }else{
                commentText.setTextColor(ColorUtils.getColor(context, R.color.black));
                commentText.setText(actions.getSignoffComment());
                commentEdit.setText(actions.getSignoffComment());

                if(actions.getSignoffComment().length() > 0){
                    commentEdit.setSelection(actions.getSignoffComment().length());
                }
            }
        }

        /**
         * Swaps the read-only text for the edit field, sets the Done action that onEditorAction
         * waits for, then focuses the field and opens the keyboard.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if(id == R.id.list_item_checklist_signoff_comment_layout){
                commentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // setRawInputType sets sentence capitalisation for the keyboard without changing
                // how the field displays its text.
                commentEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                commentText.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
                KeyboardUtils.showKeyboard(context);
            }
        }

        /**
         * Only Done is consumed: it saves the text through the host and swaps the views back.
         * commentText shows the saved text only after the row is bound again. Other actions return
         * false so default handling runs.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(context, commentEdit);
                actions.saveSignoffComment(commentEdit.getText().toString());
                commentText.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the edit field's space in the layout, unlike GONE.
                commentEdit.setVisibility(View.INVISIBLE);
                handled = true;
            }

            return handled;
        }
    }

    /**
     * Shows one configured signature slot: a tap-to-add prompt when no attachment exists,
     * otherwise the image plus an editable signer name.
     */
    public class SignatureViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tapToAddLayout;
        private final TextView tapToAddText;
        private final ImageView signatureImage;
        private final LinearLayout nameLayout;
        private final TextView nameText;
        private final EditText nameEdit;
        private final TextView decTextView;
        /**
         * Counts logins started after image load failures for this holder. It starts at 0 and is
         * never reset, and the check allows values 0 to 3, so a holder tries at most four times in
         * its life.
         */
        private int retryCount;
        /**
         * Built on the first uploaded image and reused for later binds of this holder, so the
         * failure listener and retry count stay tied to it.
         */
        private Picasso signatureLoader;

        /**
         * A successful login rebinds this row through notifyItemChanged, which runs bind again and
         * repeats the remote image load. Failures are ignored.
         */
        protected final EventView uploadListener = new EventView() {
            @Override
            public void onLoginSuccess(String path, String accessKey, int percent, String db, String event, String image) {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void onLoginFailure(String message, String event) {
            }
        };

        public SignatureViewHolder(View v) {
            super(v);
            decTextView = v.findViewById(R.id.list_item_checklist_config_signature_Dec);
            tapToAddLayout = v.findViewById(R.id.list_item_tap_to_add_signature_layout);
            tapToAddText = v.findViewById(R.id.list_item_tap_to_add_signature_text);
            signatureImage = v.findViewById(R.id.checklist_signature_imageView);
            nameLayout = v.findViewById(R.id.list_item_checklist_signature_name_layout);
            nameText = v.findViewById(R.id.list_item_checklist_signature_name_text_value);
            nameEdit = v.findViewById(R.id.list_item_checklist_signature_name_value);
        }

        /**
         * Starts a LoginTask with the configured server address, the session username and
         * password, and null as the fourth argument. The result arrives in uploadListener.
         */
        private void uploadSignature(){
            SessionPreferences settings = new SessionPreferences(context);
            new LoginTask(context, uploadListener).execute(new String[]{fileHelper.getNorbenixServer(), settings.getUsername(), settings.getPassword(), null});
        }

        /**
         * Returns null when there is no attachment. Otherwise the name comes from the host and may
         * still be null or empty.
         */
        private String getSignatureName(ChecklistAttachment signatureFile){
            String name = null;

            if(signatureFile != null){
                name = actions.lookupSignatureName(signatureFile);
            }

            return name;
        }

        /**
         * Builds one selectedPositions entry recording what selectedIndex became at the given
         * position.
         */
        private HashMap<Integer, Object> createSelection(Integer k, Object v){
            HashMap<Integer, Object> selected = new HashMap<>();
            selected.put(k, v);
            return selected;
        }

        private void saveSignatureName(ChecklistAttachment signatureFile, String name){
            if(signatureFile != null){
                actions.updateSignatureName(signatureFile, name);
            }
        }

        /**
         * Resolves selection first, then the declaration text, then either the add prompt or the
         * image and name views. The listeners created here capture selected and position as they
         * were at bind time, not as they are when the listener fires.
         */
        public void bind(Checklist checklistConfig, ChecklistSignature signatureConfig, int position) {
            // Replays the whole log in order. For position 5 with entries {5:5} then {5:-1},
            // selectedIndex ends as -1. If no entry names this position, selectedIndex keeps
            // whatever an earlier bind left in it.
            if(selectedPositions.size() > 0){
                for(int i = 0; i < selectedPositions.size(); i++){
                    Map<Integer, Object> selected = selectedPositions.get(i);

                    if(selected.containsKey(position)){
                        selectedIndex = (int)selected.get(position);
                    }
                }
            }

            boolean selected = position == selectedIndex;
            ChecklistAttachment signatureFile = actions.findAttachment(signatureConfig);
            // A missing config or declaration leaves signatureDec null, which hides the
            // declaration view below.
            String signatureDec = signatureConfig != null && signatureConfig.getDeclaration() != null ? signatureConfig.getDeclaration() : null;
            String signatureName = getSignatureName(signatureFile);

            if(signatureDec != null && !signatureDec.equals("")){
                decTextView.setVisibility(View.VISIBLE);
                decTextView.setText(signatureDec);
            }else{
                decTextView.setVisibility(View.GONE);
            }

            if (signatureFile == null) {
                if (!checklist.getStatus().equals("closed") && (settings.hasFullAccess() || settings.isRoleThree())) {
                    // Tapping toggles selection: a selected row records -1 and an unselected row
                    // records its own position. The host is then asked to add a signature for this
                    // inspection row and config.
                    tapToAddLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedIndex = selected ? -1 : position;
                            selectedPositions.add(createSelection(position, selectedIndex));
                            actions.addSignature(checklist.getRowId(), signatureConfig);
                        }
                    });
                }

                tapToAddText.setVisibility(View.VISIBLE);
                signatureImage.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            } else {
                tapToAddText.setVisibility(View.GONE);
                // Holders are recycled, so the prompt's listener is cleared here; otherwise a view
                // that once showed the prompt would still start a new signature.
                tapToAddLayout.setOnClickListener(null);
                signatureImage.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);

                if(signatureName != null && signatureName.length() > 0){
                    nameText.setText(signatureName);
                    nameText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                }else{
                    nameText.setVisibility(View.GONE);
                }

                // The edit field shows only on the selected row. On that row it also takes focus
                // and the keyboard opens.
                nameEdit.setVisibility(!selected ? View.GONE : View.VISIBLE);

                if(selected){
                    nameText.setVisibility(View.GONE);
                    nameEdit.requestFocus();
                    KeyboardUtils.showKeyboard(context);
                }

                if (!checklist.getStatus().equals("closed") && (settings.hasFullAccess() || settings.isRoleThree())) {
                    // Tapping the name swaps the text for the edit field, fills it with the
                    // current name from the host and puts the cursor at its end.
                    nameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = getSignatureName(signatureFile);
                            nameText.setVisibility(View.GONE);

                            nameEdit.setText(name);

                            if(name != null && name.length() > 0){
                                nameEdit.setSelection(name.length());
                            }

                            nameEdit.setVisibility(View.VISIBLE);
                            nameEdit.requestFocus();
                            KeyboardUtils.showKeyboard(context);
                        }
                    });
                }

                if (!checklist.getStatus().equals("closed") && (settings.hasFullAccess() || settings.isRoleThree())) {
                    nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // On Done the name is saved through the host and the field is emptied.
                            // If this row was the selected one, selection is cleared and -1 is
                            // logged so later binds do not reopen the editor.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                KeyboardUtils.hideKeyboard(context, nameEdit);
                                nameLayout.requestFocus();

                                if(selected){
                                    selectedIndex = -1;
                                    selectedPositions.add(createSelection(position, selectedIndex));
                                }

                                saveSignatureName(signatureFile, nameEdit.getText().toString());
                                nameEdit.getText().clear();
                                return true;
                            }

                            return false;
                        }
                    });
                }

                // Uploaded signatures are fetched from the server with Picasso. Others are decoded
                // from the local image upload directory.
                if(signatureFile.isHasBeenUploaded()){
                    if(signatureLoader == null){
                        Picasso.Builder builder = new Picasso.Builder(context);
                        Picasso.Listener callback = new Picasso.Listener() {
                            @Override
                            public void onImageLoadFailed(Picasso loader, Uri url, Exception error) {
                                // Loading failed: log in again (up to a few times) so the image can be fetched
                                if(retryCount <= 3){
                                    uploadSignature();
                                    retryCount++;
                                }
                            }
                        };

                        builder.listener(callback);

                        signatureLoader = builder.build();
                    }

                    // The file URL is appended to the server address as-is, so any separator
                    // between them must already be part of one of the two strings.
                    String url = fileHelper.getNorbenixServer()+signatureFile.getFileUrl();

                    // The placeholder shows until the download finishes. A failure reaches the
                    // listener above, which logs in and, on success, rebinds the row to try again.
                    signatureLoader.load(url)
                            .placeholder(R.drawable.ic_cell_file)
                            .into(signatureImage);
                }else{
                    // When there is no upload directory, the view keeps whatever image it already
                    // held.
                    File uploadDir = FileUtils.getImageUploadDir(context);

                    if(uploadDir != null){
                        // BitmapFactory.decodeFile returns null for a missing or undecodable file,
                        // which clears the image view.
                        Bitmap bitmap = BitmapFactory.decodeFile(uploadDir.getPath()+File.separator+signatureFile.getFileUrl());
                        signatureImage.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Empties the previously held list object before replacing the reference, so any other holder
     * of that same list sees it emptied. It then redraws every row.
     */
    public void updateItems(List<Map<String, Object>> items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares against the constant first, so a map without a "type" entry falls through to 3 and
     * is shown as a comment row.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        Map<String, Object> item = items.get(position);

        if ("header".equals(item.get("type"))) {
            return 0;
        } else if ("managerSection".equals(item.get("type"))) {
            return 1;
        } else if ("signatureSection".equals(item.get("type"))) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Dispatches on the holder's stored view type. Each cast holds only because onCreateViewHolder
     * builds the matching holder class for that number.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            Map<String, Object> item = items.get(position);

            headerViewHolder.bindHeader((String)item.get("value"));
        } else if (holder.getItemViewType() == 1) {
            ManagerViewHolder managerViewHolder = (ManagerViewHolder) holder;

            // Manager and comment rows ignore their map and take their data from the host.
            managerViewHolder.bindManager(actions.getManagerName());
        } else if (holder.getItemViewType() == 2) {
            SignatureViewHolder signatureViewHolder = (SignatureViewHolder) holder;
            Map<String, Object> item = items.get(position);

            // These casts throw ClassCastException if a signature map stores other types under
            // these keys.
            Checklist checklistConfig = (Checklist) item.get("checklistConfig");
            ChecklistSignature checklistSignatureConfig = (ChecklistSignature) item.get("signatureConfig");

            signatureViewHolder.bind(checklistConfig, checklistSignatureConfig, position);
        } else {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            Map<String, Object> item = items.get(position);
            commentViewHolder.bindComment();
        }
    }

    /**
     * Each type inflates its own layout. Any value other than 0, 1 or 2 gets the sign-off comment
     * layout, matching getItemViewType's default.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_checklist_manager, parent, false);
            return new ManagerViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_signature, parent, false);
            return new SignatureViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.listview_cell_checklist_signoff_comment, parent, false);
            return new CommentViewHolder(v);
        }
    }
}
