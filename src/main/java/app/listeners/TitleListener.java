package app.listeners;

import model2.DrawingPlan;
import model2.SnagLocation;

/**
 * Supplies the title and subtitle for the current plan and location.
 */
public interface TitleListener {
    void setPlan(DrawingPlan plan);

    void setLocation(SnagLocation location);

    DrawingPlan getPlan();

    void setSubtitle(String string);

    String getTitle();

    /**
     * Takes two title strings, which are shown together in the header.
     */
    void setTitle(String title, String title1);
}
