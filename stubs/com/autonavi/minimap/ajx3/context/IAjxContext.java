/* Stand-in for the AJX engine (a host, not rebuilt): the context a module or view is created with. */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

public interface IAjxContext {
    Context getNativeContext();
}
