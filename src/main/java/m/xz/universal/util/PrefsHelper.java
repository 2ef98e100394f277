package m.xz.universal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

/**
 * The app's settings in one SharedPreferences file. A language that was never saved reads as "".
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "evrenor_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveVipState(Context context, boolean vip) {
        putBoolean(context, "vip_state", vip);
    }

    public static boolean isVipState(Context context) {
        return prefs(context).getBoolean("vip_state", false);
    }

    /** Display name of the language read off the screen. */
    public static void saveVideoLanguage(Context context, String language) {
        putString(context, "video_language", language);
    }

    public static String getVideoLanguage(Context context) {
        return getString(context, "video_language");
    }

    /** Translation code of the language read off the screen, the translation's source. */
    public static void saveVideoLanCode(Context context, String code) {
        putString(context, "video_lan_code", code);
    }

    public static String getVideoLanCode(Context context) {
        return getString(context, "video_lan_code");
    }

    /** Tesseract name of the language read off the screen: its data is <name>.traineddata. */
    public static void saveVideoSimpleLan(Context context, String name) {
        putString(context, "video_simple_lan", name);
    }

    public static String getVideoSimpleLan(Context context) {
        return getString(context, "video_simple_lan");
    }

    public static void saveNativeLanguage(Context context, String language) {
        putString(context, "native_language", language);
    }

    public static String getNativeLanguage(Context context) {
        return getString(context, "native_language");
    }

    public static void saveNativeLanCode(Context context, String code) {
        putString(context, "native_lan_code", code);
    }

    public static String getNativeLanCode(Context context) {
        return getString(context, "native_lan_code");
    }

    public static void saveNeverShowDialog(Context context, boolean neverShow) {
        putBoolean(context, "never_show_dialog", neverShow);
    }

    public static boolean isNeverShowDialog(Context context) {
        return prefs(context).getBoolean("never_show_dialog", false);
    }

    /** Counts the app-open ads shown. */
    public static void reportAdCount(Context context) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt("ad_count", sp.getInt("ad_count", 0) + 1).apply();
    }

    /**
     * [0] is true on the first call of a calendar day and false on the later calls of that day.
     */
    public static boolean[] checkDailyState(Context context) {
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        SharedPreferences sp = prefs(context);
        boolean firstToday = !today.equals(sp.getString("daily_state_day", ""));
        if (firstToday) {
            sp.edit().putString("daily_state_day", today).apply();
        }
        return new boolean[]{firstToday};
    }
}
