/*
 * Stand-in for the AJX engine (a host, not rebuilt): the base that binds a view to its DOM node
 * and keeps the sizes, styles and attributes the engine sets on it. Attributes reach the
 * subclass through updateAttribute(attribute, value).
 */
package com.autonavi.minimap.ajx3.widget.property;

import android.graphics.Canvas;
import android.view.View;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;

import java.util.HashMap;
import java.util.Map;

public class BaseProperty<T extends View> {
    protected final T mView;
    protected final IAjxContext mAjxContext;
    private long mNodeId;
    private final Map<String, Float> mSizes = new HashMap<>();
    private final Map<Integer, Object> mStyles = new HashMap<>();
    private final Map<String, Object> mAttributes = new HashMap<>();

    public BaseProperty(T view, IAjxContext ajxContext) {
        mView = view;
        mAjxContext = ajxContext;
    }

    public long getNodeId() {
        return mNodeId;
    }

    public void bind(AjxDomNode node) {
        mNodeId = node.getId();
    }

    public void bindStrictly(long nodeId) {
        mNodeId = nodeId;
    }

    public void updateDiffProperty() {
    }

    public void updateSize(String name, float value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mSizes.put(name, value);
    }

    public float getSize(String name) {
        Float size = mSizes.get(name);
        return size == null ? 0 : size;
    }

    public void updateStyle(int type, int key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mStyles.put(type, value);
    }

    public Object getStyle(int type) {
        return mStyles.get(type);
    }

    public final void updateAttribute(String key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mAttributes.put(key, value);
        updateAttribute(key, value);
    }

    /** The per-attribute hook: the base keeps the value and does nothing more. */
    protected void updateAttribute(String attribute, Object value) {
    }

    public Object getAttribute(String key) {
        return mAttributes.get(key);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void beforeDraw(Canvas canvas) {
    }

    public void afterDraw(Canvas canvas) {
    }
}
