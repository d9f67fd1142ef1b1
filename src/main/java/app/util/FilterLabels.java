/*
 * Builds short text labels summarising the active list filters, and writes default filter settings
 * back to the session preferences. describeDateRange names a window of day offsets from today,
 * where -20 and 20 stand for open ends; the two summary builders join the chosen filter values
 * with " / ", appending some parts and prepending others, so the final order follows the sequence
 * of steps rather than argument order. Both builders read the selected checklist's short name from
 * RegistryDatabase when a checklist name and id are given. resetFilters stores -20 and 20 as the
 * day window, the pair for which buildFilterSummary leaves out the date part.
 */
package app.util;

import android.content.Context;

import app.database.RegistryDatabase;
import app.checklist.model.Checklist;
import app.prefs.SessionPreferences;

public class FilterLabels {

    /**
     * Five exact pairs get fixed labels; any other pair is built from its two ends, with -20 or
     * less shown as "-~d" and 20 or more as "~d". E.g. (-3, 5) gives "-3d to5d" and (-25, 0) gives
     * "-~d to today".
     */
    static public String describeDateRange(int filterFrom, int filterTo) {

        // predefined labels
        if (filterFrom == -20
                && filterTo == 20) {
            return "Date Filter";
        } else if (filterFrom == -20
                && filterTo == -1) {
            return "Overdue only";
        } else if (filterFrom == 0
                && filterTo == 20) {
            return "Due (excl. o/due)";
        } else if (filterFrom == 0
                && filterTo == 0) {
            return "Due today";
        } else if (filterFrom == 1
                && filterTo == 1) {
            return "Due tomorrow";
        }

        // dynamic labels
        String text = "";
        // Negative and positive starts share the same text because the number carries its own
        // minus sign, e.g. -3 gives "-3d to".
        if (filterFrom == 0)
            text += "today to";
        else if (filterFrom <= -20)
            text += "-~d to";
        else if (filterFrom < 0)
            text += filterFrom + "d to";
        else
            text += filterFrom + "d to";

        if (filterTo == 0)
            text += " today";
        else if (filterTo >= 20)
            text += " ~d";
        else if (filterTo < 0)
            text += filterTo + "d";
        else
            text += filterTo + "d";

        return text;
    }

    /**
     * Appended parts keep their order, while the prepended ones (COMP, NCR status, hold point,
     * status, checklist) end up in front in reverse order of being added. E.g. originator "Anne
     * Smith", hold point "HP1" and status "Open" give "Open / HP1 / AS"; with nothing selected and
     * the default window the label is "Filters".
     */
    static public String buildFilterSummary(Context context, String checklistId, String selectedOriginator, String selectedOriginatorNickname,
                                            String filterCategory, String filterSubcontractor, boolean isClientItems, String filterSubcontractorCode, boolean norbenixOnly,
                                            String filterStatus, String filterNcrStatus, int filterMinDays, int filterMaxDays, String selectedHoldPoint, boolean checklistNorbenixOnly,
                                            String selectedChecklistNorbenixOnlyChecklistName, long projectId) {

        StringBuilder result = new StringBuilder();

        // Initials take the first character of each space-separated word; leading or doubled
        // spaces make split return empty strings, which the length check skips.
        if (selectedOriginator != null && !selectedOriginator.equals("")) {
            String initials = "";
            String[] strArray = selectedOriginator.split(" ");
            for (String aStrArray : strArray) {
                // skip empty words
                if (aStrArray.length() >= 1) {
                    initials += aStrArray.substring(0, 1);
                }
            }
            result.append(initials);
        }

        if (filterSubcontractor != null) {
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append(filterSubcontractor);
        }

        if (filterSubcontractorCode != null) {
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append(filterSubcontractorCode);
        }

        if (isClientItems) {
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append("Client");
        }

        if (norbenixOnly) {
            if (result.length() > 0) {
                // These prepend rather than append. With originator "AS" and norbenixOnly set, the
                // result is "COMP / AS".
                result = new StringBuilder("COMP" + " / " + result.toString());
            }
            else {
                result.append("COMP");
            }
        }

        if (filterNcrStatus != null) {
            if (result.length() > 0) {
                result = new StringBuilder(filterNcrStatus + " / " + result.toString());
            }
            else {
                result.append(filterNcrStatus);
            }
        }

        if (selectedHoldPoint != null) {
            if (result.length() > 0) {
                result = new StringBuilder(selectedHoldPoint + " / " + result.toString());
            }
            else {
                result.append(selectedHoldPoint);
            }
        }

        // The nickname is appended after the prepended parts, so it follows them, e.g. hold point
        // "HP1" then nickname "JS" gives "HP1 / JS".
        if (selectedOriginatorNickname != null) {
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append(selectedOriginatorNickname);
        }

        if (filterCategory != null) {
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append(filterCategory);
        }

        // The date part is added only when the window differs from the -20 to 20 default, e.g. (0,
        // 0) adds "Due today" and (-20, -1) adds "Overdue only".
        if (filterMinDays != -20
                || filterMaxDays != 20) {
            String filterLabel = describeDateRange(filterMinDays, filterMaxDays);
            if (result.length() > 0) {
                result.append(" / ");
            }
            result.append(filterLabel);
        }

        // The status is prepended after most other parts, so it shows in front of everything
        // except the checklist name or "Checklist Norbenix".
        if (filterStatus != null) {
            if (result.length() > 0) {
                result = new StringBuilder(filterStatus + " / " + result.toString());
            }
            else {
                result.append(filterStatus);
            }
        }

        // A selected checklist name adds the checklist's short name from the database, but only
        // when checklistId is also given; without a name the fixed text "Checklist Norbenix" is
        // used instead.
        if (checklistNorbenixOnly) {
            if (selectedChecklistNorbenixOnlyChecklistName != null) {
                if (checklistId != null) {
                    // A new RegistryDatabase is created for this single lookup, keyed by both the
                    // checklist id and the project id.
                    Checklist c = new RegistryDatabase(context).getChecklistConfig(checklistId, projectId);
                    if (result.length() > 0) {
                        result = new StringBuilder(c.getShortName() + " / " + result.toString());
                    } else {
                        result.append(c.getShortName());
                    }
                }
            }
            else {
                if (result.length() > 0) {
                    result = new StringBuilder("Checklist Norbenix" + " / " + result.toString());
                }
                else {
                    result.append("Checklist Norbenix");
                }
            }
        }

        if (result.length() == 0) {
            result.append("Filters");
        }

        return result.toString();

    }


    /**
     * Unlike the full summary it takes no hold point or day range, shows the subcontractor, code
     * and client parts only when useNominatedSubcontractor is true, and prepends NCR status after
     * status, so NCR status leads: status "Open", NCR status "Raised" and category "Walls" give
     * "Raised / Open / Walls". Nothing selected gives "Filter".
     */
    static public String buildFilterSummaryShort(Context context, String checklistId, String selectedOriginator, String selectedOriginatorNickname,
                                                 String filterCategory, String filterSubcontractor, boolean useNominatedSubcontractor, boolean isClientItems, String filterSubcontractorCode,
                                                 boolean norbenixOnly, String filterStatus, String filterNcrStatus, boolean checklistNorbenixOnly,
                                                 String selectedChecklistNorbenixOnlyChecklistName, long projectId) {

        String filterLabel = "";

        if (selectedOriginator != null && !selectedOriginator.equals("")) {
            String initials = "";
            String[] strArray = selectedOriginator.split(" ");
            for (String aStrArray : strArray) {
                // skip empty words
                if (aStrArray.length() >= 1) {
                    initials += aStrArray.substring(0, 1);
                }
            }
            filterLabel += initials;
        }

        // With useNominatedSubcontractor false these three parts are dropped even when their
        // values are set.
        if (useNominatedSubcontractor && filterSubcontractor != null) {
            if (filterLabel.length() > 0) {
                filterLabel += " / ";
            }
            filterLabel += filterSubcontractor;
        }

        if (useNominatedSubcontractor && filterSubcontractorCode != null) {
            if (filterLabel.length() > 0) {
                filterLabel += " / ";
            }
            filterLabel += filterSubcontractorCode;
        }

        if (useNominatedSubcontractor && isClientItems) {
            if (filterLabel.length() > 0) {
                filterLabel += " / ";
            }
            filterLabel += "Client";
        }

        if (selectedOriginatorNickname != null) {
            if (filterLabel.length() > 0) {
                filterLabel += " / ";
            }
            filterLabel += selectedOriginatorNickname;
        }

        if (filterCategory != null) {
            if (filterLabel.length() > 0) {
                filterLabel += " / ";
            }
            filterLabel += filterCategory;
        }

        if (norbenixOnly) {
            if (filterLabel.length() > 0) {
                filterLabel = ("COMP" + " / " + filterLabel);
            }
            else {
                filterLabel += "COMP";
            }
        }

        if (filterStatus != null) {
            if (filterLabel.length() > 0) {
                filterLabel = (filterStatus + " / " + filterLabel);
            }
            else {
                filterLabel += filterStatus;
            }
        }

        if (filterNcrStatus != null) {
            if (filterLabel.length() > 0) {
                filterLabel = (filterNcrStatus + " / " + filterLabel);
            }
            else {
                filterLabel += filterNcrStatus;
            }
        }

        // The checklist part is prepended last, so when it is added it always leads the label.
        if (checklistNorbenixOnly) {
            if (selectedChecklistNorbenixOnlyChecklistName != null) {
                if (checklistId != null) {
                    Checklist c = new RegistryDatabase(context).getChecklistConfig(checklistId, projectId);
                    if (filterLabel.length() > 0) {
                        filterLabel = (c.getShortName() + " / " + filterLabel);
                    } else {
                        filterLabel += c.getShortName();
                    }
                }
            }
            else {
                if (filterLabel.length() > 0) {
                    filterLabel = ("Checklist Norbenix" + " / " + filterLabel);
                }
                else {
                    filterLabel += "Checklist Norbenix";
                }
            }
        }

        if (filterLabel.length() == 0) {
            filterLabel = "Filter";
        }

        return filterLabel;

    }

    /**
     * Writes defaults through a new SessionPreferences: selections to null, flags to false, stored
     * ids to -1 and the day window to -20 and 20, so a summary built from these settings shows no
     * originator, category, status or date parts.
     */
    public static void resetFilters(Context context) {
        SessionPreferences settings = new SessionPreferences(context);
        settings.setSelectedOriginator(null);
        settings.setSelectedSubcontractor(null);
        settings.setSelectedCategory(null);
        settings.setIsClientItems(false);
        settings.setSelectedCategory2(null);
        settings.setChecklistNorbenixOnly(false);
        settings.setSelectedChecklistNorbenixOnlyChecklistName(null);
        settings.setChecklistNorbenixOnlyChecklistId(-1L);
        settings.setMyItemsOnly(false);
        settings.setReadyToComplete(false);
        settings.setSelectedChecklistHoldPoint(null);
        settings.setSelectedChecklistHoldPointId(-1L);
        settings.setSelectedStatus(null);// Default view
        settings.setMinDays(-20);
        settings.setMaxDays(20);
        settings.setSelectedNcrStatus(null);
    }

}
