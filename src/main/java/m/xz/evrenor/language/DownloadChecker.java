/*
 * Checks the two things a language data download needs, a connected network and mounted external
 * storage. It stops at the first one missing and tells the user why with a toast.
 */
package m.xz.evrenor.language;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import m.xz.universal.util.ToastUtil;
import app.evrenor.R;

public class DownloadChecker {
    /**
     * False, with a toast, when there is no network connection or no mounted external storage.
     */
    public boolean canDownload(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as having no network.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            ToastUtil.show2(activity.getApplicationContext(), activity.getString(R.string.no_network));
            return false;
        }
        // The network is checked first, so with neither present only the no-network toast shows.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.show2(activity.getApplicationContext(), activity.getString(R.string.no_storage));
            return false;
        }
        return true;
    }
}
