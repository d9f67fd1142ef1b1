/*
 * Shows the settings and sync-status screen as a list of string-map rows grouped into titled
 * sections. On tablets the screen appears as a floating dialog, and on phones as a pushed
 * fragment. onCreateView sets up the preferences, InfoViewModel and ListView. onResume then calls
 * loadItems, which rebuilds every section from the session, preferences and view-model counts, so
 * loadItems depends on onCreateView having run first. Each row's "tag" value selects, in
 * onItemClick, which detail screen showDetail opens. Checkbox changes arrive in onCheckedChanged,
 * which forwards them to the host's InfoPageActions or to AppPreferences.
 */
package info;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import acknowledgements.AcknowledgementsFragment;
import adapters.Section;
import app.snag.attachment.SectionedAdapter;
import app.listeners.InfoPageActions;
import app.dialog.DataCollectionDialogFragment;
import base.HostActivity;
import app.injection.ViewModelFactories;
import model2.Project;
import app.listing.NcrListDialog;
import app.listing.NewNorbenixFragment;
import app.listing.PendingChecklistDialog;
import app.listing.PendingFormDialog;
import app.listing.PendingUploadFragment;
import app.comments.CommentsDialogFragment;
import app.comments.ImagesDialogFragment;
import snag.SnagCategoryUpdatesFragment;
import snag.SnagResultsFragment;
import app.prefs.AppPreferences;
import app.prefs.SessionPreferences;
import privacy.PrivacyPolicyDialog;
import app.upload2.UploadSupportFilesDialog;
import app.util.AppVersionInfo;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.ui.serversetting.ServerSettingFragment;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.info.imagedownloadsettings.ImageDownloadSettingsFragment;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.info.whatsnew.WhatsNewFragment;

public class SettingsFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Used as the event tag when loadItems logs to CrashReporter.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Null when the session has no current project id or the lookup returns null. loadItems then
     * leaves out every project-dependent sync row.
     */
    private Project currentProject;

    private InfoViewModel viewModel;

    /**
     * Set in onAttach from the host context. Receives the location and plan-mode changes made in
     * onCheckedChanged.
     */
    private InfoPageActions actions;

    private SessionPreferences userSession;

    private AppPreferences appSettings;

    /**
     * Replaced by a new instance on each loadItems call. onItemClick reads rows from whichever
     * adapter is current.
     */
    private SectionedAdapter adapter;

    private ListView listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Clears the dim flag on the dialog window, so the screen behind keeps full brightness
        // while settings are open as a dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.settings));
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Adds the detail dialog under the fixed tag "dialog" only when no fragment already holds that
     * tag, so a double tap cannot stack two copies. The executePendingTransactions() call runs
     * first so a pending add is counted before the lookup.
     */
    private void showDialog(DialogFragment pendingFormDialog) {
        getChildFragmentManager().executePendingTransactions();
        if (getChildFragmentManager().findFragmentByTag("dialog") == null) {
            // Create and show the dialog.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.add(pendingFormDialog, "dialog");
            ft.commit();
        }
    }

    /**
     * Replaces the contents of fragment_container and adds the change to the back stack, so Back
     * returns to this list. Does nothing when getFragmentManager() is null.
     */
    private void pushFragment(DialogFragment fragment) {
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails on attach when the host cannot take settings changes, instead of failing later
        // inside onCheckedChanged.
        if (context instanceof InfoPageActions) {
            actions = (InfoPageActions) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement InfoPageActions");
        }
    }

    /**
     * Builds up to four sections. The app info and credits sections always appear; Current User
     * and Pending data to Sync appear only for a logged-in user. Every row comes from createItem.
     * Rows with a null tag are display-only, since onItemClick ignores them.
     */
    public void loadItems() {
        adapter = new SectionedAdapter(getActivity());

        List<Map<String, String>> sectionA = new ArrayList<>();
        sectionA.add(createItem("Version", AppVersionInfo.getVersionLabel(getActivity()), "textWithButton", "A"));
        sectionA.add(createItem(getString(R.string.whats_new), "", "text", "B"));

        if (isUserLoggedIn()) {
            // Offered only to a logged-in user. isUserLoggedIn is evaluated again below for the
            // user sections.
            sectionA.add(createItem(getString(R.string.upload_support_files), "", "text", "P"));
        }

        Section sectionAdapterA = new Section(getActivity(), sectionA);
        adapter.addSection("Snagmaster", sectionAdapterA);

        List<Map<String, String>> sectionB = new ArrayList<>();
        sectionB.add(createItem("Acknowledgements", "", "text", "C"));
        sectionB.add(createItem("Data Collection", "", "text", "D"));
        sectionB.add(createItem("Privacy Policy", "", "text", "E"));
        Section sectionAdapterB = new Section(getActivity(), sectionB);
        adapter.addSection("Credits", sectionAdapterB);

        CrashReporter.logEvent(TAG, "isUserLoggedIn = " + isUserLoggedIn());
        if (isUserLoggedIn()) {
            Date loggedInSince = userSession.getLoggedInSince();
            // Uses the SHORT date style and SHORT time style of the device's default locale.
            String loggedInSinceFormatted = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(loggedInSince);

            List<Map<String, String>> currentUser = new ArrayList<>();
            currentUser.add(createItem("Username", userSession.getUsername(), "text", null));
            currentUser.add(createItem("Logged in since", loggedInSinceFormatted, "text", null));

            // Location capture is offered to full-access users and to the two roles checked here.
            // Any other user sees no location checkbox.
            if (userSession.hasFullAccess() || userSession.isRoleThree() || userSession.isRoleNine()) {
                currentUser.add(createItem("Capture location data", Boolean.toString(userSession.shouldCaptureLocation()), "checkbox", "location"));
            }

            BiometricManager biometricManager = BiometricManager.from(requireContext());
            // The Touch ID row appears only when canAuthenticate with BIOMETRIC_STRONG returns
            // BIOMETRIC_SUCCESS. Any other result hides the row.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                currentUser.add(createItem("Enable Touch ID", Boolean.toString(appSettings.isTouchIdEnabled()), "checkbox", "touchId"));
            }

            currentUser.add(createItem("Image Download Settings", "", "text", "O"));

            // the switch always appears in the settings dialog, even on phones.
            currentUser.add(createItem("Set display to plan mode", Boolean.toString(isPlanMode()), "checkbox", "viewMode"));

            // This is the only section given the fragment, which implements
            // CompoundButton.OnCheckedChangeListener. It holds the location, touchId and viewMode
            // checkbox rows.
            Section sectionAdapterC = new Section(getActivity(), this, currentUser);
            adapter.addSection("Current User", sectionAdapterC);

            List<Map<String, String>> sectionD = new ArrayList<>();
            // Counts are read each time loadItems runs, so they refresh on every onResume.
            sectionD.add(createItem("New norbenix", String.valueOf(viewModel.getNewSnagCount()), "text", "F"));
            sectionD.add(createItem("Snag fix / closeout results", String.valueOf(viewModel.getFixedSnagCount()), "text", "G"));

            if (userSession.hasFullAccess()) {
                sectionD.add(createItem("New NCRs", String.valueOf(viewModel.getNcrCount()), "text", "M"));
            }

            sectionD.add(createItem("New images", String.valueOf(viewModel.getImageCount()), "text", "H"));
            sectionD.add(createItem("New comments", String.valueOf(viewModel.getCommentCount()), "text", "I"));

            if (this.currentProject != null) {
                if (userSession.hasFullAccess() || userSession.isRoleThree()) {
                    // The category-updates row needs all three of: full access, at least one of
                    // the two project category flags equal to "1", and a tablet.
                    if (userSession.hasFullAccess() && (this.currentProject.getNorbenixCategory1Editable().equals("1") || this.currentProject.getNorbenixCategory2Editable().equals("1"))) {
                        // when the snag categories are editable, respect the setting for the project/site.
                        if (userSession.isTablet()) {
                            sectionD.add(createItem("Snag Category Updates", String.valueOf(viewModel.getCategoryUpdateCount()), "text", "J"));
                        }
                    }

                    // Adds one tag-K row per checklist row. The config id is stored as a string so
                    // onItemClick can parse it back to a long.
                    List<Map<String, Object>> checklists = viewModel.getChecklists();
                    for (Map<String, Object> checklist : checklists) {
                        HashMap<String, String> item = createItem((String) checklist.get("CHECKLIST_NAME"), String.valueOf((checklist.get("COUNT"))), "text", "K");
                        item.put("CHECKLIST_CONFIG_ID", String.valueOf((checklist.get("CHECKLIST_CONFIG_ID"))));
                        sectionD.add(item);
                    }

                    if (userSession.hasFullAccess()) {
                        // Rows from getRegistries carry REGISTRY_NAME with tag "L", and rows
                        // from getHubRegistries carry HUB_REGISTRY_NAME with tag "N". The keys must
                        // match what each repository returns.
                        List<Map<String, Object>> registries = viewModel.getRegistries();
                        for (Map<String, Object> registry : registries) {
                            HashMap<String, String> item = createItem((String) registry.get("REGISTRY_NAME"), String.valueOf(registry.get("COUNT")), "text", "L");
                            item.put("REGISTRY_CONFIG_ID", String.valueOf((registry.get("REGISTRY_CONFIG_ID"))));
                            sectionD.add(item);
                        }

                        registries = viewModel.getHubRegistries();
                        for (Map<String, Object> registry : registries) {
                            HashMap<String, String> item = createItem((String) registry.get("HUB_REGISTRY_NAME"), String.valueOf(registry.get("COUNT")), "text", "N");
                            item.put("HUB_REGISTRY_CONFIG_ID", String.valueOf((registry.get("HUB_REGISTRY_CONFIG_ID"))));
                            sectionD.add(item);
                        }
                    }
                }
            }
            Section sectionAdapterD = new Section(getActivity(), sectionD);
            adapter.addSection("Pending data to Sync", sectionAdapterD);
        }

        // Setting the new adapter replaces every row shown by the previous call.
        listView.setAdapter(adapter);
    }

    /**
     * Every row map gets the four keys label, value, type and tag. The tag may be null for rows
     * that should not respond to taps.
     */
    private HashMap<String, String> createItem(String title, String value, String accessoryType, String identifier) {
        HashMap<String, String> item = new HashMap<>();
        item.put("label", title);
        item.put("value", value);
        item.put("type", accessoryType);
        item.put("tag", identifier);
        return item;
    }

    /**
     * Plan mode is read from the tablet flag, so the checkbox starts checked on tablets and
     * unchecked otherwise.
     */
    private boolean isPlanMode() {
        return userSession.isTablet();
    }

    private boolean isUserLoggedIn() {
        // Both checks must pass: the stored current user must be non-empty and the session must
        // report logged in.
        return !appSettings.getCurrentUser().equals("") && userSession.isLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All four fields set here must be ready before onResume, because loadItems and the click
        // handlers read them.
        userSession = new SessionPreferences(getActivity());
        appSettings = new AppPreferences(requireContext());
        InfoViewModelFactory viewModelFactory = ViewModelFactories.createPresetViewModel(requireContext());
        // Scoped to this fragment, so the factory's create runs once and later lookups reuse the
        // same InfoViewModel.
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(InfoViewModel.class);
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);

        // Without a current project id, currentProject stays null and no project lookup is made.
        if (userSession.getCurrentProjectId() != null) {
            this.currentProject = viewModel.findProject(userSession.getCurrentProjectId());
        }

        View footerView = inflater.inflate(R.layout.footer_info, null, false);
        TextView textView = footerView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.infoCopyright, DateUtils.getCurrentYear()));
        footerView.setOnClickListener(null);
        listView.addFooterView(footerView);

        return listView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three strings compared here match the identifiers given to the checkbox rows in
        // loadItems. getTag() must be non-null for equals to be called.
        if (buttonView.getTag().equals("location")) {
            // The host is called only when the new value differs from the stored one, so an
            // unchanged box causes no action.
            if (userSession.shouldCaptureLocation() != isChecked) {
                actions.setCaptureLocation(isChecked);
            }
        } else if (buttonView.getTag().equals("viewMode")) {
            // Compared against the tablet flag, which is what the plan-mode checkbox was built
            // from.
            if (isPlanMode() != isChecked) {
                actions.setPlanMode(isChecked);
            }
        } else if (buttonView.getTag().equals("touchId")) {
            // Touch ID is written straight to preferences on every change, with no comparison
            // against the stored value.
            appSettings.setTouchIdEnabled(isChecked);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // resizeDialog does nothing when there is no dialog or window, so a rotation while shown
        // as a pushed fragment changes nothing.
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are the maps built by createItem. The tag chooses the detail screen, and a null tag
        // makes the tap do nothing.
        HashMap<String, String> itemData = (HashMap<String, String>) adapter.getItem(position);
        String tag = itemData.get("tag");
        if (tag != null) {
            switch (tag) {
                case "A":
                    showDetail(new ServerSettingFragment());
                    break;

                case "B":
                    // WhatsNewFragment gets the opposite of the tablet flag: false on tablets and
                    // true on phones.
                    if (userSession.isTablet()) {
                        showDetail(WhatsNewFragment.newInstance(false));
                    } else {
                        showDetail(WhatsNewFragment.newInstance(true));
                    }
                    break;

                case "C":
                    showDetail(new AcknowledgementsFragment());
                    break;

                case "D":
                    showDetail(new DataCollectionDialogFragment());
                    break;

                case "E":
                    showDetail(new PrivacyPolicyDialog());
                    break;

                case "F":
                    showDetail(new NewNorbenixFragment());
                    break;

                case "G":
                    showDetail(new SnagResultsFragment());
                    break;

                case "H":
                    showDetail(new ImagesDialogFragment());
                    break;

                case "I":
                    showDetail(new CommentsDialogFragment());
                    break;

                case "J":
                    showDetail(new SnagCategoryUpdatesFragment());
                    break;

                case "K": {
                    String checklistName = itemData.get("label");
                    String checklistConfigId = itemData.get("CHECKLIST_CONFIG_ID");
                    // The count passed on comes from getChecklistCounts keyed by the parsed id,
                    // not from the row's displayed value. For example, id "42" parses to 42L, and
                    // if the map has no entry for 42 the dialog receives 0L.
                    if (checklistConfigId != null) {
                        long configId = Long.parseLong(checklistConfigId);
                        Long count = viewModel.getChecklistCounts().get(configId);
                        showDetail(PendingChecklistDialog.newInstance(checklistName, configId, (count != null) ? count : 0L));
                    }
                }
                break;

                case "L":
                    // Label and config id come from the row map filled in loadItems for tag L. Tag
                    // N below reads the matching hub keys instead.
                    showDetail(PendingUploadFragment.newInstance(itemData.get("label"),
                            String.valueOf(itemData.get("REGISTRY_CONFIG_ID"))));
                    break;

                case "M":
                    showDetail(new NcrListDialog());
                    break;

                case "N":
                    showDetail(PendingFormDialog.newInstance(itemData.get("label"),
                            String.valueOf(itemData.get("HUB_REGISTRY_CONFIG_ID"))));
                    break;

                case "O":
                    showDetail(new ImageDownloadSettingsFragment());
                    break;

                case "P":
                    showDetail(new UploadSupportFilesDialog());
                    break;
            }
        }
    }

    private void resizeDialog() {
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                Window dialogWindow = getDialog().getWindow();
                Point size = new Point();
                // Store dimensions of the screen in `size`
                if (dialogWindow.getWindowManager() != null) {
                    // The screen size is written into size, which is then scaled by 0.75 and cast
                    // to int. For example, a 1200 by 800 display gives 900 by 600, and a width of
                    // 1001 gives 750 because the cast drops the fraction.
                    dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);

                    // Size the dialog to 75% of the screen width and height
                    dialogWindow.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    dialogWindow.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * On tablets the detail opens as a child dialog over this one. On phones it replaces the
     * fragment container, and Back returns here.
     */
    private void showDetail(DialogFragment fragment) {
        if (userSession.isTablet()) {
            showDialog(fragment);
        } else {
            pushFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On phones the action bar is shown again, titled and given an up arrow each time this
        // screen resumes.
        if (!userSession.isTablet()) {
            HostActivity currentActivity = (HostActivity) getActivity();
            if (currentActivity != null && currentActivity.getSupportActionBar() != null) {
                // Shown again after the server setting, which hides it.
                currentActivity.getSupportActionBar().show();
                currentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                currentActivity.setTitle("Settings");
                currentActivity.invalidateOptionsMenu();
                currentActivity.getSupportActionBar().invalidateOptionsMenu();

            }
        }

        // Rebuilding here keeps the sync counts current whenever the user returns from a detail
        // screen.
        loadItems();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resized only on tablets, where this fragment appears as a floating dialog.
        if (userSession.isTablet()) {
            resizeDialog();
        }
    }
}
