/*
 * Two fixed int constants. Compile-time constants are inlined into the classes that read them, so
 * changing a value means recompiling those classes.
 */
package app.viewcache;

public final class DrawableIds {
    public static final int primaryDrawable = 2131230809;
    public static final int secondaryDrawable = 2131230810;
}
