/*
 * Holds one static Context field; the private constructor blocks instantiation.
 */
package com.garmevia.mobile.main;

import android.content.Context;

public class CxtManager {
    public static Context mCtx;

    private CxtManager() {
    }
}
