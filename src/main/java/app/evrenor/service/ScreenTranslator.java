/*
 * Captures the screen through a MediaProjection into an ImageReader, runs Tesseract OCR on a band
 * below the middle of each frame on a single background thread, translates the text with ML Kit
 * and puts the translation into a FloatingSubtitle's TextView. ResultHandler drives the loop.
 * Message 10002 calls readNextImage, which turns one frame into capturedBitmap and queues runOcr.
 * The OCR task posts message 100, whose handling starts translation and then reads the next frame.
 * Each step schedules at most one next step, so one frame at a time moves between the handler's
 * thread and the executor thread through capturedBitmap. start must run before any capture.
 */
package app.evrenor.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m.xz.universal.util.PrefsHelper;
import app.evrenor.MyApp;
import app.evrenor.ScreenUtils;
import app.evrenor.view.FloatingSubtitle;

public class ScreenTranslator {
    /**
     * Set through setFloatingSubtitle; while it is null or not shown, finished translations are
     * dropped.
     */
    private FloatingSubtitle  floatingSubtitle;

    /**
     * Two-frame RGBA queue filled by virtualDisplay; null before createVirtualDisplay and after
     * stop, which makes readNextImage return at once.
     */
    private ImageReader imageReader;

    private VirtualDisplay virtualDisplay;

    /**
     * Set by start below Android Q or by setMediaProjection; createVirtualDisplay does nothing
     * while it is null.
     */
    private MediaProjection mediaProjection;

    private MediaProjectionManager projectionManager;

    /**
     * Created in start with the calling thread's Looper, so start must run on a thread that has
     * one, such as the main thread; all message handling happens on that thread.
     */
    private ResultHandler resultHandler;

    /**
     * Latest full-screen frame, written by readNextImage on the handler's thread and read and
     * recycled by the OCR task on the executor thread.
     */
    private Bitmap capturedBitmap;

    /**
     * Given to start and used only inside the executor task, so Tesseract calls stay on one
     * thread.
     */
    private TessBaseAPI tessApi;
    /**
     * Built by initTranslator from the stored language codes; null until start has run.
     */
    private Translator translatorClient;

    /**
     * single thread pool to transcribe images
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();



    /**
     * crop image from screen image
     */
    private Bitmap cropScreenshot(Bitmap bitmap) {
        // Example, 1080x2340 screen: startY 23, cropHeight 1080*1080/2340 = 498 minus 46 = 452,
        // crop starts at y 1193. The region must stay inside the bitmap or createBitmap throws, so
        // on a frame wider than tall the crop ends at the bitmap's bottom.
        int screenWidth = bitmap.getWidth();
        int screenHeight = bitmap.getHeight();
        int startY = (int) (screenHeight * 0.01);
        int cropWidth = screenWidth;
        int cropHeight = (int) (cropWidth * ((float) screenWidth / screenHeight)) - (int) (screenHeight * 0.02);
        cropHeight = Math.min(cropHeight, screenHeight - (screenHeight / 2) - startY);
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, (screenHeight / 2) + startY, cropWidth, cropHeight);
        // The kept band is scaled to half size, so the 1080x452 band in the example becomes
        // 540x226 before OCR; filtering smooths the downscale.
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        Bitmap resized = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
        // The scaled copy is a separate bitmap, so the band can be recycled here; the caller owns
        // and recycles the returned one.
        recycleBitmap(cropped);
        return resized;

    }

    /**
     * Reads both language codes from PrefsHelper each time it runs, so a changed preference
     * applies from the next start. The source is the video language and the target the native
     * language.
     */
    private void initTranslator(){
        TranslatorOptions.Builder optionsBuilder = new TranslatorOptions.Builder();
        optionsBuilder.setSourceLanguage(PrefsHelper.getVideoLanCode(MyApp.getAppContext()));
        optionsBuilder.setTargetLanguage(PrefsHelper.getNativeLanCode(MyApp.getAppContext()));
         TranslatorOptions options = optionsBuilder.build();
        translatorClient = Translation.getClient(options);

    }


    /**
     * transcribe
     */
    private void runOcr() {
        // Tasks run one after another on the single executor thread. The frame is read from the
        // field when the task starts, not passed in.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (capturedBitmap == null) {
                        return;
                    }
                    Bitmap croppedBitmap = cropScreenshot(capturedBitmap);
                    if (tessApi != null) {
                        tessApi.setImage(croppedBitmap);
                        // Recognition runs on the image just set and blocks this executor thread,
                        // not the handler's thread.
                        String result = tessApi.getUTF8Text();
                        // Bitmaps are recycled only after OCR has finished with them, and before
                        // the 100 message lets the handler store the next frame. When tessApi is
                        // null, no 100 message is sent and the read loop is not rescheduled.
                        recycleBitmap(croppedBitmap);
                        recycleBitmap(capturedBitmap);


                        // The text travels back in obj, so translation and UI work happen on the
                        // handler's thread.
                        Message message = new Message();
                        message.what = 100;
                        message.obj = result;
                        resultHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed crop or OCR still hands over to the handler, which reads the next
                    // frame.
                    resultHandler.sendEmptyMessage(100);
                }

            }
        });


    }

    /**
     * Null and already-recycled bitmaps are skipped, so stop can call this on a frame OCR has
     * already recycled.
     */
    private void recycleBitmap(Bitmap bitmap){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    /**
     * Runs on the handler's thread for each 10002 or 100 message. acquireNextImage takes the
     * oldest queued frame, not necessarily the newest.
     */
    void readNextImage() {

        if(imageReader==null){
            return;
        }
        try {

            Image image = imageReader.acquireNextImage();

            // acquireNextImage returns null when no new frame is queued. A new virtual display and
            // reader replace the old ones, and the read is retried after 5000 ms.
            if (image == null) {
                createVirtualDisplay(mediaProjection);
                resultHandler.sendEmptyMessageDelayed(10002, 5000);
                return;


            }
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();

            // Rows can be wider than the image. Example: width 1080, pixelStride 4, rowStride 4352
            // gives rowPadding 32, so the bitmap is made 1088 wide for the buffer copy to line up.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // Cuts the padded columns back off, leaving a width x height copy for OCR.
            capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closing returns the frame to the reader, whose queue holds only 2 images.
            image.close();
            // The next read happens only after the OCR task posts its 100 message.
            runOcr();


        }catch (Exception e){
            // No message is posted on this path, so the capture loop stops after an exception.
            e.printStackTrace();
         }

    }

    /**
     * Tears down in order: service, last frame, pending 10002 reads, reader, display, translator,
     * projection, executor. A 100 message already queued still runs, but its readNextImage returns
     * early because imageReader is now null.
     */
    public void stop() {
        try {
            MyApp.getAppContext().stopService(new Intent(MyApp.getAppContext(), ScreenRecorderService.class));
            recycleBitmap(capturedBitmap);
            if(resultHandler!=null){
                resultHandler.removeMessages(10002);
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (translatorClient != null) {
                translatorClient.close();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            projectionManager = null;
            executor.shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * extras must carry the screen-capture permission result Intent under "data". On Android Q and
     * later it is handed to ScreenRecorderService and no display is made here, so imageReader
     * stays null until createVirtualDisplay runs with a projection; below Q the projection and
     * display are made directly.
     */
    public void start(Context context, Bundle extras, TessBaseAPI tessBaseAPI) {
        this.tessApi = tessBaseAPI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try{
                Intent service = new Intent(context, ScreenRecorderService.class);
                service.putExtra("data", (Intent) extras.getParcelable("data"));
                context.startForegroundService(service);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {

            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (projectionManager != null) {

                mediaProjection = projectionManager.getMediaProjection(
                        Activity.RESULT_OK, (Intent) extras.getParcelable("data")
                );

                createVirtualDisplay(mediaProjection);
            }
        }

        resultHandler = new ResultHandler();
        // The first frame is read 5000 ms after start, on the handler's thread.
        resultHandler.sendEmptyMessageDelayed(10002, 5000);
        initTranslator();

    }

    /**
     * Replaces any existing display and reader with new ones sized to the screen, so readNextImage
     * can call it again when no frame is queued. The reader holds at most 2 single-plane RGBA_8888
     * images, the layout readNextImage expects, and AUTO_MIRROR lets the virtual display show the
     * screen's content.
     */
    void createVirtualDisplay(MediaProjection mediaProjection) {

        if(mediaProjection==null){
            return;
        }
        try{
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getRealScreenHeight();
            int densityDpi = MyApp.getAppContext().getResources().getDisplayMetrics().densityDpi;
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (imageReader != null) {
                imageReader.close();
            }
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);

            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture",
                    screenWidth,
                    screenHeight,
                    densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,

                    imageReader.getSurface(), null,
                    null);

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    public void setFloatingSubtitle(FloatingSubtitle floatingSubtitle) {
        this.floatingSubtitle = floatingSubtitle;
    }

    /**
     * Only stores the projection; no display is made until createVirtualDisplay runs with it.
     */
    public void setMediaProjection(MediaProjection p) {
        mediaProjection = p;
    }

    /**
     * handle capture ticks and OCR results
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10002 is the capture tick; 100 carries an OCR result, whose obj is null when crop or
            // OCR threw.
            if (msg.what == 10002) {
                readNextImage();
            } else if (msg.what == 100) {
                if(msg.obj!=null){
                    String result=msg.obj.toString();
                    if (!TextUtils.isEmpty(result)) {
                        // Newlines and tabs become spaces, so "Hello\nworld" is translated as
                        // "Hello world".
                        result= result.replaceAll("\\n"," ").replaceAll("\\t"," ").trim();
                        Log.e("1111111-result",result);
                        // translate and show result
                        if(translatorClient!=null){
                            // Translation is asynchronous, and Task listeners added without an
                            // executor run on the main thread, which lets onSuccess set the
                            // TextView directly. A failure leaves the subtitle showing its
                            // previous text.
                            translatorClient.translate(result).addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String s) {
                                     if(floatingSubtitle!=null&&floatingSubtitle.getTextView()!=null){
                                        floatingSubtitle.getTextView().setText(s);
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                        }
                     }

                }

                // The next frame is read right away, without waiting for the translation, and also
                // when the result was empty or null.
                readNextImage();
            }
        }
    }
}
