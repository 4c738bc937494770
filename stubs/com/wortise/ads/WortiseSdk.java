package com.wortise.ads;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the ad SDK's entry point: there is no ad network here, so initialising only
 * reports that it is done.
 */
public class WortiseSdk {
    public static void initialize(Context context, String appKey) {
        initialize(context, appKey, () -> Unit.INSTANCE);
    }

    public static void initialize(Context context, String appKey, Function0<Unit> listener) {
        listener.invoke();
    }
}
