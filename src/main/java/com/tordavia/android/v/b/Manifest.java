/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.tordavia.android.v.b;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tordavia.android.v.b.notification.permission.C2D_MESSAGE";
    }
}
