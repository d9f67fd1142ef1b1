/*
 * Reads a section row by column position: id, owning registry, name, then enabled and required
 * flags, where only 1 means true.
 */
package app.registry2;

import android.database.Cursor;

public class RegistrySection {


    private String name;
    private boolean enabled;
    private boolean required;

    /**
     * Needs a cursor whose columns 0 to 4 follow that order; no PROJECTION here keeps a query in
     * step with it.
     */
    public RegistrySection(Cursor cursor) {

        long id = cursor.getLong( 0 );
        long registryId = cursor.getLong(1);
        name = cursor.getString( 2 );
        enabled = (cursor.getInt( 3 ) == 1);
        required = (cursor.getInt( 4 ) == 1);

    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }
}
