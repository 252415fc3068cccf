package com.dralenix.blurImage.photodraweeview;

/**
 * Drag, fling and scale gestures, as PhotoDraweeView handles them.
 */
public interface OnScaleDragGestureListener {

    /**
     * onDrag: 拖动事件
     * @param dx    :拖动的距离在x方向上的分量
     * @param dy    :拖动的距离在y方向上的分量
     */
    void onDrag(float dx, float dy);

    /**
     * onFling： 滑动事件
     * @param startX        ：开始的x坐标
     * @param startY        ：开始的y坐标
     * @param velocityX     ：x方向的速率
     * @param velocityY     ：y方向的速率
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * onScale : 缩放事件
     * @param scaleFactor   :缩放的比例 float
     * @param fx            :缩放焦点x
     * @param fy            :缩放焦点y
     */
    void onScale(float scaleFactor, float fx, float fy);

    /**
     * onScaleEnd: 缩放事件结束
     */
    void onScaleEnd();
}
