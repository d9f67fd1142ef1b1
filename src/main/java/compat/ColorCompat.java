package compat;

/** ColorUtils under the name its caller uses. */
public class ColorCompat extends ColorUtils {
}
