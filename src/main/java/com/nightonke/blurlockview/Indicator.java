/*
 * A horizontal row of DotView dots, one per password character, rebuilt by setPasswordLength.
 */
package com.nightonke.blurlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Indicator extends LinearLayout {

    private DotView dots[];
    private int selectedIndex = 0;

    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasswordLength(int length) {
        // Clears earlier dots so a second call replaces the row. A length of 0 leaves the row
        // empty, and a negative length throws NegativeArraySizeException when the array is made.
        this.removeAllViews();
        dots = new DotView[length];
        for (int i = 0; i< length; ++i) {
            DotView dotView = new DotView(this.getContext());
            dotView.setBackgroundResource(R.drawable.indicator_background);
            // LayoutParams sizes are in pixels, so each dot is 30 by 30 px with 20 px side and 10
            // px top and bottom margins.
            LinearLayout.LayoutParams dotViewLayoutParams = new LayoutParams(30, 30);
            dotViewLayoutParams.setMargins(20, 10, 20, 10);
            this.addView(dotView, dotViewLayoutParams);

            dots[i] = dotView;
        }
    }
}
