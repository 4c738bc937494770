/*
 * Replaces Play Billing for a test by static-mocking BillingClient.newBuilder, so the app's
 * builder hands out a mock client on each build(). The builder captures the purchases listener the
 * app sets; launchBillingFlow feeds it a purchase of the last catalogue SKU found, and purchase
 * queries return the owned list built up front. Every callback reports OK. An instance must be
 * closed on its thread before the next is made, since Mockito allows only one active static mock
 * of a class per thread.
 */
package com.ironsource.ironsourcesdkdemo;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.mockito.MockedStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only paid Play Billing: while open, every BillingClient the app builds is a mock that
 * connects, sells the products named in its catalogue and reports the owned ones as bought.
 */
final class PaidBilling implements AutoCloseable {
    /**
     * Opened with the instance, so the static mock holds from construction until close().
     */
    private final MockedStatic<BillingClient> statics = mockStatic(BillingClient.class);
    private final List<String> catalogue;
    private final List<Purchase> owned = new ArrayList<>();
    /**
     * Set by the builder's setListener and shared by every client this instance builds.
     */
    private PurchasesUpdatedListener listener;
    /**
     * Last requested SKU found in the catalogue; launchBillingFlow buys this one. Querying
     * [avatar, 1_noads] leaves it at 1_noads.
     */
    private String chosen;

    PaidBilling(List<String> catalogue, List<String> ownedProducts) throws Exception {
        this.catalogue = catalogue;
        // One purchase per owned product, handed back unchanged on every purchase query.
        for (String product : ownedProducts) owned.add(purchase(product));
        BillingClient.Builder builder = mock(BillingClient.Builder.class);
        // any() matches every context, so every newBuilder call gets this same builder.
        statics.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
        when(builder.setListener(any())).thenAnswer(call -> {
            listener = call.getArgument(0);
            return builder;
        });
        when(builder.enablePendingPurchases()).thenReturn(builder);
        // A fresh client per build(), each sharing this instance's catalogue, owned list and
        // listener.
        when(builder.build()).thenAnswer(call -> client());
    }

    /**
     * Every mocked response uses this OK result.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static Purchase purchase(String product) throws Exception {
        // The purchase token is "token-" plus the product id, for example token-1_noads, which
        // consume echoes back.
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":0,\"purchaseToken\":\"token-"
                + product + "\",\"acknowledged\":false}", "signature");
    }

    private BillingClient client() {
        BillingClient client = mock(BillingClient.class);
        when(client.isReady()).thenReturn(true);
        // Setup success is posted instead of called inline, so the app only sees it once the test
        // idles the main looper.
        doAnswer(call -> new Handler(Looper.getMainLooper()).post(() ->
                ((BillingClientStateListener) call.getArgument(0)).onBillingSetupFinished(ok())))
                .when(client).startConnection(any());
        // Returns details only for requested SKUs in the catalogue, in request order, with a fixed
        // inapp type and price, and answers before returning.
        doAnswer(call -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : ((SkuDetailsParams) call.getArgument(0)).getSkusList()) {
                if (catalogue.contains(sku)) {
                    found.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$1\"}"));
                    chosen = sku;
                }
            }
            ((SkuDetailsResponseListener) call.getArgument(1)).onSkuDetailsResponse(ok(), found);
            return null;
        }).when(client).querySkuDetailsAsync(any(), any());
        // The purchase reaches the captured listener before launchBillingFlow returns OK, so the
        // app handles it inside that call.
        when(client.launchBillingFlow(any(), any())).thenAnswer(call -> {
            listener.onPurchasesUpdated(ok(), List.of(purchase(chosen)));
            return ok();
        });
        doAnswer(call -> {
            ((AcknowledgePurchaseResponseListener) call.getArgument(1)).onAcknowledgePurchaseResponse(ok());
            return null;
        }).when(client).acknowledgePurchase(any(), any());
        // Consume succeeds at once and echoes the token from its parameters, as acknowledge above
        // succeeds at once too.
        doAnswer(call -> {
            ((ConsumeResponseListener) call.getArgument(1))
                    .onConsumeResponse(ok(), ((ConsumeParams) call.getArgument(0)).getPurchaseToken());
            return null;
        }).when(client).consumeAsync(any(), any());
        // Every purchase query, whatever product type it asks for, gets the same owned list.
        doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(ok(), owned);
            return null;
        }).when(client).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        return client;
    }

    @Override
    public void close() {
        // Releasing the static mock lets later code build real clients again.
        statics.close();
    }
}
