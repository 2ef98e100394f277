/*
 * Checks MIUI's draw-over-apps permission with the shared check, and asks for it by opening the
 * security center's permission editor for this package.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;

public class MiuiPermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }

    /** Opens MIUI's screen for drawing over other apps. */
    public static void requestPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        // MIUI's editor reads the package under "extra_pkgname".
        intent.putExtra("extra_pkgname", context.getPackageName());
        OverlayPermission.open(context, intent);
    }
}
