/*
 * Controls ads for one Activity. It reads a saved "ads removed" flag and connects to Google Play
 * Billing to look for an owned remove-ads product. Unless ads are already removed, it gathers user
 * consent through the User Messaging Platform and then loads a Wortise interstitial and a bottom
 * banner. The interstitial prompt runs on a main-thread timer: each dismissal or failed show
 * schedules the next prompt ten minutes later. The host must forward onPause, onResume and
 * onDestroy so the timer is cancelled, restarted and cleared. A confirmed purchase calls
 * disableAdsPermanently, which saves the flag, cancels the timer and tears down both ad views.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.Welrilio.Craftsman4.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.wortise.ads.AdError;
import com.wortise.ads.AdSize;
import com.wortise.ads.RevenueData;
import com.wortise.ads.WortiseSdk;
import com.wortise.ads.banner.BannerAd;
import com.wortise.ads.interstitial.InterstitialAd;

import java.util.List;

public class Progress {

    /**
     * The preference file and key are package-visible, so other classes in this package can use
     * the same saved remove-ads flag. disableAdsPermanently writes true, and loadAdPreferences
     * reads the flag with a default of false.
     */
    static final String PREFS_NAME = "ad_prefs";
    static final String KEY_ADS_REMOVED = "ads_removed";
    /**
     * After a run of interstitial load failures, at most three reloads are queued, each 30 seconds
     * after a failure. The count resets when a load succeeds.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;
    private static final int RETRY_DELAY_MILLIS = 30000;
    /**
     * 600000 ms is ten minutes, measured from an interstitial being dismissed or failing to show
     * until the next dialog prompt.
     */
    private static final int AD_DELAY_MILLIS = 600000;
    private static final String TAG = "AdHandler";

    private final Activity mainActivity;
    /**
     * Bound to the main looper, so the delayed retry and show runnables run on the UI thread.
     * onDestroy clears everything posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private InterstitialAd mInterstitial;
    /**
     * Kept as one fixed instance so cancelAdDelay can remove exactly the pending show callback. It
     * stays null until setUpInterstitialAd runs.
     */
    private Runnable showAdRunnable;
    private BannerAd mBannerAd;
    private FrameLayout bannerContainer;
    private BillingClient billingClient;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Loaded from preferences at construction and set to true by disableAdsPermanently. Delayed
     * callbacks check it again before they load or show anything.
     */
    private boolean isAdsRemoved = false;
    /**
     * Set once setup completes, so initializeAds never builds a second set of ads.
     */
    private boolean isInitialized = false;
    private static final String REMOVE_ADS_PRODUCT_ID = "1_noads";
    /**
     * Counts interstitial load failures in a row since the last successful load.
     */
    private int retryAttempts = 0;

    public Progress(Activity mainActivity) {
        this.mainActivity = mainActivity;
        // The saved flag is read before ads are set up, so a purchase recorded in an earlier
        // session skips all ad setup. Billing still connects, and its asynchronous purchase query
        // may disable ads after they have been created.
        loadAdPreferences();
        setupBillingClient();
        if (!isAdsRemoved) {
            initializeAds();
        }
    }

    private void loadAdPreferences() {
        SharedPreferences prefs = mainActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        isAdsRemoved = prefs.getBoolean(KEY_ADS_REMOVED, false);
    }

    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();

        // Only a successful connection starts the owned-purchases query. A disconnect is only
        // logged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    queryPurchases();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * Receives the results of purchase flows. An OK code with a null list goes to the failure
     * branch and is logged.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            Log.e(TAG, "Purchase update failed: " + billingResult.getDebugMessage());
        }
    }

    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Restores ownership already held on the device. Every returned purchase goes through
        // handlePurchase, which ignores products other than the remove-ads one.
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                Log.e(TAG, "Query purchases failed: " + billingResult.getDebugMessage());
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Only a completed purchase of the remove-ads product counts; pending purchases and other
        // products are ignored. An unacknowledged purchase is acknowledged first, and ads are
        // removed only if that succeeds. An already acknowledged purchase removes ads at once.
        if (purchase.getProducts().contains(REMOVE_ADS_PRODUCT_ID) &&
                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, billingResult -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        disableAdsPermanently();
                    } else {
                        Log.e(TAG, "Acknowledge purchase failed: " + billingResult.getDebugMessage());
                    }
                });
            } else {
                disableAdsPermanently();
            }
        }
    }

    private void initializeAds() {
        if (isInitialized) return;
        // Consent must be set up first, because setUpInterstitialAd and setUpBannerAd call
        // consentInformation.canRequestAds() and would fail on a null field.
        initializeConsent();
        WortiseSdk.initialize(mainActivity, "YOUR_WORTISE_APP_KEY");
        setUpInterstitialAd();
        setUpBannerAd();
        isInitialized = true;
    }

    private void initializeConsent() {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mainActivity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(mainActivity);
        // The answer from before the update is kept so the callback can tell whether this update
        // newly allowed ads. If ads were already allowed, the setup methods loaded them and the
        // callback skips a second load.
        boolean couldRequestAds = consentInformation.canRequestAds();
        consentInformation.requestConsentInfoUpdate(
                mainActivity,
                params,
                () -> {
                    if (!couldRequestAds && consentInformation.canRequestAds()) loadAds();
                    // The form is loaded after every successful update, but it is shown only when
                    // the status is REQUIRED.
                    loadConsentForm();
                },
                error -> Log.e(TAG, "Consent Error: " + error.getMessage())
        );
    }

    private void loadConsentForm() {
        // When no form is available, nothing is loaded and consentForm keeps any earlier form.
        if (consentInformation.isConsentFormAvailable()) {
            UserMessagingPlatform.loadConsentForm(
                    mainActivity,
                    form -> {
                        this.consentForm = form;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            showConsentForm();
                        }
                    },
                    error -> Log.e(TAG, "Form Error: " + error.getMessage())
            );
        }
    }

    private void showConsentForm() {
        if (consentForm != null) {
            consentForm.show(
                    mainActivity,
                    formError -> {
                        Log.d(TAG, "Consent result: " + consentInformation.getConsentStatus());
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            loadAds();
                        }
                    }
            );
        }
    }

    private void loadAds() {
        // Either ad may be missing. The consent callbacks can run before the setup methods create
        // the ads, or after disableAdsPermanently has cleared them.
        if (mInterstitial != null) mInterstitial.loadAd();
        if (mBannerAd != null) mBannerAd.loadAd();
    }

    private void setUpInterstitialAd() {
        mInterstitial = new InterstitialAd(mainActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loads at once only if the consent status known now allows it. Otherwise the consent
        // callbacks call loadAds later.
        if (consentInformation.canRequestAds()) mInterstitial.loadAd();
        showAdRunnable = this::showInterstitialWithDialog;
        mInterstitial.setListener(new InterstitialAd.Listener() {
            @Override
            public void onInterstitialRevenuePaid(InterstitialAd interstitialAd, RevenueData revenueData) {
                Log.d(TAG, "Interstitial revenue: " + revenueData.getRevenue());
            }

            @Override
            public void onInterstitialClicked(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial clicked");
            }

            @Override
            public void onInterstitialFailedToLoad(InterstitialAd interstitialAd, AdError adError) {
                Log.e(TAG, "Interstitial failed to load: " + adError.getMessage());
                retryLoadingAd();
            }

            @Override
            public void onInterstitialImpression(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial impression");
            }

            @Override
            public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial Ad loaded");
                retryAttempts = 0; // Reset retry attempts on successful load
            }

            @Override
            public void onInterstitialShown(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial shown");
                // Removes any pending prompt while the ad is on screen. The dismissal callback
                // schedules a new one.
                cancelAdDelay();
            }

            @Override
            public void onInterstitialDismissed(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial dismissed");
                // Preloads the next interstitial at once so one is ready when the ten-minute timer
                // fires.
                mInterstitial.loadAd();
                scheduleNextAd();
            }

            @Override
            public void onInterstitialFailedToShow(InterstitialAd interstitialAd, AdError adError) {
                Log.e(TAG, "Interstitial failed to show: " + adError.getMessage());
                scheduleNextAd();
            }
        });
    }

    private void retryLoadingAd() {
        // One load plus up to three retries. For example, failures at 0 s, about 30 s and about 60
        // s queue retries for 30, 60 and 90 s. A fourth failure in a row only logs, and nothing
        // more is queued until a successful load resets the counter.
        if (retryAttempts < MAX_RETRY_ATTEMPTS) {
            retryAttempts++;
            handler.postDelayed(() -> {
                // Checked again when the retry fires, because ads may have been removed during the
                // 30-second wait.
                if (mInterstitial != null && !isAdsRemoved) {
                    mInterstitial.loadAd();
                }
            }, RETRY_DELAY_MILLIS);
        } else {
            Log.e(TAG, "Max retry attempts reached for interstitial ad");
        }
    }

    private void scheduleNextAd() {
        if (!isAdsRemoved) {
            // Cancelling first keeps at most one show callback queued, so repeated calls restart
            // the ten-minute wait instead of stacking prompts.
            cancelAdDelay();
            handler.postDelayed(showAdRunnable, AD_DELAY_MILLIS);
        }
    }

    private void setUpBannerAd() {
        if (isAdsRemoved) return;
        mBannerAd = new BannerAd(mainActivity);
        mBannerAd.setAdSize(AdSize.HEIGHT_50);
        mBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        bannerContainer = new FrameLayout(mainActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        bannerContainer.setLayoutParams(params);
        bannerContainer.addView(mBannerAd);

        // The container is added to the window's decor view, so the banner lies over the bottom of
        // whatever layout the Activity shows instead of sitting inside it.
        mainActivity.runOnUiThread(() -> {
            ((ViewGroup) mainActivity.getWindow().getDecorView()).addView(bannerContainer);
        });
        if (consentInformation.canRequestAds()) mBannerAd.loadAd();

        mBannerAd.setListener(new BannerAd.Listener() {
            @Override
            public void onBannerRevenuePaid(BannerAd bannerAd, RevenueData revenueData) {
                Log.d(TAG, "Banner revenue: " + revenueData.getRevenue());
            }

            @Override
            public void onBannerImpression(BannerAd bannerAd) {
                Log.d(TAG, "Banner impression");
            }

            @Override
            public void onBannerClicked(BannerAd bannerAd) {
                Log.d(TAG, "Banner clicked");
            }

            @Override
            public void onBannerFailedToLoad(BannerAd bannerAd, AdError adError) {
                Log.e(TAG, "Banner failed to load: " + adError.getMessage());
            }

            @Override
            public void onBannerLoaded(BannerAd bannerAd) {
                Log.d(TAG, "Banner loaded successfully");
            }
        });
    }

    private void showInterstitialWithDialog() {
        // The prompt appears only when ads are still on, a network is connected and an
        // interstitial is loaded. Otherwise this timer tick is dropped, and nothing schedules
        // another until onResume or a dismissal.
        if (isAdsRemoved || !isInternetAvailable() || mInterstitial == null || !mInterstitial.isAvailable()) {
            Log.d(TAG, "Skipping interstitial: ads removed=" + isAdsRemoved + ", internet=" + isInternetAvailable() + ", ad available=" + (mInterstitial != null && mInterstitial.isAvailable()));
            return;
        }
        try {
            View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_native_ad, null);
            Button playButton = dialogView.findViewById(R.id.playButton);
            // The dialog layout has its own banner, loaded separately from the bottom banner. If
            // the layout lacks it, that load is skipped.
            BannerAd adBanner = dialogView.findViewById(R.id.adBanner);
            if (adBanner != null) adBanner.loadAd();

            // Not cancelable, so the play button is the only way to close the dialog.
            AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            playButton.setOnClickListener(v -> {
                dialog.dismiss();
                // Availability is checked again because the ad may have been cleared while the
                // dialog was waiting.
                if (mInterstitial != null && mInterstitial.isAvailable()) {
                    mInterstitial.showAd(mainActivity);
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing interstitial dialog", e);
        }
    }

    public void disableAdsPermanently() {
        // The flag is set first so any retry callback still queued sees it and does nothing.
        isAdsRemoved = true;
        SharedPreferences prefs = mainActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_ADS_REMOVED, true).apply();
        cancelAdDelay();

        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        if (mBannerAd != null) {
            mBannerAd.setVisibility(View.GONE);
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (bannerContainer != null) {
            // Removing the container from its parent takes the banner area off the decor view.
            ViewGroup parent = (ViewGroup) bannerContainer.getParent();
            if (parent != null) {
                parent.removeView(bannerContainer);
            }
            bannerContainer = null;
        }
        Log.d(TAG, "Ads disabled permanently");
    }

    /**
     * Releases both ad objects and the billing connection, then removes every pending handler
     * callback, including retries and the show timer.
     */
    public void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        // Stops the show timer while the Activity is hidden. onResume starts a full new ten-minute
        // wait.
        cancelAdDelay();
    }

    public void onResume() {
        if (!isAdsRemoved && isInternetAvailable()) {
            scheduleNextAd();
            // Consent is checked on each resume, so a status that is still REQUIRED loads and
            // shows the form again.
            checkConsentStatus();
        }
    }

    private void checkConsentStatus() {
        // consentInformation stays null when ads were already removed at construction, because
        // consent setup never ran.
        if (consentInformation != null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            loadConsentForm();
        }
    }

    private void cancelAdDelay() {
        handler.removeCallbacks(showAdRunnable);
    }

    /**
     * Returns false when the connectivity service is missing, no network is active, or the check
     * throws.
     */
    private boolean isInternetAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return false;
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "Error checking internet connectivity", e);
            return false;
        }
    }

    public boolean isAdsRemoved() {
        return isAdsRemoved;
    }
}
