package app.listeners;

import android.graphics.Bitmap;
import android.graphics.PointF;

import model2.ViewMode;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;

/**
 * Bitmap loading, scaling and caching for plan views, together with tag layout.
 */
public interface BitmapListener {
    void layoutTag(int x, int y, PlanTagView tag);

    void clearCache();

    ViewMode getViewMode();

    String getCacheKey();

    boolean isLoaded();

    /**
     * After recycle, bitmaps that were returned earlier should not be drawn again.
     */
    void recycle();

    PointF getPosition();

    /**
     * Stores the bitmap under cacheKey, and getThumbnail, getBitmap and getScaledBitmap read it
     * back by key.
     */
    void cacheBitmap(String cacheKey, Bitmap bitmap);

    Bitmap getThumbnail(String key);

    Bitmap getBitmap(String snmName);

    Bitmap getScaledBitmap(float mapScale, String key);

    Bitmap scaleBitmap(String path, float alphaScale, String key);

    /**
     * Comparator-style ordering of two names, returning a negative value, zero or a positive
     * value.
     */
    int getSortOrder(String n, String o);
}
