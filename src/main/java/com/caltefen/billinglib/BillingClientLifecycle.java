/*
 * Connects one Play Billing client when its lifecycle owner is created and ends the connection
 * when the owner is destroyed. After a successful setup it queries both product types' details and
 * the owned purchases. Every result arrives in an asynchronous callback and is posted to a private
 * MutableLiveData, which is exposed read-only through a public LiveData field. New purchases from
 * the billing flow are posted as an event and trigger a fresh query of all owned purchases.
 */
package com.caltefen.billinglib;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one Play Billing client of the app, connected while the process lives (PhotoApp adds it to
 * ProcessLifecycleOwner). It publishes the owned purchases, new purchases, the products' details
 * and acknowledged purchases. Without a Play Store the connection fails and nothing is published:
 * the user stays unpaid.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener {

    private static final String TAG = "BillingLifecycle";

    /**
     * Product ids by type. querySkuDetails publishes a type's details only when every id in its
     * list comes back.
     */
    public static final List<String> SUBS_SKUS = Arrays.asList("pe_monthly_3dt", "pe_annual");
    public static final List<String> INAPP_SKUS = Arrays.asList("pe_lifetime");

    /**
     * Volatile so the double-checked lock below sees a fully built instance. The second null check
     * inside the lock stops two threads from creating two instances.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    private final Application app;
    /**
     * Null until create() runs. querySkuDetails, queryPurchases, launchBillingFlow and
     * acknowledgePurchase all dereference it, so create must come first.
     */
    private BillingClient billingClient;

    /**
     * Written only with postValue, because the billing callbacks that set these values are not
     * tied to the main thread.
     */
    private final MutableLiveData<List<Purchase>> ownedPurchases = new MutableLiveData<>();
    private final MutableLiveData<List<Purchase>> updatedPurchases = new MutableLiveData<>();
    private final MutableLiveData<Map<String, SkuDetails>> subsDetails = new MutableLiveData<>();
    private final MutableLiveData<Map<String, SkuDetails>> inappDetails = new MutableLiveData<>();
    private final MutableLiveData<String> acknowledged = new MutableLiveData<>();

    /** The purchases the user owns, subscriptions and in-app together. */
    public final LiveData<List<Purchase>> purchases = ownedPurchases;
    /** Purchases just made through launchBillingFlow. */
    public final LiveData<List<Purchase>> purchaseUpdateEvent = updatedPurchases;
    /**
     * Maps a product id to its details. Nothing is posted until every id of that type is present.
     */
    public final LiveData<Map<String, SkuDetails>> subscriptionsDetails = subsDetails;
    public final LiveData<Map<String, SkuDetails>> inappSkuDetails = inappDetails;
    /** The token of each purchase that Play has acknowledged. */
    public final LiveData<String> acknowledgedPurchases = acknowledged;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Only the first call uses its app argument; later calls return the existing instance and
     * ignore theirs.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connecting only when not ready means setup finishes in onBillingSetupFinished, which
        // starts the queries.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Ends the connection only if it was created and is ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
        // The three queries run in parallel, and their callbacks can arrive in any order.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails(BillingClient.SkuType.SUBS, SUBS_SKUS, subsDetails);
            querySkuDetails(BillingClient.SkuType.INAPP, INAPP_SKUS, inappDetails);
            queryPurchases();
        } else if (ownedPurchases.getValue() == null) {
            // no Play Store to ask (unavailable, or an error): nothing is known to be paid
            ownedPurchases.postValue(new ArrayList<>());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. Nothing here starts a new connection.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails(String type, List<String> skus, MutableLiveData<Map<String, SkuDetails>> target) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed or empty answer leaves any previously published details unchanged.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }
            Map<String, SkuDetails> details = new HashMap<>();
            // Keyed by product id. If an id repeats, the later entry wins.
            for (SkuDetails skuDetails : skuDetailsList) {
                details.put(skuDetails.getSku(), skuDetails);
            }
            // The paywall reads every product of the type, so a partial answer is not published.
            if (details.keySet().containsAll(skus)) {
                // For example, if SUBS asks for both ids but Play returns only "pe_annual",
                // containsAll fails and nothing is posted.
                target.postValue(details);
            }
        });
    }

    /** Asks Play for the subscriptions, then the in-app products, and publishes both together. */
    public void queryPurchases() {
        // The in-app query starts only after the subscription query answers, so both lists are in
        // hand together. If either query fails, nothing is posted, and observers never see a list
        // that is missing one type.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapp) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                List<Purchase> all = new ArrayList<>(subs);
                all.addAll(inapp);
                ownedPurchases.postValue(all);
            });
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Cancellations, errors and a null list are ignored. On success the new purchases go out
        // as an event, and the full owned list is then re-queried so purchases catches up.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            updatedPurchases.postValue(purchases);
            queryPurchases();
        }
    }

    /**
     * Returns only whether the flow launched. The purchase outcome arrives later through
     * onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        return billingResult.getResponseCode();
    }

    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // Only a successful acknowledgement publishes the token; a failure posts nothing.
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                acknowledged.postValue(purchaseToken);
            }
        });
    }
}
