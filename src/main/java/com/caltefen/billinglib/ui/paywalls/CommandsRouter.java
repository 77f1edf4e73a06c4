package com.caltefen.billinglib.ui.paywalls;

/**
 * Implemented by the activities that host the paywall: PaywallV1Fragment asks its host to close.
 */
public interface CommandsRouter {
    void showPaywall();

    void closeIntro(boolean withPaywall);
}
