/*
 * Checks that ClickListenerWrapper passes a tap on only when MIN_CLICK_INTERVAL_MS has passed
 * since the last tap it let through, using Robolectric's clock to step time exactly.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickListenerWrapperTest {

    @Test
    public void tapsWithinTheWindowOfTheLastPassedTapAreDropped() {
        // A one-element array so the lambda can count taps.
        int[] taps = {0};
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new ClickListenerWrapper(v -> taps[0]++));

        button.performClick();
        button.performClick();
        assertEquals(1, taps[0]);

        // A dropped tap does not restart the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickListenerWrapper.MIN_CLICK_INTERVAL_MS - 1));
        button.performClick();
        assertEquals(1, taps[0]);
        // With interval N, the dropped tap came at N-1 ms; one more ms makes exactly N since the
        // first passed tap, so this tap passes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        button.performClick();
        assertEquals(2, taps[0]);
    }
}
