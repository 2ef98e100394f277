/*
 * Robolectric tests of where the splash screen leads. With no saved language codes it counts one
 * ad and opens the OCR language screen; with both codes saved it opens settings.
 */
package m.xz.evrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import m.xz.evrenor.language.OCRLanguage1Activity;
import m.xz.universal.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Idles the main looper for six simulated seconds so any delayed navigation has run, then
     * returns the intent the splash started.
     */
    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsTheAdThenOpensOcrLanguageScreen() {
        assertEquals(OCRLanguage1Activity.class.getName(), startSplash().getComponent().getClassName());
        // A fresh install is expected to store an ad count of 1 under "ad_count" in the app's
        // private prefs file.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("evrenor_prefs", Context.MODE_PRIVATE).getInt("ad_count", 0));
    }

    @Test
    public void savedLanguagesOpenSettings() {
        // Both codes are saved before the splash starts.
        PrefsHelper.saveVideoLanCode(RuntimeEnvironment.getApplication(), "en");
        PrefsHelper.saveNativeLanCode(RuntimeEnvironment.getApplication(), "fr");
        assertEquals(ParamSettActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
