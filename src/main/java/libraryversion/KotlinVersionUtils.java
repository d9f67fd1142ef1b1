/*
 * Reports the Kotlin runtime version as text, or null when the Kotlin standard library cannot be
 * loaded.
 */
package libraryversion;

import kotlin.KotlinVersion;

public final class KotlinVersionUtils {

  public static String getKotlinVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
