/*
 * Checks the draw-over-apps permission on Samsung with the shared check, and asks for it through
 * the standard overlay settings for this package.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SamsungPermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }

    /** Opens Samsung's screen for drawing over other apps. */
    public static void requestPermission(Context context) {
        // The data URI narrows the overlay settings screen to this app.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + context.getPackageName()));
        OverlayPermission.open(context, intent);
    }
}
