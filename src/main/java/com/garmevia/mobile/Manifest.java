package com.garmevia.mobile;

public final class Manifest {
    public static final class permission {
        /**
         * Must equal the permission name declared in the app manifest, or the check against it
         * will not match.
         */
        public static final String JPUSH_MESSAGE="com.garmevia.mobile.permission.JPUSH_MESSAGE";
    }
}
