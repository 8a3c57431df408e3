/*
 * Deferred consumption job that BillingManager.consumePurchase runs through executeWhenReady; run
 * builds consume params from the purchase token and calls consumeAsync with a ConsumeCallback
 * bound to this job.
 */
package app.purchase;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

class ConsumeRunnable implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    ConsumeRunnable(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    public void run() {
        try {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
            ConsumeCallback consumeCallback = new ConsumeCallback(this);
            // With no client nothing is sent, and no callback fires.
            if (this.manager.billingClient != null) {
                this.manager.billingClient.consumeAsync(params, consumeCallback);
            }
        } catch (Exception e) {
        }
    }
}
