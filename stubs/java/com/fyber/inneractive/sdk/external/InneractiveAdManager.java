// Stand-in for Fyber's ad manager: keeps the GDPR consent and consent string it is given.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static volatile Boolean gdprConsent = null;
    private static volatile String gdprConsentString = null;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }
}
