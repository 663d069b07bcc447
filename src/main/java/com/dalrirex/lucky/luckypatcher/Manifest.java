/*
 * Holds one permission name string under this app's package.
 */
package com.dalrirex.lucky.luckypatcher;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrirex.lucky.luckypatcher.permission.C2D_MESSAGE";
    }
}
