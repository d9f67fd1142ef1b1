/*
 * Runs a search dialog that finds a location either by typed text or by scanning a barcode with
 * the camera. Typed text goes to filterItems, which queries the current project and fills the
 * list. Picking a row or completing a successful scan hands the location to the host's EditView
 * callback and dismisses the dialog. Scanning needs startScanner to run first, building the
 * detector and camera source; startDecoding then starts the camera and attaches a processor that
 * beeps, turns the overlay green and resolves the payload after two seconds. The camera is
 * released on pause, restarted on resume or rotation, and stopped on destroy.
 */
package app.locationsearch;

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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.filter2.BaseSnagListFragment;
import app.belnovio.CameraSource;
import app.listeners.EditView;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.barcode.Barcode;
import app.util.KeyboardUtils;
import com.google.android.gms.vision.Detector;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;

public class LocationSearchFragment extends BaseSnagListFragment {

    /**
     * onItemClick indexes this list by row position, so it must be the list behind the current
     * adapter.
     */
    private List<SnagLocation> results;
    private EditView callback;

    private SparseArray<Barcode> barcodeResults;
    /**
     * Set once a scan resolves to a location, so later delayed checks neither report again nor
     * dismiss a second time.
     */
    private boolean found;
    /**
     * setOverlayColor replaces this with a main-looper handler, and receiveDetections calls it
     * before handleQrPayload posts its delayed check.
     */
    private Handler handler;
    /**
     * While this is non-null, playBeep does nothing; clearing it on a red overlay allows one more
     * beep.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds the last location resolved from a scanned payload, which the delayed check in
     * handleQrPayload reads.
     */
    private SnagLocation selectedLocation;


    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.search);
        if(dialog.getWindow() != null){
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the search dialog undimmed.
            dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EditView; otherwise attaching fails with a ClassCastException.
        if (context instanceof EditView) {
            this.callback = (EditView) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement LocationSearchActions");
        }
    }

    @Override
    public void onResume() {
        // When the host reports it cannot add Norbenix, it is asked to show the "Add Norbenix"
        // action.
        if(!this.callback.canAddNorbenix()) {
            this.callback.showAction("Add Norbenix");
        }
        // A camera source exists only after startScanner, so decoding resumes only when scanning
        // was set up.
        if(this.cameraZoom != null){
            startDecoding();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is resized only when the host can add Norbenix.
        if(this.callback.canAddNorbenix()) {
            resizeDialog();
        }
    }


    @Override
    protected void filterItems(String filterText){

        // Null or empty text clears the list instead of searching.
        if(filterText!=null && !filterText.equals("")){

            String projectId = settingsDatabase.getCurrentProjectId();
            // Results are limited to the project currently selected in settings.
            this.results = snagStore.searchLocations(projectId, filterText);

            // A fresh adapter for each search keeps row positions matched to this.results.
            LocationListAdapter adapter = new LocationListAdapter(getActivity(), this.results);
            listView.setAdapter(adapter);
        }else {
            listView.setAdapter(null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);
        // Resetting found lets a newly created view accept a scan result again.
        found = false;
        filterEditText.setHint(getString(R.string.search_for));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and dropping the source makes onResume and startDecoding treat the camera as
        // gone; onPause, by contrast, only releases it.
        if(cameraView != null && cameraZoom != null){
            this.cameraZoom.stop();
            this.cameraZoom = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(cameraView != null && cameraZoom != null){
            this.cameraZoom.release();
        }
    }


    @SuppressLint("InlinedApi")
    public void startScanner() {

        final FragmentActivity activity = getActivity();
        // This handler is bound to the calling thread's looper and serves handleQrPayload until
        // setOverlayColor replaces it.
        handler = new Handler();

        BarcodeDetector.Builder barcodeDetectorBuilder = new BarcodeDetector.Builder(activity);
        this.barcodeScanner = barcodeDetectorBuilder.setBarcodeFormats(0).build();

        // When the detector is not operational, no camera is set up. Passing registerReceiver a
        // null receiver returns the sticky ACTION_DEVICE_STORAGE_LOW broadcast if one is present,
        // and only then is the user told.
        if (!this.barcodeScanner.isOperational()) {

            boolean hasLowStorage = false;
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            if (requireActivity().registerReceiver(null, lowStorageFilter) != null) {
                hasLowStorage = true;
            }
            if (hasLowStorage) {
                Toast.makeText(requireContext(), R.string.low_qr_code_library_storage, Toast.LENGTH_LONG).show();
            }

        }else{

            // Requests a 1600×1024 preview at 15 frames per second.
            CameraSource.CameraSourceBuilder cameraSourceBuilder = new CameraSource.CameraSourceBuilder(activity, this.barcodeScanner).setFacing(0)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f);

            // make sure that auto focus is an available option
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                cameraSourceBuilder = cameraSourceBuilder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                Toast.makeText(activity, "Wait for AutoFocus or Pinch/Stretch to zoom", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, "Pinch/Stretch to zoom", Toast.LENGTH_SHORT).show();
            }

            cameraZoom = cameraSourceBuilder.build();
            // Camera start waits for the preview surface: decoding begins when the surface is
            // created, and the camera is released when the surface is destroyed.
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    startDecoding();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (cameraZoom != null) {
                        cameraZoom.release();
                    }
                }

            });
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
        // When the preview is showing, the camera is released and started again on the current
        // surface.
        if(cameraView.getVisibility() == View.VISIBLE && cameraZoom != null){
            cameraZoom.release();
            startDecoding();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
        // The position indexes this.results, the list the current adapter was built from.
        SnagLocation result = results.get(position);
        this.callback.onLocationSelected(result);
        dismiss();
    }


    /**
     * Centres the window at 75% of the display in each direction; for example, a 1080×1920 display
     * gives 810×1440.
     */
    private void resizeDialog() {
        if (getDialog() == null) {
            return;
        }
        android.view.Window window = getDialog().getWindow();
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

    private void playBeep(){

        // The sound plays only when no player is held, using the default notification sound with a
        // 400 ms vibration.
        if(this.mediaPlayer == null) {
            Uri defaultRingtone = Settings.System.DEFAULT_NOTIFICATION_URI;
            this.mediaPlayer = new MediaPlayer();

            if (!this.mediaPlayer.isPlaying()) {
                try {
                    this.mediaPlayer.setDataSource(requireContext(), defaultRingtone);
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    this.mediaPlayer.prepare();
                    // The completion listener releases the player once the sound ends.
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    this.mediaPlayer.start();

                    // Vibration is skipped when no vibrator service is returned.
                    if (requireActivity().getSystemService(Context.VIBRATOR_SERVICE) != null) {
                        Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleQrPayload(String value){

        try {
        // The barcode text is parsed as a property list whose root must be a dictionary holding
        // projectId and loc1 to loc4. A missing key or a root of another type throws, which is
        // only logged and leaves selectedLocation as it was.
        InputStream stream = new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
            Object jsonValue = PropertyListParser.parse(stream);
            NSDictionary snagMasterJson = (NSDictionary) jsonValue;

            String projectId = snagMasterJson.get("projectId").toString();

            String loc1 = snagMasterJson.get("loc1").toString();
            String loc2 = snagMasterJson.get("loc2").toString();
            String loc3 = snagMasterJson.get("loc3").toString();
            String loc4 = snagMasterJson.get("loc4").toString();

            // The project id and the four location levels together pick one location, and the
            // lookup may return null.
            this.selectedLocation = snagStore.findLookupLocationItem(projectId, loc1, loc2, loc3, loc4);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is judged two seconds later on the handler's thread. A location hides the
        // overlay, goes to the host and closes the dialog; no location turns the overlay red.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!found) {
                    if (selectedLocation != null) {
                        found = true;
                        scannerOverlay.setVisibility(View.GONE);
                        callback.onLocationSelected(selectedLocation);
                        dismiss();
                    } else {
                        setOverlayColor(Color.RED);
                    }
                }
            }
        }, 2000);
    }

    private void startDecoding(){

        // If starting the camera on the surface throws IOException, the source is stopped and
        // dropped so later calls skip it.
        if(this.cameraZoom != null){
            try {
                this.cameraZoom.start(this.cameraView.getHolder());
            } catch (IOException ie) {
                this.cameraZoom.stop();
                this.cameraZoom = null;
            }
        }

        // barcodeScanner must already exist from startScanner. Each call installs a new processor
        // in place of the previous one.
        this.barcodeScanner.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detectorResult) {

                barcodeResults = detectorResult.getDetectedItems();
                // Only the first barcode of a batch is used. Each batch containing a barcode turns
                // the overlay green and schedules another delayed check, and it beeps only when
                // playBeep has no player held.
                if (barcodeResults.size() != 0) {

                    setOverlayColor(Color.GREEN);
                    String value = barcodeResults.valueAt(0).rawValue;
                    playBeep();
                    handleQrPayload(value);
                }
            }

            @Override
            public void release() { }
        });
    }


    private void setOverlayColor(int color) {

        // Posting to the main looper lets callers on any thread change the overlay on the UI
        // thread. The new handler also becomes the one handleQrPayload posts to.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Any colour other than green paints the overlay red.
                if (color == Color.GREEN) {
                    // barcode found
                    scannerOverlay.setQrOverlayPaintColor(Color.GREEN);
                } else {
                    scannerOverlay.setQrOverlayPaintColor(Color.RED);
                    // Clearing the player lets the next detection beep again.
                    mediaPlayer = null;
                }
                scannerOverlay.invalidate();
            }

        });
    }

}
