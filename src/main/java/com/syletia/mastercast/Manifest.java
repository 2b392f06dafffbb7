/*
 * Holds the app's custom cloud-to-device messaging permission name as a string constant.
 */
package com.syletia.mastercast;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syletia.mastercast.permission.C2D_MESSAGE";
    }
}
