/*
 * Carries the optional listener for a start or finish animation.
 */
package com.autonavi.business.pages.framework;

public final class PageAnimationParams {
    final IPageAnimationListener mListener;

    public PageAnimationParams(IPageAnimationListener listener) {
        mListener = listener;
    }
}
