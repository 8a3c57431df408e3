// Stand-in for Google's User Messaging Platform (UMP) entry point: consent information, loading the
// form and the privacy options form. The form is a plain dialog with two choices; no network.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded, OnConsentFormLoadFailureListener onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> onLoaded.onConsentFormLoadSuccess(UserMessagingPlatform::ask));
    }

    /** Fails while there is no choice to change; otherwise asks again. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onDismissed) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            new Handler(Looper.getMainLooper()).post(() -> onDismissed.onConsentFormDismissed(new FormError(2, "Privacy options form is not required.")));
            return;
        }
        ask(activity, onDismissed);
    }

    // The form: consent or no consent, stored where UMP keeps the TCF purpose consents.
    private static void ask(Activity activity, ConsentForm.OnConsentFormDismissedListener onDismissed) {
        new AlertDialog.Builder(activity)
                .setMessage("We and our partners use your data to show personalised ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> store(activity, "1111111111", onDismissed))
                .setNegativeButton("Do not consent", (dialog, which) -> store(activity, "0000000000", onDismissed))
                .show();
    }

    private static void store(Context context, String purposeConsents, ConsentForm.OnConsentFormDismissedListener onDismissed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ConsentInformation.PURPOSE_CONSENTS, purposeConsents).commit();
        onDismissed.onConsentFormDismissed(null);
    }
}
