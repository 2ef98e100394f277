/*
 * Checks Flyme's draw-over-apps permission with the shared check, and asks for it by opening
 * Meizu's app security screen for this package.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;

public class FlymePermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }

    /** Opens Flyme's screen for drawing over other apps. */
    public static void requestPermission(Context context) {
        // If that screen does not resolve, OverlayPermission.open shows the app's details settings
        // instead.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        OverlayPermission.open(context, intent);
    }
}
