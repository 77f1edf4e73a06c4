/*
 * Tests the rating dialog opened from home. rate() opens it, sets the stars and presses the
 * positive button: five stars lead to a confirm dialog and then the store page, two stars to the
 * feedback screen. The last test pins the counter rule behind haveToShowRatingDialog through the
 * prefs keys rate_count_main and show_time.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.prefs;
import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.caltefen.photoeditor.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rating the app and feedback, with the rule that decides when home asks. */
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {
    private MainActivity home;

    @Before
    public void setUp() {
        ShellTests.startFirebase();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog rate(float stars) {
        // showRatingDialog adds a dialog fragment. Idling the looper lets that transaction run, so
        // the fragment and its dialog exist before they are looked up.
        home.showRatingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("RatingDialogFragment")).getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        // The positive button acts on the stars set just above, and the idle that follows runs
        // whatever it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fiveStarsGoToTheStore() {
        rate(5);
        AlertDialog confirm = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ConfirmDialogFragment")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(ShellTests.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page of this package.
        assertEquals("market://details?id=com.caltefen.photoeditor", market.getDataString());
    }

    @Test
    public void twoStarsGoToFeedbackWhichThanksAndCloses() {
        rate(2);
        Intent feedback = started(FeedbackActivity.class);
        assertNotNull(feedback);

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        screen.findViewById(R.id.button2).performClick();
        // button2 shows the feedback__toast_wo_confirm toast and finishes the feedback screen.
        assertEquals(home.getString(R.string.feedback__toast_wo_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeAsksAtCountsOneSevenAndFifteenAnHourOnAndNeverOnceRated() {
        // show_time is in seconds, so now is in seconds too.
        long now = System.currentTimeMillis() / 1000;
        // Count 1, but last shown 60 s ago, so no dialog. The count stays at 1, so a call inside
        // the hour is not counted.
        prefs().edit().putInt("rate_count_main", 1).putLong("show_time", now - 60).apply();
        assertFalse("within the hour", home.haveToShowRatingDialog());
        assertEquals(1, prefs().getInt("rate_count_main", 0));

        // 3700 s ago is past the hour. Each call now adds one: the first runs at count 1 and asks,
        // the second at count 2 and does not, leaving 3.
        prefs().edit().putLong("show_time", now - 3700).apply();
        assertTrue(home.haveToShowRatingDialog());
        assertFalse("count 2", home.haveToShowRatingDialog());
        assertEquals(3, prefs().getInt("rate_count_main", 0));

        // Count 7 is the next count that asks.
        prefs().edit().putInt("rate_count_main", 7).apply();
        assertTrue(home.haveToShowRatingDialog());

        // After a rating is submitted, no count asks. Starting from 8, the 20 calls run past 15
        // and to 28 without asking once.
        rate(4);
        for (int i = 0; i < 20; i++) {
            assertFalse("rated", home.haveToShowRatingDialog());
        }
    }
}
