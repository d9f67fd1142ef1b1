package compat;

/** ColorUtils under the name its caller uses. */
public class ResourceLookup extends ColorUtils {
}
