/*
 * One fixed int constant, inlined into the classes that read it; changing it means recompiling
 * those classes.
 */
package app.viewcache;

public final class LayoutIds {

    public static final int primaryLayout = 2131492976;
}
