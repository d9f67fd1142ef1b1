/*
 * Immutable value holding a non-null library name and version, compared and hashed by those two
 * fields.
 */
package libraryversion;

import javax.annotation.Nonnull;

final class LibraryVersion extends Library {

  private final String libraryName;
  private final String version;

  LibraryVersion(String libraryName, String version) {
    // Null arguments fail here, so the getters and equals can dereference both fields without
    // checks.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any Library, not only this class, and compares through its getters.
    if (o instanceof Library) {
      Library that = (Library) o;
      return this.libraryName.equals(that.getLibraryName())
          && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in turn. Equal names and versions
    // therefore always give equal hashes, which matches equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" + "libraryName=" + libraryName + ", " + "version=" + version + "}";
  }
}
