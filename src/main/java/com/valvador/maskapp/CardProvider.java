/*
 * Supplies the cards, their count and the base elevation that CardScaleTransformer animates during
 * paging.
 */
package com.valvador.maskapp;

import android.support.v7.widget.CardView;

public interface CardProvider {
    int getCount();
    CardView getCardView(int position);
    float getBaseElevation();
}
