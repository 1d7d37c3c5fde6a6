package com.autonavi.business.pages.framework;

import java.util.ArrayList;

/**
 * How a page reaches the framework; the stacks are listed from bottom to top.
 */
public interface IPageFramework {
    /** @param animationMode 0 for none, else animated when there is an animation provider */
    void startPage(Class<? extends IPageController> pageClass, int animationMode, PageParams newParams, PageRequest request, PageAnimationParams animationParams);

    void finishPage(PageId pageId, PageAnimationParams animationParams);

    /** The result that the page's {@link PageRequest} receiver gets when the page finishes. */
    void setPageResult(PageId pageId, int retCode, PageParams retParams);

    Class<?> getInternalTopIdent();

    ArrayList<Class<?>> getInternalIdentStacks();

    Class<?> getInternalTopClass();

    ArrayList<Class<?>> getInternalClassStacks();

    IPageController getInternalTopPage();

    ArrayList<IPageController> getInternalPageStacks();
}
