/*
 * Keeps the host pages of one container from bottom to top and lets only the top one run.
 * requestStart creates a page through PageContainer, pushes it, stops the page beneath, adds its
 * view with or without animation, and resumes it as far as mState permits. requestFinish removes a
 * page and, after any animation, destroys it, delivers its result and brings the new top back.
 * mState mirrors the host and is set by startTop, resumeTop, pauseTop and stopTop, which drive
 * only the top page; HostPage reads it to bound its own state.
 */
package com.autonavi.business.pages.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

/**
 * {@hide} The host pages from bottom to top; only the top one runs.
 */
final class PageStack {
    final Context mContext;
    final LayoutInflater mInflater;
    private final PageContainer mContainer;
    /**
     * Index 0 is the bottom page; the last element is the top, the only one that runs.
     */
    private final ArrayList<IHostPage> mStacks = new ArrayList<>();
    private IPageAnimationProvider mProvider;
    /**
     * Read by HostPage.handleCreate and handed to each new controller's onCreate.
     */
    Object mCustom;
    // The host's state, which bounds the pages': 0 stopped, 1 started, 2 resumed
    int mState;

    PageStack(Context context, LayoutInflater inflater, PageContainer container, IPageAnimationProvider provider) {
        mContext = context;
        mInflater = inflater;
        mContainer = container;
        mProvider = provider;
    }

    final void setCustom(Object object) {
        mCustom = object;
    }

    final void setAnimationProvider(IPageAnimationProvider provider) {
        mProvider = provider;
    }

    final void requestStart(ParamsForStart params) {
        // PageContainer.create gets the new host page through params; when it returns false
        // nothing is pushed and the current top keeps running.
        params.mHostPage = new HostPage(this);
        if (!mContainer.create(params)) {
            return;
        }
        final IHostPage last = top();
        // The previous top is stopped, after being paused, as soon as the new page is on the
        // stack; its view is hidden only later.
        mStacks.add(params.mHostPage);
        if (last != null) {
            last.handleStop();
        }
        if (mProvider != null && params.mAnimationMode != 0) {
            mContainer.animateAdd(new PageContainer.AnimateAddParams(listener(params.mAnimationParams), mProvider,
                    last != null ? list(last.getView()) : null, list(params.mView), new Runnable() {
                        @Override
                        public void run() {
                            // With animation, the old view stays visible until the animation's end
                            // action hides it.
                            hide(last);
                        }
                    }), -1);
        } else {
            mContainer.add(params.mView, -1);
            hide(last);
        }
        // resume is true, but HostPage caps it by mState: with the host only started, the new page
        // ends up started, not resumed.
        startPagesImmediately(list(params.mHostPage), true);
    }

    final void requestFinish(ParamsForFinish params) {
        int i = indexOf(params.mPageId);
        if (i < 0) {
            return;
        }
        final IHostPage page = mStacks.remove(i);
        // The page beneath comes back only when the top page goes
        final ArrayList<IHostPage> lasts = i > 0 && i == mStacks.size() ? list(mStacks.get(i - 1)) : null;
        // The page is stopped at once, even while a removal animation plays; its view is removed
        // and the page destroyed only in done.
        page.handleStop();
        Runnable done = new Runnable() {
            @Override
            public void run() {
                mContainer.remove(page.getView());
                page.handleDestroy();
                // The result is sent after destroy, so the receiver's onResult may start or finish
                // pages on this stack.
                page.sendResult();
                // Unless the result started or finished pages
                if (lasts != null && top() == lasts.get(0)) {
                    startPagesImmediately(lasts, true);
                }
            }
        };
        // Without a provider, or when animation is not asked for, the removal runs synchronously
        // inside requestFinish.
        if (mProvider != null && params.mAnimate) {
            mContainer.animateRemove(new PageContainer.AnimateRemoveParams(listener(params.mAnimationParams), mProvider,
                    lasts, list(page.getView()), done));
        } else {
            done.run();
        }
    }

    /**
     * An unknown id is ignored; the result is stored until the page is finished and sendResult
     * runs.
     */
    final void setPageResult(PageId id, int retCode, PageParams retParams) {
        int i = indexOf(id);
        if (i >= 0) {
            mStacks.get(i).setResult(retCode, retParams);
        }
    }

    /**
     * Shows the pages and starts them, and resumes them too when asked.
     */
    static void startPagesImmediately(ArrayList<IHostPage> pages, boolean resume) {
        for (IHostPage page : pages) {
            // Visibility is restored first because a covered page's view went through
            // mContainer.hideView.
            page.getView().setVisibility(View.VISIBLE);
            if (resume) {
                page.handleResume();
            } else {
                page.handleStart();
            }
        }
    }

    final void startTop() {
        setState(1);
    }

    final void stopTop() {
        setState(0);
    }

    final void resumeTop() {
        setState(2);
    }

    final void pauseTop() {
        setState(1);
    }

    /**
     * mState is stored even when there is no page, so a page pushed later starts only as far as
     * the host allows.
     */
    private void setState(int state) {
        mState = state;
        IHostPage top = top();
        if (top == null) {
            return;
        }
        if (state == 2) {
            top.handleResume();
        } else if (state == 1) {
            // Both calls are made because the page may come from either side: a stopped page is
            // started and a resumed one is paused, and the other call does nothing.
            top.handleStart();
            top.handlePause();
        } else {
            top.handleStop();
        }
    }

    /**
     * @return whether the top page consumed the back key; false when there is no page
     */
    final boolean backPressed() {
        IHostPage top = top();
        return top != null && top.handleBackPressed();
    }

    /**
     * Destroys every page, from the top down.
     */
    final void destroy() {
        mState = 0;
        for (int i = mStacks.size() - 1; i >= 0; i--) {
            mStacks.get(i).handleDestroy();
        }
        mStacks.clear();
    }

    /**
     * Returns a copy, so callers may walk it while the stack changes.
     */
    final ArrayList<IHostPage> getStacks() {
        return new ArrayList<>(mStacks);
    }

    final Class<?> getTopIdent() {
        IHostPage top = top();
        return top != null ? top.getIdent() : null;
    }

    final ArrayList<Class<?>> getIdentStacks() {
        ArrayList<Class<?>> idents = new ArrayList<>();
        for (IHostPage page : mStacks) {
            idents.add(page.getIdent());
        }
        return idents;
    }

    final Class<?> getTopClass() {
        IHostPage top = top();
        return top != null ? top.getController().getClass() : null;
    }

    final ArrayList<Class<?>> getClassStacks() {
        ArrayList<Class<?>> classes = new ArrayList<>();
        for (IHostPage page : mStacks) {
            classes.add(page.getController().getClass());
        }
        return classes;
    }

    final IPageController getTopPage() {
        IHostPage top = top();
        return top != null ? top.getController() : null;
    }

    final ArrayList<IPageController> getPageStacks() {
        ArrayList<IPageController> pages = new ArrayList<>();
        for (IHostPage page : mStacks) {
            pages.add(page.getController());
        }
        return pages;
    }

    private IHostPage top() {
        return mStacks.isEmpty() ? null : mStacks.get(mStacks.size() - 1);
    }

    // A page named by its controller, else by its view
    private int indexOf(PageId id) {
        IPageController controller = id.getController();
        View view = id.getView();
        for (int i = 0; i < mStacks.size(); i++) {
            IHostPage page = mStacks.get(i);
            // The controller decides when the id has one; otherwise the view is compared by
            // identity, and the first match from the bottom is used.
            if (controller != null ? controller == page.getController() : view == page.getView()) {
                return i;
            }
        }
        return -1;
    }

    private void hide(IHostPage page) {
        if (page != null) {
            mContainer.hideView(page.getView());
        }
    }

    private static IPageAnimationListener listener(PageAnimationParams params) {
        return params != null ? params.mListener : null;
    }

    /**
     * Builds the one-element lists that startPagesImmediately and the animation params take.
     */
    private static <T> ArrayList<T> list(T item) {
        ArrayList<T> items = new ArrayList<>();
        items.add(item);
        return items;
    }
}
