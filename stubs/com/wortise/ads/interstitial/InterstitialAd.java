/*
 * Ads here come from no network: the constructor ignores its ad unit id, loadAd always reports
 * loaded, and showAd reports shown, then dismissed, at once without displaying anything, unlike
 * the real SDK.
 */
package com.wortise.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wortise.ads.AdError;
import com.wortise.ads.RevenueData;

/**
 * Stand-in for the ad SDK's full-screen ad, with no network: loadAd reports "loaded" later on the
 * main thread; a loaded ad is available until it is shown; showing reports shown, then dismissed.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String adUnitId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onInterstitialLoaded(this);
        });
    }

    public boolean isAvailable() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (listener == null) return;
        if (!loaded) {
            listener.onInterstitialFailedToShow(this, new AdError("No ad loaded"));
            return;
        }
        loaded = false;
        listener.onInterstitialShown(this);
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        listener = null;
    }

    public interface Listener {
        void onInterstitialClicked(InterstitialAd ad);

        void onInterstitialDismissed(InterstitialAd ad);

        void onInterstitialFailedToLoad(InterstitialAd ad, AdError error);

        void onInterstitialFailedToShow(InterstitialAd ad, AdError error);

        void onInterstitialImpression(InterstitialAd ad);

        void onInterstitialLoaded(InterstitialAd ad);

        void onInterstitialRevenuePaid(InterstitialAd ad, RevenueData data);

        void onInterstitialShown(InterstitialAd ad);
    }
}
