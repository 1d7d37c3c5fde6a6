/* Stand-in for the AJX engine (a host, not rebuilt): a node of the JS DOM that a view is bound to. */
package com.autonavi.minimap.ajx3.dom;

public class AjxDomNode {
    private final long mId;

    public AjxDomNode(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
