/*
 * A FrameLayout holding one of two Fresco drawee views, chosen by setDetailImageFlag. A true flag
 * gives a SimpleDraweeView with a centre-crop placeholder that reports clicks to the listener;
 * false gives a PhotoDraweeView with fit-centre scaling. setDetailImageFlag must come first,
 * because it creates and adds the child that reLoadView and clearImage use. reLoadView then loads
 * the URL from setImageUrl through ImageLoad, with scaling enabled only for the PhotoDraweeView.
 * clearImage drops the current child's bitmap and its field reference.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornetec.pms.R;
import com.dralenix.blurImage.load.ImageLoad;
import com.dralenix.blurImage.photodraweeview.PhotoDraweeView;

public class DetailImageItem extends FrameLayout {

    private PhotoDraweeView mImageView;
    private String mImageUrl;

    private SimpleDraweeView mSImageView;
    /**
     * Selects which of the two view fields is in use; the other is never assigned by that call.
     */
    private Boolean isDtailImageFlag = false;
    private Context mContext;


    public interface DetailImageDoubleListener {
        public void onDoubleClick();
    }

    private DetailImageDoubleListener mDoubleClickListener;

    public DetailImageItem(Context context) {
        this(context, null);
    }

    public DetailImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Each call creates and adds another child filling the layout; nothing here removes a child
     * added earlier.
     */
    public void setDetailImageFlag(Boolean detailImageFlag) {
        isDtailImageFlag = detailImageFlag;
        setViews(isDtailImageFlag);
    }

    private void setViews(boolean isDtailImageFlag) {
        if (isDtailImageFlag) {
            mSImageView = new SimpleDraweeView(mContext);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
            GenericDraweeHierarchy hierarchy = builder.
                    setPlaceholderImage(mContext.getResources().getDrawable(R.mipmap.ic_loading_pic), ScalingUtils.ScaleType.CENTER_CROP)
                    .setFailureImage(mContext.getResources().getDrawable(R.mipmap.ic_load_pic_error), ScalingUtils.ScaleType.CENTER)
                    .build();
            mSImageView.setHierarchy(hierarchy);
            mSImageView.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color_5));
        } else {
            mImageView = new PhotoDraweeView(mContext);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(mContext.getResources().getDrawable(R.mipmap.ic_loading_pic), ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(mContext.getResources().getDrawable(R.mipmap.ic_load_pic_error_with_bg), ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            mImageView.setHierarchy(hierarchy);
        }

        if (isDtailImageFlag) {
            // Fires the listener on every click of the SimpleDraweeView; the PhotoDraweeView
            // branch sets no click listener.
            mSImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.onDoubleClick();
                    }
                }
            });
        }

        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isDtailImageFlag) {

            addView(mSImageView, imageViewLayoutParams);
        } else {

            addView(mImageView, imageViewLayoutParams);
        }
    }

    /**
     * Must follow setDetailImageFlag, since the field for the current flag is dereferenced. The
     * child stays attached to the layout; only the bitmap and the field are cleared.
     */
    public void clearImage() {
        if (isDtailImageFlag) {
            mSImageView.setImageBitmap(null);
            mSImageView = null;
        } else {
            mImageView.setImageBitmap(null);
            mImageView = null;
        }
    }

    /**
     * setCouldScale receives the inverse of the flag, so it is true only for the PhotoDraweeView.
     * The URL is whatever setImageUrl last stored.
     */
    public void reLoadView() {
        if (isDtailImageFlag) {
            ImageLoad.getInstance(mContext).loadImage(mImageUrl).setCouldScale(!isDtailImageFlag).load(mSImageView);
        } else {
            ImageLoad.getInstance(mContext).loadImage(mImageUrl).setCouldScale(!isDtailImageFlag).load(mImageView);
        }
    }

    public void setDoubleClickListener(DetailImageDoubleListener doubleClickListener) {
        this.mDoubleClickListener = doubleClickListener;
    }
}
