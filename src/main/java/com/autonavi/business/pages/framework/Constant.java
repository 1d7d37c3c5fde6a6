/*
 * Holds the page framework's log tag and a debug switch, which is off.
 */
package com.autonavi.business.pages.framework;

public final class Constant {
    public final static String TAG = "Pages";
    public final static boolean DEBUG
            = false;
}
