/*
 * Declares the custom JPush message permission name as a constant for code that needs to refer to
 * it.
 */
package com.elvezo.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elvezo.android.permission.JPUSH_MESSAGE";
    }
}
