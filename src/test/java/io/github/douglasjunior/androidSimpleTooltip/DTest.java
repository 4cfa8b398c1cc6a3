package io.github.douglasjunior.androidSimpleTooltip;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The tooltip's gravity rule: the side of the bubble that faces the anchor (0 left, 1 top, 2 right, 3 bottom). */
@RunWith(RobolectricTestRunner.class)
public class DTest {

    @Test
    public void gravityMapsToTheSideFacingTheAnchor() {
        assertEquals(2, d.a(Gravity.START));
        assertEquals(0, d.a(Gravity.END));
        assertEquals(3, d.a(Gravity.TOP));
        assertEquals(1, d.a(Gravity.BOTTOM));
        assertEquals(1, d.a(Gravity.CENTER));
        for (int gravity : new int[]{Gravity.LEFT, Gravity.TOP | Gravity.START}) {
            try {
                d.a(gravity);
                fail("gravity " + gravity);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
