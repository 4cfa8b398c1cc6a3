/*
 * Pins tooltipGravityToArrowDirection: START, END, TOP, BOTTOM and CENTER map to the sides listed
 * in the class comment, and any other value must throw IllegalArgumentException.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The tooltip's gravity rule: the side of the bubble that faces the anchor (0 left, 1 top, 2 right, 3 bottom). */
@RunWith(RobolectricTestRunner.class)
public class SimpleTooltipUtilsTest {

    @Test
    public void gravityMapsToTheSideFacingTheAnchor() {
        assertEquals(2, SimpleTooltipUtils.tooltipGravityToArrowDirection(Gravity.START));
        assertEquals(0, SimpleTooltipUtils.tooltipGravityToArrowDirection(Gravity.END));
        assertEquals(3, SimpleTooltipUtils.tooltipGravityToArrowDirection(Gravity.TOP));
        assertEquals(1, SimpleTooltipUtils.tooltipGravityToArrowDirection(Gravity.BOTTOM));
        assertEquals(1, SimpleTooltipUtils.tooltipGravityToArrowDirection(Gravity.CENTER));
        // Gravity.LEFT is rejected although START is accepted, because START also carries the
        // relative-direction bit and so is a different int; combined gravities are rejected as
        // well.
        for (int gravity : new int[]{Gravity.LEFT, Gravity.TOP | Gravity.START}) {
            try {
                SimpleTooltipUtils.tooltipGravityToArrowDirection(gravity);
                fail("gravity " + gravity);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
