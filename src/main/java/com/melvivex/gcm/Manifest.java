/*
 * Holds this package's cloud-to-device message permission name as one string constant.
 */
package com.melvivex.gcm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melvivex.gcm.permission.C2D_MESSAGE";
    }
}
