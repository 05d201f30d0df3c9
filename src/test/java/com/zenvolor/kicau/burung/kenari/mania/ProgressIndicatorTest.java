/*
 * Checks that ProgressIndicator calls its blink callback on a main-looper timer between start and
 * stop, counting the calls in the blinks field.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressIndicatorTest {
    private int blinks;

    @Test
    public void runsTheBlinkOnATimerBetweenStartAndStop() {
        ProgressIndicator indicator = new ProgressIndicator(new Runnable() {
            @Override
            public void run() {
                blinks++;
            }
        });
        indicator.start();
        // A second start must not add a second timer. Over 2000 ms of idling the count is exactly
        // 4, and after stop a further 2000 ms adds nothing.
        indicator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(4, blinks);

        indicator.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(4, blinks);
    }
}
