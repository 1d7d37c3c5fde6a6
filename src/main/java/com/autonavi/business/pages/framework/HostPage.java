/*
 * Wraps one page controller for PageStack. handleCreate builds the controller by reflection from
 * the page class and calls its onCreate, and handleCreateView keeps the view it returns. Lifecycle
 * calls move mState one step at a time between 0, 1 and 2. Each upward step is allowed only while
 * the stack's own mState is at least that high, and stop and destroy first run the steps below
 * them, so controller callbacks come in order. setResult stores a result that sendResult later
 * hands to the request's receiver.
 */
package com.autonavi.business.pages.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * A page as the stack holds it; it runs only as far as the stack's own state allows.
 */
final class HostPage implements IHostPage {
    private final PageStack mStack;
    private Class<?> mIdent;
    private IPageController mController;
    private View mView;
    private PageRequest mRequest;
    private int mResultCode;
    private PageParams mResultParams;
    // As PageStack.mState: 0 stopped, 1 started, 2 resumed
    private int mState;

    HostPage(PageStack stack) {
        mStack = stack;
    }

    @Override
    public boolean handleCreate(ParamsForStart paramsForStart) {
        mIdent = paramsForStart.mPageClass;
        mRequest = paramsForStart.mRequest;
        try {
            // The page class needs a no-argument constructor; if it is missing or fails, the
            // caller of the start gets an IllegalArgumentException.
            mController = paramsForStart.mPageClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return mController.onCreate(mStack.mContext, paramsForStart.mFramework, paramsForStart.mParams, mStack.mCustom);
    }

    @Override
    public View handleCreateView(ViewGroup container) {
        return mView = mController.onCreateView(mStack.mInflater, container);
    }

    @Override
    public void handleStart() {
        if (mState == 0 && mStack.mState > 0) {
            mState = 1;
            mController.onStart();
        }
    }

    @Override
    public void handleResume() {
        handleStart();
        // Example: with the stack's mState at 1, handleStart raises a stopped page to 1, but this
        // test fails, so the page stays started and is not resumed.
        if (mState == 1 && mStack.mState > 1) {
            mState = 2;
            mController.onResume();
        }
    }

    @Override
    public void handlePause() {
        // No check of the stack is needed here; a page that is not resumed is left alone, so
        // repeated calls do nothing.
        if (mState == 2) {
            mState = 1;
            mController.onPause();
        }
    }

    @Override
    public void handleStop() {
        handlePause();
        if (mState == 1) {
            mState = 0;
            mController.onStop();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return mController.onBackPressed();
    }

    @Override
    public void handleDestroy() {
        handleStop();
        mController.onDestroy();
    }

    @Override
    public void setResult(int resultCode, PageParams params) {
        mResultCode = resultCode;
        mResultParams = params;
    }

    @Override
    public void sendResult() {
        // A page started without a request has no receiver, so its result goes nowhere.
        if (mRequest != null) {
            mRequest.mReceiver.onResult(mRequest.mRequestCode, mResultCode, mResultParams);
        }
    }

    @Override
    public Class<?> getIdent() {
        return mIdent;
    }

    @Override
    public IPageController getController() {
        return mController;
    }

    @Override
    public View getView() {
        return mView;
    }
}
