/*
 * Callbacks fired when a SnowFallHandler starts or stops its snowfall.
 */
package com.valvador.maskapp;

public interface SnowFallListener {
    void onSnowFallStarted(SnowFallHandler snowFallHandler);
    void onSnowFallStopped(SnowFallHandler snowFallHandler);
}
