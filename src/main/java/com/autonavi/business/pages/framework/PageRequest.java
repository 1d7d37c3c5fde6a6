package com.autonavi.business.pages.framework;

/**
 * Asks for the result of a started page: it reaches mReceiver when that page finishes.
 */
public final class PageRequest {
    final IPageController mReceiver;
    final int mRequestCode;

    public PageRequest(IPageController receiver, int requestCode) {
        mReceiver = receiver;
        mRequestCode = requestCode;
    }
}
