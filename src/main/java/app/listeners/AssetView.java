/*
 * Supplies the NcrComment list to show and receives the chosen one.
 */
package app.listeners;

import app.ncr2.NcrComment;
import java.util.List;

public interface AssetView {
    List<NcrComment> getComments();

    void onCommentSelected(NcrComment comment);
}
