/*
 * Wraps the ViewGroup that shows pages and does the view work of page transitions. create runs a
 * host page's create and create-view steps, and stores the view in the start parameters only if
 * both succeed. add, remove and hideView attach, detach or hide single views without animation.
 * animateAdd and animateRemove get enter and leave animations from an IPageAnimationProvider and
 * hang one WrapperAnimationListener on the first animated view. Through AnimationCallbackListener,
 * that listener posts the completion Runnable on the Handler created with the container.
 */
package com.autonavi.business.pages.framework;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;

/**
 * {@hide} 页面的容器
 */
final class PageContainer {
    private final ViewGroup mContainer;
    private final Handler mH;

    PageContainer(ViewGroup container) {
        // A no-argument Handler binds to the Looper of the constructing thread, so posted
        // completion callbacks run on that thread. Construction fails on a thread that has no
        // Looper.
        mH = new Handler();

        mContainer = container;
    }

    final ViewGroup getContainer() {
        return mContainer;
    }

    /**
     * 请求创建上下文环境，主要是分别调用页面的onCreate和onCreateView，如果onCreate返回false，会调用onDestroy；如果onCreateView返回空，也会调用onDestroy
     *
     * @param paramsForStart 参数
     * @return 成功或失败
     */
    final boolean create(ParamsForStart paramsForStart) {
        // ok stays false on either failure, and mView is then left unset. Both failure branches
        // call handleDestroy, so a page whose create step already ran is torn down again.
        boolean ok = false;

        if (!paramsForStart.mHostPage.handleCreate(paramsForStart)) {
            paramsForStart.mHostPage.handleDestroy();
        } else {
            View view = paramsForStart.mHostPage.handleCreateView(mContainer);
            if (view == null) {
                paramsForStart.mHostPage.handleDestroy();
            } else {
                paramsForStart.mView = view;

                ok = true;
            }
        }

        return ok;
    }

    /**
     * 添加一个ｖｉｅｗ
     *
     * @param v     用来添加的ｖｉｅｗ
     * @param index 未使用
     */
    final void add(View v, int index) {
        // Any animation still set on the view is stopped before it is shown statically.
        v.clearAnimation();
        // A view already in the container is only made visible again, which undoes hideView.
        // ViewGroup would reject adding a child that already has a parent.
        if (mContainer.indexOfChild(v) < 0) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            mContainer.addView(v, layoutParams);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移除一个ｖｉｅｗ
     *
     * @param v 移除的对象
     */
    final void remove(View v) {
        mContainer.removeView(v);
    }

    /**
     * 把view设置成GONE
     *
     * @param v the view
     */
    final void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * 开始添加动画（新页面的进入，和老页面的退出），回调挂在第一个新页面的动画上
     */
    final void animateAdd(AnimateAddParams animateAddParams, int index) {
        IPageAnimationListener listener = animateAddParams.mListener;

        // mLastViews may be null when nothing leaves. Leaving views get animations but no
        // listener.
        if (animateAddParams.mLastViews != null) {
            for (View v : animateAddParams.mLastViews) {
                v.startAnimation(animateAddParams.mProvider.leaveForAdd(mContainer, v));
            }
        }

        for (int i = 0; i < animateAddParams.mAddViews.size(); i++) {
            View v = animateAddParams.mAddViews.get(i);

            Animation a = animateAddParams.mProvider.enterForAdd(mContainer, v);
            // Only the first entering view's animation carries the listener, so the callback and
            // listener fire once per transition even when several views enter. With an empty
            // mAddViews list, no callback happens.
            if (i == 0) {
                a.setAnimationListener(new WrapperAnimationListener(
                        new AnimationCallbackListener(animateAddParams.mCallback), listener));
            }
            v.startAnimation(a);

            // The view gets the same add-or-reveal rule as add, applied after its animation is
            // started, but without clearAnimation.
            if (mContainer.indexOfChild(v) < 0) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                mContainer.addView(v, layoutParams);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 开始移除动画（老页面的退出，和下一个页面的进入），回调挂在第一个被移除页面的动画上
     */
    final void animateRemove(AnimateRemoveParams animateRemoveParams) {
        IPageAnimationListener listener = animateRemoveParams.mListener;

        for (int i = 0; i < animateRemoveParams.mRemoveViews.size(); i++) {
            View v = animateRemoveParams.mRemoveViews.get(i);

            Animation a = animateRemoveParams.mProvider.leaveForRemove(mContainer, v);

            // Only the first leaving view's animation carries the listener. The views are not
            // detached here; they only animate out.
            if (i == 0) {
                a.setAnimationListener(new WrapperAnimationListener(
                        new AnimationCallbackListener(animateRemoveParams.mCallback), listener));
            }
            v.startAnimation(a);
        }

        if (animateRemoveParams.mLasts != null) {
            // The revealed pages are started through PageStack before their enter animations
            // begin. Each one's getView result is then animated directly, so it must not be null.
            PageStack.startPagesImmediately(animateRemoveParams.mLasts, false);

            for (IHostPage last : animateRemoveParams.mLasts) {
                View v = last.getView();
                v.startAnimation(animateRemoveParams.mProvider.enterForRemove(mContainer, v));
            }
        }
    }

    /**
     * Bridges an Android AnimationListener to two IPageAnimationListeners. The host listener is
     * called first on start and last on end. The caller's listener is wrapped in try/catch, so its
     * exceptions are only printed and cannot skip the host call.
     */
    class WrapperAnimationListener implements Animation.AnimationListener {
        private final IPageAnimationListener mHostListener;
        private final IPageAnimationListener mListener;

        WrapperAnimationListener(IPageAnimationListener hostListener, IPageAnimationListener listener) {
            mHostListener = hostListener;
            mListener = listener;
        }

        @Override
        public void onAnimationStart(Animation self) {
            if (mHostListener != null) {
                mHostListener.onStarted();
            }

            try {
                if (mListener != null) mListener.onStarted();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onAnimationEnd(Animation self) {
            // The caller's onFinished runs before the host's, so the completion Runnable is posted
            // only after the caller has been told.
            try {
                if (mListener != null) mListener.onFinished();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (mHostListener != null) {
                mHostListener.onFinished();
            }
        }

        @Override
        public void onAnimationRepeat(Animation self) {
        }
    }

    /**
     * Turns an animation end into a post of itself to mH, so the completion Runnable runs on a
     * later Handler turn instead of inside the animation callback. A null callback makes run do
     * nothing.
     */
    class AnimationCallbackListener implements IPageAnimationListener, Runnable {
        private final Runnable mCallback;

        AnimationCallbackListener(Runnable callback) {
            mCallback = callback;
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished() {
            mH.post(this);
        }

        @Override
        public void run() {
            if (mCallback != null) mCallback.run();
        }
    }

    /**
     * Shared inputs of an animated transition. A null listener or callback is tolerated by the
     * listener classes, but mProvider is dereferenced by both animate methods.
     */
    static class AnimateParams {
        final IPageAnimationListener mListener;
        final IPageAnimationProvider mProvider;
        final Runnable mCallback;

        AnimateParams(IPageAnimationListener listener, IPageAnimationProvider provider, Runnable callback) {
            mListener = listener;
            mProvider = provider;
            mCallback = callback;
        }
    }

    /**
     * mLastViews are the leaving views and may be null. mAddViews are the entering views and are
     * iterated without a null check.
     */
    static class AnimateAddParams extends AnimateParams {
        final ArrayList<View> mLastViews;
        final ArrayList<View> mAddViews;

        AnimateAddParams(IPageAnimationListener listener, IPageAnimationProvider provider,
                         ArrayList<View> lastViews, ArrayList<View> addViews, Runnable callback) {
            super(listener, provider, callback);
            mLastViews = lastViews;
            mAddViews = addViews;
        }
    }

    /**
     * mLasts are the pages revealed by the removal and may be null. mRemoveViews are the leaving
     * views, and the first of them carries the completion listener.
     */
    static class AnimateRemoveParams extends AnimateParams {
        final ArrayList<IHostPage> mLasts;
        final ArrayList<View> mRemoveViews;

        AnimateRemoveParams(IPageAnimationListener listener, IPageAnimationProvider provider,
                            ArrayList<IHostPage> lasts, ArrayList<View> removeViews, Runnable callback) {
            super(listener, provider, callback);
            mLasts = lasts;
            mRemoveViews = removeViews;
        }
    }
}
