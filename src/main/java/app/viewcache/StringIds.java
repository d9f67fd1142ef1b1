/*
 * Three fixed int constants, each inlined into the classes that read it; changing one means
 * recompiling those classes.
 */
package app.viewcache;

public final class StringIds {

    public static final int titleString =  2131886814;
    public static final int messageString =  2131886815;
    public static final int buttonString =  2131886816;
}
