package libraryversion;

import android.content.Context;

import u4.d_2;
import u4.e_2;
import u4.q_2;

public class LibraryVersionComponents {
    /**
     * Creates a {@link Library} component from the provided {@code name} and {@code version}
     *
     * @param name the library name.
     * @param version the library version.
     * @return A {@link Library} component for the provided name and version.
     */
    public static d_2<?> libraryComponent(
            String name, String version) {
        // The version is fixed when this is called. contextComponent, by contrast, resolves the
        // version each time the component is created.
        return d_2.i(Library.create(name, version), Library.class);
    }

    /**
     * Creates a {@link Library} component from the provided {@code name} and a {@link Context}
     * {@link Resolver}.
     *
     * @return A Library Version Component.
     */
    public static d_2<?> contextComponent(
            String name, Resolver<Context> resolver) {
        return d_2.j(Library.class)
                .b(q_2.i(Context.class))
                .e(container -> createContextComponent(name, resolver, container))
                .c();
    }

    private static Library createContextComponent(
            String name, Resolver resolver, e_2 container) {
        // The version comes from the container's Context when the factory runs, and is passed
        // unchanged to Library.create.
        String versionStr = resolver.resolve(container.a(Context.class));
        return Library.create(name, versionStr);
    }

    /**
     * This interface is used to resolve versions for libraries.
     *
     * @param <T> The dependency required to resolve the version, usually Context.
     */
    public interface Resolver<T> {
        /**
         * Returns the version string for the given dependency.
         */
        String resolve(T type);
    }
}
