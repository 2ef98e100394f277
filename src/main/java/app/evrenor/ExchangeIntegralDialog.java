/*
 * A dialog fragment that shows the permission tips layout and cannot be closed by touching outside
 * it or by any key. Its only way out is the grant button, which dismisses the dialog and then asks
 * PermissionUtil to request the permission.
 */
package app.evrenor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import m.xz.universal.util.DeviceUtil;
import m.xz.evrenor.permission.PermissionUtil;

public class ExchangeIntegralDialog extends DialogFragment {

    /**
     * isAdded stops a second add of the same instance. The remove then add under one tag replaces
     * any earlier placement, and commitAllowingStateLoss lets this run even after the host has
     * saved its state. Failures are only printed.
     */
    public void showDialog(FragmentManager fragmentManager) {
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(this);
            ft.add(this, "ExchangeIntegralDialog");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.permission_tips_layout, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击外部不能取消
        getDialog().setCanceledOnTouchOutside(false);
        //按返回键不能取消
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key event, including Back, so the dialog cannot be
                // dismissed from the keyboard.
                return true;
            }
        });
        TextView okButton = view.findViewById(R.id.grant_ok_btn);
        okButton.setOnClickListener(v->this.onGrantClick(v));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is 80% of the screen width. On a 1080 px wide screen it is 864 px, and the
        // height wraps its content.
        int width = (int) (DeviceUtil.getScreenWidth(getContext()) * 0.8);
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            Window window = this.getDialog().getWindow();
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void onGrantClick(View view) {
        // The dialog is dismissed before the permission request starts, so it does not stay above
        // the screen that requests the permission.
        dismissAllowingStateLoss();  //关闭对话框
        PermissionUtil.requestPermission(getContext());
    }

}
