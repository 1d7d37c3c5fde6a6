/*
 * Supplies four transition animations: for the views entering and leaving when a page is added on
 * top, and when the top page is removed.
 */
package com.autonavi.business.pages.framework;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * The animations of page transitions.
 */
public interface IPageAnimationProvider {
    Animation enterForAdd(ViewGroup container, View view);

    Animation leaveForAdd(ViewGroup container, View view);

    Animation leaveForRemove(ViewGroup container, View view);

    Animation enterForRemove(ViewGroup container, View view);
}
