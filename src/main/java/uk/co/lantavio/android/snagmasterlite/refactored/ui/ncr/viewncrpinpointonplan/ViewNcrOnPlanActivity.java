/*
 * Shows one NCR as a pinpoint on its floor plan image. onCreate takes the NCR from restored state
 * or the intent, resolves its four location levels to a stored lookup location and that location's
 * drawing plan, and toasts and finishes early when no location exists. It then sets the layout and
 * calls placePinpoints, which puts a tag on the plan fragment's view at either the NCR's relative
 * plan coordinates or the lookup location's point. The BitmapListener overrides supply the plan
 * image path, a badge-tinted pinpoint bitmap and a memory-bounded bitmap cache, while
 * pinpointPosition links placement, state saving and getPinpointLocation.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.viewncrpinpointonplan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.RegistryDatabase;
import app.listeners.BitmapListener;
import app.ncr2.Ncr;
import app.prefs.SessionPreferences;
import app.util.BitmapUtils;
import app.util.CrashReporter;
import app.util.FileUtils;

import model2.DownloadedPlan;
import model2.DrawingPlan;
import model2.SnagLocation;
import model2.ViewMode;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

public class ViewNcrOnPlanActivity extends AppCompatActivity implements BitmapListener {

    private static final String TAG = ViewNcrOnPlanActivity.class.getSimpleName();
    /**
     * Holds the NCR's project id, taken from getProjectId, and is passed as the first argument of
     * every lookup-location query.
     */
    private String planId;
    private Ncr ncrItem;
    private RegistryDatabase dataService;
    private DrawingPlan floorPlan;
    private String floorPlanPath;
    private Bitmap pinpointBitmap;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Keyed by the four location levels joined with "-", so placePinpoints reuses the location
     * onCreate already fetched instead of querying again.
     */
    private Map<String, SnagLocation> locationCache;
    /**
     * Plan-image coordinates of the last tag placed; saved as two floats so it survives
     * recreation.
     */
    private PointF pinpointPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new SessionPreferences(this);
        dataService = new RegistryDatabase(ViewNcrOnPlanActivity.this);
        locationCache = new HashMap<>();
        // Restored state wins over the intent; Bundle.getFloat yields 0 for an absent key, so a
        // save made before any tag was placed restores (0, 0) until placePinpoints overwrites it.
        if (savedInstanceState != null) {
            ncrItem = (Ncr) savedInstanceState.getSerializable("NCR_ITEM");
            float x = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_X");
            float y = savedInstanceState.getFloat("PINPOINT_PLAN_POSITION_Y");
            Log.d(TAG, "onCreate: x = " + x);
            Log.d(TAG, "onCreate: y = " + y);
            pinpointPosition = new PointF(x, y);
        } else {
            ncrItem = (Ncr) getIntent().getSerializableExtra("NCR_ITEM");
        }
        // Both branches assume the NCR_ITEM extra or saved value is present, since its fields are
        // read straight away.
        planId = ncrItem.getProjectId();
        SnagLocation location = dataService.findLookupLocationItem(planId, ncrItem.getLocationA(), ncrItem.getLocationB(), ncrItem.getLocationC(), ncrItem.getLocationD());
        if (location == null) {
            Toast.makeText(this, "There is no floorplan image available. Please perform a Sync",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // For levels "B1", "F2", "R3", "D4" the key is "B1-F2-R3-D4"; a null level is concatenated
        // as the text "null".
        final String uniqueLocationKey = ncrItem.getLocationA() + "-" + ncrItem.getLocationB() + "-" + ncrItem.getLocationC() + "-" + ncrItem.getLocationD();
        locationCache.put(uniqueLocationKey, location);
        // location was checked above, so the NCR's four location levels match a stored lookup
        // location.
        floorPlan = dataService.getFloorPlanById(location.getFloorplan());
        if (floorPlan != null) {
            // The plan's tag sub-text selects which location level becomes the title
            switch (floorPlan.getLocationTagSubText()) {
                case "locationA":
                    setTitle(ncrItem.getLocationA());
                    break;
                case "locationB":
                    setTitle(ncrItem.getLocationB());
                    break;
                case "locationC":
                    setTitle(ncrItem.getLocationC());
                    break;
                // Any sub-text other than the three listed, including "locationD", titles the
                // screen with level D.
                default:
                    setTitle(ncrItem.getLocationD());
                    break;
            }
        }
        // Decoded once here; getPinpointBitmap tints this same base image on each request.
        pinpointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled);
        // The layout must be set before placePinpoints, which looks up the plan fragment by id
        // inside it.
        setContentView(R.layout.activity_view_norbenix_tag_plan);
        placePinpoints();
        // The cache budget is one eighth of the heap in KiB, e.g. a 262144 KiB heap gives 32768
        // KiB; sizeOf also reports KiB so the units match.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Only Up is handled, and it is reported as handled even when no parent activity is declared.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            handled = true;
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance rather than
                // stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        return handled;
    }

    /**
     * Builds a list holding only the activity's NCR and places one tag per item; tagParams keys
     * tags by their point so later non-exact items at the same point join the existing tag.
     */
    private void placePinpoints() {
        DownloadedPlan plan;
        SnagPlanView planView = null;
        SnagLocation location = null;
        Map<String, PlanTagView> tagParams = new HashMap<>();
        List<Ncr> combinedNcrs = new ArrayList<>();
        if (floorPlan != null) {
            String imageUrl = floorPlan.getPlanDownloadUrl();
            // A missing download URL or a missing downloaded-plan record both end the screen with
            // the same sync toast.
            if (imageUrl == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            plan = dataService.findPlanImageByUrl(imageUrl);
            if (plan == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            floorPlanPath = FileUtils.getPlansDir(this)
                    .getAbsolutePath() + File.separator + plan.getPlanLocalFileName();
            // inJustDecodeBounds reads only the image's width and height, without allocating
            // pixels, so relative coordinates can be scaled.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(floorPlanPath, bitmapOptions);
            int pHeight = bitmapOptions.outHeight;
            int pWidth = bitmapOptions.outWidth;
            combinedNcrs.add(ncrItem);
            for (Ncr item : combinedNcrs) {
                float left;
                float top;
                boolean isExact = false;
                // -1 in either coordinate marks an NCR without an exact pin; e.g. planX 0.25 on a
                // 2000-pixel-wide image gives left 500.
                if (item.getPlanX() != -1 && item.getPlanY() != -1) {
                    // Exact plan coordinates are stored relative to the image size
                    isExact = true;
                    left = (float) item.getPlanX() * pWidth;
                    top = (float) item.getPlanY() * pHeight;
                } else {
                    // Without exact coordinates the lookup location's x and y are used as stored,
                    // unscaled, and a fresh query result is cached under the same key format.
                    String uniqueLocationKey = item.getLocationA() + "-" + item.getLocationB() + "-" + item.getLocationC() + "-" + item.getLocationD();
                    location = locationCache.get(uniqueLocationKey);
                    if (location == null) {
                        location = dataService.findLookupLocationItem(planId, item.getLocationA(), item.getLocationB(), item.getLocationC(), item.getLocationD());
                        locationCache.put(uniqueLocationKey, location);
                    }
                    left = location.getX();
                    top = location.getY();
                }
                // With no plan fragment in the layout, planView stays null and no tag is placed
                // for the item.
                ViewPlanFragment planFragment = (ViewPlanFragment)
                        getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
                if (planFragment != null) {
                    planView = planFragment.getPlanView();
                } else {
                    planView = null;
                }
                // For example left 500.0 and top 300.0 give the key "500.0-300.0".
                String tagKey = left + "-" + top;
                PlanTagView existingTagParams = tagParams.get(tagKey);
                if (planView != null) {
                    // A non-exact item at an already-tagged point is added to the view's current
                    // tag, which is then marked as not a pinpoint tag, instead of adding a new
                    // tag.
                    if (existingTagParams != null && !isExact) {
                        planView.getTag().setPinpointTag(false);
                        planView.getTag().addPlanItem(item);
                        continue;
                    }
                    planView.addTag(new PointF(left, top), location,
                            "", "", "Pinpoint",
                            null, item.getProjectId());
                    // Recorded for onSaveInstanceState and getPinpointLocation, then the view
                    // zooms to scale 2 centred on the same point.
                    pinpointPosition = new PointF(left, top);
                    planView.setScaleAndCenter(2f, new PointF(left, top));
                    PlanTagView tag = planView.getTag();
                    tag.setPinpointTag(isExact);
                    tag.addPlanItem(item);
                    tagParams.put(tagKey, tag);
                }
            }
        }
    }

    /**
     * The position is written only once a tag has been placed; onCreate reads the floats
     * regardless.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        CrashReporter.logEvent(ViewNcrOnPlanActivity.TAG, "onSaveInstanceState: ");
        outState.putSerializable("NCR_ITEM", ncrItem);
        if (pinpointPosition != null) {
            outState.putFloat("PINPOINT_PLAN_POSITION_X", pinpointPosition.x);
            outState.putFloat("PINPOINT_PLAN_POSITION_Y", pinpointPosition.y);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void hideLoading() {
        // Hides the progress bar only if the current layout contains it.
        if (findViewById(R.id.activity_location_list_progressBar) != null) {
            findViewById(R.id.activity_location_list_progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public PointF getPinpointLocation() {
        if (pinpointPosition != null) {
            return pinpointPosition;
        } else {
            return null;
        }
    }

    @Override
    public Bitmap loadFloorplan(String badge) {
        return null;
    }

    /**
     * Returns the NCR badge colour whatever the arguments are; getPinpointBitmap uses it as the
     * tint.
     */
    @Override
    public int buildCacheKeyPart(String locationLevel, String level) {
        return getResources().getColor(R.color.ncr_badge_color);
    }

    @Override
    public Bitmap getTagBitmap(float yMax, String level) {
        return null;
    }

    @Override
    public Bitmap getPinpointBitmap(String badge, float yMax, String level) {
        // The badge argument is passed on but the tint does not depend on it.
        return BitmapUtils.tintBitmap(pinpointBitmap, buildCacheKeyPart(badge, null));
    }

    /**
     * The first bitmap stored under a name is kept and later ones are ignored.
     */
    @Override
    public void cacheBitmap(String name, Bitmap bitmap) {
        if (getCachedBitmap(name) == null) {
            bitmapCache.put(name, bitmap);
        }
    }

    @Override
    public Bitmap getCachedBitmap(String tag) {
        return bitmapCache.get(tag);
    }

    @Override
    public boolean isCompactMode() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPlanLoaded() {

    }

    @Override
    public void onPlanPointSelected(int currentlySelectedTag, int selectedItemCount, PlanTagView tag) {

    }

    /**
     * Rebuilds the path from the plan's download URL on each call; with no URL it toasts, finishes
     * and still returns the last path, and with no downloaded-plan record it returns the last path
     * unchanged, which may be null.
     */
    @Override
    public String getPlanImagePath() {
        if (floorPlan != null) {
            String imageUrl = floorPlan.getPlanDownloadUrl();
            if (imageUrl == null) {
                Toast.makeText(this, "There is no floorplan image available. Please perform a Sync",
                        Toast.LENGTH_LONG).show();
                finish();
                return floorPlanPath;
            }
            DownloadedPlan plan = dataService.findPlanImageByUrl(imageUrl);
            if (plan == null) {
                return floorPlanPath;
            }
            floorPlanPath = FileUtils.getPlansDir(this)
                    .getAbsolutePath() + File.separator + plan.getPlanLocalFileName();
        }
        return floorPlanPath;
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.VIEW_ONE;
    }
}
