/*
 * Builds a space-separated name/version string describing libraries. createComponent gathers the
 * set of Library objects from the container and the LibraryRegistry singleton. The container's set
 * is formatted once, in the constructor. The registry's libraries are re-read and appended on
 * every getLibraryInfo call, so libraries registered later still appear.
 */
package libraryversion;

import java.util.Iterator;
import java.util.Set;

import u4.d_2;
import u4.e_2;
import u4.q_2;

public class LibraryInfoProvider implements LibraryInfo{

    private final String libraryInfo;
    private final LibraryRegistry libraryVersions;

    LibraryInfoProvider(Set<Library> libraries, LibraryRegistry versions) {
        libraryInfo = formatLibraries(libraries);
        libraryVersions = versions;
    }

    /**
     * @return A component to provide an LibraryInfo implementation
     */
    public static d_2<LibraryInfo> component() {
        return d_2.c(LibraryInfo.class)
                .b(q_2.j(Library.class))
                .e(container -> createComponent(container))
                .c();
    }

    private static LibraryInfo createComponent(e_2 container) {
        Set<Library> dependencySet = container.b(Library.class);
        LibraryRegistry versions = LibraryRegistry.getInstance();
        return new LibraryInfoProvider(dependencySet, versions);
    }

    private static String formatLibraries(Set<Library> libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator<Library> iterator = libraries.iterator();
        // Joins entries as name/version with single spaces: {a 1.0, b 2.1} becomes "a/1.0 b/2.1",
        // and an empty set becomes "". The order follows the set's iterator.
        while (iterator.hasNext()) {
            Library library = iterator.next();
            builder.append(library.getLibraryName()).append('/').append(library.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getLibraryInfo() {
        // Checking for an empty registry first avoids a trailing space. If the container set was
        // empty but the registry is not, the result starts with a space.
        if (libraryVersions.getLibraries().isEmpty()) {
            return libraryInfo;
        }
        return libraryInfo + " " + formatLibraries(libraryVersions.getLibraries());
    }
}
