/*
 * Checks under Robolectric that element 0 of PrefsHelper.checkDailyState's result is true only on
 * a day's first call, then moves the simulated clock a full day ahead and expects the same pattern
 * again.
 */
package m.xz.universal.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "m.xz.universal.util")
public class PrefsHelperTest {
    @Test
    public void dailyStateIsTrueOnlyOnADaysFirstCall() {
        assertTrue(PrefsHelper.checkDailyState(RuntimeEnvironment.getApplication())[0]);
        assertFalse(PrefsHelper.checkDailyState(RuntimeEnvironment.getApplication())[0]);
        // Under Robolectric this advances the simulated clock by a day instead of blocking, so the
        // test finishes at once.
        SystemClock.sleep(TimeUnit.DAYS.toMillis(1));
        assertTrue(PrefsHelper.checkDailyState(RuntimeEnvironment.getApplication())[0]);
        assertFalse(PrefsHelper.checkDailyState(RuntimeEnvironment.getApplication())[0]);
    }
}
