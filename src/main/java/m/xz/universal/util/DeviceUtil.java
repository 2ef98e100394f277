package m.xz.universal.util;

import android.content.Context;

public class DeviceUtil {
    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
