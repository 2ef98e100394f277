/*
 * Robolectric tests of PermissionUtil's overlay permission check and request, and of the settings
 * Start button that asks for that permission through a dialog. The check follows
 * Settings.canDrawOverlays. On a stock phone the request opens the system overlay settings. On the
 * manufacturer the test sets, it opens a permission editor activity when the package manager
 * resolves one, and otherwise the app details screen.
 */
package m.xz.evrenor.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import app.evrenor.ExchangeIntegralDialog;
import app.evrenor.R;
import m.xz.evrenor.activity.ParamSettActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stockPhoneFollowsTheSystemAndOpensOverlaySettings() {
        // The check is expected to report whatever the settings shadow is set to.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionUtil.hasOverlayPermission(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtil.hasOverlayPermission(app));

        // The request is made from the application context, so the started intent is read from the
        // application's shadow; its data is the package URI of app.evrenor.
        PermissionUtil.requestPermission(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:app.evrenor", intent.getDataString());
    }

    @Test
    public void miuiPhoneOpensMiuiScreenOrAppDetails() {
        // With this manufacturer the check is still expected to follow canDrawOverlays.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtil.hasOverlayPermission(app));

        // No activity resolves the editor intent yet, so the request falls back to the app details
        // screen.
        PermissionUtil.requestPermission(app);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:app.evrenor", details.getDataString());

        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.packageName = "com.miui.securitycenter";
        editor.activityInfo.name = "com.miui.permcenter.permissions.PermissionsEditorActivity";
        // Registers an activity for the editor intent with its explicit package and class, so the
        // next request can resolve it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName(editor.activityInfo.packageName,
                        editor.activityInfo.name), editor);
        PermissionUtil.requestPermission(app);
        Intent miui = shadowOf(app).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        // The editor intent carries the package name in "extra_pkgname".
        assertEquals("app.evrenor", miui.getStringExtra("extra_pkgname"));
    }

    @Test
    public void startWithoutPermissionAsksThroughTheDialog() {
        // Without overlay permission, Start is expected to show the dialog instead of opening
        // anything.
        ShadowSettings.setCanDrawOverlays(false);
        ParamSettActivity activity = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
        activity.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExchangeIntegralDialog dialog = null;
        // Keeps the last ExchangeIntegralDialog among the activity's fragments; if there is none,
        // the next check throws a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExchangeIntegralDialog) {
                dialog = (ExchangeIntegralDialog) fragment;
            }
        }
        assertTrue(dialog.getDialog().isShowing());
        // Nothing is started for a result while the dialog waits.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // Confirming in the dialog is expected to remove it and open the overlay settings screen.
        dialog.getView().findViewById(R.id.grant_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
