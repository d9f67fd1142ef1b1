package model2;

/**
 * Tag filtering options for plan-based workflows.
 */
public enum TagDisplayMode {
    /** Show only open tags. */
    SHOW_OPEN_TAGS,
    /** Show only completed tags. */
    SHOW_COMPLETED_TAGS,
    /** Show all tags. */
    SHOW_ALL_TAGS,
    /** Hide all tags. */
    HIDE_ALL_TAGS,
    /**
     * Has no comment of its own; its meaning rests on the code that switches on it.
     */
    PINPOINT,
}
