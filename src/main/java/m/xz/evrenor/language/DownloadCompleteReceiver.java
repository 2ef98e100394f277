/*
 * Handles DownloadManager's completion broadcast. It looks up the finished download by id and
 * re-broadcasts, inside this app only, either an installed or an install-failed intent. Each
 * carries the download status.
 */
package m.xz.evrenor.language;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Turns DownloadManager's completed OCR data downloads into the install broadcasts that
 * OCRLanguage1Activity listens for.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no id the extra reads -1, which matches no download, so moveToFirst fails and
        // nothing is sent.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            // The download's title is the language's Tesseract name (OcrLanguage.prepare).
            String name = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Intent result;
            // A successful status alone is not enough; the data file must also be in the tessdata
            // folder.
            if (status == DownloadManager.STATUS_SUCCESSFUL
                    && LanguageRepository.getInstallStatus(name, context).getInstalled()) {
                result = new Intent("com.renard.ocr.ACTION_OCR_LANGUAGE_INSTALLED");
                result.putExtra("ocr_language", name);
            } else {
                result = new Intent("com.renard.ocr.ACTION_INSTALL_FAILED");
                // Failures carry the display name; an unknown name falls back to the name itself.
                result.putExtra("ocr_language_display", LanguageRepository.getDisplayName(name));
            }
            result.putExtra("status", status);
            // Limits delivery to this app's own receivers.
            result.setPackage(context.getPackageName());
            context.sendBroadcast(result);
        }
        c.close();
    }
}
