/*
 * Shows image download settings as a list of map-based rows in a dialog, read from and written
 * back to the host activity, which must implement ImageDownloadSettings. refreshItems builds the
 * rows from the host's current values, with SessionPreferences deciding which content rows appear.
 * The adapter reports each switch change through the listener methods here, and those pass it to
 * the host. Between onResume and onPause, image store updates repost refreshItems so the status
 * row stays current. onCreateView must run before refreshItems, since it sets both settings and
 * recyclerView.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.info.imagedownloadsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.DialogHelper;
import app.imagesettings.ImageDownloadSettings;
import app.imagesettings.ImageDownloadSettingsAdapter;
import app.imagesettings.ImageDownloadSettingsListener;
import app.imagestore.ImageStoreManager;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDownloadSettingsFragment extends DialogFragment implements ImageDownloadSettingsListener {

    /**
     * Host activity, set in onAttach; every getter and setter for the settings goes through it.
     */
    private ImageDownloadSettings actions;
    /**
     * Set only when the inflated layout root is a RecyclerView; refreshItems and the image store
     * listener both depend on that.
     */
    private RecyclerView recyclerView;
    private SessionPreferences settings;
    /**
     * Created once and reused; later refreshes hand it new rows through setItems instead of
     * replacing it.
     */
    private ImageDownloadSettingsAdapter adapter;

    /**
     * Used for both section titles ("header") and the live status line ("status"); the adapter
     * chooses the row view from the "type" value.
     */
    private HashMap<String, Object> createHeaderItem(String label, String type){
        HashMap<String, Object> item = new HashMap<>();
        item.put("label", label);
        item.put("type", type);
        return item;
    }

    /**
     * In refreshItems, label receives the used capacity, sectionType the image store capacity and
     * value the free capacity, next to the two percentages.
     */
    private Map<String, Object> createCapacityItem(int valueAsPercentage, int imageStoreValueAsPercentage, String label, String sectionType, String value){
        HashMap<String, Object> item = new HashMap<>();
        item.put("valueAsPercentage", valueAsPercentage);
        item.put("imageStoreValueAsPercentage", imageStoreValueAsPercentage);
        item.put("label", label);
        item.put("sectionType", sectionType);
        item.put("value", value);
        item.put("type", "sectionCapacity");
        return item;
    }

    /**
     * Create a map item for display in the list view.
     * The "type" entry tells the adapter which kind of view to display
     * @param label String
     * @param sectionType boolean
     * @return Map<String, Object>
     */
    private Map<String, Object> createSectionItem(String label, boolean sectionType){
        HashMap<String, Object> item = new HashMap<>();
        item.put("label", label);
        item.put("sectionType", sectionType);
        item.put("type", "section");
        return item;
    }


    /**
     * Sizes the dialog window to 75% of the display's width and height and centres it. For
     * example, a 1080 x 1920 display gives 0.75f * 1080 = 810 wide and 0.75f * 1920 = 1440 high,
     * truncated to ints. Nothing happens if there is no dialog, window or window manager yet.
     */
    private void adjustDialogSize(){
        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    int shortSide = size.x;
                    int longSide = size.y;
                    int displayHeight = longSide;

                    int displayFactor = 75;
                    float displayFloat = ((float)displayFactor / 100);
                    int newHeight = (int)((double)displayHeight * displayFloat);
                    int newWidth = (int)((double)shortSide * displayFloat);

                    window.setLayout(newWidth,newHeight);
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Like the other on...Changed callbacks except Wi-Fi, this writes the switch state straight to
     * the host and does not rebuild the list.
     */
    @Override
    public void onNcrImagesChanged(boolean isChecked) {
        actions.setNcrImagesEnabled(isChecked);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.image_download_settings));

        if (dialog.getWindow() != null) {
            // Removes the dimming so the screen behind the dialog stays at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onChecklistImagesChanged(boolean isChecked) {
        actions.setChecklistImagesEnabled(isChecked);
    }

    @Override
    public void onOpenItemsOnlyChanged(boolean isChecked) {
        actions.setOpenItemsOnly(isChecked);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without ImageDownloadSettings fails right away, so later calls can use actions
        // without checks.
        if (context instanceof ImageDownloadSettings) {
            actions = (ImageDownloadSettings) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ImageDownloadSettingsActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds every row in display order: download settings, content settings, download mode,
     * device capacity and status. Each switch's checked state comes from the host at the moment of
     * the call.
     */
    public void refreshItems() {
        List<Map<String, Object>> items = new ArrayList<>();

        items.add(createHeaderItem(getString(R.string.download_settings), "header"));
        items.add(createSectionItem(
                getString(R.string.wi_fi_only),
                actions.isWifiOnly()));

        items.add(createHeaderItem(getString(R.string.content_settings), "header"));
        // Checklist and NCR rows require full access or role three, and form images require full
        // access. Wi-Fi, snag, mode and capacity rows always appear.
        if (settings.hasFullAccess() || settings.isRoleThree()) {
            items.add(createSectionItem(
                    getString(R.string.download_checklist_images),
                    actions.isChecklistImagesEnabled()));
        }
        if (settings.hasFullAccess()) {
            items.add(createSectionItem(
                    getString(R.string.download_form_images),
                    actions.isFormImagesEnabled()));
        }
        if (settings.hasFullAccess() || settings.isRoleThree()) {
            items.add(createSectionItem(
                    getString(R.string.download_ncr_images),
                    actions.isNcrImagesEnabled()));
        }

        items.add(createSectionItem(
                getString(R.string.download_snag_images),
                actions.isSnagImagesEnabled()));

        items.add(createHeaderItem(getString(R.string.download_mode), "header"));
        items.add(createSectionItem(
                getString(R.string.my_images_only),
                actions.isMyImagesOnly()));
        items.add(createSectionItem(
                getString(R.string.open_items_only),
                actions.isOpenItemsOnly()));

        items.add(createHeaderItem(getString(R.string.device_capacity), "header"));
        items.add(createCapacityItem(
                actions.getUsedPercentage(),
                actions.getImageStorePercentage(),
                actions.getUsedCapacity(),
                actions.getImageStoreCapacity(),
                actions.getFreeCapacity()
        ));
        items.add(createHeaderItem(getString(R.string.download_status), "header"));
        items.add(createHeaderItem(actions.getDownloadStatus(), "status"));

        // A recycler view with no adapter gets the existing adapter, or a new one built from these
        // items. Once one is attached, the new rows go in through setItems, posted so that they
        // run on the view's UI thread.
        if (recyclerView.getAdapter() == null) {
            if (adapter == null) {
                adapter = new ImageDownloadSettingsAdapter(items, this);
            }
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                }
            });
        }
    }

    @Override
    public void onWifiOnlyChanged(boolean isChecked) {
        // Turning Wi-Fi only off asks first; turning it on is saved at once.
        if (actions.isWifiOnly()) {
            if (!isChecked) {
                // Switching the option off needs confirmation; cancelling restores the list
                DialogHelper.showTwoButtonDialog(
                    getActivity(), "Confirm Action", "Disabling this option will use your data allowance",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                actions.setWifiOnly(false);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                // Rebuilding from the host, which still reports Wi-Fi only as on,
                                // switches the toggle back on.
                                refreshItems();
                                break;
                            }
                        }
                    }, "Confirm", "Cancel");
            }
        } else {
            actions.setWifiOnly(isChecked);
            // Only this branch asks the host to refresh its status after the change.
            actions.refreshStatus();
        }
    }

    @Override
    public void onFormImagesChanged(boolean isChecked) {
        actions.setFormImagesEnabled(isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set the adapter
        View view = inflater.inflate(R.layout.fragment_image_download_settings, container, false);
        // Must be created before refreshItems below, which reads the access checks from it.
        settings = new SessionPreferences(getActivity());

        if (view instanceof RecyclerView) {
            recyclerView = (RecyclerView) view;
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            refreshItems();
        }

        return view;
    }

    @Override
    public void onMyImagesOnlyChanged(boolean isChecked) {
        actions.setMyImagesOnly(isChecked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSnagImagesChanged(boolean isChecked) {
        actions.setSnagImagesEnabled(isChecked);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adjustDialogSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the page is shown its status follows the image store's, which reports from the
        // download's threads.
        ImageStoreManager.getInstance(requireContext()).setListener(status -> recyclerView.post(this::refreshItems));
        // On resume only tablets are resized, but onConfigurationChanged resizes on every device.
        if (settings.isTablet()) {
            adjustDialogSize();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the listener so that store updates stop posting refreshes while the dialog is not
        // in the foreground.
        ImageStoreManager.getInstance(requireContext()).setListener(null);
    }
}
