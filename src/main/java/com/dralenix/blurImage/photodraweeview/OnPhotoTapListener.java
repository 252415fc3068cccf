package com.dralenix.blurImage.photodraweeview;

import android.view.View;

/**
 * Tap on the photo of a PhotoDraweeView; x and y are fractions (0-1) of the photo's width and height.
 */
public interface OnPhotoTapListener {

    // A callback to receive where the user taps on a photo.
    void onPhotoTap(View view, float x, float y);
}
