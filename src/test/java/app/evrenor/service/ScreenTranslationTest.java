/*
 * Drives screen translation end to end under Robolectric with native graphics, so real pixels
 * reach the capture. Setup saves the languages, copies English OCR data into the tessdata folder,
 * grants the overlay permission and opens the settings screen. startCapture clicks start, feeds
 * back the capture consent and runs the service. drawFrame then paints text into the capture
 * surface, and the tests wait until the floating subtitle shows the translated text.
 */
package app.evrenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

import app.evrenor.R;
import app.evrenor.view.FloatingSubtitle;
import m.xz.evrenor.activity.ParamSettActivity;
import m.xz.universal.util.PrefsHelper;

/**
 * Native graphics mode is needed for HardwareRenderer to draw into the ImageReader's surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTranslationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ParamSettActivity activity;

    @Before
    public void setUp() throws Exception {
        // English is read off the screen and French is the native language; the tests expect
        // "[fr]" output from these.
        PrefsHelper.saveVideoLanguage(app, "English");
        PrefsHelper.saveVideoLanCode(app, "en");
        PrefsHelper.saveVideoSimpleLan(app, "eng");
        PrefsHelper.saveNativeLanguage(app, "Français");
        PrefsHelper.saveNativeLanCode(app, "fr");
        File tessdata = new File(app.getExternalFilesDir(null), "ocr/tessdata");
        tessdata.mkdirs();
        // Needs a system Tesseract installation with English data at this path; without it every
        // test fails in setup.
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").toPath(),
                new File(tessdata, "eng.traineddata").toPath());
        // Without this the overlay check fails and no floating subtitle is created.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(ParamSettActivity.class).setup().get();
    }

    /** The capture consent, carrying a projection token as the system's does. */
    private static Intent consent() {
        // getMediaProjection looks up the projection through this binder's local interface. The
        // proxy returns the binder for asBinder, false for boolean methods, 0 for int methods and
        // null for the rest.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                        new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                                method.getName().equals("asBinder") ? this
                                        : method.getReturnType() == boolean.class ? (Object) false
                                        : method.getReturnType() == int.class ? (Object) 0 : null);
            }
        };
        Bundle extras = new Bundle();
        // The key under which the system's consent intent carries the projection binder.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, each step advancing the main looper 100 ms and sleeping 100 ms
        // for background OCR. A timeout does not fail here; the assertion after it does.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps START, grants the capture and lets the capture service start, as the system does. */
    private FloatingSubtitle startCapture() {
        activity.findViewById(R.id.start_button).performClick();
        // The click is expected to start the capture consent activity for a result; its intent is
        // answered with RESULT_OK and the fake consent.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, consent());
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records the started service but does not run it, so it is built from that
        // intent and given one start command.
        Robolectric.buildService(ScreenRecorderService.class, service).create().startCommand(0, 1);
        // The activity's floating window field, read by reflection.
        return ReflectionHelpers.getField(activity, "floatingWindow");
    }

    private static ImageReader reader() {
        return ReflectionHelpers.getField(TranslatorHolder.getInstance().getTranslator(), "imageReader");
    }

    /** The screen's next frame, as the display draws it into the projection's surface. */
    private static void drawFrame(String... lines) {
        // Draws into the translator's current reader, so it follows any replacement of the capture
        // display.
        ImageReader reader = reader();
        HardwareRenderer renderer = new HardwareRenderer();
        renderer.setSurface(reader.getSurface());
        RenderNode frame = new RenderNode("frame");
        frame.setPosition(0, 0, reader.getWidth(), reader.getHeight());
        RecordingCanvas canvas = frame.beginRecording();
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            // Lines start at three quarters of the height, 60 px apart; with a height of 800 the
            // baselines are at 600 and 660.
            canvas.drawText(lines[i], 20, reader.getHeight() * 3 / 4 + 60 * i, paint);
        }
        frame.endRecording();
        renderer.setContentRoot(frame);
        // Waits until the frame is presented, so the reader has an image before the poll starts.
        renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
    }

    @Test
    public void startShowsTheTranslatedScreenTextAndStopEndsIt() throws Exception {
        ((SeekBar) activity.findViewById(R.id.text_size_seekbar)).setProgress(14);
        Button start = activity.findViewById(R.id.start_button);
        FloatingSubtitle subtitle = startCapture();
        TextView text = subtitle.getTextView();
        assertEquals(24f, text.getTextSize(), 0.01f);
        assertEquals(0xFF00FFD5, text.getCurrentTextColor());

        drawFrame("HELLO", "WORLD");
        // Both drawn lines are expected in one subtitle, joined by a space after the "[fr]"
        // prefix.
        idleUntil(() -> text.getText().toString().startsWith("[fr]"));
        assertEquals("[fr] HELLO WORLD", text.getText().toString());

        int top = ((WindowManager.LayoutParams) text.getLayoutParams()).y;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 70, 0));
        // A 60 px drag down is expected to move the window's y by 20.
        assertEquals(top + 20, ((WindowManager.LayoutParams) text.getLayoutParams()).y);

        // A second click on the same button stops: the label goes back to START, the subtitle view
        // goes and the service is stopped.
        start.performClick();
        assertEquals("START", start.getText().toString());
        assertNull(subtitle.getTextView());
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapeScreenIsReadToo() throws Exception {
        TextView text = startCapture().getTextView();
        drawFrame("HELLO");
        idleUntil(() -> text.getText().toString().startsWith("[fr]"));
        assertEquals("[fr] HELLO", text.getText().toString());
    }

    @Test
    public void aNewCaptureDisplayReplacesTheOld() {
        startCapture();
        ImageReader first = reader();
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        int count = displays.getDisplays().length;
        // As a read that finds no new frame does.
        ScreenTranslator translator = TranslatorHolder.getInstance().getTranslator();
        // Calling createVirtualDisplay again with the same projection must replace the reader and
        // release the old surface. The display count stays the same, so the old virtual display is
        // gone.
        translator.createVirtualDisplay(ReflectionHelpers.getField(translator, "mediaProjection"));
        assertNotSame(first, reader());
        assertFalse(first.getSurface().isValid());
        assertEquals(count, displays.getDisplays().length);
    }

    @Test
    public void startWithoutTheOcrDataClearsTheVideoLanguageAndOnlyToasts() {
        // Removes the English data copied in setup, so the check for the video language's data
        // fails.
        new File(app.getExternalFilesDir(null), "ocr/tessdata/eng.traineddata").delete();
        activity.findViewById(R.id.start_button).performClick();
        // ToastUtil posts toasts to the main looper, so it must idle before the toast text can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video language resources not found, please confirm to download", ShadowToast.getTextOfLatestToast());
        // A failed data check clears the saved video language code, and no activity is started.
        assertEquals("", PrefsHelper.getVideoLanCode(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startWithoutNativeLanguageOnlyToasts() {
        // An empty native language code counts as no native language.
        PrefsHelper.saveNativeLanCode(app, "");
        activity.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Native language resources not found, please confirm to download", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("START", ((Button) activity.findViewById(R.id.start_button)).getText().toString());
    }
}
