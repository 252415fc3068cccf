/*
 * Shows a list of images as a full-screen, swipeable dialog over a blurred screenshot of the
 * calling screen, with a "current/total" counter and a caption for each page. The static factory
 * puts the URL list, name list and start index into the arguments, and onActivityCreated reads
 * them back to wire up the pager, adapter and page listener. The blurred bitmap is created in the
 * three-argument show and applied to the layout, and it is recycled when the dialog is dismissed.
 * Dismissal comes from the close button or a double tap on an image, and it reports the last
 * visible page to an optional callback.
 */
package com.nornetec.pms.activity.comment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseDialogFragment;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.view.DetailImageItem;
import com.nornetec.pms.view.ScaleViewPager;
import com.dralenix.blurImage.blur.BlurCalculate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The URL list and the name list must be index-aligned and non-empty. Page i shows URL i with name
 * i, and the first name is read before the pager is set up.
 */
public class DetailImageFragment extends BaseDialogFragment {

    @Find(R.id.detail_img_viewpager)
    private ScaleViewPager viewpager;
    @Find(R.id.iv_detail_close)
    private ImageView mDetailClose;
    @Find(R.id.detail_img_flag_text)
    private TextView flagtext;
    @Find(R.id.pic_name_text)
    private TextView picnametext;
    @Find(R.id.image_content_layout)
    private RelativeLayout mainLayout;
    private int previewnum;
    /**
     * Blurred screenshot used as the dialog background; this fragment owns it and recycles it in
     * onDismiss.
     */
    private Bitmap background;
    protected Bundle myBundle;
    private ArrayList<String> imageurllist;
    private ArrayList<String> imagenamelist;
    private ImageDetailDoubleClickListener mDoubleClickListener;
    private ImageAdapter mImageAdapter;
    private ImagePositionCallBack listener;

    /**
     * Stores the lists and the start page in the fragment arguments rather than in fields, so
     * onActivityCreated can read them back under the "url", "name" and "position" keys.
     */
    public static DetailImageFragment init(int index, ArrayList<String> urllist, ArrayList<String> namelist) {
        DetailImageFragment fragment = new DetailImageFragment ();
        Bundle args = new Bundle();
        args.putStringArrayList("url", urllist);
        args.putStringArrayList("name", namelist);
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the frameless translucent style to
        // take effect.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings ("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // show(manager, tag, context) usually runs before the view exists, so mainLayout is still
        // null there; the blurred bitmap it stored is applied here once the view is bound. Without
        // a bitmap, a fixed color is used instead.
        if (mainLayout != null && background != null) {
            if (Build.VERSION.SDK_INT < 16) {
                mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
            } else {
                mainLayout.setBackground(new BitmapDrawable(getResources(), background));
            }
        } else if (background == null) {
            mainLayout.setBackgroundColor(0x99000000);
        }
        // statusBarHeight is inherited; the top padding keeps the content below the status bar.
        mainLayout.setPadding(0, statusBarHeight, 0, 0);
        myBundle = getArguments();
        if (myBundle != null) {
            imageurllist = myBundle.getStringArrayList("url");
            imagenamelist = myBundle.getStringArrayList("name");
        }
        if (imageurllist != null && imagenamelist != null) {
            mDetailClose.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mDoubleClickListener = new ImageDetailDoubleClickListener ();
            // The counter starts at 1 for page 0; for example, with 4 URLs it reads "1/4" until
            // another page is selected.
            previewnum = imageurllist.size();
            flagtext.setText("1" + "/" + previewnum);
            picnametext.setText(imagenamelist.get(0));
            int position = myBundle.getInt("position", 0);
            mImageAdapter = new ImageAdapter (getActivity());
            viewpager.setAdapter(mImageAdapter);
            // The listener is registered before setCurrentItem, so a start position other than 0
            // fires onPageSelected and replaces the "1/N" text and the first caption. With
            // position 0 the page does not change and the initial text stays.
            viewpager.setOnPageChangeListener(new PreViewPagerChangeListener ());
            viewpager.setCurrentItem(position);
            final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_in);
            mainLayout.startAnimation(anim);
        } else {
            // Missing lists leave nothing to show, so the dialog closes at once.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Reports the page that was visible on close, so the caller can sync its own position.
            listener.imagePosition(viewpager.getCurrentItem());
        }
        if (mImageAdapter != null) {
            mImageAdapter.cleanData();
        }
        if (Build.VERSION.SDK_INT < 16) {
            mainLayout.setBackgroundDrawable(null);
        } else {
            mainLayout.setBackground(null);
        }
        // Recycles the bitmap only once it has been detached from mainLayout above, so the view no
        // longer draws a recycled bitmap.
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_detail_img, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageAdapter != null) {
            mImageAdapter.cleanData();
        }
    }

    /**
     * Use this overload instead of the plain show to get the blurred background. The context must
     * be a QBaseActivity, because it is cast to one to capture the screen before blurring at
     * radius 25.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings ("deprecation")
    public void show(FragmentManager manager, String tag, Context context) {
        //模糊处理图片
        BlurCalculate calculate = new BlurCalculate(context);
        calculate.setRadius(25);
        background = calculate.blurBitmap(((QBaseActivity) context).getScreenBitmap(0x99000000));
        if (mainLayout != null && background != null) {
            if (Build.VERSION.SDK_INT < 16) {
                mainLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
            } else {
                mainLayout.setBackground(new BitmapDrawable(context.getResources(), background));
            }
        } else if (mainLayout != null && background == null) {
            mainLayout.setBackgroundColor(0x99000000);
        }
        show(manager, tag);
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void addListener(ImagePositionCallBack listener) {
        this.listener = listener;
    }

    public interface ImagePositionCallBack {
        void imagePosition(int position);
    }

    /**
     * Builds one DetailImageItem per page on demand and uses that view itself as the page key.
     */
    private class ImageAdapter extends PagerAdapter {

        private Context mContext;
        /**
         * Records each URL that has been loaded into a page; the key and the value are the same
         * URL, so repeat visits add no entries.
         */
        private HashMap<String, String> mUrlMap;

        public ImageAdapter(Context mContext) {
            this.mContext = mContext;
            mUrlMap = new HashMap<String, String> ();
        }

        @Override
        public int getCount() {
            return imageurllist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view whose image is loaded from its URL. A double tap on it
            // dismisses the whole dialog through the shared listener.
            DetailImageItem mDetailImageItem = new DetailImageItem(mContext);
            mDetailImageItem.setDetailImageFlag(false);
            mDetailImageItem.setDoubleClickListener(mDoubleClickListener);
            mDetailImageItem.setImageUrl(imageurllist.get(position));
            mDetailImageItem.reLoadView();
            container.addView(mDetailImageItem);
            if (!mUrlMap.containsKey(imageurllist.get(position))) {
                mUrlMap.put(imageurllist.get(position), imageurllist.get(position));
            }
            return mDetailImageItem;
        }

        public void cleanData() {
            try {
                for (String url : mUrlMap.keySet()) {
                    if (!TextUtils.isEmpty(url)) {

                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the image before the view is removed, so pages that scroll out of the pager's
            // kept range release their image.
            DetailImageItem mDetailImageItem = (DetailImageItem) object;
            mDetailImageItem.clearImage();
            container.removeView(mDetailImageItem);
        }
    }

    private class ImageDetailDoubleClickListener implements DetailImageItem.DetailImageDoubleListener {

        @Override
        public void onDoubleClick() {
            dismiss();
        }
    }

    private class PreViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based position to a one-based counter; for example, position 2 of
            // 5 shows "3/5", with the caption taken from the same index in the name list.
            flagtext.setText(position + 1 + "/" + previewnum);
            picnametext.setText(imagenamelist.get(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
