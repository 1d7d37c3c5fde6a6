/*
 * Tells PageStack.requestFinish which page to finish, whether to animate its removal, and which
 * listener hears of the animation.
 */
package com.autonavi.business.pages.framework;

final class ParamsForFinish {
    final PageId mPageId;
    final PageAnimationParams mAnimationParams;
    // Animated when there is an animation provider
    final boolean mAnimate;

    ParamsForFinish(PageId pageId, PageAnimationParams animationParams, boolean animate) {
        mPageId = pageId;
        mAnimationParams = animationParams;
        mAnimate = animate;
    }
}
