package app.listeners;

import java.util.List;

import app.ncr2.NcrComment;

/**
 * Lists NCR comments and shows a chosen one.
 */
public interface AssetView {
    void showComment(NcrComment comment);
    List<NcrComment> getComments();
}
