// Stand-in for Play Billing's SkuDetailsResponseListener (Play Billing is not served to this build).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
