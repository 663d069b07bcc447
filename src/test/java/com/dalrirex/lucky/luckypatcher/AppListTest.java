/*
 * Robolectric checks of the app list. Each test installs three generated APKs through Phone,
 * launches MainActivity, lets its background loading finish with Phone.settle(), then reads the
 * cards back as text. The expected sizes and dates are worked out from the APK files' asset sizes
 * and modified times. Log messages that the ads and app indexing classes write are read back per
 * tag to check what was requested, and in which order.
 */
package com.dalrirex.lucky.luckypatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The list, search and sort jobs, and what the app reports to ads and app indexing. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Set as each APK's modified time, which the cards show as the Updated date 05/Mar/2020.
     */
    private static final long MARCH_5_2020 = 1583409600000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String today;

    @Before
    public void installApps() throws Exception {
        // Assets of 2000000, 5000000 and 300000 bytes give APKs just over those sizes, shown as
        // 1.91, 4.77 and 0.29 MB. For example, 5000000 / 1048576 gives 4.77.
        for (File apk : Arrays.asList(
                Phone.makeApk(folder.getRoot(), "com.example.zip", "Zip Files", 2000000),
                Phone.makeApk(folder.getRoot(), "com.example.atlas", "atlas", 5000000),
                Phone.makeApk(folder.getRoot(), "com.example.maps", "Maps", 300000))) {
            apk.setLastModified(MARCH_5_2020);
            Phone.install(apk);
        }
        // Uses the same pattern as the cards' dates, since Phone.install stamps each first-install
        // time with the current clock.
        today = new SimpleDateFormat("dd/MMM/yyyy").format(new Date());
    }

    private List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (String card : Phone.cards(activity)) {
            // The app name is a card's first text, so it is everything before the first separator.
            names.add(card.substring(0, card.indexOf(" | ")));
        }
        return names;
    }

    /** How many descriptors this process holds open on the installed APK files. */
    private long openApks() throws Exception {
        long open = 0;
        // Each entry under /proc/self/fd links to a file this process has open. Resolving each
        // link and matching it against the temporary folder counts descriptors open on the
        // generated APKs. This needs a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().startsWith(folder.getRoot().getCanonicalPath()) ? 1 : 0;
        }
        return open;
    }

    @Test
    public void listsEveryAppByNameWithDatesAndSize() throws Exception {
        long open = openApks();
        MainActivity activity = Phone.launch().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while loading waits on the paused executor. settle() lets the
        // loading finish, which closes the dialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        Phone.settle();

        assertFalse(progress.isShowing());
        List<String> cards = Phone.cards(activity);
        assertEquals(4, cards.size());
        String dates = " | Installed: " + today + " | Updated: 05/Mar/2020 | Size: ";
        // The default order ignores case: atlas comes before Installed Apps, where a
        // case-sensitive order would put it last.
        assertEquals("atlas | com.example.atlas" + dates + "4.77 MB", cards.get(0));
        // The app's own package is listed too, and its dates and size vary by build, so only the
        // start of its card is checked.
        assertTrue(cards.get(1).startsWith("Installed Apps | com.dalrirex.lucky.luckypatcher | "));
        assertEquals("Maps | com.example.maps" + dates + "0.29 MB", cards.get(2));
        assertEquals("Zip Files | com.example.zip" + dates + "1.91 MB", cards.get(3));
        // Measuring the APKs left none of them open.
        assertTrue(openApks() <= open);
    }

    @Test
    public void searchKeepsNamesContainingTheTextIgnoringCase() {
        MainActivity activity = Phone.launch().get();
        Phone.settle();
        EditText search = activity.findViewById(R.id.searchEt);

        // Both of these names contain ap in some case; atlas and Zip Files do not.
        search.setText("AP");
        assertEquals(Arrays.asList("Installed Apps", "Maps"), names(activity));

        search.setText("");
        assertEquals(Arrays.asList("atlas", "Installed Apps", "Maps", "Zip Files"), names(activity));
    }

    @Test
    public void optionsMenuSortsBySizeAndByName() {
        MainActivity activity = Phone.launch().get();
        Phone.settle();
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        // This app's own APK (the compiled resources here) sorts between Maps and Zip Files.
        File own = new File(activity.getApplicationInfo().sourceDir);
        assertTrue(own.length() > 300000 && own.length() < 2000000);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.bySize, 0));
        // Ascending by size: Maps, then the app's own APK, then Zip Files, then atlas.
        assertEquals(Arrays.asList("Maps", "Installed Apps", "Zip Files", "atlas"), names(activity));

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.byName, 0));
        assertEquals(Arrays.asList("atlas", "Installed Apps", "Maps", "Zip Files"), names(activity));
    }

    @Test
    public void unreadableApkShowsZeroSizeAndSortsFirstBySize() throws Exception {
        File gone = Phone.makeApk(folder.getRoot(), "com.example.gone", "Gone", 1000);
        Phone.install(gone);
        assertTrue(gone.delete());
        MainActivity activity = Phone.launch().get();
        Phone.settle();

        // For a deleted file, File.length and File.lastModified both give 0, so the card shows 0.0
        // MB and the first day of 1970. By name, Gone still sorts second, after atlas.
        assertEquals("Gone | com.example.gone | Installed: " + today + " | Updated: 01/Jan/1970 | Size: 0.0 MB",
                Phone.cards(activity).get(1));
        ((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.bySize, 0);
        // A size of zero is the smallest, so Gone leads the size order.
        assertEquals("Gone", names(activity).get(0));
    }

    @Test
    public void requestsAdsAndReportsTheViewToAppIndexingWhileInFront() {
        ActivityController<MainActivity> controller = Phone.launch();

        List<String> ads = messages("Ads");
        assertEquals(2, ads.size());
        assertTrue(ads.get(0).startsWith("banner requested"));
        assertTrue(ads.get(1).startsWith("interstitial interstitial-full-screen requested"));
        // The action's type, name, web URL and app URI, joined as Action.toString joins them.
        String view = "http://schema.org/ViewAction Main Page http://host/path"
                + " android-app://com.dalrirex.lucky.luckypatcher/http/host/path";
        assertEquals(Arrays.asList("connected [AppIndex.API]", "start " + view), messages("PlayServices"));

        // Stopping the activity logs the end of the view action before the disconnect, and the log
        // order checks that sequence.
        controller.pause().stop();
        assertEquals(Arrays.asList("connected [AppIndex.API]", "start " + view, "end " + view,
                "disconnected [AppIndex.API]"), messages("PlayServices"));
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
