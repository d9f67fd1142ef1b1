/*
 * Shows a floor plan image in a SnagPlanView and positions it once it has loaded. The host
 * activity is cast to BitmapListener in onAttach, so onAttach must run before onCreateView. The
 * host supplies the plan path, the pinpoint location and the view mode, and it hides the loading
 * indicator. onCreateView sets the image and tests whether the file can be decoded, showing an
 * error dialog if it cannot. The image event listener then clears the loading state and zooms to
 * the pinpoint or to the plan centre. onResume shows a pinpoint help message once.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;

import app.dialogs.DialogHelper;
import app.listeners.BitmapListener;
import app.prefs.AppPreferences;
import app.util.CrashReporter;

import model2.ViewMode;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

public class ViewPlanFragment extends Fragment {

    private BitmapListener actions;
    private SnagPlanView planView;

    /**
     * Decodes a single 1x1 region at sample size 1 as a cheap test that the plan file is readable;
     * any exception from init or decodeRegion returns false.
     */
    private boolean canDecodeImage(){
        boolean flag = true;
        Bitmap test;
        try {
            ImageRegionDecoder imageDecoder = new SkiaImageRegionDecoder();
            imageDecoder.init(getActivity(), Uri.parse("file://" + actions.getPlanImagePath()));
            test = imageDecoder.decodeRegion(new Rect(0, 0, 1, 1), 1);
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
            return flag;
        }
        // Failing to recycle the test bitmap is only printed and never turns a successful decode
        // into false.
        try {
            test.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads only the file header, so a 4000x3000 plan gives (2000.0, 1500.0) in image pixel
     * coordinates without allocating the bitmap.
     */
    private PointF getImageCenter(){
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
        BitmapFactory.decodeFile(actions.getPlanImagePath(), bitmapOptions);

        int outHeight = bitmapOptions  .outHeight;
        int outWidth = bitmapOptions.outWidth;

        float cx = outWidth/2.0f;
        float cy = outHeight/2.0f;

        return new PointF(cx, cy);

    }

    public SnagPlanView getPlanView(){
        return planView;
    }

    public void invalidatePlan(){
        planView.invalidate();
    }

    public void clearLoadingState(){
        actions.hideLoading();
    }

    /**
     * Fails fast with a ClassCastException carrying the context's name when the host does not
     * implement BitmapListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            actions = (BitmapListener) context;
        }
        catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement ViewPlanActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_view_plan, container, false);
        planView = v.findViewById(R.id.my_image);
        planView.setViewPlanActions(actions);

        // With no plan path, no image is set and no decode test runs, but the event listener below
        // is still attached.
        if(actions.getPlanImagePath() != null) {
            planView.setImage(ImageSource.uri(actions.getPlanImagePath()));
            // The test runs on its own decoder, apart from the view's loading, so a bad file
            // clears the loading state here rather than waiting on the view's callbacks.
            if(!canDecodeImage()){
                clearLoadingState();
                DialogHelper.showMessage(getActivity(),"Error", "Unable to load floorplan. Please contact your helpdesk");
            }
        }

        planView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                Log.d("OnImageEventListener", "onReady");
            }

            @Override
            public void onImageLoaded() {
                // A pinpoint location is shown at scale 2, centred on it; without one, the whole
                // plan is centred at scale 1 using the file's own dimensions.
                clearLoadingState();
                if(actions.getPinpointLocation() != null){
                    planView.setScaleAndCenter(2, actions.getPinpointLocation());
                }
                else {
                    planView.setScaleAndCenter(1, getImageCenter());
                }
                Log.d("OnImageEventListener", "onImageLoaded");
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                Log.d("OnImageEventListener", "onPreviewLoadError");
            }

            @Override
            public void onImageLoadError(Exception e) {
                Log.d("OnImageEventListener", "onImageLoadError" + e);
            }

            @Override
            public void onTileLoadError(Exception e) {
                Log.d("OnImageEventListener", "onTileLoadError");
            }

            @Override
            public void onPreviewReleased() {
                Log.d("OnImageEventListener", "onPreviewReleased");
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The help dialog appears only in PINPOINT mode and only while the preference allows it,
        // and it is switched off right after being shown once.
        if(actions.getViewMode() == ViewMode.PINPOINT){
            AppPreferences appPreferences = new AppPreferences(requireContext());
            if(appPreferences.shouldShowPinpointHelp()){
                DialogHelper.showMessage(getActivity(),"Pinpointing a Snag", "Tap the plan to pinpoint the snag or move the existing pinpoint");
                appPreferences.setShouldShowPinpointHelp(false);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CrashReporter.logEvent("ViewPlanFragment", "onPause");
        if(planView != null){
            CrashReporter.logEvent("ViewPlanFragment", "imageView is not null");
        }
    }

}
