package com.ironsource.ironsourcesdkdemo;

import android.content.Context;

/**
 * Records the no-ads purchase in the preferences that Progress reads when it is created.
 */
public class AdDisabler {
    public static void disableAds(Context context) {
        context.getSharedPreferences(Progress.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(Progress.KEY_ADS_REMOVED, true)
                .apply();
    }
}
