/*
 * Declares the callbacks the comment detail header presenter fills: one setter per header part,
 * image insertion and the report notice. The presenter side adds nothing to BasePresenter.
 */
package com.nornetec.pms.presentation;

import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.BaseView;

public class CommentDetailHeadPresenterContract {
    public interface View extends BaseView {

        void setNickName(CharSequence nickName);

        void setCreateDate(CharSequence createDate);

        void setScoreAndTitle(CharSequence scoreAndTitle);

        void setContent(CharSequence content);

        void addImage(String url, int width, int height, int index);

        void setCheckInInfo(CharSequence checkInInfo);

        int getColor(int color);

        void showReportInfo();
    }

    public interface Presenter extends BasePresenter {

    }
}
