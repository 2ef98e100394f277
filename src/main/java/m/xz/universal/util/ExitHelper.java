package m.xz.universal.util;

import android.app.Activity;
import android.os.SystemClock;

import app.evrenor.R;

public class ExitHelper {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastBackPressed;

    /**
     * The first back press shows a hint; a second one within two seconds finishes the activity.
     */
    public static void handleBackPressed(Activity activity) {
        long now = SystemClock.uptimeMillis();
        if (lastBackPressed != 0 && now - lastBackPressed < EXIT_INTERVAL) {
            lastBackPressed = 0;
            activity.finish();
        } else {
            lastBackPressed = now;
            ToastUtil.show2(activity.getApplicationContext(), activity.getString(R.string.press_again_to_exit));
        }
    }
}
