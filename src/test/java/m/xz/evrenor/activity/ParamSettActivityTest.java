/*
 * Robolectric tests of the settings screen. It shows the languages saved through PrefsHelper and a
 * preview in the native language, resizes the preview from the seek bar, and opens the two
 * language screens. It finishes only on a second back press within two seconds.
 */
package m.xz.evrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.evrenor.R;
import m.xz.evrenor.language.OCRLanguage1Activity;
import m.xz.universal.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ParamSettActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheSavedLanguagesAndOpensTheirScreens() {
        // The prefs are written before the activity is built, so they are in place when its views
        // are filled.
        PrefsHelper.saveVideoLanguage(app, "English");
        PrefsHelper.saveNativeLanguage(app, "français");
        PrefsHelper.saveNativeLanCode(app, "fr");
        ParamSettActivity activity = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
        assertEquals("English", ((TextView) activity.findViewById(R.id.ocr_language_text)).getText().toString());
        assertEquals("français", ((TextView) activity.findViewById(R.id.trans_language_text)).getText().toString());
        TextView preview = activity.findViewById(R.id.preview_text);
        // With native code "fr" saved, the preview is expected in French.
        assertEquals("Voici l'aspect du sous-titre traduit.", preview.getText().toString());

        ((SeekBar) activity.findViewById(R.id.text_size_seekbar)).setProgress(20);
        // A seek bar progress of 20 is expected to give a text size of 30 px.
        assertEquals(30f, preview.getTextSize(), 0.01f);

        // Each click starts an activity, and getNextStartedActivity takes it off the queue, so the
        // second check sees only the second start.
        activity.findViewById(R.id.ocr_layout).performClick();
        assertEquals(OCRLanguage1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.trans_layout).performClick();
        assertEquals(TranslateLanguage1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        ParamSettActivity activity = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Idling the main looper lets the posted toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Robolectric's SystemClock.sleep moves the fake clock forward without waiting. 2500 ms is
        // past the two-second window, so the next press counts as a first press again and must not
        // finish.
        SystemClock.sleep(2500);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // 1000 ms later the press falls inside the window opened by the press before, so this one
        // finishes.
        SystemClock.sleep(1000);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
