/*
 * A light view of a stored form holding only its local id, project, registry config and hub form
 * id, read by column position from a Cursor.
 */
package app.form3;

import android.database.Cursor;

public class WelsaZaRef {
    /**
     * The query must project these four columns in this order, because the constructor reads them
     * by index 0 to 3.
     */
    public static final String[] COLUMNS = new String[]{"_id", "projectId", "registryConfigId", "hubFormId"};

    private long id;
    private String projectId;
    private String registryConfigId;
    private String hubFormId;


    public WelsaZaRef(Cursor  c) {
        id = c.getLong(0);
        projectId = c.getString(1);
        registryConfigId = c.getString(2);
        hubFormId = c.getString(3);
    }

    public String getHubFormId() {
        return hubFormId;
    }

    public long getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRegistryConfigId() {
        return registryConfigId;
    }
}
