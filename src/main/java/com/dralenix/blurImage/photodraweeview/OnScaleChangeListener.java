package com.dralenix.blurImage.photodraweeview;

/**
 * Callback when the scale changes
 * 缩放监听接口
 * scaleFactor: 缩放的比例
 * focusX: 缩放的焦点 x
 * focusY: 缩放的焦点 y
 */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
