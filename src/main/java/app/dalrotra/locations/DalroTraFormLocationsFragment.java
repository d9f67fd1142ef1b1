/*
 * Shows forms that have GPS coordinates as clustered markers on a MapView and hands the user's
 * picks back to the host activity. onCreateView works out the mode from saved state or the
 * activity intent, then loads two maps keyed by form id through the view model: field locations
 * and GPS captures. When the map is ready, onMapReady sets up the ClusterManager, adds markers
 * from one of three sources, fits the camera to them and may show a GPS dialog. Cluster and marker
 * clicks zoom the map, open an overlay or info window, or record the position used by the
 * directions and pin buttons. onAttach requires the host to implement both
 * DalroTraFormLocationsActions and EnabledListener.
 */
package app.dalrotra.locations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.form3.FieldLocation;
import app.form3.WelsaZa;
import app.form3.WelsaZaField;
import app.injection.ViewModelFactories;
import app.listeners.ActionView;
import app.listeners.EnabledListener;
import app.prefs.SessionPreferences;
import app.util.CrashReporter;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.ClusterManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.android.gms.maps.CameraUpdate;

/**
 * The fragment is its own listener for map readiness, cluster and marker clicks, button clicks and
 * layer spinner events, so every map callback lands in this object.
 */
public class DalroTraFormLocationsFragment extends Fragment
        implements OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapSnagItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapSnagItem>,
        ClusterManager.OnClusterItemClickListener<MapSnagItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapSnagItem>,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        ActionView {
    /**
     * Serves both as the log tag and as the fragment manager tag that zoomToMarkers and
     * onClusterClick use to find this fragment's view; if the fragment is added under another tag,
     * those lookups return null and the camera never moves.
     */
    private static final String TAG = "DalroTraFormLocationsFragment";
    /**
     * Argument key written by newInstance; onCreateView reads projectId back from the arguments
     * using the same literal string.
     */
    private static final String PROJECT_ID = "projectId";

    private FormLocationsViewModel viewModel;
    private SessionPreferences userSettings;
    private String projectId;
    private DalroTraFormLocationsActions dalroTraFormLocationsActions;
    /**
     * The host activity cast in onAttach; isEnabled decides whether a marker click shows the GPS
     * buttons, and getLocationLabel supplies the pin label.
     */
    private EnabledListener gpsLocationsActions;
    private MapView mapView;
    private GoogleMap googleMap;
    private ClusterManager<MapSnagItem> clusterManager;
    /**
     * Form id to the field holding its latitude and longitude; stays empty when projectId is null,
     * so every lookup then misses and no marker is added.
     */
    private Map<Long, WelsaZaField> locationsById;
    /**
     * Form id to GPS capture; a form gets a marker only if it has an entry here and also a
     * non-zero location in locationsById.
     */
    private Map<Long, FieldLocation> gpsCaptureById;
    /**
     * Plan for the session's current plan id, loaded in onCreateView and reloaded in
     * addFormsFromProject; list mode adds nothing while it is null.
     */
    private DrawingPlan project;
    private MapViewOverlay mapViewOverlay;
    private CustomSpinner layersSpinner;

    /**
     * Position of the last clicked marker, or of a cluster clicked at maximum zoom; the directions
     * and pin buttons read it.
     */
    private LatLng selectedLatLng;
    private WelsaZa dalroTraForm;
    private ImageButton googleMapsDirButton;
    private ImageButton googleMapsPinButton;
    /**
     * List mode; onMapReady checks it before the single-form flag, so if both are true only the
     * passed-in list is mapped.
     */
    private boolean isDalroTraFormList;
    private boolean isDalroTraForm;
    private List<WelsaZa> formsForGpsMapping;
    private SnagLocation location;
    /**
     * Every form actually given a marker, in the order added; zoomToMarkers builds the camera
     * bounds from this list, so markers must be added before it runs.
     */
    private final List<WelsaZa> mappedForms = new ArrayList<>();

    public DalroTraFormLocationsFragment() {
        // Required empty public constructor
    }

    /**
     * Only projectId travels in the arguments; the mode flags and forms come from the activity
     * intent or the saved state instead.
     */
    public static DalroTraFormLocationsFragment newInstance(String projectId) {
        DalroTraFormLocationsFragment fragment = new DalroTraFormLocationsFragment();
        Bundle args = new Bundle();
        args.putString(PROJECT_ID, projectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs pending transactions first so that a dialog whose commit is still queued is found by
     * tag, which stops a second copy being added.
     */
    private void showGpsLocationsFragment(DialogFragment dialog) {
        if (getFragmentManager() != null) {
            getFragmentManager().executePendingTransactions();
            Fragment prev = getFragmentManager().findFragmentByTag("gpsLocationsFragment");
            if (prev == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(dialog, "gpsLocationsFragment");
                ft.commit();
            }
        }
    }

    /**
     * Single-form mode: the form needs a GPS capture, a location entry, and both coordinates
     * non-zero; for example latitude 51.5 with longitude 0 is skipped and no marker appears.
     */
    private void addDalroTraFormMarker() {
        FieldLocation gpsCapture = gpsCaptureById.get(dalroTraForm.getId());
        if (gpsCapture != null) {
            WelsaZaField forLocation = locationsById.get(dalroTraForm.getId());
            if (forLocation != null) {
                if (forLocation.getGpsLatitude() != 0 && forLocation.getGpsLongitude() != 0) {
                    MapSnagItem mapItem = new MapSnagItem(forLocation.getGpsLatitude(), forLocation.getGpsLongitude(), dalroTraForm);
                    clusterManager.addItem(mapItem);
                    mappedForms.add(dalroTraForm);
                }
            }
        }
    }

    /**
     * List mode: applies the same capture and non-zero checks to each passed-in form, and does
     * nothing while the list or the project is null.
     */
    private void addFormsForGpsMapping() {
        if (formsForGpsMapping != null && project != null) {
            for (WelsaZa nextForm : formsForGpsMapping) {
                FieldLocation gpsCapture = gpsCaptureById.get(nextForm.getId());
                if (gpsCapture == null) {
                    continue;
                }

                //get location for this form
                WelsaZaField forLocation = locationsById.get(nextForm.getId());
                // A zero in either coordinate counts as no position, so the form is left off the
                // map and out of mappedForms.
                if (forLocation == null || forLocation.getGpsLatitude() == 0 || forLocation.getGpsLongitude() == 0) {
                    continue;
                }

                //add form to map
                MapSnagItem mapItem = new MapSnagItem(forLocation.getGpsLatitude(), forLocation.getGpsLongitude(), nextForm);
                clusterManager.addItem(mapItem);
                mappedForms.add(nextForm);
            }
        }
    }

    /**
     * Project mode: reloads the plan, then queries forms using the session's saved filters; the
     * fragment's projectId goes first and the plan id fifth.
     */
    private void addFormsFromProject() {
        //get project from current plan id
        if (userSettings.getCurrentPlanId() != null) {
            project = viewModel.getProject(userSettings.getCurrentPlanId());
        }
        if (project != null) {
            //get forms for current project
            List<WelsaZa> forms = viewModel.getForms(projectId, userSettings.getSelectedDalroTraId(),
                    userSettings.getSelectedSubcontractor(), userSettings.getSelectedPackage(),
                    project.getPlanId(), userSettings.getSelectedOriginator(), userSettings.getSelectedStatus());
            //loop through forms
            for (WelsaZa nextForm : forms) {
                // Forms with no GPS capture are skipped.
                FieldLocation gpsCapture = gpsCaptureById.get(nextForm.getId());
                if (gpsCapture == null) {
                    continue;
                }

                //get location for this form
                WelsaZaField forLocation = locationsById.get(nextForm.getId());
                if (forLocation == null || forLocation.getGpsLatitude() == 0 || forLocation.getGpsLongitude() == 0) {
                    continue;
                }

                //add form to map
                MapSnagItem mapItem = new MapSnagItem(forLocation.getGpsLatitude(), forLocation.getGpsLongitude(), nextForm);
                clusterManager.addItem(mapItem);
                mappedForms.add(nextForm);
            }
        }
    }

    /**
     * Camera fitting waits for the next global layout because newLatLngBounds with padding needs
     * the view to have a size; nothing happens if this fragment is not found by TAG or its view is
     * gone.
     */
    private void zoomToMarkers() {
        if (getFragmentManager() != null) {
            final Fragment locationsFragment = getFragmentManager().findFragmentByTag(TAG);
            if (locationsFragment != null) {
                final View v = locationsFragment.getView();
                if (v != null) {
                    if (v.getViewTreeObserver().isAlive()) {
                        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // The bounds start as a single-point box from the first located
                                // form and grow with including; with no mapped forms they stay
                                // null and the camera is left where it is.
                                LatLngBounds bounds = null;
                                for (WelsaZa nextForm : mappedForms) {
                                    WelsaZaField location = locationsById.get(nextForm.getId());
                                    if (location != null) {
                                        if (bounds == null) {
                                            LatLng pos = new LatLng(location.getGpsLatitude(), location.getGpsLongitude());
                                            bounds = new LatLngBounds(pos, pos);
                                        } else {
                                            bounds = bounds.including(new LatLng(location.getGpsLatitude(), location.getGpsLongitude()));
                                        }
                                    }
                                }

                                // Removed on the first callback so the camera is fitted once, not
                                // on every later layout pass.
                                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                if (bounds != null) {
                                    // The 100 px padding keeps markers at the edges of the bounds
                                    // away from the border of the view.
                                    getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    private GoogleMap getGoogleMap() {
        return googleMap;
    }

    private void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Does nothing until onMapReady has stored the map, which is why onMapReady calls it again; a
     * spinner name matching none of the three strings leaves the map type as it is.
     */
    private void updateMapType() {
        if (getGoogleMap() == null) {
            return;
        }

        String layerName = (String) layersSpinner.getSelectedItem();

        // map types: 1 = normal, 4 = hybrid, 2 = satellite
        if (layerName.equals(this.getString(R.string.standard))) {
            getGoogleMap().setMapType(1);
        } else if (layerName.equals(this.getString(R.string.hybrid))) {
            getGoogleMap().setMapType(4);
        } else if (layerName.equals(this.getString(R.string.satellite))) {
            getGoogleMap().setMapType(2);
        }
    }

    /**
     * Switches to the single-item info window, stores the marker position for the buttons, and
     * returns false so the cluster manager's default marker handling still runs.
     */
    @Override
    public boolean onClusterItemClick(MapSnagItem item) {
        getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity()));
        selectedLatLng = item.getPosition();
        if (gpsLocationsActions.isEnabled()) {
            setGpsButtonsVisible(true);
        }
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapSnagItem item) {
        // Passes the clicked marker's form back to the host.
        dalroTraFormLocationsActions.onFormLocationSelected(item.eForm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden buttons take no layout space.
     */
    public void setGpsButtonsVisible(boolean visible) {
        if (visible) {
            googleMapsDirButton.setVisibility(View.VISIBLE);
            googleMapsPinButton.setVisibility(View.VISIBLE);
        } else {
            googleMapsDirButton.setVisibility(View.GONE);
            googleMapsPinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both casts throw while the fragment attaches, so a host that is missing either interface
     * fails at once rather than at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            dalroTraFormLocationsActions = (DalroTraFormLocationsActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DalroTraFormLocationsActions");
        }
        try {
            gpsLocationsActions = (EnabledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GpsLocationsActions");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_hub_registry_form_locations, container, false);

        // Settings and the view model are created before any loading below, because every lookup
        // goes through them.
        userSettings = new SessionPreferences(getActivity());

        //------------------ create view model ----------------------
        FormLocationsViewModelFactory factory = ViewModelFactories.createDrawingViewModel(requireContext());
        viewModel = new ViewModelProvider(this, factory).get(FormLocationsViewModel.class);

        //------------------ get bundle arguments ----------------------
        if (getArguments() != null) {
            projectId = getArguments().getString("projectId");
        }

        //get data from saved bundle
        if (savedInstanceState != null) {
            isDalroTraFormList = savedInstanceState.getBoolean("IS_HUB_REGISTRY_FORM_LIST", false);
            isDalroTraForm = savedInstanceState.getBoolean("IS_HUB_REGISTRY_FORM", false);
            formsForGpsMapping = (ArrayList) savedInstanceState.getSerializable("HUB_REGISTRY_FORM_FOR_GPS_MAPPING");
            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
            dalroTraForm = (WelsaZa) savedInstanceState.getSerializable("HUB_REGISTRY_FORM");
        } else {
            isDalroTraFormList = requireActivity().getIntent().getBooleanExtra("IS_HUB_REGISTRY_FORM_LIST", false);
            isDalroTraForm = requireActivity().getIntent().getBooleanExtra("IS_HUB_REGISTRY_FORM", false);
            formsForGpsMapping = (ArrayList) requireActivity().getIntent().getSerializableExtra("HUB_REGISTRY_FORM_FOR_GPS_MAPPING");
            location = (SnagLocation) requireActivity().getIntent().getSerializableExtra("LOCATION");
            dalroTraForm = (WelsaZa) requireActivity().getIntent().getSerializableExtra("HUB_REGISTRY_FORM");
        }

        // Empty maps by default, so the marker methods get null on lookup instead of failing when
        // projectId or the current plan is missing.
        locationsById = new HashMap<>();
        gpsCaptureById = new HashMap<>();
        if (projectId != null) {
            // Only the location fields for the named GPS capture element are loaded.
            locationsById = viewModel.getLocations(projectId, "special_gpsCaptureEnabled");
        }

        // GPS captures are keyed by the plan's own id, looked up from the session's current plan.
        if (userSettings.getCurrentPlanId() != null) {
            project = viewModel.getProject(userSettings.getCurrentPlanId());
            if (project != null) {
                gpsCaptureById = viewModel.getGpsCaptures(project.getPlanId());
            }
        }

        ImageButton infoButton = rootView.findViewById(R.id.map_type_info_button);
        // The info button icon is tinted blue before it is shown.
        Drawable tintedD = TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_information);
        infoButton.setImageDrawable(tintedD);
        infoButton.setOnClickListener(this);

        layersSpinner = rootView.findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(adapter);
        // The fragment receives both item selections and the dropdown open and dismiss events.
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        layersSpinner.setCustomSpinnerEventsListener(this);

        googleMapsDirButton = rootView.findViewById(R.id.googleMapsDir);
        googleMapsDirButton.setOnClickListener(this);

        googleMapsPinButton = rootView.findViewById(R.id.googleMapsPin);
        googleMapsPinButton.setOnClickListener(this);

        mapView = rootView.findViewById(R.id.mapView);
        // The MapView must receive the fragment lifecycle calls; getMapAsync later calls
        // onMapReady, after the data above has loaded.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        mapViewOverlay = rootView.findViewById(R.id.mapViewOverlay);
        // The overlay stays hidden until a small cluster is clicked at maximum zoom.
        mapViewOverlay.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDropdownDismissed() {
        // Hides the spinner again once its dropdown closes, since the info button only shows it
        // while the dropdown is open.
        layersSpinner.setVisibility(View.GONE);
    }

    /**
     * Three cases. Below maximum zoom, the camera is fitted to the cluster's items and false is
     * returned. At maximum zoom with at most 10 items, the overlay lists them and true consumes
     * the click. Larger clusters at maximum zoom get a count info window and false, so the default
     * info window opens. For example, 12 forms at one spot cannot be split by zooming, so they get
     * the info window.
     */
    @Override
    public boolean onClusterClick(final Cluster<MapSnagItem> cluster) {
        // below max zoom: zoom the camera to the cluster's bounds
        if (getGoogleMap().getCameraPosition().zoom < getGoogleMap().getMaxZoomLevel()) {
            // Clears any info window adapter so no window opens while zooming in.
            getGoogleMap().setInfoWindowAdapter(null);

            if (getFragmentManager() != null) {
                final Fragment snagLocationsFragment = getFragmentManager().findFragmentByTag(TAG);
                if (snagLocationsFragment != null) {
                    final View v = snagLocationsFragment.getView();
                    if (v != null) {
                        if (v.getViewTreeObserver().isAlive()) {
                            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {
                                    // The builder includes every item in the cluster, so the
                                    // resulting bounds cover them all.
                                    LatLngBounds.Builder builder = LatLngBounds.builder();
                                    for (ClusterItem item : cluster.getItems()) {
                                        builder.include(item.getPosition());
                                    }

                                    final LatLngBounds bounds = builder.build();
                                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                                    getGoogleMap().animateCamera(cu);
                                }
                            });
                            // Forces a layout pass so the listener just added actually fires.
                            v.requestLayout();
                        }
                    }
                }
            }
        } else {
            // at max zoom, small clusters are shown in the overlay
            if (cluster.getSize() <= 10) {
                getGoogleMap().setInfoWindowAdapter(null);

                // Locks zoom and scroll so the map stays on the cluster while the overlay lists
                // its forms.
                getGoogleMap().getUiSettings().setZoomGesturesEnabled(false);
                getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);

                selectedLatLng = cluster.getPosition();
                // The overlay is filled and shown only after the camera finishes moving; on cancel
                // it stays hidden.
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        //display the cluster's forms in the overlay
                        mapViewOverlay.setCluster(cluster);
                        mapViewOverlay.setgMap(getGoogleMap());
                        mapViewOverlay.setGpsLocationActions(gpsLocationsActions);
                        mapViewOverlay.setDalroTraFormLocationsActions(dalroTraFormLocationsActions);
                        // Starts fully transparent and fades in to opaque.
                        mapViewOverlay.setAlpha(0);
                        mapViewOverlay.setVisibility(View.VISIBLE);
                        mapViewOverlay.animate().alpha(1);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return true;

            } else {
                getGoogleMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity(), cluster, " forms"));
            }
        }
        return false;
    }

    /**
     * Collects every form in the cluster in item order and hands the whole list to the host.
     */
    @Override
    public void onClusterInfoWindowClick(Cluster<MapSnagItem> cluster) {
        List<WelsaZa> forms = new ArrayList<>();
        for (ClusterItem cluClusterItem : cluster.getItems()) {
            MapSnagItem cItem = (MapSnagItem) cluClusterItem;
            forms.add(cItem.eForm);
        }
        dalroTraFormLocationsActions.onFormLocationsLoaded(forms);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_type_info_button) {
            // Opens the layer dropdown only when the spinner is hidden, showing it first so
            // performClick has a visible view.
            if (!layersSpinner.isShown()) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        } else if (v.getId() == R.id.googleMapsDir) {
            // Both buttons need selectedLatLng, set by a marker click or the max-zoom cluster click.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?" +
                    "daddr=" + selectedLatLng.latitude +
                    "," + selectedLatLng.longitude);
            // Restricted to the maps app package; resolveActivity avoids starting an intent with
            // no handler and shows a toast instead.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.googleMapsPin) {
            // The label is encoded and added after the coordinates in parentheses; for example a
            // label "North Gate" becomes "(North%20Gate)", which the maps app shows on the pin.
            Uri gmmIntentUri = Uri.parse("geo:0,0" +
                    "?q=" + selectedLatLng.latitude +
                    "," + selectedLatLng.longitude +
                    Uri.encode(
                            "(" + gpsLocationsActions.getLocationLabel() + ")"
                    ));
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
        // Any layer choice reapplies the map type.
        updateMapType();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (dalroTraFormLocationsActions != null) {
            // Sets the host title on every resume.
            dalroTraFormLocationsActions.setTitle3("Form Locations");
        }
        // Null check because the MapView only exists once onCreateView has run.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the mode flags, form list, location and single form so onCreateView can restore
        // the same mode.
        CrashReporter.logEvent(TAG, "onSaveInstanceState: ");
        outState.putSerializable("PROJECT_ID", projectId);
        outState.putBoolean("IS_HUB_REGISTRY_FORM_LIST", isDalroTraFormList);
        outState.putBoolean("IS_HUB_REGISTRY_FORM", isDalroTraForm);
        outState.putSerializable("HUB_REGISTRY_FORM_FOR_GPS_MAPPING", (Serializable) formsForGpsMapping);
        outState.putSerializable("LOCATION", location);
        outState.putSerializable("HUB_REGISTRY_FORM", dalroTraForm);

        super.onSaveInstanceState(outState);
        // Forwards the save to the MapView so it keeps its own state.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Order matters: the map is stored and its type applied, the cluster manager is wired as
     * camera idle, marker click and info window click listener so it re-clusters and routes clicks
     * here, then markers are added and only then the camera is fitted from mappedForms.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        setGoogleMap(map);
        updateMapType();

        clusterManager = new ClusterManager<>(requireContext(), getGoogleMap());
        LocationClusterRenderer renderer = new LocationClusterRenderer(requireActivity(), getGoogleMap(), clusterManager);
        clusterManager.setRenderer(renderer);
        getGoogleMap().setOnCameraIdleListener(clusterManager);

        getGoogleMap().setOnMarkerClickListener(clusterManager);
        getGoogleMap().setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // List mode first, then single form, else a query of the current project.
        if (isDalroTraFormList) {
            addFormsForGpsMapping();
        } else if (isDalroTraForm) {
            addDalroTraFormMarker();
        } else {
            addFormsFromProject();
        }

        zoomToMarkers();

        // The GPS locations dialog is offered when the session's shouldDisplayGpsLocations returns
        // false.
        if (!userSettings.shouldDisplayGpsLocations()) {
            showGpsLocationsFragment(new GpsLocationsDialog());
        }
    }

    @Override
    public void onDropdownOpened() {

    }
}
