// Stand-in for Google Play services' ads NativeExpressAdView (not served here): the calls the app makes, no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner ad's place in a layout. Requests are logged under the tag "Ads"; no ad network can be
 * reached, so it stays empty and takes no room.
 */
public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested: " + request);
    }
}
