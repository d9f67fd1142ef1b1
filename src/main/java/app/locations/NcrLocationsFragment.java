/*
 * Shows NCR positions as clustered markers on a Google map. It also lets the user change the map
 * type, open a small cluster's items in an overlay, or hand a position to the maps app.
 * onCreateView restores its flags and items from saved state, or on a first start from the
 * fragment arguments and activity intent, then requests the map. onMapReady wires a ClusterManager
 * and fills it from one of three sources: an NCR list, a single NCR, or the current plan's NCRs.
 * It then fits the camera to them. The host activity must implement NcrLocationsActions and
 * EnabledListener, which receive selections and control the direction buttons.
 */
package app.locations;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.injection.ViewModelFactories;
import app.listeners.ActionView;
import app.listeners.EnabledListener;
import app.ncr2.Ncr;
import app.prefs.SessionPreferences;
import norbenix.ClusterInfoWindow;
import app.util.CrashReporter;
import app.util.LocationClusterRenderer;
import app.util.MapSnagItem;
import app.util.TintedDrawables;

import gps.GpsLocationsDialog;

import model2.DrawingPlan;
import model2.SnagLocation;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.CustomSpinner;
import uk.co.lantavio.android.snagmasterlite.views.MapViewOverlay;

public class NcrLocationsFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<MapSnagItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapSnagItem>, ClusterManager.OnClusterItemClickListener<MapSnagItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MapSnagItem>, View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        ActionView {
    /**
     * The host activity, cast in onAttach. It receives info-window selections and the title.
     */
    private NcrLocationsActions ncrActions;

    /**
     * The host activity, cast in onAttach. Its isEnabled gates the direction buttons and its
     * getLocationLabel names the dropped pin.
     */
    private EnabledListener gpsActions;

    private DrawingPlan project;

    private Ncr selectedNcr;

    /**
     * When true, onMapReady maps ncrItemsForGps. This is checked before showNcr, so it takes
     * precedence.
     */
    private boolean showNcrList;

    private boolean showNcr;

    private SnagLocation location;

    /**
     * Position of the last tapped item, or of a small cluster tapped at maximum zoom. The
     * directions and pin intents read it.
     */
    private LatLng lastLatLng;

    private ImageButton directionsButton;
    private ImageButton pinButton;

    private MapViewOverlay mapOverlay;

    /**
     * Every NCR added to the cluster manager. fitMapToLocations builds the camera bounds from this
     * list.
     */
    private final List<Ncr> mappedLocations = new ArrayList<>();

    private CustomSpinner layersSpinner;

    private List<Ncr> ncrItemsForGps;

    private MapView mapView;

    private GoogleMap googleMap;

    private ClusterManager<MapSnagItem> clusterManager;

    private String projectId;

    private NcrLocationsViewModel viewModel;

    private SessionPreferences settings;

    /**
     * Pending transactions run first so that a dialog committed earlier but not yet added is found
     * by its tag. That check stops a second copy being added.
     */
    private void addGpsLocationsFragment(final DialogFragment gpsLocations) {
        final FragmentTransaction ft;
        if (getFragmentManager() != null) {
            getFragmentManager().executePendingTransactions();
            // Locate GPS fragment by tag.
            if (getFragmentManager().findFragmentByTag("gpsLocationsFragment") == null) {
                // Add fragment to the activity's FragmentManager.
                ft = getFragmentManager().beginTransaction();
                ft.add(gpsLocations, "gpsLocationsFragment");
                ft.commit();
            }
        }
    }

    /**
     * The id stored here is read in onCreateView only when there is no saved state.
     */
    public static NcrLocationsFragment newInstance(final String param1) {
        final NcrLocationsFragment fragment = new NcrLocationsFragment();
        final Bundle args = new Bundle();
        args.putString("projectId", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     * Arguments go through newInstance instead.
     */
    public NcrLocationsFragment() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    public void setDirectionButtonsVisible(final boolean visible) {
        if (visible) {
            directionsButton.setVisibility(View.VISIBLE);
            pinButton.setVisibility(View.VISIBLE);
        }
        else {
            directionsButton.setVisibility(View.GONE);
            pinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each cast failure is rethrown with a message naming the interface the host lacks, so
     * attaching to an unsuitable activity fails at once.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            ncrActions = (NcrLocationsActions) context;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NcrLocationsActions");
        }

        try {
            gpsActions = (EnabledListener) context;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GpsLocationsActions");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ncr_locations, container, false);

        settings = new SessionPreferences(getActivity());
        final NcrLocationsViewModelFactory factory = ViewModelFactories.createMapViewModel(requireContext());
        /* Get view model using factory. */
        viewModel = new ViewModelProvider(this, factory).get(NcrLocationsViewModel.class);

        // The saved state uses the same keys that onSaveInstanceState writes. NCR_ITEM is only
        // written when showNcr is true, so it is only read then.
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getString("projectId");
            showNcrList = savedInstanceState.getBoolean("IS_NCR_LIST", false);
            showNcr = savedInstanceState.getBoolean("IS_NCR", false);
            if (showNcr == true) {
                selectedNcr = (Ncr) savedInstanceState.getSerializable("NCR_ITEM");
            }
            ncrItemsForGps = (ArrayList<Ncr>) savedInstanceState.getSerializable("NCR_ITEMS_FOR_GPS_MAPPING");

            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
        }
        else {
            // On a first start the project id comes from the fragment arguments, but the flags and
            // NCR data come from the activity's intent extras.
            final Bundle bundle = getArguments();
            if (bundle != null) {
                projectId = bundle.getString("projectId");
            }
            final Intent intent = requireActivity().getIntent();
            showNcrList = intent.getBooleanExtra("IS_NCR_LIST", false);
            showNcr = intent.getBooleanExtra("IS_NCR", false);
            if (showNcr == true) {
                selectedNcr = (Ncr) requireActivity().getIntent().getSerializableExtra("NCR_ITEM");
            }
            ncrItemsForGps = (ArrayList<Ncr>) intent.getSerializableExtra("NCR_ITEMS_FOR_GPS_MAPPING");

            location = (SnagLocation) intent.getSerializableExtra("LOCATION");
        }

        final ImageButton userData = view.findViewById(R.id.map_type_info_button);
        userData.setImageDrawable(TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_information));
        userData.setOnClickListener(this);

        layersSpinner = view.findViewById(R.id.layers_spinner);
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
            R.array.layers_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        layersSpinner.setAdapter(adapter);
        // A selection calls onItemSelected, which re-applies the map type. Dropdown events reach
        // onDropdownOpened and onDropdownDismissed.
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        layersSpinner.setCustomSpinnerEventsListener(this);

        directionsButton = view.findViewById(R.id.googleMapsDir);
        directionsButton.setOnClickListener(this);

        pinButton = view.findViewById(R.id.googleMapsPin);
        pinButton.setOnClickListener(this);

        mapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by the fragment, so onResume, onPause, onDestroy
        // and onSaveInstanceState forward it too. getMapAsync later calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mapOverlay = view.findViewById(R.id.mapViewOverlay);
        // The overlay stays hidden until a cluster of ten or fewer items is tapped at maximum
        // zoom.
        mapOverlay.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public void onDropdownOpened() {
    }

    @Override
    public void onDropdownDismissed() {
        // The spinner is only shown while choosing a layer: the info button reveals it and closing
        // the dropdown hides it again.
        layersSpinner.setVisibility(View.GONE);
    }


    /**
     * Returning true consumes the tap. Returning false lets the map's default marker handling run,
     * which shows the info window set here.
     */
    @Override
    public boolean onClusterClick(final Cluster<MapSnagItem> cluster) {

        // Below the maximum zoom, zoom in to fit the cluster's items.
        if (getGoogleMap().getCameraPosition().zoom < getGoogleMap().getMaxZoomLevel()) {
            // The camera move waits for the next global layout of the view of the fragment tagged
            // "NcrLocationsFragment". The listener removes itself so it runs only once, and
            // requestLayout forces that layout pass. Padding is 100 pixels. If no fragment carries
            // that tag, the tap does nothing.
            getGoogleMap().setInfoWindowAdapter(null);
            if (getFragmentManager() != null) {
                final Fragment ncrFragment = getFragmentManager().findFragmentByTag("NcrLocationsFragment");
                if (ncrFragment != null) {
                    final View linearLayout = ncrFragment.getView();
                    if (linearLayout != null && linearLayout.getViewTreeObserver().isAlive()) {
                        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        final LatLngBounds.Builder builder = LatLngBounds.builder();
                                        for (final ClusterItem cItem : cluster.getItems()) {
                                            builder.include(cItem.getPosition());
                                        }
                                        final LatLngBounds bounds = builder.build();
                                        linearLayout.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                                                bounds, 100);
                                        getGoogleMap().animateCamera(cameraUpdate);
                                    }
                                }

                        );
                        linearLayout.requestLayout();
                    }
                }
            }
        }
        else {
            // At maximum zoom, small clusters open the overlay listing their items.
            if (cluster.getSize() <= 10) {
                getGoogleMap().setInfoWindowAdapter(null);
                getGoogleMap().getUiSettings().setZoomGesturesEnabled(false);
                getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
                lastLatLng = cluster.getPosition();
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(
                        cluster.getPosition()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapOverlay.setCluster(cluster);
                        mapOverlay.setgMap(getGoogleMap());
                        mapOverlay.setGpsLocationActions(gpsActions);
                        mapOverlay.setNcrItemActions(ncrActions);
                        mapOverlay.setAlpha(0);
                        mapOverlay.setVisibility(View.VISIBLE);
                        mapOverlay.animate().alpha(1);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                return true;
            }
            else {
                // The summary window uses the " ncrs" label. Tapping it calls
                // onClusterInfoWindowClick.
                getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity(), cluster, " ncrs"));
            }
        }

        return false;
    }

    @Override
    public void onClusterInfoWindowClick(final Cluster<MapSnagItem> cluster) {

        // The NCR behind each clustered item is collected in cluster order and passed to the host
        // as one list.
        final List<Ncr> selectedLocations = new ArrayList<Ncr>();
        for (final MapSnagItem item : cluster.getItems()) {
            selectedLocations.add(item.task);
        }

        ncrActions.showNcrLocations(selectedLocations);
    }

    @Override
    public boolean onClusterItemClick(final MapSnagItem item) {
        // A single item uses ClusterInfoWindow built without a cluster. Returning false lets the
        // map open that window.
        getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity()));
        lastLatLng = item.getPosition();
        if (gpsActions.isEnabled())
            setDirectionButtonsVisible(true);
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(final MapSnagItem item) {
        ncrActions.onNcrSelected(item.task);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        applyMapType();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(final View view) {
        // The info button only reveals and opens the spinner when it is not already on screen.
        if (view.getId() == R.id.map_type_info_button) {

            if (layersSpinner.isShown() == false) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        }
        else if (view.getId() == R.id.googleMapsDir) {
            // The destination is the last tapped position written as latitude,longitude.
            final Uri gmmIntentUri = Uri.parse(
                    "http://maps.google.com/maps?daddr=" + lastLatLng.latitude + "," + lastLatLng.longitude);

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Set the intent's package to Google Maps
            mapIntent.setPackage("com.google.android.apps.maps");

            // Verify that the intent will resolve to an activity
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            }
            else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }

        }
        else if (view.getId() == R.id.googleMapsPin) {
            // The query puts the position first, then the host's location label wrapped in
            // parentheses and URI-encoded. The maps app shows that label as the pin's name.
            final Uri gmmIntentUri = Uri.parse(
                    "geo:0,0?q=" + lastLatLng.latitude + "," + lastLatLng.longitude + Uri.encode(
                            "(" + gpsActions.getLocationLabel() + ")"));

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Set the intent's package to Google Maps
            mapIntent.setPackage("com.google.android.apps.maps");

            // Verify that the intent will resolve to an activity
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            }
            else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both members are checked for null here, unlike in onPause and onDestroy.
        if (ncrActions != null) {
            ncrActions.setTitle5("Ncr Locations");
        }
        if (mapView != null) {
            mapView.onResume();
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        CrashReporter.logEvent("NcrLocationsFragment", "onSaveInstanceState: ");
        outState.putString("projectId", projectId);
        outState.putBoolean("IS_NCR_LIST", showNcrList);
        outState.putBoolean("IS_NCR", showNcr);
        // The cast only holds for a Serializable list; the values read back in onCreateView are
        // ArrayLists.
        outState.putSerializable("NCR_ITEMS_FOR_GPS_MAPPING", (Serializable) ncrItemsForGps);

        outState.putSerializable("LOCATION", location);
        if (showNcr == true) {
            outState.putSerializable("NCR_ITEM", selectedNcr);
        }

        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle after the fragment's keys.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is stored before applyMapType runs, because applyMapType does nothing while the
        // map is null. A layer selected before the map was ready is applied here.
        setGoogleMap(googleMap);
        applyMapType();

        clusterManager = new ClusterManager<MapSnagItem>(requireContext(), getGoogleMap());

        final LocationClusterRenderer renderer = new LocationClusterRenderer(requireActivity(),
                getGoogleMap(), clusterManager);

        clusterManager.setRenderer(renderer);
        // The cluster manager becomes the map's camera-idle, marker-click and info-window-click
        // listener. It re-clusters when the camera stops and routes taps to the four cluster
        // callbacks below.
        getGoogleMap().setOnCameraIdleListener(clusterManager);
        getGoogleMap().setOnMarkerClickListener(clusterManager);
        getGoogleMap().setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        if (showNcrList) {
            addNcrLocationsList();
        }
        else if (showNcr) {
            addSingleNcrLocation();
        }
        else {
            addProjectLocations();
        }

        // This runs after a source has filled mappedLocations, so the bounds cover every marker
        // just added.
        fitMapToLocations();

        // The GPS locations dialog is added only when the session setting returns false.
        if ( ! settings.shouldDisplayGpsLocations()) {
            addGpsLocationsFragment(new GpsLocationsDialog());
        }

    }

    /**
     * Bounds with padding need the map view to have a size, so the camera only moves inside a
     * one-shot global layout listener. An empty mappedLocations leaves the bounds null and the
     * camera untouched.
     */
    private void fitMapToLocations() {
        if (getFragmentManager() != null) {
            // Locate NcrLocationsFragment by tag.
            final Fragment ncrLocations = getFragmentManager().findFragmentByTag("NcrLocationsFragment");
            if (ncrLocations != null) {
                final View linearLayout = ncrLocations.getView();
                if ( linearLayout != null && linearLayout.getViewTreeObserver().isAlive())
                 {
                    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {
                                    LatLngBounds bounds = null;
                                    for (final Ncr loc : mappedLocations) {
                                        if (bounds == null) {
                                            final LatLng pos = new LatLng(Double.parseDouble(
                                                    loc.getPosLocLatitude()), Double.parseDouble(
                                                    loc.getPosLocLongitude()));
                                            // The first point forms a zero-size box that each
                                            // later point stretches. For example, (51.0, -1.0)
                                            // then (52.0, 0.5) gives a south-west corner of (51.0,
                                            // -1.0) and a north-east corner of (52.0, 0.5).
                                            bounds = new LatLngBounds(pos, pos);
                                        }
                                        else {
                                            bounds = bounds.including(new LatLng(Double.parseDouble(
                                                    loc.getPosLocLatitude()), Double.parseDouble(
                                                    loc.getPosLocLongitude())));
                                        }
                                    }

                                    linearLayout.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    if (bounds != null) {
                                        getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(
                                                bounds, 100));
                                    }
                                }
                            }

                    );
                }
            }
        }
    }

    private void addProjectLocations() {
        // Without a current plan id, project keeps its earlier value, which is null on a fresh
        // fragment, and nothing is mapped.
        if (settings.getCurrentPlanId() != null) {
            project = viewModel.getProject(settings.getCurrentPlanId());
        }
        if (project != null) {
            // The category, subcontractor, package and status filters all come from session
            // preferences.
            for (final Ncr item : viewModel.getNcrLocations(projectId, settings.getSelectedCategory(), settings.getSelectedSubcontractor(),
                settings.getSelectedPackage(), project.getPlanId(), settings.getSelectedNcrStatus()))
            {
                // Only the exact text "0.0" counts as an unset coordinate. Other forms of zero
                // such as "0" pass this check and are parsed.
                if (item.getPosLocLatitude()
                        != null && ! item.getPosLocLatitude().equals("0.0") && item.getPosLocLongitude() != null && ! item.getPosLocLongitude()
                        .equals("0.0")) {

                    final MapSnagItem overlayItem = new MapSnagItem(Double.parseDouble(item
                            .getPosLocLatitude()), Double.parseDouble(item.getPosLocLongitude()), item);

                    clusterManager.addItem(overlayItem);
                    mappedLocations.add(item);
                }
            }
        }

    }

    private void addSingleNcrLocation() {
        // A null selected NCR, or one without a usable position, leaves the map empty.
        // fitMapToLocations then leaves the camera where it is.
        if (selectedNcr != null) {

            if (selectedNcr.getPosLocLatitude()
                != null && ! selectedNcr.getPosLocLatitude().equals("0.0") && selectedNcr.getPosLocLongitude() != null && ! selectedNcr.getPosLocLongitude()
                    .equals("0.0")) {

                final MapSnagItem overlayItem = new MapSnagItem(Double.parseDouble(
                        selectedNcr.getPosLocLatitude()), Double.parseDouble(selectedNcr.getPosLocLongitude()), selectedNcr);

                clusterManager.addItem(overlayItem);
                mappedLocations.add(selectedNcr);
            }

        }
    }

    private void addNcrLocationsList() {
        // A missing list adds nothing. Entries are filtered with the same null and "0.0" check as
        // the project path.
        if (ncrItemsForGps != null) {
            for (final Ncr item : ncrItemsForGps) {
                if (item.getPosLocLatitude()
                    != null && ! item.getPosLocLatitude().equals("0.0") && item.getPosLocLongitude() != null && ! item.getPosLocLongitude()
                        .equals("0.0")) {
                    final MapSnagItem overlayItem = new MapSnagItem(Double.parseDouble(item
                            .getPosLocLatitude()), Double.parseDouble(item
                            .getPosLocLongitude()), item);
                    clusterManager.addItem(overlayItem);
                    mappedLocations.add(item);
                }
            }
        }
    }

    private void setGoogleMap(final GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    private GoogleMap getGoogleMap() {
        return googleMap;
    }

    private void applyMapType() {
        if (getGoogleMap() == null) {
            return;
        }
        // The selected entry is compared by text with the three localised layer names. Any other
        // text leaves the current map type unchanged.
        final String mapType = (String) layersSpinner.getSelectedItem();
        // Map type codes: 1 normal, 4 hybrid, 2 satellite.
        if (mapType.equals(getString(R.string.standard))) {
            getGoogleMap().setMapType(1);
        }
        else if (mapType.equals(getString(R.string.hybrid))) {
            getGoogleMap().setMapType(4);
        }
        else if (mapType.equals(getString(R.string.satellite))) {
            getGoogleMap().setMapType(2);
        }
    }
}
