/*
 * Handles the consumption result like the acknowledgement callback does: it ignores the response
 * code and token and only clears the manager's pending product marker when the consumed purchase
 * contains that product.
 */
package app.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeCallback implements ConsumeResponseListener {
    final ConsumeRunnable consumeRunnable;

    ConsumeCallback(ConsumeRunnable consumeRunnable) {
        this.consumeRunnable = consumeRunnable;
    }

    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        String sku = this.consumeRunnable.manager.pendingSku;
        if (sku != null && PurchaseInfo.containsProduct(this.consumeRunnable.purchase, sku)) {
            this.consumeRunnable.manager.pendingSku = null;
        }
    }
}
