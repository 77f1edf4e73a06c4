/*
 * Checks the share screen against share targets registered on the shadow package manager for
 * ACTION_SEND with type image/jpeg. It checks the Instagram login screen by calling its web view
 * client directly with URLs. From three registered targets the share screen shows one row: the
 * preferred app first, the other app second, this app left out and the third cell empty. A tap
 * sends the content Uri with read permission granted.
 */
package com.caltefen.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltefen.photoeditor.ui.social.instagramAPI.InstaLoginDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share screen lists the apps that take a JPEG, preferred ones first and this app left
 * out, and a tap sends the image to that app. The Instagram login screen returns the token
 * that its redirect URL carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndInstagramJobTest {

    @Before
    public void setUp() {
        ShellTests.startFirebase();
    }

    private static void shareTarget(String packageName, String label) {
        // A minimal ResolveInfo holding the package, an activity name and a fixed label, which the
        // screen shows as the cell's text.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = label;
        // Registered only for ACTION_SEND with type image/jpeg, so the screen finds these only
        // when it queries with a matching intent.
        shadowOf(ShellTests.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    @Test
    public void shareScreenListsTheTargetsForTheImage() throws Exception {
        // the engine's result on this SDK: a content Uri from MediaStore
        String image = "content://media/external/images/media/77";
        // Registered in the order mail, this app, preferred app. The preferred app showing first
        // therefore comes from preference, not from registration order.
        shareTarget("org.example.mail", "Mail");
        shareTarget(ShellTests.app().getPackageName(), "Photo Editor");
        shareTarget("com.whatsapp", "WhatsApp");

        Intent start = new Intent(ShellTests.app(), ImageSharingActivity.class)
                .putExtra("imgpath", image).putExtra("imgsize", 200);
        ImageSharingActivity screen = Robolectric.buildActivity(ImageSharingActivity.class, start).setup().get();

        TableLayout grid = screen.findViewById(R.id.sharing_dests_grid);
        // A row has three cells: the two targets shown fit in one row, and the third cell stays
        // blank.
        assertEquals(1, grid.getChildCount());
        TableRow row = (TableRow) grid.getChildAt(0);
        TextView first = row.findViewById(R.id.shar_dest_icon1);
        assertEquals("WhatsApp", first.getText().toString());
        assertEquals("Mail", ((TextView) row.findViewById(R.id.shar_dest_icon2)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.shar_dest_icon3)).getText().toString());

        first.performClick();
        // The tap starts the send at the chosen package, with the image as EXTRA_STREAM and read
        // access granted.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.parse(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void instagramLoginReturnsTheTokenOfItsRedirect() {
        InstaLoginDialogActivity login = Robolectric.buildActivity(InstaLoginDialogActivity.class).setup().get();
        WebView web = login.findViewById(R.id.insta_login_webview);
        // The login URL carries the redirect URI that the web view client watches for.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("redirect_uri=http://photoapp.example/instauth"));

        // a page on the way is loaded by the web view; the redirect ends the screen
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://login.example/step"));
        // The redirect's fragment carries access_token=tok123, and the client ends the screen with
        // that token as the result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://photoapp.example/instauth#access_token=tok123");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The token comes back without the access_token= prefix, under INSTA_TOKEN_KEY.
        assertEquals("tok123", shadowOf(login).getResultIntent().getStringExtra(InstaLoginDialogActivity.INSTA_TOKEN_KEY));
    }
}
