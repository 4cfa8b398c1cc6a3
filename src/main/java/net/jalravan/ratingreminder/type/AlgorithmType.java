package net.jalravan.ratingreminder.type;

/**
 * When the rating dialog is asked for; see the classes in the algorithm package.
 */
public enum AlgorithmType {
    NO_GAP_ALGO,
    REGULAR_ALGO,
    DOUBLE_GAP_ALGO
}
