/*
 * Holds a fixed integer resource id for a drawable as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {
    public static final int R_drawable_circle = 2131230887;
}
