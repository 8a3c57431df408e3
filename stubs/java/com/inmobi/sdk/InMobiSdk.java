// Stand-in for InMobi's SDK: keeps the GDPR consent object it is given.
package com.inmobi.sdk;

import org.json.JSONObject;

public class InMobiSdk {
    private static volatile JSONObject gdprConsent = null;

    public static void updateGDPRConsent(JSONObject consent) {
        gdprConsent = consent;
    }
}
