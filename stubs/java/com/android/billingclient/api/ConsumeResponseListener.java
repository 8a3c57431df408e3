// Stand-in for Play Billing's ConsumeResponseListener (Play Billing is not served to this build).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
