/*
 * Tests AdActivity's banner, its consent flow and its timed interstitial offer, moving the main
 * looper's simulated clock forward instead of waiting. banners() walks the window's view tree for
 * every BannerAd, and BillingManagerTest reuses it. The no-ads cases set the flag through a mocked
 * purchase in PaidBilling or through AdDisabler, then check that a later screen shows neither a
 * banner nor an offer.
 */
package com.ironsource.ironsourcesdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.Welrilio.Craftsman4.R;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.wortise.ads.banner.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * Package-private so other tests here can count banners; they are returned in depth-first
     * order.
     */
    static List<BannerAd> banners(Activity activity) {
        List<BannerAd> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * A match is still searched when it is a ViewGroup, so banners nested in banners are found
     * too.
     */
    private static void collect(View view, List<BannerAd> found) {
        if (view instanceof BannerAd) found.add((BannerAd) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * idleFor moves the simulated clock and runs every task due in that span, so ten minutes cost
     * no real time.
     */
    private static void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void showsBannerAndEveryTenMinutesOffersTheInterstitial() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        BannerAd banner = banners(activity).get(0);
        View strip = (View) banner.getParent();
        // The banner's container must sit flush against the bottom of the window.
        assertEquals(activity.getWindow().getDecorView().getHeight(), strip.getBottom());
        assertTrue(banner.getHeight() > 0);

        // No dialog may show at nine minutes, yet one must show by ten.
        idleMinutes(9);
        assertNull(ShadowDialog.getLatestDialog());
        idleMinutes(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Tapping play must close the offer and show the interstitial, which the AdHandler log
        // confirms.
        offer.findViewById(R.id.playButton).performClick();
        assertFalse(offer.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AdHandler").stream().anyMatch(log -> log.msg.equals("Interstitial shown")));

        // Another ten minutes must bring a new dialog, so the offer repeats instead of firing
        // once.
        idleMinutes(10);
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adsAreRequestedOnlyOnceConsentIsGiven() {
        Robolectric.buildActivity(AdActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Only consent and load messages are kept, and the expected list fixes their order:
        // consent first, then the interstitial and banner loads.
        List<String> steps = ShadowLog.getLogsForTag("AdHandler").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Consent") || msg.contains("loaded")).collect(Collectors.toList());
        assertEquals(List.of("Consent result: 3", "Interstitial Ad loaded", "Banner loaded successfully"), steps);
    }

    @Test
    public void adLauncherOpensTheAdsScreen() {
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // AdLauncher runs from a plain activity with no ads and must start AdActivity from it.
        new AdLauncher(any).run();
        assertEquals(AdActivity.class.getName(), shadowOf(any).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingBeforeTenMinutesCancelsTheOffer() {
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class).setup();
        idleMinutes(5);
        // Pausing at five minutes must cancel the pending offer, so none shows even ten minutes
        // later.
        controller.pause();
        idleMinutes(10);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removedAdsStayRemoved() throws Exception {
        // 1_noads is reported as already owned, and closing the resource ends the static mock
        // before the second screen is built.
        try (PaidBilling billing = new PaidBilling(List.of(), List.of("1_noads"))) {
            // After create() alone the banner is still there; idling delivers the mocked billing
            // setup and owned purchase, after which it is removed.
            AdActivity buyer = Robolectric.buildActivity(AdActivity.class).create().get();
            assertEquals(1, banners(buyer).size());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(banners(buyer).isEmpty());
        }
        // A screen built after the mock is gone must still be ad-free, so the purchase has to be
        // stored and not only applied to the first screen.
        AdActivity next = Robolectric.buildActivity(AdActivity.class).setup().get();
        idleMinutes(10);
        assertTrue(banners(next).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adDisablerLeavesTheNextScreenWithoutAds() {
        // Robolectric gives each test a fresh application, so the flag written here doesn't reach
        // other tests.
        AdDisabler.disableAds(RuntimeEnvironment.getApplication());
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        idleMinutes(10);
        assertTrue(banners(activity).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
