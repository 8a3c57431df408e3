/*
 * Passes the GDPR consent choice to the Fyber SDK: 1 grants consent and 2 denies it, and each also
 * forwards the consent string when it is non-empty. Any other value changes nothing.
 */
package ads;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public abstract class FyberConsentHelper {

    public static void applyGdprConsent(int consent, String consentString) {
        if (consent == 1) {
            InneractiveAdManager.setGdprConsent(true);
            if (!TextUtils.isEmpty(consentString)) {
                InneractiveAdManager.setGdprConsentString(consentString);
            }
        } else if (consent == 2) {
            InneractiveAdManager.setGdprConsent(false);
            if (!TextUtils.isEmpty(consentString)) {
                InneractiveAdManager.setGdprConsentString(consentString);
            }
        }
    }
}
