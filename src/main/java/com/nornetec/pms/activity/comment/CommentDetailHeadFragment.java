/*
 * Renders the header of a comment detail: text fields, an optional report row and a grid of image
 * thumbnails. setCommentData has to be called before the fragment's activity is created. Without
 * data, onActivityCreated does nothing and the views keep their layout defaults. Given the
 * comment, CommentDetailHeadPresenter fills the text setters and calls addImage once per picture.
 * Images are placed in rows of four, and tapping one opens DetailImageFragment at that image's
 * position using the presenter's image and name lists.
 */
package com.nornetec.pms.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornetec.pms.R;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.presentation.CommentDetailHeadPresenter;
import com.nornetec.pms.presentation.CommentDetailHeadPresenterContract;
import com.nornetec.pms.utils.QTools;
import com.dralenix.blurImage.load.ImageLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentDetailHeadFragment extends BaseFragment implements CommentDetailHeadPresenterContract.View {

    @Find(R.id.comment_detail_title)
    private TextView scoreTitleText;
    @Find(R.id.comment_detail_content)
    private TextView contentText;
    @Find(R.id.comment_detail_image_layout)
    private LinearLayout imageContentLayout;
    @Find(R.id.comment_detail_sub)
    private TextView checkInInfoText;
    @Find(R.id.comment_detail_head_line1)
    private View reportLine;
    @Find(R.id.report_layout)
    private View reportLayout;
    @Find(R.id.comment_owner_name)
    private TextView ownerName;
    @Find(R.id.create_date)
    private TextView createDate;

    /**
     * These are the grid rows in display order; only the last one can still take images.
     */
    private ArrayList<LinearLayout> imageList;
    private CommentDetailHeadPresenter headPresenter;

    /**
     * Each thumbnail is square, and this is its side length in pixels.
     */
    private int itemWidth;


    private CommentItemData commentItemData;

    private DetailImageFragment detailImageFragment;

    public void setCommentData(CommentItemData commentData) {
        this.commentItemData = commentData;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(commentItemData != null){
            WindowManager wm = getActivity().getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            // Five 10 dp gaps are taken from the screen width and the rest is split by four. At
            // 1080 px wide and density 3 this gives (1080 - 150) / 4 = 232 px.
            itemWidth = (width - QTools.dip2px(getActivity(), 10) * 5) / 4;
            imageList = new ArrayList<>();
            // The presenter is created after imageList and itemWidth are set, since addImage
            // depends on both.
            headPresenter = new CommentDetailHeadPresenter(this, commentItemData);
            headPresenter.start();

            //查看举报详情
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The report screen receives the whole comment under "commentInfo".
                    intent.putExtra("commentInfo", commentItemData);
                    intent.setClass(getActivity(), ReportDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the layout is inflated without a parent, the root element's layout parameters
        // are not applied.
        return inflater.inflate(R.layout.fragment_comment_detail_head, null);
    }

    /**
     * Left empty because the presenter is created in onActivityCreated.
     */
    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void setNickName(CharSequence text) {
        ownerName.setText(text);
    }

    @Override
    public void setCreateDate(CharSequence text) {
        createDate.setText(text);
    }

    @Override
    public void setScoreAndTitle(CharSequence text) {
        scoreTitleText.setText(text);
    }

    @Override
    public void setContent(CharSequence text) {
        contentText.setText(text);
    }

    @Override
    public void setCheckInInfo(CharSequence text) {
        checkInInfoText.setText(text);
    }

    @Override
    public void showReportInfo() {
        reportLine.setVisibility(View.VISIBLE);
        reportLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getColor(int id) {
        return getResources().getColor(id);
    }

    @Override
    public void addImage(String url, int w, int h, int position) {
        // The image area stays hidden until the first image is added.
        if (imageContentLayout.getVisibility() == View.GONE) {
            imageContentLayout.setVisibility(View.VISIBLE);
        }
        SimpleDraweeView image ;

        image = new SimpleDraweeView(getActivity());
        image.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color_8));

        // The small loading picture shows at once. ImageLoad then replaces it with the downloaded
        // image, or with the error picture if loading fails.
        image.setImageResource(R.mipmap.ic_loading_pic_small);
        ImageLoad.getInstance(getActivity())
                .loadImage(url)
                .setDefaultImage(R.mipmap.ic_loading_pic_small, R.mipmap.ic_load_pic_error_small_with_bg)
                .load(image);

        LinearLayout contentLayout;
        // A new row starts when there is none yet or when the last row already holds four images.
        // Rows after the first get a 10 dp top gap. For example, the fifth image opens row two as
        // that row's first child.
        if (imageList.size() == 0) {
            contentLayout = new LinearLayout(getActivity());
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageList.add(contentLayout);
            LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageContentLayout.addView(contentLayout, contentParam);
        } else {
            //判断最后一个布局是否满了
            if (imageList.get(imageList.size() - 1).getChildCount() >= 4) {
                contentLayout = new LinearLayout(getActivity());
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                imageList.add(contentLayout);
                LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentParam.topMargin = QTools.dip2px(getActivity(),10);
                imageContentLayout.addView(contentLayout, contentParam);
            } else {
                contentLayout = imageList.get(imageList.size() - 1);
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        // Only images after the first in a row get a 10 dp left margin, so each row begins flush
        // with the edge.
        if (contentLayout.getChildCount() != 0) {
            layoutParams.setMargins(QTools.dip2px(getActivity(), 10), 0, 0, 0);
        }

        // The tag holds the position given by the presenter, and the click handler reads it back;
        // the image's place in the grid is not used.
        image.setTag(position);
        contentLayout.addView(image, layoutParams);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The viewer opens at the tapped position, using the presenter's "image" and
                // "name" lists.
                HashMap<String,ArrayList<String>> map = headPresenter.getImageList();
                detailImageFragment = DetailImageFragment.init(position,map.get("image"),map.get("name"));
                detailImageFragment.show(getChildFragmentManager(),"image",getActivity());
            }
        });
    }
}
