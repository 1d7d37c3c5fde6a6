/*
 * Told when a page transition animation starts and when it finishes.
 */
package com.autonavi.business.pages.framework;

public interface IPageAnimationListener {
    void onStarted();

    void onFinished();
}
