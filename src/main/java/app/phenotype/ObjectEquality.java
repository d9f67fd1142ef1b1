package app.phenotype;

/**
 * Two nulls or the same reference are equal; otherwise one.equals(another) decides.
 */
public final class ObjectEquality {
    static boolean equal(Object one, Object another) {
        return one == another || (one != null && one.equals(another));
    }
}
