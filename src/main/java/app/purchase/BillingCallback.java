/*
 * Receives every BillingManager outcome: loaded product lists, purchases sorted into verified,
 * unverified and pending groups, failed purchase updates with their response code, and per-product
 * errors raised while starting a purchase.
 */
package app.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingCallback {
    void onProductsLoaded(BillingResult billingResult, List<ProductInfo> productInfoList);

    void onNoProductsRequested();

    void onVerifiedPurchases(List<PurchaseInfo> purchaseInfoList);

    void onUnverifiedPurchases(List<Purchase> purchaseList);

    void onPendingPurchases(List<Purchase> purchaseList);

    void onPurchasesUpdateFailed(int responseCode, List<Purchase> purchases);

    void onPurchaseError(String productId, int responseCode);
}
