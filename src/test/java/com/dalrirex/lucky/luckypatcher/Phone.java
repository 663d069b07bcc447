/*
 * Helpers that play the phone's part. install registers an APK file with the shadow package
 * manager, and launch starts MainActivity with its AsyncTasks held on a paused executor. settle
 * runs that held work and then the main looper, and cards reads the list back as text. launch must
 * come before settle, since settle uses the executor that launch creates, and each launch replaces
 * it.
 */
package com.dalrirex.lucky.luckypatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The phone's part, for the start and the tests: installs APK files, starts MainActivity as the
 * launcher does and reads the cards as the screen shows them.
 */
class Phone {
    /** The app's AsyncTasks do their background work here, when run() is called. */
    private static PausedExecutorService background;

    /** Installs an APK file as the package manager would, installed now. */
    static void install(File apk) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Reads the package and label from the file, then points the source paths at the file, so
        // the app measures, shares and extracts this file.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // Stamping now makes every card's Installed date today's date.
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(pm).installPackage(info);
    }

    /** Makes a real APK with aapt: a literal label and an asset of the given number of random bytes. */
    static File makeApk(File dir, String packageName, String label, int assetBytes) throws Exception {
        File assets = new File(dir, packageName + "/assets");
        assets.mkdirs();
        byte[] bytes = new byte[assetBytes];
        // Random bytes do not compress, so the APK's size stays just above assetBytes. Seeding
        // with the size makes the bytes repeat from run to run.
        new Random(assetBytes).nextBytes(bytes);
        Files.write(new File(assets, "data.bin").toPath(), bytes);
        File manifest = new File(dir, packageName + "/AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\"><application android:label=\"" + label + "\"/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, packageName + ".apk");
        // Needs aapt on the PATH and the framework resources at this path; -f overwrites an APK
        // left from an earlier run.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit means no usable APK was made, so the caller fails here.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /** Starts MainActivity; the background work it starts waits for settle(). */
    static ActivityController<MainActivity> launch() {
        background = new PausedExecutorService();
        // Every AsyncTask the activity starts queues on this executor instead of running, so a
        // test can inspect the screen while loading is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the waiting background work and what it hands back to the main thread. */
    static void settle() {
        // Background work runs first, then the main looper, so the results the tasks post back to
        // the main thread are delivered in the same call.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each card's texts, top to bottom, with the list tall enough to show them all. */
    static List<String> cards(Activity activity) {
        List<String> cards = new ArrayList<>();
        for (View card : cardViews(activity)) {
            cards.add(texts(card));
        }
        return cards;
    }

    /** The card that shows this app name. */
    static View card(Activity activity, String appName) {
        for (View card : cardViews(activity)) {
            if (((TextView) card.findViewById(R.id.androidName)).getText().toString().equals(appName)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + appName);
    }

    private static List<View> cardViews(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView only makes views for rows that fit, so the list is laid out 20000 pixels
        // tall to show every card. Rows beyond that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Walks the views depth-first, so texts come in layout order. Empty texts are
                // dropped so they add no separator.
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" | ", texts);
    }
}
