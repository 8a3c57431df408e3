/*
 * Receives the billing library's acknowledgement result and, whatever its response code, clears
 * the manager's pending product marker when the acknowledged purchase contains that product, so
 * the next onResume refreshes purchases again.
 */
package app.purchase;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    final AcknowledgeRunnable acknowledgeRunnable;

    AcknowledgeCallback(AcknowledgeRunnable acknowledgeRunnable) {
        this.acknowledgeRunnable = acknowledgeRunnable;
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        String sku = this.acknowledgeRunnable.manager.pendingSku;
        if (sku != null && PurchaseInfo.containsProduct(this.acknowledgeRunnable.purchase, sku)) {
            this.acknowledgeRunnable.manager.pendingSku = null;
        }
    }
}
