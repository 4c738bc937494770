/*
 * Banners here load no ad: loadAd posts a grey "Ad" placeholder and reports loaded, never failure,
 * and setAdUnitId ignores its id, whereas the real SDK requests an ad for that unit.
 */
package com.wortise.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.wortise.ads.AdError;
import com.wortise.ads.AdSize;
import com.wortise.ads.RevenueData;

/**
 * Stand-in for the ad SDK's banner view, with no network: loadAd fills the strip with a plain
 * "Ad" placeholder later on the main thread and reports "loaded".
 */
public class BannerAd extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public BannerAd(Context context) {
        this(context, null);
    }

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setAdSize(AdSize.HEIGHT_50);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
            setText("Ad");
            if (listener != null) listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface Listener {
        void onBannerClicked(BannerAd ad);

        void onBannerFailedToLoad(BannerAd ad, AdError error);

        void onBannerImpression(BannerAd ad);

        void onBannerLoaded(BannerAd ad);

        void onBannerRevenuePaid(BannerAd ad, RevenueData data);
    }
}
