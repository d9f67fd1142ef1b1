/*
 * Wraps one record of one of five kinds (snag, task, checklist and two form types) with a map
 * position so the clustering library can place it. Each constructor sets the position and one
 * source field. getTitle, getSnippet and getSource check the fields in the same order, snag, task,
 * checklist, form, eForm, and use the first that is non-null. The source fields are public and
 * mutable, so if several are set the earliest in that order wins.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;

import app.checklist2.Inspection;
import app.model.WelsaZa;
import app.ncr2.Ncr;
import model2.Snag;
import com.google.maps.android.clustering.ClusterItem;

/**
 * MapSnagItem
 * used to represent a snag with location data which can
 * be clustered on the map
 */
public class MapSnagItem implements ClusterItem {
    public final LatLng position;
    public Snag snag;
    public Ncr task;
    public Inspection checklist;
    public WelsaZa form;
    /**
     * Has a different type from form, and the constructor overload that runs depends on the static
     * type of the argument.
     */
    public app.form3.WelsaZa eForm;

    public MapSnagItem(double lat, double lng, Snag snag) {
        position = new LatLng(lat, lng);
        this.snag = snag;
    }

    public MapSnagItem(double lat, double lng, Ncr task) {
        position = new LatLng(lat, lng);
        this.task = task;
    }

    public MapSnagItem(double lat, double lng, Inspection checklist) {
        position = new LatLng(lat, lng);
        this.checklist = checklist;
    }

    public MapSnagItem(double lat, double lng, WelsaZa form) {
        position = new LatLng(lat, lng);
        this.form = form;
    }

    public MapSnagItem(double lat, double lng, app.form3.WelsaZa eForm) {
        position = new LatLng(lat, lng);
        this.eForm = eForm;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    /** No z-index of its own: the library's default stacking applies. */
    @Override
    public Float getZIndex() {
        return null;
    }

    /**
     * Snags give their narrative and tasks their details; the other kinds give the creator's name,
     * or "-" when it is null. "-" is also returned when no source is set.
     */
    public String getTitle() {
        if(snag != null) {
            return snag.getSnagNarrative();
        }
        if(task != null) {
            return task.getDetails();
        }
        if(checklist != null) {
            return checklist != null && checklist.getCreatedUsername() != null ? checklist.getCreatedUsername() : "-";
        }
        if(form != null) {
            return form != null && form.getCreatedBy() != null ? form.getCreatedBy() : "-";
        }
        if(eForm != null) {
            return eForm != null && eForm != null && eForm.getCreatedBy() != null ? eForm.getCreatedBy() : "-";
        }
        return "-";
    }

    /**
     * Uploaded records show their identifier; records not yet uploaded show a placeholder label
     * instead.
     */
    public String getSnippet() {
        if(snag != null) {
            return snag.getNorbenixSnagId();
        }
        if(task != null) {
            return task.getNcrItemId();
        }
        if(checklist != null) {
            if(checklist.hasBeenUploaded()) {
                return checklist.getSequentialNumber();
            } else {
                return "New checklist";
            }
        }
        if(form != null) {
            if(form.isHasBeenUploaded()) {
                return form.getVisualId();
            } else {
                return "New form";
            }
        }
        if(eForm != null) {
            if(eForm.isHasBeenUploaded()) {
                // The prefix and number are joined with no separator; for example, prefix "EF-"
                // and number 7 give "EF-7".
                return eForm.getPrefix() + eForm.getNumber();
            } else {
                return "New form";
            }
        }
        return "-";
    }

    /**
     * Returns the wrapped record, or null when none of the five fields is set.
     */
    public Object getSource() {
        if(snag != null) {
            return snag;
        }
        if(task != null) {
            return task;
        }
        if(checklist != null) {
            return checklist;
        }
        if(form != null) {
            return form;
        }
        if(eForm != null) {
            return eForm;
        }
        return null;
    }
}
