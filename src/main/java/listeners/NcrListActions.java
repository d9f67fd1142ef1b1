/*
 * The NCR cache lives on the host. getCachedNcrs and setCachedNcrs let the list reuse NCRs that
 * are already loaded instead of keeping its own copy.
 */
package listeners;

import java.util.List;

import app.ncr2.Ncr;
import model2.SnagLocation;

/**
 * The host of the NCR list: the category (register) listed, the location it is filtered to, a
 * cache of the loaded NCRs, and opening one.
 */
public interface NcrListActions {

    String getCategoryName();

    SnagLocation getSnagLocation();

    List<Ncr> getCachedNcrs();

    void setCachedNcrs(List<Ncr> ncrs);

    void onItemClick(Ncr ncr);
}
