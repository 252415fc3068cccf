package com.dralenix.blurImage.photodraweeview;

import android.view.View;

/**
 * One abstract method, so a lambda can implement it.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on the view.
     * 点击回调
     * @param view The View the user tapped.
     * @param x Where the user tapped.
     * @param y Where the user tapped.
     */
    void onViewTap(View view, float x, float y);
}
