/*
 * Checks OPPO's draw-over-apps permission with the shared check, and asks for it by opening
 * ColorOS's floating window list.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;

public class OppoPermission {
    public static boolean hasPermission(Context context) {
        return OverlayPermission.hasPermission(context);
    }

    /** Opens OPPO's screen for drawing over other apps. */
    public static void requestPermission(Context context) {
        // The intent names only a component and carries no package extra, so the user finds the
        // app in the list.
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        OverlayPermission.open(context, intent);
    }
}
