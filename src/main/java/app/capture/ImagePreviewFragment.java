/*
 * Shows the photo the host has just captured and forwards the retake, accept, accept-and-take-new
 * and sketch choices to the host through the PhotoView interface. The bitmap is fetched from the
 * host each time the fragment resumes and is recycled when it stops, so the host is asked for it
 * again after every return to the screen.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import uk.co.lantavio.android.snagmasterlite.R;

import app.listeners.PhotoView;
import app.prefs.SessionPreferences;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity, cast in onAttach; it supplies the bitmap and handles every button press.
	 */
	private PhotoView actions;
	
	private View  rootView;
	
	private ImageView previewImage;
	
	private ImageButton  retakeButton;
	private ImageButton  acceptButton;
	private ImageButton  acceptNewButton;
	private ImageButton  sketchButton;
	
	/**
	 * The bitmap currently displayed; it is recycled in onStop.
	 */
	private Bitmap bitmap;
	
	
	
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            actions = (PhotoView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ImagePreviewActions");
        }
	}
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		SessionPreferences prefs = new SessionPreferences(getActivity());
		
		rootView = inflater.inflate(R.layout.fragment_image_preview, container, false);
		
		
		
		// The image view is found by its tag, so the layout must carry the tag
		// "preview_image_view".
		previewImage = (ImageView)rootView.findViewWithTag("preview_image_view");
		
		retakeButton = rootView.findViewById(R.id.fragment_image_preview_retake_button);
		retakeButton.setOnClickListener(this);
		
		acceptButton = rootView.findViewById(R.id.fragment_image_preview_accept_button);
		acceptButton.setOnClickListener(this);
		
		acceptNewButton = rootView.findViewById(R.id.fragment_image_preview_accept_new_button);
		acceptNewButton.setOnClickListener(this);
				
		sketchButton = rootView.findViewById(R.id.fragment_image_preview_sketch_button);
		sketchButton.setOnClickListener(this);
				
		
		
		return rootView;
		
	}
	
	
	
	@Override
	public void onResume() { 
		super.onResume();
		
		
		
		// Fetched on every resume so that a newly captured photo replaces the old one; a null
		// result leaves whatever the image view already holds.
		bitmap = actions.getPreviewBitmap();
		if(bitmap != null){
			previewImage.setImageBitmap(bitmap);
		}
	}
	
	
	@Override
	public void onPause() { 
		super.onPause();
	}
	
	
	@Override
	public void onClick(View iView){
		
		if(iView.getId() == R.id.fragment_image_preview_retake_button){
			actions.retakePhoto();
			
		}else if(iView.getId() == R.id.fragment_image_preview_accept_button){
			
			actions.acceptPhoto();
			
		}else if(iView.getId() == R.id.fragment_image_preview_accept_new_button){
			
			actions.acceptPhotoAndTakeNew();
			
		}
		
		// This is a separate if rather than another else-if, but the ids are distinct, so each
		// click still triggers exactly one action.
		if(iView.getId() == R.id.fragment_image_preview_sketch_button){
			
			actions.sketchOnPhoto();
			
		}
			
		
		
	}
	
	
	@Override
	public void onStop() { 
		super.onStop();

		// Recycling frees the pixel memory, after which the bitmap can no longer be drawn; the
		// next onResume asks the host for a bitmap again.
		if(bitmap != null){
			bitmap.recycle();
		}
		
		
	}
	
	
	
}
