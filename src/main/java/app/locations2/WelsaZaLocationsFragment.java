/*
 * Shows forms that have captured GPS coordinates as clustered markers on a Google map, and lets
 * the user open forms, list a cluster's forms, or pass a location to the Maps app. onCreateView
 * reads intent extras and arguments, loads GPS values and field locations through
 * LocationsViewModel, and starts loading the map asynchronously. onMapReady then wires a
 * ClusterManager, adds markers from one of three sources chosen by intent flags, and fits the
 * camera. A form gets a marker only when it has an entry in fieldLocations and a GPS value with
 * non-zero latitude and longitude, and each marked form is recorded in mappedForms. Marker taps
 * reach the cluster callbacks through the ClusterManager, and those callbacks report to the host
 * activity.
 */
package app.locations2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.injection.ViewModelFactories;
import app.listeners.ActionView;
import app.listeners.EnabledListener;
import app.model.FieldLocation;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.prefs.SessionPreferences;

import app.util.LocationClusterRenderer;
import app.util.MapSnagItem;
import app.util.TintedDrawables;

import norbenix.ClusterInfoWindow;

import gps.GpsLocationsDialog;

import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.CustomSpinner;
import uk.co.lantavio.android.snagmasterlite.views.MapViewOverlay;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.ClusterManager;
import com.google.android.gms.maps.GoogleMap;
import androidx.fragment.app.DialogFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

public class WelsaZaLocationsFragment extends Fragment implements
        OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapSnagItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapSnagItem>,
        ClusterManager.OnClusterItemClickListener<MapSnagItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapSnagItem>,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        ActionView {

    private SessionPreferences settings;
    private String projectId;
    private DrawingPlan project;

    private LocationsViewModel viewModel;

    private ClusterManager<MapSnagItem> clusterManager;
    private MapView mapView;
    private GoogleMap googleMap;
    private MapViewOverlay mapViewOverlay;
    private ImageButton googleMapsPinButton;
    private ImageButton googleMapsDirButton;
    private CustomSpinner layersSpinner;
    /**
     * Intent flags that pick the marker source in onMapReady; when both are set, the list flag
     * wins.
     */
    private boolean isWelsaZa;
    private boolean isWelsaZaList;
    /**
     * Set by an item tap or by a tap on a small cluster at full zoom; the direction and pin
     * buttons build their Maps URIs from it.
     */
    private LatLng destination;
    /**
     * Null when the intent carries no list extra, in which case addGpsMappingFormsToMap adds
     * nothing.
     */
    private List<WelsaZa> gpsMappingForms;
    /**
     * Both maps are keyed by form row id. They start empty in onCreateView and are replaced only
     * when a project id or current plan id is available.
     */
    private Map<Long, FieldLocation> fieldLocations;
    private Map<Long, WelsaZaField> gpsLocations;
    /**
     * Forms that actually received a marker; zoomToMarkers reads them to compute the camera
     * bounds.
     */
    private final List<WelsaZa> mappedForms = new ArrayList<>();

    /**
     * Both are the host activity itself, cast in onAttach.
     */
    private WelsaZaLocationsActions welsaZaLocationsActions;
    private EnabledListener gpsLocationActions;

    private void showChildFragment(DialogFragment gpsLocationsDialog) {
        if (getFragmentManager() == null) return;

        // Runs transactions that were committed but not yet executed, so that findFragmentByTag
        // sees a dialog added by an earlier call and a second copy is not added.
        getFragmentManager().executePendingTransactions();

        if (getFragmentManager().findFragmentByTag("gpsLocationsFragment") == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(gpsLocationsDialog, "gpsLocationsFragment");
            ft.commit();
        }
    }

    /**
     * Reloads the project for the current plan id, then asks for the registry forms that match the
     * session's saved selections and that plan.
     */
    private void addProjectFormsToMap() {
        if (settings.getCurrentPlanId() != null) {
            project = viewModel.getProject(settings.getCurrentPlanId());
        }
        // When there is no current plan id and no project was loaded earlier, no markers are
        // added.
        if (project != null) {
            List<WelsaZa> forms = viewModel.getRegistryForms(projectId, settings.getSelectedRegistryId(), settings.getSelectedSubcontractor(),
                    settings.getSelectedPackage(), project.getPlanId(), settings.getSelectedOriginator(), settings.getSelectedStatus());
            for (WelsaZa form : forms) {
                if (fieldLocations.get(form.getRowId()) != null) {
                    WelsaZaField gpsLocation = gpsLocations.get(form.getRowId());
                    // A latitude or longitude of exactly 0 counts as not captured, so a value of
                    // (51.5, 0.0) gets no marker.
                    if (gpsLocation != null && gpsLocation.getFieldGpsLat() != 0 && gpsLocation.getFieldGpsLon() != 0) {
                        MapSnagItem offsetItem = new MapSnagItem(gpsLocation.getFieldGpsLat(), gpsLocation.getFieldGpsLon(), form);
                        clusterManager.addItem(offsetItem);
                        mappedForms.add(form);
                    }
                }
            }
        }
    }

    /**
     * Marks the single form passed in the "REGISTRY_FORM" extra, using the same two checks as the
     * other marker sources.
     */
    private void addFormFromIntent() {
        WelsaZa welsaZa = (WelsaZa) requireActivity().getIntent().getSerializableExtra("REGISTRY_FORM");
        // The extra must be present; without it welsaZa is null and getRowId throws.
        if (fieldLocations.get(welsaZa.getRowId()) != null) {
            WelsaZaField gpsLocation = gpsLocations.get(welsaZa.getRowId());
            if (gpsLocation != null && gpsLocation.getFieldGpsLat() != 0 && gpsLocation.getFieldGpsLon() != 0) {
                MapSnagItem offsetItem = new MapSnagItem(gpsLocation.getFieldGpsLat(), gpsLocation.getFieldGpsLon(), welsaZa);
                clusterManager.addItem(offsetItem);
                mappedForms.add(welsaZa);
            }
        }
    }

    /**
     * Marks the forms from the "REGISTRY_FORM_FOR_GPS_MAPPING" extra, using the same checks as
     * addProjectFormsToMap.
     */
    private void addGpsMappingFormsToMap() {
        if (gpsMappingForms != null) {
            for (WelsaZa registryField : gpsMappingForms) {
                if (fieldLocations.get(registryField.getRowId()) != null) {
                    WelsaZaField gpsLocation = gpsLocations.get(registryField.getRowId());
                    if (gpsLocation != null && gpsLocation.getFieldGpsLat() != 0 && gpsLocation.getFieldGpsLon() != 0) {
                        MapSnagItem offsetItem = new MapSnagItem(gpsLocation.getFieldGpsLat(), gpsLocation.getFieldGpsLon(), registryField);
                        clusterManager.addItem(offsetItem);
                        mappedForms.add(registryField);
                    }
                }
            }
        }
    }

    private GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * The project id goes into the arguments bundle, so it survives fragment recreation;
     * onCreateView reads it back.
     */
    public static WelsaZaLocationsFragment newInstance(String projectId) {

        WelsaZaLocationsFragment f = new WelsaZaLocationsFragment();

        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        f.setArguments(args);

        return f;
    }

    /**
     * newLatLngBounds needs a map that has already been laid out, so the fit is deferred to the
     * next global layout of the view of the fragment tagged "WelsaZaLocationsFragment". Nothing
     * happens if that fragment or a live view is not found.
     */
    private void zoomToMarkers() {
        if (getFragmentManager() == null) return;

        Fragment map = getFragmentManager().findFragmentByTag("WelsaZaLocationsFragment");

        if (map != null) {
            final View fragmentView = map.getView();
            if (fragmentView != null && fragmentView.getViewTreeObserver().isAlive()) {
                fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        // Starts with a zero-size box at the first point and widens it for each
                        // later point. Forms at (51, 0.1) and (52, -1) give a box from (51, -1) to
                        // (52, 0.1).
                        LatLngBounds bounds = null;
                        for (WelsaZa form : mappedForms) {
                            WelsaZaField gpsLocation = gpsLocations.get(form.getRowId());
                            if (gpsLocation != null) {
                                if (bounds == null) {
                                    LatLng latLng = new LatLng(gpsLocation.getFieldGpsLat(), gpsLocation.getFieldGpsLon());
                                    bounds = new LatLngBounds(latLng, latLng);
                                } else {
                                    bounds = bounds.including(new LatLng(gpsLocation.getFieldGpsLat(), gpsLocation.getFieldGpsLon()));
                                }
                            }
                        }
                        // Removed on its first call, so each registration fits the camera once.
                        fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // If no mapped form has a GPS value, the camera is left where it is.
                        if (bounds != null) {
                            int padding = 100;
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            getGoogleMap().moveCamera(cu);
                        }
                    }
                });
            }
        }
    }

    private void setGoogleMap(GoogleMap map) {
        this.googleMap = map;
    }

    private void updateMapType() {

        // Before onMapReady there is no map; onMapReady calls this method again, so a layer chosen
        // earlier still takes effect.
        if (getGoogleMap() == null) {
            return;
        }

        // Compares the selected label with the localized layer names; a label that matches none
        // leaves the map type unchanged.
        String layerName = (String) layersSpinner.getSelectedItem();
        if (layerName.equals(getString(R.string.standard))) {
            getGoogleMap().setMapType(1);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            getGoogleMap().setMapType(4);
        } else if (layerName.equals(getString(R.string.satellite))) {
            getGoogleMap().setMapType(2);
        }

    }

    @Override
    public boolean onClusterItemClick(MapSnagItem snagItem) {
        // Switches to the single-item info window, which onClusterClick may have cleared or
        // replaced with a cluster window.
        getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity()));
        destination = snagItem.getPosition();
        // The direction and pin buttons are shown only when the host's EnabledListener reports
        // enabled.
        if (gpsLocationActions.isEnabled()) {
            setButtonsVisible(true);
        }
        // Returning false lets the map's default marker behaviour run, which centres the marker
        // and shows its info window.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapSnagItem snagItem) {
        welsaZaLocationsActions.openForm(snagItem.form);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setButtonsVisible(boolean visible) {
        if (visible) {
            googleMapsDirButton.setVisibility(View.VISIBLE);
            googleMapsPinButton.setVisibility(View.VISIBLE);
        } else {
            googleMapsDirButton.setVisibility(View.GONE);
            googleMapsPinButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both WelsaZaLocationsActions and EnabledListener;
        // otherwise attaching fails with a ClassCastException that names the context.
        try {
            welsaZaLocationsActions = (WelsaZaLocationsActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WelsaZaLocationsActions");
        }

        try {
            gpsLocationActions = (EnabledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GpsLocationsActions");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Return a layout
        View view = inflater.inflate(R.layout.fragment_registry_form_locations, container, false);

        settings = new SessionPreferences(getActivity());

        if (getArguments() != null) {
            projectId = getArguments().getString("projectId");
        }

        LocationsViewModelFactory viewModelFactory = ViewModelFactories.createDefectViewModel(requireContext());
        // Scoped to this fragment, so the view model and its cached field locations survive
        // configuration changes.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(LocationsViewModel.class);

        Intent intent = requireActivity().getIntent();
        // These extras choose, in onMapReady, whether markers come from a passed list, a single
        // passed form, or the project's filtered forms.
        isWelsaZaList = intent.getBooleanExtra("IS_REGISTRY_FORM_LIST", false);
        isWelsaZa = intent.getBooleanExtra("IS_REGISTRY_FORM", false);
        gpsMappingForms = (ArrayList<WelsaZa>) intent.getSerializableExtra("REGISTRY_FORM_FOR_GPS_MAPPING");

        SnagLocation location = (SnagLocation) requireActivity().getIntent().getSerializableExtra("LOCATION");

        gpsLocations = new HashMap<>();
        fieldLocations = new HashMap<>();

        if (projectId != null) {
            gpsLocations = viewModel.getGpsLocations(projectId, "special_gpsCaptureEnabled");
        }

        // Field locations are loaded only for a current plan id. Without one the map stays empty,
        // and every form fails the fieldLocations check.
        if (settings.getCurrentPlanId() != null) {
            project = viewModel.getProject(settings.getCurrentPlanId());
            fieldLocations = viewModel.getLocationStatus(project.getPlanId());
        }

        ImageButton mapTypeInfoButton = view.findViewById(R.id.map_type_info_button);
        mapTypeInfoButton.setImageDrawable(TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_information));
        mapTypeInfoButton.setOnClickListener(this);

        //Layers spinner
        layersSpinner = view.findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                requireContext(), R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(adapter);
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        // This fragment receives the spinner's onDropdownOpened and onDropdownDismissed events.
        layersSpinner.setCustomSpinnerEventsListener(this);

        googleMapsDirButton = view.findViewById(R.id.googleMapsDir);
        googleMapsDirButton.setOnClickListener(this);

        googleMapsPinButton = view.findViewById(R.id.googleMapsPin);
        googleMapsPinButton.setOnClickListener(this);

        //Location Map
        mapView = view.findViewById(R.id.mapView);
        // MapView must get onCreate with the saved state before getMapAsync; onMapReady runs
        // later, once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        mapViewOverlay = view.findViewById(R.id.mapViewOverlay);
        // Stays hidden until a cluster of ten or fewer items is tapped at full zoom.
        mapViewOverlay.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDropdownDismissed() {
        // Hides the spinner again after the dropdown closes; onClick shows it only while the
        // dropdown is open.
        layersSpinner.setVisibility(View.GONE);
    }

    @Override
    public boolean onClusterClick(final Cluster<MapSnagItem> cluster) {
        // Below maximum zoom, tapping a cluster zooms to fit its items. At maximum zoom, where
        // zooming cannot split it, small clusters open the overlay and larger ones show a summary
        // info window.
        if (getGoogleMap().getCameraPosition().zoom < getGoogleMap().getMaxZoomLevel()) {
            getGoogleMap().setInfoWindowAdapter(null);
            if (getFragmentManager() == null) return false;

            Fragment map = getFragmentManager().findFragmentByTag("WelsaZaLocationsFragment");

            if (map != null) {
                final View fragmentView = map.getView();
                if (fragmentView != null && fragmentView.getViewTreeObserver().isAlive()) {
                    fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // Includes the position of each item in the cluster, so the camera
                            // animates to the smallest box holding all of them, with 100 pixels of
                            // padding.
                            LatLngBounds.Builder builder = LatLngBounds.builder();

                            for (ClusterItem item : cluster.getItems()) {
                                builder.include(item.getPosition());
                            }
                            final LatLngBounds bounds = builder.build();

                            fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int padding = 100; // offset from edges of the map in pixels
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            getGoogleMap().animateCamera(cu);
                        }
                    });
                    // Forces a layout pass, so the global-layout listener fires even when nothing
                    // else changes the layout.
                    fragmentView.requestLayout();
                }
            }
        } else {
            // The limit includes ten: a cluster of 10 opens the overlay, and a cluster of 11 gets
            // the summary info window.
            if (cluster.getSize() <= 10) {
                getGoogleMap().setInfoWindowAdapter(null);
                // Zoom and scroll are locked so the map stays under the overlay drawn for this
                // cluster.
                getGoogleMap().getUiSettings().setZoomGesturesEnabled(false);
                getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
                destination = cluster.getPosition();
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // The overlay is filled and faded in only after the camera reaches the
                        // cluster, with alpha going from 0 to 1.
                        mapViewOverlay.setCluster(cluster);
                        mapViewOverlay.setgMap(getGoogleMap());
                        mapViewOverlay.setGpsLocationActions(gpsLocationActions);
                        mapViewOverlay.setWelsaZaLocationsActions(welsaZaLocationsActions);
                        mapViewOverlay.setAlpha(0f);
                        mapViewOverlay.setVisibility(View.VISIBLE);
                        mapViewOverlay.animate().alpha(1f);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Returning true consumes the tap, so no default info window or camera move
                // follows.
                return true;
            } else {
                // Returning false below lets this cluster info window show; tapping it calls
                // onClusterInfoWindowClick.
                getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity(), cluster, " forms"));
            }
        }
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapSnagItem> cluster) {
        // Collects the form behind each item in the cluster's iteration order and hands the whole
        // list to the host.
        List<WelsaZa> forms = new ArrayList<>();
        for (MapSnagItem item : cluster.getItems()) {
            forms.add(item.form);
        }
        welsaZaLocationsActions.onFormsSelected(forms);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_type_info_button) {
            // Makes the spinner visible and opens its dropdown right away; onDropdownDismissed
            // hides it again.
            if (!layersSpinner.isShown()) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        } else if (v.getId() == R.id.googleMapsDir) {
            // Opens directions to the remembered destination in the Maps app.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + destination.latitude + "," + destination.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // Checking resolveActivity first avoids starting an intent that no app can handle; in
            // that case a toast is shown instead.
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.googleMapsPin) {
            // Drops a labelled pin at the destination. Uri.encode keeps the parentheses and
            // escapes spaces, so (51.5, -0.12) with the label "North gate" becomes
            // geo:0,0?q=51.5,-0.12(North%20gate).
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + destination.latitude + "," + destination.longitude + Uri.encode("(" + gpsLocationActions.getLocationLabel() + ")"));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateMapType();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (welsaZaLocationsActions != null) {
            // Set on every resume, so the title comes back when the user returns to this screen.
            welsaZaLocationsActions.setTitle4("Forms Locations");
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state, which onCreateView passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored first, because updateMapType and every later step read the map through
        // getGoogleMap.
        setGoogleMap(map);
        updateMapType();

        clusterManager = new ClusterManager<>(requireContext(), getGoogleMap());
        LocationClusterRenderer renderer = new LocationClusterRenderer(requireActivity(), getGoogleMap(), clusterManager);
        clusterManager.setRenderer(renderer);

        // The ClusterManager must receive camera-idle, marker-click and info-window-click events
        // so it can recluster and dispatch to the four listeners set below.
        getGoogleMap().setOnCameraIdleListener(clusterManager);
        getGoogleMap().setOnMarkerClickListener(clusterManager);
        getGoogleMap().setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // Markers are added only after the listeners are in place, and each add method fills
        // mappedForms.
        if (isWelsaZaList) {
            addGpsMappingFormsToMap();
        } else if (isWelsaZa) {
            addFormFromIntent();
        } else {
            addProjectFormsToMap();
        }

        // Called after the markers are added, because it builds its bounds from mappedForms.
        zoomToMarkers();

        // Show the GPS locations dialog when the preference is off
        if (!settings.shouldDisplayGpsLocations()) {
            showChildFragment(new GpsLocationsDialog());
        }

    }

    /**
     * Required by the spinner events interface; opening the dropdown needs no action.
     */
    @Override
    public void onDropdownOpened() {

    }

    /**
     * Required by OnItemSelectedListener; the map type changes only when an item is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
