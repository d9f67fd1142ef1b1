/*
 * Lets the user type a snag description, offers matching earlier texts as tappable suggestions and
 * shows the images attached to the snag. The host activity, cast to MainView in onAttach, owns the
 * description and every save, media and pinpoint action. Before any action that leaves the screen,
 * the fragment hands the typed text to the host with saveDescription, and it refills the field
 * from the host in restoreDescription on resume. When a trade package is set at view creation,
 * suggestion sources are read from RegistryDatabase; each later edit filters and ranks them in
 * buildSuggestions and passes the result to SnagDescriptionAdapter. Menu actions come from the
 * options menu or from an optional bottom toolbar, and both routes use handleMenuItem.
 */
package app.snag.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import model2.CostCode;
import model2.LookupName;
import model2.RecentNarrative;
import model2.SnagImage;
import model2.Snag;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.util.FileUtils;
import app.util.KeyboardUtils;
import app.listeners.MainView;

import androidx.appcompat.app.ActionBar;
import base.HostActivity;

/**
 * Acts as its own TextWatcher, so every edit of the description field reaches onTextChanged.
 */
public class AddSnagDescriptionFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener {

    // View items
    private EditText descriptionText;
    private TextView charsRemaining;
    private LinearLayout imageContainer;
    /**
     * Set on the first onResume, so the keyboard is shown and focus given only once per fragment
     * instance, not on every return from another screen.
     */
    private boolean focusRequested = false;

    private RecyclerView suggestionList;
    /**
     * Created on the first refreshSuggestions and reused after that through setItems while it is
     * still attached to the list.
     */
    private SnagDescriptionAdapter suggestionAdapter;

    private Button addMediaButton;
    private Button pinpointButton;

    private Toolbar bottomToolbar;
    /**
     * True only when the inflated layout contains the bottom toolbar; every toolbar menu access
     * checks it first, because bottomToolbar is null otherwise.
     */
    private boolean hasBottomToolbar;

    // Data access
    private RegistryDatabase database;
    private SessionPreferences settings;

    // Auto-complete sources
    private List<LookupName> libraryItems;
    /**
     * Descriptions saved under the current project, official cost code and the username stored in
     * SessionPreferences.
     */
    private List<RecentNarrative> presetNorbenix;
    private List<Snag> snagItems;
    /**
     * Ranked suggestion texts handed to the adapter; replaced by a new list on each
     * buildSuggestions call, and null when no trade package was set at view creation.
     */
    private List<String> suggestions;

    // Listeners
    private MainView actions;

    /**
     * Attaches the listener for the Activity that contains this fragment
     * @param context the host activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails here if the host does not implement MainView, rather than later on
            // the first callback; the rethrown message names AddNewSnagActions as it stands.
            actions = (MainView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddNewSnagActions");
        }
    }

    /**
     * Runs each time the menu is built, so the invalidateOptionsMenu call in restoreDescription
     * repeats these checks. Save-copy is hidden when the host hides save options, when the setting
     * disables it, or in edit mode; save-new is hidden only in the first case.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(actions.shouldHideSaveOptions() && this.hasBottomToolbar){
            MenuItem copySaveItem = bottomToolbar.getMenu().findItem(R.id.action_save_new);
            copySaveItem.setVisible(false);
            copySaveItem = bottomToolbar.getMenu().findItem(R.id.action_save_copy);
            copySaveItem.setVisible(false);
        }

        if(actions.hasPinpoint()){
            // Once the host reports a pinpoint, the button's top icon switches to the drawable for
            // the set state.
            Drawable drawable = getResources().getDrawable(R.drawable.tap_to_action_pinpoint_set);
            pinpointButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        if(!settings.isSaveCopyEnabled() && this.hasBottomToolbar){
            MenuItem copySaveItem = bottomToolbar.getMenu().findItem(R.id.action_save_copy);
            copySaveItem.setVisible(false);
        }

        // Hide the following options if the snag is to be edited
        if(actions.isEditMode() && this.hasBottomToolbar) {
            MenuItem menuItem = bottomToolbar.getMenu().findItem(R.id.action_save_copy);
            menuItem.setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        this.setHasOptionsMenu(true);
        this.database = new RegistryDatabase(getActivity());
        this.settings = new SessionPreferences(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_snag_description, container, false);
        descriptionText = rootView.findViewById(R.id.description_text);
        charsRemaining = rootView.findViewById(R.id.charsRemaining);
        imageContainer = rootView.findViewById(R.id.linearLayout);
        descriptionText.addTextChangedListener(this);

        // Setup the suggestion list
        this.suggestionList = rootView.findViewById(R.id.recycler_view_auto_preset_snag_desc);
        // Suggestions scroll sideways in a single row and stay hidden until the user types.
        this.suggestionList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.suggestionList.setVisibility(View.GONE);

        // Without a trade package no sources are loaded and snagItems stays null, so
        // buildSuggestions returns at once on later edits.
        if(actions.getTradePackage() != null) {
            this.suggestions = new ArrayList<>();
            this.loadSnagData();
            // Creates the adapter now with the empty list, so later refreshes only swap its items.
            this.refreshSuggestions();
        }

        pinpointButton = rootView.findViewById(R.id.btn_pinpoint);
        pinpointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.addPinpoint();
            }
        });

        addMediaButton = rootView.findViewById(R.id.btn_add_media);
        addMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the description so that it is not lost
                actions.saveDescription(descriptionText.getText().toString());
                actions.addMedia();
            }
        });

        // Get the bottom bar if the layout has one
        this.bottomToolbar = rootView.findViewById(R.id.toolbar_bottom_add_snag_activity);
        // The layout may omit the bottom toolbar, so the flag is set only once the lookup finds
        // it.
        this.hasBottomToolbar = false;
        // If we have found the bottom toolbar, mark it as available
        if(rootView.findViewById(R.id.toolbar_bottom_add_snag_activity) != null){
            this.bottomToolbar = rootView.findViewById(R.id.toolbar_bottom_add_snag_activity);
            this.hasBottomToolbar = true;
        }

        // If we have the bottom toolbar - add the listeners etc. for it
        if(this.hasBottomToolbar) {
            this.bottomToolbar.setVisibility(View.VISIBLE);
            // Toolbar clicks use the same handler as the options menu.
            this.bottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return handleMenuItem(item);
                }
            });
            // The items that onCreateOptionsMenu hides or shows come from this menu.
            bottomToolbar.inflateMenu(R.menu.menu_add_snag_description);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    /**
     * Each save or media action first stores the typed text with saveDescription, so the host
     * holds the current description before it acts. Returns true for the five handled item ids and
     * false for any other, which leaves the click to default handling.
     */
    private boolean handleMenuItem(MenuItem item){
        KeyboardUtils.hideKeyboard(this.requireContext(), descriptionText);

        if (item.getItemId() == R.id.action_save_close) {
            // Save the description so that it is not lost
            this.actions.saveDescription(this.descriptionText.getText().toString());
            this.actions.saveAndClose();

            return true;
        }

        if (item.getItemId() == R.id.action_save_copy) {
            // Save the description so that it is not lost
            this.actions.saveDescription(this.descriptionText.getText().toString());
            this.actions.saveAndCopy();
            return true;
        }

        if (item.getItemId() == R.id.action_save_new) {
            // Save the description so that it is not lost
            this.actions.saveDescription(this.descriptionText.getText().toString());

            // If this returns true, show the keyboard and focus the description
            if(this.actions.saveAndNew()){
                // Show the keyboard
                KeyboardUtils.showKeyboard(this.requireContext());
                descriptionText.requestFocus();
            }

            return true;
        }


        if (item.getItemId() == R.id.action_add_media) {
            // Save the description so that it is not lost
            this.actions.saveDescription(this.descriptionText.getText().toString());
            this.actions.addMedia();

            return true;
        }

        if (item.getItemId() == R.id.action_add_pinpoint) {
            this.actions.addPinpoint();

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current text with the host on every pause, so restoreDescription can refill
        // the field on resume.
        this.actions.onDescriptionPaused();
        this.actions.saveDescription(this.descriptionText.getText().toString());

        KeyboardUtils.hideKeyboard(this.requireContext(), descriptionText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refilled from the host before the host is told the screen has resumed.
        this.restoreDescription();
        this.actions.onDescriptionResumed();

        if(!focusRequested){
            // Show the keyboard
            KeyboardUtils.showKeyboard(this.requireContext());
            descriptionText.requestFocus();
            focusRequested = true;
        }

        // Turns on the up arrow of the host's action bar; the cast expects the host to be a
        // HostActivity.
        HostActivity hostActivity = ( HostActivity)getActivity();
        if (hostActivity != null) {
            ActionBar actionBar = hostActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            //Read the remaining characters
            charsRemaining.setText(500 - s.length() + " characters remaining (Max. 500)");

            if(s.length() > 0 && this.actions.getTradePackage() != null) {
                // When the only current suggestion equals the typed text exactly, the row is
                // hidden because the user has already taken it; in every other case it is shown.
                // This check uses the previous suggestions, before buildSuggestions recomputes
                // them below.
                if(this.suggestions != null && this.suggestions.size() == 1 && s.length() > 0 && this.suggestions.get(0).equals(s.toString())){
                    this.hideSuggestions();
                } else {
                    showSuggestions();
                }

                buildSuggestions();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges preset descriptions, library narratives and existing norbenix for the cost code. Each
     * text whose lower-case form contains the typed text is kept, with one count per source entry.
     */
    private void buildSuggestions(){
        if(this.snagItems == null || this.actions.getTradePackage() == null){
            // Don't build the suggestions if we don't have a sub selected
            return;
        }

        // Add the entries to the map
        // This makes sure there are no duplicates
        HashMap<String, Map<String, Object>> entries = new HashMap<>();

        // First, we load the preset snag descriptions
        // We only want to add them to the list if there is a match
        if(this.presetNorbenix != null) {
            // A match is a case-insensitive substring test against the whole typed text, so typing
            // "crack" keeps "Hairline crack to wall".
            List<RecentNarrative> libList = new ArrayList<>();
            // Check for any matches in the preset descriptions first
            for(RecentNarrative narrative : this.presetNorbenix){
                if(narrative.getNarrative().toLowerCase().contains(this.descriptionText.getText().toString().toLowerCase())){
                    libList.add(narrative);
                }
            }

            // Add the matches to the list
            for(RecentNarrative narrative : libList){
                String snagNarrative = narrative.getNarrative();

                // Entries are keyed by exact text, so one text from several sources or entries
                // becomes a single entry whose COUNT is the number of matches. For example, a text
                // found once in the presets and twice among existing snags ends with COUNT 3.
                Map<String, Object> mapItem = entries.get(snagNarrative);
                if(mapItem != null) {
                    mapItem.put("COUNT", ((int) mapItem.get("COUNT")) + 1);
                } else {
                    mapItem = new HashMap<>();
                    mapItem.put("SNAG_NARRATIVE", snagNarrative);
                    mapItem.put("COUNT", 1);
                    entries.put(snagNarrative, mapItem);
                }
            }
        }

        if(this.libraryItems != null) {
            List<LookupName> libList = new ArrayList<>();
            // Check for any matches in the library
            for(LookupName lookupName : this.libraryItems){
                // Library entries are matched on their name in the same way.
                if(lookupName.getName().toLowerCase().contains(this.descriptionText.getText().toString().toLowerCase())){
                    libList.add(lookupName);
                }
            }

            // Add the matches to the list
            for(LookupName lookupName : libList){
                String snagNarrative = lookupName.getName();

                Map<String, Object> mapItem = entries.get(snagNarrative);
                if(mapItem != null) {
                    mapItem.put("COUNT", ((int) mapItem.get("COUNT")) + 1);
                } else {
                    mapItem = new HashMap<>();
                    mapItem.put("SNAG_NARRATIVE", snagNarrative);
                    mapItem.put("COUNT", 1);
                    entries.put(snagNarrative, mapItem);
                }
            }
        }

        // Finally, merge the snag items into the suggestions
        if(this.snagItems != null) {
            List<Snag> matchedItems = new ArrayList<>();

            // Load up all the items that match the queries that we have
            for(Snag snag : this.snagItems){
                // Existing snags for the cost code are matched the same way, and each matching
                // snag adds one to its text's count.
                if(snag.getSnagNarrative().toLowerCase().contains(this.descriptionText.getText().toString().toLowerCase())){
                    matchedItems.add(snag);
                }
            }

            for(Snag snag : matchedItems){
                String snagNarrative = snag.getSnagNarrative();

                Map<String, Object> mapItem = entries.get(snagNarrative);
                if(mapItem != null) {
                    mapItem.put("COUNT", ((int) mapItem.get("COUNT")) + 1);
                } else {
                    mapItem = new HashMap<>();
                    mapItem.put("SNAG_NARRATIVE", snagNarrative);
                    mapItem.put("COUNT", 1);
                    entries.put(snagNarrative, mapItem);
                }
            }
        }

        // Sort the entries by count (highest first), then alphabetically
        // so that the list displays the most relevant items at the top
        List<Map<String, Object>> descendingEntries = new ArrayList<>(entries.values());
        // Higher COUNT comes first, and ties are ordered by text ignoring case; for example,
        // counts {A:1, b:2, C:2} sort to b, C, A.
        Collections.sort(descendingEntries, new Comparator<Map<String, Object>>() {
            Integer lhs, rhs;
            String lhs_string, rhs_string;

            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                this.lhs = (Integer) lhs.get("COUNT");
                this.rhs = (Integer) rhs.get("COUNT");

                if(!this.lhs.equals(this.rhs))
                    return this.rhs.compareTo(this.lhs);

                this.lhs_string = (String) lhs.get("SNAG_NARRATIVE");
                this.rhs_string = (String) rhs.get("SNAG_NARRATIVE");

                return this.lhs_string.compareToIgnoreCase(this.rhs_string);
            }
        });

        // A fresh list on every call, so setItems receives a list other than its current one and
        // clears the old one before the swap.
        this.suggestions = new ArrayList<>();
        for(Map<String, Object> mapItem : descendingEntries){
            this.suggestions.add((String)mapItem.get("SNAG_NARRATIVE"));
        }

        this.refreshSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done key is consumed, and it closes the keyboard; any other action returns
        // false for default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            KeyboardUtils.hideKeyboard(this.requireContext(), this.descriptionText);
            return true;
        }

        return false;
    }

    /**
     * Reads the three suggestion sources for the current cost code; with no trade package, the
     * earlier lists are kept unchanged.
     */
    public void loadSnagData(){
        CostCode currentSub = this.actions.getTradePackage();
        if(currentSub != null) {
            this.libraryItems = this.database.getSnagNarratives(currentSub, null);
            this.presetNorbenix = this.database.getUserSnagDescriptions(this.actions.getProjectId(), currentSub.getOfficialCode(), this.settings.getUsername(), null);
            this.snagItems = this.database.getNorbenixForSubcontractor(this.actions.getProjectId(), currentSub);
        }
    }

    private void refreshSuggestions() {
        // Reuses the adapter only when it exists and is still attached to the list; otherwise it
        // builds a new one and attaches it.
        if(this.suggestionAdapter != null && this.suggestionList.getAdapter() != null) {
            this.suggestionAdapter.setItems(this.suggestions);
        } else {
            this.suggestionAdapter = new SnagDescriptionAdapter(this.requireContext(), this.actions, this.suggestions);
            this.suggestionList.setAdapter(this.suggestionAdapter);
        }
    }

    public void hideSuggestions(){
        if(this.suggestionList != null){
            this.suggestionList.setVisibility(View.GONE);
        }
    }

    private void showSuggestions(){
        if(this.suggestionList != null){
            this.suggestionList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the field from the host and also hides the suggestions, which restoreDescription
     * leaves as they are.
     */
    public void resetDescription(){
        this.restoreDescription();
        this.suggestionList.setVisibility(View.GONE);
    }

    public void restoreDescription(){
        if(actions.getDescription() != null){
            // Both the clearing and the append fire onTextChanged, so the counter and the
            // suggestions follow the restored text.
            descriptionText.setText("");
            descriptionText.append(actions.getDescription());
        } else {
            descriptionText.setText("");
        }

        // Rebuilding the menu repeats onCreateOptionsMenu, so the toolbar items and pinpoint icon
        // match the host's current state.
        if(this.getActivity() != null)
            this.getActivity().invalidateOptionsMenu();

        showImages();
    }

    /**
     * Rebuilds the thumbnail row from the attachments stored for the host's new snag id, removing
     * the old thumbnails first so that repeated calls do not add duplicates. Each file is read
     * from the image upload directory by its stored file name; if that directory is null, the row
     * stays empty.
     */
    public void showImages(){
        // First, load the image paths
        List<SnagImage> paths = this.database.getNewSnagFileAttachments(actions.getNewSnagId());
        this.imageContainer.removeAllViews();

        File dir = FileUtils.getImageUploadDir(requireContext());
        if(dir != null){
            for(SnagImage path : paths){
                // Load the bitmap from the path
                Bitmap bitmap = BitmapFactory.decodeFile(dir.getPath() + File.separator + path.getImageFileName());

                // Now add the image to the linear layout
                View imageCell = (View) this.requireActivity().getLayoutInflater().inflate(R.layout.cell_image, null);
                ImageView thumbnail = imageCell.findViewById(R.id.image);
                thumbnail.setImageBitmap(bitmap);

                // Set the click listener
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save the description so that it is not lost
                        actions.saveDescription(descriptionText.getText().toString());
                        // The attachment to open comes from the tag set on the thumbnail, not from
                        // the loop variable.
                        SnagImage path = (SnagImage) view.getTag();

                        actions.openImage(path);
                    }
                });
                // Set the tag so that we can retrieve the correct filename when it is clicked
                thumbnail.setTag(path);

                // Now the linear layout is set up - add it to the linear layout
                imageContainer.addView(imageCell);
            }
        }
    }
}
