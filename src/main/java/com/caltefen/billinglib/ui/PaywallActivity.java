package com.caltefen.billinglib.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.caltefen.billinglib.ui.paywalls.CommandsRouter;
import com.caltefen.billinglib.ui.paywalls.PaywallV1Fragment;

/**
 * Shows PaywallV1Fragment full screen. The callers' "FROM" extra (and the rest of the extras) is
 * handed on as the fragment's arguments; the fragment closes the screen through CommandsRouter.
 */
public class PaywallActivity extends AppCompatActivity implements CommandsRouter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showPaywall();
        }
    }

    @Override
    public void showPaywall() {
        PaywallV1Fragment fragment = new PaywallV1Fragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void closeIntro(boolean withPaywall) {
        finish();
    }
}
