/*
 * Two constant permission name strings, each prefixed with this app's package, so code can
 * reference them instead of repeating literals.
 */
package com.dallalor.android.aggie;

public final class Manifest
{
    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.dallalor.android.aggie.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dallalor.android.aggie.permission.MAPS_RECEIVE";
    }
}
