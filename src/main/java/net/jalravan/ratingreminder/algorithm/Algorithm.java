/*
 * Decides whether the rating prompt should be shown on this check.
 */
package net.jalravan.ratingreminder.algorithm;

public interface Algorithm {
    public abstract boolean shouldAsk();
}
