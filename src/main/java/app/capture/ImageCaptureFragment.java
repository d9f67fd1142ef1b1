/*
 * Runs the camera capture screen: the host activity places a preview view in the container through
 * addPreview, and this fragment supplies the shutter button and optional flash and torch buttons.
 * Each press and each resume or pause is forwarded to the host through the UploadCallbacks
 * interface, which onAttach requires the host to implement. The fragment itself only tracks the
 * on-screen state: which flash mode is shown, whether the torch is lit, and whether a capture has
 * been requested. When the view is created, the flash and torch state is restored from
 * SessionPreferences before the icons are drawn.
 */
package app.capture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import uk.co.lantavio.android.snagmasterlite.R;

import app.belnovio.CameraPreviewView;
import app.listeners.UploadCallbacks;
import app.prefs.SessionPreferences;

public class ImageCaptureFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Host activity, cast in onAttach; every camera action and every resume or pause is sent to
	 * it.
	 */
	private UploadCallbacks actions;
	
	private FrameLayout previewContainer;
	private ImageButton  flashButton;
	private ImageButton  torchButton;
	
	
	/**
	 * Mode shown on the flash button, either one of the Camera.Parameters flash constants or
	 * "torch"; updateFlashButton picks the icon from it.
	 */
	private String		flashMode;
	/**
	 * Position in the flash cycle auto, on, off: 1 means the next press selects auto, 2 selects on
	 * and 3 selects off. updateFlashButton moves it to follow the mode being shown, so the cycle
	 * continues from there.
	 */
	private int			flashModeIndex = 1;
	private boolean		torchOn;
	
	/**
	 * Set on the first shutter press so that later presses are ignored; it is cleared only when
	 * onCreateView rebuilds the view.
	 */
	private boolean		captureInProgress;
	
	
	
	
    
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // A host without the interface fails here at attach time rather than at the first
            // button press.
            actions = (UploadCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ImageCaptureActions");
        }
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Resetting here means a recreated view starts with the shutter enabled and the torch
		// shown as off.
		captureInProgress = false;
		torchOn = false;
		
		SessionPreferences prefs = new SessionPreferences(getActivity());
		
		final View view = inflater.inflate(R.layout.fragment_image_capture, container, false);
		
		
		previewContainer = view.findViewById(R.id.fragment_image_capture_camera_preview);
		
		ImageButton cameraButton = view.findViewById(R.id.fragment_image_capture_camera_button);
		cameraButton.setOnClickListener(this);
		
		// Read before the flash buttons are set up, but applied after them so that it can override
		// their visibility.
		boolean disableControlButtons = actions.isFlashControlDisabled();
		
		
		//add the listener on the flash/torch buttons
		
		PackageManager pm = requireActivity().getPackageManager();
		// The flash and torch buttons are made visible and given listeners only when the device
		// reports a camera flash; otherwise they keep their layout visibility and do nothing when
		// pressed.
		boolean flashSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	
		torchButton = view.findViewById(R.id.fragment_image_capture_torch_mode_button);
		flashButton = view.findViewById(R.id.fragment_image_capture_flash_mode_button);
		
		if(flashSupported){
			
			torchButton.setVisibility(View.VISIBLE);
			torchButton.setOnClickListener(this);
			
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setOnClickListener(this);
			
			// A saved mode of "torch" means the torch was left on, so the torch icon is lit and
			// the flash button instead shows the separately saved manual mode.
			flashMode = prefs.getCameraFlashMode();
			if("torch".equals(flashMode)){
				torchOn = true;
				updateTorchButton();
				//the torch was left on, so get the main (manual) flash mode set on the button
				flashMode = prefs.getSelectedFlashMode();
			}
			
			// This also syncs flashModeIndex to the restored mode. For example, a saved "on" sets
			// the index to 3, so the first press moves to off.
			updateFlashButton();
		}
		
		// This runs after the flash check, so hosts that disable flash control hide both buttons
		// even on devices that have a flash.
		if(disableControlButtons){
			//hide the flash buttons when the host disables them
			torchButton.setVisibility(View.GONE);
			flashButton.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	
	
	@Override
	public void onResume() { 
		super.onResume();
		actions.onCaptureFragmentResumed();
	}
	
	
	@Override
	public void onPause() { 
		super.onPause();
		
		actions.onCaptureFragmentPaused();
	}
	
	
	@Override
	public void onClick(View iView){
		
		if(iView.getId() == R.id.fragment_image_capture_camera_button){
			
			// Only the first press asks the host to take a picture; nothing in this class
			// re-enables the shutter until the view is rebuilt.
			if(!captureInProgress){
			
				captureInProgress = true;
				actions.takePicture();
			
			}else{
					//do nothing, the camera is already doing a capture
			}
				
		}
		
		// Toggles the torch. Only flashMode changes to torch; the flash icon is not redrawn, so it
		// keeps showing the last manual mode.
		if(iView.getId() == R.id.fragment_image_capture_torch_mode_button){
			
			if(!torchOn){
				torchOn = true;
				flashMode = Camera.Parameters.FLASH_MODE_TORCH;
				actions.setTorchMode(true);
				
			}else{
				torchOn = false;
				actions.setTorchMode(false);
			}
			updateTorchButton();
			
		}
			
		
		
		if(iView.getId() == R.id.fragment_image_capture_flash_mode_button){
			
			// The mode applied comes from the index, not from flashMode. Starting from index 1,
			// three presses give auto, then on, then off, and the index wraps back to 1.
			switch(flashModeIndex){
			case 1:
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
				actions.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashModeIndex = 2;
				break;
			case 2:
				flashMode = Camera.Parameters.FLASH_MODE_ON;
				actions.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				flashModeIndex = 3;
				break;
			case 3:
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
				actions.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashModeIndex = 1;
				break;
				
			// Any index outside 1 to 3 restarts the cycle at auto.
			default:
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
				actions.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashModeIndex = 2;
				break;
				
			}
			
			// Redraws the icon; the index it sets matches the one assigned in the switch above.
			updateFlashButton();
			
			//if the torch was on, we don't want it now
			if(torchOn) {
				torchOn = false;
				actions.setTorchMode(false);
				updateTorchButton();				
			}			
		}
		
		
		
	}
	
	
	/**
	 * Sets the background, the image and the accessibility description together so that all three
	 * always agree with torchOn.
	 */
	private void updateTorchButton(){
		
		if(torchOn){
			torchButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_camera_torch_on));
			torchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_camera_torch_on));
			torchButton.setContentDescription(getResources().getString(R.string.camera_torch_mode_on));
		}else{
			torchButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_camera_torch_off));
			torchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_camera_torch_off));
			torchButton.setContentDescription(getResources().getString(R.string.camera_torch_mode_off));
		}
		
	}
	
	
	
	private void updateFlashButton(){
		
		// There is no case for "torch", so that value leaves both the icon and flashModeIndex
		// unchanged.
		switch(flashMode){
		
			case Camera.Parameters.FLASH_MODE_AUTO:
				flashButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_auto));
				flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_auto));
				flashButton.setContentDescription(getResources().getString(R.string.camera_flash_auto));
				flashModeIndex = 2;
				break;
			case Camera.Parameters.FLASH_MODE_ON:
				flashButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_on));
				flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_on));
				flashButton.setContentDescription(getResources().getString(R.string.camera_flash_on));
				flashModeIndex = 3;
				break;
			case Camera.Parameters.FLASH_MODE_OFF:
				flashButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_off));
				flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_camera_flash_off));
				flashButton.setContentDescription(getResources().getString(R.string.camera_flash_off));
				flashModeIndex = 1;
				break;
				
			default:
				break;
			
		}
		
	}
	

	/**
	 * previewContainer is assigned in onCreateView, so this must only be called after the view
	 * exists.
	 */
	public void addPreview(CameraPreviewView iPreview){
		this.previewContainer.addView(iPreview);
	}
	
	
}
