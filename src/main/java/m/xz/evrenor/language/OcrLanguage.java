/*
 * Holds one OCR language as shown in the language list: fixed names and codes, a changeable
 * install status and a downloading flag. prepare starts the download of its data file.
 * DownloadCompleteReceiver reads the download's title to learn which language finished.
 */
package m.xz.evrenor.language;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import app.evrenor.OcrStorage;
import app.evrenor.R;

/**
 * A language Tesseract reads: name is its data name (name.traineddata), lanCode its translation
 * code.
 */
public class OcrLanguage {
    private final String name;
    private final String displayName;
    private final String lanCode;
    /**
     * Replaceable, so a list can be updated after a download finishes without being rebuilt.
     */
    private InstallStatus installStatus;
    /**
     * Starts false and is set only through setDownloading.
     */
    private boolean downloading;

    OcrLanguage(String name, String displayName, String lanCode, InstallStatus installStatus) {
        this.name = name;
        this.displayName = displayName;
        this.lanCode = lanCode;
        this.installStatus = installStatus;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanCode() {
        return lanCode;
    }

    public boolean isInstalled() {
        return installStatus.getInstalled();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    /**
     * Enqueues the download of name.traineddata into the tessdata folder, titled with the name;
     * DownloadCompleteReceiver reports the result.
     */
    public void prepare(Context context) {
        // The same name forms both the remote path and the local file name, for example "chi_sim"
        // gives chi_sim.traineddata.
        String fileName = name + ".traineddata";
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(context.getString(R.string.tessdata_base_url) + fileName));
        // The title must stay the bare name, because the completion receiver uses it as the
        // language's name.
        request.setTitle(name);
        OcrStorage.setTrainedDataDestination(context, request, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
