/*
 * Carries one page start into PageStack.requestStart: the framework handed to the controller, the
 * page class, the animation choice, the start params and an optional result request, plus the host
 * page and view that are filled in during the start.
 */
package com.autonavi.business.pages.framework;

import android.view.View;

final class ParamsForStart {
    final IPageFramework mFramework;
    final Class<? extends IPageController> mPageClass;
    final int mAnimationMode;
    final PageParams mParams;
    final PageRequest mRequest;
    final PageAnimationParams mAnimationParams;
    // Set by the stack, then by PageContainer.create
    IHostPage mHostPage;
    View mView;

    ParamsForStart(IPageFramework framework, Class<? extends IPageController> pageClass, int animationMode,
                   PageParams params, PageRequest request, PageAnimationParams animationParams) {
        mFramework = framework;
        mPageClass = pageClass;
        mAnimationMode = animationMode;
        mParams = params;
        mRequest = request;
        mAnimationParams = animationParams;
    }
}
