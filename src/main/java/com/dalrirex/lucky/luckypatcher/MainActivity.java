/*
 * Main screen that collects installed application details in the background and shows them through
 * AppAdapter, with name/size sorting and a live name search. LoadInfo builds the list off the main
 * thread, shows the original list, and keeps a deep-cloned copy in searchList. Both the sort menu
 * and the search field work on searchList and rebuild the adapter every time. The screen also
 * loads a native ad and an interstitial; showAdd lets AppAdapter display the interstitial once it
 * has loaded. onStart and onStop pair an App Indexing view action with connecting and
 * disconnecting the API client.
 */
package com.dalrirex.lucky.luckypatcher;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Deep copy of the loaded list, filled by LoadInfo; sorting and searching read this copy,
     * while the first display uses the original list.
     */
    private ArrayList<AppDetail> searchList;
    private EditText searchEt;
    /**
     * Built in onCreate and connected only between onStart and onStop.
     */
    private GoogleApiClient client;
    private InterstitialAd mInterstitialAd;
    private NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        adView = findViewById(R.id.adView);
        // The native ad is requested once, when the activity is created.
        adView.loadAd(new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new InterstitialListener());
        // The interstitial listener is set before this first request, so closing any shown ad
        // requests another one.
        requestNewInterstitial();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        recyclerView = findViewById(R.id.recyclerView);
        // Loading runs before the search watcher is attached, but the watcher reads searchList,
        // which is only filled when the background work ends.
        new LoadInfo().execute();
        searchEt = findViewById(R.id.searchEt);
        hideKeyBoard();
        searchEt.addTextChangedListener(new SearchWatcher());
    }

    private void hideKeyBoard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both sort options reorder searchList in place and show all of it, so any active
            // search filter is replaced by the full sorted list.
            case R.id.byName:
                sortByName(searchList);
                setAppAdapter(searchList);
                break;
            case R.id.bySize:
                sortBySize(searchList);
                setAppAdapter(searchList);
                break;


        }

        return true;
    }


    /**
     * Called from LoadInfo.doInBackground; it loads each app's label, icon, dates and size, which
     * is the slow part of startup.
     */
    ArrayList<AppDetail> getInstalledApplication() {

        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.MATCH_SYSTEM_ONLY);
        ArrayList<AppDetail> appDetails = new ArrayList<>();

        for (ApplicationInfo appInfo : packages) {
            AppDetail appDetail = new AppDetail();
            appDetail.setAppName(appInfo.loadLabel(getPackageManager()).toString());
            appDetail.setPackageName(appInfo.packageName);
            appDetail.setAppIcon(appInfo.loadIcon(pm));
            appDetail.setInstallDate(getInstallDate(pm, appInfo.packageName));
            appDetail.setUpdateDate(lastModifiedDate(pm, appInfo.packageName));
            // The size is stored as text with a " MB" suffix, which SizeComparator strips off
            // again before comparing.
            appDetail.setAppSize(getAppSize(appInfo) + " MB");
            appDetails.add(appDetail);

        }
        // The list starts out sorted by name, and searchList is cloned from it in that order.
        sortByName(appDetails);
        return appDetails;
    }

    class NameComparator implements Comparator<AppDetail> {
        @Override
        public int compare(AppDetail first,
                           AppDetail second) {
            // Ignores case, so "alpha" and "Beta" sort as a, b rather than by character codes.
            return (first.getAppName().compareToIgnoreCase(second.getAppName()));
        }
    }

    class SizeComparator implements Comparator<AppDetail> {
        @Override
        public int compare(AppDetail first,
                           AppDetail second) {
            // Compares parsed numbers rather than strings, so "9.5 MB" sorts before "10.2 MB",
            // which a plain string compare would reverse.
            return Float.compare(sizeValue(first.getAppSize()), sizeValue(second.getAppSize()));
        }

        // Reads the number in front of the " MB" suffix, 0 if it cannot be read
        private float sizeValue(String size) {
            try {
                return Float.parseFloat(size.replace(" MB", "").trim());
            } catch (Exception e) {
                return 0.0f;
            }
        }
    }

    private ArrayList<AppDetail> sortByName(ArrayList<AppDetail> appList) {
        Collections.sort(appList, new NameComparator());
        return appList;
    }

    private ArrayList<AppDetail> sortBySize(ArrayList<AppDetail> appList) {
        Collections.sort(appList, new SizeComparator());
        return appList;
    }

    /**
     * Formats the first install time as day/short month/year; if the lookup fails the time stays 0
     * and the start of the epoch is formatted.
     */
    private String getInstallDate(PackageManager pm, String packageName) {
        long installedDate = 0;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            installedDate = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        return df.format(new Date(installedDate));
    }

    /**
     * Uses the last-modified time of the installed APK file as the update date, and falls back to
     * the epoch start on failure.
     */
    private String lastModifiedDate(PackageManager pm, String packageName) {
        long updatedDate = 0;
        try {
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            updatedDate = (new File(app.sourceDir)).lastModified();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        return df.format(new Date(updatedDate));
    }

    /**
     * Example: 3,000,000 bytes / 1024 gives 2929 with long division, which drops the fraction;
     * 2929 / 1024.0f gives 2.8603516, and HALF_EVEN at scale 2 makes 2.86. Any failure returns 0.
     */
    private float getAppSize(ApplicationInfo info) {
        float megabytes = 0;
        try {
            FileInputStream fis = new FileInputStream(info.sourceDir);
            long fileSize = fis.getChannel().size();
            fis.close();
            float val = fileSize / 1024 / 1024.0f;
            BigDecimal size = new BigDecimal(val);
            size = size.setScale(2, RoundingMode.HALF_EVEN);
            megabytes = size.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return megabytes;
    }

    /**
     * Copies the list item by item through AppDetail.clone; if a clone throws, the items copied so
     * far are returned, and a null list returns null.
     */
    private ArrayList<AppDetail> cloneList(ArrayList<AppDetail> list) {
        ArrayList<AppDetail> clone = null;
        try {
            clone = new ArrayList<AppDetail>(list.size());
            try {
                for (AppDetail item : list) {
                    clone.add((AppDetail) item.clone());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Requests a fresh interstitial whenever the shown one is closed.
     */
    class InterstitialListener extends AdListener {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    }

    /**
     * Loads the app list on a background thread behind a non-cancelable progress dialog, then
     * shows it.
     */
    private class LoadInfo extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        private ArrayList<AppDetail> appDetails;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                appDetails = getInstalledApplication();
                // Stored in a field of the activity so that the sort menu and search can use it
                // after the task ends.
                searchList = cloneList(appDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the main thread, which the adapter and RecyclerView need.
            setAppAdapter(appDetails);
        }
    }

    /**
     * Creates a new adapter and layout manager on each call, so every sort or search keystroke
     * rebinds all rows from the given list.
     */
    private void setAppAdapter(ArrayList<AppDetail> appDetails) {
        AppAdapter appAdapter = new AppAdapter(this, appDetails);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(appAdapter);
    }

    /**
     * Loads an interstitial with a test-device entry and shows it right away only if isLoaded
     * already reports true.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field text rather than the changed span, so each keystroke filters
            // the full list again.
            String query = searchEt.getText().toString();
            if (query != null) {
                ArrayList<AppDetail> searchableList = new ArrayList<>();
                for (int i = 0; i < searchList.size(); i++) {
                    // Case-insensitive substring match; an empty query matches every name, which
                    // brings back the full list.
                    if (searchList.get(i).getAppName().toLowerCase().contains(query.toLowerCase())) {
                        searchableList.add(searchList.get(i));
                    }
                }
                setAppAdapter(searchableList);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The client is connected before the view action starts, and onStop ends the action before
     * disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dalrirex.lucky.luckypatcher/http/host/path")
        ));
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dalrirex.lucky.luckypatcher/http/host/path")
        ));
        client.disconnect();
    }

    /**
     * Called by AppAdapter after sharing and after extraction; nothing is shown if no interstitial
     * has loaded yet.
     */
    public void showAdd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
