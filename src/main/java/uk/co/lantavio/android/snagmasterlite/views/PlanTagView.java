/*
 * Draws one marker on a floor plan hosted by a SnagPlanView: either a count badge for a group of
 * plan items, or a location label with name, detail and count text. The constructor stores the
 * anchor point, location text and colour. Items are then added through addPlanItem or
 * setPlanItems, and updateScale must run before drawing. updateScale picks the unscaled bitmap
 * from the BitmapListener, fills a shared scaled-bitmap cache and records the sizes that onDraw
 * reads. onDraw places the bitmap at the anchor, runs a short grow-then-shrink animation after
 * showTag or hideTag, and writes the drawn area into the rectangle returned by getRect.
 */
package uk.co.lantavio.android.snagmasterlite.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import base.HostActivity;

import app.checklist2.Inspection;

import app.dialogs.DialogHelper;

import app.model.WelsaZa;

import app.listeners.BitmapListener;

import model2.Snag;
import model2.SnagLocation;
import model2.ViewMode;

import app.ncr2.Ncr;

import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

import compat.ColorUtils;

/**
 * Marker view whose redraws are requested through its host plan view rather than through itself.
 */
public class PlanTagView extends View {
    
    /**
     * Host view used for coordinate mapping, invalidation and clearing the selection after
     * animations.
     */
    private final SnagPlanView planView;
    private String snagRef;
    /**
     * Items grouped under this tag. The class of the first element chooses which typed field
     * updateScale fills, and the list size chooses the drawing branch and the count shown.
     */
    private List<Object> planItems;
    /**
     * Anchor in the plan's source coordinates; it is mapped to view coordinates on every draw.
     */
    private PointF tagPoint;
    /**
     * tagBitmap is the unscaled image from the listener; scaledBitmap is read back from the
     * listener's cache.
     */
    private Bitmap tagBitmap, scaledBitmap;
    private Paint tagPaint;
    /**
     * Area last drawn by onDraw, exposed by getRect; setRect can swap in another Rect that onDraw
     * then writes into.
     */
    private Rect bounds;
    private String countText, headerText, locationCountText, subText;
    private String cacheKey;
    private Paint countPaint;
    private TextPaint headerPaint, subTextPaint, locationCountPaint;
    private PointF viewPoint;
    /**
     * pinPointCount starts at 1 and afterwards follows planItems.size() on each addPlanItem; the
     * half sizes are integer halves, so an odd width of 75 gives 37.
     */
    private int pinPointCount, bitmapWidth, bitmapHeight, bitmapHalfWidth,
            bitmapHalfHeight, headerHalfWidth, headerHalfHeight,
            subTextHalfWidth, subTextHalfHeight, countOffsetY, countHalfWidth;
    /**
     * lastTagScale holds the scale seen at the end of the previous draw; the text getters
     * recompute their layout whenever tagScale differs from it.
     */
    private float tagScale, tagHalfHeight, lastTagScale;
    private int scaledTagWidth, scaledTagHeight, scaledTagHalfWidth,
            scaledTagHalfHeight;
    private final SnagLocation selectedLocation;
    private Rect countBounds, headerBounds, subTextBounds, textBounds;
    private String projectId;
    /**
     * Tag text, shown as the location count; onDraw also compares it with "Pinpoint" and "ADD" to
     * decide which text to draw.
     */
    private final String snagCount;
    private final BitmapListener viewPlanActions;
    private String tagColour;
    private boolean animating;
    /**
     * The animation fields persist between runs; animationScale is not reset when a new animation
     * starts.
     */
    private float animationScale, animationIncrement;
    private int animationStep;
    private final String locationName, locationDetail;
    private Handler handler;
    private Inspection checklist;
    private Ncr ncrItem;
    private WelsaZa welsaZa;
    private app.form3.WelsaZa dalroTraForm;
	/**
	 * settingFlag caches SessionPreferences.isTablet() once, at construction.
	 */
	private boolean settingFlag, pinpointTag;

    private SessionPreferences settings;

    private Snag snag;

	public PlanTagView(Context context, SnagPlanView planView, PointF point,
                       SnagLocation selectedLocation, String locationName, String locationDetail,
                       String tagText, String tagColour, String projectId) {
		// Passes a null AttributeSet, so no XML attributes apply to this view.
		this(context, null, planView, point, selectedLocation, locationName, locationDetail, tagText, tagColour, projectId);
	}

	private PlanTagView(Context context, AttributeSet attr, SnagPlanView planView, PointF point,
                        SnagLocation selectedLocation, String locationName,
                        String locationDetail, String tagText, String tagColour, String projectId) {

		super(context, attr);
		
		this.planView = planView;
        tagPoint = point;
        this.selectedLocation = selectedLocation;
        snagCount = tagText;
        // One is assumed until items are added; addPlanItem overwrites it with the real list size.
        pinPointCount = 1;
        // The listener is read from the plan view once, so the plan view must already have it when
        // the tag is built.
        viewPlanActions = planView.getViewPlanActions();
        this.locationName = locationName;
        this.locationDetail = locationDetail;
        this.tagColour = tagColour;
        this.projectId = projectId;

        initState();
	}

    private void initState() {
        // Handler bound to the constructing thread's Looper; onDraw posts animation frames through
        // it.
        handler = new Handler();
        settings = new SessionPreferences(getContext());
        animationScale = 1.0f;
        // Each animated frame changes the scale by this amount; five growing frames from 1.0 would
        // reach 1.025.
        animationIncrement = 0.005f;
        animating = false;
        settingFlag = settings.isTablet();
        tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        bounds = new Rect();
        snagRef = null;

        headerBounds = new Rect();
        subTextBounds = new Rect();
        textBounds = new Rect();

        planItems = new ArrayList<>();
    }

    /**
     * && binds tighter than ||, so the completed colour applies when the location is located and
     * has no tag colour, or when the tag colour matches grey. The colour strings are built with
     * Integer.toHexString, so an opaque colour gives eight lower-case digits including alpha, such
     * as "#ff808080", and tagColour must use that exact form to match. Black tags get white text;
     * every other case gets black text.
     */
    private int getColorForTagText() {
        if (selectedLocation != null && selectedLocation.isLocated() && getTagColour() == null
                || (getTagColour() != null && getTagColour().equals("#"+Integer.toHexString(getResources().getColor(R.color.grey_tag_color))))) {
            return getResources().getColor(R.color.completed_location);
        }
        if (getTagColour() != null && getTagColour().equals("#"+Integer.toHexString(getResources().getColor(R.color.black_tag_color)))) {
            return getResources().getColor(R.color.white);
        }
        else {
            return getResources().getColor(R.color.black);
        }
    }

    /**
     * Lazily created and reused. Each call resets the colour to black and the size to 30 *
     * tagScale, so a scale of 0.5 gives 15-pixel text.
     */
    private Paint getCountPaint() {
		if (countPaint == null) {
			countPaint = new Paint();
			countPaint.setAntiAlias(true);
			countPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			countPaint.setColor(ColorUtils.getColor(getContext(), R.color.black));
			countPaint.setTextSize(30 * tagScale);
			countPaint.setTextAlign(Paint.Align.CENTER);
		}
		else {
			countPaint.setColor(ColorUtils.getColor(getContext(), R.color.black));
			countPaint.setTextSize(30 * tagScale);
		}
		return countPaint;
	}

    /**
     * The colour is set only when the paint is first created, so a later setTagColour does not
     * recolour it; only the size follows tagScale.
     */
    private TextPaint getLocationCountPaint() {
        if (locationCountPaint == null) {
            locationCountPaint = new TextPaint();
            locationCountPaint.setAntiAlias(true);
            locationCountPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_subtext) * tagScale);
            locationCountPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            locationCountPaint.setColor(getColorForTagText());
        }
        else {
            locationCountPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_subtext) * tagScale);
        }
        return locationCountPaint;
    }

    /**
     * Measured again only when the text is unset or the scale changed since the last draw.
     * countOffsetY is the baseline drop below the tag centre: twice the text height, or 1.5 times
     * when there is no snag, no checklist and the view is not in pinpoint mode. A 20-pixel text
     * gives 40 or 30.
     */
    private String getLocationCountText() {
        if (locationCountText == null || tagScale != lastTagScale) {
            locationCountText = snagCount;
            textBounds.setEmpty();
            TextPaint paint = getLocationCountPaint();
            paint.getTextBounds(locationCountText, 0, locationCountText.length(), textBounds);
            countHalfWidth = textBounds.width() / 2;
            countOffsetY = textBounds.height() * 2;
            if(snag == null && checklist == null && !viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
            	countOffsetY = (int) (textBounds.height() * 1.5);
			}
        }
        return locationCountText;
    }

    /**
     * Bold header paint whose colour is fixed at creation; its size is refreshed from the
     * location_tagheader dimension on each call.
     */
    private TextPaint getLocationHeaderPaint() {
		if (headerPaint == null) {
			headerPaint = new TextPaint();
			headerPaint.setAntiAlias(true);
			headerPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_tagheader) * tagScale);
			headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			headerPaint.setColor(getColorForTagText());
		}
		else {
			headerPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_tagheader) * tagScale);
		}
		return headerPaint;
	}

    /**
     * The header is cut with a trailing ellipsis to bitmapWidth * tagScale pixels, so a 200-pixel
     * bitmap at 0.5 allows 100 pixels of text. headerHalfHeight is set to twice the text height
     * and is used as the upward shift from the tag centre.
     */
    private String getLocationHeaderText() {
        if (headerText == null || tagScale != lastTagScale) {
            headerText = TextUtils.ellipsize(locationName, getLocationHeaderPaint(), bitmapWidth * tagScale, TextUtils.TruncateAt.END).toString();
            headerBounds.setEmpty();
            TextPaint paint = getLocationHeaderPaint();
            paint.getTextBounds(headerText, 0, headerText.length(), headerBounds);
            headerHalfWidth = headerBounds.width() / 2;
            headerHalfHeight = headerBounds.height() * 2;

        }
        return headerText;
    }

    /**
     * The detail text is ellipsized to the same width as the header; its half width and half
     * height centre it horizontally and lift it slightly above the tag centre.
     */
    private String getLocationSubText() {
        if (subText == null || tagScale != lastTagScale){
            subText = TextUtils.ellipsize(locationDetail, getLocationSubTextPaint(), bitmapWidth * tagScale, TextUtils.TruncateAt.END).toString();
            textBounds.setEmpty();
            TextPaint paint = getLocationSubTextPaint();
            paint.getTextBounds(subText, 0, subText.length(), subTextBounds);
            subTextHalfWidth = subTextBounds.width() / 2;
            subTextHalfHeight = subTextBounds.height() / 2;
        }
        return subText;
    }

    private TextPaint getLocationSubTextPaint() {
        if (subTextPaint == null) {
            subTextPaint = new TextPaint();
            subTextPaint.setAntiAlias(true);
            subTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_subtext) * tagScale);
            subTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            subTextPaint.setColor(getColorForTagText());
        }
        else {
            subTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.location_subtext) * tagScale);
        }
        return subTextPaint;
    }

	private String getTagColour() {
		return tagColour;
	}

	/**
	 * On OutOfMemoryError it detaches the plan view, removes whatever fragment sits in
	 * fragment_container, and shows an error dialog. The cast requires the context to be a
	 * HostActivity. tagBitmap keeps its previous value in that case.
	 */
	private void loadBitmap() {

        try {
            tagBitmap = viewPlanActions.loadFloorplan(getTagColour());
            updateBitmapSize();
        }
        catch (OutOfMemoryError e) {
            planView.onDetachedFromWindow();
            FragmentManager manager = ((HostActivity)getContext()).getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fragment_container);
            if(fragment != null){
                manager.beginTransaction().remove(fragment).commit();
            }
            DialogHelper.showMessage(getContext(), "Error", "Unable to load floorplan. Please contact your helpdesk");
        }
    }
	
	/**
	 * Must follow every assignment of tagBitmap, because onDraw positions the bitmap using these
	 * cached sizes rather than the bitmap itself.
	 */
	private void updateBitmapSize() {
		bitmapWidth = tagBitmap.getWidth();
        bitmapHeight = tagBitmap.getHeight();
        bitmapHalfWidth = bitmapWidth / 2;
        bitmapHalfHeight = bitmapHeight / 2;
	}

	/**
	 * Ignored once the list has been set to null; the count tracks the list size, so adding a
	 * duplicate item raises it.
	 */
	public void addPlanItem(Object planItem) {
        if (planItems == null) {
            return;
        }
		planItems.add(planItem);
        pinPointCount = planItems.size();
	}

	/**
	 * Starting at step 0 runs the whole animation, first growing and then shrinking.
	 */
	public void showTag() {
        animationStep = 0;
		animating = true;
		planView.invalidate();
	}

	public void hideTag() {
        // Starting at step 8 leaves only the final shrinking frame before onDraw ends the
        // animation and clears the selection.
        animationStep = 8;
		animating = true;
        planView.invalidate();
	}

	/**
	 * Ends the animation immediately, whatever step it has reached.
	 */
	public void stopAnimation() {
		animating = false;
		planView.clearSelection();
		planView.invalidate();
	}

	public Inspection getChecklist() {
		return checklist;
	}

    public app.form3.WelsaZa getDalroTraForm() {
        return dalroTraForm;
    }

    public Ncr getNcrItem() {
		return ncrItem;
	}
	
	public int getPinPointCount() {
		return pinPointCount;
	}
	
	public List<Object> getPlanItems(){
		return planItems;
	}
	
	public String getProjectId() {
		return projectId;
	}

	public Rect getRect() {
		return bounds;
	}

	public WelsaZa getWelsaZa() {
		return welsaZa;
	}

    public SnagLocation getSelectedLocation() {
		return selectedLocation;
	}

    public Snag getSnag() {
		return snag;
	}

    public String getSnagCount() {
		return snagCount;
	}

	public PointF getTagPoint() {
		return tagPoint;
	}

	public boolean isRedTag() {
        // Uses the same "#" plus lower-case ARGB hex form as getColorForTagText, so only an exact
        // string match counts as red.
        return ("#"+Integer.toHexString(ColorUtils.getColor(getContext(), R.color.red_tag_color))).equals(getTagColour());
	}

	public boolean isPinpointTag() {
		return pinpointTag;
	}

	/**
	 * Must run before the first onDraw and again whenever the scale or items change, because
	 * onDraw reads tagBitmap, scaledBitmap and their sizes from here. The first item is matched by
	 * exact class, so subclasses fill no field. Typed fields are only ever assigned here and never
	 * cleared, so an earlier match stays after the items change.
	 */
	public void updateScale(float planScale) {

		tagScale = planScale;
		// set snag ref needed for pinpoint pin
		if (planItems.size() > 0){
			if(planItems.get(0).getClass().equals(Snag.class)){
				snag = (Snag)planItems.get(0);
				snagRef = snag.getCategory();
			}
			else if (planItems.get(0).getClass().equals(Inspection.class)){
				checklist = (Inspection)planItems.get(0);
			}
			else if(planItems.get(0).getClass().equals(WelsaZa.class)){
				welsaZa = (WelsaZa)planItems.get(0); 
			}
			else if (planItems.get(0).getClass().equals(app.form3.WelsaZa.class)) {
                dalroTraForm = (app.form3.WelsaZa)planItems.get(0);
            }
			else if(planItems.get(0).getClass().equals(Ncr.class)){
				ncrItem = (Ncr)planItems.get(0);
			}
		}
		// Pinpoint tags draw no count, so only other tags need a fresh measuring rect.
		if (!isPinpointTag()) {
			countBounds = new Rect();
		}
		
		// load the floorplan bitmap when there are no plan items outside pinpoint mode
		if(planItems.size() == 0 && !viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
			loadBitmap();
		}

        // With items, a normal tag bitmap is used unless the tag or the view mode is pinpoint.
        // Otherwise the pinpoint bitmap is fetched with snagRef, which stays null unless the first
        // item was a Snag. Without items, only pinpoint mode loads a pinpoint bitmap here, and it
        // has no colour.
        if (planItems.size() > 0) {

        	if(!isPinpointTag() && !viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
            tagBitmap = viewPlanActions.getTagBitmap(tagScale, getTagColour());
            updateBitmapSize();
        	}
        	else{
        		tagBitmap = viewPlanActions.getPinpointBitmap(snagRef, tagScale, getTagColour());
        		updateBitmapSize();
        	}
        }
        else {
        	if(viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
        		tagBitmap = viewPlanActions.getPinpointBitmap(snagRef, tagScale, null);
        		updateBitmapSize();
        	}
          
        }

        // Scaled bitmaps are shared through the listener's cache only when the settings tag scale
        // exceeds 0.20. The key joins the scale, the pinpoint flag, the listener's key part and
        // the settings key, such as "0.5:false:<part>:<settings>". A 120x160 bitmap at scale 0.5
        // is cached as 60x80, and a new one is created only on a cache miss.
        if (planItems.size() > 0 && !viewPlanActions.getViewMode().equals(ViewMode.PINPOINT) && settings.getTagScale() > 0.20f) {

        	int scaledWidth = (int) (tagBitmap.getWidth() * tagScale);
            int scaledHeight = (int) (tagBitmap.getHeight() * tagScale);
            cacheKey = tagScale + ":" + isPinpointTag() + ":" + viewPlanActions.buildCacheKeyPart(snagRef, getTagColour()) + ":" + settings.getSettingsKey();
            Bitmap source = viewPlanActions.getCachedBitmap(cacheKey);

            if (source == null) {
                scaledBitmap = Bitmap.createScaledBitmap(tagBitmap, scaledWidth, scaledHeight, true);
                viewPlanActions.cacheBitmap(cacheKey, scaledBitmap);
            }
        } 
        
        // Location tags without items use a shorter key of scale, settings key and colour, so
        // equal locations of the same colour share one scaled bitmap.
        if(planItems.size() == 0 && tagBitmap != null && !viewPlanActions.getViewMode().equals(ViewMode.PINPOINT) && settings.getTagScale() > 0.20f){
        	
        	int scaledWidth = (int) (tagBitmap.getWidth() * tagScale);
            int scaledHeight = (int) (tagBitmap.getHeight() * tagScale);
            cacheKey = tagScale + ":" + settings.getSettingsKey() + ":" + getTagColour();
            Bitmap source = viewPlanActions.getCachedBitmap(cacheKey);
            if (source == null) {
                scaledBitmap = Bitmap.createScaledBitmap(tagBitmap, scaledWidth, scaledHeight, true);
                viewPlanActions.cacheBitmap(cacheKey, scaledBitmap);
            }
        	
        }

        // The bitmap is read back from the cache so that a hit made by another tag is reused. The
        // scaled sizes set here are the ones onDraw uses whenever the settings tag scale is above
        // 0.20.
        if (!viewPlanActions.getViewMode().equals(ViewMode.PINPOINT) && cacheKey != null && viewPlanActions.getCachedBitmap(cacheKey) != null) {
        	scaledBitmap = viewPlanActions.getCachedBitmap(cacheKey);
            scaledTagWidth = scaledBitmap.getWidth();
            scaledTagHeight = scaledBitmap.getHeight();
            scaledTagHalfWidth = scaledTagWidth / 2;
            scaledTagHalfHeight = scaledTagHeight / 2;
        }

        
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
        // Nothing is drawn until an anchor point exists.
        if (tagPoint == null) {
            return;
        }

        // The PointF is reused across frames instead of allocating one per draw.
        if (viewPoint == null) {
            viewPoint = new PointF();
        }

        viewPoint = planView.sourceToViewCoord(tagPoint, viewPoint);
        // Default placement centres the bitmap horizontally with its bottom edge on the anchor.
        float tagX = (viewPoint.x - bitmapHalfWidth);
        float tagY = (viewPoint.y - bitmapHeight);
        if (animating) {
            // The scale grows while the step is at most 4 and shrinks afterwards. Once the step
            // passes 8, the animation stops and the plan selection is cleared.
            if (animationStep <= 4) {
                animationScale += animationIncrement;
            }
            else {
                animationScale -= animationIncrement;
            }
            animationStep++;

            if (animationStep > 8) {
                animating = false;
                planView.clearSelection();
            }

            // Only in pinpoint mode does the animated size come from animationScale; otherwise the
            // scaled sizes from updateScale are kept.
            if (viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
            	scaledTagWidth = (int) (bitmapWidth * animationScale);
            	scaledTagHeight = (int) (bitmapHeight * animationScale);
            }

            // Shifting by half the size difference keeps a grown bitmap centred on the same spot.
            // A 100-pixel bitmap drawn 110 wide moves 5 pixels left.
            int heightDiff = scaledTagHeight - bitmapHeight;
            int widthDiff = scaledTagWidth - bitmapWidth;

            tagX = (tagX - (widthDiff / 2f));
            tagY = (tagY - (heightDiff / 2f));
            
            // When scaled tags are in use, the position is recomputed from the scaled size,
            // replacing the shift above.
            if(!viewPlanActions.getViewMode().equals(ViewMode.PINPOINT) && settings.getTagScale() > 0.20f){
            	tagX = (viewPoint.x - scaledTagHalfWidth);
            	tagY = (viewPoint.y - scaledTagHeight);
            }

            if(planItems.size() > 0 && scaledBitmap != null){
            	if(isPinpointTag()){
            		if(settingFlag){
            			canvas.drawBitmap(scaledBitmap, tagX, (float) (tagY + scaledTagHalfHeight), tagPaint);
            		}
            		else{
            			canvas.drawBitmap(scaledBitmap, tagX, (float) (tagY + scaledTagHalfHeight), tagPaint);
            		}
            	}
            	else{
            		if(settingFlag){
            			canvas.drawBitmap(scaledBitmap, tagX, tagY, tagPaint);
            		}
            		else{
            			canvas.drawBitmap(scaledBitmap, tagX, tagY, tagPaint);
            		}
            	}
            }
            else{
            	if(viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){                 	
            		canvas.drawBitmap(tagBitmap, tagX, (float) (tagY + bitmapHalfHeight), tagPaint);
            	}
            	else{	            	
                	if(scaledBitmap != null && !scaledBitmap.isRecycled()){
                		canvas.drawBitmap(scaledBitmap, tagX, tagY, tagPaint);
                	}
            	}
            }
            
            // Schedules the next frame after 1 ms. The frame advances the step and invalidates the
            // plan view, so drawing repeats until onDraw turns animating off.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationStep++;
                    planView.invalidate();
                }
            }, 1);
            
        }
        else {

            // Static drawing; each branch also stores the drawn area in bounds.
            if (planItems.size() > 0) {

                // Outside compact mode the unscaled bitmap is drawn half its height lower than the
                // default anchor, and bounds match that rectangle. Adding half the text height to
                // the baseline centres the count vertically. The count text here is measured only
                // once.
                if (!viewPlanActions.isCompactMode()) {

                    canvas.drawBitmap(tagBitmap, tagX, (float) (tagY + bitmapHalfHeight), tagPaint);

                    bounds.set((int)tagX, (int) (tagY + bitmapHalfHeight), (int) (tagX + bitmapWidth), (int) (tagY + bitmapHeight) + bitmapHalfHeight);

                    if (!isPinpointTag()) {
                        if(countText == null){
                            countText = String.valueOf(pinPointCount);

                            Paint paint = getCountPaint();
                            paint.getTextBounds(countText, 0, countText.length(), countBounds);
                            tagHalfHeight = (float) (countBounds.height() / 2.0);
                        }
                        canvas.drawText(countText, bounds.centerX(), (float) (bounds.centerY() + tagHalfHeight), getCountPaint());
                    }
                }
                else {
                    // Compact mode draws only when the settings tag scale exceeds 0.20, using the
                    // cached scaled bitmap. The drawn number is the current item count, placed
                    // above the centre.
                    if(settings.getTagScale() > 0.20f){
                        tagX = (viewPoint.x - scaledTagHalfWidth);
                        tagY = (viewPoint.y - scaledTagHeight);

                        if (!isPinpointTag()) { 
                            canvas.drawBitmap(scaledBitmap, tagX, tagY, tagPaint);
                            bounds.set((int) tagX, (int) tagY, (int) (tagX + scaledTagWidth),
                                    (int) (tagY + scaledTagHeight));

                            if (countText == null || tagScale != lastTagScale) {
                                countText = String.valueOf(pinPointCount);
                                Paint paint = getCountPaint();
                                paint.getTextBounds(countText, 0, countText.length(), countBounds);
                                tagHalfHeight = (float) (countBounds.height() / 2.0);
                            }
                            if (settings.getTagScale() > 0.20f) {
                                canvas.drawText(String.valueOf(planItems.size()), bounds.centerX(), (float) (bounds.centerY() - tagHalfHeight), getCountPaint());
                            }
                        }
                        else {
                            // Pinpoint tags in compact mode are lowered by half their scaled
                            // height, matching the unscaled pinpoint placement.
                            canvas.drawBitmap(scaledBitmap, tagX, (float) (tagY + scaledTagHalfHeight), tagPaint);
                            bounds.set((int) tagX, (int) tagY + scaledTagHalfHeight, (int) (tagX + scaledTagWidth),
                                    (int) (tagY + scaledTagHeight) + scaledTagHalfHeight);
                        }
                    }
                }
            }
            else {
            	// Tags without items draw the unscaled pinpoint bitmap in pinpoint mode, and
            	// otherwise the scaled location bitmap when the scale setting allows it.
            	if(viewPlanActions.getViewMode().equals(ViewMode.PINPOINT)){
            		canvas.drawBitmap(tagBitmap, tagX, (float) (tagY + bitmapHalfHeight), tagPaint);
                	bounds.set((int)tagX, (int) (tagY + bitmapHalfHeight), (int) (tagX + bitmapWidth), (int) (tagY + bitmapHeight) + bitmapHalfHeight);
            	}
            	else if(settings.getTagScale() > 0.20f){
            		
	                tagX = (viewPoint.x - scaledTagHalfWidth);
	                tagY = (viewPoint.y - scaledTagHeight);
	
	                canvas.drawBitmap(scaledBitmap, tagX, tagY, tagPaint);
	                bounds.set((int) tagX, (int) tagY, (int) (tagX + scaledTagWidth), (int) (tagY + scaledTagHeight));
            	}
            }
            
            // location text is only drawn for tags without plan items that are not pinpoints
            
            if (planItems.size() == 0 && !snagCount.equals("Pinpoint")) {

                // The header sits above the centre by headerHalfHeight, and the detail text sits
                // just above the centre.
                if (settings.getTagScale() > 0.20f) {

                    canvas.drawText(getLocationHeaderText(), bounds.centerX() - headerHalfWidth, (float) (bounds.centerY() - headerHalfHeight), getLocationHeaderPaint());
                    canvas.drawText(getLocationSubText(), bounds.centerX() - subTextHalfWidth, (float) (bounds.centerY() - subTextHalfHeight), getLocationSubTextPaint());
                }

                // this is count text ONLY
                if (!snagCount.equals("ADD") && settings.getTagScale() > 0.20f) {
                    // The baseline sits countOffsetY below the centre; the offset is computed
                    // inside getLocationCountText, which is called first in this argument list.
                    canvas.drawText(getLocationCountText(), bounds.centerX() - countHalfWidth, bounds.centerY() + countOffsetY, getLocationCountPaint());
                }
            }
        }

        // Recorded last, so the text getters called during this draw still see the scale change
        // and re-measure once.
        lastTagScale = tagScale;
	}

	public void setPinpointTag(boolean pinpointTag) {
		this.pinpointTag = pinpointTag;
	}

    /**
     * Replaces the list without updating pinPointCount or the typed item fields; updateScale must
     * run again to refresh them.
     */
    public void setPlanItems(List<Object> planItems) {
		this.planItems = planItems;
	}

	/**
	 * onDraw writes into whichever Rect is set here, so a caller sharing it sees each redraw's
	 * area.
	 */
	public void setRect(Rect bounds) {
		this.bounds = bounds;
	}

    public void setTagColour(String tagColour){
        this.tagColour = tagColour;
    }

    public void setTagPoint(PointF tagPoint) {
 		this.tagPoint = tagPoint;
	}
}
