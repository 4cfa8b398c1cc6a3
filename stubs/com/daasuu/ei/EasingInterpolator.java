// Stand-in for EasingInterpolator: a TimeInterpolator following the named easing curve.
package com.daasuu.ei;

import android.animation.TimeInterpolator;

public class EasingInterpolator implements TimeInterpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case ELASTIC_IN_OUT:
            default:
                return elasticInOut(t);
        }
    }

    /** Swings about the start, crosses over at the half, then swings about the end and settles on it. */
    private static float elasticInOut(float t) {
        if (t <= 0f || t >= 1f) {
            return t <= 0f ? 0f : 1f;
        }
        double period = 2 * Math.PI / 4.5;
        double wave = Math.sin((20 * t - 11.125) * period);
        if (t < 0.5f) {
            return (float) (-Math.pow(2, 20 * t - 10) * wave / 2);
        }
        return (float) (Math.pow(2, -20 * t + 10) * wave / 2 + 1);
    }
}
