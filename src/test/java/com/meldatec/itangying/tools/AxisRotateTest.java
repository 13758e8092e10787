/*
 * Checks AxisRotate.getAngle against tilt, a copy of its formula, for all-zero input, the first
 * reading, and when a new reading replaces the kept angle.
 */
package com.meldatec.itangying.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AxisRotateTest {

    /** Upright tilt of y against z, as getAngle turns it into degrees, less the -90 offset. */
    private static double tilt(int y, int z) {
        // At y = z = 0 this gives NaN; z = 0 alone gives plus or minus 90 before the offset.
        return Math.toDegrees(Math.atan(y / (double) z)) - 90;
    }

    @Test
    public void angleRules() {
        // All zeros give NaN inside, returned as 0 plus the -90 offset.
        assertEquals(-90, new AxisRotate(null).getAngle(0, 0, 0), 0);

        AxisRotate axis = new AxisRotate(null);
        // atan(1000/1000) is 45 degrees, or -45 with the offset, and 45 becomes the kept angle.
        assertEquals(-45, axis.getAngle(0, 1000, 1000), 1e-9);
        // 47.5 degrees is inside the 3-degree dead band around the kept 45.
        assertEquals(-45, axis.getAngle(0, 1091, 1000), 1e-9);
        // 48.5 degrees is 3.5 from the kept 45, though only 1 from the last input.
        assertEquals(tilt(1130, 1000), axis.getAngle(0, 1130, 1000), 1e-9);
        // An x tilt of 71.6 degrees keeps the last angle.
        assertEquals(tilt(1130, 1000), axis.getAngle(3000, 0, 1000), 1e-9);
    }
}
