/* Stand-in for the AJX engine (a host, not rebuilt): the page lifecycle that the engine hands to its views. */
package com.autonavi.minimap.ajx3;

public interface IPageLifeCircleView {
    void onPageResume(boolean isMultiPage);

    void onPageStop(boolean isMultiPage);

    void onPageDestroy();

    void onNewIntent();
}
