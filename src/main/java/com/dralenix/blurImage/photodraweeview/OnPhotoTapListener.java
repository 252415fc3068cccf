package com.dralenix.blurImage.photodraweeview;

import android.view.View;

/**
 * One abstract method, so a lambda can implement it.
 */
public interface OnPhotoTapListener {

    // A callback to receive where the user taps on a photo.
    void onPhotoTap(View view, float x, float y);
}
