// Stand-in for Google Play services' AppIndex (not served here): the calls the app makes, no Play services.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * App indexing. Each started and ended action is logged under the tag "PlayServices", with
 * whether its client was connected.
 */
public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        /**
         * Returns nothing here, while the real start and end return a PendingResult that the
         * caller can wait on.
         */
        public void start(GoogleApiClient client, Action action) {
            Log.i("PlayServices", "start " + action + (client.isConnected() ? "" : " (not connected)"));
        }

        public void end(GoogleApiClient client, Action action) {
            Log.i("PlayServices", "end " + action + (client.isConnected() ? "" : " (not connected)"));
        }
    }
}
