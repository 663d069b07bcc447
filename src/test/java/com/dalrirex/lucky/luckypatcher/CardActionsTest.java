/*
 * Robolectric checks of a card's actions, with Maps installed beside the app itself. A tap on a
 * card extracts its APK, and the card's menu icon opens a dialog whose choices extract, launch,
 * open details, share or uninstall. Each choice goes through choose(), which clicks the item and
 * OK and then runs the main looper; the started intent or toast is then read from the shadows.
 * Extraction waits on the paused background executor until Phone.settle().
 */
package com.dalrirex.lucky.luckypatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** What a card does when tapped, and each choice of its menu icon's dialog. */
@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {
    /**
     * Item positions in the menu dialog's list, in the order the dialog shows them. NOTHING means
     * no item is clicked.
     */
    private static final int EXTRACT = 0, LAUNCH = 1, DETAILS = 2, SHARE = 3, UNINSTALL = 4, NOTHING = -1;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File mapsApk;
    private MainActivity activity;

    @Before
    public void startWithMapsInstalled() throws Exception {
        mapsApk = Phone.makeApk(folder.getRoot(), "com.example.maps", "Maps", 300000);
        Phone.install(mapsApk);
        activity = Phone.launch().get();
        Phone.settle();
    }

    /** Opens the card's menu dialog, picks the choice (none for NOTHING) and presses OK. */
    private AlertDialog choose(String appName, int choice) {
        Phone.card(activity, appName).findViewById(R.id.menuIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (choice != NOTHING) {
            shadowOf(dialog).clickOnItem(choice);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the OK click posted to the main thread, so the caller sees its result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Lets the extraction run and returns the result dialog's message, checking the copy is whole. */
    private String extracted() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Phone.settle();
        assertFalse(progress.isShowing());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message ends with the saved path, taken here as the message's last word.
        String path = message.substring(message.lastIndexOf(' ') + 1);
        // The copy is named after the app name shown, so Maps gives Maps.apk.
        assertTrue(path.endsWith("/Maps.apk"));
        // Equal bytes show that the whole file was copied.
        assertArrayEquals(Files.readAllBytes(mapsApk.toPath()), Files.readAllBytes(new File(path).toPath()));
        return message;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingACardExtractsItsApk() throws Exception {
        Phone.card(activity, "Maps").performClick();
        // A plain tap, without the menu, extracts too; the path is absolute, hence the leading
        // slash.
        assertTrue(extracted().startsWith("APK saved to /"));
    }

    @Test
    public void extractChoiceCopiesTheApk() throws Exception {
        choose("Maps", EXTRACT);
        extracted();
    }

    @Test
    public void extractingAnUnreadableApkSaysItFailed() {
        // With the APK deleted, opening it throws, and the message carries the exception's text,
        // which for a missing file starts with the file's path.
        assertTrue(mapsApk.delete());
        Phone.card(activity, "Maps").performClick();
        Phone.settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Could not extract the APK: " + mapsApk.getPath()));
    }

    @Test
    public void launchChoiceStartsTheLaunchIntentOrSaysItCannot() {
        // The app's own package resolves a launch intent to MainActivity. Maps, built without any
        // activity, has no launch intent, so nothing starts and a toast says so.
        choose("Installed Apps", LAUNCH);
        Intent launch = started();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        choose("Maps", LAUNCH);
        assertNull(started());
        assertEquals("Unable to launch this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsChoiceOpensTheAppDetailsScreen() {
        choose("Maps", DETAILS);
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The package: URI names the app whose details screen is asked for.
        assertEquals(Uri.parse("package:com.example.maps"), details.getData());
    }

    @Test
    public void detailsChoiceFallsBackToTheAppListWhereNoDetailsScreen() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the manage-apps intent registered below can start, so
        // the details intent fails and the app falls back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "ManageApplications";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), settings);

        choose("Maps", DETAILS);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, started().getAction());
    }

    @Test
    public void shareChoiceOffersTheApkFile() {
        choose("Maps", SHARE);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("application/vnd.android.package-archive", share.getType());
        // The stream is the installed file itself, read from its source path, not an extracted
        // copy.
        assertEquals(Collections.singletonList(Uri.fromFile(mapsApk)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void uninstallChoiceAsksToUninstallThePackage() {
        choose("Maps", UNINSTALL);
        Intent uninstall = started();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), uninstall.getData());
    }

    @Test
    public void okWithNothingChosenClosesTheDialogAndNoChoiceCarriesOver() {
        choose("Maps", UNINSTALL);
        // Takes the uninstall intent off the queue, so the next check sees only what the empty
        // choice starts.
        started();

        AlertDialog dialog = choose("Maps", NOTHING);
        // OK with no item closes the dialog and starts nothing, so the earlier uninstall choice
        // was not kept.
        assertFalse(dialog.isShowing());
        assertNull(started());
    }
}
