package model2;

/**
 * High-level flows used across the app.
 */
public enum WorkflowState {

    /**
     * The states up to TO_SIGNOFF have no comments; the feature entries below do.
     */
    ADD,

    AWAITING_FIX,

    TO_CLOSE,

    IN_PROGRESS,

    TO_SIGNOFF,

    /**
     * Checklists feature
     */
    CHECKLIST,

    /**
     * Non Conformance Report feature
     */
    NCR,

    /**
     * Registry feature
     */
    REGISTRY
}
