/*
 * Launches SplashActivity the way the launcher would and then follows the chain of screens the app
 * starts by itself. For each screen the loop builds the activity named by the last started
 * intent's component. It idles the main looper for up to 20 seconds while polling for the next
 * started activity, then draws the window's decor view into a bitmap and writes it as a numbered
 * PNG. The walk stops when no screen is started or after ten screens.
 */
package com.lorritia.mobildefter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorritia.mobildefter.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches SplashActivity under Robolectric as Android would, follows each activity the
 * app itself starts, and writes a PNG of each screen to target/screens/. It clicks and types
 * nothing. Run with: mvn -q test -Dtest=AppStart (the servers must be running).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        int screen = 0;
        // The cap of ten ends the walk even if screens keep starting each other.
        while (next != null && screen < 10) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            screen++;
            next = null;
            // The limit is wall-clock time per screen, and the screenshot shows the state after
            // this wait.
            long end = System.currentTimeMillis() + 20_000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Intents with no component, such as a URL to view, are dropped, because the next
                // round needs a class name to build.
                if (next != null && next.getComponent() == null) next = null;
                Thread.sleep(10);
            }
            // For example, the first screen is written as "01-SplashActivity.png".
            File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects zero sizes, so a view that was never laid out still gets
            // a 1×1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png);
        }
    }
}
