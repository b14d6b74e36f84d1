/*
 * Resolves the launcher activity class from the package's launch intent and builds it through its
 * full start lifecycle. It lets the main looper settle, prints every visible text, and draws the
 * window into a bitmap saved as PNG. A dialog showing at that moment is drawn on top, centred over
 * a translucent black shade, so the image matches what a user sees.
 */
package com.mobile.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app from the manifest's launcher intent as a device would,
 * prints the texts of the first screen and writes target/screenshot.png. Not a test (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {
    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Even an already-true condition idles the main looper once, running whatever the launch
        // posted there.
        waitFor(() -> true);
        System.out.println("==== " + launcher.getSimpleName() + " shows:");
        for (String text : screenTexts(activity)) {
            System.out.println("  " + text);
        }
        View decor = activity.getWindow().getDecorView();
        // Uses the decor's laid-out size from setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            // Alpha 120 of 255 darkens the screen beneath the dialog, like the dim behind a shown
            // dialog window.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog: on a 1080-wide screen, a 900-wide dialog shifts right by (1080 -
            // 900) / 2 = 90.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // The path is relative, so the file lands under whatever working directory the run starts
        // in.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("==== screenshot: " + out.getAbsolutePath());
    }
}
