/*
 * Builds the ocr/tessdata directory under the app's external files directory, where Tesseract
 * trained data is stored. Download requests are pointed at the same relative path, so downloaded
 * files land where the OCR engine looks for them.
 */
package app.evrenor;

import android.app.DownloadManager;
import android.content.Context;

import java.io.File;

public final class OcrStorage {

    public static final OcrStorage INSTANCE = new OcrStorage();

    private OcrStorage() {
    }

    /**
     * mkdirs is called every time, and its result is ignored when the directory already exists.
     */
    private File getOcrDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir("ocr");
        externalFilesDir.mkdirs();
        return externalFilesDir;
    }

    private File getOrCreateSubdir(File parent, String subName) {
        File dir = new File(parent, subName);
        dir.mkdirs();
        return dir;
    }

    public static File getTessDataDir(Context context) {
        return INSTANCE.getOrCreateSubdir(INSTANCE.getOcrDir(context), "tessdata");
    }

    public static void setTrainedDataDestination(Context context, DownloadManager.Request request,
                                                 String trainedDataFileName) {
        // The file goes to ocr/tessdata/<name> under the app's external files directory. This is
        // the same place getTessDataDir returns.
        request.setDestinationInExternalFilesDir(context, "ocr", "tessdata/" + trainedDataFileName);
    }

}
