/*
 * Here loadConsentForm succeeds at once and never fails; the real SDK loads forms asynchronously
 * and can fail.
 */
package com.google.android.ump;

import android.content.Context;

/** Stand-in for the consent SDK's entry point: the app's consent state, kept on the device. */
public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        success.onConsentFormLoadSuccess(new ConsentForm(new ConsentInformation(context)));
    }
}
