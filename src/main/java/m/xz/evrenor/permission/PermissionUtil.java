/*
 * Checks and requests the permission to draw over other apps, choosing per device between
 * RomType-specific helpers and the platform overlay settings. Below API 23 (M) both public methods
 * walk a fixed chain of RomType checks and use the first helper that matches; from API 23 on,
 * requests go through requestOverlayPermission and checks through canDrawOverlays. Platform calls
 * are made by reflection, and their exceptions are logged or ignored, not thrown.
 */
package m.xz.evrenor.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtil {
    /**
     * Reached from requestPermission only on API 23 and up, so the inner SDK check passes there.
     * The isMiui check comes first; before API 28 (P) an isColorOs device gets this app's details
     * settings screen instead of the overlay screen.
     */
    private static void requestOverlayPermission(Context context) {
        if (RomType.isMiui()) {
            MiuiPermission.requestPermission(context);
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P && RomType.isColorOs()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package scheme with this app's package name points the details screen at
                    // this app.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    try {
                        openOverlaySettings(context);
                    } catch (Exception e) {
                        Log.e("FloatPermission", Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Reads the ACTION_MANAGE_OVERLAY_PERMISSION constant by reflection and opens that screen for
     * this package. A missing field or denied access is thrown to the caller, which logs it.
     */
    private static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        Field overlayField = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(overlayField.get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * isMiui and, before API 28, isColorOs are answered by their helpers. Otherwise the result
     * starts as true and, from API 23, is replaced by Settings.canDrawOverlays called by
     * reflection; if that call throws, true is kept, and below API 23 the result is always true.
     */
    private static boolean canDrawOverlays(Context context) {
        if (RomType.isMiui()) {
            return checkMiuiPermission(context);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P && RomType.isColorOs()) {
            return ColorOsPermission.hasPermission(context);
        }
        Boolean canDraw = Boolean.TRUE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                Class cls = Settings.class;
                Method method = cls.getDeclaredMethod("canDrawOverlays", Context.class);
                canDraw = (Boolean) method.invoke(null, context);
            } catch (Exception e) {
                // the check is unavailable, keep the default
            }
        }
        return canDraw;
    }

    /**
     * Below API 23 only the first matching RomType check is used, in the order listed; a device
     * matching none gets no request.
     */
    public static void requestPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (RomType.isFlyme()) {
                FlymePermission.requestPermission(context);
            } else if (RomType.isMiui()) {
                MiuiPermission.requestPermission(context);
            } else if (RomType.isVivo()) {
                VivoPermission.requestPermission(context);
            } else if (RomType.isSamsung()) {
                SamsungPermission.requestPermission(context);
            } else if (RomType.isOppo()) {
                OppoPermission.requestPermission(context);
            }
        } else {
            requestOverlayPermission(context);
        }
    }

    private static boolean checkVivoPermission(Context context) {
        return VivoPermission.hasPermission(context);
    }


    /**
     * The check order matches requestPermission, so a device for which several RomType checks are
     * true is checked by the same helper it was asked through. Below API 23 with no match, and on
     * every later API, the answer comes from canDrawOverlays.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (RomType.isFlyme()) {
                return checkFlymePermission(context);
            } else if (RomType.isMiui()) {
                return checkMiuiPermission(context);
            } else if (RomType.isVivo()) {
                return checkVivoPermission(context);
            } else if (RomType.isSamsung()) {
                return checkSamsungPermission(context);
            } else if (RomType.isOppo()) {
                return checkOppoPermission(context);
            } else {
                return canDrawOverlays(context);
            }
        }
        return canDrawOverlays(context);
    }

    private static boolean checkMiuiPermission(Context context) {
        return MiuiPermission.hasPermission(context);
    }

    private static boolean checkFlymePermission(Context context) {
        return FlymePermission.hasPermission(context);
    }

    private static boolean checkOppoPermission(Context context) {
        return OppoPermission.hasPermission(context);
    }

    private static boolean checkSamsungPermission(Context context) {
        return SamsungPermission.hasPermission(context);
    }
}
