/*
 * Checks ColorOS's draw-over-apps permission with the shared overlay check.
 */
package m.xz.evrenor.permission;

import android.content.Context;

public class ColorOsPermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }
}
