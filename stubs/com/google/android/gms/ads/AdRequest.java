// Stand-in for Google Play services' ads AdRequest (not served here): the calls the app makes, no ad network.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for an ad, naming the test devices it was built with.
 */
public class AdRequest {
    private final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    @Override
    public String toString() {
        return "AdRequest" + testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
