/*
 * Walks a fresh app start under Robolectric from the splash screen to the home screen, printing
 * and saving each screen it meets on the way. walk() builds the splash and advances the main
 * looper one second at a time until the splash is finishing or a dialog appears. It then shows and
 * dismisses any ad dialog, takes the intent that the start sent toward MainActivity, and builds
 * home from it. show() lays out a root view, gathers its shown texts through collectTexts(), and
 * writes the drawing as a numbered PNG. The count field keeps the file numbers in showing order.
 */
package com.caltefen.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.caltefen.photoeditor.main.activity.MainActivity;
import com.caltefen.photoeditor.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -B -P start test): a new user's start, from the launcher through
 * PhotoApp, walked over the splash's 11 s fallback to the screen the start rules pick and on to
 * home. Each screen's visible texts are printed and its picture saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWalk {
    /**
     * Output directory comes from the screens.dir system property, or target/screens if it is
     * unset; show() creates it on its first save.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Pre-incremented in show(), so the first picture is numbered 1 and later ones follow in the
     * order the screens were shown.
     */
    private int count;

    @Test
    public void walk() throws IOException {
        // what the manifest's providers do on a device; Robolectric starts none
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ShellTests.startFirebase();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (ShadowDialog.getLatestDialog() == null) { // not routed yet (routing waits for Remote Config)
            show("splash", splash.get().getWindow().getDecorView());
        }
        // At most 12 steps of one second of main-looper time each. The loop stops early once the
        // splash is finishing or any dialog exists.
        for (int s = 0; s < 12 && !splash.get().isFinishing() && ShadowDialog.getLatestDialog() == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A dialog still showing here is treated as the app-open ad. Dismissing it and idling the
        // looper lets whatever runs on dismissal go ahead before the next screen is looked up.
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) {
            show("app-open ad", ad.getWindow().getDecorView());
            ad.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The intent the start sent toward MainActivity. Null means the walk never got that far,
        // and the test fails.
        Intent next = ShellTests.started(MainActivity.class);
        if (next == null) {
            throw new AssertionError("the start did not reach home");
        }
        // Home is built from the captured intent, so it receives the same action and extras the
        // start gave it.
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show("home", home.getWindow().getDecorView());
    }

    /**
     * Measures the root with EXACTLY specs at its current width and height, so views added since
     * the last pass get placed without resizing the root. It then prints the texts and saves the
     * drawing.
     */
    private void show(String screen, View root) throws IOException {
        // a frame's layout pass, for views added since the last one
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + screen + ": " + String.join(" | ", texts));

        // createBitmap rejects a zero size, so a root that was never laid out (width 0) still
        // yields a 1x1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        screens.mkdirs();
        // For example, the second call with "app-open ad" writes 2-app-open-ad.png.
        File file = new File(screens, String.format("%d-%s.png", ++count, screen.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    /**
     * Depth-first in child order. A view that is not shown is skipped along with its whole
     * subtree, and an empty TextView adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
