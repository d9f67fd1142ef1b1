/*
 * Sends query text to the view model for either locations or norbenix, 800 ms after typing pauses,
 * on a background executor; which one depends on the toggle whose label is kept in selectedTab and
 * saved to preferences. Results return on the UI thread into one RecyclerView, which swaps between
 * a LocationSearchAdapter and a SnagListAdapter as the tab changes. loadData, also run off the UI
 * thread when the view is created, fills the count, checklist and floor-plan maps those adapters
 * read. The QR path shows a camera preview and feeds frames to a barcode detector. It parses the
 * first code as a property list and, after a two-second delay, hands the resulting location to the
 * host and closes.
 */
package app.locationsearch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist2.Snag;

import model2.DrawingPlan;
import model2.Project;
import model2.SnagLocation;

import app.concurrent.AppExecutors;
import app.belnovio.CameraSource;
import app.injection.ViewModelFactories;
import app.listeners.EditView;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.QrCodeScannerOverlay;

/**
 * Search dialog with two result modes (locations and norbenix), chosen by a toggle group, plus a QR
 * scanner that turns a scanned code into a location. The host activity must implement EditView,
 * which receives the selected location.
 */
public class LocationSearchFragment2 extends DialogFragment implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    private static final String TAG = LocationSearchFragment2.class.getSimpleName();
    private CoordinatorLayout searchLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private SearchView searchView;
    private Button cancelButton;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Holds the label text of the checked toggle button. Search, hint and toggle logic compare it
     * with the locations and norbenix strings, so the button labels must equal those strings.
     */
    private String selectedTab;

    private SessionPreferences userSettings;

    /**
     * Set once a scanned location has been delivered, so any later delayed check in processQrCode
     * does nothing.
     */
    private boolean codeScanned;
    protected SurfaceView cameraView;
    protected BarcodeDetector barcodeDetector;
    protected CameraSource cameraSource;

    private ScaleGestureDetector scaleDetector;

    protected QrCodeScannerOverlay qrOverlay;
    /**
     * Reassigned by initCameraScanner and by every setOverlayColor call. After a detection it is
     * the main-looper handler that processQrCode posts its delayed check to.
     */
    private Handler handler;
    /**
     * Null means the next detection may beep. setOverlayColor clears it again when the overlay
     * turns red.
     */
    private MediaPlayer mediaPlayer;
    private SparseArray<Barcode> barcodes;
    /**
     * Last location built from a QR code, read by the delayed check in processQrCode.
     */
    private SnagLocation location;

    private List<SnagLocation> locations;
    private Map <Long, DrawingPlan> locationImages;

    private EditView actions;

    private Map<String, Snag> norbenixByKey;
    private List<model2.Snag> norbenix;
    private Map<Long, Integer> snagCounts;
    private Map<Long, Integer> locationCounts;
    private String projectId;

    private RecyclerView resultsList;

    private LocationSearchAdapter locationAdapter;
    private SnagListAdapter snagAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the debounced
     * search, and searchRunnable is kept so a newer keystroke can cancel it.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;

    private SnagViewModel viewModel;

    private boolean fullScreen;

    private void showProgress() {
        // The null check covers calls made before onCreateView has found the bar.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets every collection to an empty one first, so adapters built before the queries finish see
     * empty maps rather than null. With a project id, it loads the checklist map for the current
     * plan. It also loads two count maps, all items and open items, filtered by the saved status,
     * subcontractor, package, category and date settings, plus the floor plans.
     */
    private void loadData() {
        norbenixByKey = new HashMap<>();
        locationCounts = new HashMap<>();
        snagCounts = new HashMap<>();
        norbenix = new ArrayList<>();
        locations = new ArrayList<>();
        locationImages = new HashMap<>();

        if (projectId != null) {
            Project project = viewModel.loadProject(projectId);
            norbenixByKey = viewModel.loadChecklists(projectId, userSettings.getCurrentPlanId(), null);

            // Both bounds come from the saved min and max day settings and feed both count queries
            // below, so the two maps cover the same window.
            Date fromDate = DateUtils.parseStartDate(userSettings.getMinDays());
            Date toDate = DateUtils.parseEndDate(userSettings.getMaxDays());
            locationCounts = viewModel.countNorbenix(projectId, null, null, null, null,
                null, userSettings.getSelectedStatus(),
                userSettings.getSelectedSubcontractor(), userSettings.getSelectedPackage(),
                userSettings.getSelectedCategory(), true, false,
                fromDate, toDate, userSettings.isRoleNine(),
                userSettings.isClientItems(), userSettings.getSelectedCategory2(), null, project.getUserRole(), true);

            snagCounts = viewModel.countOpenNorbenix(projectId, null, null, null, null,
                null, userSettings.getSelectedStatus(),
                userSettings.getSelectedSubcontractor(), userSettings.getSelectedPackage(),
                userSettings.getSelectedCategory(), true, false,
                fromDate, toDate, userSettings.isRoleNine(),
                userSettings.isClientItems(), userSettings.getSelectedCategory2(), null, project.getUserRole(), true);

            locationImages = viewModel.loadFloorPlans(projectId);
        }
    }

    /**
     * Only the QR action is handled; any other item reports unhandled.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_scan_qr_code) {
            startScanner();
            return true;
        }
        return false;
    }

    /**
     * Both arguments are read back in onCreate. A null projectId means no data is loaded and no
     * search runs.
     */
    public static LocationSearchFragment2 newInstance(boolean isFullScreen, String projectId) {
        Bundle args = new Bundle();
        args.putBoolean("isFullScreen", isFullScreen);
        args.putString("projectId", projectId);
        LocationSearchFragment2 fragment = new LocationSearchFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects the code text to be a property-list dictionary with projectId and loc1 to loc4
     * entries, which the view model turns into a location. A parse error or absent key throws
     * inside the try and is printed, leaving location unchanged. The decision waits two seconds:
     * if nothing was delivered yet, a non-null location goes to the host and the dialog closes;
     * otherwise the overlay turns red.
     */
    private void processQrCode(String content) {
        try {
            com.dd.plist.NSDictionary jobject = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));

            String qrCodeProjectId = jobject.objectForKey("projectId").toString();
            String loc1 = jobject.objectForKey("loc1").toString();
            String loc2 = jobject.objectForKey("loc2").toString();
            String loc3 = jobject.objectForKey("loc3").toString();
            String loc4 = jobject.objectForKey("loc4").toString();
            location = viewModel.createSnag(qrCodeProjectId, loc1, loc2, loc3, loc4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Several detections can each schedule this check; the flag lets only the first
                // one with a location deliver it and dismiss.
                if (!codeScanned) {
                    if (location != null) {
                        codeScanned = true;
                        qrOverlay.setVisibility(View.GONE);

                        actions.onLocationSelected(location);
                        dismiss();
                    } else {
                        setOverlayColor(Color.RED);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Shows the preview and overlay, then initialises the scanner only if camera permission is
     * already granted. Otherwise it asks the activity for the permission with request code 2 and
     * starts nothing here. The scanner is initialised on the fragment found under the tag
     * "locationSearchFragmentDialog", so the dialog must be shown with that tag for the camera to
     * start.
     */
    private void startScanner() {
        searchLayout.requestFocus();
        cameraView.setVisibility(View.VISIBLE);
        qrOverlay.setVisibility(View.VISIBLE);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (getParentFragmentManager() != null) {
                Fragment fragment = getParentFragmentManager().findFragmentByTag("locationSearchFragmentDialog");
                if (fragment != null && fragment.getClass().equals(LocationSearchFragment2.class)) {
                    ((LocationSearchFragment2)fragment).initCameraScanner();
                }
            }
        } else {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        }

        scaleDetector = new ScaleGestureDetector(getActivity(), new PinchZoomListener());
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Maps the saved label back to a button id; a value matching neither string leaves the group
     * as it was laid out.
     */
    private void selectToggleButton() {
        if (getString(R.string.locations).equals(selectedTab)) {
            toggleGroup.check(R.id.btn_locations);
        } else if (getString(R.string.norbenix).equals(selectedTab)) {
            toggleGroup.check(R.id.btn_norbenix);
        }
    }

    /**
     * Sizes a floating dialog to three quarters of the display each way and centres it; for
     * example, a 1080 by 1920 screen gives an 810 by 1440 window.
     */
    private void sizeDialogWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() != null) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);

                    window.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                    window.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    private void updateQueryHint() {
        if (getString(R.string.locations).equals(selectedTab)) {
            searchView.setQueryHint(getString(R.string.search_for_locations));
        } else if (getString(R.string.norbenix).equals(selectedTab)) {
            searchView.setQueryHint(getString(R.string.search_for_snag));
        }
    }

    /**
     * If starting the preview throws IOException, the source is released and nulled so later stop
     * and resume calls skip it. The barcode processor below is installed either way, and each call
     * installs a new one.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                cameraSource.start(cameraView.getHolder());
            } catch (IOException ie) {
                cameraSource.release();
                cameraSource = null;
            }
        }

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first detected code is used. The overlay turns green and the beep plays
                // before parsing, so a code that fails to parse shows green until the delayed
                // check turns it red.
                barcodes = detections.getDetectedItems();

                if (barcodes.size() != 0) {
                    setOverlayColor(Color.GREEN);
                    String code = barcodes.valueAt(0).rawValue;
                    playBeep();
                    processQrCode(code);
                }
            }
            @Override
            public void release() {

            }
        });

    }

    /**
     * A null or empty query loads nothing, so the previous results stay in the list. Other text is
     * queried on the background executor, and the list refreshes on the UI thread, skipped if the
     * fragment no longer has an activity.
     */
    private void loadLocations(final String query) {

        if (projectId != null) {

            if (query != null && query.length() > 0) {
                showProgress();
            }

            AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (query != null && query.length() > 0) {
                        locations = viewModel.loadJobs(projectId, query);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CrashReporter.logEvent(TAG, "updateLocationsUI: runOnUiThread = " + locations.size());
                                    updateLocationsUI();
                                    hideProgress();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts to the main looper, so the overlay is always redrawn on the UI thread whatever thread
     * calls this. Red also clears mediaPlayer so the next detection can beep again.
     */
    private void setOverlayColor(final int color) {
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (color == Color.GREEN) {
                    qrOverlay.setQrOverlayPaintColor(Color.GREEN);
                } else {
                    qrOverlay.setQrOverlayPaintColor(Color.RED);
                    mediaPlayer = null;
                }
                qrOverlay.invalidate();
            }
        });
    }

    /**
     * Same flow as loadLocations, but fills norbenix and refreshes through updateNorbenixUI.
     */
    private void loadNorbenix(final String query) {

        if (projectId != null) {

            if (query != null && query.length() > 0) {
                showProgress();
            }

            AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (query != null && query.length() > 0) {
                        norbenix = viewModel.loadNorbenix(projectId, query);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CrashReporter.logEvent(TAG, "updateNorbenixUI: runOnUiThread = " + norbenix.size());
                                    updateNorbenixUI();
                                    hideProgress();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears any progress left from an earlier query, then routes to the loader for the selected
     * tab; a tab value matching neither string searches nothing.
     */
    private void search(String query) {
        hideProgress();
        if (getString(R.string.locations).equals(selectedTab)) {
            loadLocations(query);
        }  else if (getString(R.string.norbenix).equals(selectedTab)) {
            loadNorbenix(query);
        }
    }

    /**
     * Beeps with the default notification sound and vibrates for 400 ms, but only while
     * mediaPlayer is null. The player releases itself when done, yet the field stays set, so later
     * detections are silent until setOverlayColor(RED) clears it. Setup errors are printed and
     * skipped.
     */
    private void playBeep() {
        if (mediaPlayer == null) {
            Uri notificationSound  = Settings.System.DEFAULT_NOTIFICATION_URI;
            mediaPlayer = new MediaPlayer();
            if (!mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.setDataSource(requireContext(), notificationSound);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                    if (requireActivity().getSystemService(Context.VIBRATOR_SERVICE) != null) {
                        Vibrator vib = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vib.vibrate(400);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * A new adapter is built when none exists or the list is showing snag results; it takes the
     * floor-plan map held at that moment. Otherwise the existing adapter takes the new list and
     * the view jumps back to the top.
     */
    private void updateLocationsUI() {
        if (locationAdapter == null ||
                (resultsList.getAdapter() != null && SnagListAdapter.class.equals(resultsList.getAdapter().getClass()))) {
            locationAdapter = new LocationSearchAdapter(getActivity(), actions, locations, locationImages);

            resultsList.setAdapter(locationAdapter);
        } else {
            locationAdapter.updateItems(locations);
            resultsList.scrollToPosition(0);
        }
    }

    /**
     * Mirrors updateLocationsUI for norbenix. A new snag adapter is given the checklist and count
     * maps from loadData plus the full-access flag.
     */
    private void updateNorbenixUI() {
        if (snagAdapter == null ||
                (resultsList.getAdapter() != null && LocationSearchAdapter.class.equals(resultsList.getAdapter().getClass()))) {

            snagAdapter = new SnagListAdapter(getActivity(), actions, norbenix,
                    norbenixByKey, locationCounts, snagCounts, userSettings.hasFullAccess());
            resultsList.setAdapter(snagAdapter);
        } else {
            snagAdapter.setNorbenix(norbenix);
            resultsList.scrollToPosition(0);
        }
    }

    /**
     * Builds the barcode detector and camera source with a 1600 by 1024 preview at 15 fps, using
     * continuous focus when the device has autofocus. If the detector is not operational, it only
     * warns about low storage and returns without a camera source. The preview starts when the
     * surface is created and stops when it is destroyed.
     */
    @SuppressLint({"InlinedApi"})
    public void initCameraScanner() {
        FragmentActivity context = getActivity();
        handler = new Handler();

        barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(0).build();

        if (!barcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver returns the current sticky intent, so a
            // non-null result means the device is in the low-storage state.
            boolean hasLowStorage = requireActivity().registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(requireContext(), R.string.low_qr_code_library_storage, Toast.LENGTH_LONG).show();
            }
            return;
        }

        CameraSource.CameraSourceBuilder cameraBuilder = new CameraSource
                .CameraSourceBuilder(context, barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f);


        PackageManager pm = requireActivity().getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            cameraBuilder = cameraBuilder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            Toast.makeText(context, "Wait for AutoFocus or Pinch/Stretch to zoom", Toast.LENGTH_SHORT).show();
        }  else {
            Toast.makeText(context, "Pinch/Stretch to zoom", Toast.LENGTH_SHORT).show();
        }

        cameraSource = cameraBuilder.build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                startCameraSource();
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the dimming behind the dialog and its title bar.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.search);
        if (dialog.getWindow()!= null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public void hideCamera() {
        cameraView.setVisibility(View.GONE);
        qrOverlay.setVisibility(View.GONE);
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /**
     * If the user unchecks the only checked button, it is checked again, so one tab always stays
     * selected. On a check, the button's label becomes the tab and is saved to preferences, and
     * the current query reruns for that tab.
     */
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        MaterialButton button = toggleGroup.findViewById(checkedId);
        if (group.getCheckedButtonId() == View.NO_ID) {
            group.check(checkedId);
        }
        if (isChecked) {
            selectedTab = button.getText().toString();
            userSettings.setSelectedSearchType(selectedTab);

            updateQueryHint();

            String query = searchView.getQuery().toString();
            search(query);
        }
    }

    /**
     * onScale returns false, so the detector keeps measuring from the start of the pinch.
     * onScaleEnd then applies the whole gesture once; for example, fingers spreading from 100 to
     * 200 pixels apart give a factor of 2.0.
     */
    private class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails at attach time with ClassCastException rather than on the first selection.
        if (context instanceof EditView) {
            actions = (EditView) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement LocationSearchActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the full-screen style to
        // apply.
        if(getArguments() != null) {
            fullScreen = getArguments().getBoolean("isFullScreen");
            projectId = getArguments().getString("projectId");
        }

        if (fullScreen) {
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // The view model and preferences are created before loadData starts, because it reads
        // both.
        SnagViewModelFactory factory = ViewModelFactories.createSnagViewModel(getActivity());
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);

        userSettings = new SessionPreferences(requireContext());

        // Reset so a recreated view can deliver a new scan.
        codeScanned = false;
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        searchLayout = rootView.findViewById(R.id.search);
        toolbar = rootView.findViewById(R.id.toolbar);
        progressBar = rootView.findViewById(R.id.progressBar);
        searchView = rootView.findViewById(R.id.searchView);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        toggleGroup = rootView.findViewById(R.id.toggleGroup_search);
        cameraView = rootView.findViewById(R.id.camera_view);
        qrOverlay = rootView.findViewById(R.id.qr_Code_Scanner_Overlay);

        resultsList = rootView.findViewById(R.id.rv_search);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard hides as soon as the user starts dragging the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(requireContext(), searchView);
                }
            }
        });
        // The list stays hidden until the query has text.
        resultsList.setVisibility(View.INVISIBLE);

        searchLayout.requestFocus();

        if (fullScreen) {
            if (getDialog() != null) {
                if( getDialog().getWindow() != null) {
                    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
            }
        } else {
            // Only full-screen mode keeps the back arrow; the floating dialog has no navigation
            // icon.
            toolbar.setNavigationIcon(null);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.menu_search_fragment);

        // While the search field has focus, the cancel button and tab toggle replace the toolbar,
        // and the hint names the selected tab.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    toolbar.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    toggleGroup.setVisibility(View.VISIBLE);

                    updateQueryHint();
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    searchView.setQueryHint(getString(R.string.search_for));

                    cancelButton.setVisibility(View.GONE);
                    toggleGroup.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Empty text hides the list and spinner instead of searching.
                if (newText == null || newText.length() == 0) {
                    resultsList.setVisibility(View.INVISIBLE);
                    hideProgress();
                } else {
                    // Debounce: the search runs 800 ms after the last change
                    searchHandler.removeCallbacks(searchRunnable);
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            search(newText);
                        }
                    };

                    resultsList.setVisibility(View.VISIBLE);

                    searchHandler.postDelayed(searchRunnable, 800);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardUtils.hideKeyboard(requireContext(), searchView);
                return true;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                resultsList.setVisibility(View.INVISIBLE);
            }
        });

        // The listener is added after the saved tab is checked, so restoring the tab does not
        // start a search.
        selectedTab = userSettings.getSelectedSearchType();
        selectToggleButton();
        toggleGroup.addOnButtonCheckedListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The source is nulled along with the view, so onResume will not restart it.
        if (cameraView != null) {
            if (cameraSource != null) {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only shows a toast; clicks on the dialog's own toolbar menu go through handleMenuItem.
        if (item.getItemId() == R.id.action_scan_qr_code) {
            Toast.makeText(getContext(), "Scan QR code", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraView != null) {

            // Stops the preview while paused but keeps the source, so onResume can start it again.
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!fullScreen) {
            sizeDialogWindow();
        }
        // A visible preview is stopped and restarted through startCameraSource, which also
        // installs a new barcode processor.
        if (cameraView.getVisibility() == View.VISIBLE && cameraSource != null) {
            cameraSource.stop();
            startCameraSource();
        }
    }

    @Override
    public void onResume() {
        // The source is null before scanning has begun and after onDestroyView, so resuming then
        // starts nothing.
        if (cameraSource != null) {
            startCameraSource();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here because the dialog window exists by onStart, and again on configuration
        // changes.
        if (!fullScreen) {
            sizeDialogWindow();
        }
    }
}
