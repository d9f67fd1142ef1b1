package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagpinpointonplan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.FileUtils;

import app.prefs.SessionPreferences;

import app.listeners.BitmapListener;

import model2.CategoryRecord;
import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.SnagLocation;
import model2.Snag;
import model2.ViewMode;
import model2.WorkflowState;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.NavUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

/**
 * Shows the floor plan of the selected Snag's location with a pinpoint tag
 * at the Snag's position on the plan.
 */
public class ViewSnagOnPlanActivity extends AppCompatActivity implements BitmapListener {
    private LruCache<String, Bitmap> bitmapCache;
    private PointF pinpointPosition;
    private static final String TAG = ViewSnagOnPlanActivity.class.getSimpleName() ;
    private SessionPreferences statusProvider;
    private DrawingPlan plan;
    private RegistryDatabase dataAccess ;
    private Snag snag;
    private String imagePath;
    private String planId;
    private Map<String, SnagLocation> pinpointCache;
    private Map<String, Integer> statusColours;
    private Bitmap pinpointBitmap;




    private void placePinpoints() {
        List<Snag> tagged = new ArrayList<>();
        if (plan != null) {
            String imageUrl = plan.getPlanDownloadUrl();

            if (imageUrl == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
                // finish() only queues the close, so the return is what stops the rest of the
                // method running without an image URL.
                finish();
                return;
            }
            // A missing downloaded plan row for this URL means the image is not available
            // locally yet.
            DownloadedPlan downloadedPlan = dataAccess.findPlanImageByUrl(imageUrl);
            if (downloadedPlan == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            imagePath =  FileUtils.getPlansDir(this).getAbsolutePath() +
                    File.separator + downloadedPlan.getPlanLocalFileName();

            // Read only the dimensions of the plan image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels, so the plan's size is known without loading it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int bitHeight = options.outHeight;
            int bitWidth = options.outWidth;
            Map<String, PlanTagView> pinpoints = new HashMap<>();

            // Only the single Snag passed to this activity is tagged, so the loop runs once.
            tagged.add(snag);
            SnagLocation location = null;

            for (Snag snag : tagged) {
                boolean planCoordinates = false;
                float scaledX, scaledY;
                // A value of -1 in either plan coordinate means the Snag has no pinpoint of its
                // own, so it falls back to the coordinates of its A-B-C-D location record.
                if (snag.getPlanX() == -1 || snag.getPlanY()==-1) {
                    String locationKey = snag.getLocationA() + "-"
                            + snag.getLocationB() + "-"
                            + snag.getLocationC() + "-"
                            + snag.getLocationD();
                    location = pinpointCache.get(locationKey);

                    if (location == null) {
                        location = dataAccess.findLookupLocationItem(planId,
                                snag.getLocationA(),
                                snag.getLocationB(),
                                snag.getLocationC(),
                                snag.getLocationD()
                        );
                        // A null lookup result is cached too; the next line would then fail on
                        // location.getX().
                        pinpointCache.put(locationKey, location);
                    }

                    /* Use the location's coordinates on the plan */
                    scaledX = (float) (location.getX());
                    scaledY = (float) (location.getY());
                } else {
                    planCoordinates = true;
                    // Stored plan coordinates are fractions of the image size, so multiplying by
                    // the decoded bounds gives pixels; e.g. 0.25 on a 2000-pixel-wide plan gives x
                    // = 500.
                    scaledX = (float) snag.getPlanX() * bitWidth;
                    scaledY = (float) snag.getPlanY() * bitHeight;
                }

                // The plan view comes from the fragment in the layout, so this must run after
                // setContentView; without the fragment no tag is placed.
                ViewPlanFragment fragment = (ViewPlanFragment) getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
                SnagPlanView planView = null;
                if(fragment != null) {
                    planView = fragment.getPlanView();
                }
                /* Since the user might have added a pinpoint already for some of the Norbenix,
                    add the Snag on the same Pinpoint on the plan */

                PlanTagView inAndAlready = pinpoints.get(scaledX + "-" + scaledY);
                if (planView != null) {
                    // Only location-derived positions are merged into an existing tag; a Snag with
                    // its own plan coordinates always gets a new tag, even at the same spot.
                    if (inAndAlready != null && !planCoordinates) {
                        /* This Snag is for a location that has already been tagged.
                        So use the location's coordinates too */
                        planView.getTag().setPinpointTag(false);
                        planView.getTag().addPlanItem(snag);
                    } else {
                        /* This one is for a location that has not been tagged. Therefore, from the
                        creation of the first Snag set the tag on the location's coordinates */
                        planView.addTag(new PointF(scaledX, scaledY), location, "", "",
                                "Pinpoint", null, this.planId);
                        // Kept so that getPinpointLocation can report the position of the most recently placed
                        // pinpoint.
                        pinpointPosition = new PointF(scaledX, scaledY);
                        planView.setScaleAndCenter(2, new PointF(scaledX, scaledY));
                        PlanTagView newTag = planView.getTag();

                        /* Mark whether this Tag uses the Snag's own plan coordinates */
                        newTag.setPinpointTag(planCoordinates);
                        /* Add a reference to this Snag in the list of plan items for this Tag */
                        newTag.addPlanItem(snag);
                        pinpoints.put(scaledX + "-" + scaledY, newTag);
                    }
                }
            }
        }
    }

    @Override
    public String getPlanImagePath() {
        // Resolves the local file path of the plan image for the plan view. If plan is null, the
        // path left by the last call, possibly null, is returned.
        if (plan != null) {
            String imageUrl = plan.getPlanDownloadUrl();

            if (imageUrl == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
                finish();
                return imagePath;
            }
            DownloadedPlan downloadedPlan = dataAccess.findPlanImageByUrl(imageUrl);
            if (downloadedPlan == null) {
                return imagePath;
            }

            imagePath =  FileUtils.getPlansDir(this).getAbsolutePath() +
                    File.separator + downloadedPlan.getPlanLocalFileName();
        }
        return imagePath;
    }

    @Override
    public Bitmap getTagBitmap(float x, String categoryName) {
        return null;
    }

    @Override
    public Bitmap getPinpointBitmap(String categoryName, float scale, String type) {
        // Tints the shared pinpoint bitmap with the category colour; scale and type are not used.
        return BitmapUtils.tintBitmap(pinpointBitmap, buildCacheKeyPart(categoryName, null));
    }

    @Override
    public int buildCacheKeyPart(String categoryName, String type) {
        Integer colour = statusColours.get(categoryName);

        // With no category name the colour follows the selected workflow section; an unknown name
        // or an unmatched section falls through to black.
        if (categoryName == null || categoryName.equals("")) {
            if (statusProvider.getSelectedSnagSection() == WorkflowState.AWAITING_FIX) {
                return getResources().getColor(R.color.awaitingFix);
            } else if (statusProvider.getSelectedSnagSection() == WorkflowState.TO_CLOSE) {
                return getResources().getColor(R.color.toClose);
            } else if (statusProvider.getSelectedSnagSection() == WorkflowState.IN_PROGRESS) {
                return getResources().getColor(R.color.inProgress);
            } else if (statusProvider.getSelectedSnagSection() == WorkflowState.TO_SIGNOFF) {
                return getResources().getColor(R.color.toSignoff);
            }
        } else {
            if (colour != null) {
                return colour;
            }
        }
        return Color.BLACK;
    }

    @Override
    public void onPlanPointSelected(int actionCode, int statusCode, PlanTagView jobs) {

    }

    @Override
    public void hideLoading() {
        if (findViewById(R.id.activity_location_list_progressBar) != null) {
            findViewById(R.id.activity_location_list_progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public PointF getPinpointLocation() {
        // Returns the pinpoint set by placePinpoints, or null before any tag has been placed.
        return pinpointPosition != null ? pinpointPosition : null;
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.VIEW_ONE;
    }

    @Override
    public void onPlanLoaded() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.statusProvider = new SessionPreferences(this);
        this.dataAccess = new RegistryDatabase(this);
        pinpointCache = new HashMap<>();


        // A restored state takes priority over the launching intent, and both are read under the
        // same "SNAG" key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            snag = (Snag) savedInstanceState.getSerializable("SNAG");
        } else {
            snag = (Snag) getIntent().getSerializableExtra("SNAG");
        }

        planId = snag.getProjectId();
        // Looked up eagerly because the location's floorplan id selects the plan; with no matching
        // location there is no plan to show, so the screen asks for a sync and closes.
        SnagLocation location = dataAccess.findLookupLocationItem(planId,
                snag.getLocationA(),
                snag.getLocationB(),
                snag.getLocationC(),
                snag.getLocationD()
        );
        if (location == null) {
            Toast.makeText(this, "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String locationKey = snag.getLocationA() + "-"
                + snag.getLocationB() + "-"
                + snag.getLocationC() + "-"
                + snag.getLocationD();

        // Seeds the cache under the same A-B-C-D key that placePinpoints builds, so the first
        // lookup there hits.
        pinpointCache.put(locationKey, location);

        /* Prepare the activity's title */
        this.plan = dataAccess.getFloorPlanById(location.getFloorplan());
        if (plan != null) {
            // The plan's tag subtext chooses which location level becomes the title; any value
            // that is not A, B or C uses D.
            switch (plan.getLocationTagSubText()) {
                case "locationA":
                    setTitle(snag.getLocationA());
                    break;
                case "locationB":
                    setTitle(snag.getLocationB());
                    break;
                case "locationC":
                    setTitle(snag.getLocationC());
                    break;
                default:
                    setTitle(snag.getLocationD());
                    break;
            }
        }

        /* Get the tint-purposes colours */
        statusColours = new HashMap<>();
        List<CategoryRecord> categories = dataAccess.getCategories(planId, null);
        for (CategoryRecord category : categories) {
            // Colours are keyed by category name so buildCacheKeyPart can tint tags; a duplicate name keeps the
            // last category's colour.
            int categoryColour = Color.rgb(category.getRed(), category.getGreen(), category.getBlue());
            statusColours.put(category.getCategoryName(), categoryColour);
        }

        /* Get the pinpoint bitmap to tint */
        pinpointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled);

        // Must come before placePinpoints, which finds the plan fragment in this layout.
        setContentView(R.layout.activity_view_norbenix_tag_plan);

        placePinpoints();

        /* Find the maximum available memory that this application can allocate for the bitmaps' cache */
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        /* Use 1/8 of the available memory for the cache */
        final int cacheSize = maxMemory / 8;

        // The cache is created after placePinpoints, so any cacheBitmap or getCachedBitmap call made during placement
        // would find it null.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                /* Measure the cache size in kilobytes */
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean areTasksOperational = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                areTasksOperational = true;
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // CLEAR_TOP with SINGLE_TOP returns to the existing parent instance instead of
                    // stacking a new one.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }

        }
        // Returns true only for the home item; other items report unhandled.
        return areTasksOperational;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.logEvent(TAG, "onSaveInstanceState: ");
        outState.putSerializable("SNAG", snag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Bitmap loadFloorplan(String id) {
        return null;
    }

    @Override
    public void cacheBitmap(String bitUrl, Bitmap bitmap) {
        Bitmap cachedBitmap = getCachedBitmap(bitUrl);

        // The first bitmap stored for a URL is kept; later ones for the same URL are ignored.
        if (cachedBitmap == null) {
            bitmapCache.put(bitUrl, bitmap);
        }
    }

    @Override
    public Bitmap getCachedBitmap(String bitUrl) {
        return bitmapCache.get(bitUrl);

    }
}
