/*
 * Scales and lifts the two cards that straddle a ViewPager drag, so the card nearer the center
 * looks raised. The constructor registers this as a page-change listener, and all work happens in
 * onPageScrolled; transformPage does nothing. Cards and the base elevation come from a
 * CardProvider, whose getCardView may return null for pages not currently built. lastOffset is the
 * only state kept between scroll callbacks.
 */
package com.valvador.maskapp;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

public class CardScaleTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer  {
    private ViewPager viewPager;
    private float lastOffset;
    private boolean scaleEnabled;
    private CardProvider cardProvider;

    public CardScaleTransformer(ViewPager vp, CardProvider adapter) {
        this.viewPager = vp;
        vp.addOnPageChangeListener(this);
        cardProvider = adapter;
    }
    @Override
    public void transformPage(View view, float position) {}
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float realOffset;
        int nextPosition;
        float baseElevation = cardProvider.getBaseElevation();
        // The two branches only swap names: either way page position gets 1 + 0.1 × (1 − offset)
        // and page position + 1 gets 1 + 0.1 × offset. For position 2 and offset 0.25, card 2
        // scales to 1.075 with elevation 6.25 × base, and card 3 scales to 1.025 with 2.75 × base.
        if (lastOffset > positionOffset) {
            nextPosition = position + 1;
            realOffset = 1f - positionOffset;
        } else {
            nextPosition = position;
            position++;
            realOffset = positionOffset;
        }
        // Checked after the else branch increments position, so on the last page (position + 1
        // equals getCount()) nothing changes.
        if (position > cardProvider.getCount() - 1 || nextPosition > cardProvider.getCount() - 1) {
            return;
        }
        CardView currentCard = cardProvider.getCardView(nextPosition);
        if (currentCard != null) {
            if (scaleEnabled) {
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }
            // Elevation runs from base to 8 × base, the maximum ThemeAdapter sets on each card.
            currentCard.setCardElevation((baseElevation + baseElevation * 7 * (1 - realOffset)));
        }
        CardView nextCard = cardProvider.getCardView(position);
        if (nextCard != null) {
            if (scaleEnabled) {
                nextCard.setScaleX((float) (1 + 0.1 * (realOffset)));
                nextCard.setScaleY((float) (1 + 0.1 * (realOffset)));
            }
            nextCard.setCardElevation((baseElevation + baseElevation * 7 * (realOffset)));
        }
        lastOffset = positionOffset;
    }
    @Override
    public void onPageScrollStateChanged(int state) {}
    /**
     * Only a real change animates the current page's card, either to 1.1 (the scale a settled card
     * reaches in onPageScrolled) or back to 1. Passing the same value twice only stores it.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        if (this.scaleEnabled && !scaleEnabled) {
            CardView currentCard = cardProvider.getCardView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1);
                currentCard.animate().scaleX(1);
            }
        } else if (!this.scaleEnabled && scaleEnabled) {
            CardView currentCard = cardProvider.getCardView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);
            }
        }
        this.scaleEnabled = scaleEnabled;
    }
    @Override
    public void onPageSelected(int position) {}
}
