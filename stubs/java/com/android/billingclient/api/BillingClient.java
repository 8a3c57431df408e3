// Stand-in for Play Billing's BillingClient (Play Billing is not served to this build).
// It connects at once, answers product queries from stubs/resources/billing-catalogue.properties
// and takes no payment: a billing flow ends in USER_CANCELED and no purchase is ever owned.
// Answers are posted on the main looper, as the real client delivers them; each call is logged
// under the tag "BillingClient".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String TAG = "BillingClient";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Properties catalogue = new Properties();
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    protected BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The context is ignored here; Play Billing's builder keeps it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with a null listener or without enablePendingPurchases, while Play Billing's
         * build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, whereas in Play Billing
     * setup can fail and the connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                Log.i(TAG, "connected");
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers from the catalogue's comma-separated features line rather than from the device, as
     * Play Billing does.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean listed = Arrays.asList(catalogue.getProperty("features", "").split(",")).contains(feature);
        return result(listed ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener answer) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = priceOf(product.productId, product.productType);
            if (price != null) {
                found.add(new ProductDetails(product.productId, product.productType, price));
            }
        }
        Log.i(TAG, "product details: " + found.size() + " of " + params.products.size() + " found");
        main.post(new Runnable() {
            public void run() {
                answer.onProductDetailsResponse(result(status()), found);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener answer) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            String price = priceOf(sku, params.type);
            if (price != null) {
                found.add(new SkuDetails(sku, price));
            }
        }
        Log.i(TAG, "sku details: " + found.size() + " of " + params.skus.size() + " found");
        main.post(new Runnable() {
            public void run() {
                answer.onSkuDetailsResponse(result(status()), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Log.i(TAG, "billing flow for " + params.productId() + ": canceled, no payment is taken");
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener answer) {
        Log.i(TAG, "owned " + params.productType + " purchases: none");
        main.post(new Runnable() {
            public void run() {
                answer.onQueryPurchasesResponse(result(status()), new ArrayList<Purchase>());
            }
        });
    }

    /**
     * Answers OK for any token, even before the connection is ready; Play Billing reports an error
     * in both cases.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener answer) {
        Log.i(TAG, "acknowledged " + params.purchaseToken);
        main.post(new Runnable() {
            public void run() {
                answer.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener answer) {
        Log.i(TAG, "consumed " + params.purchaseToken);
        main.post(new Runnable() {
            public void run() {
                answer.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    /** The catalogue line is "product.<id>=<type>,<formatted price>"; null unless id and type match. */
    private String priceOf(String productId, String productType) {
        String[] entry = catalogue.getProperty("product." + productId, "").split(",", 2);
        return entry.length == 2 && entry[0].equals(productType) ? entry[1] : null;
    }

    private int status() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
