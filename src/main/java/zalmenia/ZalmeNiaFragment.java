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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import adapters.MapInfoWindowAdapter;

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

/**
 * Shows inspections that carry a GPS location as clustered map markers, taken from an intent list,
 * a single intent item or the current plan in the database.
 */
public class ZalmeNiaFragment extends Fragment implements m3.d_2,
        a6.c_2.c_3<MapSnagItem>, a6.c_2.d_2<MapSnagItem>, a6.c_2.e_2<MapSnagItem>, a6.c_2.f_2<MapSnagItem>,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ActionView {

    private ZalmeNiaViewModel viewModel;

    private DrawingPlan checklistMap;
    private m3.c_2 mapCallback;
    private a6.c_2<MapSnagItem> clusterManager;
    private MapView mapView;
    private LatLng selectedLatLng;
    private final List<Inspection> items = new ArrayList<>();
    private EnabledListener gpsLocationsActions;
    private ImageButton googleMapsDirButton;
    private ImageButton googleMapsPinButton;
    private SessionPreferences settings;
    private MapViewOverlay mapViewOverlay;
    private CustomSpinner layersSpinner;
    private ZalmeNiaActions zalmeNiaActions;

    /**
     * Only read when IS_CHECKLIST_LIST is true; may be null, in which case nothing is plotted.
     */
    private List<Inspection> checklistForGpsMapping;

    private boolean isChecklist;
    private boolean isChecklistList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist_locations, container, false);
        settings = new SessionPreferences(q());

        ZalmeNiaViewModelFactory factories = ViewModelFactories.createExportViewModel(X1());
        viewModel = new ViewModelProvider(this, factories).get(ZalmeNiaViewModel.class);

        Intent intent = W1().getIntent();

        isChecklistList = intent.getBooleanExtra("IS_CHECKLIST_LIST", false);
        isChecklist = intent.getBooleanExtra("IS_CHECKLIST", false);
        checklistForGpsMapping = (ArrayList<Inspection>) intent.getSerializableExtra("CHECKLIST_FOR_GPS_MAPPING");

        SnagLocation location = (SnagLocation) W1().getIntent().getSerializableExtra("LOCATION");

        ImageButton mapTypeInfoButton = view.findViewById(R.id.map_type_info_button);
        mapTypeInfoButton.setImageDrawable(TintedDrawables.getTintedDrawable(X1(), R.drawable.ic_action_information));
        mapTypeInfoButton.setOnClickListener(this);

        layersSpinner = view.findViewById(R.id.layers_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(X1(),
                R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(adapter);
        layersSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        layersSpinner.setCustomSpinnerEventsListener(this);

        googleMapsDirButton = view.findViewById(R.id.googleMapsDir);
        googleMapsDirButton.setOnClickListener(this);

        googleMapsPinButton = view.findViewById(R.id.googleMapsPin);
        googleMapsPinButton.setOnClickListener(this);

        mapView = view.findViewById(R.id.mapView);
        // The MapView lifecycle calls are forwarded from the fragment's own callbacks, starting
        // here with the saved state.
        mapView.b(savedInstanceState);
        mapView.getMapAsync(this);

        mapViewOverlay = view.findViewById(R.id.mapViewOverlay);
        mapViewOverlay.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void Y0() {
        super.Y0();
        mapView.c();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_type_info_button) {
            if (!layersSpinner.isShown()) {
                layersSpinner.setVisibility(View.VISIBLE);
                layersSpinner.performClick();
            }
        } else if (v.getId() == R.id.googleMapsDir) {

            // selectedLatLng is only set when a small cluster is tapped at maximum zoom, so this
            // assumes such a tap happened first.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + selectedLatLng.j + "," + selectedLatLng.k);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Pinned to the Google Maps app; if it cannot be resolved a toast is shown instead of
            // opening another handler.
            mapIntent.setPackage("com.google.android.apps.maps");

            if (mapIntent.resolveActivity(W1().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(q(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.googleMapsPin) {
            // The label is URI-encoded and added in parentheses after the coordinates, so "Block
            // A" becomes "(Block%20A)".
            Uri gmmIntentUri = Uri.parse(
                    "geo:0,0?q=" + selectedLatLng.j + "," + selectedLatLng.k + Uri.encode("(" + gpsLocationsActions.getPinLabel() + ")")
            );

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            mapIntent.setPackage("com.google.android.apps.maps");

            if (mapIntent.resolveActivity(W1().getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(q(), "Google Maps is not installed or is disabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Assumes the CHECKLIST extra is present; items without a location are not plotted.
     */
    private void loadChecklistFromIntent() {
        Inspection checklist = (Inspection) W1().getIntent()
                .getSerializableExtra("CHECKLIST");

        if (checklist.getLocUsed()) {
            MapSnagItem snagItem = new MapSnagItem(checklist.getLat(), checklist.getLng(), checklist);
            clusterManager.e(snagItem);
            items.add(checklist);
        }
    }

    private void loadChecklistsFromList() {
        if (checklistForGpsMapping != null) {
            for (Inspection checklist : checklistForGpsMapping) {
                if (checklist.getLocUsed()) {
                    MapSnagItem snagItem = new MapSnagItem(checklist.getLat(), checklist.getLng(), checklist);
                    clusterManager.e(snagItem);
                    items.add(checklist);
                }
            }
        }
    }

    /**
     * A null current plan id or unknown plan leaves the map empty; the project and checklist
     * lookups are assumed to return non-null.
     */
    private void loadChecklistsFromDatabase() {

        if (settings.getCurrentPlanId() != null) {
            checklistMap = viewModel.getChecklist(settings.getCurrentPlanId());
        }

        if (checklistMap != null) {
            Project project = viewModel.getSite(checklistMap.getProject());

            Checklist checklist = viewModel.getLocationDetails(project.getProjectId(), settings.getSelectedChecklistConfigChecklistId());

            List<Inspection> results = viewModel.queryItems(checklist.getProjectId(), checklistMap.getId(), String.valueOf(checklist.getChecklistId()), settings.getOrderBy(), settings.isOrder(), settings.getUserVisibility(), settings.getHousetypeId(), settings.getModule());

            CrashReporter.logEvent("ZalmeNiaFragment", "addItems: results = " + results);

            for (Inspection checklist2 : results) {
                if (checklist2.getLocUsed()) {
                    MapSnagItem snagItem = new MapSnagItem(checklist2.getLat(), checklist2.getLng(), checklist2);
                    clusterManager.e(snagItem);
                    items.add(checklist2);
                }
            }
        }
    }

    private m3.c_2 getMap() {
        return mapCallback;
    }

    public static ZalmeNiaFragment newInstance() {
        return new ZalmeNiaFragment();
    }

    /**
     * Map-ready callback; the cluster manager must exist before any loader runs, because every
     * loader adds markers to it.
     */
    @Override
    public void y(final m3.c_2 map) {
        setMap(map);

        updateMapType();

        clusterManager = new a6.c_2<>(X1(), getMap());

        LocationClusterRenderer renderer = new LocationClusterRenderer(W1(), getMap(), clusterManager);
        clusterManager.o(renderer);

        getMap().k(clusterManager);
        getMap().m(clusterManager);
        getMap().l(clusterManager);

        clusterManager.k(this);
        clusterManager.l(this);
        clusterManager.m(this);
        clusterManager.n(this);

        // Source priority: an intent list first, then a single intent item, and only otherwise the
        // database.
        if (isChecklistList) {
            loadChecklistsFromList();
        } else if (isChecklist) {
            loadChecklistFromIntent();
        } else {
            loadChecklistsFromDatabase();
        }

        // Runs after loading so the bounds cover every added item.
        zoomToItems();

        if (!settings.isGpsDialogShown()) {
            addFragmentIfAbsent(new GpsLocationsDialog());
        }
    }

    /**
     * Pending transactions are executed first so a dialog added earlier is found by tag and not
     * added twice.
     */
    private void addFragmentIfAbsent(androidx.fragment.app.d_2 gpsLocationsDialog) {
        if (H() != null) {
            H().g0();
            if (H().findFragmentByTag("gpsLocationsFragment") == null) {
                FragmentTransaction fragmentTransaction = H()
                        .n();
                fragmentTransaction.add(gpsLocationsDialog, "gpsLocationsFragment");
                fragmentTransaction.h();
            }
        }
    }

    /**
     * Waits for layout because bounds with padding cannot be applied to a map view that has no
     * size yet.
     */
    private void zoomToItems() {
        if (H() != null) {
            Fragment mapFragment = H().findFragmentByTag("ZalmeNiaFragment");
            if (mapFragment != null) {
                final View mapContainer = mapFragment.v0();
                if (mapContainer != null && mapContainer.getViewTreeObserver().isAlive()) {
                    mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {

                                    LatLngBounds bounds = null;

                                    // Example: points at (51,0) and (52,1) give bounds from (51,0)
                                    // to (52,1); with no items bounds stays null and the camera is
                                    // left as it is.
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

                                    // Removed on the first layout pass so the camera moves only
                                    // once.
                                    mapContainer.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);

                                    if (bounds != null) {
                                        getMap().h(m3.b_2.b(bounds, 100));
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Returning true consumes the click and suppresses the default info window; false lets it
     * show.
     */
    @Override
    public boolean d(a6.a_2<MapSnagItem> cluster) {

        // Below the maximum zoom the cluster is zoomed into; at the maximum its items are shown in the overlay.
        if (getMap().d().k < getMap().e()) {

            getMap().i(null);

            if (H() != null) {
                Fragment mapFragment = H().findFragmentByTag("ZalmeNiaFragment");

                if (mapFragment != null) {
                    final View mapContainer = mapFragment.v0();

                    if (mapContainer != null && mapContainer.getViewTreeObserver().isAlive()) {

                        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        LatLngBounds.Builder builder = LatLngBounds.builder();

                                        for (a6.b_2 item : cluster.q()) {
                                            builder.include(item.p());
                                        }

                                        LatLngBounds bounds = builder.build();

                                        mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        m3.a_2 update = m3.b_2.b(bounds, 100);

                                        getMap().b(update);
                                    }
                                }
                        );
                    }
                }
            }

        } else {

            // Clusters of up to 10 items open the overlay list; larger ones get an info window
            // with a count instead.
            if (cluster.r() <= 10) {
                getMap().i(null);
                // Gestures are turned off while the overlay is shown over the map.
                getMap().g().b(false);
                getMap().g().a(false);
                selectedLatLng = cluster.p();

                // The overlay is filled and faded in only after the camera animation to the
                // cluster centre finishes.
                getMap().c(m3.b_2.a(cluster.p()), new m3.c_2.a_2() {
                    @Override
                    public void r() {
                        mapViewOverlay.setCluster(cluster);
                        mapViewOverlay.setgMap(getMap());
                        mapViewOverlay.setGpsLocationActions(gpsLocationsActions);
                        mapViewOverlay.setZalmeNiaActions(zalmeNiaActions);
                        mapViewOverlay.setAlpha(0f);
                        mapViewOverlay.setVisibility(View.VISIBLE);
                        mapViewOverlay.animate().alpha(1f);
                    }

                    @Override
                    public void h() {

                    }
                });

                return true;
            } else {
                getMap().i(new MapInfoWindowAdapter(
                        q(), cluster, " checklists"));
            }
        }
        return false;

    }

    /**
     * Marker clicks show the default info window; the directions and pin buttons appear only when
     * GPS actions are enabled.
     */
    @Override
    public boolean a(MapSnagItem item) {
        // Returning false keeps the default marker behaviour, so the info window still opens.
        getMap().i(new MapInfoWindowAdapter(q()));

        if (gpsLocationsActions.isEnabled()) {
            setButtonsVisible(true);
        }

        return false;
    }

    @Override
    public void b(MapSnagItem item) {
        zalmeNiaActions.onChecklistSelected(item.checklist);
    }

    @Override
    public void i(a6.a_2<MapSnagItem> cluster) {
        List<Inspection> checklists = new ArrayList<>();
        for (MapSnagItem checklist : cluster.q()) {
            checklists.add(checklist.checklist);
        }
        zalmeNiaActions.onItemsSelected(checklists);
    }

    @Override
    public void onSpinnerOpened() {
    }

    @Override
    public void L0(Bundle savedInstanceState) {
        super.L0(savedInstanceState);
    }

    @Override
    public void r1() {
        super.r1();
        if (zalmeNiaActions != null) {
            zalmeNiaActions.setTitle2("Checklist Locations");
        }
        if (mapView != null) {
            mapView.e();
        }

    }

    @Override
    public void j1() {
        super.j1();
        mapView.d();
    }

    @Override
    public void s1(Bundle outState) {
        super.s1(outState);
        mapView.f(outState);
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

    private void setMap(m3.c_2 mapWrapper) {
        this.mapCallback = mapWrapper;
    }

    /**
     * Does nothing before the map is ready; labels not matching one of the three strings leave the
     * map type unchanged.
     */
    private void updateMapType() {

        if (getMap() == null) {
            return;
        }

        String layerName = (String) layersSpinner.getSelectedItem();

        // Map type codes: 1 standard, 4 hybrid, 2 satellite.
        if (layerName.equals(getString(R.string.standard))) {
            getMap().j(1);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            getMap().j(4);
        } else if (layerName.equals(getString(R.string.satellite))) {
            getMap().j(2);
        }
    }

    @Override
    public void onSpinnerClosed() {
        // The spinner is shown only while its list is open, so it is hidden again once closed.
        layersSpinner.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateMapType();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Empty
    }

    /**
     * Both interfaces must be implemented by the host; a mismatch fails early with a message
     * naming the missing one.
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
