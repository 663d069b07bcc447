/*
 * Runs the app to look at it rather than to check it. It installs the APK files named in the apks
 * property through Phone, launches MainActivity and lets it settle. It then draws the whole window
 * into a bitmap, saves that as a PNG and prints each card's text.
 */
package com.dalrirex.lucky.luckypatcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: installs each APK file named in the system property apks
 * (comma-separated), starts MainActivity, prints each card and writes target/screen.png.
 * mvn -q test -Dtest=Launch -Dapks=a.apk,b.apk
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        for (String apk : System.getProperty("apks", "").split(",")) {
            // An unset or empty property splits into one empty string, which is skipped here.
            if (!apk.isEmpty()) {
                Phone.install(new File(apk));
            }
        }
        MainActivity activity = Phone.launch().get();
        Phone.settle();

        View screen = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Nothing lays out the window in this environment, so it is measured and laid out at the
        // display size before drawing. Native graphics mode makes the drawing produce real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in target only when run
        // from the project root.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        for (String card : Phone.cards(activity)) {
            System.out.println(card);
        }
    }
}
