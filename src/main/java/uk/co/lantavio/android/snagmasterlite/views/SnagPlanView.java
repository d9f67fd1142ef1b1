/*
 * Shows a zoomable plan image and draws marker tags for plan items over it, turning taps into
 * plan-point selections. Callers supply the image path, the plan items and the location lookup
 * maps through the setters. onDraw then recomputes the marker scale from the current zoom and, in
 * pinpoint mode or while a filter is active, rebuilds every tag from the items in view coordinates
 * before drawing them on top of the image. Touches go to a gesture detector before the base view's
 * pan and zoom handling. onSingleTapUp hit-tests tag rectangles, and onSingleTapConfirmed reports
 * plain taps and shows the action bar, which hides itself after five seconds.
 */
package uk.co.lantavio.android.snagmasterlite.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.checklist2.Inspection;
import app.listeners.BitmapListener;
import app.listeners.PhotoListener;
import model2.ViewMode;
import model2.SnagLocation;
import model2.TagDisplayMode;
import app.plan.TagMarker;
import app.prefs.SessionPreferences;
import app.model.FieldLocation;
import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The view is its own gesture listener, so tap handling and drawing share the tag list and the
 * selection and suppression flags below.
 */
public class SnagPlanView extends SubsamplingScaleImageView implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    private String planImagePath;
    /**
     * Pixel size of the plan file, read from its header by readImageSize; pinpoint coordinates are
     * multiplied by these to get source pixels.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Tags in view coordinates, drawn by onDraw and hit-tested by onSingleTapUp; rebuildTags
     * replaces this list with a new instance.
     */
    private List<PlanTagView> tags;
    /**
     * The tag most recently made by addTag; getTag returns it, and a confirmed tap in pinpoint
     * mode passes it on.
     */
    private PlanTagView lastTag;
    private SessionPreferences settings;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set when a tag tap has already reported a plan point, so the confirmed tap that follows does
     * not open the action bar; the delayed hide clears it.
     */
    private boolean suppressTap;
    private Handler handler;
    /**
     * Scale applied to marker drawables, recomputed on every draw. It is still 0 during init, so
     * the bounds loaded there come from the smaller drawables.
     */
    private float tagScale;
    /**
     * These hold only decoded dimensions (outWidth/outHeight), never pixels.
     */
    private BitmapFactory.Options pinpointBounds;
    private BitmapFactory.Options tagBounds;
    /**
     * Marker sizes in screen pixels, derived from the bounds times tagScale; the offsets place the
     * marker relative to its anchor point.
     */
    private int pinpointOffsetX;
    private int pinpointOffsetY;
    private int pinpointWidth;
    private int pinpointHeight;
    private int tagOffsetX;
    private int tagWidth;
    private int tagHeight;
    /**
     * Scratch values reused by each placeItem call; viewPoint is also passed back into
     * sourceToViewCoord as its output object.
     */
    private float screenY;
    private float screenX;
    private PointF viewPoint;
    private PointF sourcePoint;
    private Rect tagRect;
    private boolean tagSelected;
    private List<TagMarker> planItems;
    private SnagLocation currentLocation;
    /**
     * Location lookups memoised by string key, recreated empty on every rebuild.
     */
    private Map<String, SnagLocation> cachedLocationTags;
    /**
     * Supplied by the setters and read by the location pass of placeItem, so they must be set
     * before items that need them are drawn.
     */
    private Map<String, SnagLocation> locationTagsByName;
    private Map<Long, SnagLocation> checklistLocationTagsById;
    private String tagLabel;
    private String lastFentaRex;
    private PhotoListener filteringPlanActions;
    private BitmapListener viewPlanActions;
    private float sourceX;
    private float sourceY;
    private String tagKey;

    public SnagPlanView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Touching circles count as overlapping: centres 3 and 4 apart are 5 apart, and radii 2 and 3
     * sum to 5, so 5 <= 5 gives true.
     */
    private boolean circlesOverlap(double x1, double y1, double r1, double x2, double y2, double r2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double centreDistance = Math.sqrt(dx * dx + dy * dy);

        return centreDistance <= r1 + r2;
    }

    /**
     * Folds the circle centre into one quadrant relative to the rectangle centre, then checks the
     * far cases, the edge cases and the corner case in that order.
     */
    private boolean circleIntersectsRect(double cx, double cy, double r, Rect rect) {
        double dx = Math.abs(cx - rect.left - rect.width() / 2f);
        double dy = Math.abs(cy - rect.top - rect.height() / 2f);

        // Too far out on either axis to touch. For rect (0,0,10,10) and a circle at (17,5) with r
        // 2, dx is 12 > 5 + 2, so the result is false.
        if (dx > rect.width() / 2f + r) return false;
        if (dy > rect.height() / 2f + r) return false;
        if (dx <= rect.width() / 2f) return true;
        if (dy <= rect.height() / 2f) return true;

        // The centre lies beyond both half-extents, so only the nearest corner can touch. A circle
        // at (12,12) with r 3 leaves 2 and 2, and 8 <= 9 gives true.
        dx -= rect.width() / 2f;
        dy -= rect.height() / 2f;

        return dx * dx + dy * dy <= r * r;
    }

    /**
     * The bounds loads must come after the size fields are zeroed. The Handler binds to the
     * constructing thread's looper, so the delayed hide in onSingleTapConfirmed runs on the UI
     * thread.
     */
    private void init() {
        settings = new SessionPreferences(getContext());
        tags = new ArrayList<>();
        tagSelected = false;
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
        handler = new Handler();
        setMaxScale(2.5f);
        suppressTap = false;
        pinpointWidth = 0;
        pinpointHeight = 0;
        pinpointOffsetX = 0;
        pinpointOffsetY = 0;
        tagWidth = 0;
        tagHeight = 0;
        tagOffsetX = 0;
        loadTagBounds();
        loadPinpointBounds();
    }

    /**
     * Decodes only the header, so no bitmap memory is used; the drawable chosen follows the same
     * 0.6 threshold as computeTagSize.
     */
    private void loadTagBounds() {
        tagBounds = new BitmapFactory.Options();
        tagBounds.inJustDecodeBounds = true;
        if (tagScale <= 0.6f) {
            BitmapFactory.decodeResource(getResources(), R.drawable.awaiting_fix_tag_scaled, tagBounds);
        } else {
            BitmapFactory.decodeResource(getResources(), R.drawable.awaiting_fix_tag_border_scaled, tagBounds);
        }
    }

    private void loadPinpointBounds() {
        pinpointBounds = new BitmapFactory.Options();
        pinpointBounds.inJustDecodeBounds = true;
        if (tagScale <= 0.6f) {
            BitmapFactory.decodeResource(getResources(), R.drawable.filled_pinpoint_scaled, pinpointBounds);
        } else {
            BitmapFactory.decodeResource(getResources(), R.drawable.pinpoint_crosshair, pinpointBounds);
        }
    }

    /**
     * Returns a new point, so neither input is changed: (10,20) and (30,40) give (20,30).
     */
    private PointF midpoint(PointF pointPassed, PointF pointPassed2) {
        float newX = (pointPassed.x + pointPassed2.x) / 2;
        float newY = (pointPassed.y + pointPassed2.y) / 2;
        PointF newPoint = new PointF(newX, newY);

        return newPoint;
    }

    /**
     * Sizes are recomputed from the current tagScale before placing anything. The first pass
     * places inactive items as location tags, and the second places active items as pinpoints that
     * can merge into them. Tags come out in HashMap iteration order.
     */
    private void rebuildTags() {
        computePinpointSize();
        computeTagSize();
        tags = new ArrayList();
        HashMap<String, PlanTagView> tagMap = new HashMap();
        HashMap<String, String> tagNameMap = new HashMap();
        cachedLocationTags = new HashMap();
        // location tags are placed first so that pinpoints can be merged into them
        for (TagMarker item : planItems) {
            placeItem(item, false, tagMap, null);
        }
        for (TagMarker item : planItems) {
            placeItem(item, true, tagMap, null);
        }
        tags.addAll(tagMap.values());
    }

    /**
     * Each item is handled by only one of the two passes: active items when pinpointsOnly is true,
     * inactive items when it is false. The result is keyed by source position in tagMap, so items
     * at the same point share one tag.
     */
    private void placeItem(TagMarker item, boolean pinpointsOnly, Map<String, PlanTagView> tagMap, Inspection checklist) {
        currentLocation = null;
        tagRect = new Rect();
        tagLabel = item.getColorHex(getContext());
        PlanTagView pinpointTag = null;
        if (pinpointsOnly && item.isActive()) {
            //need to determine plancoords for snag
            sourceX = (float) item.getX() * (float) imageWidth;
            sourceY = (float) item.getY() * (float) imageHeight;
            sourcePoint = new PointF(sourceX, sourceY);
            if (viewPoint == null) {
                viewPoint = new PointF();
            }
            // sourceToViewCoord writes into viewPoint and returns it, so the result depends on the
            // current zoom and pan.
            viewPoint = sourceToViewCoord(sourcePoint, viewPoint);

            //need to centre tag above on top of the above point
            screenX = viewPoint.x - pinpointOffsetX;
            screenY = viewPoint.y - pinpointOffsetY;
            tagRect.set((int) screenX, (int) screenY, (int) screenX + pinpointWidth, (int) screenY + pinpointHeight);
            // The radius and centre both come from the width, so the pinpoint is treated as a
            // circle that width across.
            double pinpointRadius = pinpointWidth * 0.5;
            double pinpointCx = screenX + pinpointRadius;
            double pinpointCy = screenY + pinpointRadius;

            // find the first existing tag this pinpoint overlaps
            for (PlanTagView tag : tagMap.values()) {
                // Other pinpoints are compared circle to circle; location tags, and pinpoints
                // already merged, are compared circle to rectangle.
                if (tag.isPinpointTag()) {
                    double newPinpointRadius = (double) tag.getRect().width() / 2f;
                    if (circlesOverlap(pinpointCx, pinpointCy, pinpointRadius, tag.getRect().centerX(), tag.getRect().centerY(), newPinpointRadius)) {
                        pinpointTag = tag;
                        break;
                    }
                } else if (circleIntersectsRect(pinpointCx, pinpointCy, pinpointRadius, tag.getRect())) {
                    pinpointTag = tag;
                    break;
                }
            }
            // The key is built from float source coordinates, for example "500.0-750.0"; the
            // location pass uses the same format, so equal positions collide.
            tagKey = sourceX + "-" + sourceY;
            if (pinpointTag != null) {
                // Two overlapping pinpoints become one location-style tag at their source
                // midpoint, resized and anchored bottom-centre. It is stored again under a key
                // built from its point before the move, and later pinpoints test it as a
                // rectangle.
                if (pinpointTag.isPinpointTag()) {
                    PointF mergedPoint = midpoint(sourcePoint, pinpointTag.getTagPoint());
                    viewPoint = sourceToViewCoord(mergedPoint, viewPoint);
                    screenX = viewPoint.x - tagOffsetX;
                    screenY = viewPoint.y - tagHeight;
                    tagRect.set((int) screenX, (int) screenY, (int) (screenX + tagWidth), (int) (screenY + tagHeight));
                    tagKey = pinpointTag.getTagPoint().x + "-" + pinpointTag.getTagPoint().y;
                    pinpointTag.setTagPoint(mergedPoint);
                    pinpointTag.setPinpointTag(false);
                    pinpointTag.setRect(tagRect);
                    tagMap.put(tagKey, pinpointTag);
                }
                // Every item absorbed into a tag is added to it. Each merged checklist item
                // overwrites the colour, so the last one merged decides it.
                pinpointTag.addPlanItem(item.getData());
                if (item.getType() == TagMarker.TagType.CHECKLIST) {
                    pinpointTag.setTagColour(item.getColorHex(getContext()));
                }
                // Returning here stops a separate tag being made for a merged pinpoint.
                return;
            } else {
                if (item.getType() == TagMarker.TagType.CHECKLIST) {
                    Inspection tagItem = (Inspection) item.getData();
                    // Checklist pinpoints take their colour from filteringPlanActions, so that
                    // listener must be set when such items are present.
                    tagLabel = filteringPlanActions.getChecklistColour(tagItem, null, false);
                }
                PlanTagView newTag = new PlanTagView(getContext(), this, sourcePoint, currentLocation, "", "", "Pinpoint", tagLabel, item.getLabel());
                newTag.setPinpointTag(true);
                newTag.setRect(tagRect);
                newTag.addPlanItem(item.getData());
                tagMap.put(tagKey, newTag);
            }
        } else if (!pinpointsOnly && !item.isActive()) {
            if (item.getType() == TagMarker.TagType.SNAG) {
                currentLocation = locationTagsByName.get(item.getKey());
            } else if (item.getType() == TagMarker.TagType.CHECKLIST) {
                Inspection checklist2 = (Inspection) item.getData();
                // The cache is keyed by the id as a string, and the fallback map by the id as a
                // Long.
                String fentaRex = String.valueOf(checklist2.getTag());
                lastFentaRex = fentaRex;
                currentLocation = cachedLocationTags.get(fentaRex);
                if (currentLocation == null) {
                    currentLocation = checklistLocationTagsById.get(checklist2.getTag());

                    // Only found locations are cached here, whereas the registry branches below
                    // cache null results as well.
                    if (currentLocation != null) {
                        cachedLocationTags.put(lastFentaRex, currentLocation);
                    }
                }
            } else if (item.getType() == TagMarker.TagType.REGISTRY_FORM) {
                currentLocation = cachedLocationTags.get(item.getKey());

                if (currentLocation == null) {
                    currentLocation = locationTagsByName.get(item.getKey());
                    cachedLocationTags.put(item.getKey(), currentLocation);
                }
            } else if (item.getType() == TagMarker.TagType.HUB_REGISTRY_FORM) {
                currentLocation = cachedLocationTags.get(item.getKey());

                if (currentLocation == null) {
                    currentLocation = locationTagsByName.get(item.getKey());
                    cachedLocationTags.put(item.getKey(), currentLocation);
                }
            } else if (item.getType() == TagMarker.TagType.NCR_ITEM) {
                currentLocation = locationTagsByName.get(item.getKey());
            }
            // A missing location, or a coordinate of 0 or less, falls back to 0. Unresolved items
            // therefore share the key "0.0-0.0" and stack in one tag. These coordinates are used
            // as source pixels without scaling by image size.
            sourceX = (currentLocation != null && currentLocation.getX() > 0) ? currentLocation.getX() : 0;
            sourceY = (currentLocation != null && currentLocation.getY() > 0) ? currentLocation.getY() : 0;

            sourcePoint = new PointF(sourceX, sourceY);
            if (viewPoint == null) {
                viewPoint = new PointF();
            }
            viewPoint = sourceToViewCoord(sourcePoint, viewPoint);
            // The tag is anchored by its bottom-centre. View point (300,400) with a 40x60 tag
            // gives rect (280,340,320,400).
            screenX = viewPoint.x - tagOffsetX;
            screenY = viewPoint.y - tagHeight;

            tagRect.set((int) screenX, (int) screenY, (int) (screenX + tagWidth), (int) (screenY + tagHeight));
            tagKey = sourceX + "-" + sourceY;
            PlanTagView existingTag = tagMap.get(tagKey);

            // Items at the same source position share one tag rather than drawing duplicates.
            if (existingTag == null) {
                PlanTagView newTag = new PlanTagView(getContext(), this, sourcePoint, currentLocation, "", "", "Pinpoint", tagLabel, item.getLabel());
                newTag.setPinpointTag(false);
                newTag.setRect(tagRect);
                newTag.addPlanItem(item.getData());
                tagMap.put(tagKey, newTag);
            } else {
                existingTag.addPlanItem(item.getData());
            }
        }
    }

    /**
     * A preference of exactly 0.2 fixes the scale. Otherwise zoom above 1 counts at half rate:
     * zoom 2 becomes 1.5, and with a preference of 0.5 the scale is 0.75. Zoom 0.8 is used as is,
     * giving 0.4. The result is rounded to three decimals.
     */
    private void updateTagScale() {
        if (settings.getTagScale() != 0.2f) {
            float scale = getScale();
            if (scale > 1.0) {
                scale = (float) ((scale - 1.0) / 2 + 1);
            }
            scale = settings.getTagScale() * scale;
            double tempScale = Math.round(scale * 1000.0) / 1000.0;
            tagScale = (float) tempScale;
        } else {
            tagScale = 0.2f;
        }
    }

    /**
     * Sizes are truncated to whole pixels: an 80-pixel-wide bound at scale 0.75 gives width 60 and
     * offset 30.
     */
    private void computeTagSize() {
        if (tagScale <= 0.6f) {
            tagWidth = (int) (tagBounds.outWidth * tagScale);
            tagHeight = (int) (tagBounds.outHeight * tagScale);
            tagOffsetX = tagWidth / 2;
        } else {
            tagWidth = (int) (tagBounds.outWidth * tagScale);
            tagHeight = (int) (tagBounds.outHeight * tagScale);
            tagOffsetX = tagWidth / 2;
        }
    }

    /**
     * Both offsets are half the size, matching the centred placement in placeItem.
     */
    private void computePinpointSize() {
        if (tagScale <= 0.6f) {
            pinpointWidth = (int) (pinpointBounds.outWidth * tagScale);
            pinpointHeight = (int) (pinpointBounds.outHeight * tagScale);
            pinpointOffsetX = pinpointWidth / 2;
            pinpointOffsetY = pinpointHeight / 2;
        } else {
            pinpointWidth = (int) (pinpointBounds.outWidth * tagScale);
            pinpointHeight = (int) (pinpointBounds.outHeight * tagScale);
            pinpointOffsetX = pinpointWidth / 2;
            pinpointOffsetY = pinpointHeight / 2;
        }
    }

    /**
     * Reads dimensions without decoding pixels; BitmapFactory reports -1 for both when the file
     * cannot be decoded.
     */
    private void readImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(planImagePath, options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
    }

    /**
     * Lets the next tap on a location tag be handled again after onSingleTapUp set the flag.
     */
    public void clearSelection() {
        tagSelected = false;
    }

    public float getTagScale() {
        return tagScale;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PlanTagView> getTags() {
        return tags;
    }

    public BitmapListener getViewPlanActions() {
        return viewPlanActions;
    }

    /**
     * Empties the current list in place; rebuildTags installs a new list instead.
     */
    public void clearTags() {
        tags.clear();
    }

    /**
     * Tags added here stay until cleared or until onDraw rebuilds the list, and each one becomes
     * lastTag.
     */
    public void addTag(PointF point, SnagLocation tag, String colourHex, String snagCount, String markupType, String abbreviation, String imageType) {
        PlanTagView tagView = new PlanTagView(this.getContext(), this, point, tag, colourHex, snagCount, markupType, abbreviation, imageType);
        tags.add(tagView);

        if (settings.getCurrentPlanId() != null && settings.getCurrentPlanId().equals(settings.getSelectedPlanId())) {
            tagView.showTag();
        } else {
            tagView.showTag();
        }

        lastTag = tagView;
    }

    /**
     * Tags are dropped and the image released before the base class detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        clearTags();
        recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Re-enables the zoom that onSingleTapUp turns off when a tag is hit.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        setZoomEnabled(true);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * Tags are drawn after the image so they sit on top. Nothing is drawn until the image is
     * ready. In pinpoint mode or while filtering, tags are rebuilt each frame because their
     * rectangles are in view coordinates that change with zoom and pan.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) return;
        updateTagScale();
        if (settings.getSelectedPlanToggleMode() == TagDisplayMode.PINPOINT || (filteringPlanActions != null && filteringPlanActions.isFilterActive())) {
            if (planItems != null) {
                rebuildTags();
            }
        }
        for (PlanTagView tag: tags) {
            tag.updateScale(tagScale);
            tag.draw(canvas);
        }
    }

    /**
     * Returning true keeps the detector tracking the gesture, so tap callbacks can fire.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent eventOne, MotionEvent eventTwo, float velocityOne, float velocityTwo) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    /**
     * Any drag restores zooming after a tag tap locked it.
     */
    @Override
    public boolean onScroll(MotionEvent eventOne, MotionEvent eventTwo, float velocityOne, float velocityTwo) {
        setZoomEnabled(true);

        return false;
    }

    /**
     * Fires only once a tap is known not to be a double tap, so it runs after onSingleTapUp. In
     * pinpoint view mode a tap anywhere clears the tags and reports its source point with lastTag.
     * Each call schedules its own hide after 5000 ms, so repeated taps queue several hides.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        setZoomEnabled(true);
        if (viewPlanActions != null) {
            // viewToSourceCoord can return null before the image is ready, hence the check below.
            PointF planPoint = viewToSourceCoord(event.getX(), event.getY());
            if (viewPlanActions.getViewMode().equals(ViewMode.PINPOINT) && planPoint != null) {
                float x = planPoint.x;
                float y = planPoint.y;
                clearTags();
                viewPlanActions.onPlanPointSelected((int) x, (int) y, lastTag);
            }
        }
        if (filteringPlanActions != null) {
            if (!suppressTap) {
                if (settings.hasFullAccess() || settings.isRoleNine()) {
                    filteringPlanActions.showFullActions();
                } else {
                    filteringPlanActions.showBasicActions();
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filteringPlanActions.hideActions();
                    filteringPlanActions.onActionsHidden();
                    suppressTap = false;
                }
            }, 5000);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    /**
     * Hit-tests the raw touch position against each tag's view-coordinate rectangle. The loop goes
     * on after a hit, so overlapping tags may each be handled. Returns true if any tag was hit
     * while no tag was selected.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean tagHit = false;
        PointF planPoint = viewToSourceCoord(event.getX(), event.getY());
        for (PlanTagView tag : tags) {
            Rect tagRect = (Rect) tag.getRect();
            if (tagRect != null && tagRect.contains((int) event.getX(), (int) event.getY())) {
                //user selected a tag, prevent plan image from moving by locking scale
                setZoomEnabled(false);
                if (!tagSelected) {
                    settings.getSelectedSnagSection();
                    // viewPlanActions is dereferenced here, so it must be set before a tag can be
                    // tapped. In VIEW_ONE mode a hit is still reported, but nothing is selected.
                    if (viewPlanActions.getViewMode() != ViewMode.VIEW_ONE) {
                        if (tag.getSnagCount().equals("Pinpoint")) {
                            if (planPoint != null) {
                                float x = planPoint.x;
                                float y = planPoint.y;
                                suppressTap = true;
                                viewPlanActions.onPlanPointSelected((int) x, (int) y, tag);
                                invalidate();
                            }
                        } else {
                            // Hiding the tag and setting tagSelected ignores further tag taps
                            // until clearSelection is called.
                            tag.hideTag();
                            tagSelected = true;
                            if (tag.getSelectedLocation() != null) {
                                if (planPoint != null) {
                                    float x = planPoint.x;
                                    float y = planPoint.y;
                                    suppressTap = true;
                                    viewPlanActions.onPlanPointSelected((int) x, (int) y, tag);
                                    invalidate();
                                }
                            }
                        }
                    }
                    tagHit = true;
                }
            }
        }

        return tagHit;
    }

    /**
     * The detector sees every event first; the base class still handles pan and zoom, and its
     * result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    public void setAllChecklistsLocationTagsLocMap(Map<Long, SnagLocation> allChecklistsLocationTagsLocMap) {
        this.checklistLocationTagsById = allChecklistsLocationTagsLocMap;
    }

    public void setAllLocationTagsLocMap(Map<String, SnagLocation> allLocationTagsLocMap) {
        this.locationTagsByName = allLocationTagsLocMap;
    }

    public void setFilteringPlanActions(PhotoListener filteringPlanActions) {
        this.filteringPlanActions = filteringPlanActions;
    }

    public void setDalroTraFormLocationMap(Map<Long, app.form3.FieldLocation> welsaZaLocationMap) {
    }

    /**
     * The image size is read at once, so this must come before any pinpoint items are placed.
     */
    public void setPlanImagePath(String planImagePath) {
        this.planImagePath = planImagePath;
        readImageSize();
    }

    /**
     * Kept by reference; onDraw only rebuilds tags from it in pinpoint mode or while filtering.
     */
    public void setPlanItems(List<TagMarker> items) {
        planItems = items;
    }

    public void setWelsaZaLocationMap(Map<Long, FieldLocation> welsaZaLocationMap) {
    }

    public void setViewPlanActions(BitmapListener viewPlanActions) {
        this.viewPlanActions = viewPlanActions;
    }

    /**
     * Overrides View.getTag with a narrower return type, giving the last added tag instead of any
     * tag object set on the view.
     */
    @Override
    public PlanTagView getTag() {
        return lastTag;
    }
}
