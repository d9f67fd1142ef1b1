/*
 * One fixed int constant, inlined into the classes that read it; changing it means recompiling
 * those classes.
 */
package app.viewcache;

public final class IdIds {

    public static final int primaryId = 2131296378;
}
