/*
 * Loads a short summary of a record from a database cursor and exposes four of its values.
 */
package app.model;

import android.database.Cursor;

public class WelsaZaSummary {
    public static final String[] columnNames = new String[] { "_id", "formId", "issueSubcontractorCode", "projectId",
            "registryTypeId", "visualFormId", "visualRegistryName" };

    private String formId;
    private String issueSubcontractorCode;
    private String projectId;
    private String registryTypeId;

    /**
     * Columns are read by index in columnNames order; _id, visualFormId and visualRegistryName are
     * read but not kept.
     */
    public WelsaZaSummary(Cursor cursor) {
        cursor.getLong(0);
        this.formId = cursor.getString(1);
        this.issueSubcontractorCode = cursor.getString(2);
        this.projectId = cursor.getString(3);
        this.registryTypeId = cursor.getString(4);
        cursor.getString(5);
        cursor.getString(6);
    }

    public String getFormId() {
        return this.formId;
    }

    public String getIssueSubcontractorCode() {
        return this.issueSubcontractorCode;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getRegistryTypeId() {
        return this.registryTypeId;
    }
}
