/*
 * Builds an Indicator with no activity around it and checks that its child count follows the
 * password length and that a dot's two layers swap opacity when it is selected.
 */
package com.nightonke.blurlockview;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Indicator shows one dot per password character, and a dot cross-fades when selected. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    private static String alphas(DotView dot) {
        // Idles 400 ms of looper time first so the cross-fade has finished; reading the alphas
        // mid-animation would give in-between values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View selected = dot.findViewById(R.id.selected);
        View unselected = dot.findViewById(R.id.unselected);
        return selected.getAlpha() + "/" + unselected.getAlpha();
    }

    @Test
    public void dotsFollowThePasswordLengthAndCrossFade() {
        Indicator indicator = new Indicator(RuntimeEnvironment.getApplication());
        indicator.setPasswordLength(4);
        assertEquals(4, indicator.getChildCount());
        indicator.setPasswordLength(2);
        assertEquals(2, indicator.getChildCount());

        // Index 1 is the last dot left after shrinking from four to two.
        DotView dot = (DotView) indicator.getChildAt(1);
        assertEquals("0.0/1.0", alphas(dot));
        dot.setSelected(true);
        assertEquals("1.0/0.0", alphas(dot));
        dot.setSelected(false);
        assertEquals("0.0/1.0", alphas(dot));
    }
}
