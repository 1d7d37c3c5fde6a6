/* Stand-in for the AJX engine (a host, not rebuilt): the base of every native module. */
package com.autonavi.minimap.ajx3.modules;

import com.autonavi.minimap.ajx3.context.IAjxContext;

public abstract class AbstractModule {
    public AbstractModule(IAjxContext context) {
    }

    public void onModuleDestroy() {
    }
}
