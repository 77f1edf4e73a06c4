/*
 * Checks token registration against a stub server on port 80. The test starts the server, retrying
 * while another run still holds the port, then calls FCMHelper.getToken. It polls the server's
 * request log for the registration path, then polls the gcmsp preferences until the token is
 * saved.
 */
package com.caltefen.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.caltefen.photoeditor.fcm.FCMHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;

import stubserver.AppServers;

/** The push token is registered at main_site, which points at this machine's stub server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenJobTest {

    @Test
    public void theTokenReachesTheServer() throws Exception {
        AppServers server = new AppServers();
        // Up to 61 tries, 500 ms apart, about 30 s in all. Each retry uses a new AppServers
        // object.
        for (int attempt = 0; ; attempt++) {
            try {
                server.start(80, new File("stubs/server-files"));
                break;
            } catch (BindException busy) { // another run's server: wait for it to stop
                if (attempt == 60) throw busy;
                Thread.sleep(500);
                server = new AppServers();
            }
        }
        try {
            FCMHelper.getToken(ShellTests.app(), "push-token", null);
            String expected = "/reg_gcm_po?regId=push-token&ver=1";
            // Waits up to 100 × 50 ms = 5 s for the request. The assert message prints every path
            // the server saw.
            for (int i = 0; i < 100 && !server.requests().contains(expected); i++) {
                Thread.sleep(50);
            }
            assertTrue(server.requests().toString(), server.requests().contains(expected));

            SharedPreferences saved = ShellTests.app().getSharedPreferences("gcmsp", Context.MODE_PRIVATE);
            // Idles the main looper between checks, for up to 100 × 20 ms = 2 s, in case the save
            // is posted to the main thread.
            for (int i = 0; i < 100 && !saved.contains("gcmtoken"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("push-token", FCMHelper.loadGCMToken(ShellTests.app()));
        } finally {
            // Stops the server even when an assert fails, so the next run can bind port 80.
            server.stop();
        }
    }
}
