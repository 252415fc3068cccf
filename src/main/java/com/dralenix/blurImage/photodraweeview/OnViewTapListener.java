package com.dralenix.blurImage.photodraweeview;

import android.view.View;

/**
 * Tap on a PhotoDraweeView that no OnPhotoTapListener took.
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
