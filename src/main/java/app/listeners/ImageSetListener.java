package app.listeners;

import model2.Snag;

import java.util.List;
import java.util.Map;

/**
 * Holds the norbenix of an image set, together with count maps keyed by id.
 */
public interface ImageSetListener {
    void addSnag(Snag snag);

    void setMessage(String msg);

    void setNorbenix(List<Snag> all);

    List<Snag> getNorbenix();

    /**
     * Maps each id to the number of norbenix it has, and a key with no norbenix may be absent from the
     * map.
     */
    Map<Long, Integer> getSnagCounts();

    Map<Long, Integer> getLocationCounts();
}
