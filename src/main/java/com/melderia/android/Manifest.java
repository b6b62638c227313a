package com.melderia.android;

/**
 * Holds the package's custom permission name as a constant.
 */
public final class Manifest {

    public static final class permission {

        /**

         * Allows an application to receive C2DM messages.

         */

        public static final String C2D_MESSAGE = "com.melderia.android.permission.C2D_MESSAGE";

    }

}
