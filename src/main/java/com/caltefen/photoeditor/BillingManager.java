/*
 * Wraps a Play Billing client that acts as both its connection-state listener and its purchase
 * listener. startDataSourceConnections builds the client from the weakly held context and starts a
 * connection. When setup reports OK, the in-app purchases are queried, and subscription purchases
 * are queried too when that feature is supported. A lost connection starts a reconnect. Methods
 * that touch playStoreBillingClient need startDataSourceConnections to have run first, because the
 * field is null until then. endDataSourceConnections closes the client.
 */
package com.caltefen.photoeditor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

class BillingManager implements BillingClientStateListener,
        PurchasesUpdatedListener {

    private final static String LOG_TAG = "BillingManager";

    private BillingClient playStoreBillingClient;
    /**
     * A weak reference so the manager does not keep the context alive; get() returns null once the
     * context is collected.
     */
    private WeakReference<Context> contextWeakReference;

    BillingManager(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Returns true only when a new connection attempt was started, and false when the client is
     * already ready. The outcome arrives later through onBillingSetupFinished or
     * onBillingServiceDisconnected.
     */
    private Boolean connectToPlayBillingService() {
        Log.d(LOG_TAG, "connectToPlayBillingService");
        if (!playStoreBillingClient.isReady()) {
            playStoreBillingClient.startConnection(this);
            return true;
        }
        return false;
    }

    private String getOldSku(String mSKU){
        return "";
    }

    private void instantiateAndConnectToPlayBillingService() {
        // Purchase updates are routed back to this object through setListener, and pending
        // purchases are enabled.
        playStoreBillingClient = BillingClient.newBuilder(contextWeakReference.get())
                .enablePendingPurchases()
                .setListener(this).build();
        connectToPlayBillingService();
    }

    /*
        Call when you need to check if a subscription is supported on a user's device
    */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = playStoreBillingClient.
                isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        Boolean succeeded = false;
        // On SERVICE_DISCONNECTED a reconnect is started but false is still returned; the caller
        // does not retry the check.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.SERVICE_DISCONNECTED:
                connectToPlayBillingService();
                break;
            case BillingResponseCode.OK:
                succeeded = true;
                break;
            default:
                Log.w(LOG_TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}");
        }
        return succeeded;
    }

    /*
        Query SKUs when you need this info on demand
   */
    private void querySkuDetailsAsync(@BillingClient.SkuType final String skuType, final List<String> skuList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType");
        // The result arrives on the callback, and only a non-OK response is acted on, by logging
        // its debug message.
        playStoreBillingClient.querySkuDetailsAsync(params,
                (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {
                    // Process the result.
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        Log.e(LOG_TAG, billingResult.getDebugMessage());
                    } else if (skuDetailsList.isEmpty()) {
                    }
                });
    }

    /*
    Disconnect the BillingClient when you're done with it. Without disconnecting, the BillingClient
    opens a service connection that wastes resources.
    */
    public void endDataSourceConnections() {
        playStoreBillingClient.endConnection();
        Log.d(LOG_TAG, "endDataSourceConnections");
    }

    /*
        This function is called when the connection to the Play Store is lost.
        This event might happen due to connection issue or problem with Play Store application.
    */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected");
        // connectToPlayBillingService starts a new attempt only if the client is not ready.
        connectToPlayBillingService();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On OK the purchases are queried at once, so queryPurchasesAsync runs on a completed
        // connection. BILLING_UNAVAILABLE is passed over without logging, and any other code logs
        // its debug message.
        int response = billingResult.getResponseCode();
        switch (response) {
            case BillingResponseCode.OK:
                Log.d(LOG_TAG, "onBillingSetupFinished successfully");
                queryPurchasesAsync();
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                break;
            default:
                Log.d(LOG_TAG, billingResult.getDebugMessage());
        }

    }

    /*
        Receive a notification when a purchase is updated.
        Purchases are not handled here.
    */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    /*
        Collects the in-app and subscription purchases of the user
    */
    void queryPurchasesAsync() {
        Log.d(LOG_TAG, "queryPurchasesAsync called");

        // In-app and subscription results are merged here; entries that are equal collapse into
        // one.
        HashSet<Purchase> purchasesResult = new HashSet<>();
        // Handling in-app purchases
        Purchase.PurchasesResult result = playStoreBillingClient
                .queryPurchases(BillingClient.SkuType.INAPP);
        // queryPurchases returns its result directly, and both the result and its list are
        // null-checked before use.
        if (result != null) {
            List<Purchase> purchasesList = result.getPurchasesList();
            if(purchasesList != null) {
                purchasesResult.addAll(purchasesList);
                Log.d(LOG_TAG, "queryPurchasesAsync INAPP results: " + purchasesList.size());
            }
        }
        // Query subscriptions
        if (isSubscriptionSupported()) {
            // This step is reached only when the feature check returned OK. A disconnect during
            // the check starts a reconnect and skips the subscription query.
            Purchase.PurchasesResult subsResult = playStoreBillingClient
                    .queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchasesList = subsResult.getPurchasesList();
            if(purchasesList != null) {
                purchasesResult.addAll(purchasesList);
                Log.d(LOG_TAG, "queryPurchasesAsync SUBS results: " + purchasesList.size());
            }
        }
    }

    public void startDataSourceConnections() {
        Log.d(LOG_TAG, "startDataSourceConnections");
        // Entry point; the connection result is delivered asynchronously to
        // onBillingSetupFinished.
        instantiateAndConnectToPlayBillingService();
    }
}
