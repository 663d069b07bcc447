// Stand-in for Google Play services' ads InterstitialAd (not served here): the calls the app makes, no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. Requests are logged under the tag "Ads"; no ad network can be reached, so
 * none ever loads, the listener is never called and show() has nothing to show.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + " requested: " + request);
    }

    public boolean isLoaded() {
        // Always false here, while the real ad returns true once a load has finished.
        return false;
    }

    public void show() {
    }
}
