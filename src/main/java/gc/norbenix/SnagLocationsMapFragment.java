/*
 * Shows snags that have GPS positions as clustered markers on a MapView, and turns taps into
 * navigation, snag opening or a snag list in the host activity. onCreateView restores the mode
 * flags, the pinpoint list and the project id from saved state or the launching Intent, sets up
 * the layer spinner and buttons, and requests the map asynchronously. onMapReady then builds the
 * ClusterManager, routes the map's camera, marker and info-window events through it, fills markers
 * from one source and zooms to fit them. The host must implement both ImageSetListener and
 * EnabledListener.
 */
package gc.norbenix;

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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import gps.GpsLocationsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.injection.ViewModelFactories;
import app.listeners.ActionView;
import app.listeners.EnabledListener;
import app.listeners.ImageSetListener;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.LocationClusterRenderer;
import app.util.MapSnagItem;
import app.util.TintedDrawables;
import norbenix.ClusterInfoWindow;
import snaglocations.SnagLocationsViewModel;
import snaglocations.SnagLocationsViewModelFactory;

import model2.DrawingPlan;
import model2.Project;
import model2.Snag;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.CustomSpinner;
import uk.co.lantavio.android.snagmasterlite.views.MapViewOverlay;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.ClusterManager;
import com.google.android.gms.maps.GoogleMap;
import androidx.fragment.app.DialogFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.android.gms.maps.CameraUpdate;

/**
 * Map of snag markers grouped into clusters. The markers come from one of three sources: a list
 * passed in, a single snag, or the current plan's filtered norbenix.
 */
public class SnagLocationsMapFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<MapSnagItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapSnagItem>, ClusterManager.OnClusterItemClickListener<MapSnagItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapSnagItem>, View.OnClickListener, AdapterView.OnItemSelectedListener, ActionView {

    /**
     * When true, onMapReady draws norbenixFromPinpoint instead of a single snag or the plan's
     * norbenix.
     */
    private boolean isNorbenixList;
    /**
     * Snags from the Intent extra or saved state; if null, list mode draws nothing.
     */
    private List<Snag> norbenixFromPinpoint;
    private SessionPreferences settings;

    private ImageSetListener snagActions;
    private EnabledListener gpsActions;

    /**
     * Assigned only when addProjectNorbenix finds a plan; its user role is passed into the
     * norbenix query.
     */
    private Project projectInfo;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * The DrawingPlan loaded for the session's current plan id; while null, addProjectNorbenix
     * adds no markers.
     */
    private DrawingPlan project;
    private SnagLocationsViewModel viewModel;
    private ClusterManager<MapSnagItem> clusterManager;
    private CustomSpinner layersSpinner;

    private String projectId;
    private boolean isSnag;
    /**
     * Carried through saved state alongside the mode flags.
     */
    private SnagLocation location;

    /**
     * Every add method appends a snag here in the same step as its marker, and reloadClusters
     * clears both together, so this list matches the markers on the map.
     */
    private final List<Snag> mapNorbenix = new ArrayList<>();
    private MapViewOverlay mapViewOverlay;
    /**
     * The last tapped position; onClick builds both Maps URIs from it.
     */
    private LatLng selectedLatLng;

    private ImageButton googleMapsPinButton;
    private ImageButton googleMapsDirButton;

    /**
     * Pending transactions run first so that a dialog from an earlier, not yet executed commit is
     * found by its tag. This keeps the GPS locations dialog from being added twice.
     */
    private void showGpsLocationsFragment(DialogFragment dialog) {
        if (getFragmentManager() != null) {
            getFragmentManager().executePendingTransactions();
            Fragment checkDialog = getFragmentManager().findFragmentByTag("gpsLocationsFragment");
            if (checkDialog == null) {

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(dialog, "gpsLocationsFragment");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Only plans with a current plan id in the session settings load norbenix. projectInfo must not
     * be null, because its user role is read.
     */
    private void addProjectNorbenix() {

        // With no current plan id, project keeps any plan loaded earlier, so a reload reuses the
        // last plan.
        if (settings.getCurrentPlanId() != null) {
            project = viewModel.getDrawingPlan(settings.getCurrentPlanId());
        }

        if (project != null) {

            projectInfo = viewModel.getProject(this.projectId);

            // The session's day settings become the start and end dates that bound the query.
            Date minDate = DateUtils.parseStartDate(settings.getMinDays());
            Date maxDate = DateUtils.parseEndDate(settings.getMaxDays());

            // Every filter is read from the session settings at call time, so a reload picks up
            // changed filters.
            List<Snag> norbenix = viewModel.loadNorbenix(this.projectId, settings.getSelectedSnagSection(), null, null,
                    null, null, settings.getSelectedOriginator(),
                    settings.getSelectedSubcontractor(), settings.getSelectedPackage(), null, "locationA,locationB,locationC,locationD,planX,planY", null,
                    settings.getSelectedCategory(), true, false, project.getPlanId(), minDate, maxDate, settings.isRoleNine(),
                    settings.isClientItems(), null, settings.getSelectedCategory2(), projectInfo.getUserRole(), true,
                    settings.isChecklistNorbenixOnly(), settings.getChecklistNorbenixOnlyChecklistId());

            for (Snag snag : norbenix) {

                // The check is on the text: only the exact string "0.0" counts as unset, and any
                // other text goes to Double.parseDouble, which throws NumberFormatException if the
                // text is not numeric.
                if (snag.getPosLocLatitude() != null && !snag.getPosLocLatitude().equals("0.0")
                        && snag.getPosLocLongitude() != null && !snag.getPosLocLongitude().equals("0.0")) {

                    // Create marker and add to cluster manager
                    MapSnagItem markerItem = new MapSnagItem(Double.parseDouble(snag.getPosLocLatitude()), Double.parseDouble(snag.getPosLocLongitude()), snag);

                    clusterManager.addItem(markerItem);
                    // mapNorbenix mirrors the markers and supplies the points for zoomToNorbenix.
                    mapNorbenix.add(snag);
                }
            }
        }
    }

    private void addSingleSnag() {

        // Read from the activity's Intent rather than from saved state, so after recreation it
        // comes from the same extra again.
        Snag snag = (Snag) requireActivity().getIntent().getSerializableExtra("SNAG");

        // Uses the same text test for coordinates as addProjectNorbenix, so a snag without a
        // position adds no marker and zoomToNorbenix leaves the camera unmoved.
        if (snag.getPosLocLatitude() != null && !snag.getPosLocLatitude().equals("0.0")
                && snag.getPosLocLongitude() != null && !snag.getPosLocLongitude().equals("0.0")) {

            // Create marker and add to cluster manager
            MapSnagItem markerItem = new MapSnagItem(Double.parseDouble(snag.getPosLocLatitude()), Double.parseDouble(snag.getPosLocLongitude()), snag);
            clusterManager.addItem(markerItem);
            mapNorbenix.add(snag);
        }
    }

    private void addNorbenixFromList() {
        List<Snag> norbenix = norbenixFromPinpoint;

        // A null list adds no markers, so zoomToNorbenix finds no points and leaves the camera
        // where it is.
        if (norbenix != null) {

            for (Snag snag : norbenix) {

                if (snag.getPosLocLatitude() != null && !snag.getPosLocLatitude().equals("0.0")
                        && snag.getPosLocLongitude() != null && !snag.getPosLocLongitude().equals("0.0")) {

                    // Create marker and add to cluster manager
                    MapSnagItem markerItem = new MapSnagItem(Double.parseDouble(snag.getPosLocLatitude()), Double.parseDouble(snag.getPosLocLongitude()), snag);
                    clusterManager.addItem(markerItem);
                    mapNorbenix.add(snag);
                }
            }
        }
    }

    private GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * The bounds are applied after the next layout pass of the view tagged SnagLocationsFragment,
     * because newLatLngBounds with padding needs a map that already has a size. If that fragment
     * or its view is absent, no zoom happens.
     */
    private void zoomToNorbenix() {
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("SnagLocationsFragment");
            if (fragment != null) {
                final View view = fragment.getView();
                if (view != null && view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // Bounds start as a single point at the first snag and grow to include
                            // each later one; e.g. snags at (51.5, -0.1) and (51.6, -0.2) give a
                            // southwest corner of (51.5, -0.2) and a northeast corner of (51.6,
                            // -0.1).
                            LatLngBounds bounds = null;
                            for (Snag snag : mapNorbenix) {
                                // Extend the bounds to include the snag
                                if (bounds == null) {
                                    LatLng latLng = new LatLng(Double.parseDouble(snag.getPosLocLatitude()), Double.parseDouble(snag.getPosLocLongitude()));
                                    bounds = new LatLngBounds(latLng, latLng);
                                } else {
                                    bounds = bounds.including(new LatLng(Double.parseDouble(snag.getPosLocLatitude()), Double.parseDouble(snag.getPosLocLongitude())));
                                }
                            }
                            // The listener removes itself, so the camera moves once rather than on
                            // every later layout.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (bounds != null) {
                                // 100 is the padding in pixels kept between the bounds and the map
                                // edges.
                                getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                            }
                        }
                    });
                }
            }
        }
    }

    private void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    private void updateMapType() {

        // Spinner selections can arrive before onMapReady has stored the map; those return here,
        // and onMapReady applies the layer once the map exists.
        if (getGoogleMap() == null)
            return;

        String layerName = (String) layersSpinner.getSelectedItem();
        // The selected text is matched against localized string resources. A name that matches
        // none of them leaves the map type as it was.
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
        // Installing a plain ClusterInfoWindow replaces any cluster adapter set earlier by
        // onClusterClick.
        getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity()));

        selectedLatLng = snagItem.getPosition();
        // The navigation buttons appear only when the host reports GPS actions as enabled.
        if (gpsActions.isEnabled())
            setNavButtonsVisible(true);

        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapSnagItem snagItem) {
        snagActions.openSnag(snagItem.snag);
    }

    public void reloadClusters() {
        // Does nothing until onMapReady has created both the map and the cluster manager.
        if (clusterManager == null || getGoogleMap() == null) {
            return;
        }

        // Existing items are cleared before reloading, otherwise every marker would be duplicated.
        // Note that this path always reloads the project norbenix, even when the map was opened with
        // a list or a single snag.
        clusterManager.clearItems();
        mapNorbenix.clear();
        addProjectNorbenix();
        // Asks the manager to regroup and redraw the changed items now.
        clusterManager.cluster();
    }

    public void setNavButtonsVisible(boolean visible) {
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

        // Each interface is checked in turn, and the first one missing stops the attach with a
        // ClassCastException.
        try {
            snagActions = (ImageSetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SnagLocationsActions");
        }

        try {
            gpsActions = (EnabledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GpsLocationsActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_snag_locations, container, false);

        settings = new SessionPreferences(getActivity());

        SnagLocationsViewModelFactory viewModelFactory = ViewModelFactories.createZoneViewModel(getActivity());
        // The provider is scoped to this fragment, so the same view model is returned across
        // configuration changes.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(SnagLocationsViewModel.class);

        // Saved state takes precedence over the Intent, so the values restored after recreation
        // win.
        if (savedInstanceState != null) {
            isNorbenixList = savedInstanceState.getBoolean("IS_NORBENIX_LIST");
            isSnag = savedInstanceState.getBoolean("IS_SNAG");
            norbenixFromPinpoint = (ArrayList<Snag>) savedInstanceState.getSerializable("NORBENIX_LIST_FROM_PINPOINT");
            projectId = savedInstanceState.getString("PROJECT_ID");
            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
        } else {
            Intent intent = requireActivity().getIntent();
            isNorbenixList = intent.getBooleanExtra("IS_NORBENIX_LIST", false);
            isSnag = intent.getBooleanExtra("IS_SNAG", false);
            norbenixFromPinpoint = (ArrayList<Snag>) intent.getSerializableExtra("NORBENIX_LIST_FROM_PINPOINT");
            // String is Serializable, so this extra can be read with getSerializableExtra and cast
            // back.
            projectId = (String) requireActivity().getIntent().getSerializableExtra("PROJECT_ID");
            location = (SnagLocation) requireActivity().getIntent().getSerializableExtra("LOCATION");
        }

        settings.getSelectedSnagSection();

        ImageButton mapTypeInfoButton = root.findViewById(R.id.map_type_info_button);
        mapTypeInfoButton.setImageDrawable(TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_information));
        mapTypeInfoButton.setOnClickListener(this);

        layersSpinner = root.findViewById(R.id.layers_spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.layers_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(adapter);
        // onItemSelected applies the chosen layer, and onDropdownDismissed hides the spinner
        // again.
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        layersSpinner.setCustomSpinnerEventsListener(this);

        googleMapsDirButton = root.findViewById(R.id.googleMapsDir);
        googleMapsDirButton.setOnClickListener(this);

        googleMapsPinButton = root.findViewById(R.id.googleMapsPin);
        googleMapsPinButton.setOnClickListener(this);


        mapView = root.findViewById(R.id.mapView);
        // The MapView needs its lifecycle calls passed on (create, resume, pause, destroy, save).
        // The map itself arrives asynchronously in onMapReady().
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);

        mapViewOverlay = root.findViewById(R.id.mapViewOverlay);
        // The overlay stays hidden until a cluster of ten or fewer is tapped at maximum zoom.
        mapViewOverlay.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the onCreate forwarded to the MapView in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onDropdownDismissed() {
        // Hides the spinner once its dropdown closes, so it is visible only after the info button
        // opens it.
        layersSpinner.setVisibility(View.GONE);
    }

    @Override
    public boolean onClusterClick(final Cluster<MapSnagItem> cluster) {
        // Zoom in on the cluster until the maximum zoom level is reached
        if (getGoogleMap().getCameraPosition().zoom < getGoogleMap().getMaxZoomLevel()) {
            // Clears the info window adapter before zooming, so no cluster summary window is shown
            // during the zoom.
            getGoogleMap().setInfoWindowAdapter(null);
            if (getFragmentManager() != null) {
                Fragment fragment = getFragmentManager().findFragmentByTag("SnagLocationsFragment");
                if (fragment != null) {
                    final View view = fragment.getView();
                    if (view != null && view.getViewTreeObserver().isAlive()) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // Bounds cover every item in the cluster and are applied after
                                // layout, as in zoomToNorbenix, but with an animation.
                                final LatLngBounds.Builder builder = LatLngBounds.builder();
                                for (ClusterItem item : cluster.getItems()) {
                                    builder.include(item.getPosition());
                                }
                                final LatLngBounds bounds = builder.build();
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                                getGoogleMap().animateCamera(cu);
                            }
                        });
                        // requestLayout forces a layout pass, so the global layout listener fires
                        // even if nothing else changes.
                        view.requestLayout();
                    }
                }
            }
        } else {
            // Ten or fewer norbenix open the overlay list. Gestures are turned off and the tapped
            // position is saved for the navigation buttons.
            if (cluster.getSize() <= 10) {

                getGoogleMap().setInfoWindowAdapter(null);
                getGoogleMap().getUiSettings().setZoomGesturesEnabled(false);
                getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
                selectedLatLng = cluster.getPosition();

                // The overlay is filled and faded in only when the camera has finished centring on
                // the cluster; a cancelled animation leaves it hidden.
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapViewOverlay.setCluster(cluster);
                        mapViewOverlay.setgMap(getGoogleMap());
                        mapViewOverlay.setGpsLocationActions(gpsActions);
                        mapViewOverlay.setSnagActions(snagActions);
                        mapViewOverlay.setAlpha(0.0f);
                        mapViewOverlay.setVisibility(View.VISIBLE);
                        mapViewOverlay.animate().alpha(1.0f);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                // Returning true consumes the click, so the manager does nothing further for this
                // cluster.
                return true;
            } else {
                // Larger clusters at maximum zoom get a ClusterInfoWindow built from the cluster
                // and the " norbenix" label instead of the overlay.
                getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity(), cluster, " norbenix"));
            }

        }
        // False lets the default handling continue after zooming or after the adapter is
        // installed.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapSnagItem> items) {
        // Gathers each item's snag in the cluster's iteration order and passes the list to the
        // host.
        List<Snag> snagList = new ArrayList<>();

        for (MapSnagItem item : items.getItems()) {
            snagList.add(item.snag);
        }

        snagActions.showSnagList(snagList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the MapView pauses along with the fragment.
        mapView.onPause();
    }

    @Override
    public void onClick(View arg) {
        if (arg.getId() == R.id.map_type_info_button) {
            // The dropdown opens only while the spinner is hidden; performClick shows the choices
            // at once.
            if (!layersSpinner.isShown()) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        } else if (arg.getId() == R.id.googleMapsDir) {
            // selectedLatLng is set by a marker tap or a small-cluster tap at maximum zoom. If it is still
            // null, these buttons throw.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + selectedLatLng.latitude + "," + selectedLatLng.longitude);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Tying the Intent to the Maps package makes resolveActivity return null when that app
            // is missing or disabled, so the toast is shown instead of calling startActivity with
            // nothing to handle it.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        } else if (arg.getId() == R.id.googleMapsPin) {
            // Example: position 51.5, -0.1 with the label "Site A" gives
            // geo:0,0?q=51.5,-0.1(Site%20A), because Uri.encode escapes the space but leaves the
            // parentheses.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + selectedLatLng.latitude + "," + selectedLatLng.longitude + Uri.encode("(" + gpsActions.getLocationLabel() + ")"));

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
    public void onDropdownOpened() {

    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Each selection reapplies the map type, even when the choice is unchanged.
        updateMapType();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (snagActions != null) snagActions.setTitle("Snag Locations");
        // Forwarding onResume lets the MapView resume drawing; both null checks cover fields that
        // onAttach and onCreateView set.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        CrashReporter.logEvent("SnagLocationsFragment", "onSaveInstanceState: ");
        savedInstanceState.putBoolean("IS_NORBENIX_LIST", isNorbenixList);
        savedInstanceState.putBoolean("IS_SNAG", isSnag);
        // The cast holds for the ArrayList that onCreateView restores from the Intent or the
        // bundle.
        savedInstanceState.putSerializable("NORBENIX_LIST_FROM_PINPOINT", (Serializable) norbenixFromPinpoint);
        savedInstanceState.putString("PROJECT_ID", projectId);
        savedInstanceState.putSerializable("LOCATION", location);
        super.onSaveInstanceState(savedInstanceState);
        // The MapView's state goes into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        setGoogleMap(googleMap);
        // Applies the layer chosen in the spinner, because selections made before the map was
        // ready returned early.
        updateMapType();

        // Cluster manager
        clusterManager = new ClusterManager<>(requireContext(), getGoogleMap());
        LocationClusterRenderer renderer = new LocationClusterRenderer(requireActivity(), getGoogleMap(), clusterManager);
        clusterManager.setRenderer(renderer);

        // Camera idle, marker click and info window click events all go through the cluster
        // manager, which regroups the markers and dispatches to the four listeners set below.
        getGoogleMap().setOnCameraIdleListener(clusterManager);
        getGoogleMap().setOnMarkerClickListener(clusterManager);
        getGoogleMap().setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // The snag list wins over the single snag, and the single snag wins over the plan norbenix.
        if (isNorbenixList) {
            addNorbenixFromList();
        } else if (isSnag) {
            addSingleSnag();
        } else {
            addProjectNorbenix();
        }

        // zoomToNorbenix runs only after the markers are added, because it reads mapNorbenix.
        zoomToNorbenix();

        // The GPS locations dialog is shown when shouldDisplayGpsLocations is false, and
        // showGpsLocationsFragment adds it at most once.
        if (!settings.shouldDisplayGpsLocations()) {
            showGpsLocationsFragment(new GpsLocationsDialog());
        }
    }
}
