/*
 * Deferred acknowledgement job that BillingManager runs through executeWhenReady: run builds
 * params from the purchase token, sends them on the manager's client and passes the result to
 * AcknowledgeCallback, which reads this job's manager and purchase.
 */
package app.purchase;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;

class AcknowledgeRunnable implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    AcknowledgeRunnable(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    public void run() {
        try {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
            this.manager.billingClient.acknowledgePurchase(params, new AcknowledgeCallback(this));
        } catch (Exception e) {
        }
    }
}
