// Stand-in for Google Play services' GoogleApiClient (not served here): the calls the app makes, no Play services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the APIs it was built with. Connecting and disconnecting are logged under the tag
 * "PlayServices".
 */
public class GoogleApiClient {
    private final List<Api> apis;
    private boolean connected;

    GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        // Connects at once here. The real client connects asynchronously, so its isConnected stays
        // false until the connection completes.
        connected = true;
        Log.i("PlayServices", "connected " + apis);
    }

    public void disconnect() {
        connected = false;
        Log.i("PlayServices", "disconnected " + apis);
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
