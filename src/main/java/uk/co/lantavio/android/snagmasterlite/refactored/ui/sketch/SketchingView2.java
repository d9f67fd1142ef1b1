/*
 * Zoomable image view that lets the user draw freehand strokes, erase them with a lasso, and place
 * editable text labels over a sketch pad, signature area, photo or plan, then export the result as
 * a bitmap. Touch events are routed by the tool mode reported by the SignatureEditor given to
 * setSketchingActions: scroll goes to the zooming base class, draw and erase build strokes in
 * image (source) coordinates, and text opens a popup editor. All geometry is stored in source
 * coordinates and mapped to the screen on each draw, so strokes keep their place while zooming.
 * The shared paint, path, viewPoint and the minX..maxY crop bounds are rewritten by every draw
 * pass, so renderBitmap and getSketchHasContent reset the bounds before redrawing.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lantavio.android.snagmasterlite.R;

import model2.WorkflowState;

import app.prefs.SessionPreferences;

import app.util.KeyboardUtils;

import app.listeners.SignatureEditor;
import app.listeners.LabelListener;

/**
 * The gesture callbacks are all no-ops; drawing input arrives through onTouchEvent, and the click
 * listener serves the six colour buttons of the text popup.
 */
public class SketchingView2 extends SubsamplingScaleImageView implements GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Description text shared with the description dialog listeners in this package: Get prefers
     * it over the intent extra when filling the popup field, and Push rebuilds it from the extra
     * plus the typed text before handing it to descriptionHost.
     */
    String description;
    /**
     * The hosting Activity, cast in initialise; the dialog listeners call pushDescription on it
     * when the user pushes text.
     */
    LabelListener descriptionHost;

    /**
     * Stroke under the finger; it joins strokes on ACTION_UP and is replaced by a fresh one when a
     * second finger lands.
     */
    private Stroke currentStroke;
    /**
     * Path traced by the eraser; eraseStrokes consumes it and replaces it with an empty stroke
     * when the finger lifts.
     */
    private Stroke eraserStroke;
    /**
     * One stroke that holds every text label as one of its points; drawTexts only needs its start
     * to be non-null to run.
     */
    private Stroke textStroke;
    /**
     * Finished freehand strokes in drawing order; undoLast drops the last one and eraseStrokes
     * swaps in a rebuilt list.
     */
    private List<Stroke> strokes = new ArrayList<>();
    /**
     * Limits for touch checks, recomputed on each touch as twice the source coordinates of the
     * view centre.
     */
    private float sourceWidth;
    private float sourceHeight;

    /**
     * Last touch or drag position in source coordinates; viewToSourceCoord writes into it,
     * isPointInside tests it, and a new text label is placed here when its popup closes.
     */
    private PointF sourcePoint;

    /**
     * Set when a draw gesture gains a second pointer; the next event that reaches the end of
     * onTouchEvent clears it, so that event draws nothing.
     */
    private boolean multiTouch;

    /**
     * Scratch point reused by drawStroke and drawTexts for source-to-view mapping.
     */
    private PointF viewPoint;

    /**
     * Single paint shared by every stroke and the eraser trail; width and colour are reapplied
     * before each stroke is drawn.
     */
    private Paint paint;
    private Path path;

    /**
     * Created on first use by getTextPaint; its colour is overwritten per label from textArgbs.
     */
    private TextPaint textPaint;

    /**
     * Raised on ACTION_UP and by drawTexts; cleared by clearSketch, by undoLast when the list
     * empties, and by getSketchHasContent when nothing was drawn.
     */
    private boolean hasContent;

    /**
     * Must be set through setSketchingActions before the first touch or render, as both read the
     * markup type and tool mode from it.
     */
    private SignatureEditor actions;

    /**
     * Crop bounds widened by every drawStroke and drawTexts pass; resetBounds puts the min values
     * at the image size and the max values at 0 so any drawn point moves them.
     */
    private int minX, maxX, minY, maxY;

    private SessionPreferences prefs;
    /**
     * Label keys in insertion order; the text hit test walks them and takes the first label whose
     * box contains the touch.
     */
    private final ArrayList<SourcePoint> textKeys = new ArrayList<>();
    /**
     * All label tables share the SourcePoint instances made by addText as keys, and SourcePoint
     * keeps Object identity, so a lookup only matches that same instance.
     */
    private final Map<SketchingView2.SourcePoint, String> textValues = new HashMap<>();
    /**
     * ARGB value of the text paint captured when each label was added, used to recolour the shared
     * paint before that label is drawn.
     */
    private final Map<SketchingView2.SourcePoint, Integer> textArgbs = new HashMap<>();

    /**
     * Anchor of the existing label being edited; it starts at the label's key, follows popup
     * drags, and the label is re-added here on dismiss.
     */
    private float textX;
    private float textY;
    /**
     * Text last loaded into or read from a popup; drawTexts also overwrites it with each label it
     * draws.
     */
    private String currentText = "";
    /**
     * Label boxes in source coordinates, filled by drawTexts, so a hit test only finds labels that
     * have been drawn at least once.
     */
    private final Map<SketchingView2.SourcePoint, Rect> textBounds = new HashMap<>();

    public SketchingView2(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    /**
     * Colour buttons of the most recent text popup; each new popup reassigns them.
     */
    private ImageButton blackButton;
    private ImageButton blueButton;
    private ImageButton redButton;
    private ImageButton greenButton;
    private ImageButton yellowButton;
    private ImageButton whiteButton;

    /**
     * Colour option each label was added with, restored into the popup when that label is edited.
     */
    private Map<SketchingView2.SourcePoint, SignatureEditor.ColorOption> textColours;
    /**
     * Popup for the label being added or edited; dismissing it commits the text through its
     * dismiss listener.
     */
    private PopupWindow textPopup;
    /**
     * Key of the label hit by the last text-mode press; on dismiss it is removed and the text
     * re-added under a new key.
     */
    private SketchingView2.SourcePoint selectedTextKey;

    /**
     * Clears all six buttons and then greys the chosen one, so exactly one shows as selected; the
     * buttons exist only after a text popup has been inflated.
     */
    private void highlightColourButton(ImageButton selectedColourButton) {
        blackButton.setBackgroundColor(Color.TRANSPARENT);
        blueButton.setBackgroundColor(Color.TRANSPARENT);
        redButton.setBackgroundColor(Color.TRANSPARENT);
        greenButton.setBackgroundColor(Color.TRANSPARENT);
        yellowButton.setBackgroundColor(Color.TRANSPARENT);
        whiteButton.setBackgroundColor(Color.TRANSPARENT);

        selectedColourButton.setBackgroundColor(Color.GRAY);
    }

    /**
     * Sets up paints, scratch objects and the host link; the context cast means the view must sit
     * in an Activity that implements LabelListener, or construction throws ClassCastException.
     */
    private void initialise() {
        prefs = new SessionPreferences(getContext());
        currentStroke = new Stroke();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        viewPoint = new PointF();
        path = new Path();
        sourcePoint = new PointF();
        eraserStroke = new Stroke();
        textStroke = new Stroke();
        descriptionHost = (LabelListener)(Activity)getContext();
        // Limit how far the user can zoom in.
        setMaxScale(2.5f);
        hasContent = false;
        minX = getSWidth();
        minY = getSHeight();
        textColours = new HashMap<>();
    }

    /**
     * Returns true if <code>sourcePoint</code> is within the bounds of the image.
     */
    private boolean isPointInside() {
        // Reads the sourcePoint field, so callers must update it by a touch or a popup drag first;
        // points on an edge count as inside.
        if (sourcePoint.x < 0) return false;
        if (sourcePoint.y < 0) return false;
        if (sourcePoint.x > sourceWidth) return false;
        return !(sourcePoint.y > sourceHeight);
    }

    /**
     * Lasso-style eraser. Finds drawn strokes that the eraser stroke's bounding box overlaps,
     * then splits each found stroke into whole vertices (retaining those outside the eraser path),
     * and adds split strokes in place of the original whole stroke.
     */
    private void eraseStrokes() {
        // Bounding box of the eraser path through its centre points, used only as a cheap first
        // test of which strokes could be touched.
        RectF eraserBounds = new RectF();
        eraserStroke.toPath().computeBounds(eraserBounds, true);
        // Rebuilt list: untouched strokes are copied as they are, touched ones are replaced by
        // their surviving pieces, and strokes with no start are not carried over.
        List<Stroke> strokes_copy = new ArrayList<>();
        // Lasso squares are 50 / scale source units wide, which is 50 screen pixels at any zoom.
        float erasSize = getEraserSize();

        // One square per eraser point, centred on it; the eraser's start point gets no square.
        // Example: at scale 2 a point at (100,100) gives a square spanning 87.5 to 112.5 on each
        // axis.
        List<RectF> lasso = new ArrayList<>();
        for (SourcePoint rect : eraserStroke.points) {
            RectF here = new RectF();
            here.left = rect.x - erasSize/2;
            here.top = rect.y - erasSize/2;
            here.right = here.left + erasSize;
            here.bottom = here.top + erasSize;
            lasso.add(here);
        }

        if (strokes != null) {
            for (Stroke stroke : strokes) {
                if (stroke.start != null) {
                    Path path = stroke.toPath();
                    RectF strokeBounds = new RectF();
                    path.computeBounds(strokeBounds, true);
                    // RectF.intersect reports whether the boxes overlap; it also shrinks
                    // strokeBounds, which is not read afterwards.
                    if (strokeBounds.intersect(eraserBounds)) {
                        // Found a stroke; erase it using the eraserStroke
                        Stroke eraseT = new Stroke();
                        eraseT.tool = stroke.tool;
                        eraseT.size = stroke.size;
                        eraseT.colour = stroke.colour;
                        // Here erased means a surviving piece is open and collecting points, not
                        // that a point was removed; it starts true only when the stroke start lies
                        // outside every square.
                        boolean erased = true;
                        for (RectF lassoONE : lasso) {
                            if (lassoONE.contains(stroke.start.x, stroke.start.y)) {
                                erased = false;
                            }
                            if(!erased) {
                                //guard for repeat lasso elements
                                break;
                            }
                        }
                        if (erased) {
                            eraseT.start = new SketchingView2.SourcePoint(stroke.start.x,stroke.start.y);
                        }

                        // Walk the vertices: a point outside all squares extends the open piece or
                        // opens a new one, and a point inside closes the open piece. Example:
                        // start S and points A, B, C, D with only B inside give the pieces S–A and
                        // C–D.
                        for (SourcePoint point : stroke.points) {
                            boolean pointErased = true;
                            for (RectF lassoONE : lasso) {
                                if (lassoONE.contains(point.x, point.y)) {
                                    pointErased = false;
                                }
                                if (!pointErased) {
                                    //guard for repeat lasso elements
                                    break;
                                }
                            }
                            if (pointErased) {
                                if (!erased) {
                                    eraseT.start = new SketchingView2.SourcePoint(point.x, point.y);
                                    erased = true;
                                }
                                else {
                                    eraseT.addPoint(point.x, point.y);
                                }
                            }
                            else {
                                // A piece is kept even when it holds only its start, so a lone
                                // surviving vertex becomes a one-point stroke.
                                if (erased) {
                                    // add split stroke
                                    strokes_copy.add(eraseT);
                                    // create new empty stroke to flip and collect further vertices (splits)
                                    eraseT = new Stroke();
                                    eraseT.tool = stroke.tool;
                                    eraseT.size = stroke.size;
                                    eraseT.colour = stroke.colour;
                                    erased = false;
                                }
                            }
                        }
                        if (erased) {
                            // The stroke ended outside the eraser, keep the pending split stroke
                            strokes_copy.add(eraseT);
                        }
                    } else {
                        strokes_copy.add(stroke);
                    }
                }
            }
        }
        // A stroke whose vertices all fall inside squares leaves nothing behind in the new list.
        strokes = strokes_copy;
        // reset custom eraser path after erasing
        eraserStroke = new Stroke();
    }

    /**
     * Applies a default scale and scale centre if the sketchbook is open. This will be the centre of the image
     * at 2x scale.
     */
    private void applyDefaultZoom() {
        // The centre is in source coordinates, half the image width and height, and the markup
        // type comes from actions.
        if(actions.getMarkupType() == SignatureEditor.MarkupType.SKETCH) {
            setScaleAndCenter(2, new PointF(getSWidth()/2f,getSHeight()/2f));
        }
        else {
            resetScaleAndCenter();
        }
    }

    private void resetBounds() {
        // If no draw pass moves these values, getSketchHasContent treats the sketch as empty.
        minX= getSWidth(); maxX=0; minY=getSHeight(); maxY=0;
    }

    private float getEraserSize() {
        // Divided by the zoom so the eraser keeps a fixed screen size: 50 source units at scale 1,
        // 25 at scale 2.
        return 50f / getScale();
    }

    private TextPaint getTextPaint() {
        // Bold, filled and black until a label's colour is applied.
        if (textPaint==null) {
            textPaint= new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Style.FILL);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setColor(Color.BLACK);
        }
        return textPaint;
    }

    /**
     * Same effect as tapping the matching colour button; used when a popup opens or a label is
     * committed, and needs the popup buttons to exist. A colour not listed leaves everything
     * unchanged.
     */
    private void setSketchingColourButtonAsSelected(SignatureEditor.ColorOption selectedColour) {
        if(selectedColour == SignatureEditor.ColorOption.BLACK) {
            highlightColourButton(blackButton);
            actions.setDrawColour(SignatureEditor.ColorOption.BLACK);
            actions.setTextColour(SignatureEditor.ColorOption.BLACK);
        }
        else if(selectedColour== SignatureEditor.ColorOption.BLUE) {
            highlightColourButton(blueButton);
            actions.setDrawColour(SignatureEditor.ColorOption.BLUE);
            actions.setTextColour(SignatureEditor.ColorOption.BLUE);
        }
        else if(selectedColour== SignatureEditor.ColorOption.RED) {
            highlightColourButton(redButton);
            actions.setDrawColour(SignatureEditor.ColorOption.RED);
            actions.setTextColour(SignatureEditor.ColorOption.RED);
        }
        else if(selectedColour== SignatureEditor.ColorOption.GREEN) {
            highlightColourButton(greenButton);
            actions.setDrawColour(SignatureEditor.ColorOption.GREEN);
            actions.setTextColour(SignatureEditor.ColorOption.GREEN);
        }
        else if(selectedColour== SignatureEditor.ColorOption.YELLOW) {
            highlightColourButton(yellowButton);
            actions.setDrawColour(SignatureEditor.ColorOption.YELLOW);
            actions.setTextColour(SignatureEditor.ColorOption.YELLOW);
        }
        else if(selectedColour== SignatureEditor.ColorOption.WHITE) {
            highlightColourButton(whiteButton);
            actions.setDrawColour(SignatureEditor.ColorOption.WHITE);
            actions.setTextColour(SignatureEditor.ColorOption.WHITE);
        }
    }

    /**
     * Returns a bitmap of the sketch at a scale appropriate for saving / export.
     */
    public Bitmap renderBitmap(int screenWidth, int screenHeight) {

        //need to do this to reset bounds before drawing paths
        resetBounds();

        // Mutable so a Canvas can draw onto the decoded bitmaps.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap export = null;

        // Source units per export pixel; drawStroke divides both coordinates and pen widths by it.
        // It stays 1 when the export has the source's size.
        float scaleAdjust = 1;

        if(actions.getMarkupType() == SignatureEditor.MarkupType.SKETCH) {
            // The sketch pad exports onto the squared paper background and is cropped to the
            // drawing below.
            export = BitmapFactory.decodeResource(getResources(),
                    R.drawable.squared_paper, options);
        }
        else if (actions.getMarkupType()== SignatureEditor.MarkupType.SIGNATURE) {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // Only the background's dimensions are decoded, unscaled for the screen density. The
            // export is a blank white bitmap at twice that size.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(
                    getResources(), R.drawable.signature_background_2x, bmpFactoryOptions);

            export = Bitmap.createBitmap(bmpFactoryOptions.outWidth * 2,
                    bmpFactoryOptions.outHeight * 2, Bitmap.Config.ARGB_8888);
            // The strokes are in the shown background's coordinates, which the screen density
            // scales; they are scaled to fill the export.
            scaleAdjust = (float) getSWidth() / export.getWidth();

            export.eraseColor(Color.WHITE);
        }
        else if(actions.getMarkupType() == SignatureEditor.MarkupType.SIGNATURE_NO_BACKGROUND) {
            // Example: a signature area 600 wide exported into 1200 screen pixels gives 0.5, so a
            // point at x 300 lands at 600 and a small pen's width of 5 becomes 10.
            scaleAdjust = (float)actions.getSignatureSize().x / (float)screenWidth;
            export = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        }
        else if(actions.getMarkupType() == SignatureEditor.MarkupType.SIGNATURE_NO_BCKGROUND_INITIALS) {
            scaleAdjust = (float)actions.getSignatureSize().x / (float)screenWidth;
            export = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        }
        else if(actions.getMarkupType() == SignatureEditor.MarkupType.IMAGE) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded; then nothing
            // is drawn and null is returned.
            export = BitmapFactory.decodeFile(actions.getImagePath(), options);
        }
        else if (actions.getMarkupType() == SignatureEditor.MarkupType.MARK_UP_PLAN_FULL) {
            export = BitmapFactory.decodeFile(actions.getPlanFullPath(), options);
        }
        else if (actions.getMarkupType() == SignatureEditor.MarkupType.MARK_UP_PLAN_SECTION) {
            // Use a mutable copy of the plan section and release the original
            export =  actions.getPlanSectionBitmap();
            if(export!=null)
            {
                // The copy is made before recycling, as a recycled bitmap can no longer be read.
                Bitmap copy = export.copy(Bitmap.Config.ARGB_8888, true);
                export.recycle();
                export = copy;
            }
        }

        //draw strokes onto the image
        if (export != null) {
            // Everything below draws straight onto the export, in source coordinates divided by
            // scaleAdjust.
            Canvas canvas = new Canvas(export);

            if (actions.getMarkupType() == SignatureEditor.MarkupType.MARK_UP_PLAN_FULL) {

                // Stamp the markup with its stamp text
                String stamp = actions.getMarkupStampText();

                // The stamp is drawn at a fixed 14 px in the top-left corner over a filled box,
                // only for full plans.
                Paint stampText = new Paint();
                stampText.setTextSize(14);
                stampText.setColor(getContext().getResources().getColor(R.color.black));
                stampText.setStyle(Style.FILL);
                stampText.setAntiAlias(true);

                Paint stampBackground = new Paint();
                stampBackground.setColor(getContext().getResources().getColor(R.color.belnoVioBackground));

                Rect bounds = new Rect();
                stampText.getTextBounds(stamp, 0, stamp.length(), bounds);
                int textWidth = bounds.right - bounds.left;
                int textHeight = bounds.bottom - bounds.top;
                // Box from (8,8) to 12 px past the text's right edge and 2 px below its bottom;
                // the baseline sits at 10 plus the text height.
                Rect backgroundBounds = new Rect(8, 8, 10 + textWidth + 12, 10 + textHeight + 2);

                canvas.drawRect(backgroundBounds, stampBackground);
                canvas.drawText(stamp,10,10+textHeight,stampText);
            }

            // Drawing also widens minX..maxY, which the crop below reads.
            for(Stroke stroke: strokes){
                stroke.drawStroke(canvas,false, scaleAdjust);
            }

            // Labels are drawn at export scale 1, so they are not divided by scaleAdjust.
            if(textStroke!=null){
                textStroke.drawTexts(canvas,false);
            }

            // Add a 50px margin around the drawing for cropping
            minX -= 50;
            // Each bound is pushed out by 50 px and then clamped to the export.
            if (minX < 0) minX = 0;
            minY -= 50;
            if (minY < 0) minY = 0;
            maxX += 50;
            if (maxX > export.getWidth()) maxX = export.getWidth();
            maxY += 50;
            if (maxY > export.getHeight()) maxY = export.getHeight();
            // The crop is at least 500 wide and slides left if that runs past the right edge.
            // Example: bounds 100..300 become 50..350, the width of 300 is raised to 500, and on a
            // 520 wide export minX moves to 20.
            int sketchWidth = maxX - minX;
            if (sketchWidth <=500) sketchWidth = 500;
            if ((minX + sketchWidth) > export.getWidth()) minX = export.getWidth() - sketchWidth;
            // Only the sketch pad is cropped; other markups keep their full size.
            if (actions.getMarkupType() == SignatureEditor.MarkupType.SKETCH) {
                // The height is maxY - minY, with the 50 px margins already clamped to the export.
                Bitmap cropped = Bitmap.createBitmap(export, minX, minY, sketchWidth, maxY - minY);
                export.recycle();
                export = cropped;
            }
        }
        return (export);
    }

    /** Clear all of the strokes. */
    public void clearSketch() {
        // Labels live in textStroke, not in strokes, so both are cleared.
        strokes.clear();
        textStroke.clear();
        resetBounds();
        // The zoom also returns to the default for the markup type.
        applyDefaultZoom();
        hasContent=false;
        invalidate();
    }

    /** Undo the most recent stroke. */
    public void undoLast() {
        // Only freehand strokes are undone; labels in textStroke stay. hasContent drops once the
        // list is empty, even if labels remain.
        if (strokes.size() > 0) {
            strokes.remove(strokes.size()-1);
            invalidate();
            if(strokes.size()==0) {
                hasContent = false;
            }
        }
    }

    /**
     * Test whether anything has been drawn, recalculating the drawing bounds.
     * @return True if the sketch has content
     */
    public boolean getSketchHasContent() {
        // Draw passes only widen the bounds, so they are reset first.
        resetBounds();

        //redraw all strokes to reset the min and max rect bounds for cropping
        for(Stroke stroke: strokes){
            // A canvas with no bitmap, in save mode at scale 1, is used only to run the bound
            // updates; nothing visible results.
            stroke.drawStroke(new Canvas(),false,1);
        }
        if(textStroke!=null) {
            // drawTexts also raises hasContent when any label is stored.
            textStroke.drawTexts(new Canvas(), false);
        }

        // Empty when nothing is stored, or when no draw moved the bounds off their reset values,
        // as with strokes that have a start but no further points.
        if ((strokes.size() == 0 && textValues.size() == 0)
                || (minX == getSWidth() && minY == getSHeight() && maxX == 0 && maxY == 0)) {
            hasContent=false;
        }

        // Here the flag is raised only through drawTexts; strokes rely on the value set at
        // ACTION_UP.
        return hasContent;
    }

    @Override
    public void onClick(View v) {
        // Each colour button sets both the draw and the text colour, so the next stroke and the
        // next label share it.
        if (v.getId()==R.id.paint_colour_black_button) {
            highlightColourButton(blackButton);
            actions.setDrawColour(SignatureEditor.ColorOption.BLACK);
            actions.setTextColour(SignatureEditor.ColorOption.BLACK);
        }
        else if (v.getId()==R.id.paint_colour_blue_button) {
            highlightColourButton(blueButton);
            actions.setDrawColour(SignatureEditor.ColorOption.BLUE);
            actions.setTextColour(SignatureEditor.ColorOption.BLUE);
        }
        else if (v.getId()==R.id.paint_colour_red_button) {
            highlightColourButton(redButton);
            actions.setDrawColour(SignatureEditor.ColorOption.RED);
            actions.setTextColour(SignatureEditor.ColorOption.RED);
        }
        else if (v.getId()==R.id.paint_colour_green_button) {
            highlightColourButton(greenButton);
            actions.setDrawColour(SignatureEditor.ColorOption.GREEN);
            actions.setTextColour(SignatureEditor.ColorOption.GREEN);
        }
        else if (v.getId()==R.id.paint_colour_yellow_button) {
            highlightColourButton(yellowButton);
            actions.setDrawColour(SignatureEditor.ColorOption.YELLOW);
            actions.setTextColour(SignatureEditor.ColorOption.YELLOW);
        }
        else if (v.getId()==R.id.paint_colour_white_button) {
            highlightColourButton(whiteButton);
            actions.setDrawColour(SignatureEditor.ColorOption.WHITE);
            actions.setTextColour(SignatureEditor.ColorOption.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws the image first; overlays follow in this order: finished strokes,
        // the live stroke, the eraser trail, then labels.
        super.onDraw(canvas);

        for(Stroke stroke: strokes) {
            stroke.drawStroke(canvas,true,1);
        }

        if(currentStroke!=null) {
            currentStroke.drawStroke(canvas,true,1);
        }

        if(eraserStroke!=null) {
            eraserStroke.drawStroke(canvas,true,1);
        }

        if(textStroke!=null) {
            textStroke.drawTexts(canvas,true);
        }
    }

    /**
     * Handles touch on the sketch. Uses <code>MotionEvent</code> to set up new strokes
     * and move the drawing path point by point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The host is notified of every event, including those later passed to the base class.
        actions.beginTouch();

        // Position of the first pointer; other pointers only matter in the move loops.
        int pointerId = event.getPointerId(0);
        int pointerIndex = event.findPointerIndex(pointerId);

        // Get the pointer's current position
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        // A null centre means the image is not ready, so the base class handles the event.
        if(getCenter() == null) {
            return super.onTouchEvent(event);
        }

        // Example: a view centred on source point (400,300) gives limits of 800 by 600.
        sourceWidth = getCenter().x * 2;
        sourceHeight = getCenter().y * 2;

        // Scroll mode leaves panning and zooming entirely to the base class.
        if(actions.getToolMode() == SignatureEditor.ToolMode.SCROLL) {
            return super.onTouchEvent(event);
        }
        else if(actions.getToolMode() == SignatureEditor.ToolMode.DRAW) {
            sourcePoint = viewToSourceCoord(x, y, sourcePoint);

            // A second finger drops the stroke in progress and lets the base class pinch or pan;
            // the early return skips the reset of multiTouch at the end.
            if (event.getPointerCount()>1) {
                multiTouch=true;
                currentStroke = new Stroke();
                return super.onTouchEvent(event);
            } else if (!multiTouch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false for a press outside the image means the view gets no
                        // more events from that gesture.
                        if (sourcePoint.x < 0) return false;
                        if (sourcePoint.y < 0) return false;
                        if (sourcePoint.x > sourceWidth) return false;
                        if (sourcePoint.y > sourceHeight) return false;
                        currentStroke.start = new SourcePoint(sourcePoint.x,sourcePoint.y);
                        // Tool, colour and size are fixed at the press, so later option changes do
                        // not restyle this stroke.
                        currentStroke.tool = actions.getToolMode();
                        currentStroke.colour=actions.getColourOption();
                        currentStroke.size=actions.getSizeOption();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Batched historical positions are added before the current one so fast
                        // moves keep every sample.
                        int count = event.getHistorySize(); // for smooth drawing
                        int pCount = event.getPointerCount();
                        for (int i = 0; i < count; i++){
                            for(int p = 0; p<pCount;p++) {
                                PointF tempPoint = viewToSourceCoord(event.getHistoricalX(p, i),event.getHistoricalY(p, i),sourcePoint);
                                sourcePoint = tempPoint;
                                if (sourcePoint != null) {
                                    // Moves beyond the image are clamped to its edge rather than
                                    // dropped.
                                    if (sourcePoint.x < 0) sourcePoint.x = 0;
                                    if (sourcePoint.y < 0) sourcePoint.y = 0;
                                    if (sourcePoint.x > sourceWidth) sourcePoint.x = sourceWidth;
                                    if (sourcePoint.y > sourceHeight) sourcePoint.y = sourceHeight;
                                    currentStroke.addPointF(tempPoint);
                                }
                            }
                        }
                        //add the final point for the no-history case
                        for(int fp = 0; fp<pCount;fp++) {
                            PointF tempPoint = viewToSourceCoord(event.getX(fp), event.getY(fp),sourcePoint);
                            sourcePoint = tempPoint;
                            if (sourcePoint != null) {
                                if (sourcePoint.x < 0) sourcePoint.x = 0;
                                if (sourcePoint.y < 0) sourcePoint.y = 0;
                                if (sourcePoint.x > sourceWidth) sourcePoint.x = sourceWidth;
                                if (sourcePoint.y > sourceHeight) sourcePoint.y = sourceHeight;
                                currentStroke.addPointF(tempPoint);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The finished stroke is committed and a fresh one is made for the next
                        // press.
                        strokes.add(currentStroke);
                        hasContent=true;
                        currentStroke = new Stroke();
                        break;
                    // Any other action is reported as unhandled and leaves the stroke uncommitted.
                    default:
                        return false;
                }
            }
        }

        else if (actions.getToolMode() == SignatureEditor.ToolMode.ERASE) {
            // The eraser does not check the pointer count; only a multiTouch flag left by a draw
            // gesture stops it.
            sourcePoint = viewToSourceCoord(x, y, sourcePoint);
            if (!multiTouch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (sourcePoint.x < 0) return false;
                        if (sourcePoint.y < 0) return false;
                        if (sourcePoint.x > sourceWidth) return false;
                        if (sourcePoint.y > sourceHeight) return false;
                        // Only the start is taken here; the lasso squares come from the points
                        // added afterwards.
                        eraserStroke.start = new SourcePoint(sourcePoint.x,sourcePoint.y);
                        eraserStroke.tool = SignatureEditor.ToolMode.ERASE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int count = event.getHistorySize(); // for smooth drawing
                        int pCount = event.getPointerCount();
                        for (int i = 0; i < count; i++){
                            for(int p = 0; p<pCount;p++) {
                                PointF tempPoint = viewToSourceCoord(event.getHistoricalX(p, i),event.getHistoricalY(p, i),sourcePoint);
                                sourcePoint = tempPoint;
                                if (sourcePoint!= null) {
                                    // Points within half an eraser of an edge are kept as they
                                    // are, and farther ones snap to the edge. Example: with an
                                    // eraser of 50 units, x = -10 stays and x = -30 becomes 0.
                                    float margin = 0 - getEraserSize() / 2;
                                    if (sourcePoint.x < margin) sourcePoint.x = 0;
                                    if (sourcePoint.y < margin) sourcePoint.y = 0;
                                    if (sourcePoint.x > sourceWidth + getEraserSize() / 2) sourcePoint.x = sourceWidth;
                                    if (sourcePoint.y > sourceHeight + getEraserSize() / 2) sourcePoint.y = sourceHeight;
                                    eraserStroke.addPoint(sourcePoint.x, sourcePoint.y);
                                }
                            }
                        }
                        //add the final point for the no-history case
                        for(int fp = 0; fp<pCount;fp++) {
                            PointF tempPoint = viewToSourceCoord(event.getX(fp), event.getY(fp),sourcePoint);
                            sourcePoint = tempPoint;
                            if (sourcePoint!= null) {
                                float margin = 0 - getEraserSize() / 2;
                                if (sourcePoint.x < margin) sourcePoint.x = 0;
                                if (sourcePoint.y < margin) sourcePoint.y = 0;
                                if (sourcePoint.x > sourceWidth + getEraserSize() / 2) sourcePoint.x = sourceWidth;
                                if (sourcePoint.y > sourceHeight + getEraserSize() / 2) sourcePoint.y = sourceHeight;
                                eraserStroke.addPoint(sourcePoint.x, sourcePoint.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //correct the final sourcePoint to be on the image where an eraser stroke ends outside the image / image edge
                        if (sourcePoint.x < 0 -getEraserSize()/2) sourcePoint.x = 0;
                        if (sourcePoint.y < 0 -getEraserSize()/2) sourcePoint.y = 0;
                        if (sourcePoint.x > sourceWidth + getEraserSize()/2) sourcePoint.x = sourceWidth;
                        if (sourcePoint.y > sourceHeight + getEraserSize()/2) sourcePoint.y = sourceHeight;
                        // Erasing runs once, on release, with the whole path.
                        eraserStroke.addPoint(sourcePoint.x, sourcePoint.y);
                        // erase based upon eraser Stroke
                        eraseStrokes();
                        break;
                    default:
                        return false;
                }
            }
        }

        // Text mode either edits the label under the touch or adds a new one at the touch point;
        // both open the same popup layout.
        if(actions.getToolMode() == SignatureEditor.ToolMode.TEXT) {
            sourcePoint = viewToSourceCoord(x, y, sourcePoint);
            boolean hit = false;
            SignatureEditor.ColorOption textColour = null;

            // The first label in insertion order whose drawn box contains the point wins.
            if (textKeys.size() > 0) {
                for (SourcePoint key: textKeys) {
                    Rect bound = textBounds.get(key);
                    if (bound != null) {
                        // Boxes are in source coordinates, so the source point is compared after
                        // truncation to int.
                        if (bound.contains((int)sourcePoint.x, (int)sourcePoint.y)) {
                            hit = true;
                            selectedTextKey = key;
                            currentText = textValues.get(key);
                            textColour = textColours.get(key);
                            break;
                        }
                    }
                }
            }

            if (hit) {
                // Only a press opens the editor; moves and releases over a label return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // View coordinates here; drawTexts only needs start to be non-null.
                    textStroke.start = new SourcePoint(x,y);
                    textStroke.tool = SignatureEditor.ToolMode.TEXT;
                } else {
                    return false;
                }

                // Inflate the custom view and initialise its components
                LayoutInflater layoutInflater = (LayoutInflater) ((Activity)getContext()).getLayoutInflater();
                View customView = layoutInflater.inflate(R.layout.popoutwindow_sketch_add_text, null);
                // create the popup window
                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Focusable so the text field can take keyboard input; together with the
                // background set next, outside touch lets a tap elsewhere dismiss the popup.
                textPopup = new PopupWindow(customView, width, height, true);
                ColorDrawable cd = new ColorDrawable();
                textPopup.setBackgroundDrawable(cd);
                textPopup.setOutsideTouchable(true);

                Button second_description = customView.findViewById(R.id.get_push_description);
                final EditText editText = customView.findViewById(R.id.sketch_text);

                // Text wraps onto up to 25 lines instead of scrolling sideways.
                editText.setHorizontallyScrolling(false);
                editText.setMaxLines(25);

                blackButton = customView.findViewById(R.id.paint_colour_black_button);
                blackButton.setOnClickListener(this);

                blueButton = customView.findViewById(R.id.paint_colour_blue_button);
                blueButton.setOnClickListener(this);

                redButton = customView.findViewById(R.id.paint_colour_red_button);
                redButton.setOnClickListener(this);

                greenButton = customView.findViewById(R.id.paint_colour_green_button);
                greenButton.setOnClickListener(this);

                yellowButton = customView.findViewById(R.id.paint_colour_yellow_button);
                yellowButton.setOnClickListener(this);

                whiteButton = customView.findViewById(R.id.paint_colour_white_button);
                whiteButton.setOnClickListener(this);

                // The description button shows only while the selected snag section is ADD.
                if(prefs.getSelectedSnagSection() == WorkflowState.ADD) {
                    second_description.setVisibility(View.VISIBLE);
                    second_description.setOnClickListener(new SecondDescriptionButtonListener(SketchingView2.this,editText));
                }

                editText.requestFocus();
                // Prefill with the label's text; its stored colour is restored only when that text
                // is non-empty.
                editText.setText(currentText);
                if (editText.getText() != null && editText.getText().length() > 0) {
                    editText.setSelection(editText.getText().length());
                    if (textColour != null) {
                        textStroke.colour = textColour;
                        setSketchingColourButtonAsSelected(textColour);
                    }
                }

                // Set the listener for text entry field
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done takes the colour now chosen in actions, hides the keyboard and
                        // dismisses, and the dismiss listener commits the text.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            textStroke.colour = actions.getColourOption();
                            // Sets the selected colour on the display
                            setSketchingColourButtonAsSelected(textStroke.colour);
                            KeyboardUtils.hideKeyboard(getContext(),editText);
                            textPopup.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // Checked after the popup is built but before it is shown, so a touch outside the
                // image shows nothing.
                if (sourcePoint.x < 0) return false;
                if (sourcePoint.y < 0) return false;
                if (sourcePoint.x > sourceWidth) return false;
                if (sourcePoint.y > sourceHeight) return false;
                // Resize mode shrinks the window to fit above the keyboard rather than letting the
                // keyboard cover it.
                textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Show the popup window
                textPopup.showAtLocation(this, Gravity.NO_GRAVITY, (int)event.getX(), (int)event.getY()+140);

                // Forcefully show keyboard
                KeyboardUtils.showKeyboard(getContext());
                // The anchor starts at the label's current position; drags replace it.
                textX = selectedTextKey.x;
                textY = selectedTextKey.y;

                textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        currentText = editText.getText().toString();
                        // The old label is always removed first, so emptying the text deletes it;
                        // non-empty text is re-added at textX, textY under a new key, with
                        // isPointInside checking the last drag or touch point.
                        textStroke.removeText(selectedTextKey);
                        if (currentText.length()>0 && isPointInside()) {
                            textStroke.addText(textX, textY, currentText);
                            invalidate();
                        }
                    }
                });

                final EditText popupFinalEditText = editText;
                // Drag on the popup
                customView.setOnTouchListener(new View.OnTouchListener() {
                    // Fields of the listener, so each popup keeps its own drag state.
                    int lastX, lastY;
                    int downX, downY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The keyboard is hidden while dragging and shown again on
                                // release.
                                KeyboardUtils.hideKeyboard(getContext(), popupFinalEditText);
                                downX = (int)event.getX();
                                downY = (int)event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Raw screen position minus the press offset inside the popup
                                // gives the popup's new top-left. Example: a press at (20,10)
                                // within the popup and a move to raw (300,500) give (280,490).
                                int deltaX = ((int) event.getRawX() - downX);
                                int deltaY = ((int) event.getRawY() - downY);
                                lastX = deltaX; lastY = deltaY;

                                // The same value is mapped to source coordinates; the popup only
                                // follows, and the anchor only moves, while that point is on the
                                // image.
                                sourcePoint = viewToSourceCoord(lastX, lastY, sourcePoint);
                                if(isPointInside()) {
                                    // Change the origin of the popup window
                                    textPopup.update(lastX, lastY + 140, -1, -1, true);
                                    textX = sourcePoint.x;
                                    textY = sourcePoint.y;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                KeyboardUtils.showKeyboard(getContext());
                        }
                        // Every touch on the popup body is consumed.
                        return true;
                    }
                });
            }
            else {
                // Only a press on empty space starts a new label; here start is in source
                // coordinates.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textStroke.start = new SourcePoint(sourcePoint.x, sourcePoint.y);
                    textStroke.tool = SignatureEditor.ToolMode.TEXT;
                }
                else {
                    return false;
                }

                // Inflate the custom view and initialise its components
                LayoutInflater layoutInflater = (LayoutInflater) ((Activity)getContext()).getLayoutInflater();
                View customView = layoutInflater.inflate(R.layout.popoutwindow_sketch_add_text, null);
                // create the popup window
                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                textPopup = new PopupWindow(customView, width, height, true);
                ColorDrawable cd = new ColorDrawable();
                textPopup.setBackgroundDrawable(cd);
                textPopup.setOutsideTouchable(true);

                Button second_description = customView.findViewById(R.id.get_push_description);
                final EditText editText = customView.findViewById(R.id.sketch_text);

                editText.setHorizontallyScrolling(false);
                editText.setMaxLines(25);

                blackButton = customView.findViewById(R.id.paint_colour_black_button);
                blackButton.setOnClickListener(this);

                blueButton = customView.findViewById(R.id.paint_colour_blue_button);
                blueButton.setOnClickListener(this);

                redButton = customView.findViewById(R.id.paint_colour_red_button);
                redButton.setOnClickListener(this);

                greenButton = customView.findViewById(R.id.paint_colour_green_button);
                greenButton.setOnClickListener(this);

                yellowButton = customView.findViewById(R.id.paint_colour_yellow_button);
                yellowButton.setOnClickListener(this);

                whiteButton = customView.findViewById(R.id.paint_colour_white_button);
                whiteButton.setOnClickListener(this);

                // A new label takes the current colour, which is also highlighted in the popup.
                textStroke.colour = actions.getColourOption();
                // Sets the colour on the display
                setSketchingColourButtonAsSelected(textStroke.colour);

                // Unlike the edit popup, this button also requires the editor not to be read-only.
                if(!actions.isReadOnly() && prefs.getSelectedSnagSection() == WorkflowState.ADD) {
                    second_description.setVisibility(View.VISIBLE);
                    second_description.setOnClickListener(new DescriptionButtonListener(SketchingView2.this,editText));
                }

                editText.requestFocus();

                // Set the listener for text entry field
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // The colour is read again at Done so a button tapped while typing
                            // applies to the label.
                            textStroke.colour = actions.getColourOption();
                            // Sets the selected colour on the display
                            setSketchingColourButtonAsSelected(textStroke.colour);
                            KeyboardUtils.hideKeyboard(getContext(),editText);
                            textPopup.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // A touch outside the image returns before the popup is shown.
                if (sourcePoint.x < 0) return false;
                if (sourcePoint.y < 0) return false;
                if (sourcePoint.x > sourceWidth) return false;
                if (sourcePoint.y > sourceHeight) return false;
                textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Show the popup window
                textPopup.showAtLocation(this, Gravity.NO_GRAVITY, (int)event.getX(), (int)event.getY()+140);

                // Forcefully show keyboard
                KeyboardUtils.showKeyboard(getContext());

                textPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Empty text adds nothing; otherwise the label lands at sourcePoint, which
                        // popup drags may have moved.
                        currentText = editText.getText().toString();
                        if (currentText.length()>0 && isPointInside()) {
                            textStroke.addText(sourcePoint.x, sourcePoint.y, currentText);
                            invalidate();
                        }
                    }
                });

                final EditText popupFinalEditText = editText;
                // Drag on the popup
                customView.setOnTouchListener(new View.OnTouchListener() {
                    int lastX, lastY;
                    int downX, downY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                KeyboardUtils.hideKeyboard(getContext(), popupFinalEditText);
                                downX = (int)event.getX();
                                downY = (int)event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int deltaX = ((int) event.getRawX() - downX);
                                int deltaY = ((int) event.getRawY() - downY);
                                lastX = deltaX; lastY = deltaY;

                                // Drags here only move sourcePoint, which is where the new label
                                // is placed on dismiss.
                                sourcePoint = viewToSourceCoord(lastX, lastY, sourcePoint);
                                if(isPointInside()) {
                                    // Change the origin of the popup window
                                    textPopup.update(lastX, lastY + 140, -1, -1, true);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                KeyboardUtils.showKeyboard(getContext());
                        }
                        return true;
                    }
                });
            }
        }
        // Every event that reaches here clears the multi-touch flag and requests a redraw.
        multiTouch = false;
        invalidate();
        return true;
    }

    /** Sets the interface to the activity. */
    public void setSketchingActions(SignatureEditor actions) {
        this.actions = actions;
    }

    /**
     * Gesture callbacks report nothing handled; touches are processed in onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Polyline in source coordinates with its tool, colour and size. Drawing uses the view's
     * shared paint, path and viewPoint, and widens the view's crop bounds.
     */
    private class Stroke {
        SignatureEditor.ToolMode tool;
        SignatureEditor.ColorOption colour;
        SignatureEditor.SizeOption size;
        SketchingView2.SourcePoint start=null;
        final List<SketchingView2.SourcePoint> points = new ArrayList<>();

        /**
         * Plain source-coordinate path for the bounds tests in eraseStrokes; it begins with moveTo
         * only when start is set.
         */
        private Path toPath() {
            Path path = new Path();
            if (start != null) {
                path.moveTo(start.x, start.y);
            }
            for (SketchingView2.SourcePoint point: points) {
                path.lineTo(point.x, point.y);
            }
            return path;
        }

        /**
         * Sets the stroke paint for drawn strokes, grey for the eraser trail, or the text paint
         * for labels; a null or unmatched colour leaves the previous colour in place.
         */
        private void applyColour() {
            if (tool==SignatureEditor.ToolMode.DRAW) {
                if (colour==SignatureEditor.ColorOption.BLACK) {
                    paint.setColor(getResources().getColor(R.color.black));
                } else if (colour==SignatureEditor.ColorOption.BLUE) {
                    paint.setColor(getResources().getColor(R.color.sketch_blue));
                } else if (colour==SignatureEditor.ColorOption.RED) {
                    paint.setColor(getResources().getColor(R.color.sketch_red));
                } else if (colour==SignatureEditor.ColorOption.GREEN) {
                    paint.setColor(getResources().getColor(R.color.sketch_green));
                } else if (colour==SignatureEditor.ColorOption.YELLOW) {
                    paint.setColor(getResources().getColor(R.color.sketch_yellow));
                } else if (colour==SignatureEditor.ColorOption.WHITE) {
                    paint.setColor(getResources().getColor(R.color.sketch_white));
                }
            } else if (tool==SignatureEditor.ToolMode.ERASE) {
                paint.setColor(getResources().getColor(R.color.grey));
            } else if (tool==SignatureEditor.ToolMode.TEXT) {
                if (colour==SignatureEditor.ColorOption.BLACK) {
                    getTextPaint().setColor(getResources().getColor(R.color.black));
                } else if (colour==SignatureEditor.ColorOption.BLUE) {
                    getTextPaint().setColor(getResources().getColor(R.color.sketch_blue));
                } else if (colour==SignatureEditor.ColorOption.RED) {
                    getTextPaint().setColor(getResources().getColor(R.color.sketch_red));
                } else if (colour==SignatureEditor.ColorOption.GREEN) {
                    getTextPaint().setColor(getResources().getColor(R.color.sketch_green));
                } else if (colour==SignatureEditor.ColorOption.YELLOW) {
                    getTextPaint().setColor(getResources().getColor(R.color.sketch_yellow));
                } else if (colour==SignatureEditor.ColorOption.WHITE) {
                    getTextPaint().setColor(getResources().getColor(R.color.sketch_white));
                }
            }
        }

        private void clearXfermode() {
            paint.setXfermode(null);
        }

        /**
         * On screen widths grow with zoom (the small pen is 5 × scale pixels); on export they are
         * 5, 10 or 15 divided by scaleAdjust. Text is 45 × scale on screen and 45 when saving.
         */
        private void applyStrokeWidth(boolean viewNotSaving, float scaleAdjust) {
            if (tool==SignatureEditor.ToolMode.DRAW) {
                if (size==SignatureEditor.SizeOption.SMALL) {
                    if (viewNotSaving) {
                        paint.setStrokeWidth(5 * getScale());
                    } else {
                        paint.setStrokeWidth( (float) 5 / scaleAdjust);
                    }
                } else if (size==SignatureEditor.SizeOption.MEDIUM) {
                    if (viewNotSaving) {
                        paint.setStrokeWidth(10 * getScale());
                    } else {
                        paint.setStrokeWidth( (float) 10 / scaleAdjust);
                    }
                } else if (size==SignatureEditor.SizeOption.LARGE){
                    if (viewNotSaving) {
                        paint.setStrokeWidth(15 * getScale());
                    } else {
                        paint.setStrokeWidth( (float)15 / scaleAdjust);
                    }
                }
            } else if (tool==SignatureEditor.ToolMode.ERASE) {
                // The eraser trail uses the same zoom-dependent size as the lasso squares.
                paint.setStrokeWidth(getEraserSize());
            } else if (tool==SignatureEditor.ToolMode.TEXT) {
                if (viewNotSaving) {
                    getTextPaint().setTextSize(45 * getScale());
                } else {
                    getTextPaint().setTextSize(45);
                }
            }
        }

        /**
         * Clears the points along with the key, text and colour-value tables; only clearSketch
         * calls it, on textStroke.
         */
        void clear() {
            points.clear();
            textKeys.clear();
            textValues.clear();
            textArgbs.clear();
        }

        /**
         * Nothing is drawn for a stroke without a start.
         */
        void drawStroke(Canvas canvas, boolean viewNotSaving, float scaleAdjust) {

            if(start != null) {
                // Allow points up to 100px outside the canvas
                int viewableX = canvas.getWidth() + 100;
                int viewableY = canvas.getHeight()+ 100;

                // The view's single path is reused, so strokes must be drawn one at a time.
                path.reset();
                if (viewNotSaving) {
                    viewPoint = sourceToViewCoord(start.x,start.y,viewPoint);
                    // Guard against vertices that fall outside the draw area
                    if(viewPoint != null) {
                        if(viewPoint.x < -100) { viewPoint.x = -100; }
                        if(viewPoint.x > viewableX) { viewPoint.x = viewableX; }
                        if(viewPoint.y < 0 - 100) { viewPoint.y = 0 - 100; }
                        if(viewPoint.y > viewableY) { viewPoint.y = viewableY; }
                    }
                } else {
                    //  When the sketch is being converted into a bitmap for storage, remove the viewpoint scale and set the
                    //  position back to match the original (display) bitmap dimensions
                    float newX = start.x / scaleAdjust;
                    float newY = start.y / scaleAdjust;
                    viewPoint.set(newX,newY);
                }
                // A null mapping leaves the path without that vertex.
                if(viewPoint != null) {
                    path.moveTo(viewPoint.x, viewPoint.y);
                }
                for (SourcePoint p : points) {

                    if (viewNotSaving) {
                        if(viewPoint != null) { viewPoint = sourceToViewCoord(p.x, p.y, viewPoint); }
                        // Guard against vertices that fall outside the draw area
                        if(viewPoint != null) {
                            if (viewPoint.x < 0 - 100) {
                                viewPoint.x = 0 - 100;
                            }
                            if (viewPoint.x > viewableX) {
                                viewPoint.x = viewableX;
                            }
                            if (viewPoint.y < 0 - 100) {
                                viewPoint.y = 0 - 100;
                            }
                            if (viewPoint.y > viewableY) {
                                viewPoint.y = viewableY;
                            }
                        }
                    } else {
                        float newX = p.x/scaleAdjust;
                        float newY = p.y/scaleAdjust;
                        if(viewPoint != null) { viewPoint.set(newX, newY); }
                    }
                    if(viewPoint != null) { path.lineTo(viewPoint.x, viewPoint.y); }

                    // Expand the bitmap bounds to copy to cropped and scaled bitmap
                    if (viewPoint != null) {
                        // Bounds use the mapped point, so they are view pixels on screen and
                        // bitmap pixels on export; the start point is not counted.
                        if (minX > (int) viewPoint.x) {
                            minX = (int) viewPoint.x;
                        }
                        if (minY > (int) viewPoint.y) {
                            minY = (int) viewPoint.y;
                        }
                        if (maxX < (int) viewPoint.x) {
                            maxX = (int) viewPoint.x;
                        }
                        if (maxY < (int) viewPoint.y) {
                            maxY = (int) viewPoint.y;
                        }
                    }
                }
                // Paint state is set per stroke because the paint is shared by all strokes and the
                // eraser trail.
                clearXfermode();
                applyStrokeWidth(viewNotSaving,scaleAdjust);
                applyColour();
                canvas.drawPath(path, paint);
            }
        }

        /**
         * Draws each label as a wrapped layout 500 source units wide, moving it left and up to
         * keep it on the image, and records its box in textBounds for hit testing.
         */
        void drawTexts(Canvas canvas, boolean viewNotSaving) {

            if (start != null) {
                path.reset();
                for (SourcePoint p : points) {
                    float textSize = 500;
                    float drawX = p.x;
                    float drawY = p.y;
                    // Example: a label at x 800 on an image 1000 wide has 200 to spare, so it
                    // starts at 500 to fit the 500 wide wrap box.
                    float margin = getSWidth() - p.x;
                    if (margin < 500) {
                        drawX = p.x - (500 - margin);
                    }

                    if (viewNotSaving) {
                        viewPoint = sourceToViewCoord(drawX, p.y, viewPoint);
                        // On screen the wrap width is scaled with zoom so the layout keeps its
                        // source size.
                        textSize = 500 * getScale();
                    } else {
                        float newX = drawX;
                        float newY = p.y;
                        viewPoint.set(newX, newY);
                    }

                    // Points with no entry in textValues are skipped.
                    currentText = textValues.get(p);
                    if(currentText != null) {
                        applyStrokeWidth(viewNotSaving,1);
                        // Any label that is drawn marks the sketch as having content.
                        hasContent = true;
                        Layout layout = new StaticLayout(currentText, getTextPaint(), (int)textSize, Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
                        int textHeight;
                        if (viewNotSaving) {
                            // Bottom edge in source units; on screen the layout height is divided
                            // by the scale to convert back.
                            textHeight = (int)(drawY + layout.getHeight() / getScale());
                        }
                        else {
                            textHeight = (int)drawY + layout.getHeight();
                        }
                        // When the label runs past the image bottom it moves up by the overflow.
                        // Example: drawY 900 and a height of 200 on an image 1000 high move drawY
                        // to 800.
                        if (textHeight > getSHeight()) {
                            drawY -= (textHeight - getSHeight());
                        }
                        // Check if drawY still goes off top of canvas
                        if (drawY < 0) {
                            drawY = 0;
                            if (textHeight > getSHeight()) {
                                // Text is still too long; keep attempting until the fit is OK with trimmed string,
                                // adding '...' to length assessment so the trimmed version does not spill outside the box
                                int charIndex = currentText.length();
                                while (textHeight > getSHeight()) {
                                    if (charIndex>0) charIndex--;
                                    // Each pass drops one more character and appends an ellipsis,
                                    // rebuilding the layout until its height fits the image.
                                    String trimmedText = currentText.subSequence(0, charIndex-3) + "...";
                                    layout = new StaticLayout(trimmedText, getTextPaint(), (int)textSize, Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
                                    if (viewNotSaving) {
                                        textHeight = (int)(drawY + layout.getHeight() / getScale());
                                    } else {
                                        textHeight = (int)drawY + layout.getHeight();
                                    }
                                }
                            }
                        }

                        if(viewNotSaving) {
                            // The corner is mapped again, since drawY may have moved.
                            viewPoint = sourceToViewCoord(drawX, drawY, viewPoint);
                        } else {
                            viewPoint.set(drawX, drawY);
                        }
                        // save and restore keep the translate from affecting later drawing.
                        canvas.save();

                        // Restores the colour captured at addText; otherwise the shared text paint
                        // keeps the previous label's colour.
                        Integer colorInt = textArgbs.get(p);
                        if (colorInt != null) {
                            getTextPaint().setColor(colorInt);
                        }
                        canvas.translate(viewPoint.x,viewPoint.y);
                        int textWidth;
                        if (viewNotSaving) {
                            // Right and bottom edges in source units; onTouchEvent tests taps
                            // against this same box.
                            textWidth = (int)(drawX + layout.getWidth() / getScale());
                            textHeight = (int)(drawY + layout.getHeight() / getScale());
                        }
                        else {
                            textWidth = (int)drawX + layout.getWidth();
                            textHeight = (int)drawY + layout.getHeight();
                        }
                        Rect bound = textBounds.get(p);
                        // An existing Rect is reused for a key that already has one.
                        if (bound == null) {
                            bound = new Rect();
                        }
                        bound.set((int)drawX,(int)drawY,textWidth,textHeight);
                        textBounds.put(p, bound);

                        // Expand the bitmap bounds to copy to cropped and scaled bitmap
                        if ((minX > (int) viewPoint.x) || (minX== 0)){
                            minX = (int) viewPoint.x;
                        }
                        if (minY > (int) viewPoint.y || (minY== 0)) {
                            minY = (int) viewPoint.y;
                        }
                        // The full wrap width, not the text's own width, extends maxX.
                        if (maxX < (int) (viewPoint.x + textSize)) {
                            maxX = (int) (viewPoint.x + textSize);
                        }
                        if (maxY < (int) (viewPoint.y + layout.getHeight())) {
                            maxY = (int) (viewPoint.y + layout.getHeight());
                        }

                        layout.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }

        /**
         * Makes a new key, so an edited label gets a fresh identity; the colour is found by
         * running applyColour with this stroke's colour and reading the text paint back.
         */
        void addText(float x, float y, String t) {
            SketchingView2.SourcePoint sourcePoint = new SketchingView2.SourcePoint(x,y);
            points.add(sourcePoint);
            textValues.put(sourcePoint, t);
            applyColour();
            textArgbs.put(sourcePoint, getTextPaint().getColor());
            textKeys.add(sourcePoint);
            textColours.put(sourcePoint,colour);
        }

        void addPoint(float x, float y) {
            points.add(new SketchingView2.SourcePoint(x, y));
        }

        void addPointF(PointF p) {
            points.add(new SketchingView2.SourcePoint(p.x,p.y));
        }

        /**
         * Removes the key from the point list and the label tables; list removal also matches by
         * identity.
         */
        void removeText(SketchingView2.SourcePoint p) {
            points.remove(p);
            textValues.remove(p);
            textArgbs.remove(p);
            textKeys.remove(p);
            textColours.remove(p);
        }
    }

    /**
     * Immutable point; equals and hashCode are not overridden, so maps and lists match only the
     * same instance.
     */
    private static class SourcePoint {
        final float x,y;

        SourcePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
