/*
 * Holds one schedule row for a project (row id, project id, order, unit and period), filled
 * positionally from a cursor or left blank by the no-arg constructor. Equality and hashing both
 * use all five fields, so equal instances always share a hash code.
 */
package model2;

import android.database.Cursor;

import java.io.Serializable;

public class ProjectSchedule implements Serializable {
    private long id;
    private long project;
    private int orderColumn;
    private int unit;
    private String period;

    public ProjectSchedule() {

    }

    public long getId() {
        return id;
    }

    public int getOrderColumn() {
        return orderColumn;
    }

    public String getPeriod() {
        return period;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ProjectSchedule; period
     * is compared null-safely, two nulls counting as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ProjectSchedule.class != obj.getClass())
            return false;

        ProjectSchedule other = (ProjectSchedule) obj;
        if (id != other.id)
            return false;

        if (orderColumn != other.orderColumn)
            return false;

        if (period == null) {
            if (other.period != null)
                return false;
        } else if (!period.equals(other.period))
            return false;

        if (project != other.project)
            return false;

        if (unit != other.unit)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, e.g. id 5 gives 5 and
        // result becomes 31 + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + orderColumn;
        result = prime * result + ((period == null) ? 0 : period.hashCode());
        result = prime * result + (int) (project ^ (project >>> 32));
        result = prime * result + unit;

        return result;
    }

    public ProjectSchedule(Cursor cursor) {
        this.id            = cursor.getLong(0);
        this.project       = cursor.getLong(1);
        this.orderColumn   = cursor.getInt(2);
        this.unit          = cursor.getInt(3);
        this.period        = cursor.getString(4);
    }


    public static final String[] COLUMNS = new String[] {
        "_id",
        "project",
        "orderColumn",
        "unit",
        "period"
    };
}
