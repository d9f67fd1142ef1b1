/*
 * Shows the sign-off screen of an inspection: a list of sections built from the stored checklist
 * config and its signature configs, plus buttons to preview a PDF and to close the checklist. The
 * host must implement both ChecklistCommentView and PlanListener; onAttach captures them, and they
 * are handed to ChecklistAdapter2 together with the row list. onCreateView reads the Inspection
 * from the arguments, sets up the list and buttons, then calls populateRows, which can be called
 * again later to rebuild the rows.
 */
package app.checklist3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist.model.Checklist;
import app.checklist.model.ChecklistSignature;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import app.listeners.ChecklistCommentView;
import app.listeners.PlanListener;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class ChecklistFragment extends Fragment implements View.OnClickListener {

    private Inspection checklist;
    private RegistryDatabase checklistRepository;
    private SessionPreferences userPrefs;
    /**
     * The checklist config is loaded once from RegistryDatabase and reused by later populateRows
     * calls; every row carries it.
     */
    private Checklist managerSignature;
    private RecyclerView signOffRecyclerView;
    private ChecklistAdapter2 signOffAdapter;
    private ChecklistCommentView checklistActions;
    private PlanListener signeeActions;
    /**
     * Each row is a map with the keys checklistConfig, value (title text), type (header,
     * managerSection, signatureSection or commentsSection) and signatureConfig.
     */
    private List<Map<String, Object>> rows;
    private Button previewPdfButton;
    private Button closeChecklistButton;

    public ChecklistFragment() {
        // Required empty public constructor
    }

    /**
     * The inspection travels in the argument Bundle so it survives fragment re-creation;
     * onCreateView reads it back under the same "checklist" key.
     */
    public static ChecklistFragment newInstance(Inspection checklist) {
        ChecklistFragment fragment = new ChecklistFragment();
        Bundle args = new Bundle();
        args.putSerializable("checklist", checklist);
        fragment.setArguments(args);
        return fragment;
    }

    private HashMap<String, Object> buildRow(Checklist checklistConfig, String title, String sectionType, ChecklistSignature signatureConfig) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("checklistConfig", checklistConfig);
        item.put("value", title);
        item.put("type", sectionType);
        item.put("signatureConfig", signatureConfig);
        return item;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host lacks either callback interface, instead of later on
        // the first click or bind.
        if (context instanceof ChecklistCommentView)
            checklistActions = (ChecklistCommentView) context;
        else
            throw new ClassCastException(context.toString() + " must implement ChecklistActions");

        try {
            signeeActions = (PlanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SigneeActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_add_checklist_sign_off, container, false);
        userPrefs = new SessionPreferences(this.getActivity());
        checklistRepository = new RegistryDatabase(this.getActivity());
        signOffRecyclerView = v.findViewById(R.id.checklist_signoff_recycler_view);
        signOffRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        signOffRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        //retrieve checklist
        if (getArguments() != null)
            checklist = (Inspection) getArguments().getSerializable("checklist");

        //initialize the preview PDF button
        previewPdfButton = v.findViewById(R.id.preview_pdf_button);
        previewPdfButton.setOnClickListener(this);
        //get close button
        closeChecklistButton = v.findViewById(R.id.close_checklist_button);
        // The close button is hidden, though it keeps its space, unless a checklist is present,
        // its status is exactly "open", and the user has full access or role three. Only in that
        // case does it get a listener.
        if (checklist == null || !checklist.getStatus().equals("open")
                || !(userPrefs.hasFullAccess() || userPrefs.isRoleThree())) {
            closeChecklistButton.setVisibility(View.INVISIBLE);
        } else {
            closeChecklistButton.setOnClickListener(this);
        }

        // Without an inspection in the arguments, no rows or adapter are created and the list
        // stays empty.
        if (checklist != null)
            populateRows();
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview_pdf_button) {
            checklistActions.previewPdf();
        } else if (v.getId() == R.id.close_checklist_button) {
            checklistActions.closeChecklist();
        }
    }

    /**
     * Needs checklist set and onCreateView already run. Rows are built in a fixed order: the
     * Manager header and manager section, then a header and a signature section for each enabled
     * signature config, then a Comments header and comments section. For example, two enabled
     * configs give 2 + 4 + 2 = 8 rows. If no checklist config is found, the rows list stays empty.
     */
    public void populateRows() {
        rows = new ArrayList<>();
        if (managerSignature == null)
            managerSignature = checklistRepository.getChecklistConfig(checklist.getProjectId(), checklist.getChecklistId());
        // Signature configs are re-read on every call, unlike the cached checklist config.
        List<ChecklistSignature> signatureConfigs = checklistRepository.getChecklistSignatureConfigs(checklist.getChecklistId());
        //add as first row the Manager role
        String manager;
        if (managerSignature != null) {
            rows.add(buildRow(managerSignature, getResources().getString(R.string.manager), "header", null));
            rows.add(buildRow(managerSignature, null, "managerSection", null));

            for (ChecklistSignature signatureConfig : signatureConfigs) {
                if (signatureConfig.isEnabled()) {
                    // Title fallback: the alias if it is set, otherwise the signature string
                    // formatted with the number, otherwise an empty string when the number is 0.
                    if (signatureConfig.getAlias() != null) {
                        manager = signatureConfig.getAlias();
                    } else if (signatureConfig.getSignatureNumber() != 0) {
                        manager = requireActivity().getString(R.string.signature, signatureConfig.getSignatureNumber());
                    } else {
                        manager = "";
                    }
                    //add header
                    rows.add(buildRow(managerSignature, manager, "header", null));
                    rows.add(buildRow(managerSignature, manager, "signatureSection", signatureConfig));
                }
            }
            //add comments
            rows.add(buildRow(managerSignature, getResources().getString(R.string.comments), "header", null));
            rows.add(buildRow(managerSignature, null, "commentsSection", null));
        }

        // The adapter is created once and later given the new rows. setAdapter runs in both paths
        // so a RecyclerView inflated by a later onCreateView is bound to the kept adapter.
        if (signOffAdapter == null) {
            signOffAdapter = new ChecklistAdapter2(this.getActivity(), checklistActions, signeeActions, checklist, rows);
            signOffRecyclerView.setAdapter(signOffAdapter);
        } else {
            signOffRecyclerView.setAdapter(signOffAdapter);
            signOffAdapter.updateItems(rows);
        }
    }
}
