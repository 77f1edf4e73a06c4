/*
 * Launches MainActivity and SettingsActivity under Robolectric and checks where the home controls
 * lead. It relies on ShellTests helpers for the application, captured intents, purchases and
 * preferences. setUp calls ShellTests.startFirebase and grants READ_MEDIA_IMAGES, so the edit
 * button can open the picker without asking. tearDown resets purchases to an empty list, so
 * premium state from one test does not carry into the next.
 */
package com.caltefen.photoeditor;

import static com.caltefen.photoeditor.ShellTests.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltefen.billinglib.ui.PaywallActivity;
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPicker;
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPickerActivity;
import com.caltefen.photoeditor.main.activity.MainActivity;
import com.caltefen.photoeditor.main.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The home screen, from its real layout, and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() {
        ShellTests.startFirebase();
        // Granted here so the edit button opens the picker directly; the permission test denies it
        // again.
        shadowOf(ShellTests.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        ShellTests.setPurchases(Collections.emptyList());
    }

    @Test
    public void homeButtonsOpenThePickerThePaywallAndSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TextView) home.findViewById(R.id.textView4)).getText().length() > 0);

        home.findViewById(R.id.editFunction).performClick();
        // Edit opens the picker for a single photo, while collage allows up to 9.
        assertEquals(1, started(PhotoPickerActivity.class).getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 0));

        home.findViewById(R.id.collage).performClick();
        assertEquals(9, started(PhotoPickerActivity.class).getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 0));

        home.findViewById(R.id.unlimited).performClick();
        assertEquals("main_screen", started(PaywallActivity.class).getStringExtra("FROM"));

        home.findViewById(R.id.action_item_setting).performClick();
        assertNotNull(started(SettingsActivity.class));
        // Robolectric records started intents rather than launching them, so settings is built
        // separately to read its version text.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.1.8", ((TextView) settings.findViewById(R.id.settings_version)).getText().toString());
    }

    @Test
    public void editAsksForThePhotoPermissionOfThisSdkAndItsGrantOpensThePicker() {
        // Overrides the grant from setUp, so the click must request the permission instead of
        // opening the picker.
        shadowOf(ShellTests.app()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.editFunction).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);

        // Replays the request with its own code and a granted result, as the system would after
        // the user accepts.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, started(PhotoPickerActivity.class).getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 0));
    }

    @Test
    public void premiumHidesTheUpsellAndTheAdsAndIsStored() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShellTests.setPurchases(Collections.emptyList());
        // Idling runs queued main-thread work, so the free state is applied before the upsell and
        // ad container are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.unlimited).getVisibility());
        assertTrue("the home ad", ((android.view.ViewGroup) home.findViewById(R.id.adsContainer)).getChildCount() > 0);

        // The views are checked without idling, so the purchase must reach them synchronously; the
        // lifetime flag must also be saved to preferences.
        ShellTests.setPurchases(Collections.singletonList(ShellTests.purchase()));
        assertEquals(View.GONE, home.findViewById(R.id.unlimited).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adsContainer).getVisibility());
        assertTrue(ShellTests.prefs().getBoolean("pe_lifetime", false));
    }

    @Test
    public void theShowPaywallExtraOpensThePaywall() {
        // The showPaywall extra alone, at startup, must open the paywall with FROM set to
        // main_screen.
        Robolectric.buildActivity(MainActivity.class,
                new android.content.Intent(ShellTests.app(), MainActivity.class).putExtra("showPaywall", true)).setup();
        assertEquals("main_screen", started(PaywallActivity.class).getStringExtra("FROM"));
    }
}
