/* Stand-in for the AJX engine (a host, not rebuilt): the calls the engine makes on its views. */
package com.autonavi.minimap.ajx3.widget.view;

import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

public interface ViewExtension {
    BaseProperty getProperty();

    void bind(AjxDomNode node);

    void bindStrictly(long nodeId);

    void updateDiffProperty();

    void setSize(String name, float value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial);

    float getSize(String name);

    void setStyle(int type, int key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial);

    Object getStyle(int type);

    void setAttribute(String key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial);

    Object getAttribute(String key);
}
