/*
 * Robolectric tests of the VIP offer on the settings screen and the ads that go with it. The offer
 * is expected on the first opening of settings, with a fallback price and one ad shown. It is
 * expected not to return after it is closed, or after never-show is ticked, even a day later. A
 * VIP user never sees it, and also gets no splash ad and an empty ad view.
 */
package m.xz.evrenor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.evrenor.R;
import m.xz.evrenor.activity.ParamSettActivity;
import m.xz.evrenor.activity.SplashActivity;
import m.xz.universal.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "m.xz.universal.util")
public class VipDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the settings activity from the latest openSettings call so tests can check its ad view
     * afterwards.
     */
    private ParamSettActivity settings;

    /** Opens the settings screen and returns the VIP offer it shows, or null. */
    private VipDialogFragment openSettings() {
        settings = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
        // Idles so the offer dialog posted during setup is added before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VipDialogFragment) {
                return (VipDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void offeredOnceADayAtTheFallbackPriceAndBuyingNeedsTheStore() {
        VipDialogFragment offer = openSettings();
        // With no store prices, the subtitle is expected to show the fallback price and the ad
        // view to hold one child.
        assertEquals("US$3.9 / half a year", ((TextView) offer.getView().findViewById(R.id.subTitleTv)).getText().toString());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.adView)).getChildCount());

        // Buying is expected to toast the VIP error and leave the VIP state false.
        offer.getView().findViewById(R.id.privacy_agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_vip_error), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.isVipState(app));

        // A tap on the close word, sent to the dialog's window where the word stands.
        TextView word = offer.getView().findViewById(R.id.close_word);
        assertTrue(word.isShown() && word.getWidth() > 0 && "Close".contentEquals(word.getText()));
        int[] at = new int[2];
        // getLocationInWindow gives the word's top-left corner in the dialog window, so adding
        // half its width and height aims the down and the up at its centre. Dispatching from the
        // root view routes both through the window as a real tap would be.
        word.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            word.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isAdded());
        // Opening settings again the same day is expected to show no offer.
        assertNull(openSettings());
    }

    @Test
    public void neverShowIsHonouredTheNextDay() {
        // Ticking never-show and moving the clock one day forward must still leave the offer out.
        openSettings().getView().findViewById(R.id.privacy_agree_check).performClick();
        SystemClock.sleep(TimeUnit.DAYS.toMillis(1));
        assertNull(openSettings());
    }

    @Test
    public void vipGetsNoAdsAndNoOffer() {
        PrefsHelper.saveVipState(app, true);
        // A VIP user's splash is expected to count no ad after six simulated seconds.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, app.getSharedPreferences("evrenor_prefs", Context.MODE_PRIVATE).getInt("ad_count", 0));

        assertNull(openSettings());
        // Settings is also expected to show no offer and leave the ad view empty.
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.adView)).getChildCount());
    }
}
