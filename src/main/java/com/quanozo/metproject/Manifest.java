/*
 * Holds the app's custom permission name as a string constant, grouped under a nested permission
 * class.
 */
package com.quanozo.metproject;

public final class Manifest {

    /**
     * Permissions stays here.
     */
    public static final class permission {
        /**
         * Permission Declarations
         */
        public static final String C2D_MESSAGE = "com.quanozo.metproject.permission.C2D_MESSAGE";
    }
}
