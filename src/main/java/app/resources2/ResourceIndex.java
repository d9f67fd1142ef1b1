/*
 * Holds two fixed int identifiers as compile-time constants for other code.
 */
package app.resources2;

/** Resource id constants. */
public final class ResourceIndex {

    public static final int firstId = 0x7f0a0002;
    public static final int secondId = 0x7f0a000f;
}
