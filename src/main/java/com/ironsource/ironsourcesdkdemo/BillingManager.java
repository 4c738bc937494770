/*
 * Wraps a Play Billing client for six in-app products. The constructor builds the client with a
 * purchase listener and starts connecting, and querying, purchasing and restoring are held back by
 * performOperationSafely until setup has succeeded. Purchases from the listener or from
 * restorePurchases go through handlePurchase, which disables ads for the no-ads product and
 * acknowledges each recognised product. Outcomes reach the caller only when the constructor's
 * Context implements BillingManagerListener. The setup flag is shared by the connection callbacks
 * and the deferral loop, and a disconnect clears it and reconnects two seconds later.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private static final String TAG = "BillingManager";
    private BillingClient billingClient;
    private Context context;
    /**
     * Becomes true only when setup reports OK and false again on disconnect;
     * performOperationSafely checks it before every operation.
     */
    private boolean isBillingSetupComplete = false;

    // Product IDs
    private static final String PRODUCT_ID_NO_ADS = "1_noads";
    /**
     * Together with the no-ads id above, each id must appear both in queryProducts and in
     * handlePurchase, or it is neither listed nor acknowledged.
     */
    private static final String PRODUCT_ID_AVATAR = "avatar";
    private static final String PRODUCT_ID_STAR_WAR = "star_war";
    private static final String PRODUCT_ID_ONEBLOCK = "oneblock";
    private static final String PRODUCT_ID_RUS = "rus";
    private static final String PRODUCT_ID_SAFARI = "safari";

    public BillingManager(Context context) {
        this.context = context;

        // Initialize BillingClient
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    // An OK result with a null list is not treated as success; it falls to the
                    // last branch and is reported as a failure with the debug message.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.d(TAG, "Purchase canceled by user.");
                        notifyPurchaseFailed("Purchase canceled by user.");
                    } else {
                        Log.e(TAG, "Error during purchase: " + billingResult.getDebugMessage());
                        notifyPurchaseFailed(billingResult.getDebugMessage());
                    }
                })
                .enablePendingPurchases()
                .build();

        // Connecting begins at once, so operations requested right after construction wait until
        // onBillingSetupFinished reports OK.
        startBillingConnection();
    }

    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "BillingClient setup complete.");
                    isBillingSetupComplete = true;
                } else {
                    Log.e(TAG, "Failed to set up BillingClient: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Billing service disconnected. Retrying...");
                isBillingSetupComplete = false;
                retryBillingConnection();
            }
        });
    }

    private void retryBillingConnection() {
        // The no-argument Handler posts to the Looper of the calling thread and reconnects after
        // 2000 ms.
        new Handler().postDelayed(this::startBillingConnection, 2000);
    }

    public void queryProducts() {
        performOperationSafely(() -> {
            // All six ids are queried as INAPP products; titles and prices are only logged, not
            // kept.
            List<String> skuList = new ArrayList<>();
            skuList.add(PRODUCT_ID_NO_ADS);
            skuList.add(PRODUCT_ID_AVATAR);
            skuList.add(PRODUCT_ID_STAR_WAR);
            skuList.add(PRODUCT_ID_ONEBLOCK);
            skuList.add(PRODUCT_ID_RUS);
            skuList.add(PRODUCT_ID_SAFARI);

            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Log.d(TAG, "Product: " + skuDetails.getTitle() + ", Price: " + skuDetails.getPrice());
                    }
                } else {
                    Log.e(TAG, "Error querying products: " + billingResult.getDebugMessage());
                }
            });
        });
    }


    public interface BillingManagerListener {
        void onPurchaseComplete();
        void onPurchaseFailed(String error);
    }

    /**
     * Builds a new manager for each call, so startPurchase waits until that new client finishes
     * setup; test serves as both the listener Context and the Activity that hosts the billing
     * flow.
     */
    public static void purchase(Test test, String productId) {
        new BillingManager(test).startPurchase(test, productId);
    }

    public void startPurchase(Activity activity, String productId) {
        performOperationSafely(() -> {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // An OK result with an empty list means the store does not know the id, which
                    // is reported as a failure instead of launching a flow.
                    if (skuDetailsList.isEmpty()) {
                        Log.e(TAG, "Product not found for purchase.");
                        notifyPurchaseFailed("Product not found.");
                        return;
                    }
                    for (SkuDetails skuDetails : skuDetailsList) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                } else {
                    Log.e(TAG, "Error querying product for purchase: " + billingResult.getDebugMessage());
                    notifyPurchaseFailed(billingResult.getDebugMessage());
                }
            });
        });
    }


    private void handlePurchase(Purchase purchase) {
        // Pending and other non-PURCHASED states return without acknowledgement. The branches are
        // tried in order, so a purchase holding several known ids is handled by the first match,
        // and one with no known id is not acknowledged.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase is not completed yet.");
            return;
        }
        if (purchase.getSkus().contains(PRODUCT_ID_NO_ADS)) {
            Log.d(TAG, "Ads disabled for purchased product.");
            AdDisabler.disableAds(context);
            acknowledgePurchase(purchase);
        } else if (purchase.getSkus().contains(PRODUCT_ID_AVATAR)) {
            Log.d(TAG, "Avatar product purchased.");
            acknowledgePurchase(purchase);
        } else if (purchase.getSkus().contains(PRODUCT_ID_STAR_WAR)) {
            Log.d(TAG, "Star Wars product purchased.");
            acknowledgePurchase(purchase);
        } else if (purchase.getSkus().contains(PRODUCT_ID_ONEBLOCK)) {
            Log.d(TAG, "Oneblock product purchased.");
            acknowledgePurchase(purchase);
        } else if (purchase.getSkus().contains(PRODUCT_ID_RUS)) {
            Log.d(TAG, "Rus product purchased.");
            acknowledgePurchase(purchase);
        } else if (purchase.getSkus().contains(PRODUCT_ID_SAFARI)) {
            Log.d(TAG, "Safari product purchased.");
            acknowledgePurchase(purchase);
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // An already acknowledged purchase produces no callback, so restoring an old no-ads
        // purchase disables ads again but notifies no listener.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase acknowledged.");
                    notifyPurchaseComplete();
                } else {
                    Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                    notifyPurchaseFailed(billingResult.getDebugMessage());
                }
            });
        }
    }

    public void restorePurchases() {
        // Each owned purchase is replayed through handlePurchase, which is how the no-ads state is
        // applied again; a non-OK result is only logged.
        performOperationSafely(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchasesList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchasesList) {
                    handlePurchase(purchase);
                }
            } else {
                Log.e(TAG, "Failed to restore purchases: " + billingResult.getDebugMessage());
            }
        }));
    }

    public void onDestroy() {
        // endConnection runs only while the client is ready, so a client still connecting or
        // already disconnected is left alone.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    // Дополнительные методы

    // Выполняет операцию, когда BillingClient готов, иначе повторяет попытку через секунду
    private void performOperationSafely(Runnable operation) {
        // Re-checks every second without limit; for example, an operation requested at 0 s with
        // setup finishing at 2.5 s runs on the check at 3 s.
        if (isBillingSetupComplete) {
            operation.run();
        } else {
            Log.e(TAG, "BillingClient not ready. Operation postponed.");
            new Handler().postDelayed(() -> performOperationSafely(operation), 1000);
        }
    }

    /**
     * Callbacks reach the Context only when it implements BillingManagerListener; otherwise the
     * outcome is only logged.
     */
    private void notifyPurchaseComplete() {
        if (context instanceof BillingManagerListener) {
            ((BillingManagerListener) context).onPurchaseComplete();
        }
    }

    private void notifyPurchaseFailed(String error) {
        if (context instanceof BillingManagerListener) {
            ((BillingManagerListener) context).onPurchaseFailed(error);
        }
    }
}
