/*
 * Lets the user pick an OCR language, downloading it first if needed, and saves the pick to
 * preferences before closing. onCreate starts LoadLanguagesTask, which builds the adapter off the
 * main thread; its onPostExecute then registers the two broadcast receivers, shows the list and
 * wires item clicks to selectedLanguage. The download button either starts a download behind a
 * non-cancelable LoadingDialog or, for an installed language, saves it and finishes. Install
 * broadcasts dismiss that dialog and go through onLanguageInstalled or onLanguageInstallFailed
 * into handleInstallResult, which updates the matching list entry.
 */
package m.xz.evrenor.language;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.Iterator;
import java.util.List;

import m.xz.universal.dialog.LoadingDialog;
import m.xz.universal.util.PrefsHelper;
import app.evrenor.R;

public class OCRLanguage1Activity extends AppCompatActivity {
    private Button downloadButton;
    private LanguageAdapter adapter;
    private ListView listView;
    private ViewSwitcher viewSwitcher;
    /**
     * Set by item clicks; it stays null until the user taps a row, and the download button does
     * nothing while it is null.
     */
    private OcrLanguage selectedLanguage;

    /**
     * At most one dialog is kept: each new one first dismisses the previous one, and every install
     * broadcast dismisses the current one.
     */
    private LoadingDialog loadingDialog = null;

    private BroadcastReceiver failedReceiver;
    private BroadcastReceiver installedReceiver;
    /**
     * True only between registerReceivers and the first onDestroy, so onDestroy never unregisters
     * receivers that were never registered, as when the screen closes before loading ends.
     */
    private boolean receiversRegistered;

    /**
     * Drops only the first entry whose name equals Latin ignoring case; later duplicates stay. The
     * list must support removal through its iterator.
     */
    private void removeLatin(List<OcrLanguage> langList) {
        Iterator<OcrLanguage> iterator = langList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equalsIgnoreCase("Latin")) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread, so the repository read and the DownloadManager query in
     * markDownloadedLanguages stay off the main thread. Latin is removed before the adapter gets
     * the list.
     */
    private LanguageAdapter loadLanguages() {
        LanguageAdapter adapter = new LanguageAdapter(getApplicationContext(), false);
        List<OcrLanguage> languages = LanguageRepository.getLanguages(this);
        removeLatin(languages);
        adapter.setLanguages(languages);
        markDownloadedLanguages(adapter);
        return adapter;
    }

    private final DownloadChecker downloadChecker = new DownloadChecker();

    /**
     * Three outcomes: a language not installed starts a download if downloadChecker allows it; one
     * installed but still flagged downloading only shows the wait dialog again; one installed and
     * idle is saved and the screen closes.
     */
    private void onDownloadClick(View v) {
        // A selected position of -1 means no row has been tapped yet.
        if (adapter != null && adapter.getSelectedPosition() == -1) {
            return;
        }
        if (selectedLanguage == null) {
            return;
        }
        if (!selectedLanguage.isInstalled()) {
            if (downloadChecker.canDownload(this)) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                loadingDialog = new LoadingDialog();
                loadingDialog.setMessage(getString(R.string.install_language));
                // Not cancelable, so the dialog stays until an install broadcast dismisses it.
                loadingDialog.cancelable(false);
                loadingDialog.showDialog(getSupportFragmentManager());
                startDownload(selectedLanguage);
            }


        } else {
            if (selectedLanguage.isDownloading()) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                loadingDialog = new LoadingDialog();
                loadingDialog.setMessage(getString(R.string.install_language));
                loadingDialog.cancelable(false);
                loadingDialog.showDialog(getSupportFragmentManager());
            } else {
                // The same three values are saved by the installed receiver when a download
                // finishes for the selected language.
                PrefsHelper.saveVideoLanguage(getApplicationContext(), selectedLanguage.getDisplayName());
                PrefsHelper.saveVideoLanCode(getApplicationContext(), selectedLanguage.getLanCode());
                PrefsHelper.saveVideoSimpleLan(getApplicationContext(), selectedLanguage.getName());
                finish();


            }
        }
    }

    /**
     * Called once from onPostExecute, because both receivers end up reading adapter. Receivers
     * registered this way run onReceive on the main thread.
     */
    private void registerReceivers() {
        // listener for language installed events
        installedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                // The installed broadcast names the language by its name, while the failed one
                // carries the display name; the two lookups below match on those fields.
                String languageName = intent.getStringExtra("ocr_language");
                // A missing status extra reads as -1, which never equals STATUS_SUCCESSFUL, so it
                // takes the failure path in handleInstallResult.
                int result = intent.getIntExtra("status", -1);
                // The selection is saved, and the screen closed, only when the broadcast reports
                // it installed (DownloadManager.STATUS_SUCCESSFUL).
                if (result == DownloadManager.STATUS_SUCCESSFUL && selectedLanguage != null && selectedLanguage.getName().equalsIgnoreCase(languageName)) {
                    PrefsHelper.saveVideoLanguage(getApplicationContext(), selectedLanguage.getDisplayName());
                    PrefsHelper.saveVideoLanCode(getApplicationContext(), selectedLanguage.getLanCode());
                    PrefsHelper.saveVideoSimpleLan(getApplicationContext(), selectedLanguage.getName());
                    OCRLanguage1Activity.this.finish();
                }
                // Runs even after finish(), so the list entry still gets its status update.
                OCRLanguage1Activity.this.onLanguageInstalled(languageName, result);
            }
        };
        // listener for language install failed events
        failedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                String displayName = intent.getStringExtra("ocr_language_display");
                int result = intent.getIntExtra("status", -1);
                OCRLanguage1Activity.this.onLanguageInstallFailed(displayName, result);
            }
        };
        // Each receiver listens for one action string; both are unregistered in onDestroy.
        registerReceiver(failedReceiver, new IntentFilter("com.renard.ocr.ACTION_INSTALL_FAILED"));
        registerReceiver(installedReceiver, new IntentFilter("com.renard.ocr.ACTION_OCR_LANGUAGE_INSTALLED"));

        receiversRegistered = true;
    }

    /**
     * Sets the downloading flag, which handleInstallResult clears on a failure or on a confirmed
     * install.
     */
    private void startDownload(OcrLanguage language) {
        language.prepare(getApplicationContext());
        language.setDownloading(true);

    }

    private void handleInstallResult(OcrLanguage language, int result) {
        // Only STATUS_SUCCESSFUL re-reads the install status, and the flag is cleared only if that
        // reports installed. Any other value clears the flag and shows the failure toast.
        if (result == DownloadManager.STATUS_SUCCESSFUL) {
            InstallStatus status = LanguageRepository.getInstallStatus(language.getName(), this);
            language.setInstallStatus(status);
            if (status.getInstalled()) {
                language.setDownloading(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            language.setDownloading(false);
            adapter.notifyDataSetChanged();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The display name is formatted into the failure string resource.
                    String msg = String.format(getString(R.string.install_language_failed), language.getDisplayName());
                    Toast.makeText(OCRLanguage1Activity.this, msg, Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    private class LoadLanguagesTask extends AsyncTask<Void, Void, LanguageAdapter> {
        @Override
        protected LanguageAdapter doInBackground(Void... params) {
            return loadLanguages();
        }

        @Override
        protected void onPostExecute(LanguageAdapter result) {
            super.onPostExecute(result);
            // A screen closed before the load ended registers nothing, as onDestroy has run.
            if (isDestroyed()) {
                return;
            }
            registerReceivers();
            // Registration and this assignment happen in one main-thread call, so no broadcast can
            // reach onLanguageInstalled before adapter is set.
            adapter = result;
            listView.setAdapter(result);
            // Switches to the second child of the switcher, index 1, once the list is filled.
            viewSwitcher.setDisplayedChild(1);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped item becomes the download target; the redraw lets the adapter
                    // show the new selection.
                    selectedLanguage = (OcrLanguage) adapter.getItem(position);
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }

            });
        }
    }

    /**
     * Marks each language whose download is still queued, running or paused, by passing each
     * DownloadManager title to the adapter.
     */
    private void markDownloadedLanguages(LanguageAdapter adapter) {
        if (adapter == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // The status constants are bit flags; OR-ing them matches any pending, running or paused
        // download. Each such download's title is marked as downloading.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        if (c == null) {
            return;
        }
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
        while (c.moveToNext()){
            String title = c.getString(columnIndex);
            adapter.setDownloading(title, true);
        }
        // With no matching downloads the loop does nothing and the list is still refreshed once;
        // the cursor is closed after the loop.
        adapter.notifyDataSetChanged();
        c.close();
    }

    /**
     * Finds the first entry whose name equals the broadcast name ignoring case; a null or unknown
     * name matches nothing and changes nothing.
     */
    protected void onLanguageInstalled(String name, int result) {
        for (int i = 0; i < adapter.getCount(); i++) {
            OcrLanguage language = (OcrLanguage) adapter.getItem(i);
            if (language.getName().equalsIgnoreCase(name)) {
                handleInstallResult(language, result);
                break;
            }
        }
    }

    /**
     * Same search as onLanguageInstalled, but on the display name, since the failed broadcast
     * carries only that.
     */
    protected void onLanguageInstallFailed(String displayName, int result) {
        for (int i = 0; i < adapter.getCount(); i++) {
            OcrLanguage language = (OcrLanguage) adapter.getItem(i);
            if (language.getDisplayName().equalsIgnoreCase(displayName)) {
                handleInstallResult(language, result);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages_layout);
        listView = findViewById(R.id.listView);
        viewSwitcher = findViewById(R.id.viewswitcher);
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v);
            }
        });
        // Loading starts here; receivers and the row click listener are set up only when it
        // finishes.
        new LoadLanguagesTask().execute();
    }


    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        if (receiversRegistered) {
            unregisterReceiver(installedReceiver);
            unregisterReceiver(failedReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Goes to the parent activity declared for this activity.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
