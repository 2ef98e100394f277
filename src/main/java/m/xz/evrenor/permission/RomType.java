/*
 * Tells the ROM from system properties read through reflection, the build's manufacturer or brand,
 * or the display string. The tests differ for each ROM.
 */
package m.xz.evrenor.permission;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone's ROM from the build's manufacturer or brand, or from the ROM's own system
 * property.
 */
public class RomType {
    private static boolean isMaker(String name) {
        // Case-insensitive, so "xiaomi" and "Xiaomi" both match.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Any failure, such as the hidden class missing, reads as the property being absent.
     */
    private static boolean hasProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return !TextUtils.isEmpty((String) properties.getMethod("get", String.class).invoke(null, key));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMiui() {
        return hasProperty("ro.miui.ui.version.name") || isMaker("Xiaomi");
    }

    public static boolean isColorOs() {
        // Uses only the property, whereas isOppo uses only the maker, so an OPPO phone can pass
        // either test or both.
        return hasProperty("ro.build.version.opporom");
    }

    public static boolean isFlyme() {
        // && binds tighter than ||, so a Meizu maker counts even when the display string does not
        // mention flyme.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme") || isMaker("Meizu");
    }

    public static boolean isVivo() {
        return hasProperty("ro.vivo.os.version") || isMaker("vivo");
    }

    public static boolean isSamsung() {
        return isMaker("samsung");
    }

    public static boolean isOppo() {
        return isMaker("OPPO");
    }
}
