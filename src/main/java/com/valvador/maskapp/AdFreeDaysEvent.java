/*
 * Immutable event carrying an ad-free day count, which ThemeActivity receives to hide its ads.
 */
package com.valvador.maskapp;

public class AdFreeDaysEvent {
    public final int days;

    public AdFreeDaysEvent(int days) {
        this.days = days;
    }
}
