/*
 * Holds a signee's name with its row id and project id, read positionally from a cursor whose
 * columns follow COLUMNS. equals and hashCode use the same three fields, the name compared
 * null-safely.
 */
package model2;

import android.database.Cursor;

import java.io.Serializable;

public class Signee implements Serializable {
    private long id;
    private long projectId;
    private String signeeName;

    public Signee() {

    }

    public long getId() {
        return id;
    }

    public long getProjectId() {
        return this.projectId;
    }

    public String getSigneeName() {
        return signeeName;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so subclasses never compare equal.
        if (Signee.class != obj.getClass())
            return false;

        Signee other = (Signee) obj;
        if (id != other.id)
            return false;

        if (projectId != other.projectId)
            return false;

        if (signeeName == null) {
            if (other.signeeName != null)
                return false;
        } else if (!signeeName.equals(other.signeeName))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Each long is folded to an int by xoring its high and low halves; a null name contributes
        // 0.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (projectId ^ (projectId >>> 32));
        result = prime * result + ((signeeName == null) ? 0 : signeeName.hashCode());

        return result;
    }

    /**
     * Column 1, named "project", goes into projectId.
     */
    public Signee(Cursor cursor) {
        id               = cursor.getLong(0);
        projectId        = cursor.getLong(1);
        signeeName       = cursor.getString(2);
    }


    public static final String[] COLUMNS = new String[] {
        "_id",
        "project",
        "signeeName"
    };
}
