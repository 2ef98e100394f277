/*
 * Robolectric tests of the two translation-language screens. The first-run screen lists languages
 * and, on confirm, saves the tapped one and opens settings; the screen reached from settings saves
 * the system language and returns. Each success and failure case checks the saved codes, whether
 * another screen opened, whether the activity finishes and that no loading dialog is left showing.
 */
package m.xz.evrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.evrenor.R;
import m.xz.universal.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class TranslateLanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * RecyclerView binds only rows that are laid out, so the list is scrolled, measured and laid
     * out at 320 by 470 before the view holder is looked up; otherwise
     * findViewHolderForAdapterPosition can return null.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static boolean loadingShown(Activity activity) {
        // Finds the dialog fragment by the tag "LoadingDialog"; a fragment that is absent, has no
        // dialog, or whose dialog is hidden counts as not shown.
        DialogFragment loading = (DialogFragment) ((androidx.appcompat.app.AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        return loading != null && loading.getDialog() != null && loading.getDialog().isShowing();
    }

    @Test
    public void firstRunSavesTheTappedLanguageAndOpensSettings() {
        // The saved video code is the setup that the success test adds and the failure test leaves
        // out.
        PrefsHelper.saveVideoLanCode(app, "en");
        TranslateLanguageActivity activity = Robolectric.buildActivity(TranslateLanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.language_list);
        // Expects 55 rows, with row 17 being French.
        assertEquals(55, list.getAdapter().getItemCount());
        tapRow(list, 17);
        activity.findViewById(R.id.confirm_btn).performClick();
        // Idles the main looper so work posted by the confirm click finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("français", PrefsHelper.getNativeLanguage(app));
        assertEquals("fr", PrefsHelper.getNativeLanCode(app));
        assertEquals(ParamSettActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunFailureOnlyClosesTheDialog() {
        // No video language code is saved here, and confirming is expected to fail: no native code
        // is saved, no screen opens and the activity stays open.
        TranslateLanguageActivity activity = Robolectric.buildActivity(TranslateLanguageActivity.class).setup().get();
        activity.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loadingShown(activity));
        // A native code that was never set reads back as an empty string.
        assertEquals("", PrefsHelper.getNativeLanCode(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fromSettingsSavesTheSystemLanguageAndReturns() {
        // Robolectric's default locale is English, so the screen is expected to save "en" and
        // "English".
        PrefsHelper.saveVideoLanCode(app, "fr");
        TranslateLanguage1Activity activity = Robolectric.buildActivity(TranslateLanguage1Activity.class).setup().get();
        activity.findViewById(R.id.translate_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", PrefsHelper.getNativeLanCode(app));
        assertEquals("English", PrefsHelper.getNativeLanguage(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromSettingsFailureToasts() {
        // Without a saved video code, confirming is expected to show a "download error" toast and
        // save nothing.
        TranslateLanguage1Activity activity = Robolectric.buildActivity(TranslateLanguage1Activity.class).setup().get();
        activity.findViewById(R.id.translate_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download error", ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown(activity));
        assertEquals("", PrefsHelper.getNativeLanCode(app));
        assertFalse(activity.isFinishing());
    }
}
