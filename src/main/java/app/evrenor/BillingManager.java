/*
 * Keeps the app's VIP flag in line with Google Play subscriptions. subscribe connects a new
 * BillingClient, looks up one subscription id, opens the purchase screen for it, and acknowledges
 * each completed purchase before saving VIP and calling back. restorePurchases connects another
 * client, checks two fixed subscription ids, then reads the subscriptions the user owns and saves
 * VIP as true or false. Both methods store their client in the one shared field, and every nested
 * listener reads that field. The connection, lookup, launch and acknowledgement steps each finish
 * in a later callback, so neither method returns a result.
 */
package app.evrenor;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.util.PrefsHelper;
import m.xz.universal.util.ToastUtil;

public class BillingManager {

    /**
     * Reassigned by every call to subscribe or restorePurchases. A listener from an earlier call
     * that reads this field afterwards gets the newest client, not the one it was created with.
     */
    private BillingClient billingClient;

    /**
     * Called from billing callbacks, not from subscribe itself. It can fire once for each newly
     * acknowledged purchase in one update, or once when the item is already owned.
     */
    public interface PurchaseCallback {
        void onSuccess();
    }

    /**
     * 点击订阅按钮后会唤起支付界面
     *
     * @param activity
     * @param subscriptionType
     */
    public void subscribe(final Activity activity, final String subscriptionType, final PurchaseCallback callback) {
        // Receives the outcome of the purchase screen started by launchBillingFlow. It does not
        // fire when subscribe is called.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                // A null list ends the OK case with no action, and so does an empty list. Other
                // response codes not matched below are ignored silently.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    //订阅成功
                    for (Purchase purchase : purchases) {
                        // Pending purchases, allowed by enablePendingPurchases, fail the PURCHASED
                        // test and are skipped. Purchases that are already acknowledged are also
                        // skipped, so they never trigger the callback from here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()) //验证购买的token
                                            .build();
                            //confirm验证
                            if (billingClient != null) {
                                // Acknowledgement is asynchronous. The VIP flag is written and the
                                // caller notified only inside its response listener, which does
                                // not look at the returned result.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        PrefsHelper.saveVipState(MyApp.getAppContext(), true);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }
                                });
                            }
                        }
                    }

                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //用户点击了取消订阅按钮
                    Log.e("aaaaa000", "订阅取消");
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //订阅重复，此产品已被订阅
                    Log.e("aaaaa000", "已是会员");
                    // Owning the subscription already counts as success, so the flag is set and
                    // the caller is notified just as after a new purchase.
                    PrefsHelper.saveVipState(MyApp.getAppContext(), true);
                    if (callback != null) {
                        callback.onSuccess();
                    }

                }
            }
        };
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchasesUpdatedListener);
        // The billing library will not build a client without pending-purchase support enabled, so
        // this call must come before build().
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // Connecting is asynchronous. All later steps run from onBillingSetupFinished, and only
        // when setup returns OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    // Only the caller's subscription id is queried, as the SUBS type set on the
                    // next lines.
                    skuList.add(subscriptionType);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);//订阅

                    //查询列表
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // If the lookup returns nothing, the flow stops here and the user gets
                            // no message. Otherwise only the first returned SkuDetails is offered.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                //根据SkuDetails调用launchBillingFlow方法
                                BillingFlowParams.Builder Builder = BillingFlowParams.newBuilder();//创建BillingFlowParams
                                Builder.setSkuDetails(skuDetailsList.get(0));//设置要获取的产品
                                BillingFlowParams flowParams = Builder.build();
                                //开始发起订阅请求
                                BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                                //处理folowParams的返回值
                                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // A non-OK launch result is neither reported nor retried.
                                    // Errors after launch come back through
                                    // purchasesUpdatedListener.
                                    Log.e("aaaaa", "google展示");
                                }
                            }
                        }
                    });
                } else {
                    // Setup callbacks may not arrive on the main thread, so the toast is posted
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show2(MyApp.getAppContext(),activity.getResources().getString(R.string.str_vip_error));
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //到这里，google play服务出现异常
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dropped connection shows the same error toast as a failed setup.
                        // Nothing reconnects.
                        ToastUtil.show2(MyApp.getAppContext(),activity.getResources().getString(R.string.str_vip_error));
                    }
                });
            }
        });
    }

    /**
     * 恢复订阅
     */
    public void restorePurchases(final Activity activity) {
        // Only handles updates that reach this client while it is connected. An acknowledgement
        // made here just logs, and only ITEM_ALREADY_OWNED sets the VIP flag.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                    //订阅成功
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()) //验证购买的token
                                            .build();
                            //confirm验证
                            if (billingClient != null) {
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        Log.e("aaaaa", "订阅确认完成");
                                    }
                                });
                            }
                        }
                    }

                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //订阅重复，此产品已被订阅
                    PrefsHelper.saveVipState(MyApp.getAppContext(), true);
                }
            }
        };
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(purchasesUpdatedListener);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    // Two fixed subscription ids are checked. Their details serve only as a gate
                    // for the owned-purchase query below.
                    skuList.add("vip_month");
                    skuList.add("vip_half_year");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);//订阅
                    //查询列表
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // If the detail lookup returns null or an empty list, the purchase
                            // query never runs and the stored VIP flag is left unchanged.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                //查询所有已购买的订阅
                                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (purchasesResult, purchases) -> {
                                    //处理已有的订阅列表
                                    boolean isVipPurchased = false;
                                    if (purchases != null && purchases.size() > 0) {
                                        //有已购买的订阅
                                        for (Purchase purchase : purchases) {
                                            // Unacknowledged completed purchases are acknowledged
                                            // here. The response sets VIP to true whatever result
                                            // it carries.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()) //验证购买的token
                                                                .build();
                                                //confirm验证
                                                if (billingClient != null) {
                                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                            PrefsHelper.saveVipState(MyApp.getAppContext(), true);
                                                        }
                                                    });

                                                }
                                            }
                                            // The local flag makes the write happen once. For
                                            // example, with purchases [A not renewing, B
                                            // renewing], only B triggers the single write of true.
                                            if (purchase.isAutoRenewing() && !isVipPurchased) {
                                                isVipPurchased = true;
                                                PrefsHelper.saveVipState(MyApp.getAppContext(), true);
                                            }
                                        }
                                    }
                                    // Runs even when the purchase list is null or empty. No owned
                                    // subscriptions, or none that are auto-renewing, writes VIP as
                                    // false.
                                    if (!isVipPurchased) {
                                        PrefsHelper.saveVipState(MyApp.getAppContext(), false);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // A failed setup during restore is only logged, with no toast, so the stored
                    // VIP flag stays as it was.
                    Log.e("aaaaaa000", "google play 服务连接异常");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. The client is not reconnected.
                Log.e("aaaaaa000", "google play 服务连接失败");
            }
        });
    }
}
