/*
 * Exercises the paywall opened from the home upsell button, and InterstitialWorker on its own,
 * under Robolectric with ShellTests helpers. paywallFromHome replays the intent captured from the
 * home click into a real PaywallActivity and idles the looper, so dialogs raised at startup are
 * present. The paywall tests then inspect the latest dialog. The worker tests run loads on a
 * FeedbackActivity and poll the main looper for a delayed retry.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ads.control.InterstitialWorker;
import com.caltefen.billinglib.ui.PaywallActivity;
import com.caltefen.photoeditor.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** The paywall, its interstitial on close, and InterstitialWorker's rules. */
@RunWith(RobolectricTestRunner.class)
public class PaywallAdsJobTest {

    @Before
    public void setUp() {
        ShellTests.startFirebase();
    }

    /**
     * Starting PaywallActivity from the captured intent keeps the FROM extra that home set.
     */
    private PaywallActivity paywallFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.unlimited).performClick();
        Intent intent = started(PaywallActivity.class);
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return paywall;
    }

    @Test
    public void withoutAPlayStoreThePaywallSaysPurchasesAreUnavailableAndCloses() {
        PaywallActivity paywall = paywallFromHome();

        AlertDialog unavailable = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paywall.getString(R.string.purchases_are_not_available),
                shadowOf(unavailable).getMessage().toString());
        // With purchases unavailable, nothing may mark the user as lifetime premium.
        assertFalse(ShellTests.prefs().getBoolean("pe_lifetime", false));
        // Confirming the dialog must finish the paywall once the looper runs.
        unavailable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void closingThePaywallShowsAnInterstitialThenCloses() {
        PaywallActivity paywall = paywallFromHome();
        // Kept as a baseline so the interstitial can be told apart from the startup dialog.
        Dialog unavailable = ShadowDialog.getLatestDialog();

        paywall.findViewById(R.id.closeBtn).performClick();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotSame(unavailable, interstitial);
        assertTrue(interstitial.isShowing());
        // The paywall must stay open while the interstitial shows and finish only after the
        // interstitial is dismissed.
        assertFalse(paywall.isFinishing());

        interstitial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedLater() throws InterruptedException {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        AtomicInteger failures = new AtomicInteger();
        InterstitialWorker worker = new InterstitialWorker(activity, "");
        // The worker starts loading on construction, but the failure is delivered only when the
        // looper idles, so registering the callback here still counts the first failure.
        worker.setOnFaildRunnable(failures::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.get());
        assertFalse(worker.isGoing());

        // Polls for up to 40 × 50 ms = 2 s of real time, idling each round, because the retry
        // fires after a delay; the loop stops as soon as a second failure arrives.
        for (int i = 0; i < 40 && failures.get() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("retried after a back-off", 2, failures.get());
    }

    @Test
    public void anInterstitialAskedForBeforeItLoadedShowsOnceItLoads() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        InterstitialWorker unasked = new InterstitialWorker(activity, "ca-app-pub-0000000000000000/0000000000");
        shadowOf(Looper.getMainLooper()).idle();
        // A worker that was never asked to show reports that it is going after loading, yet raises
        // no dialog.
        assertTrue(unasked.isGoing());
        assertSame("loaded, not shown", before, ShadowDialog.getLatestDialog());

        InterstitialWorker asked = new InterstitialWorker(activity, "ca-app-pub-0000000000000000/0000000000");
        // show() is called before loading finishes; once the load completes on idle, the
        // interstitial must appear.
        asked.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }
}
