/*
 * Shows inspections that carry a location as clustered markers on a Google map and lets the user
 * open them or get directions to them. onCreateView reads intent flags, wires the views and
 * requests the map asynchronously. onMapReady then sets up a ClusterManager, fills it from one of
 * three sources chosen by those flags, and fits the camera to the loaded points. Marker and
 * cluster taps record selectedLatLng, which the directions and pin buttons turn into intents for
 * the Google Maps app, while info-window taps pass inspections to the host activity through
 * ZalmeNiaActions. The host must implement both ZalmeNiaActions and EnabledListener.
 */
package zalmenia;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import norbenix.ClusterInfoWindow;

import app.checklist.model.Checklist;

import gps.GpsLocationsDialog;

import app.injection.ViewModelFactories;

import app.checklist2.Inspection;

import app.listeners.ActionView;
import app.listeners.EnabledListener;

import model2.DrawingPlan;
import model2.Project;
import model2.SnagLocation;

import app.prefs.SessionPreferences;

import app.util.CrashReporter;
import app.util.LocationClusterRenderer;
import app.util.MapSnagItem;
import app.util.TintedDrawables;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.views.CustomSpinner;
import uk.co.lantavio.android.snagmasterlite.views.MapViewOverlay;

public class ZalmeNiaFragment extends Fragment implements OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapSnagItem>, ClusterManager.OnClusterInfoWindowClickListener<MapSnagItem>, ClusterManager.OnClusterItemClickListener<MapSnagItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MapSnagItem>,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ActionView {

    private ZalmeNiaViewModel viewModel;

    /**
     * Plan looked up from the current plan id in loadChecklistsFromDatabase; the list and
     * single-inspection paths never set it, so it stays null there.
     */
    private DrawingPlan checklistMap;
    /**
     * Set only in onMapReady and null until then, which is why updateMapType checks it before use.
     */
    private GoogleMap mapCallback;
    private ClusterManager<MapSnagItem> clusterManager;
    private MapView mapView;
    /**
     * Position of the last tapped marker, or of a small cluster tapped at maximum zoom; the
     * directions and pin buttons build their intents from it.
     */
    private LatLng selectedLatLng;
    /**
     * Holds every inspection added to the cluster manager, kept in step with it so zoomToItems can
     * compute bounds from this list alone.
     */
    private final List<Inspection> items = new ArrayList<>();
    private EnabledListener gpsLocationsActions;
    private ImageButton googleMapsDirButton;
    private ImageButton googleMapsPinButton;
    private SessionPreferences settings;
    private MapViewOverlay mapViewOverlay;
    private CustomSpinner layersSpinner;
    private ZalmeNiaActions zalmeNiaActions;

    /**
     * Inspections handed over by the caller for list mode; may be null, which
     * loadChecklistsFromList treats as nothing to show.
     */
    private List<Inspection> checklistForGpsMapping;

    private boolean isChecklist;
    /**
     * Both flags come from intent extras; if both are true, list mode wins because onMapReady
     * tests isChecklistList first.
     */
    private boolean isChecklistList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist_locations, container, false);
        settings = new SessionPreferences(getActivity());

        // ViewModelProvider scoped to this fragment returns an existing model when there is one,
        // so the factory only builds it the first time.
        ZalmeNiaViewModelFactory factories = ViewModelFactories.createExportViewModel(requireContext());
        viewModel = new ViewModelProvider(this, factories).get(ZalmeNiaViewModel.class);

        Intent intent = requireActivity().getIntent();

        // Both flags default to false, which selects the database path in onMapReady.
        isChecklistList = intent.getBooleanExtra("IS_CHECKLIST_LIST", false);
        isChecklist = intent.getBooleanExtra("IS_CHECKLIST", false);
        checklistForGpsMapping = (ArrayList<Inspection>) intent.getSerializableExtra("CHECKLIST_FOR_GPS_MAPPING");

        SnagLocation location = (SnagLocation) requireActivity().getIntent().getSerializableExtra("LOCATION");

        ImageButton mapTypeInfoButton = view.findViewById(R.id.map_type_info_button);
        mapTypeInfoButton.setImageDrawable(TintedDrawables.tintBlue(requireContext(), R.drawable.ic_action_information));
        mapTypeInfoButton.setOnClickListener(this);

        layersSpinner = view.findViewById(R.id.layers_spinner);

        // The spinner labels come from a string array, and updateMapType compares them against the
        // standard, hybrid and satellite strings.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(adapter);
        // This fragment gets both selection events, which change the map type, and dropdown
        // events, which hide the spinner once it closes.
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        layersSpinner.setCustomSpinnerEventsListener(this);

        googleMapsDirButton = view.findViewById(R.id.googleMapsDir);
        googleMapsDirButton.setOnClickListener(this);

        googleMapsPinButton = view.findViewById(R.id.googleMapsPin);
        googleMapsPinButton.setOnClickListener(this);

        mapView = view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting with onCreate
        // here; onResume, onPause, onSaveInstanceState and onDestroy below do the rest.
        mapView.onCreate(savedInstanceState);
        // Map setup continues in onMapReady once the map is available.
        mapView.getMapAsync(this);

        mapViewOverlay = view.findViewById(R.id.mapViewOverlay);
        // The overlay starts hidden and is shown only when a small cluster is tapped at maximum
        // zoom.
        mapViewOverlay.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MapView's resources, ending the lifecycle forwarding begun in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The info button reveals the normally hidden layers spinner and opens its dropdown at
        // once; onDropdownDismissed hides it again.
        if (v.getId() == R.id.map_type_info_button) {
            if (!layersSpinner.isShown()) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        } else if (v.getId() == R.id.googleMapsDir) {

            // selectedLatLng is set when a marker, or a small cluster at maximum zoom, is tapped,
            // so this assumes such a tap happened first.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + selectedLatLng.latitude + "," + selectedLatLng.longitude);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Limiting the intent to the Google Maps package means only that app can handle it.
            // resolveActivity returns null when the app is absent or disabled, and a toast is
            // shown instead of starting an activity that would fail.
            mapIntent.setPackage("com.google.android.apps.maps");

            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.googleMapsPin) {
            // A geo URI centred on 0,0, with a query of lat,lng followed by an encoded label in
            // parentheses, asks the maps app to drop a pin at the point labelled with the text
            // from gpsLocationsActions.
            Uri gmmIntentUri = Uri.parse(
                    "geo:0,0?q=" + selectedLatLng.latitude + "," + selectedLatLng.longitude + Uri.encode("(" + gpsLocationsActions.getLocationLabel() + ")")
            );

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            mapIntent.setPackage("com.google.android.apps.maps");

            if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(getActivity(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single-inspection mode: the inspection comes from the CHECKLIST extra and is shown only if
     * it has a location.
     */
    private void loadChecklistFromIntent() {
        Inspection checklist = (Inspection) requireActivity().getIntent()
                .getSerializableExtra("CHECKLIST");

        // Inspections without a location are kept out of both the map and items, so nothing is
        // drawn at a missing position.
        if (checklist.hasLocUsed()) {
            MapSnagItem snagItem = new MapSnagItem(checklist.getLat(), checklist.getLng(), checklist);
            clusterManager.addItem(snagItem);
            items.add(checklist);
        }
    }

    /**
     * List mode: adds each inspection from checklistForGpsMapping that has a location.
     */
    private void loadChecklistsFromList() {
        if (checklistForGpsMapping != null) {
            for (Inspection checklist : checklistForGpsMapping) {
                if (checklist.hasLocUsed()) {
                    MapSnagItem snagItem = new MapSnagItem(checklist.getLat(), checklist.getLng(), checklist);
                    clusterManager.addItem(snagItem);
                    items.add(checklist);
                }
            }
        }
    }

    /**
     * Database mode: goes from the current plan to its project, then to the selected checklist
     * configuration, and queries inspections filtered by the session's selections, adding only
     * those with a location.
     */
    private void loadChecklistsFromDatabase() {

        // With no current plan id the lookup is skipped, and if checklistMap is still null nothing
        // is loaded.
        if (settings.getCurrentPlanId() != null) {
            checklistMap = viewModel.getChecklist(settings.getCurrentPlanId());
        }

        if (checklistMap != null) {
            Project project = viewModel.getSite(checklistMap.getProject());

            Checklist checklist = viewModel.getLocationDetails(project.getProjectId(), settings.getSelectedChecklistConfigChecklistId());

            // Filter values come from session preferences and fill queryItems' parameters in
            // order, so the originator goes in orderBy and the ready-to-complete flag in isOrder.
            List<Inspection> results = viewModel.queryItems(checklist.getProjectId(), checklistMap.getId(), String.valueOf(checklist.getChecklistId()), settings.getSelectedOriginator(), settings.isReadyToComplete(), settings.getSelectedChecklistHoldPoint(), settings.getSelectedChecklistHoldPointId(), settings.getSelectedSubcontractor());

            CrashReporter.logEvent("ZalmeNiaFragment", "addItems: results = " + results);

            for (Inspection checklist2 : results) {
                if (checklist2.hasLocUsed()) {
                    MapSnagItem snagItem = new MapSnagItem(checklist2.getLat(), checklist2.getLng(), checklist2);
                    clusterManager.addItem(snagItem);
                    items.add(checklist2);
                }
            }
        }
    }

    private GoogleMap getMap() {
        return mapCallback;
    }

    public static ZalmeNiaFragment newInstance() {
        return new ZalmeNiaFragment();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The map has to be stored first, because every later step reaches it through getMap.
        setMap(map);

        // Applies the spinner's current layer, covering a selection made before the map was ready.
        updateMapType();

        clusterManager = new ClusterManager<>(requireContext(), getMap());

        LocationClusterRenderer renderer = new LocationClusterRenderer(requireActivity(), getMap(), clusterManager);
        clusterManager.setRenderer(renderer);

        // Sending camera-idle, marker and info-window events through the cluster manager lets it
        // re-cluster as the camera moves and pass taps to the four cluster callbacks registered
        // below.
        getMap().setOnCameraIdleListener(clusterManager);
        getMap().setOnMarkerClickListener(clusterManager);
        getMap().setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // Exactly one source loads: list mode first, then a single inspection, otherwise the
        // database query.
        if (isChecklistList) {
            loadChecklistsFromList();
        } else if (isChecklist) {
            loadChecklistFromIntent();
        } else {
            loadChecklistsFromDatabase();
        }

        // Runs after loading so the bounds take in every added item.
        zoomToItems();

        // The GPS locations dialog is added only when the session setting says not to display GPS
        // locations.
        if (!settings.shouldDisplayGpsLocations()) {
            addFragmentIfAbsent(new GpsLocationsDialog());
        }
    }

    /**
     * Adds the dialog under a fixed tag unless a fragment with that tag already exists.
     */
    private void addFragmentIfAbsent(DialogFragment gpsLocationsDialog) {
        if (getFragmentManager() != null) {
            // Flushing pending transactions first makes a dialog committed earlier visible to
            // findFragmentByTag, so it is not added twice.
            getFragmentManager().executePendingTransactions();
            if (getFragmentManager().findFragmentByTag("gpsLocationsFragment") == null) {
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(gpsLocationsDialog, "gpsLocationsFragment");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Fits the camera around all loaded items once the map's view has been laid out. It finds
     * itself by the "ZalmeNiaFragment" tag, so it does nothing unless this fragment was added
     * under that tag.
     */
    private void zoomToItems() {
        if (getFragmentManager() != null) {
            Fragment mapFragment = getFragmentManager().findFragmentByTag("ZalmeNiaFragment");
            if (mapFragment != null) {
                final View mapContainer = mapFragment.getView();
                if (mapContainer != null && mapContainer.getViewTreeObserver().isAlive()) {
                    // Waiting for a layout pass matters because a bounds camera update needs the
                    // map's size, which is not known before layout.
                    mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {

                                    // Starting from null, the first item gives a zero-size bounds
                                    // at its point and each later item widens it; a single item at
                                    // 51.5, -0.1 yields bounds that are just that point. With no
                                    // items, bounds stays null and the camera is left alone.
                                    LatLngBounds bounds = null;

                                    for (Inspection item : items) {
                                        if (bounds == null) {
                                            LatLng newLatLng = new LatLng(item.getLat(),
                                                    item.getLng());
                                            bounds = new LatLngBounds(newLatLng, newLatLng);
                                        } else {
                                            bounds = bounds.including(new LatLng(item.getLat(),
                                                    item.getLng()));
                                        }
                                    }

                                    // The listener removes itself, so the camera is fitted on the
                                    // first layout only and not on every later one.
                                    mapContainer.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);

                                    if (bounds != null) {
                                        // 100 is the padding in pixels kept between the bounds and
                                        // the map edges.
                                        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Returning true consumes the tap; returning false leaves it to default handling, which can
     * open an info window through whatever adapter was set here.
     */
    @Override
    public boolean onClusterClick(Cluster<MapSnagItem> cluster) {

        // Below the maximum zoom the cluster is zoomed into; at the maximum its items are shown in the overlay.
        if (getMap().getCameraPosition().zoom < getMap().getMaxZoomLevel()) {

            // Clearing the adapter keeps a cluster info window from appearing while zooming in.
            getMap().setInfoWindowAdapter(null);

            if (getFragmentManager() != null) {
                Fragment mapFragment = getFragmentManager().findFragmentByTag("ZalmeNiaFragment");

                if (mapFragment != null) {
                    final View mapContainer = mapFragment.getView();

                    if (mapContainer != null && mapContainer.getViewTreeObserver().isAlive()) {

                        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        // The bounds cover every item in the tapped cluster, so
                                        // the animation zooms until they all fit inside the
                                        // 100-pixel padding.
                                        LatLngBounds.Builder builder = LatLngBounds.builder();

                                        for (ClusterItem item : cluster.getItems()) {
                                            builder.include(item.getPosition());
                                        }

                                        LatLngBounds bounds = builder.build();

                                        mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 100);

                                        getMap().animateCamera(update);
                                    }
                                }
                        );
                        // Requesting a layout forces a layout pass, so the listener just added
                        // fires promptly.
                        mapContainer.requestLayout();
                    }
                }
            }

        } else {

            // At maximum zoom the cluster cannot be split further: up to 10 items are listed in
            // the overlay, and larger clusters get a summary info window.
            if (cluster.getSize() <= 10) {
                getMap().setInfoWindowAdapter(null);
                // Zoom and scroll gestures are turned off while the overlay lists the cluster's
                // items, keeping the map fixed at the cluster behind it.
                getMap().getUiSettings().setZoomGesturesEnabled(false);
                getMap().getUiSettings().setScrollGesturesEnabled(false);
                selectedLatLng = cluster.getPosition();

                // The overlay is set up and faded in from transparent only after the camera
                // finishes centring; a cancelled animation leaves it hidden.
                getMap().animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapViewOverlay.setCluster(cluster);
                        mapViewOverlay.setgMap(getMap());
                        mapViewOverlay.setGpsLocationActions(gpsLocationsActions);
                        mapViewOverlay.setZalmeNiaActions(zalmeNiaActions);
                        mapViewOverlay.setAlpha(0f);
                        mapViewOverlay.setVisibility(View.VISIBLE);
                        mapViewOverlay.animate().alpha(1f);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // Consuming the tap stops an info window from opening on top of the overlay.
                return true;
            } else {
                // Larger clusters show a summary info window with " checklists" as the label
                // suffix, and the false returned below lets it open.
                getMap().setInfoWindowAdapter(new ClusterInfoWindow(
                        getActivity(), cluster, " checklists"));
            }
        }
        return false;

    }

    /**
     * Single markers use the plain info window and become the target of the directions and pin
     * buttons, which are shown only when gpsLocationsActions reports enabled. Returning false lets
     * the map's default marker handling run, opening the info window and centring on the marker.
     */
    @Override
    public boolean onClusterItemClick(MapSnagItem item) {
        getMap().setInfoWindowAdapter(new ClusterInfoWindow(getActivity()));
        selectedLatLng = item.getPosition();

        if (gpsLocationsActions.isEnabled()) {
            setButtonsVisible(true);
        }

        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapSnagItem item) {
        // Tapping a marker's info window hands its inspection to the host.
        zalmeNiaActions.onChecklistSelected(item.checklist);
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapSnagItem> cluster) {
        // Collects the inspection of every item in the cluster, in the cluster's iteration order,
        // and hands the list to the host.
        List<Inspection> checklists = new ArrayList<>();
        for (MapSnagItem checklist : cluster.getItems()) {
            checklists.add(checklist.checklist);
        }
        zalmeNiaActions.onItemsSelected(checklists);
    }

    @Override
    public void onDropdownOpened() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Host callbacks are set in onAttach; the null check guards against resuming without them.
        if (zalmeNiaActions != null) {
            zalmeNiaActions.setTitle2("Checklist Locations");
        }
        if (mapView != null) {
            mapView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The two Google Maps buttons always change together; GONE takes them out of the layout rather
     * than leaving a gap.
     */
    public void setButtonsVisible(boolean visible) {
        if (visible) {
            googleMapsDirButton.setVisibility(View.VISIBLE);
            googleMapsPinButton.setVisibility(View.VISIBLE);
        } else {
            googleMapsDirButton.setVisibility(View.GONE);
            googleMapsPinButton.setVisibility(View.GONE);
        }
    }

    private void setMap(GoogleMap mapWrapper) {
        this.mapCallback = mapWrapper;
    }

    private void updateMapType() {

        // The spinner can report a selection before onMapReady stores the map; the type is then
        // applied by the call in onMapReady.
        if (getMap() == null) {
            return;
        }

        // Compares the selected label with the three layer strings; each selects a GoogleMap map
        // type, and any other label leaves the current type as it is.
        String layerName = (String) layersSpinner.getSelectedItem();

        if (layerName.equals(getString(R.string.standard))) {
            getMap().setMapType(1);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            getMap().setMapType(4);
        } else if (layerName.equals(getString(R.string.satellite))) {
            getMap().setMapType(2);
        }
    }

    @Override
    public void onDropdownDismissed() {
        // Hides the spinner again after its dropdown closes, so it is visible only while a layer
        // is being chosen.
        layersSpinner.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection, including the spinner's first one, reapplies the map type.
        updateMapType();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Empty
    }

    /**
     * The host context must implement both callback interfaces. Otherwise the cast fails and a
     * ClassCastException naming the context is thrown, so a wrong host fails at attach time rather
     * than on the first tap.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            zalmeNiaActions = (ZalmeNiaActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement ZalmeNiaActions");
        }
        try {
            gpsLocationsActions = (EnabledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement GpsLocationsActions");
        }
    }
}
