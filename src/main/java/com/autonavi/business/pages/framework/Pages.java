/*
 * Entry point of the page framework. It builds a PageContainer around the host ViewGroup and a
 * PageStack over that container, and forwards lifecycle calls (start, stop, resume, pause, back,
 * destroy) to the stack's top page. Page navigation goes through the Framework object from
 * getPageFramework. Framework holds Pages weakly: its commands do nothing and its queries return
 * null once Pages is gone. startPage, finishPage and setPageResult drop requests that lack a page
 * class, a live page identity or an id before handing parameter objects to the stack.
 */
package com.autonavi.business.pages.framework;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * {@hide} 页面框架的入口
 */
public final class Pages {
    private final PageContainer mHost;
    private final PageStack mStack;

    private final IPageFramework mSelf;

    /**
     * 构造函数
     */
    public Pages(Context context, LayoutInflater inflater, ViewGroup host, IPageAnimationProvider animationProvider) {
        checkThread();

        mHost = new PageContainer(host);
        // The stack is given the container created just above, so mHost must be built first.
        mStack = new PageStack(context, inflater, mHost, animationProvider);

        // mSelf is created last and refers back to this Pages only weakly.
        mSelf = new Framework(this);
    }

    /**
     * 设置自定义属性
     */
    public final void setCustom(Object object) {
        checkThread();

        mStack.setCustom(object);
    }

    /**
     * 设置动画的提供者
     */
    final void setAnimationProvider(IPageAnimationProvider provider) {
        checkThread();

        mStack.setAnimationProvider(provider);
    }

    /**
     * 请求启动一个Page(HostPage)
     */
    final void startPage(Class<? extends IPageController> pageClass, int animationMode, PageParams newParams, PageRequest request, PageAnimationParams animationParams) {
        if (pageClass == null) {
            return;
        }

        // A request without a receiver is replaced by null, so the stack gets null rather than a
        // request that has nowhere to send a result.
        if (request != null && request.mReceiver == null) {
            request = null;
        }
        ParamsForStart paramsForStart = new ParamsForStart(mSelf, pageClass, animationMode, newParams, request, animationParams);

        mStack.requestStart(paramsForStart);
    }

    /**
     * 请求结束一个Page(HostPage)，需要传递目标Page的标记
     */
    final void finishPage(PageId pageId, PageAnimationParams animationParams) {
        // && binds tighter than ||, so this returns when pageId is null or when both of its
        // references are null. An example is an id whose controller has been garbage-collected.
        if (pageId == null || pageId.getController() == null && pageId.getView() == null) {
            return;
        }

        ParamsForFinish paramsForFinish = new ParamsForFinish(pageId, animationParams, true);

        mStack.requestFinish(paramsForFinish);
    }

    /**
     * 设置目标Page的结果
     */
    final void setPageResult(PageId id, int retCode, PageParams retParams) {
        if (id == null) {
            return;
        }

        mStack.setPageResult(id, retCode, retParams);
    }


    /**
     * Every call returns the single Framework created in the constructor.
     */
    public final IPageFramework getPageFramework() {
        checkThread();

        return mSelf;
    }

    /**
     * 启动栈顶的Page
     */
    public final void callStart() {
        checkThread();

        mStack.startTop();
    }

    /**
     * 停止栈顶的Page
     */
    public final void callStop() {
        checkThread();

        mStack.stopTop();
    }

    /**
     * 恢复栈顶的Page
     */
    public final void callResume() {
        checkThread();

        mStack.resumeTop();
    }

    /**
     * 暂停栈顶的Page
     */
    public final void callPause() {
        checkThread();

        mStack.pauseTop();
    }

    /**
     * 栈顶的Page消耗返回键
     */
    public final boolean callBackPressed() {
        checkThread();

        return mStack.backPressed();
    }

    /**
     * 销毁
     */
    public final void callDestroy() {
        checkThread();

        mStack.destroy();
    }


    /**
     * 获取应用管理内部栈结构
     */
    public final ArrayList<IHostPage> getStacks() {
        checkThread();

        return mStack.getStacks();
    }

    private void checkThread() {
    }

    public static final class CalledFromWrongThreadException extends AndroidRuntimeException {
        public CalledFromWrongThreadException(String msg) {
            super(msg);
        }
    }

    /**
     * Re-reads the weak Pages reference on every call and runs checkThread before delegating. Once
     * the reference is cleared, commands are skipped and queries return null.
     */
    static class Framework implements IPageFramework {

        WeakReference<Pages> mPages;

        Framework(Pages pages) {
            mPages = new WeakReference<Pages>(pages);
        }

        @Override
        public void startPage(Class<? extends IPageController> pageClass, int animationMode, PageParams newParams, PageRequest request, PageAnimationParams animationParams) {
            Pages pages = mPages.get();
            if (pages != null) {
                pages.checkThread();

                pages.startPage(pageClass, animationMode, newParams, request, animationParams);
            }
        }

        @Override
        public void finishPage(PageId pageId, PageAnimationParams animationParams) {
            Pages pages = mPages.get();
            if (pages != null) {
                pages.checkThread();

                pages.finishPage(pageId, animationParams);
            }
        }

        @Override
        public void setPageResult(PageId pageId, int retCode, PageParams retParams) {
            Pages pages = mPages.get();
            if (pages != null) {
                pages.checkThread();

                pages.setPageResult(pageId, retCode, retParams);
            }
        }

        @Override
        public Class<?> getInternalTopIdent() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            // Queries read the private mStack field of the outer class directly, which Java allows
            // for a nested class.
            return pages.mStack.getTopIdent();
        }

        @Override
        public ArrayList<Class<?>> getInternalIdentStacks() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            return pages.mStack.getIdentStacks();
        }

        @Override
        public Class<?> getInternalTopClass() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            return pages.mStack.getTopClass();
        }

        @Override
        public ArrayList<Class<?>> getInternalClassStacks() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            return pages.mStack.getClassStacks();
        }

        @Override
        public IPageController getInternalTopPage() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            return pages.mStack.getTopPage();
        }

        @Override
        public ArrayList<IPageController> getInternalPageStacks() {
            Pages pages = mPages.get();
            if (pages == null) {
                return null;
            }
            pages.checkThread();
            return pages.mStack.getPageStacks();
        }
    }
}
