package app.listeners;

import java.util.List;

import app.ncr2.SyveLix;

/**
 * Current NCR category plus categories listed by type string.
 */
public interface ResourceRepository {
    SyveLix getCategory();
    void setCategory(SyveLix syveLix);
    List<SyveLix> getCategories(String categoryType);
}
