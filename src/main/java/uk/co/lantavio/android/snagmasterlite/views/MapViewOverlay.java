/*
 * Draws one map marker cluster's items as icons fanned around the view's centre and turns presses
 * on them into a summary popup, then an open action. onDraw places each item and records its icon
 * bounds against the item's source object in markerAreas; onTouchEvent looks those bounds up on a
 * press, fills the popup for a snag, NCR, inspection or one of two form types and keeps that
 * selection. A press on the popup passes the selection to its listener, a press beside it closes
 * it, and a press on no icon hides the overlay and returns gestures to the map.
 */
package uk.co.lantavio.android.snagmasterlite.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;


import model2.Snag;

import app.model.WelsaZa;

import app.ncr2.Ncr;

import app.checklist2.Inspection;


import app.dalrotra.locations.DalroTraFormLocationsActions;

import app.locations2.WelsaZaLocationsActions;

import app.locations.NcrLocationsActions;

import app.util.MapSnagItem;
import app.util.TintedDrawables;

import zalmenia.ZalmeNiaActions;

import app.listeners.EnabledListener;
import app.listeners.ImageSetListener;

import uk.co.lantavio.android.snagmasterlite.R;

public class MapViewOverlay extends View {
    //region Fields
    private Context context;
    private Paint paint;
    /**
     * Scratch rectangle: onDraw replaces it for each icon and onTouchEvent points it at the area
     * being tested.
     */
    private Rect hitRect;

    /**
     * Non-null while a popup shows; this alone decides whether a press is tested against the popup
     * or against the icons.
     */
    private View popupView;
    /**
     * Popup top-left in this view's coordinates, used both to draw it and to hit-test it.
     */
    private float popupX;
    private float popupY;

    private float iconX;
    private float iconY;

    private int color;
    /**
     * SRC_ATOP paints the colour only over the icon's opaque pixels, so the icon keeps its shape
     * but takes the colour.
     */
    private ColorFilter colorFilter;
    private Bitmap icon;

    /**
     * Rect compares by its four edges, so an icon drawn again at the same place reuses its entry
     * with the latest source; entries go only when the overlay is dismissed.
     */
    private final Map<Rect, Object> markerAreas = new HashMap<>();

    private Cluster<MapSnagItem> cluster;
    private GoogleMap gMap;
    private EnabledListener gpsLocationActions;
    private ImageSetListener snagActions;
    private NcrLocationsActions ncrItemActions;

    /**
     * At most one of these five is set: a press on an icon clears them all before choosing one by
     * the source's class.
     */
    private Ncr selectedNcrItem;
    private Snag selectedSnag;
    private Inspection selectedChecklist;
    private WelsaZa selectedForm;
    private app.form3.WelsaZa selectedHubItem;

    private ZalmeNiaActions zalmeNiaActions;
    private WelsaZaLocationsActions welsaZaLocationsActions;
    private DalroTraFormLocationsActions dalroTraFormLocationsActions;
    //endregion


    //region Constructors
    public MapViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    private void init() {
        this.paint = new Paint();
        this.hitRect = new Rect();
        this.color = Color.parseColor("#27B1E3");
        this.colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // This bitmap's size also sets every icon's hit area and where the popup sits.
        this.icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_action_gps_location);
    }
    //endregion


    //region Properties
    public Cluster<MapSnagItem> getCluster() {
        return cluster;
    }
    public EnabledListener getGpsLocationActions() {
        return gpsLocationActions;
    }
    public NcrLocationsActions getNcrItemActions() {
        return ncrItemActions;
    }
    public ImageSetListener getSnagActions() {
        return snagActions;
    }
    public GoogleMap getgMap() {
        return gMap;
    }
    //endregion


    //region Overrides
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int centerX = width / 2;
        int centerY = height / 2;

        ImageButton userLocation = new ImageButton(context);
        userLocation.setBackgroundResource(R.drawable.ic_action_gps_location);

        // Items are spread evenly round a full circle; a cluster of 4 gives 90 degrees, placing
        // items at 0, 90, 180 and 270.
        double angle = 360.0 / cluster.getSize();
        int i = 0;
        for (MapSnagItem item : cluster.getItems()) {
            double newAngle = angle * i;
            double rad = newAngle * Math.PI / 180.0;
            int iconRadius = 220;
            // Icons sit 220 pixels from centre; as canvas y grows downward, rising angles go
            // clockwise, so item 0 is due right and item 1 of 4 straight below.
            iconX = (float) (centerX + iconRadius * Math.cos(rad));
            iconY = (float) (centerY + iconRadius * Math.sin(rad));

            paint.reset();
            paint.setStrokeWidth(3.0f);
            paint.setColor(getResources().getColor(R.color.belnoVioBackground));
            // The line runs from a point a quarter icon width left of and half an icon height
            // above centre to the icon's centre, and is drawn first so the icon covers its end.
            canvas.drawLine(centerX - icon.getWidth() / 4, centerY - icon.getHeight() / 2, iconX, iconY, paint);

            paint.reset();
            paint.setColorFilter(colorFilter);
            // Offsetting by half the bitmap size centres the icon on iconX, iconY.
            canvas.drawBitmap(icon,
                    iconX - icon.getWidth() / 2.0f,
                    iconY - icon.getHeight() / 2.0f,
                    paint);

            // A fresh Rect per icon is needed because each is kept as a map key; changing one
            // already stored would leave it in the wrong hash slot.
            hitRect = new android.graphics.Rect();
            hitRect.set(
                    (int) iconX - icon.getWidth() / 2,
                    (int) iconY - icon.getHeight() / 2,
                    (int) iconX + icon.getWidth() / 2,
                    (int) iconY + icon.getHeight() / 2
            );
            // The stored source object's exact class later chooses the popup text and the
            // listener.
            markerAreas.put(hitRect, item.getSource());
            i++;
        }

        if (popupView != null) {
            // Save, translate and restore draw the popup at popupX, popupY without shifting
            // anything drawn after it.
            int saveCount = canvas.save();
            canvas.translate(popupX, popupY);
            popupView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean isHandled = false;

        // Only ACTION_DOWN does anything; moves and lifts fall through yet are still consumed by
        // the final return.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.popupView != null) {
                    Rect popupRect = new Rect((int)popupX,
                            (int)popupY,
                            (int)popupX + popupView.getMeasuredWidth(),
                            (int)popupY + popupView.getMeasuredHeight());

                    // Passes on the one selection made by the earlier press; if its source matched
                    // none of the five classes, the press does nothing.
                    if (popupRect.contains((int)e.getX(), (int)e.getY())) {
                        if (selectedSnag != null) {
                            snagActions.onSnagSelected(selectedSnag);
                        }
                        else if (selectedNcrItem != null){
                            ncrItemActions.onNcrSelected(selectedNcrItem);
                        }
                        else if (selectedChecklist != null) {
                            zalmeNiaActions.onChecklistSelected(selectedChecklist);
                        }
                        else if (selectedForm != null) {
                            welsaZaLocationsActions.openForm(selectedForm);
                        }
                        else if (selectedHubItem != null) {
                            dalroTraFormLocationsActions.onFormLocationSelected(selectedHubItem);
                        }
                    }
                    else {
                        // Dropping popupView closes the popup, and invalidate redraws the icons
                        // without it.
                        this.popupView = null;
                        this.gpsLocationActions.setInfoVisible(false);

                        this.invalidate();
                    }
                } else {
                    // Every area under the press is visited, but only the first one builds the
                    // popup, since popupView is then set; with overlapping icons the HashMap order
                    // picks which one.
                    for (Rect area : markerAreas.keySet()) {
                        hitRect = area;
                        if (hitRect != null && hitRect.contains((int)e.getX(), (int)e.getY())) {
                            if (popupView == null && markerAreas.get(hitRect) != null) {
                                selectedSnag = null;
                                selectedNcrItem = null;
                                selectedChecklist = null;
                                selectedForm = null;
                                selectedHubItem = null;
                                // Inflating through getContext needs the view to sit in an
                                // Activity; any other context throws ClassCastException here.
                                popupView = ((Activity) this.getContext()).getLayoutInflater().inflate(
                                        R.layout.popoutwindow_mapviewoverlay_custom_info_window, null);

                                ImageButton directionsButton = (ImageButton) popupView.findViewById(
                                        R.id.snag_locations_directions_button);
                                directionsButton.setVisibility(View.GONE);

                                TextView id = (TextView) popupView.findViewById(
                                        R.id.snag_locations_snagId_text);
                                TextView narrative = (TextView) popupView.findViewById(
                                        R.id.snag_locations_snag_narrative_text);

                                ImageButton infoButton = (ImageButton) popupView.findViewById(
                                        R.id.snag_locations_info_button);
                                infoButton.setImageDrawable(TintedDrawables.tintBlue(context,
                                        R.drawable.ic_action_information));

                                // Classes are compared exactly, so a subclass of these types
                                // matches no branch and leaves the id and narrative unset.
                                if (Snag.class.equals(markerAreas.get(hitRect).getClass())) {
                                    selectedSnag = (Snag) markerAreas.get(hitRect);
                                    id.setText(selectedSnag.getNorbenixSnagId());
                                    this.gpsLocationActions.setSelectedTitle(selectedSnag.getNorbenixSnagId());
                                    narrative.setText(selectedSnag.getSnagNarrative());
                                } else if (Ncr.class.equals(markerAreas.get(hitRect).getClass())) {
                                    selectedNcrItem = (Ncr) markerAreas.get(hitRect);
                                    id.setText(selectedNcrItem.getNcrItemId());
                                    this.gpsLocationActions.setSelectedTitle(selectedNcrItem.getNcrItemId());
                                    narrative.setText(selectedNcrItem.getDetails());
                                } else if (Inspection.class.equals(markerAreas.get(hitRect).getClass())) {
                                    selectedChecklist = (Inspection) markerAreas.get(
                                            hitRect);

                                    // Uploaded items show their id; ones not yet uploaded show a
                                    // placeholder title, both in the popup and through
                                    // setSelectedTitle.
                                    if (selectedChecklist.hasBeenUploaded()) {
                                        id.setText(String.valueOf(selectedChecklist.getChecklistId()));
                                        this.gpsLocationActions.setSelectedTitle(String.valueOf(
                                                selectedChecklist.getChecklistId()));
                                    } else {
                                        id.setText("New checklist");
                                        this.gpsLocationActions.setSelectedTitle("New checklist");
                                    }

                                    // The creator name fills the narrative, or a dash when none is
                                    // set.
                                    narrative.setText(selectedChecklist != null && selectedChecklist.getCreatedUsername() != null
                                            ? selectedChecklist.getCreatedUsername() : "-");
                                } else if (WelsaZa.class.equals(markerAreas.get(hitRect).getClass())) {
                                    selectedForm = (WelsaZa) markerAreas.get(
                                            hitRect);

                                    if (selectedForm.isHasBeenUploaded()) {
                                        id.setText(selectedForm.getVisualId());
                                        this.gpsLocationActions.setSelectedTitle(selectedForm.getVisualId());
                                    } else {
                                        id.setText("New form");
                                        this.gpsLocationActions.setSelectedTitle("New form");
                                    }

                                    narrative.setText(selectedForm != null && selectedForm.getCreatedBy() != null
                                            ? selectedForm.getCreatedBy() : "-");
                                } else if (app.form3.WelsaZa.class.equals(markerAreas.get(hitRect).getClass())) {
                                    selectedHubItem = (app.form3.WelsaZa) markerAreas.get(hitRect);

                                    // Uploaded hub items show prefix then number joined with no
                                    // separator, so a prefix of F- and a number 7 read F-7.
                                    if (selectedHubItem.isHasBeenUploaded()) {
                                        StringBuilder data = new StringBuilder();
                                        data.append(selectedHubItem.getPrefix());
                                        data.append(selectedHubItem.getNumber());
                                        id.setText(data.toString());
                                        this.gpsLocationActions.setSelectedTitle(data.toString());
                                    } else {
                                        id.setText("New form");
                                        this.gpsLocationActions.setSelectedTitle("New form");
                                    }

                                    narrative.setText(selectedHubItem != null && selectedHubItem.getCreatedBy() != null
                                            ? selectedHubItem.getCreatedBy() : "-");
                                }

                                // Measuring with UNSPECIFIED lets the popup take its natural size,
                                // and layout places its children so draw renders them.
                                popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                                popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());

                                // The popup is centred over the icon and its bottom edge rests on
                                // the icon's top: an icon centred at y 500 and 64 high with a
                                // popup 120 high gives popupY = 500 - 120 - 32 = 348.
                                popupX = hitRect.centerX() - popupView.getMeasuredWidth() / 2.0f;
                                popupY = hitRect.centerY() - popupView.getHeight() - this.icon.getHeight() / 2.0f;

                                this.gpsLocationActions.setInfoVisible(true);
                                this.invalidate();
                            }

                            // Any press inside an icon counts as handled, so the overlay stays up.
                            isHandled = true;
                        }
                    }

                    if (!isHandled) {
                        //if none of the marker area was selected, then dismiss this mapping overlay
                        this.setVisibility(View.GONE);
                        // Clearing markerAreas keeps the next cluster from inheriting stale hit
                        // areas; scroll and zoom are then handed back to the map.
                        this.markerAreas.clear();
                        this.getgMap().getUiSettings().setScrollGesturesEnabled(true);
                        this.getgMap().getUiSettings().setZoomGesturesEnabled(true);
                        this.gpsLocationActions.setInfoVisible(false);
                    }
                }
            }
        }

        // Returning true consumes every event, so the map underneath gets no touches while the
        // overlay shows.
        return true;
    }
    //endregion


    //region Methods
    public void setZalmeNiaActions(ZalmeNiaActions zalmeNiaActions) {
        this.zalmeNiaActions = zalmeNiaActions;
    }

    /**
     * Must be set before the first draw, as onDraw reads the cluster without a check.
     */
    public void setCluster(Cluster<MapSnagItem> cluster) {
        this.cluster = cluster;
    }

    /**
     * Needed by every path that opens, closes or dismisses, which call it without a null check.
     */
    public void setGpsLocationActions(EnabledListener gpsLocationActions) {
        this.gpsLocationActions = gpsLocationActions;
    }

    public void setDalroTraFormLocationsActions(DalroTraFormLocationsActions dalroTraFormLocationsActions) {
        this.dalroTraFormLocationsActions = dalroTraFormLocationsActions;
    }

    public void setNcrItemActions(NcrLocationsActions ncrItemActions) {
        this.ncrItemActions = ncrItemActions;
    }

    public void setWelsaZaLocationsActions(WelsaZaLocationsActions welsaZaLocationsActions) {
        this.welsaZaLocationsActions = welsaZaLocationsActions;
    }

    public void setSnagActions(ImageSetListener snagActions) {
        this.snagActions = snagActions;
    }

    public void setgMap(GoogleMap gMap) {
        this.gMap = gMap;
    }
    //endregion
}
