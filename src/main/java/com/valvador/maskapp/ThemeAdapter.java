/*
 * Builds one CardView page per theme image for a ViewPager and serves as the CardProvider behind
 * CardScaleTransformer. cardViews keeps one slot per theme, filled in instantiateItem and reset to
 * null in destroyItem, so getCardView returns null for any page not currently built. The base
 * elevation is taken from the first card inflated.
 */
package com.valvador.maskapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends PagerAdapter implements CardProvider{

    private List<CardView> cardViews;
    private List<Integer> themeIds;
    private float elevation;
    private Context context;
    int selectedIndex=-1;

    public ThemeAdapter(Context context,ArrayList<Integer> themeIds,int selectedIndex) {
        this.themeIds = themeIds;
        // Pre-filled with nulls so that set(position) works for any index; on an empty list, set
        // would throw IndexOutOfBoundsException.
        cardViews = new ArrayList(themeIds.size());
        for(int i=0; i<themeIds.size();i++){
            cardViews.add(null);
        }
        this.context=context;
        this.selectedIndex=selectedIndex;
    }

    private void loadImage(int position, View view) {
        ImageView imgView = (ImageView) view.findViewById(R.id.themeImage);
        Picasso.with(context)
                .load(themeIds.get(position))
                .fit()
                .into(imgView);
    }

    @Override
    public int getCount() {
        return themeIds.size();
    }

    @Override
    public CardView getCardView(int position) {
        return cardViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter, container, false);
        container.addView(view);
        loadImage(position, view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Captured once from the layout. The max elevation of 8 × base leaves room for the base +
        // 7 × base that the transformer applies to a centered card.
        if (elevation == 0) {
            elevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(8 * elevation);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cardViews.set(position, null);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public float getBaseElevation() {
        return elevation;
    }
}
