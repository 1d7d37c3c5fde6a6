/* Stand-in for the AJX engine (a host, not rebuilt): a JS function handed to native code. */
package com.autonavi.minimap.ajx3.core;

public interface JsFunctionCallback {
    Object callback(Object... args);
}
