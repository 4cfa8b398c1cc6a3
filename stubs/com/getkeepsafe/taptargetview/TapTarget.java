// Stand-in for TapTarget: which view a tap-target overlay rings, with its texts and look.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {

    final View view;
    final CharSequence title;
    final CharSequence description;
    int color = 0xFFFFFFFF;
    boolean cancelable = true;
    boolean textShadow = true;
    boolean tintTarget = true;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    /** Colour of the ring and the texts. */
    public TapTarget targetCircleColor(int color) {
        this.color = color;
        return this;
    }

    /** Whether a tap outside the target cancels the overlay. */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether the texts cast a shadow. */
    public TapTarget textShadow(boolean textShadow) {
        this.textShadow = textShadow;
        return this;
    }

    /** Whether the inside of the ring is tinted; if not, the target shows through undimmed. */
    public TapTarget tintTarget(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }
}
