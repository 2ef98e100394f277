/*
 * Shows a subscription offer dialog with a price line, a buy button, a close button and a
 * never-show checkbox. onCreateView inflates the layout, and initViews wires the controls and
 * starts queryPrice, which connects a BillingClient and replaces the fallback price with the store
 * price for the vip_half_year product when it arrives. Buying hands off to BillingManager and
 * dismisses the dialog from its callback. showDialog adds the dialog only while the never-show
 * preference is off and it is not already added; onStart sizes its window to 80% of the display
 * width.
 */
package m.xz.evrenor.vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.util.PrefsHelper;
import app.evrenor.BillingManager;
import app.evrenor.MyApp;
import app.evrenor.R;

public class VipDialogFragment extends DialogFragment {
    private TextView priceText;
    private Button buyButton;
    private ImageView closeButton;
    private CheckBox neverShowCheck;

    private void initViews(View view) {
        buyButton = view.findViewById(R.id.privacy_agree_btn);
        priceText = view.findViewById(R.id.subTitleTv);
        closeButton = view.findViewById(R.id.close_btn);
        // The checkbox is made visible here whatever the layout's default is.
        neverShowCheck = view.findViewById(R.id.privacy_agree_check);
        neverShowCheck.setVisibility(View.VISIBLE);
        String fallbackPrice = "US$3.9";
        // The fallback price goes into the same format string the billing reply uses, so the line
        // reads the same before and after the query.
        String priceStr = String.format(getString(R.string.price), fallbackPrice);
        priceText.setText(priceStr);

        buyButton.setOnClickListener(v -> onBuyClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        // Each toggle writes the preference at once; showDialog reads it before any later showing.
        neverShowCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onNeverShowChanged(buttonView, isChecked));
        queryPrice();
    }

    private void onBuyClick(View view) {
        // A new BillingManager is made per click; purchaseVip runs as its callback, for the same
        // product id that queryPrice looks up.
        BillingManager billingManager = new BillingManager();
        billingManager.subscribe(getActivity(), "vip_half_year", () -> purchaseVip());
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onNeverShowChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.saveNeverShowDialog(getContext(), isChecked);
    }

    /**
     * dismiss can throw once the host's state is saved; the catch keeps that from ending the
     * callback with an exception.
     */
    private void purchaseVip() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own BillingClient with an empty purchase listener, since it only reads the price. A
     * fragment with no context skips the query and keeps the fallback text.
     */
    private void queryPrice() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        BillingClient.Builder builder = BillingClient.newBuilder(getContext());
        builder.setListener((result, purchases) -> {
        });
        // The billing library requires pending purchases to be enabled before build, or building
        // the client fails.
        builder.enablePendingPurchases();
        final BillingClient billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result goes on to the price query. Any other code leaves the fallback
                // price in place.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("vip_half_year");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    // SUBS is required because the product id is a subscription, not a one-time
                    // product.
                    params.setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
                            // Only the first returned item is used; a null or empty list keeps the
                            // current text.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                String priceString = String.format(getString(R.string.price), skuDetailsList.get(0).getPrice());
                                priceText.setText(priceString);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = inflater.inflate(R.layout.layout_vip_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Example: a display 1080 pixels wide gives (int)(1080 * 0.8) = 864 pixels, and the height
        // follows the content. It is done in onStart, once the dialog window exists.
        final int width = (int) (display.getWidth() * 0.8);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns without doing anything when the user chose never to show it or when this instance is
     * already added. commitAllowingStateLoss lets a show after the host saved its state go through
     * without throwing, though that add can be lost if the state is restored.
     */
    public void showDialog(FragmentManager fm) {
        if (PrefsHelper.isNeverShowDialog(MyApp.getAppContext())) {
            return;
        }
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.add(this, "ExchangeIntegralDialog");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
