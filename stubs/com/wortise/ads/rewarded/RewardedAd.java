package com.wortise.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wortise.ads.AdError;
import com.wortise.ads.RevenueData;
import com.wortise.ads.rewarded.models.Reward;

/**
 * Stand-in for the ad SDK's rewarded ad, with no network: loadAd reports "loaded" later on the
 * main thread; a loaded ad is available until it is shown; showing reports shown, completed with
 * a Reward, then dismissed.
 */
public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedLoaded(this);
        });
    }

    public void showAd(Activity activity) {
        if (listener == null) return;
        if (!loaded) {
            listener.onRewardedFailedToShow(this, new AdError("No ad loaded"));
            return;
        }
        loaded = false;
        listener.onRewardedShown(this);
        listener.onRewardedCompleted(this, new Reward());
        listener.onRewardedDismissed(this);
    }

    public interface Listener {
        void onRewardedClicked(RewardedAd ad);

        void onRewardedCompleted(RewardedAd ad, Reward reward);

        void onRewardedDismissed(RewardedAd ad);

        void onRewardedFailedToLoad(RewardedAd ad, AdError error);

        void onRewardedFailedToShow(RewardedAd ad, AdError error);

        void onRewardedImpression(RewardedAd ad);

        void onRewardedLoaded(RewardedAd ad);

        void onRewardedRevenuePaid(RewardedAd ad, RevenueData data);

        void onRewardedShown(RewardedAd ad);
    }
}
