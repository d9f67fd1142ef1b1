package app.phenotype;

/**
 * Declares no members; it is final and visible only inside this package.
 */
final class PhenotypeHelper {
}
