/*
 * Builds a MapView from the options in its arguments and forwards the fragment's lifecycle calls
 * to it. When getMapAsync finishes, it hands the GoogleMap to the host. The host activity must
 * implement MapCallbacks; otherwise onAttach throws.
 */
package mappicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Shows a map built from the given options and hands the ready map to the host, which places its
 * marker on it.
 */
public class MapPickerFragment extends Fragment implements OnMapReadyCallback {

    /**
     * The host of this fragment.
     */
    public interface MapCallbacks {
        void onMapReady(GoogleMap map);
    }

    private MapCallbacks callbacks;
    private MapView mapView;

    /**
     * The options travel in the arguments Bundle, so they are still there when the system
     * recreates the fragment.
     */
    public static MapPickerFragment newInstance(GoogleMapOptions options) {
        MapPickerFragment fragment = new MapPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("options", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement MapCallbacks. The cast error is thrown again with a
            // message that names the context.
            callbacks = (MapCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MapCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(requireContext(), (GoogleMapOptions) requireArguments().getParcelable("options"));
        // MapView needs onCreate with the saved state before getMapAsync. It must then receive
        // resume, pause, save and destroy, which the overrides below forward.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // callbacks was set in onAttach, which runs before the view and therefore before the map
        // can be ready.
        callbacks.onMapReady(map);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause reaches the MapView before the fragment's own call, and resume reaches it after.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Destroyed along with the view, because onCreateView builds a new MapView each time it
        // runs.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
