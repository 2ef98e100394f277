/*
 * Settings screen for the floating translation. The user picks subtitle color and size while a
 * preview updates. START checks overlay permission, loads the Tesseract engine for the chosen
 * video language, checks that both language settings are present, and asks for screen capture.
 * When capture is granted, onActivityResult opens the floating subtitle and starts a
 * ScreenTranslator that shares it and the engine. STOP, or opening either language screen, tears
 * this down. onResume refreshes the language labels and shows the preview text in the native
 * language.
 */
package m.xz.evrenor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

import m.xz.universal.util.ExitHelper;
import m.xz.universal.util.FileHelper;
import m.xz.universal.util.PrefsHelper;
import m.xz.universal.util.ToastUtil;
import app.evrenor.ExchangeIntegralDialog;
import app.evrenor.R;
import m.xz.evrenor.vip.VipDialogFragment;
import m.xz.evrenor.language.OCRLanguage1Activity;
import m.xz.evrenor.permission.PermissionUtil;
import app.evrenor.service.ScreenTranslator;
import app.evrenor.service.TranslatorHolder;
import app.evrenor.view.ColorPickerView;
import app.evrenor.view.FloatingSubtitle;

public class ParamSettActivity extends AppCompatActivity {

    private TextView previewText;
    private SeekBar textSizeSeekBar;
    private ColorPickerView colorPicker;
    private AdView adView;
    private Button startButton;
    private TextView ocrLanguageText;
    private TextView transLanguageText;
    private RelativeLayout transLayout;
    private RelativeLayout ocrLayout;

    /**
     * Font size in sp, kept in step with the seek bar. It is passed to FloatingSubtitle when the
     * window opens.
     */
    private int textSize = 15;
    /**
     * Matches the preview's starting color set in bindViews, so an untouched picker still yields
     * the color the user sees.
     */
    private int textColor = 0xFF00FFD5;

    @SuppressLint("MissingPermission")
    private void loadBannerAd(){
        // Banner ads are requested only for users without VIP.
        if (!PrefsHelper.isVipState(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void setupListeners() {
        //设置文字颜色
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView colorPicker, int color) {
                previewText.setTextColor(color);
                textColor = color;
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView view) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView view) {

            }
        });
        //设置文字大小
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress is offset by 10. Progress 0 gives 10 sp and progress 5 gives
                // 15 sp, the default.
                textSize = progress + 10;
                previewText.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //开始，停止 悬浮窗
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label holds the running state: START means idle and STOP means a
                // translation window is open.
                if (startButton.getText().toString().equals("START")) {
                    if (PermissionUtil.hasOverlayPermission(ParamSettActivity.this)) {
                        // Any window left from an earlier run is hidden before a new one is made.
                        if (floatingWindow != null) {
                            floatingWindow.hide();
                            floatingWindow = null;
                        }
                        // Blocks until the worker thread ends. If the trained data is missing, the
                        // video-language settings are cleared first, so the check below catches
                        // it.
                        initTessApi();
                        // Either missing language stops the start with a toast, before screen
                        // capture is requested.
                        if (TextUtils.isEmpty(PrefsHelper.getVideoLanCode(getApplicationContext()))) {
                            ToastUtil.show2(getApplicationContext(),"Video language resources not found, please confirm to download");
                            return;
                        }
                        if (TextUtils.isEmpty(PrefsHelper.getNativeLanCode(getApplicationContext()))) {
                            ToastUtil.show2(getApplicationContext(),"Native language resources not found, please confirm to download");
                            return;
                        }
                        requestScreenCapture();

                    }else{
                        // Without overlay permission, the tips dialog is shown and its button
                        // leads to the permission request.
                        new ExchangeIntegralDialog().showDialog(getSupportFragmentManager());
                    }
                } else {
                    // Any label other than START, meaning STOP, ends the running translation.
                    stopTranslation();
                }

            }
        });
        ocrLayout.setOnClickListener(v->this.openOcrLanguage(v));
        transLayout.setOnClickListener(v->this.openTranslateLanguage(v));

    }

    /**
     * 在后台线程初始化tess，找不到视频语言的训练数据时清空视频语言设置. It returns once that
     * thread has ended, so the caller reads the cleared settings and the new tessApi.
     */
    private void initTessApi() {
        // Loading the engine reads files, so it runs on its own thread. The join below still makes
        // the caller wait for it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    boolean sourceLanguageFound = false;
                    // The video language's short name plus ".traineddata" must match a file name
                    // in ocr/tessdata for the engine to load.
                    String targetFileName = PrefsHelper.getVideoSimpleLan(getApplicationContext()) + ".traineddata";
                    if (!TextUtils.isEmpty(targetFileName)) {
                        // Same directory as OcrStorage.getTessDataDir.
                        List<String> fileList = FileHelper.listFiles(getExternalFilesDir(null)+"/ocr" + "/tessdata");
                        if (fileList.size() > 0) {
                            for (int i = 0; i < fileList.size(); i++) {
                                if (targetFileName.equals(fileList.get(i))) {
                                    sourceLanguageFound = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sourceLanguageFound){
                        tessApi = new TessBaseAPI();
                        // 第一个参数表示目录，第二个参数表示语言
                        tessApi.init(getExternalFilesDir(null)+"/ocr/", PrefsHelper.getVideoSimpleLan(getApplicationContext()));
                        tessApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO);
                    }else{
                        // Clearing all three values empties the video language code, so the click
                        // handler shows the missing-resource toast.
                        PrefsHelper.saveVideoSimpleLan(getApplicationContext(),"");
                        PrefsHelper.saveVideoLanCode(getApplicationContext(),"");
                        PrefsHelper.saveVideoLanguage(getApplicationContext(),"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure tessApi is null, and that null is what later gets passed to
                    // ScreenTranslator.start.
                    tessApi = null;
                    ToastUtil.show2(getApplicationContext(),"init error");
                }
            }
        };
        thread.start();
        try {
            // An interrupted wait is only printed, and the caller goes on without waiting for the
            // thread to end.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    FloatingSubtitle floatingWindow;
    /**
     * Written on the worker thread in initTessApi. It is read on the main thread only after the
     * join.
     */
    private TessBaseAPI tessApi;

    private void bindViews() {
        previewText = findViewById(R.id.preview_text);
        adView = findViewById(R.id.adView);
        previewText.setTextColor(0xFF00FFD5);
        colorPicker = findViewById(R.id.color_picker);
        textSizeSeekBar = findViewById(R.id.text_size_seekbar);
        startButton = findViewById(R.id.start_button);
        transLayout = findViewById(R.id.trans_layout);
        ocrLayout = findViewById(R.id.ocr_layout);
        ocrLanguageText = findViewById(R.id.ocr_language_text);
        transLanguageText = findViewById(R.id.trans_language_text);
    }

    private void showDailyVipOffer() {
        // The VIP dialog opens when the first flag of the returned array is set and the user has
        // no VIP.
        boolean[] dailyState=PrefsHelper.checkDailyState(this);
        if (dailyState[0]){
            if (!PrefsHelper.isVipState(this)){
                VipDialogFragment vipDialogFragment=new VipDialogFragment();
                vipDialogFragment.showDialog(getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getApplicationContext(),"event_setting_show");
        setContentView(R.layout.activity_param_sett);
        // Views must be bound before the listener setup and ad load that follow use them.
        bindViews();
        setupListeners();
        loadBannerAd();
        showDailyVipOffer();
    }


    //    到OCR语言选择页面
    private void openOcrLanguage(View view) {
        MobclickAgent.onEvent(getApplicationContext(),"event_setting_ocr_click");
        // Translation stops before leaving, so it does not keep running while another language is
        // chosen.
        stopTranslation();
        Intent intent = new Intent(getApplicationContext(), OCRLanguage1Activity.class);
        startActivity(intent);
    }
    //    打开翻译语言选择页面
    private void openTranslateLanguage(View view) {
        MobclickAgent.onEvent(getApplicationContext(),"event_setting_trans_click");
        stopTranslation();
        Intent intent = new Intent(getApplicationContext(), TranslateLanguage1Activity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed and handed to ExitHelper instead of finishing this activity.
            ExitHelper.handleBackPressed(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Matched in onActivityResult to tell the screen-capture reply apart from other results.
     */
    private static int requestCodeCapture = 10001;
    private ScreenTranslator screenTranslator;

    private void requestScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without the projection service no capture request is sent, and the button stays on
        // START.
        if (projectionManager == null) return;
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, requestCodeCapture);
    }

    private void startFloatingWindow() {
        startButton.setText("STOP");
        // The subtitle window is placed 30 px below the button. With the button at y 400 and 120
        // px tall, it sits at 550.
        floatingWindow = new FloatingSubtitle(this, textSize, textColor, (int) (startButton.getY() + startButton.getHeight() + 30));
        floatingWindow.show();
    }

    /**
     * Each part checks for null, so this can be called when nothing is running, for example from
     * the language screen links.
     */
    private void stopTranslation() {
        if (startButton != null)
            startButton.setText("START");
        if (floatingWindow != null) {
            floatingWindow.hide();
            floatingWindow = null;
        }
        if (screenTranslator != null)
            screenTranslator.stop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused or cancelled capture does nothing, and the button stays on START.
        if (requestCode == requestCodeCapture) {
            if (resultCode == RESULT_OK) {
                // The floating window is created first so that setFloatingSubtitle receives it
                // rather than null.
                startFloatingWindow();

                screenTranslator = new ScreenTranslator();
                screenTranslator.setFloatingSubtitle(floatingWindow);
                TranslatorHolder holder = TranslatorHolder.getInstance();
                // The translator is stored in the shared holder, so code outside this activity can
                // reach the running instance.
                holder.setTranslator(screenTranslator);
                Bundle args = new Bundle();
                // The capture result intent is passed on under the key "data" for the translator
                // to start screen projection with.
                args.putParcelable("data", data); // 权限返回
                screenTranslator.start(getApplicationContext(),  args,tessApi);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after returning from the language screens, so the labels show newly picked
        // languages. Empty settings leave the current text as it is.
        String videoLanguage = PrefsHelper.getVideoLanguage(getApplicationContext());
        if (!TextUtils.isEmpty(videoLanguage)){
            ocrLanguageText.setText(videoLanguage);
        }
        String nativeLanguage = PrefsHelper.getNativeLanguage(getApplicationContext());
        if (!TextUtils.isEmpty(nativeLanguage)){
            transLanguageText.setText(nativeLanguage);
        }
        String nativeLanCode = PrefsHelper.getNativeLanCode(getApplicationContext());
        if (!TextUtils.isEmpty(nativeLanCode)){
            Configuration configuration = getResources().getConfiguration();
            // A Resources object built with the native-language locale loads str_test in that
            // language for the preview.
            Locale locale = new Locale(nativeLanCode);
            configuration.locale = locale;
            DisplayMetrics metrics = new DisplayMetrics();
            Resources resources = new Resources(getAssets(), metrics, configuration);
            previewText.setText(resources.getString(R.string.str_test));
        }
    }
}
