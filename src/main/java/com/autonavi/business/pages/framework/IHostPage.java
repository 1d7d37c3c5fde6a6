package com.autonavi.business.pages.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the stack: its controller and its view.
 */
public interface IHostPage {
    boolean handleCreate(ParamsForStart paramsForStart);

    View handleCreateView(ViewGroup container);

    /** Each step runs once and brings the steps before it (resume starts, stop pauses). */
    void handleStart();

    void handleResume();

    void handlePause();

    void handleStop();

    boolean handleBackPressed();

    /** Stops the page if it runs, then destroys it. */
    void handleDestroy();

    void setResult(int resultCode, PageParams params);

    /** Hands the result to the receiver of the page's request, if any. */
    void sendResult();

    Class<?> getIdent();

    IPageController getController();

    View getView();
}
