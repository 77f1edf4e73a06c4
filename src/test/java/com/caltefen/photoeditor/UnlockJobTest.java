/*
 * Tests the dialog that unlocks a premium feature, shown over a FeedbackActivity host. show()
 * opens the dialog through its companion with a listener that records each callback in calls. The
 * listener's showAds shows the loaded rewarded ad and records "reward" when the reward arrives.
 * The first test runs two showings in order: the first must hide the paywall button and lead to an
 * ad and a reward, and the second must offer the paywall and then cancel. The second test checks
 * that both button labels fit on one line.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ads.control.AdmobHelp;
import com.caltefen.billinglib.ui.PaywallActivity;
import com.caltefen.photoeditor.main.fragment.UnlockDialogFragment;
import com.caltefen.photoeditor.main.fragment.UnlockListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Unlocking a premium feature: a rewarded ad, or the paywall from the second showing on. */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobTest {
    /**
     * Listener callbacks in the order they fire. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private FeedbackActivity host;

    @Before
    public void setUp() {
        ShellTests.startFirebase();
        // The host activity's support fragment manager holds each dialog that show() adds.
        host = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private UnlockDialogFragment show() {
        UnlockDialogFragment dialog = UnlockDialogFragment.Companion.show(host.getSupportFragmentManager(),
                R.drawable.paywall_close, "Teeth", new UnlockListener() {
                    @Override
                    public void dismissRewarded() {
                        calls.add("cancel");
                    }

                    @Override
                    public void showAds() {
                        calls.add("ad");
                        AdmobHelp.getInstance().getRewardedAd().show(host, reward -> calls.add("reward"));
                    }
                }, false);
        // Idling commits the fragment transaction, so the dialog's view exists before callers
        // reach it through requireView().
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void unlockWatchesARewardedAdAndThePaywallComesFromTheSecondShowingOn() {
        // Loaded before the first showing, so showAds has an ad to show when unlock is tapped.
        AdmobHelp.getInstance().loadRewardedAd(host);
        UnlockDialogFragment first = show();
        assertEquals("Teeth", ((TextView) first.requireView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, first.requireView().findViewById(R.id.openPaywall).getVisibility());
        first.requireView().findViewById(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping unlock removes the dialog before the ad appears.
        assertFalse(first.isAdded());
        // The latest dialog is the rewarded ad opened by showAds. Closing it and idling lets its
        // callbacks finish before calls is checked.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ad", "reward"), calls);

        // Second showing on the same host. Here the paywall button must be visible.
        UnlockDialogFragment second = show();
        View openPaywall = second.requireView().findViewById(R.id.openPaywall);
        assertEquals(View.VISIBLE, openPaywall.getVisibility());
        openPaywall.performClick();
        // The paywall is started with a FROM extra naming this dialog as its source.
        assertEquals("unlock_dialog", started(PaywallActivity.class).getStringExtra("FROM"));

        // Cancel must both remove the dialog and report to the listener through dismissRewarded.
        second.requireView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
        assertTrue(calls.contains("cancel"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theButtonsShowTheirWholeLabels() {
        UnlockDialogFragment dialog = show();
        assertEquals(1, ((TextView) dialog.requireView().findViewById(R.id.unlock)).getLineCount());
        assertEquals(1, ((TextView) dialog.requireView().findViewById(R.id.cancel)).getLineCount());
    }
}
