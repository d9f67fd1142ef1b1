package app.listeners;

import app.ncr2.Ncr;

/**
 * Read-only text accessors for an Ncr's details, with dates given as strings.
 */
public interface DetailsListener {
    String getTitle();

    String getTradePackage();

    String getTradePackageDesc();

    String getLocationCode();

    String getRecordedBy();

    String getOccurrenceDate();

    String getDetails();

    String getCorrectiveActionSubcontractorName();

    String getCorrectiveActionPerson();

    String getCorrectiveActionCode();

    String getPreventativeAction();

    String getTargetDate();

    /**
     * Gives the underlying record that the text accessors describe.
     */
    Ncr getNcr();

    String getSubcontractorCode();

    String getCategory();

    String getDateCreated();

    String getDateClosed();

    String getFloorPlanName();

    String getStatus();
}
