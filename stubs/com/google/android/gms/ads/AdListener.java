// Stand-in for Google Play services' ads AdListener (not served here): the calls the app makes, no ad network.
package com.google.android.gms.ads;

/**
 * Told of an ad's events. No ad loads here, so none is ever closed.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
