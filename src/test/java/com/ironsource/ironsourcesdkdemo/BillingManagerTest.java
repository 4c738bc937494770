/*
 * Tests BillingManager against PaidBilling's mocked Play Billing, whose catalogue holds 1_noads
 * and avatar. buy() starts a purchase from a fresh activity, lets two simulated seconds pass and
 * returns the callbacks that Buyer recorded, so each test compares the exact sequence of outcomes.
 */
package com.ironsource.ironsourcesdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.wortise.ads.banner.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /** The context that BillingManager reports to. */
    static class Buyer extends ContextWrapper implements BillingManager.BillingManagerListener {
        /**
         * Callbacks in arrival order; a callback fired twice shows as a duplicate entry.
         */
        final List<String> results = new ArrayList<>();

        Buyer() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onPurchaseComplete() {
            results.add("complete");
        }

        @Override
        public void onPurchaseFailed(String error) {
            results.add("failed: " + error);
        }
    }

    private static List<String> buy(String product) throws Exception {
        Buyer buyer = new Buyer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is owned beforehand, so only the purchase flow itself can produce a result.
        try (PaidBilling billing = new PaidBilling(List.of("1_noads", "avatar"), List.of())) {
            new BillingManager(buyer).startPurchase(activity, product);
            // The billing setup callback is posted to the main looper, so idling happens inside
            // the try while the mock is still active.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return buyer.results;
    }

    @Test
    public void noAdsPurchaseRemovesAdsAndCompletes() throws Exception {
        assertEquals(List.of("complete"), buy("1_noads"));
        AdActivity next = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdActivityTest.banners(next).isEmpty());
    }

    @Test
    public void unknownProductIsNotFound() throws Exception {
        // A product outside the catalogue gets no SKU details back, and BillingManager must report
        // that with this message.
        assertEquals(List.of("failed: Product not found."), buy("star_war"));
    }
}
