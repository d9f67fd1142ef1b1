/*
 * Hosts a drawing surface for freehand sketches, signatures and markup of photos or floor plans,
 * and connects a toolbar of tool, colour and line-width buttons to a SketchingView2. Start-up
 * options come from the saved instance state when there is one, otherwise from the activity's
 * intent. They decide which background loadSketchImage gives the view and which MarkupType it
 * records. The fragment passes itself to the view as its SignatureEditor, so the view can read the
 * current tool, colour, size, mode, output path and plan images through the interface methods
 * here, while onClick and selectColour change that state. A SketchCallbacks listener hears about
 * edits, and exportBitmap renders the result.
 */
package app.sketch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import app.checklist2.ChecklistAttachment;
import app.database.RegistryDatabase;
import app.form2.FormField;
import app.listeners.SignatureEditor;
import app.model.Attachment;
import app.ncr2.NcrFile;
import app.prefs.SessionPreferences;
import app.registry2.ConfigField;
import model2.DrawingPlan;
import model2.DownloadedPlan;
import model2.Project;
import model2.SnagImage;
import model2.SnagLocation;

import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FileUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.sketch.SketchingView2;

public class SketchingFragment extends
        Fragment
        implements View.OnClickListener, SignatureEditor
{
    /**
     * Used only as the event tag that onSaveInstanceState sends to CrashReporter.
     */
    private static final String logTag = SketchingFragment.class.getSimpleName();
    /**
     * Last plan fetched by loadFloorplan; it is kept when floorplanId is null, so
     * getFloorplanImagePath then works from whatever this already holds.
     */
    private DrawingPlan floorplan;
    private RegistryDatabase dataStore;
    private SessionPreferences settings;
    /**
     * Bound from the layout in bindViews and released and cleared in onDestroyView; every method
     * that reaches it expects the view hierarchy to exist.
     */
    private SketchingView2 sketchView;

    /**
     * Editing state that the view can read through the SignatureEditor getters; resetTools,
     * onClick, selectColour and loadSketchImage set it.
     */
    private SignatureEditor.ToolMode currentTool;
    private SignatureEditor.ColorOption currentColour;
    private SignatureEditor.SizeOption lineWidth;
    private SignatureEditor.MarkupType sketchMode;

    /**
     * Optional; notifyListener skips the callback while this is null.
     */
    private SketchCallbacks listener;

    /**
     * Cache for loadPlanBitmap: a non-null value is returned without decoding again, so
     * loadSketchImage clears it before each plan load.
     */
    private Bitmap planBitmap;

    private ImageButton pencilButton;
    private ImageButton eraserButton;
    private ImageButton textButton;
    private ImageButton scrollButton;
    private ImageButton blackButton;
    private ImageButton blueButton;
    private ImageButton redButton;
    private ImageButton greenButton;
    private ImageButton yellowButton;
    private ImageButton whiteButton;
    private ImageButton smallLineButton;
    private ImageButton mediumLineButton;
    private ImageButton largeLineButton;

    private ProgressBar progressBar;
    private LinearLayout toolbarLayout;

    private SnagLocation location;
    /**
     * Result slot shared by getOutputPath and getFloorplanImagePath; each one overwrites it only
     * on branches that find a file name, and otherwise returns the value stored earlier.
     */
    private String imagePath;
    private String floorplanId;
    /**
     * -1 means no checklist; either id other than -1 makes the sketch checklist-linked, which
     * isReadOnly reports as read-only.
     */
    private long   checklistId;
    private long   checklistItemId;

    private boolean isSignature;
    private boolean isImage;
    private boolean isChecklistLinked;
    private boolean isPlan;
    private boolean isEntirePlan;
    private boolean isMarkUp;
    /**
     * The item being marked up; getOutputPath chooses its file name by its exact runtime class,
     * and onSaveInstanceState needs it to be Serializable.
     */
    private Object  objectToDisplay;

    private String  projectId;
    private String  currentLocation;

    private String  signatureType;
    private boolean isEformSignature;
    /**
     * Eform field whose tool width and height give the aspect ratio of the generated signature
     * pad.
     */
    private ConfigField registryConfig;
    private boolean isHubEformSignature;
    /**
     * Hub eform counterpart of registryConfig, read through its own config width and height
     * getters.
     */
    private FormField dalroTraConfig;

    /**
     * Restores the launch options from the saved bundle after recreation, or reads them from the
     * activity's intent on first creation; both paths use the keys and defaults that
     * onSaveInstanceState writes. settings and dataStore are created first because loading the
     * image and resetting the tools both use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sketching2, container, false);
        settings = new SessionPreferences(getContext());
        dataStore = new RegistryDatabase(getContext());

        if (savedInstanceState != null)
        {
            location = (SnagLocation) savedInstanceState.getSerializable("LOCATION");
            floorplanId = savedInstanceState.getString("FLOORPLAN_ID");
            checklistId = savedInstanceState.getLong("CHECKLIST_ID", -1);
            checklistItemId = savedInstanceState.getLong("CHECKLIST_ITEM_ID", -1);
            isSignature = savedInstanceState.getBoolean("SIGNATURE", false);
            isImage = savedInstanceState.getBoolean("IMAGE", false);
            isPlan = savedInstanceState.getBoolean("PLAN", false);
            isEntirePlan = savedInstanceState.getBoolean("IS_ENTIRE_PLAN", false);
            isMarkUp = savedInstanceState.getBoolean("MARK_UP", false);
            signatureType = savedInstanceState.getString("EFORM_SIGNATURE_TYPE");
            isEformSignature = savedInstanceState.getBoolean("IS_EFORM_SIGNATURE", false);
            registryConfig = (ConfigField) savedInstanceState.getSerializable("REGISTRY_CONFIG_FIELD");
            isHubEformSignature = savedInstanceState.getBoolean("IS_HUB_EFORM_SIGNATURE", false);
            dalroTraConfig = (FormField) savedInstanceState.getSerializable("HUB_REGISTRY_CONFIG_FIELD");
            projectId = savedInstanceState.getString("PROJECT_ID");
            currentLocation = savedInstanceState.getString("CURRENT_LOCATION");
            objectToDisplay = savedInstanceState.getSerializable("OBJECT_TO_DISPLAY");
        }
        else
            {
                Intent intent = requireActivity().getIntent();
                location = (SnagLocation) intent.getSerializableExtra("LOCATION");
                floorplanId = intent.getStringExtra("FLOORPLAN_ID");
                checklistId = intent.getLongExtra("CHECKLIST_ID", -1);
                checklistItemId = intent.getLongExtra("CHECKLIST_ITEM_ID", -1);
                isSignature = intent.getBooleanExtra("SIGNATURE", false);
                isImage = intent.getBooleanExtra("IMAGE", false);
                isPlan = intent.getBooleanExtra("PLAN", false);
                isEntirePlan = intent.getBooleanExtra("IS_ENTIRE_PLAN", false);
                isMarkUp = intent.getBooleanExtra("MARK_UP", false);
                signatureType = intent.getStringExtra("EFORM_SIGNATURE_TYPE");
                isEformSignature = intent.getBooleanExtra("IS_EFORM_SIGNATURE", false);
                registryConfig = (ConfigField) intent.getSerializableExtra("REGISTRY_CONFIG_FIELD");
                isHubEformSignature = intent.getBooleanExtra("IS_HUB_EFORM_SIGNATURE", false);
                dalroTraConfig = (FormField) intent.getSerializableExtra("HUB_REGISTRY_CONFIG_FIELD");
                projectId = intent.getStringExtra("PROJECT_ID");
                currentLocation = intent.getStringExtra("CURRENT_LOCATION");
                objectToDisplay = intent.getSerializableExtra("OBJECT_TO_DISPLAY");
            }

        // Must be set before bindViews, because bindViews loads the image and getOutputPath uses
        // this flag to pick the checklist branch.
        isChecklistLinked = checklistId != -1 || checklistItemId != -1;

        // bindViews ends by loading the image, which sets sketchMode; resetTools then applies the
        // default tool, colour and width, and needs the buttons to be bound already.
        bindViews(view);
        resetTools();
        return view;

    }

    /**
     * Releases the view's image resources with recycle and drops the reference, so it does not
     * outlive the fragment's view hierarchy.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        sketchView.recycle();
        sketchView = null;
    }

    /**
     * Finds each toolbar button and makes this fragment its click handler, so every button goes to
     * onClick and is told apart by view id. The undo button stays a local because no highlight
     * method touches it. The image loads last, after toolbarLayout and progressBar are bound,
     * because loadSketchImage hides the one or shows the other.
     */
    private void bindViews(View view)
    {
        toolbarLayout = view.findViewById(R.id.sketch_toolbar_layout);

        scrollButton = view.findViewById(R.id.paint_scroll_button);
        scrollButton.setOnClickListener(this);

        pencilButton = view.findViewById(R.id.paint_pencil_button);
        pencilButton.setOnClickListener(this);

        eraserButton = view.findViewById(R.id.paint_eraser_button);
        eraserButton.setOnClickListener(this);

        textButton = view.findViewById(R.id.paint_add_Text_button);
        textButton.setOnClickListener(this);

        ImageButton undoButton = view.findViewById(R.id.paint_undo_button);
        undoButton.setOnClickListener(this);

        blackButton = view.findViewById(R.id.paint_colour_black_button);
        blackButton.setOnClickListener(this);

        blueButton = view.findViewById(R.id.paint_colour_blue_button);
        blueButton.setOnClickListener(this);

        redButton = view.findViewById(R.id.paint_colour_red_button);
        redButton.setOnClickListener(this);

        greenButton = view.findViewById(R.id.paint_colour_green_button);
        greenButton.setOnClickListener(this);

        yellowButton = view.findViewById(R.id.paint_colour_yellow_button);
        yellowButton.setOnClickListener(this);

        whiteButton = view.findViewById(R.id.paint_colour_white_button);
        whiteButton.setOnClickListener(this);

        smallLineButton = view.findViewById(R.id.small_line);
        smallLineButton.setOnClickListener(this);

        mediumLineButton = view.findViewById(R.id.medium_line);
        mediumLineButton.setOnClickListener(this);

        largeLineButton = view.findViewById(R.id.large_line);
        largeLineButton.setOnClickListener(this);

        sketchView = view.findViewById(R.id.sketch_view);
        // Gives this fragment to the view as its SignatureEditor, the source of the tool, colour,
        // size and mode it can query.
        sketchView.setSketchingActions(this);

        progressBar = view.findViewById(R.id.progressBar2);

        loadSketchImage();
    }

    /**
     * Clears all four tool buttons and then greys the given one, so only the chosen tool looks
     * selected; the colour and line groups below work the same way.
     */
    private void highlightToolButton(ImageButton button)
    {
        scrollButton.setBackgroundColor(Color.TRANSPARENT);
        pencilButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        textButton.setBackgroundColor(Color.TRANSPARENT);
        button.setBackgroundColor(Color.GRAY);
    }

    private void highlightColourButton(ImageButton button)
    {
        blackButton.setBackgroundColor(Color.TRANSPARENT);
        blueButton.setBackgroundColor(Color.TRANSPARENT);
        redButton.setBackgroundColor(Color.TRANSPARENT);
        greenButton.setBackgroundColor(Color.TRANSPARENT);
        yellowButton.setBackgroundColor(Color.TRANSPARENT);
        whiteButton.setBackgroundColor(Color.TRANSPARENT);
        button.setBackgroundColor(Color.GRAY);
    }

    private void highlightLineButton(ImageButton button)
    {
        smallLineButton.setBackgroundColor(Color.TRANSPARENT);
        mediumLineButton.setBackgroundColor(Color.TRANSPARENT);
        largeLineButton.setBackgroundColor(Color.TRANSPARENT);
        button.setBackgroundColor(Color.GRAY);
    }

    /**
     * Leaves rendering of the current drawing at the requested pixel size to the view.
     */
    public Bitmap exportBitmap(int width, int height)
    {
        return sketchView.renderBitmap(width, height);
    }

    public boolean hasSketchContent()
    {
        return sketchView.getSketchHasContent();
    }

    public void setListener(SketchCallbacks listener)
    {
        this.listener = listener;
    }

    public void clearSketch()
    {
        sketchView.clearSketch();
    }

    /**
     * Goes back to the pencil with a medium line. Signatures always start in black, with no colour
     * highlight and no change to the stored preference, since their toolbar is hidden. Other modes
     * restore the last used colour through selectColour, which also highlights its button and
     * saves it again.
     */
    public void resetTools()
    {
        currentTool = ToolMode.DRAW;
        highlightToolButton(pencilButton);

        if(this.isSignature)
            currentColour = ColorOption.BLACK;
        else {
            currentColour = settings.getLastUsedSketchColour();
            selectColour(currentColour);
        }

        lineWidth = SignatureEditor.SizeOption.MEDIUM;
        highlightLineButton(mediumLineButton);
    }

    /**
     * Each touch that starts on the canvas sends the same listener notification that a toolbar
     * click sends.
     */
    @Override
    public void beginTouch()
    {
        notifyListener();
    }

    public void notifyListener()
    {
        if (listener != null)
            listener.onSketchChanged();
    }

    @Override
    public ToolMode getToolMode()
    {
        return currentTool;
    }

    /**
     * Unlike selectColour, this sets the colour without highlighting a button or saving it as the
     * last used colour.
     */
    @Override
    public void setDrawColour(ColorOption colour)
    {
        this.currentColour = colour;
    }

    @Override
    public ColorOption getColourOption()
    {
        return this.currentColour;
    }

    @Override
    public SizeOption getSizeOption()
    {
        return lineWidth;
    }

    /**
     * Signatures are sized to the whole display, the same width used to build the eform signature
     * pads in loadSketchImage.
     */
    @Override
    public Point getSignatureSize()
    {
        return getDisplaySize();
    }

    /**
     * Uses the deprecated Display.getSize, which fills the point with the default display's
     * application area in pixels; its x is the width the signature pads take.
     */
    public Point getDisplaySize()
    {
        @SuppressWarnings("deprecation")
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    @Override
    public MarkupType getMarkupType()
    {
        return sketchMode;
    }

    @Override
    public boolean isReadOnly()
    {
        return isChecklistLinked;
    }

    /**
     * Joins the project reference, the current location if set, today's date and the session user
     * name with " - ", giving ref - location - date - user, or ref - date - user without a
     * location. The project is looked up by projectId on every call, and its reference is read
     * without a null check, so the lookup has to find a project.
     */
    @Override
    public String getMarkupStampText()
    {
        String projectDesc;
        Project project = dataStore.getProjectByProjectId(projectId);

        if (currentLocation != null)
            projectDesc = project.getProjectRefNumber() + " - " + currentLocation +
                    " - " + DateUtils.formatDate(new Date()) +
                    " - "  + settings.getUsername();
        else
            projectDesc = project.getProjectRefNumber()
                    + " - " + DateUtils.formatDate(new Date())
                    + " - " + settings.getUsername();

        return projectDesc;
    }

    /**
     * Recomputes the path on each call, overwriting imagePath.
     */
    @Override
    public String getImagePath()
    {
        return getOutputPath();
    }

    /**
     * In markup mode the output goes to the upload directory under the item's own file name. The
     * checklist flag alone selects ChecklistAttachment; otherwise the exact runtime class must be
     * SnagImage, NcrFile, app.model.Attachment or app.form3.Attachment. A subclass or any other
     * class matches none of them and leaves imagePath unchanged. Outside markup the path is always
     * camerapreview.jpg in the camera preview directory.
     */
    public String getOutputPath()
    {
        if (isMarkUp)
        {
            File f = FileUtils.getImageUploadDir(requireContext());

            if (isChecklistLinked)
            {
                // Unchecked cast: in checklist-linked markup, objectToDisplay must be a
                // ChecklistAttachment.
                ChecklistAttachment attachment = (ChecklistAttachment) objectToDisplay;
                imagePath = f.getPath() + File.separator + attachment.getFileDisplayName();
            }
            else
                if (objectToDisplay.getClass().equals(SnagImage.class))
                {
                    SnagImage snag = (SnagImage) objectToDisplay;
                    imagePath = f.getPath() + File.separator + snag.getImageFileName();
                }
                else if (objectToDisplay.getClass().equals(NcrFile.class))
                {
                    NcrFile ncrFile = (NcrFile) objectToDisplay;
                    imagePath = f.getPath() + File.separator + ncrFile.getDisplayFilename();
                }
                else if (objectToDisplay.getClass().equals(Attachment.class))
                {
                    Attachment eform = (Attachment) objectToDisplay;
                    imagePath = f.getPath() + File.separator + eform.getFileDisplayName();
                }
                else if (objectToDisplay.getClass().equals(app.form3.Attachment.class))
                {
                    app.form3.Attachment hubEform = (app.form3.Attachment) objectToDisplay;
                    imagePath = f.getPath() + File.separator + hubEform.getFileDisplayName();
                }
        }
        else {
            File f = FileUtils.getCameraPreviewDir(requireContext());
            imagePath = f.getPath() + File.separator + "camerapreview.jpg";
        }

        return imagePath;
    }

    /**
     * Refreshes floorplan from the database when an id is known; with no id it returns the field
     * unchanged, which may be null or a plan loaded earlier.
     */
    private DrawingPlan loadFloorplan()
    {
        if (floorplanId != null)
        {
            floorplan = dataStore.getFloorPlanByPlanId(floorplanId);
        }

        return floorplan;
    }

    // load the sketch image according to current mode
    private void loadSketchImage()
    {
        // The modes are tested in the order image, plan, signature, then freehand, so if the
        // intent sets several flags the first one wins. Each branch records a MarkupType in
        // sketchMode and gives the view its background.
        if(isImage)
        {
            sketchMode = MarkupType.IMAGE;
            // Loads whatever getOutputPath returns: the item's upload copy in markup mode,
            // otherwise the camera preview file.
            sketchView.setImage(ImageSource.uri(getOutputPath()));
        }
        else if(isPlan)
        {
            // Makes loadPlanBitmap decode afresh instead of returning a cached section.
            planBitmap = null;

            if(isEntirePlan)
            {
                sketchMode = MarkupType.MARK_UP_PLAN_FULL;
                // The full plan goes to the subsampling view as a file URI, so the view loads it
                // from disk instead of receiving a bitmap decoded here.
                sketchView.setImage(ImageSource.uri(getFloorplanImagePath()));
            }
            else {
                sketchMode = MarkupType.MARK_UP_PLAN_SECTION;
                // The section is cropped around the snag location by loadPlanBitmap; null covers a
                // missing file and a read error, and is reported with a toast, leaving the view
                // without an image.
                Bitmap sectionBitmap = loadPlanBitmap();
                if (sectionBitmap != null)
                    sketchView.setImage(ImageSource.bitmap(sectionBitmap));
                else
                    Toast.makeText(this.getContext(), "The floorplan image could not be opened. Please perform a Sync", Toast.LENGTH_LONG).show();
            }
        }
        else if(isSignature)
        {
            // The pad below is sized from the display width at this moment, and locking the
            // orientation keeps that width from changing while the user signs.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // Eform and hub eform signatures draw the same pad; they differ only in the config
            // source (registryConfig or dalroTraConfig), and within each the label and mode depend
            // on whether signatureType is "initials".
            if(this.isEformSignature)
            {
                if("initials".equals(signatureType))
                {
                    // The pad fills the display width and takes its height from the field's aspect
                    // ratio: a 1080-pixel display with a 300 x 100 field gives ratio 3.0 and
                    // height 360. Both field dimensions must be positive for the ratio and height
                    // to be usable.
                    Point displaySize = getDisplaySize();
                    double ratio = (double)registryConfig.getToolFieldWidth() / (double)registryConfig.getToolFieldHeight();
                    int width = displaySize.x;
                    int height = (int)(width / ratio);
                    Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bgBitmap.eraseColor(Color.WHITE);

                    // The grey frame sits 10 px inside the edges with 20 px corner radii, the
                    // baseline 50 px above the bottom and 50 px in from each side, and the label
                    // 20 px above the bottom, under the baseline. In the 1080 x 360 example that
                    // gives a frame to (1070, 350), a line at y 310 and text at y 340.
                    Canvas c = new Canvas(bgBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(0xFFCCCCCC);
                    p.setStrokeWidth(4);

                    // draw border
                    c.drawRoundRect(10, 10, displaySize.x - 10, height - 10, 20, 20, p);

                    // draw baseline
                    c.drawLine(50, height - 50, displaySize.x - 50, height - 50, p);

                    // draw text
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(30);
                    c.drawText("Initials", 50, height - 20, p);

                    sketchMode = MarkupType.SIGNATURE_NO_BCKGROUND_INITIALS;
                    sketchView.setImage(ImageSource.bitmap(bgBitmap));
                }
                else {
                    Point displaySize = getDisplaySize();
                    double ratio = (double)registryConfig.getToolFieldWidth() / (double)registryConfig.getToolFieldHeight();
                    int width = displaySize.x;
                    int height = (int)(width / ratio);
                    Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bgBitmap.eraseColor(Color.WHITE);

                    Canvas c = new Canvas(bgBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(0xFFCCCCCC);
                    p.setStrokeWidth(4);

                    // draw border
                    c.drawRoundRect(10, 10, displaySize.x - 10, height - 10, 20, 20, p);

                    // draw baseline
                    c.drawLine(50, height - 50, displaySize.x - 50, height - 50, p);

                    // draw text
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(30);
                    c.drawText("Signature", 50, height - 20, p);

                    sketchMode = SignatureEditor.MarkupType.SIGNATURE_NO_BACKGROUND;
                    sketchView.setImage(ImageSource.bitmap(bgBitmap));
                }
            }
            else if(this.isHubEformSignature)
            {
                // Same layout as the eform branch, with the ratio taken from the hub form field's
                // config dimensions.
                if("initials".equals(signatureType))
                {
                    Point displaySize = getDisplaySize();
                    double ratio = (double)dalroTraConfig.getConfigToolFieldWidth() / (double)dalroTraConfig.getConfigToolFieldHeight();
                    int width = displaySize.x;
                    int height = (int)(width / ratio);
                    Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bgBitmap.eraseColor(Color.WHITE);

                    Canvas c = new Canvas(bgBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(0xFFCCCCCC);
                    p.setStrokeWidth(4);

                    // draw border
                    c.drawRoundRect(10, 10, displaySize.x - 10, height - 10, 20, 20, p);

                    // draw baseline
                    c.drawLine(50, height - 50, displaySize.x - 50, height - 50, p);

                    // draw text
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(30);
                    c.drawText("Initials", 50, height - 20, p);

                    sketchMode = MarkupType.SIGNATURE_NO_BCKGROUND_INITIALS;
                    sketchView.setImage(ImageSource.bitmap(bgBitmap));
                }
                else {
                    Point displaySize = getDisplaySize();
                    double ratio = (double)dalroTraConfig.getConfigToolFieldWidth() / (double)dalroTraConfig.getConfigToolFieldHeight();
                    int width = displaySize.x;
                    int height = (int)(width / ratio);
                    Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bgBitmap.eraseColor(Color.WHITE);

                    Canvas c = new Canvas(bgBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(0xFFCCCCCC);
                    p.setStrokeWidth(4);

                    // draw border
                    c.drawRoundRect(10, 10, displaySize.x - 10, height - 10, 20, 20, p);

                    // draw baseline
                    c.drawLine(50, height - 50, displaySize.x - 50, height - 50, p);

                    // draw text
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(30);
                    c.drawText("Signature", 50, height - 20, p);

                    sketchMode = SignatureEditor.MarkupType.SIGNATURE_NO_BACKGROUND;
                    sketchView.setImage(ImageSource.bitmap(bgBitmap));
                }
            }
            else {
                // Plain signatures use a fixed drawable instead of a generated pad, so they need
                // no config field.
                sketchMode = SignatureEditor.MarkupType.SIGNATURE;
                sketchView.setImage(ImageSource.resource(R.drawable.signature_background_2x));
            }

            // Every signature mode hides the toolbar, so the tool, black colour and medium width
            // set by resetTools stay in force.
            toolbarLayout.setVisibility(View.GONE);
        }
        else { // freehand
            // The spinner is hidden only in onImageLoaded below; the error callbacks just log
            // events.
            progressBar.setVisibility(View.VISIBLE);

            sketchMode = MarkupType.SKETCH;
            sketchView.setImage(ImageSource.resource(R.drawable.squared_paper));

            // Reads only the resource's width and height, without pixels, so the listener can
            // centre on the middle of the paper once the view has loaded it.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.squared_paper, options);

            final int imageWidth = options.outWidth;
            final int imageHeight = options.outHeight;

            sketchView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {
                    CrashReporter.logEvent("OnImageEventListener", "onReady");
                }

                @Override
                public void onImageLoaded() {
                    CrashReporter.logEvent("OnImageEventListener", "onImageLoaded");
                    progressBar.setVisibility(View.GONE);

                    // Zooms to twice the source scale, centred on the paper's midpoint; for
                    // example, a 2000 x 1500 image centres at (1000, 750).
                    PointF center = new PointF(imageWidth / 2.0f, imageHeight / 2.0f);
                    sketchView.setScaleAndCenter(2.0f, center);
                }

                @Override
                public void onPreviewLoadError(Exception e) {
                    CrashReporter.logEvent("OnImageEventListener", "onPreviewLoadError");
                }

                @Override
                public void onImageLoadError(Exception e) {
                    CrashReporter.logEvent("OnImageEventListener", "onImageLoadError");
                }

                @Override
                public void onTileLoadError(Exception e) {
                    CrashReporter.logEvent("OnImageEventListener", "onTileLoadError");
                }

                @Override
                public void onPreviewReleased() {
                    CrashReporter.logEvent("OnImageEventListener", "onPreviewReleased");
                }

            });
        }
    }

    /**
     * Delegates, so the view gets the same file path that a full-plan background is loaded from.
     */
    @Override
    public String getPlanFullPath()
    {
        return getFloorplanImagePath();
    }

    /**
     * Finds the plan, then the downloaded copy recorded for its download URL, and builds the path
     * in the plans directory from that copy's local file name. A missing URL only raises a toast,
     * and the lookup still runs with null. When no plan or no downloaded copy is found, imagePath
     * is returned unchanged, holding whatever an earlier call stored.
     */
    public String getFloorplanImagePath()
    {
        // find the floor plan required
        if (this.loadFloorplan() != null)
        {
            String imageLocation = floorplan.getPlanDownloadUrl();

            if (imageLocation == null)
            {
                Toast.makeText(this.getContext(), "There is no floorplan image available. Please perform a Sync", Toast.LENGTH_LONG).show();
            }

            DownloadedPlan plan = dataStore
                    .findPlanImageByUrl(imageLocation);
            File folder = FileUtils.getPlansDir(requireContext());
            if (plan != null) {
                imagePath = folder.getAbsolutePath()
                        + File.separator + plan
                        .getPlanLocalFileName();
            }
        }

        return imagePath;	}

    /**
     * Delegates to loadPlanBitmap, so the view receives the cached section when one exists.
     */
    @Override
    public Bitmap getPlanSectionBitmap()
    {
        return loadPlanBitmap();
    }

    /**
     * Cuts a 2000 x 2000 window centred on the snag location out of the plan file, or the whole
     * plan in full-plan mode, and then scales it to fit the thumbnail size. The window is clamped
     * to the plan rather than shifted, so near an edge it shrinks. The result is cached in
     * planBitmap and returned as is on later calls until loadSketchImage clears it.
     */
    public Bitmap loadPlanBitmap()
    {
        if (this.planBitmap != null)
            return this.planBitmap;

        // Target size of the section; in full-plan mode these become the plan's own size, which
        // makes the later scaling 1:1.
        int thumbnailWidth = 2000;
        int thumbnailHeight = 2000;

        // Get the dimensions of the bitmap
        PointF center = new PointF(location.getX(), location.getY());
        PointF whRatio = new PointF((float)thumbnailWidth/ 1.0f, (float)thumbnailHeight / 1.0f);

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();

        // read just the file metadata
        bmpOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight, so this records the plan size and leaves planBitmap null.
        this.planBitmap = BitmapFactory.decodeFile(getFloorplanImagePath(), bmpOptions);

        final int plWidth = bmpOptions.outWidth;
        final int plHeight = bmpOptions.outHeight;

        if (this.isEntirePlan)
        {
            center = new PointF((float)plWidth / 2.0f, (float)plHeight / 2.0f);
            whRatio = new PointF(plWidth, plHeight);

            thumbnailWidth = plWidth;
            thumbnailHeight = plHeight;
        }


        // A scale factor of 1 makes the crop equal to the requested window.
        float scaleFactor = 1;
        float cropWidth = whRatio.x/scaleFactor;
        float cropHeight = whRatio.y/scaleFactor;

        // Worked example with a 5000 x 4000 plan: a location of (3000, 1500) gives x from 2000 to
        // 4000 and y from 500 to 2500, fully inside the plan. A location of (500, 300) gives x
        // from -500 to 1500 and y from -700 to 1300, which clamping trims to a 1500 x 1300 region.
        float x1 = center.x - cropWidth/2;
        float x2 = x1 + cropWidth;
        float y1 = center.y - cropHeight/2;
        float y2 = y1 + cropHeight;

        // Clamp the region to the plan bounds
        if (x1 < 0)
            x1 = 0;
        if (y1 < 0)
            y1 = 0;
        if (x2 > plWidth)
            x2 = plWidth;
        if (y2 > plHeight)
            y2 = plHeight;

        Rect selectedRegion = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
        Bitmap bitmap;
        try {
            // Opens the plan file again, this time through a region decoder, and decodes only the
            // clamped rectangle.
            bitmap = BitmapRegionDecoder
                    .newInstance(getFloorplanImagePath(), false)
                    .decodeRegion(selectedRegion, bmpOptions);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth(), bitmap.getHeight(), true);

            // Rescale the bitmap if needed
            if (thumbnailWidth > 0 && thumbnailHeight > 0)
            {
                // Get final dimensions
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float ratioBitmap = (float) width / (float) height;
                float ratioMax = (float) thumbnailWidth / (float) thumbnailHeight;

                // Fits to the target by its longer side: for a landscape target (ratio above 1)
                // the height is kept and the width follows the region's ratio, otherwise the width
                // is kept and the height follows. With the 2000 x 2000 default, ratioMax is
                // exactly 1, so the width stays 2000 and the 1500 x 1300 example becomes 2000 x
                // 1733.
                int finalWidth = thumbnailWidth;
                int finalHeight = thumbnailHeight;
                if (ratioMax > 1)
                {
                    finalWidth = (int) ((float)thumbnailHeight * ratioBitmap);
                }
                else {
                    finalHeight = (int) ((float)thumbnailWidth / ratioBitmap);
                }

                planBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
            }
        } catch (IOException e)
        {
            // On a read error the stack trace is printed and planBitmap stays null, which
            // loadSketchImage reports with its toast.
            e.printStackTrace();
        }

        return this.planBitmap;
    }

    /**
     * Text colour changes go through selectColour, so they also move the highlight and are saved
     * as the last used colour.
     */
    @Override
    public void setTextColour(ColorOption colour)
    {
        selectColour(colour);
    }

    /**
     * Maps the colour to its button and state; a value that matches none of the six, such as null,
     * changes neither but is still passed to setLastUsedSketchColour.
     */
    public void selectColour(ColorOption colour)
    {
        if(colour == ColorOption.BLACK){

            highlightColourButton(blackButton);
            currentColour = ColorOption.BLACK;

        }
        else if(colour == ColorOption.BLUE){

            highlightColourButton(blueButton);
            currentColour = ColorOption.BLUE;

        }
        else if(colour == ColorOption.RED){

            highlightColourButton(redButton);
            currentColour = SignatureEditor.ColorOption.RED;

        }
        else if(colour == ColorOption.GREEN){

            highlightColourButton(greenButton);
            currentColour = ColorOption.GREEN;

        }
        else if(colour == ColorOption.YELLOW){

            highlightColourButton(yellowButton);
            currentColour = ColorOption.YELLOW;


        }
        else if(colour == SignatureEditor.ColorOption.WHITE){

            highlightColourButton(whiteButton);
            currentColour = SignatureEditor.ColorOption.WHITE;

        }

        settings.setLastUsedSketchColour(colour);
    }

    /**
     * Buttons are told apart by view id: tool, colour and width buttons set their field and
     * highlight, and undo asks the view to drop its last action. Every click, undo included, then
     * notifies the listener and saves the current colour, which is how colour picks made here
     * reach the preference without going through selectColour.
     */
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.paint_scroll_button)
        {
            currentTool = ToolMode.SCROLL;
            highlightToolButton(scrollButton);
        }
        else if(view.getId() == R.id.paint_pencil_button)
        {
            currentTool = ToolMode.DRAW;
            highlightToolButton(pencilButton);
        }
        else if(view.getId() == R.id.paint_eraser_button)
        {
            currentTool = ToolMode.ERASE;
            highlightToolButton(eraserButton);
        }
        else if(view.getId() == R.id.paint_add_Text_button)
        {
            currentTool = SignatureEditor.ToolMode.TEXT;
            highlightToolButton(textButton);
        }
        else if(view.getId() == R.id.paint_undo_button)
        {
            sketchView.undoLast();
        }
        else if(view.getId() == R.id.paint_colour_black_button)
        {
            highlightColourButton(blackButton);
            currentColour = ColorOption.BLACK;
        }
        else if(view.getId() == R.id.paint_colour_blue_button)
        {
            highlightColourButton(blueButton);
            currentColour = ColorOption.BLUE;
        }
        else if(view.getId() == R.id.paint_colour_red_button)
        {
            highlightColourButton(redButton);
            currentColour = ColorOption.RED;
        }
        else if(view.getId() == R.id.paint_colour_green_button)
        {
            highlightColourButton(greenButton);
            currentColour = ColorOption.GREEN;
        }
        else if(view.getId() == R.id.paint_colour_yellow_button)
        {
            highlightColourButton(yellowButton);
            currentColour = ColorOption.YELLOW;
        }
        else if(view.getId() == R.id.paint_colour_white_button)
        {
            highlightColourButton(whiteButton);
            currentColour = SignatureEditor.ColorOption.WHITE;
        }
        else if(view.getId() == R.id.small_line)
        {
            highlightLineButton(smallLineButton);
            lineWidth = SignatureEditor.SizeOption.SMALL;
        }
        else if(view.getId() == R.id.medium_line)
        {
            highlightLineButton(mediumLineButton);
            lineWidth = SignatureEditor.SizeOption.MEDIUM;
        }
        else if(view.getId() == R.id.large_line)
        {
            highlightLineButton(largeLineButton);
            lineWidth = SignatureEditor.SizeOption.LARGE;
        }

        notifyListener();
        settings.setLastUsedSketchColour(currentColour);
    }

    /**
     * Writes the same keys that onCreateView reads, so a recreated fragment rebuilds its mode
     * without the intent. objectToDisplay is cast to Serializable, so it must be null or
     * serializable at this point; the plan bitmap and the drawing itself are not part of this
     * bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        CrashReporter.logEvent(logTag, "onSaveInstanceState: ");

        outState.putSerializable("LOCATION", this.location);
        outState.putString("FLOORPLAN_ID", this.floorplanId);
        outState.putLong("CHECKLIST_ID", this.checklistId);
        outState.putLong("CHECKLIST_ITEM_ID", this.checklistItemId);
        outState.putBoolean("SIGNATURE", this.isSignature);
        outState.putBoolean("IMAGE", this.isImage);
        outState.putBoolean("PLAN", this.isPlan);
        outState.putBoolean("IS_ENTIRE_PLAN", this.isEntirePlan);
        outState.putBoolean("MARK_UP", this.isMarkUp);
        outState.putString("EFORM_SIGNATURE_TYPE", this.signatureType);
        outState.putBoolean("IS_EFORM_SIGNATURE", this.isEformSignature);
        outState.putSerializable("REGISTRY_CONFIG_FIELD", this.registryConfig);
        outState.putBoolean("IS_HUB_EFORM_SIGNATURE", this.isHubEformSignature);
        outState.putSerializable("HUB_REGISTRY_CONFIG_FIELD", this.dalroTraConfig);
        outState.putString("PROJECT_ID", this.projectId);
        outState.putString("CURRENT_LOCATION", this.currentLocation);
        outState.putSerializable("OBJECT_TO_DISPLAY", (Serializable) this.objectToDisplay);

        super.onSaveInstanceState(outState);
    }
}
