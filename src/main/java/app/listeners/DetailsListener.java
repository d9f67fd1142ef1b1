/*
 * Declares only getters for an Ncr's header details: the Ncr itself, dates, people and text.
 * Building, level, area and room each have a value getter and a label getter.
 */
package app.listeners;

import app.ncr2.Ncr;

public interface DetailsListener {
    String getArea();

    String getAreaLabel();

    String getBuilding();

    String getBuildingLabel();

    String getCategory();

    String getClosedDate();

    String getExtraText();

    String getFor();

    String getFormalisedDate();

    String getHeaderTitle();

    String getLevel();

    String getLevelLabel();

    String getManagedBy();

    Ncr getNcr();

    String getOccurrenceDate();

    String getPackage();

    String getRoom();

    String getRoomLabel();

    String getTargetDate();
}
