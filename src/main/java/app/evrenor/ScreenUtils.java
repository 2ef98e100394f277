/*
 * Static helpers that read screen size in pixels through the application context held by MyApp.
 */
package app.evrenor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtils {

    public static int getStatusBarHeight() {
        return com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
    }

    // 获取手机屏幕实际高度
    public static int getRealScreenHeight() {
        // Stays 0 if the reflective call fails, so callers get 0 instead of an exception.
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            // getRealMetrics is called by reflection. It reports the full display height,
            // including system bars, which getMetrics leaves out.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            // 反射失败时返回 0
        }
        return realHeight;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // With no window service the method returns 0 instead of throwing.
        if (wm == null)
            return 0;
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
