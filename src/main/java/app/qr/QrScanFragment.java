package app.qr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.Detector;
import app.belnovio.CameraSource;
import app.listeners.SwitchView;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.barcode.Barcode;

import compat.ColorUtils;

import java.io.IOException;

import androidx.core.app.ActivityCompat;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.QrCodeScannerOverlay;

/**
 * QR scan - fragment
 */
public class QrScanFragment extends DialogFragment {

  private SwitchView scanActions;

  private MediaPlayer beepPlayer;
  private Handler handler;

  private CameraSource cameraSource;

  private BarcodeDetector barcodeScanner;

  private SurfaceView cameraView;

  private ScaleGestureDetector scaleDetector;

  private QrCodeScannerOverlay qrOverlay;

  // set once a scanned code has been handed to the activity
  private boolean resultFound;

  private SparseArray<Barcode> scannedCodes;

  /**
   * play confirmation and vibrate
   */
  private void playAlertAndVibrate() {
    // The player is built only while the field is null. The completion listener releases the
    // player but leaves the field set, so later detections stay silent until the red branch of
    // setOverlayColor clears it.
    if (beepPlayer == null) {
      Uri notification = Settings.System.DEFAULT_NOTIFICATION_URI;
      beepPlayer = new MediaPlayer();

      if (!beepPlayer.isPlaying()) {
        try {
          beepPlayer.setDataSource(requireContext(), notification);
          beepPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
          beepPlayer.prepare();
          beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
              mp.release();
            }
          });
          beepPlayer.start();
          // The vibrator is used only when the system returns one. It buzzes for 400 ms.
          if (requireActivity().getSystemService(Context.VIBRATOR_SERVICE) != null) {
            ((Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(400);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void showResultAfterDelay(final String code) {
    // Every detection frame that sees a code posts one of these, so several may be queued. The
    // 2000 ms delay leaves time to see the green overlay and hear the beep. resultFound makes sure
    // only the first runnable that gets a non-null code hands it on.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!resultFound) {
          // hand the code on if we have a valid one
          if (code != null) {
            resultFound = true;
            qrOverlay.setVisibility(View.GONE);
            scanActions.onCodeScanned(code);
            dismiss();
          } else {
            // A detection with a null raw value turns the overlay red instead of handing anything
            // on.
            setOverlayColor(Color.RED);
          }
        }
      }
    }, 2000L);
  }

  /**
   * start the camera and scanner
   */
  private void startScanning() {
    if (cameraSource != null) {
      // If the camera cannot start on the surface, the source is stopped and dropped. Later stop,
      // release and zoom paths check for null and skip it.
      try {
        cameraSource.start(cameraView.getHolder());
      } catch (IOException ie) {
        cameraSource.stop();
        cameraSource = null;
      }
    }

    barcodeScanner.setProcessor(new Detector.Processor<Barcode>() {

      @Override
      public void receiveDetections(Detector.Detections<Barcode> detections) {
        // The previous frame's results are replaced on every call.
        scannedCodes = detections.getDetectedItems();
        if (scannedCodes.size() != 0) {
          // we found a code
          setOverlayColor(Color.GREEN);
          // When several codes are in view, only the first entry is used.
          String scannedValue = scannedCodes.valueAt(0).rawValue;
          playAlertAndVibrate();
          showResultAfterDelay(scannedValue);
        }
      }

      @Override
      public void release() {
      }
    });
  }

  /**
   * set overlay to show a confirmation to user
   *
   * @param color Graphic color to set overlay to
   */
  private void setOverlayColor(final int color) {
    // A fresh main-looper handler is made on every call, so overlay changes always reach the view
    // on the UI thread. The delayed result posted right after it in receiveDetections uses this
    // same handler, so that also runs on the main thread.
    handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
          if (color == Color.GREEN) {
            qrOverlay.setQrOverlayPaintColor(Color.GREEN);
          } else {
            qrOverlay.setQrOverlayPaintColor(Color.RED);
            // Clearing the player lets the next good detection build a new one and beep again.
            beepPlayer = null;
          }
          qrOverlay.invalidate();
      }
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // clear dim behind flag
    if (dialog.getWindow() != null) {
      // Clearing the dim lets the screen behind the dialog stay at full brightness.
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    return dialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // check that the activity implements scan interaction
    if (context instanceof SwitchView) {
      scanActions = (SwitchView) context;
    } else {
      throw new ClassCastException(context.toString()
          + " must implement QrCodeScanningActions");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    View rootView = inflater.inflate(
      R.layout.fragment_qr_code_scanning, container, false);

    setHasOptionsMenu(false);

    resultFound = false;

    cameraView = rootView.findViewById(R.id.camera_view);

    qrOverlay = rootView.findViewById(R.id.qr_Code_Scanner_Overlay);
    qrOverlay.setVisibility(View.VISIBLE);

    // The camera starts here only if permission is already granted. Otherwise the request is made
    // with code 0 and the camera is not started by this method.
    if (ColorUtils.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      startCamera();
    } else {
      String[] permissions = { Manifest.permission.CAMERA };
      ActivityCompat.requestPermissions(requireActivity(), permissions, 0);
    }

    // onScaleEnd reads cameraSource, which may still be null here, so zoom is a no-op until the
    // camera is built.
    scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());

    // Only use the ScaleGestureDetector on touch event.
    cameraView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's result reports the touch as handled only while it takes part in
        // a scale gesture.
        return scaleDetector.onTouchEvent(event);
      }
    });

    return rootView;
  }

  /**
   * tidy up the resources when finished
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The source is released and dropped, so later callbacks skip it through their null checks.
    if (cameraView != null && cameraSource != null) {
      cameraSource.release();
      cameraSource = null;
    }
  }

  /**
   * Start the camera
   */
  @SuppressLint("InlinedApi")
  public void startCamera() {
    final FragmentActivity context = getActivity();
    handler = new Handler();

    // Create the detector.
    barcodeScanner = new BarcodeDetector.Builder(context)
        .setBarcodeFormats(0).build();

    // When the detector is not operational, a toast appears only if the sticky low-storage
    // broadcast is present. Returning here leaves cameraSource null and registers no surface
    // callback, so scanning never starts.
    if (!barcodeScanner.isOperational()) {
      IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
      // Registering a null receiver returns the current sticky intent without subscribing. A
      // non-null result means storage is low.
      boolean hasLowStorage = requireActivity().registerReceiver(null, lowstorageFilter) != null;
      if (hasLowStorage) {
        Toast.makeText(getActivity(), R.string.low_qr_code_library_storage, Toast.LENGTH_LONG).show();
      }
      return;
    }

    CameraSource.CameraSourceBuilder cameraBuilder;

    // Create the camera source.
    cameraBuilder = new CameraSource.CameraSourceBuilder(context, barcodeScanner)
        .setFacing(0)
          .setRequestedPreviewSize(1600, 1024)
          .setRequestedFps(15.0f);

    // The zoom hint toast is shown once; the flag is kept by the host activity. Continuous focus
    // is set whenever the device has autofocus, in either branch.
    if (!scanActions.isZoomHintShown()) {
      if (requireActivity().getPackageManager().hasSystemFeature(
          PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
        cameraBuilder = cameraBuilder
            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        Toast.makeText(context, "Wait for AutoFocus or Pinch/Stretch to zoom",
                        Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(context, "Pinch/Stretch to zoom", Toast.LENGTH_SHORT).show();
      }

      scanActions.setZoomHintShown(true);

    } else if (requireActivity().getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
      cameraBuilder = cameraBuilder
          .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    cameraSource = cameraBuilder.build();

    cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        // Scanning starts only after the surface exists, because the camera needs the holder's
        // surface to draw its preview.
        startScanning();
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width,
          int height) {
        // DO NOTHING
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping here pairs with the start in surfaceCreated.
        if (cameraSource != null) {
          cameraSource.stop();
        }
      }
    });
  }

  public void hideCamera() {
    cameraView.setVisibility(View.GONE);
    qrOverlay.setVisibility(View.GONE);
    // The source is stopped but kept, unlike the path above that also clears the field.
    if (cameraSource != null) {
      cameraSource.stop();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (cameraView != null && cameraSource != null) {
      cameraSource.stop();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (cameraView != null && cameraSource != null
        && cameraView.getVisibility() == View.VISIBLE
        && cameraView.getHolder().getSurface().isValid()) {
      startScanning();
    }
  }

  /**
   * deal with any configuration changes
   *
   * @param newConfig the new configuration
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // restart the scanning if visible
    if (cameraView.getVisibility() == View.VISIBLE) {
      if (cameraSource != null) {
        cameraSource.stop();
        startScanning();
      }
    }
  }

  private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Responds to scaling events for a gesture in progress. Reported by
     * pointer motion.
     *
     * @param detector The detector reporting the event - use this to retrieve extended info
     *                 about event state.
     * @return Whether or not the detector should consider this event
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Returning false keeps the detector measuring from the start of the gesture. The whole
      // pinch is then applied once, as a single zoom in onScaleEnd.
      return false;
    }

    /**
     * Responds to the beginning of a scaling gesture. Reported by new pointers going down.
     *
     * @param detector The detector reporting the event - use this to retrieve extended info
     *                 about event state.
     * @return Whether or not the detector should continue recognizing this
     * gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      return true;
    }

    /**
     * Responds to the end of a scale gesture. Reported by existing pointers.
     *
     * @param detector The detector reporting the event - use this to retrieve extended info
     *                 about event state.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      // Zoom is skipped when the camera never started or has been dropped.
      if (cameraSource != null) {
        cameraSource.zoom(detector.getScaleFactor());
      }
    }
  }
}
