/*
 * A dot that cross-fades between two stacked child views, inflated from the dot_view layout, to
 * show a selected or unselected state. setSelected acts only when the state changes. It snaps both
 * alphas to the start of the fade, then runs a 300 ms alpha animation on each child in opposite
 * directions.
 */
package com.nightonke.blurlockview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class DotView extends FrameLayout {

    private View selectedView, unselectedView;
    private boolean selected = false;
    private ObjectAnimator selectedAnimator;
    private ObjectAnimator unselectedAnimator;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dot_view, this, true);

        this.selectedView = findViewById(R.id.selected);
        this.unselectedView = findViewById(R.id.unselected);
        reset();

    }

    /**
     * Shows the unselected look by alpha alone, without starting or cancelling any animator.
     */
    public void reset() {
        selectedView.setAlpha(0f);
        unselectedView.setAlpha(1f);
    }

    @Override
    public void setSelected(boolean selected) {
        // The XOR is true only when the new state differs, so repeated calls with the same value
        // leave a running fade alone.
        if (this.selected ^ selected) {
            this.selected = selected;
            if (this.selected) {
                // Setting the start alpha first means a toggle in the middle of a fade restarts
                // from a full state rather than from the partial alpha.
                selectedView.setAlpha(0f);
                unselectedView.setAlpha(1f);

                // Cancelling the previous pair stops an older fade from writing alpha over the new
                // one.
                if (selectedAnimator != null)
                    selectedAnimator.cancel();
                if (unselectedAnimator != null)
                    unselectedAnimator.cancel();
                selectedAnimator = ObjectAnimator.ofFloat(selectedView, "alpha", 0f, 1f);
                selectedAnimator.setDuration(300);
                selectedAnimator.start();
                unselectedAnimator = ObjectAnimator.ofFloat(unselectedView, "alpha", 1f, 0f);
                unselectedAnimator.setDuration(300);
                unselectedAnimator.start();
            }
            else {
                selectedView.setAlpha(1f);
                unselectedView.setAlpha(0f);

                if (selectedAnimator != null)
                    selectedAnimator.cancel();
                if (unselectedAnimator != null)
                    unselectedAnimator.cancel();
                selectedAnimator = ObjectAnimator.ofFloat(selectedView, "alpha", 1f, 0f);
                selectedAnimator.setDuration(300);
                selectedAnimator.start();
                unselectedAnimator = ObjectAnimator.ofFloat(unselectedView, "alpha", 0f, 1f);
                unselectedAnimator.setDuration(300);
                unselectedAnimator.start();
            }
        }
    }

}
