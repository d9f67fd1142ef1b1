package app.listeners;

import android.graphics.Bitmap;
import android.graphics.PointF;

import model2.ViewMode;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;

/**
 * The screen behind a plan view ("ViewPlanActions"): the plan image, tag bitmaps and their
 * cache, the pinpoint, and tag taps.
 */
public interface BitmapListener {
    Bitmap loadFloorplan(String colour);

    Bitmap getTagBitmap(float scale, String colour);

    Bitmap getPinpointBitmap(String ref, float scale, String colour);

    /** The part of a tag bitmap's cache key that depends on the item and its colour. */
    int buildCacheKeyPart(String ref, String colour);

    void cacheBitmap(String key, Bitmap bitmap);

    Bitmap getCachedBitmap(String key);

    ViewMode getViewMode();

    boolean isCompactMode();

    void onPlanPointSelected(int x, int y, PlanTagView tag);

    String getPlanImagePath();

    void hideLoading();

    PointF getPinpointLocation();

    void onPlanLoaded();

    void refresh();
}
