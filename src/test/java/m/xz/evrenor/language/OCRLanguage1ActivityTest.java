/*
 * Robolectric tests of the OCR language screen. It loads its language list in the background. On
 * Download it either saves an already installed language at once, or enqueues a DownloadManager
 * request for the language's traineddata file into the tessdata folder and waits for a completion
 * broadcast behind a loading dialog that can't be cancelled. Helpers open the screen, pick
 * English, read back the one enqueued request and send the completion broadcast as the system
 * would. The tests check the saved video language in PrefsHelper and whether the screen finishes.
 */
package m.xz.evrenor.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.evrenor.OcrStorage;
import app.evrenor.R;
import m.xz.evrenor.activity.ParamSettActivity;
import m.xz.universal.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class OCRLanguage1ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The English data file in the folder OcrStorage gives; the tests expect its presence to mark
     * English as installed.
     */
    private final File english = new File(OcrStorage.getTessDataDir(app), "eng.traineddata");
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    /** Opens the screen and waits for its list. */
    private OCRLanguage1Activity open() throws InterruptedException {
        // Storage is reported as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OCRLanguage1Activity activity = Robolectric.buildActivity(OCRLanguage1Activity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The list is filled off the main thread, so this polls up to 100 times with 20 ms of real
        // sleep each, about two seconds in all, idling the main looper each time so the adapter
        // can be set.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Picks English on the open screen and taps Download. */
    private OCRLanguage1Activity pickEnglishAndDownload(OCRLanguage1Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        // Row 12 is expected to be English; performItemClick with a null view selects it by
        // position.
        assertEquals("English", ((OcrLanguage) list.getAdapter().getItem(12)).getDisplayName());
        list.performItemClick(null, 12, 12);
        activity.findViewById(R.id.download).performClick();
        // Idles so the work posted by the Download click runs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The one download enqueued. */
    private DownloadManager.Request request() {
        // Queries every download and takes the first row; each test here enqueues at most one, so
        // that row belongs to the screen's request.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        cursor.moveToFirst();
        return ((ShadowDownloadManager) shadowOf(downloads)).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
    }

    /** DownloadManager ends the download and tells the app, as the system does. */
    private void completeDownload(int status) {
        // The status is set before the broadcast so it is already in place when the screen handles
        // the completion. ACTION_DOWNLOAD_COMPLETE is then sent to this app's package, carrying
        // the request's id.
        shadowOf(request()).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request()).getId()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingLanguageIsDownloadedThenSaved() throws Exception {
        OCRLanguage1Activity activity = pickEnglishAndDownload(open());
        // The request's last path segment and its destination both name eng.traineddata, the
        // destination inside the tessdata folder.
        assertEquals("eng.traineddata", shadowOf(request()).getUri().getLastPathSegment());
        assertEquals(english.getAbsolutePath(), shadowOf(request()).getDestination().getPath());
        assertFalse(activity.isFinishing());
        DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        assertTrue(loading.getDialog().isShowing());
        assertFalse(loading.isCancelable());
        ListView list = activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(12, null, list);
        // While the download waits, the English row's second line is expected to read
        // "Downloading…".
        assertEquals("Downloading…", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // The file is created before the success broadcast so it exists when the screen handles
        // it.
        assertTrue(english.createNewFile());
        completeDownload(DownloadManager.STATUS_SUCCESSFUL);
        // Success is expected to save the name, code and short code ("English", "en", "eng") and
        // finish the screen.
        assertEquals("English", PrefsHelper.getVideoLanguage(app));
        assertEquals("en", PrefsHelper.getVideoLanCode(app));
        assertEquals("eng", PrefsHelper.getVideoSimpleLan(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadToastsAndSavesNothing() throws Exception {
        OCRLanguage1Activity activity = pickEnglishAndDownload(open());
        completeDownload(DownloadManager.STATUS_FAILED);
        // A failed status is expected to toast the language name and leave the saved code empty.
        assertEquals("Could not install English", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHelper.getVideoLanCode(app));
        assertFalse(activity.isFinishing());

        // The home item must be handled, and the parent activity must be settings.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(ParamSettActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void anInstallOfAnotherLanguageSavesNothing() throws Exception {
        OCRLanguage1Activity activity = open();
        // An install broadcast for another language ("fra") carrying a success status.
        Intent french = new Intent("com.renard.ocr.ACTION_OCR_LANGUAGE_INSTALLED").setPackage(app.getPackageName())
                .putExtra("ocr_language", "fra").putExtra("status", DownloadManager.STATUS_SUCCESSFUL);
        // Before any row is picked.
        app.sendBroadcast(french);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        pickEnglishAndDownload(activity);
        // Sent again once English is picked and waiting, it must still neither save nor finish;
        // the test expects the language in the broadcast to match the picked one before anything
        // is saved.
        app.sendBroadcast(french);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsHelper.getVideoLanCode(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScreenClosedBeforeItsListLoadsListensForNothing() {
        // Background tasks are collected instead of run, so the screen can be destroyed before its
        // list loads.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Robolectric.buildActivity(OCRLanguage1Activity.class).setup().destroy();
        // The collected tasks run only after destroy, so their results reach a destroyed screen;
        // no receiver for the install action may remain registered.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.renard.ocr.ACTION_OCR_LANGUAGE_INSTALLED")).isEmpty());
    }

    @Test
    public void installedLanguageIsSavedAtOnce() throws Exception {
        // With the file in place before the pick, no download is enqueued and the language is
        // saved at once.
        assertTrue(english.createNewFile());
        OCRLanguage1Activity activity = pickEnglishAndDownload(open());
        assertEquals(0, ((ShadowDownloadManager) shadowOf(downloads)).getRequestCount());
        assertEquals("eng", PrefsHelper.getVideoSimpleLan(app));
        assertTrue(activity.isFinishing());
    }
}
