// Stand-in for Mintegral's SDK object: keeps the consent status it is given.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK {
    private volatile Integer consentStatus = null;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }
}
