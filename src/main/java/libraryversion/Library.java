/*
 * Package-private, so only classes inside libraryversion can extend it; each subclass supplies
 * both strings.
 */
package libraryversion;

/**
 * A library's name and version, as LibraryVersion holds them.
 */
abstract class Library {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
