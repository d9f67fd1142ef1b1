package model2;

/**
 * The different types of documents.
 */
public enum DocumentType {
    /**
     * A plan document; the other value is a registry document.
     */
    PLAN,
    REGISTRY
}
