/*
 * Declares what the comment list presenter drives on a comment tab: first-page and appended data,
 * the empty state, load-more availability, separate first-load and load-more errors, refresh
 * completion and the raw result.
 */
package com.nornetec.pms.presentation;

import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.BaseView;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.result.CommentListResult;

import java.util.ArrayList;

public class CommentFragmentContract {
    public interface View extends BaseView {
        void setResultData(CommentListResult result);

        void setNullData();

        void setData(ArrayList<CommentItemData> datas);

        void addData(ArrayList<CommentItemData> datas);

        void setCouldLoadMore(boolean couldLoadMore);

        void firstLoadError();

        void loadMoreError();

        void setRefreshDone();
    }

    public interface Presenter extends BasePresenter {

    }
}
