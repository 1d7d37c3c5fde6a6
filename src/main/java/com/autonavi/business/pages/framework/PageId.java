/*
 * Identifies a page by weakly holding either its controller or its view, so the identifier does
 * not keep either alive. Each constructor sets only one reference. Each getter returns null when
 * its reference was never set or has been cleared.
 */
package com.autonavi.business.pages.framework;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 页面的标记，获取页面的控制器，{@link IPageController}
 */
public final class PageId {

    private WeakReference<IPageController> mController;
    private WeakReference<View> mView;

    public PageId(IPageController iPageController) {
        mController = iPageController != null ? new WeakReference<IPageController>(iPageController) : null;
    }

    public PageId(View view) {
        mView = view != null ? new WeakReference<View>(view) : null;
    }

    public final IPageController getController() {
        return mController != null ? mController.get() : null;
    }

    public final View getView() {
        return mView != null ? mView.get() : null;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
