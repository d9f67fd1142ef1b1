package app.listeners;

import java.util.List;
import java.util.Map;

import model2.Snag;

/**
 * The host of the GPS snag map and list ("SnagActions"): the norbenix shown, their counts, and
 * opening or selecting one.
 */
public interface ImageSetListener {
    void onSnagSelected(Snag snag);

    void openSnag(Snag snag);

    void setTitle(String title);

    void showSnagList(List<Snag> all);

    List<Snag> getNorbenixList();

    /**
     * Maps each id to the number of norbenix it has, and a key with no norbenix may be absent from the
     * map.
     */
    Map<Long, Integer> getSettings();

    Map<Long, Integer> getDocuments();
}
