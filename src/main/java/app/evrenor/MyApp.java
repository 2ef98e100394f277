/*
 * Application subclass that keeps the app context in a static field and starts the analytics and
 * Google Mobile Ads SDKs once, at process start.
 */
package app.evrenor;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends Application {

    /**
     * When true, SplashActivity does not show an app-open ad even after it loads.
     */
    public static boolean adsDisabled;

    /**
     * Null until onCreate runs. Helpers such as ScreenUtils and BillingManager read it through
     * getAppContext.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        UMConfigure.init(getApplicationContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The completion listener is empty, so nothing waits for ad setup before ads are
        // requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
    }
}
