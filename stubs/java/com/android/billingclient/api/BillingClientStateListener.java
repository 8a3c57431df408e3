// Stand-in for Play Billing's BillingClientStateListener (Play Billing is not served to this build).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
