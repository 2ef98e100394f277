/*
 * Launch screen that moves on to the next screen at most once it is ready. A 5 second timeout
 * message moves on by itself, unless an app-open ad loads and takes over. The ad path moves on
 * when the ad fails to load, fails to show, or is dismissed, with a 200 ms delay after dismissal.
 * VIP users get no ad request, so only the timeout moves them on. Every launch also refreshes the
 * VIP flag through BillingManager.restorePurchases. goToNextPage sends the user to the first
 * language screen whose setting is missing, or else to the settings screen.
 */
package m.xz.evrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.gyf.immersionbar.ImmersionBar;

import m.xz.universal.util.PrefsHelper;
import app.evrenor.BillingManager;
import app.evrenor.MyApp;
import m.xz.evrenor.language.OCRLanguage1Activity;

public class SplashActivity extends AppCompatActivity {

    private String adUnitId="ca-app-pub-0000000000000000/0000000000";

    private void loadSplashAd() {
        AppOpenAd.load(getApplicationContext(), adUnitId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // After onDestroy the handler is null, so a late load failure does not start
                // another screen.
                if (handler!=null){
                    handler.removeMessages(1);
                    goToNextPage();
                }
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                // If adsDisabled is set, the loaded ad is dropped and the pending timeout message
                // still moves the user on.
                if (!MyApp.adsDisabled){
                    if (handler!=null){
                        // The timeout is cancelled so an ad shown for more than 5 seconds is not
                        // cut off by navigation.
                        handler.removeMessages(1);
                    }
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            if (handler!=null){
                                // Navigation runs 200 ms after the ad closes, and only while the
                                // activity has not been destroyed.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        goToNextPage();
                                    }
                                },200);
                            }

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // If the ad cannot be shown, the user moves on at once, since the
                            // timeout was already cancelled.
                            goToNextPage();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();

                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // Each ad impression is counted in preferences.
                            PrefsHelper.reportAdCount(getApplicationContext());
                        }
                    });
                    appOpenAd.show(SplashActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        ImmersionBar.with(this).init();

        handler=new TimeoutHandler();
        // Message 1 is the fallback timeout of 5 × 1000 = 5000 ms.
        handler.sendEmptyMessageDelayed(1, 5*1000);

        if (!PrefsHelper.isVipState(getApplicationContext())){
            loadSplashAd();
        }

        // Despite its name, this restores subscriptions and refreshes the VIP flag on every
        // launch.
        checkUpdate();
    }

    private void checkUpdate(){
        BillingManager billingManager = new BillingManager();
        billingManager.restorePurchases(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeout and delayed messages are dropped, and nulling the handler makes the ad
        // callbacks skip navigation.
        handler.removeCallbacksAndMessages(null);
        handler=null;
    }

    private TimeoutHandler handler;
    /**
     * Handles only message 1, the timeout, by moving on.
     */
    private class TimeoutHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                goToNextPage();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed, so the splash cannot be left before it moves on by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

        /*
    跳转到下一个页面
     */
    private void goToNextPage() {
        // Missing settings are checked in order: no video language opens the OCR language screen,
        // no native language opens the translation language screen, otherwise the settings screen
        // opens. Each branch finishes this activity with no transition animation.
        if (TextUtils.isEmpty(PrefsHelper.getVideoLanCode(getApplicationContext()))){
            Intent intent1=new Intent(getApplicationContext(), OCRLanguage1Activity.class);
            startActivity(intent1);
            finish();
            overridePendingTransition(0, 0);
        }else if (TextUtils.isEmpty(PrefsHelper.getNativeLanCode(getApplicationContext()))){
            Intent intent2=new Intent(getApplicationContext(), TranslateLanguageActivity.class);
            startActivity(intent2);
            finish();
            overridePendingTransition(0, 0);
        }else {
            Intent intent3=new Intent(getApplicationContext(), ParamSettActivity.class);
            startActivity(intent3);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
