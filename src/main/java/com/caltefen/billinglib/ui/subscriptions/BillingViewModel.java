/*
 * Shares the process-wide billing singleton and passes its LiveData on unchanged to the paywall.
 * Each buy method looks up one product's details in the latest published map and, if they are
 * found, emits billing flow parameters through buyEvent.
 */
package com.caltefen.billinglib.ui.subscriptions;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.caltefen.billinglib.BillingClientLifecycle;

import java.util.List;
import java.util.Map;

/**
 * The paywall's view of BillingClientLifecycle: the products' details, the purchases, and the buy
 * requests, which the fragment hands to the billing flow through buyEvent.
 */
public class BillingViewModel extends AndroidViewModel {
    private static final String TAG = "BillingViewModel";

    private final BillingClientLifecycle billingClientLifecycle;
    private final MutableLiveData<BillingFlowParams> buyRequests = new MutableLiveData<>();

    public final LiveData<BillingFlowParams> buyEvent = buyRequests;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        // Every view model instance reads the same singleton, so all of them see the same
        // published values.
        billingClientLifecycle = BillingClientLifecycle.getInstance(application);
    }

    public LiveData<Map<String, SkuDetails>> getSubscriptionsDetails() {
        return billingClientLifecycle.subscriptionsDetails;
    }

    public LiveData<Map<String, SkuDetails>> getInappDetails() {
        return billingClientLifecycle.inappSkuDetails;
    }

    public LiveData<List<Purchase>> getPurchases() {
        return billingClientLifecycle.purchases;
    }

    public LiveData<String> getAcknowledgePurchases() {
        return billingClientLifecycle.acknowledgedPurchases;
    }

    public void buySixMonthSubscription() {
        buy(getSubscriptionsDetails(), "pe_monthly_3dt");
    }

    public void buyBuyMonthlySubscription() {
        buy(getSubscriptionsDetails(), "pe_annual");
    }

    public void buyAlltimeSubscription() {
        buy(getInappDetails(), "pe_lifetime");
    }

    /**
     * Works only after the details map has been posted. If the map is still null, or the product
     * id is missing, the method logs and emits nothing. For example, a tap on
     * buyAlltimeSubscription before the in-app details arrive does nothing.
     */
    private void buy(LiveData<Map<String, SkuDetails>> details, String sku) {
        Map<String, SkuDetails> map = details.getValue();
        SkuDetails skuDetails = map == null ? null : map.get(sku);
        if (skuDetails == null) {
            Log.e(TAG, "No details for " + sku);
            return;
        }
        // setValue must be called on the main thread, which is where buy requests from the UI
        // arrive.
        buyRequests.setValue(BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }
}
