/*
 * Launches the app's entry activity under Robolectric against the Host test server and drives the
 * looper until the first page settles. It then prints the page name, the window texts and any
 * dialog texts, and saves a PNG of the activity window. Nothing is asserted; output goes to
 * standard out and target/start.png.
 */
package com.dradavel.haoyunlai;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dradavel.haoyunlai.entry.EntryActivity;
import com.dradavel.haoyunlai.entry.SplashFragment;
import com.dradavel.haoyunlai.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the server stand-in on loopback, launches EntryActivity under Robolectric, lets
 * it run to its first settled page, saves the window as target/start.png and prints the texts on
 * screen. Asserts nothing. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.freshApp();
        System.out.println("server stand-in at " + Host.server().url());
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Host.advance(500);
        // Stops as soon as a dialog is showing or the container holds something other than
        // SplashFragment, with 15000 as the limit. The result is not checked, so a slow start
        // still carries on and reports SplashFragment as the page.
        Host.runUntil(() -> Host.latestDialog() != null || !(activity.getFragmentManager()
                .findFragmentById(R.id.container) instanceof SplashFragment), 15000);

        Dialog dialog = Host.latestDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("page: " + activity.getFragmentManager().findFragmentById(R.id.container)
                .getClass().getSimpleName() + (dialog != null ? " (with a dialog)" : ""));
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        if (dialog != null) {
            for (String text : Host.texts(root)) {
                System.out.println("  [dialog] " + text);
            }
        }
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
        // laid out the activity window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first so areas the window leaves transparent come out white
        // in the PNG rather than clear.
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
