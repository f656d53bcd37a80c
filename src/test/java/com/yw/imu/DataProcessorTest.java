/*
 * Checks that both data processors apply their variance threshold the same way on the same signal.
 * Twenty alternating readings fill each window, the default threshold calls the result moving, and
 * raising the threshold just above the variance calls it static.
 */
package com.yw.imu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProcessorTest {
    @Test
    public void alternatingTenthIsMovingOnlyAtTheDefaultThreshold() {
        // The comments' example: ±0.1 gives a variance of 0.2/19, about 0.0105.
        AccelerateDataProcessor accelerate = new AccelerateDataProcessor();
        FusionDataProcessor fusion = new FusionDataProcessor();
        for (int i = 0; i < 20; i++) {
            double value = i % 2 == 0 ? 0.1 : -0.1;
            accelerate.addAccelerationData(value, 0, 0);
            // The signal goes on x for one processor and on y for the other, both held at zero
            // elsewhere.
            fusion.addAccelerationData(0, value, 0);
        }
        // Twenty readings are enough to fill both windows.
        assertTrue(accelerate.isFullWindow() && fusion.isFullWindow());
        assertFalse(accelerate.isVehicleStatic());
        assertFalse(fusion.isVehicleStatic());
        // 0.011 is just above the variance of about 0.0105, so both now read static.
        accelerate.setVarianceThreshold(0.011);
        fusion.setVarianceThreshold(0.011);
        assertTrue(accelerate.isVehicleStatic());
        assertTrue(fusion.isVehicleStatic());
    }
}
