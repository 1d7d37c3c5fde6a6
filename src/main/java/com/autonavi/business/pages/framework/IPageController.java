package com.autonavi.business.pages.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * What an app page implements; the framework creates it from its class (a public no-argument
 * constructor) when the page starts.
 */
public interface IPageController {
    /** @return false to give up the start; the page is then destroyed */
    boolean onCreate(Context context, IPageFramework framework, PageParams params, Object custom);

    /** @return the page's view, or null to give up the start */
    View onCreateView(LayoutInflater inflater, ViewGroup container);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /** @return true when the page consumed the back key */
    boolean onBackPressed();

    /** The result of a page that this page started with a {@link PageRequest}. */
    void onResult(int requestCode, int resultCode, PageParams params);

    void onDestroy();
}
