/*
 * Checks Vivo's draw-over-apps permission with the shared check, and asks for it by opening the
 * iQOO secure app's floating window manager for this package.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;

public class VivoPermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }

    /** Opens Vivo's screen for drawing over other apps. */
    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        // Vivo's screen reads the package under the lowercase key "packagename".
        intent.putExtra("packagename", context.getPackageName());
        OverlayPermission.open(context, intent);
    }
}
