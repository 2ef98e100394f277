/*
 * A dialog fragment that shows a spinner next to a message. Its layout is built in code.
 */
package m.xz.universal.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A progress indicator with a message, shown while something downloads.
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Read only when the view is created, so it must be set before showDialog.
     */
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void cancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void showDialog(FragmentManager fragmentManager) {
        // An already added dialog is not added again, so repeated calls show one dialog.
        if (isAdded()) {
            return;
        }
        try {
            // Allows the commit after the host's state is saved, where a plain commit would throw.
            // The dialog can then be lost when the state is restored.
            fragmentManager.beginTransaction().add(this, "LoadingDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20 dp in pixels; for example a density of 2.0 gives 40 px.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setPadding(padding, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        return layout;
    }
}
