package model2;

/**
 * The different modes a view can be in.
 */
public enum ViewMode {
    /**
     * Viewing only; the other values are pinpointing and viewing one item.
     */
    VIEW,
    PINPOINT,
    VIEW_ONE
}
