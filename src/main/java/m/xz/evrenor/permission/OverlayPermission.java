package m.xz.evrenor.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.Build;
import android.provider.Settings;

/**
 * What the ROM permission classes share: the draw-over-apps check and opening a ROM's screen.
 */
class OverlayPermission {
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden from apps. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * Settings.canDrawOverlays from M on; below it the system's app-op for drawing over apps.
     */
    static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                    .invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the ROM's screen, or the app's details screen where that screen isn't there. */
    static void open(Context context, Intent intent) {
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
