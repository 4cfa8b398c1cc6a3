package com.valvador.maskapp;

/**
 * Carries the subscription state. True hides the ads in MainScreenActivity.
 */
public class SubscribedEvent {
    public final boolean subscribed;

    public SubscribedEvent(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
