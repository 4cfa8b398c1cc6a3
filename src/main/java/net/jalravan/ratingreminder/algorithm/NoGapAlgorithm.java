/*
 * Always answers yes, so the prompt appears on every check.
 */
package net.jalravan.ratingreminder.algorithm;

public class NoGapAlgorithm implements Algorithm {
    @Override
    public boolean shouldAsk() {
        return true;
    }
}
