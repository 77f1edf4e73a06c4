package com.caltefen.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.Purchase;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.google.firebase.FirebaseApp;

import java.util.List;

/** What the shell's tests share: Firebase started as the manifest would, prefs, started screens. */
final class ShellTests {
    private ShellTests() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric creates no manifest providers: Firebase starts as its init provider would. */
    static void startFirebase() {
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app());
        }
        PhotoApp.isShowingAd = false;
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Billing's answer, set from the tests only: the app reads it and never writes it. */
    @SuppressWarnings("unchecked")
    static void setPurchases(List<Purchase> purchases) {
        ((MutableLiveData<List<Purchase>>) BillingClientLifecycle.getInstance(app()).purchases).setValue(purchases);
    }

    static Purchase purchase() throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.caltefen.photoeditor\","
                + "\"productId\":\"pe_lifetime\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\"}", "signature");
    }

    /** The first started activity of the given class, skipping others; null if none. */
    static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }
}
