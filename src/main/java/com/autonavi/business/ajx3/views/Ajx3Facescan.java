/*
 * A TextureView for the face-scan camera that hands every ViewExtension call, and its layout, to
 * an Ajx3FacescanProperty. It also ties the camera to the page lifecycle: stopping or destroying
 * the page pauses the property, and the next resume calls initView on it once.
 */
package com.autonavi.business.ajx3.views;

import android.support.annotation.NonNull;
import android.view.TextureView;
import android.view.ViewGroup;

import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

/**
 * The face-scan view: shows the camera preview that its property's helper starts on it.
 */
public class Ajx3Facescan extends TextureView implements IPageLifeCircleView, ViewExtension {
    protected Ajx3FacescanProperty mProperty;
    /**
     * Set by onPageStop and onPageDestroy and cleared by onPageResume; because it starts false, a
     * resume with no stop before it does not call initView.
     */
    private boolean mHasPagePaused = false;

    public Ajx3Facescan(@NonNull IAjxContext context) {
        super(context.getNativeContext());
        // Created first, since onLayout and every ViewExtension method below delegate to it.
        mProperty = new Ajx3FacescanProperty(this, context);
        // Wrap-content params so the view carries its own layout params when it is added to a
        // parent.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super, so the property sees the bounds the view has just been given.
        mProperty.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onPageResume(boolean isMultiPage) {
        // Restarts only a camera that onPageStop or onPageDestroy paused.
        if (mHasPagePaused) {
            // Cleared before initView, so a second resume with no stop between the two does
            // nothing.
            mHasPagePaused = false;
            mProperty.initView();
        }
    }

    @Override
    public void onPageStop(boolean isMultiPage) {
        mHasPagePaused = true;
        // Stop and destroy do the same thing, so either one arms the next resume.
        mProperty.pause();
    }

    @Override
    public void onPageDestroy() {
        mHasPagePaused = true;
        mProperty.pause();
    }

    @Override
    public void onNewIntent() {

    }

    // =============================== ViewExtension ==============================

    @Override
    public BaseProperty getProperty() {
        return mProperty;
    }

    @Override
    public void bind(AjxDomNode node) {
        mProperty.bind(node);
    }

    @Override
    public void bindStrictly(long nodeId) {
        mProperty.bindStrictly(nodeId);
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
    }

    @Override
    public void setSize(String name, float value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateSize(name, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public float getSize(String name) {
        return mProperty.getSize(name);
    }

    @Override
    public void setStyle(int type, int key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateStyle(type, key, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public Object getStyle(int type) {
        return mProperty.getStyle(type);
    }

    @Override
    public void setAttribute(String key, Object value, boolean isPageDirty, boolean isManual, boolean isOperation, boolean isInitial) {
        mProperty.updateAttribute(key, value, isPageDirty, isManual, isOperation, isInitial);
    }

    @Override
    public Object getAttribute(String key) {
        return mProperty.getAttribute(key);
    }
}
