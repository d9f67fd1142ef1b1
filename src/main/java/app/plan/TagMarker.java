package app.plan;

import android.content.Context;

import compat.ColorUtils;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Immutable value object representing a single tag rendered on the plan.
 */
public class TagMarker {

    /** Category of source record the marker represents. */
    public enum TagType { SNAG, CHECKLIST, REGISTRY_FORM, HUB_REGISTRY_FORM, NCR_ITEM }

    private final TagType type;

    /** Source record of the marker. */
    private final Object data;

    private final boolean activePage;

    private final double x;
    private final double y;

    // false renders norbenix, registry forms and NCR items in the red tag colour
    private final boolean completed;

    // Parts of the hyphen-joined key returned by getKey()
    private final String projectCode;
    private final String drawingId;
    private final String sectionCode;
    private final String itemCode;

    /** Label text of the marker. */
    private final String label;

    public TagMarker(TagType type, Object data, boolean activePage,
            double x, double y, boolean completed,
            String projectCode, String drawingId, String sectionCode, String itemCode,
            String label) {
        this.type = type;
        this.data = data;
        this.activePage = activePage;
        this.x = x;
        this.y = y;
        this.completed = completed;
        this.projectCode = projectCode;
        this.drawingId = drawingId;
        this.sectionCode = sectionCode;
        this.itemCode = itemCode;
        this.label = label;
    }

    public TagMarker.TagType getType() {
        return type;
    }

    /**
     * The key joins the four parts with hyphens, for example "P1-12-S3-7". A null part shows up as
     * the text "null".
     */
    public String getKey() {
        return projectCode + "-" + drawingId + "-" + sectionCode + "-" + itemCode;
    }

    public Object getData() {
        return data;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Black is the default. Checklists are always brown whatever their completed flag, and
     * completed norbenix stay black. Resource colours go through toHexString and so give 8-digit ARGB
     * text, such as "#ff000000" for opaque black. The fixed literals below are 6-digit RGB.
     */
    public String getColorHex(Context context) {
        String hexColor = "#" + Integer.toHexString(ColorUtils.getColor(context, R.color.black));

        if (type == TagType.SNAG) {
            if (!completed) {
                hexColor = "#" + Integer.toHexString(ColorUtils.getColor
                    (context, R.color.red_tag_color));
            }
        } else if (type == TagType.CHECKLIST) {
            hexColor = "#" + Integer.toHexString(ColorUtils.getColor
                (context, R.color.brown_tag_color));
        } else if (type == TagType.REGISTRY_FORM) {
            if (!completed) {
                hexColor = "#" + Integer.toHexString(ColorUtils.getColor
                    (context, R.color.red_tag_color));
            } else {
                // Completed registry forms and hub registry forms share the same fixed purple.
                hexColor = "#9A47F0";
            }
        } else if (type == TagType.HUB_REGISTRY_FORM) {
            if (!completed) {
                hexColor = "#" + Integer.toHexString(ColorUtils.getColor
                    (context, R.color.red_tag_color));
            } else {
                hexColor = "#9A47F0";
            }
        } else if (type == TagType.NCR_ITEM) {
            if (!completed) {
                hexColor = "#" + Integer.toHexString(ColorUtils.getColor
                    (context, R.color.red_tag_color));
            } else {
                // Completed NCR items use their own fixed blue.
                hexColor = "#0298ee";
            }
        }

        return hexColor;
    }

    public boolean isActive() {
        return activePage;
    }
}
