/*
 * Base dialog for a filterable ListView of records that can also scan QR codes with the camera.
 * Subclasses implement filterItems, which is called with the field's text on every edit and on
 * each resume. Whether a fragment tagged "locationSearchFragmentDialog" of exactly the
 * LocationSearchFragment class is present decides several things: whether the scan button shows,
 * whether the keyboard opens at start, and whether the camera hides when the filter gets focus.
 * Scanning itself is handed to that fragment's startScanner. A pinch on the camera view passes its
 * scale factor to cameraZoom, which this class never assigns, so zoom and camera hiding act only
 * when it is set.
 */
package app.filter2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.database.RegistryDatabase;
import app.belnovio.CameraSource;
import app.locationsearch.LocationSearchFragment;
import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.QrCodeScannerOverlay;

import app.listeners.NavigationView;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public abstract class BaseSnagListFragment extends DialogFragment implements AdapterView.OnItemClickListener,
                                                        TextWatcher,
                                                        View.OnClickListener {
    protected RegistryDatabase snagStore;
    protected ListView listView;
    protected TextView noItemsText;
    protected EditText filterEditText;
    protected SessionPreferences settingsDatabase;
    protected SurfaceView cameraView;
    protected BarcodeDetector barcodeScanner;
    protected QrCodeScannerOverlay scannerOverlay;
    private LinearLayout focusStealer;
    private ScaleGestureDetector scaleDetector;
    protected CameraSource cameraZoom;

    /**
     * Sets the window to 75% of the display in each dimension, centred; it runs on every resume
     * and configuration change and does nothing without a dialog, window or window manager.
     */
    private void resizeDialog() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                Point size = new Point();
                if (window.getWindowManager() == null) {
                    return;
                }
                // Store dimensions of the screen in width/height variables.
                window.getWindowManager().getDefaultDisplay().getSize(size);
                int width = (int) (size.x * 0.75);
                int height = (int) (size.y * 0.75);
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Receives the field's full text, which may be empty, on every edit and on each resume.
     */
    protected abstract void filterItems(String filterChar);

    protected String getFilterText() {
        return filterEditText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_snag_list, container, false);
        filterEditText = rootView.findViewById(R.id.add_snag_list_filter);
        filterEditText.addTextChangedListener(this);
        filterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
                    return true;
                }
                return false;
            }
        });
        // When the filter field gains focus during a location search, the camera preview and
        // overlay are hidden so the list can be seen while typing.
        filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (getFragmentManager() != null) {
                        Fragment f = getFragmentManager().findFragmentByTag("locationSearchFragmentDialog");
                        // equals on the class needs an exact match, so a subclass of
                        // LocationSearchFragment does not count.
                        if (f != null && f.getClass().equals(LocationSearchFragment.class)) {
                            if (cameraZoom != null) {
                                cameraView.setVisibility(View.GONE);
                                scannerOverlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        listView = rootView.findViewById(R.id.add_snag_list_listview);
        listView.setOnItemClickListener(this);

        noItemsText = rootView.findViewById(R.id.fragment_filtering_list_no_norbenix_message);
        focusStealer = rootView.findViewById(R.id.focusstealer);

        snagStore = new RegistryDatabase(getActivity());
        settingsDatabase = new SessionPreferences(getActivity());

        Button addSnagButton = rootView.findViewById(R.id.add_snag_button);
        addSnagButton.setOnClickListener(this);

        Button addNewFormButton = rootView.findViewById(R.id.add_new_form_button);
        addNewFormButton.setOnClickListener(this);

        Button scanQRCodeButton = rootView.findViewById(R.id.scan_qr_code_button);
        scanQRCodeButton.setOnClickListener(this);

        cameraView = rootView.findViewById(R.id.camera_view);
        scannerOverlay = rootView.findViewById(R.id.qr_Code_Scanner_Overlay);

        // Both add buttons start hidden here, so their onClick branches act only once something
        // makes them visible.
        addSnagButton.setVisibility(View.GONE);
        addNewFormButton.setVisibility(View.GONE);

        // If the fragment manager is null, the scan button keeps the visibility set in the layout.
        if (getFragmentManager() != null) {
            Fragment f = getFragmentManager().findFragmentByTag("locationSearchFragmentDialog");
            if (f != null && f.getClass().equals(LocationSearchFragment.class)) {
                scanQRCodeButton.setVisibility(View.VISIBLE);
                // Opens the keyboard and focuses the field so a location can be typed straight
                // away.
                KeyboardUtils.showKeyboard(requireContext());
                filterEditText.requestFocus();
            } else { //QR Scan button is only visible within the locationSearchFragment.
                scanQRCodeButton.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each add button dismisses the dialog first and then asks the host activity to navigate;
        // a host that is not a NavigationView makes this throw ClassCastException.
        if (v.getId() == R.id.add_snag_button) {
            dismiss();
            if (getActivity() instanceof NavigationView) {
                ((NavigationView) getActivity()).showAddSnag();
            } else {
                throw new ClassCastException(requireActivity().toString()
                        + " must implement MainActivityActions");
            }
        } else if (v.getId() == R.id.add_new_form_button) {
            dismiss();
            if (getActivity() instanceof NavigationView) {
                ((NavigationView) getActivity()).showAddNewForm();
            } else {
                throw new ClassCastException(requireActivity().toString()
                        + " must implement MainActivityActions");
            }
        } else if (v.getId() == R.id.scan_qr_code_button) {
            // Moving focus to focusStealer takes it off the filter field, so a later tap on the
            // field counts as gaining focus again and hides the camera.
            KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
            focusStealer.requestFocus();
            cameraView.setVisibility(View.VISIBLE);
            scannerOverlay.setVisibility(View.VISIBLE);
            // With camera permission, scanning starts through the location search fragment;
            // without it, permission is requested with request code 2 and no scanner is started on
            // this tap.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (getFragmentManager() != null) {
                    Fragment f = getFragmentManager().findFragmentByTag("locationSearchFragmentDialog");
                    if (f != null && f.getClass().equals(LocationSearchFragment.class)) {
                        ((LocationSearchFragment) f).startScanner();
                    }
                }
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 2);
            }
            // Each tap on the scan button makes a new detector and touch listener, replacing the
            // ones from any earlier tap.
            scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
            cameraView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the camera view goes to the scale detector, and its result is
                    // returned as the handled flag.
                    return scaleDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence filterChar, int arg1, int arg2, int arg3) {
        filterItems(filterChar.toString());
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the filter again on resume so the list matches the field's current text.
        filterItems(filterEditText.getText().toString());
        if (getFragmentManager() != null) {
            Fragment f = getFragmentManager().findFragmentByTag("locationSearchFragmentDialog");
            // The negated check means focusStealer takes focus only when a fragment with that tag
            // exists and is not a LocationSearchFragment; when no fragment has the tag, focus is
            // left alone.
            if (f != null && !f.getClass().equals(LocationSearchFragment.class)) {
                focusStealer.requestFocus();
            }
        }
        // Runs on every resume, so the 75% size is applied whenever the dialog comes back.
        resizeDialog();
    }

    /**
     * onScale returns false, so the detector keeps its starting span for the whole gesture and the
     * factor read in onScaleEnd covers it all; spreading fingers from 200 to 300 pixels gives
     * about 1.5.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on with the pinch gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraZoom != null) {
                cameraZoom.zoom(detector.getScaleFactor());
            }
        }
    }
}
