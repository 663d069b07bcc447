// Stand-in for Google Play services' Api (not served here): the calls the app makes.
package com.google.android.gms.common.api;

/**
 * A named Play services API that a client can be built with.
 */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
