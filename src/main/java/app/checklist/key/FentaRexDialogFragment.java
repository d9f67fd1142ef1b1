/*
 * Shows a dialog of colour swatches with labels that explain how tags are coloured for the
 * workflow section and plan mode held in SessionPreferences. onCreateDialog creates the session
 * and view model, reads keyMode and projectId from the arguments set by newInstance, and sets the
 * title. onCreateView then fills keyItems by either the category path or the pinpoint path and
 * hands the list to KeyColourAdapter. buildTitle also sets registryName, which buildCreateTagLabel
 * and addRegistryItems read later; DialogFragment builds the dialog before the view, so that value
 * is in place in time. onStart and onConfigurationChanged size the window to three quarters of the
 * display.
 */
package app.checklist.key;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistItem;
import app.form2.ProjectForm;
import app.injection.ViewModelFactories;
import app.prefs.SessionPreferences;
import app.registry2.RegistryDefinition;
import model2.CategoryRecord;
import model2.DocumentType;
import model2.Project;
import model2.TagDisplayMode;
import model2.WorkflowState;
import uk.co.lantavio.android.snagmasterlite.R;

public class FentaRexDialogFragment extends DialogFragment {

    private FentaRexViewModel viewModel;

    private String projectId;

    private SessionPreferences session;

    /**
     * Read from the "keyMode" argument; stays null when the fragment has no arguments, which makes
     * every PLAN comparison false.
     */
    private DocumentType keyMode;
    /**
     * Set only by buildTitle in the REGISTRY section, from the registry definition's or the form
     * template's title; null in other sections or when the lookup finds nothing.
     */
    private String registryName;

    private RecyclerView recyclerView;
    private KeyColourAdapter adapter;

    /**
     * Each entry is a map with "keyColour" (a "#" hex string) and "keyDesc" (the label), in
     * display order; each add*KeyItems method replaces it with a new list.
     */
    private List<Map<String, String>> keyItems;

    /**
     * Category path: one swatch per category record returned for the project, coloured from its
     * red, green and blue parts and labelled with its name.
     */
    private void addPlanKeyItems() {
        keyItems = new ArrayList<>();
        List<CategoryRecord> checklists = viewModel.getChecklists(projectId, null);
        if (checklists != null && checklists.size() > 0) {
            for (CategoryRecord checklist : checklists) {
                // Color.rgb sets alpha to 0xFF, so the hex always has eight digits: red 255, green
                // 0, blue 0 gives 0xFFFF0000 and the string "#ffff0000", which Color.parseColor
                // reads as opaque red.
                int rgb = Color.rgb(checklist.getRed(), checklist.getGreen(), checklist.getBlue());
                String rgbHex = "#" + Integer.toHexString(rgb);

                keyItems.add(createKeyItem(rgbHex, checklist.getCategoryName()));
            }
        } else {
            // A null or empty category list falls back to the pinpoint key, which starts its own
            // list.
            addPinpointKeyItems();
        }
    }

    /**
     * Pinpoint path, built in a fixed order: an optional red "create" entry, the status entries
     * for the section, an optional black "Checklist Closed" entry and an optional grey location
     * entry.
     */
    private void addPinpointKeyItems() {
        keyItems = new ArrayList<>();

        // Taken together, the two branches add the red entry only in PLAN mode with a toggle mode
        // other than PINPOINT; when wifi-only is on they also need the CHECKLIST section.
        if (
                session.isWifiOnly() &&
                        session.getSelectedSnagSection() == WorkflowState.CHECKLIST &&
                        keyMode == DocumentType.PLAN &&
                        session.getSelectedPlanToggleMode() != TagDisplayMode.PINPOINT
        ) {
            // getColor returns a packed ARGB int, which is turned into the same "#" hex form the
            // adapter parses.
            String rgbHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.red_tag_color));
            keyItems.add(createKeyItem(rgbHex, buildCreateTagLabel()));
        } else if (
                !session.isWifiOnly() &&
                        keyMode == DocumentType.PLAN &&
                        session.getSelectedPlanToggleMode() != TagDisplayMode.PINPOINT
        ) {
            String rgbHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.red_tag_color));
            keyItems.add(createKeyItem(rgbHex, buildCreateTagLabel()));
        }

        // Adds the section's status swatches between the red entry and the closing entries.
        addStatusItems();

        // Only the CHECKLIST section in PLAN mode gets the black closed entry, whatever the wifi
        // and toggle settings.
        if (
                keyMode == DocumentType.PLAN &&
                        session.getSelectedSnagSection() == WorkflowState.CHECKLIST
        ) {
            String rgbHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.black_tag_color));
            keyItems.add(createKeyItem(rgbHex, "Checklist Closed"));
        }

        // With wifi-only on, the grey entry needs the CHECKLIST section, PLAN mode and a
        // non-PINPOINT toggle; with it off, only a non-PINPOINT toggle is tested.
        if (
                session.isWifiOnly() &&
                        session.getSelectedSnagSection() == WorkflowState.CHECKLIST &&
                        keyMode == DocumentType.PLAN &&
                        session.getSelectedPlanToggleMode() != TagDisplayMode.PINPOINT
        ) {
            String rgbHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.grey_tag_color));
            keyItems.add(createKeyItem(rgbHex, buildLocationLabel()));
        } else if (
                !session.isWifiOnly() &&
                        session.getSelectedPlanToggleMode() != TagDisplayMode.PINPOINT
        ) {
            String rgbHex = "#" + Integer.toHexString(ContextCompat.getColor(requireContext(), R.color.grey_tag_color));
            keyItems.add(createKeyItem(rgbHex, buildLocationLabel()));
        }
    }

    /**
     * Builds "No", a section word, then " / Tap to create". TO_CLOSE gives "No Norbenix / Tap to
     * create" and CHECKLIST gives "No Checklists / Tap to create". A REGISTRY section with no
     * registryName, or any other section, gives "No / Tap to create".
     */
    private String buildCreateTagLabel() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("No");
        if (
                session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                        session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                        session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                        session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF
        ) {
            stringBuilder.append(" Norbenix");
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {
            stringBuilder.append(" Checklists");
        } else if (session.getSelectedSnagSection() == WorkflowState.NCR) {
            stringBuilder.append(" NCRs");
        } else if (session.getSelectedSnagSection() == WorkflowState.REGISTRY) {
            if (registryName != null) stringBuilder.append(" ").append(registryName);
        }
        stringBuilder.append(" / Tap to create");
        return stringBuilder.toString();
    }

    /**
     * Returns "Location Locked" in PLAN mode and the empty string otherwise.
     */
    private String buildLocationLabel() {
        StringBuilder sb = new StringBuilder();
        if (keyMode == DocumentType.PLAN) sb.append("Location Locked");

        return sb.toString().length() > 0 ? sb.toString() : "";
    }

    /**
     * Picks the dialog title from the selected section and, for registries, stores the looked-up
     * title in registryName as a side effect; returns the empty string when no branch matches or a
     * lookup returns null.
     */
    private String buildTitle() {
        String title = "";
        if (
                session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                        session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                        session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                        session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF
        ) {
            title = "Norbenix Key";
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {
            // getMilestones caches its first result in the view model, so the checklist name comes
            // from the first checklist fetched there.
            Checklist milestones = viewModel.getMilestones(
                    projectId, session.getSelectedChecklistConfigChecklistId()
            );
            title = milestones.getChecklistName() + " Milestones";
        } else if (session.getSelectedSnagSection() == WorkflowState.NCR) {
            title = "NCR Key";
        } else if (session.getSelectedSnagSection() == WorkflowState.REGISTRY) {
            // A selected registry id takes priority; the form template lookup by the selected
            // DalroTra id is used only when no registry id is set.
            if (session.getSelectedRegistryId() != null) {
                RegistryDefinition registry = viewModel.getRegistryTemplate(
                        session.getSelectedRegistryId()
                );
                if (registry != null) {
                    registryName = registry.getTitle();
                    title = registryName + " Key";
                }
            } else if (session.getSelectedDalroTraId() != null) {
                ProjectForm template = viewModel.getTemplate(projectId, session.getSelectedDalroTraId());
                if (template != null) {
                    registryName = template.getTitle();
                    title = registryName + " Key";
                }
            }
        }
        return title;
    }

    /**
     * Checklist section entries: a brown "Started / In Progress" swatch followed by one swatch per
     * milestone item whose hold is enabled.
     */
    private void addChecklistItems() {
        int rgb = ContextCompat.getColor(requireContext(), R.color.brown_tag_color);
        String rgbHex = "#" + Integer.toHexString(rgb);
        keyItems.add(createKeyItem(rgbHex, "Started / In Progress"));
        // The selected checklist id is turned into a string because the milestone item lookup
        // takes a string id.
        String checklistId = String.valueOf(session.getSelectedChecklistConfigChecklistId());
        List<ChecklistItem> milestones = viewModel.getMilestoneItems(checklistId);
        for (ChecklistItem milestone : milestones)  {
            if (milestone.isHoldEnabled()) {
                // The milestone's own hold colour string becomes keyColour unchanged, so it must
                // be in a form Color.parseColor accepts or binding the row will throw.
                keyItems.add(createKeyItem(
                        milestone.getHoldColour(),
                        milestone.getHoldDesc()
                ));
            }
        }
    }

    /**
     * Dispatches on the selected section; any section not listed adds no status entries.
     */
    private void addStatusItems() {
        if (
                session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                        session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                        session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                        session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF
        ) {
            addSnagStatusItems();
        } else if (session.getSelectedSnagSection() == WorkflowState.CHECKLIST) {
            addChecklistItems();
        } else if (session.getSelectedSnagSection() == WorkflowState.NCR) {
            addNcrItems();
        } else if (session.getSelectedSnagSection() == WorkflowState.REGISTRY) {
            addRegistryItems();
        }
    }

    private void addNcrItems() {
        int rgb = ContextCompat.getColor(requireContext(), R.color.ncr_badge_color);
        String rgbHex = "#" + Integer.toHexString(rgb);
        keyItems.add(createKeyItem(rgbHex, "NCRs"));
    }

    private void addRegistryItems() {
        int rgb = ContextCompat.getColor(requireContext(), R.color.registry_badge_color);
        String rgbHex = "#" + Integer.toHexString(rgb);
        // Relies on registryName having been set earlier by buildTitle.
        keyItems.add(createKeyItem(rgbHex, registryName + " forms"));
    }

    /**
     * Adds one swatch for whichever of the four snag states is selected, using that state's colour
     * resource.
     */
    private void addSnagStatusItems() {
        if (session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX) {
            int rgb = ContextCompat.getColor(requireContext(), R.color.awaitingFix);
            String rgbHex = "#" + Integer.toHexString(rgb);
            keyItems.add(createKeyItem(rgbHex, "Norbenix Awaiting Fix"));
        } else if (session.getSelectedSnagSection() == WorkflowState.TO_CLOSE) {
            int rgb = ContextCompat.getColor(requireContext(), R.color.toClose);
            String rgbHex = "#" + Integer.toHexString(rgb);
            keyItems.add(createKeyItem(rgbHex, "Norbenix To Close"));
        } else if (session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS) {
            int rgb = ContextCompat.getColor(requireContext(), R.color.inProgress);
            String rgbHex = "#" + Integer.toHexString(rgb);
            keyItems.add(createKeyItem(rgbHex, "Norbenix In Progress"));
        } else if (session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {
            int rgb = ContextCompat.getColor(requireContext(), R.color.toSignoff);
            String rgbHex = "#" + Integer.toHexString(rgb);
            keyItems.add(createKeyItem(rgbHex, "Norbenix To Sign Off"));
        }
    }

    /**
     * Creates the dialog with its mode and project stored under "keyMode" and "projectId", the
     * keys onCreateDialog reads back.
     */
    public static FentaRexDialogFragment newInstance(
            DocumentType keyMode, String projectId
    ) {
        FentaRexDialogFragment fragment = new FentaRexDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("keyMode", keyMode);
        args.putString("projectId", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one key entry under the "keyColour" and "keyDesc" keys that KeyColourAdapter reads.
     */
    private HashMap<String, String> createKeyItem(String rgbHex, String label) {
        HashMap<String, String> keyItem = new HashMap<>();
        keyItem.put("keyColour", rgbHex);
        keyItem.put("keyDesc", label);
        return keyItem;
    }

    /**
     * Sizes the dialog to 75% of the display in each direction and centres it; on a 1080 by 1920
     * display that is 810 by 1440, with the int cast dropping any fraction. Does nothing until the
     * dialog and its window exist.
     */
    private void resizeWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int width = (int) (size.x * 0.75);
                    int height = (int) (size.y * 0.75);
                    window.setLayout(width, height);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * The first call wraps the current keyItems list in a new KeyColourAdapter; later calls only
     * notify the adapter that already holds its list.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new KeyColourAdapter(this.getContext(), keyItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // session and viewModel are created here rather than in onCreateView because buildTitle,
        // called below, already needs both.
        session = new SessionPreferences(this.getContext());
        FentaRexViewModelFactory factory =
                ViewModelFactories.createDashboardViewModel(this.getContext());
        viewModel =
                new ViewModelProvider(this, factory)
                .get(FentaRexViewModel.class);

        if (getArguments() != null) {
            keyMode = (DocumentType) getArguments().getSerializable("keyMode");
            projectId = getArguments().getString("projectId");
        }

        dialog.setTitle(buildTitle());

        if (dialog.getWindow() != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_checklist_key, container, false);
        recyclerView = v.findViewById(R.id.checklist_milestone_key_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setHasFixedSize(true);

        // The category path is tried only in PINPOINT toggle mode for one of the four snag states.
        // It is used only when the project's category picklist is "1" and the mode is PLAN; every
        // other case shows the pinpoint key.
        if (
                session.getSelectedPlanToggleMode() == TagDisplayMode.PINPOINT && (
                        session.getSelectedSnagSection() == WorkflowState.AWAITING_FIX ||
                                session.getSelectedSnagSection() == WorkflowState.TO_CLOSE ||
                                session.getSelectedSnagSection() == WorkflowState.IN_PROGRESS ||
                                session.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF
                )
        ) {
            Project project = viewModel.getProject(projectId);
            String categoryType = project.getNorbenixCategory1Picklist();

            // Comparing from the literal means a null picklist value just fails the test.
            if ("1".equals(categoryType) && keyMode == DocumentType.PLAN) {
                addPlanKeyItems();
            } else {
                addPinpointKeyItems();
            }
        } else {
            addPinpointKeyItems();
        }

        // Runs after keyItems is filled, so the adapter is built around the finished list.
        setupRecyclerView();
        return v;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the size after a rotation or other change, because the display dimensions
        // change.
        resizeWindow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After super.onStart the dialog is showing, so its window can be sized here for the first
        // time.
        resizeWindow();
    }
}
