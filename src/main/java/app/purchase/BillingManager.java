/*
 * Wraps the Play Billing client for one activity: it connects, loads product details into a cache,
 * launches purchase flows, verifies and sorts purchase updates, and acknowledges or consumes
 * purchases. Client work goes through executeWhenReady, which runs it at once when connected or
 * hands it to connect, where it waits in pendingTasks while an attempt is running. Product details
 * come from the ProductDetails API when isProductDetailsSupported reports OK, else from the
 * SkuDetails API, and both fill productCache under cacheLock. pendingSku marks a running purchase
 * flow; launches set it, and errors, onResume and the acknowledge and consume callbacks clear it.
 */
package app.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garrora.bubbleshooter.BubbleShooterIce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Key for checking purchase signatures; when null, no purchase is ever verified, so every
     * purchased item reaches onUnverifiedPurchases.
     */
    private String publicKey = null;
    BillingClient billingClient = null;
    /**
     * Set only by a successful setup; cleared by a failed setup or a disconnect.
     */
    private boolean connected = false;
    /**
     * True from startConnection until setup finishes or the service disconnects; while true,
     * connect queues callbacks instead of starting another attempt.
     */
    private boolean connecting = false;
    private BillingCallback listener = null;
    /**
     * Product id to details, filled by every successful details query; emptied by most failed
     * purchase updates and by a failed launch from cached details.
     */
    private Map<String, ProductInfo> productCache = new HashMap<>();
    private final Object cacheLock = new Object();
    /**
     * Callbacks from connect calls made during a running attempt; swapped for a new list under
     * pendingLock when setup finishes, so they run outside the lock.
     */
    private List<PendingCallbacks> pendingTasks = new ArrayList<>();
    private final Object pendingLock = new Object();
    /**
     * Product id of the purchase flow now on screen, or null.
     */
    protected String pendingSku = null;

    public BillingManager(Activity activity, BillingCallback listener, String publicKey) {
        this.publicKey = publicKey;
        this.listener = listener;
        this.connecting = false;
        // With pending purchases enabled, purchases in state 2 (pending) can reach
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connects at once and loads owned purchases on success; a failed first connection runs
        // nothing.
        connect(new Runnable() {
            public void run() {
                queryExistingPurchases();
            }
        }, null);
    }

    /**
     * Returns false instead of throwing when there is no key or verification raises IOException;
     * otherwise the answer comes from BillingSecurity.verifyPurchase.
     */
    private boolean verifySignature(String signedData, String signature) {
        String key = this.publicKey;
        if (key == null) {
            return false;
        }
        try {
            return BillingSecurity.verifyPurchase(key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null and already acknowledged purchases are skipped; with no failure action, a failed
     * connection drops the request.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if (purchase != null && !purchase.isAcknowledged()) {
            executeWhenReady(new AcknowledgeRunnable(this, purchase), null);
        }
    }

    /**
     * Unlike acknowledgePurchase, this never checks the purchase's state; a failed connection
     * drops it as well.
     */
    public void consumePurchase(final Purchase purchase) {
        if (purchase != null) {
            executeWhenReady(new ConsumeRunnable(this, purchase), null);
        }
    }

    /**
     * Chosen on each call: the ProductDetails path when the feature check reports OK, otherwise
     * the SkuDetails path.
     */
    protected void launchPurchase(final ProductEntry productEntry) {
        if (isProductDetailsSupported()) {
            launchProductPurchase(productEntry);
            return;
        }
        launchSkuPurchase(productEntry);
    }

    /**
     * Used on a cache miss: queries details for this one id, caches every returned entry, then
     * launches the flow only for a matching non-subscription item.
     */
    protected void launchSkuPurchase(final ProductEntry productEntry) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productEntry.getProductId());
        this.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(productEntry.getProductType()).build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                SkuDetails skuDetails = null;
                // A non-OK query or a null list reports the query's own response code to the
                // listener.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), billingResult.getResponseCode());
                    return;
                }
                synchronized (BillingManager.this.cacheLock) {
                    for (SkuDetails next : list) {
                        String sku = next.getSku();
                        if (sku != null) {
                            BillingManager.this.productCache.put(sku, new ProductInfo(next));
                            if (TextUtils.equals(productEntry.getProductId(), sku)) {
                                skuDetails = next;
                            }
                        }
                    }
                }
                // An OK answer without the requested id reports ITEM_UNAVAILABLE; subscriptions
                // are refused with FEATURE_NOT_SUPPORTED even after their details load.
                if (skuDetails == null) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else if (TextUtils.equals(productEntry.getProductType(), "subs")) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                } else {
                    // Set before launching so the first onResume after the flow only clears it
                    // instead of querying purchases; reset when launchBillingFlow itself does not
                    // return OK.
                    BillingManager.this.pendingSku = skuDetails.getSku();
                    // The flow runs on whatever BubbleShooterIce.getInstance() returns, not on the
                    // activity given to the constructor.
                    BillingResult launchResult = BillingManager.this.billingClient.launchBillingFlow(BubbleShooterIce.getInstance(), BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        BillingManager.this.pendingSku = null;
                        BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), launchResult.getResponseCode());
                    }
                }
            }
        });
    }

    /**
     * Same steps as launchSkuPurchase through the ProductDetails API: a one-product query using
     * the entry's type, caching of every result, refusal of subscriptions, then a launch with a
     * single ProductDetailsParams.
     */
    protected void launchProductPurchase(final ProductEntry productEntry) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productEntry.getProductId()).setProductType(productEntry.getProductType()).build());
        this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                ProductDetails productDetails = null;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), billingResult.getResponseCode());
                    return;
                }
                synchronized (BillingManager.this.cacheLock) {
                    for (ProductDetails next : list) {
                        String productId = next.getProductId();
                        if (productId != null) {
                            BillingManager.this.productCache.put(productId, new ProductInfo(next));
                            if (TextUtils.equals(productEntry.getProductId(), productId)) {
                                productDetails = next;
                            }
                        }
                    }
                }
                if (productDetails == null) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else if (TextUtils.equals(productEntry.getProductType(), "subs")) {
                    BillingManager.this.pendingSku = null;
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                } else {
                    List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                    paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                    BillingManager.this.pendingSku = productDetails.getProductId();
                    BillingResult launchResult = BillingManager.this.billingClient.launchBillingFlow(BubbleShooterIce.getInstance(), BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build());
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        BillingManager.this.pendingSku = null;
                        BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), launchResult.getResponseCode());
                    }
                }
            }
        });
    }

    /**
     * Bulk query on the SkuDetails API: null entries, null ids and entries of purchase type 3 are
     * skipped, and every id is queried as inapp whatever the entry's product type.
     */
    protected void querySkuDetailsList(List<ProductEntry> list) {
        List<String> skuList = new ArrayList<>();
        for (ProductEntry next : list) {
            if (!(next == null || next.getProductId() == null || next.getPurchaseType() == 3)) {
                skuList.add(next.getProductId());
            }
        }
        this.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                List<ProductInfo> productInfoList = new ArrayList<>();
                try {
                    // Only an OK, non-empty answer fills the list; otherwise, or when an exception
                    // is caught, the listener still gets onProductsLoaded with the original result
                    // and a possibly empty list.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        synchronized (BillingManager.this.cacheLock) {
                            for (SkuDetails next : list) {
                                String sku = next.getSku();
                                if (sku != null) {
                                    ProductInfo productInfo = new ProductInfo(next);
                                    BillingManager.this.productCache.put(sku, productInfo);
                                    productInfoList.add(productInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onProductsLoaded(billingResult, productInfoList);
                }
            }
        });
    }

    /**
     * Called by the library after a purchase flow and by queryExistingPurchases; a null result is
     * treated as code 6 (ERROR).
     */
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult == null ? 6 : billingResult.getResponseCode();
        // Codes 1 (user canceled) and 7 (item already owned) keep the cache and every other
        // failure empties it; either way the listener gets the code and whatever list came with
        // it. Example: code 6 clears the cache, code 1 leaves it.
        if (responseCode != 0 || list == null) {
            if (!(responseCode == 1 || responseCode == 7)) {
                synchronized (this.cacheLock) {
                    this.productCache.clear();
                }
            }
            this.listener.onPurchasesUpdateFailed(responseCode, list);
            return;
        }
        List<PurchaseInfo> verified = new ArrayList<>();
        List<Purchase> unverified = new ArrayList<>();
        List<Purchase> pending = new ArrayList<>();
        // State 1 (purchased) goes to verified or unverified by signature, state 2 (pending) goes
        // to pending, and null or any other state is dropped. Example: one signed purchased item
        // plus one pending item give one onVerifiedPurchases and one onPendingPurchases call, each
        // with one entry.
        for (Purchase next : list) {
            if (next == null || next.getPurchaseState() != 1) {
                if (next != null && next.getPurchaseState() == 2) {
                    pending.add(next);
                }
            } else if (isPurchaseVerified(next)) {
                verified.add(new PurchaseInfo(next));
            } else {
                unverified.add(next);
            }
        }
        // Each group is reported only when non-empty, always in the order verified, unverified,
        // pending.
        if (verified.size() > 0) {
            this.listener.onVerifiedPurchases(verified);
        }
        if (unverified.size() > 0) {
            this.listener.onUnverifiedPurchases(unverified);
        }
        if (pending.size() > 0) {
            this.listener.onPendingPurchases(pending);
        }
    }

    /**
     * ProductDetails counterpart of querySkuDetailsList with the same filter, except that each
     * product keeps its entry's own type.
     */
    protected void queryProductDetailsList(List<ProductEntry> list) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (ProductEntry next : list) {
            if (!(next == null || next.getProductId() == null || next.getPurchaseType() == 3)) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(next.getProductId()).setProductType(next.getProductType()).build());
            }
        }
        this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                List<ProductInfo> productInfoList = new ArrayList<>();
                try {
                    // Same result handling as the SkuDetails version: the listener hears back even
                    // on failure, then with an empty list.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        synchronized (BillingManager.this.cacheLock) {
                            for (ProductDetails next : list) {
                                String productId = next.getProductId();
                                if (productId != null) {
                                    ProductInfo productInfo = new ProductInfo(next);
                                    BillingManager.this.productCache.put(productId, productInfo);
                                    productInfoList.add(productInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onProductsLoaded(billingResult, productInfoList);
                }
            }
        });
    }

    /**
     * Runs the task on the calling thread when connected and ready; otherwise passes both actions
     * to connect, which either starts an attempt or queues them behind the running one.
     */
    protected void executeWhenReady(Runnable onReady, Runnable onFailure) {
        if (!this.connected || this.billingClient == null || !this.billingClient.isReady()) {
            connect(onReady, onFailure);
        } else {
            onReady.run();
        }
    }

    /**
     * A null client or any non-OK answer selects the SkuDetails path.
     */
    protected boolean isProductDetailsSupported() {
        BillingClient client = this.billingClient;
        if (client == null) {
            return false;
        }
        return client.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Gates the subscription purchase query and subscription entries in purchase; a null client
     * counts as unsupported.
     */
    protected boolean isSubscriptionSupported() {
        BillingClient client = this.billingClient;
        if (client == null) {
            return false;
        }
        return client.isFeatureSupported("subscriptions").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void onResume() {
        // A pending purchase flow only gets its marker cleared; otherwise owned purchases are refreshed
        if (!this.connecting) {
            if (this.pendingSku == null) {
                queryExistingPurchases();
            } else {
                this.pendingSku = null;
            }
        }
    }

    /**
     * Null entries fail at once with ITEM_UNAVAILABLE and a null product id; a failed connection
     * reports code 2 (SERVICE_UNAVAILABLE) through the failure action.
     */
    public void purchase(final ProductEntry productEntry) {
        if (productEntry == null) {
            if (this.listener != null) {
                this.listener.onPurchaseError(null, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            return;
        }
        executeWhenReady(new Runnable() {
            public void run() {
                ProductInfo productInfo;
                // Subscriptions pass this gate only when supported, but every later branch still
                // refuses them with FEATURE_NOT_SUPPORTED, so only non-subscription entries reach
                // launchBillingFlow.
                if (!TextUtils.equals(productEntry.getProductType(), "subs") || BillingManager.this.isSubscriptionSupported()) {
                    String productId = productEntry.getProductId();
                    synchronized (BillingManager.this.cacheLock) {
                        productInfo = BillingManager.this.productCache.containsKey(productId) ? BillingManager.this.productCache.get(productId) : null;
                    }
                    // A cache miss, or an entry without details, falls back to launchPurchase,
                    // which queries and caches details first.
                    if (productInfo == null || !productInfo.hasDetails()) {
                        BillingManager.this.launchPurchase(productEntry);
                    } else if (TextUtils.equals(productEntry.getProductType(), "subs")) {
                        BillingManager.this.pendingSku = null;
                        BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    } else {
                        BillingResult billingResult;
                        BillingManager.this.pendingSku = productId;
                        // Cached ProductDetails are preferred; the cached SkuDetails are used only
                        // when none exist.
                        if (productInfo.getProductDetails() != null) {
                            List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                            paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productInfo.getProductDetails()).build());
                            billingResult = BillingManager.this.billingClient.launchBillingFlow(BubbleShooterIce.getInstance(), BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build());
                        } else {
                            billingResult = BillingManager.this.billingClient.launchBillingFlow(BubbleShooterIce.getInstance(), BillingFlowParams.newBuilder().setSkuDetails(productInfo.getSkuDetails()).build());
                        }
                        // A failed launch from cache empties the whole cache so that the next
                        // attempt fetches fresh details.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            BillingManager.this.pendingSku = null;
                            if (BillingManager.this.listener != null) {
                                BillingManager.this.listener.onPurchaseError(productId, billingResult.getResponseCode());
                            }
                            synchronized (BillingManager.this.cacheLock) {
                                BillingManager.this.productCache.clear();
                            }
                        }
                    }
                } else {
                    BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                }
            }
        }, new Runnable() {
            public void run() {
                BillingManager.this.listener.onPurchaseError(productEntry.getProductId(), 2);
            }
        });
    }

    /**
     * Queries owned in-app purchases, plus subscriptions when supported, and feeds each OK,
     * non-empty answer into onPurchasesUpdated; the two answers arrive separately, so the listener
     * can be called twice, and failed or empty answers are ignored.
     */
    protected void queryExistingPurchases() {
        executeWhenReady(new Runnable() {
            public void run() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                BillingManager.this.billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
                            BillingManager.this.onPurchasesUpdated(billingResult, list);
                        }
                    }
                });
                if (BillingManager.this.isSubscriptionSupported()) {
                    QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                    BillingManager.this.billingClient.queryPurchasesAsync(subsParams, new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
                                BillingManager.this.onPurchasesUpdated(billingResult, list);
                            }
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * A null or empty list, or a failed connection, yields onNoProductsRequested instead of
     * onProductsLoaded.
     */
    public void queryProducts(final List<ProductEntry> list) {
        if (list == null || list.isEmpty()) {
            if (this.listener != null) {
                this.listener.onNoProductsRequested();
                return;
            }
            return;
        }
        executeWhenReady(new Runnable() {
            public void run() {
                if (BillingManager.this.isProductDetailsSupported()) {
                    BillingManager.this.queryProductDetailsList(list);
                } else {
                    BillingManager.this.querySkuDetailsList(list);
                }
            }
        }, new Runnable() {
            public void run() {
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onNoProductsRequested();
                }
            }
        });
    }

    /**
     * Checks the purchase's original JSON against its signature with the configured key; a null
     * purchase fails.
     */
    protected boolean isPurchaseVerified(Purchase purchase) {
        return purchase != null && verifySignature(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Starts one connection attempt; on the setup result this call's own action runs first, then
     * the queued actions in queue order, success ones on OK and failure ones otherwise.
     */
    public void connect(final Runnable onSuccess, final Runnable onFailure) {
        // While a connection attempt is running, callbacks are queued and run when it finishes
        if (this.connecting) {
            if (onSuccess != null || onFailure != null) {
                synchronized (this.pendingLock) {
                    PendingCallbacks pendingCallbacks = new PendingCallbacks();
                    pendingCallbacks.successCallback = onSuccess;
                    pendingCallbacks.failureCallback = onFailure;
                    this.pendingTasks.add(pendingCallbacks);
                }
                return;
            }
            return;
        }
        // Rebuilt from BubbleShooterIce.getInstance() only if the client is null; the constructor
        // always sets it.
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(BubbleShooterIce.getInstance()).setListener(this).enablePendingPurchases().build();
        }
        this.connecting = true;
        this.billingClient.startConnection(new BillingClientStateListener() {
            // A disconnect clears both flags but runs no queued callbacks; they stay in
            // pendingTasks until a later setup finishes.
            public void onBillingServiceDisconnected() {
                BillingManager.this.connected = false;
                BillingManager.this.connecting = false;
            }

            public void onBillingSetupFinished(BillingResult billingResult) {
                List<PendingCallbacks> list = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingManager.this.connected = true;
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    // The queue is swapped rather than cleared, so the callbacks run without
                    // holding pendingLock.
                    synchronized (BillingManager.this.pendingLock) {
                        if (BillingManager.this.pendingTasks.size() > 0) {
                            list = BillingManager.this.pendingTasks;
                            BillingManager.this.pendingTasks = new ArrayList<>();
                        }
                    }
                    if (list != null) {
                        for (PendingCallbacks pendingCallbacks : list) {
                            if (pendingCallbacks.successCallback != null) {
                                pendingCallbacks.successCallback.run();
                            }
                        }
                    }
                } else {
                    BillingManager.this.connected = false;
                    if (onFailure != null) {
                        onFailure.run();
                    }
                    synchronized (BillingManager.this.pendingLock) {
                        if (BillingManager.this.pendingTasks.size() > 0) {
                            list = BillingManager.this.pendingTasks;
                            BillingManager.this.pendingTasks = new ArrayList<>();
                        }
                    }
                    if (list != null) {
                        for (PendingCallbacks pendingCallbacks : list) {
                            if (pendingCallbacks.failureCallback != null) {
                                pendingCallbacks.failureCallback.run();
                            }
                        }
                    }
                }
                // Cleared only after every callback has run, so connect calls made inside them are
                // queued instead of starting a second attempt.
                BillingManager.this.connecting = false;
            }
        });
    }
}
