/*
 * Loads one tab of a hotel's comment list page by page and reports each outcome to the view. The
 * request param is built on the first requestData call from the hotel number and tab position,
 * then reused, with only its page number changing. A success replaces or extends the data and
 * works out again whether more pages remain; every failure callback shows the matching error and
 * steps the page back. The view starts loading through requestData, since start does nothing.
 */
package com.nornetec.pms.presentation;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.param.CommentListParam;
import com.nornetec.pms.model.result.CommentListResult;
import com.nornetec.pms.utils.ServiceMap;

import java.util.ArrayList;

public class CommentFragmentPresenter extends RequestHandler implements CommentFragmentContract.Presenter {
    CommentFragmentContract.View view;
    CommentListParam param;
    /**
     * Comments of the first page; its size is compared to totalCount to decide whether load-more
     * stays on.
     */
    private ArrayList<CommentItemData> datList;
    private String hotelNo;
    private int position;

    public CommentFragmentPresenter(CommentFragmentContract.View view, String hotelNo, int position) {
        this.view = view;
        this.hotelNo = hotelNo;
        this.position = position;
    }

    @Override
    public void start() {

    }

    public void requestData(boolean isAdd){
        // Built once, so later calls keep the filters chosen for the tab at construction.
        if(param == null) {
            param = new CommentListParam();
            param.hotelNo = hotelNo;
            // Tab positions: 0 待回复, 1 差评, 2 中评, 3 好评, 4 全部.
            param.typeBit = position == 0 ? 1 : 0;
            // Position 0 gives typeBit 1 and scoreType 0, position 2 gives typeBit 0 and scoreType
            // 2, and position 4 gives typeBit 0 and scoreType 0.
            param.scoreType = position < 4 ? position : 0;
        }
        param.pageNum = isAdd ? param.pageNum+1 : 0;
        RequestServer.request(param, ServiceMap.COMMENT_LIST, PMSApplication.getContext(), CommentFragmentPresenter.this);
    }

    @Override
    protected void onDateBack(long time) {

    }

    @Override
    protected void onCancel(RequestParam requestParam) {

    }

    @Override
    protected void onProgress(IServiceMap iServiceMap, RequestParam requestParam, int progress, long total) {

    }

    @Override
    protected void onStart(IServiceMap iServiceMap, RequestParam requestParam) {

    }

    @Override
    public void onSuccess(IServiceMap iServiceMap, RequestParam requestParam, RequestResult result) {

        switch ((ServiceMap) iServiceMap) {
            case COMMENT_LIST:
                CommentListResult listResult = (CommentListResult) result;
                if (param.pageNum == 0) {
                    datList = new ArrayList<>();
                    // An empty or missing first page shows the empty state and leaves datList
                    // empty, so load-more is on only when a result came back and its totalCount is
                    // above 0.
                    if (listResult == null || listResult.comments == null || listResult.comments.size() <= 0) {
                        view.setNullData();
                    } else {
                        datList = listResult.comments;
                        view.setData(datList);
                    }
                    view.setCouldLoadMore(listResult != null && datList.size() < listResult.totalCount);

                } else {
                    // Guards a load-more that arrives when no first page has set datList.
                    if (datList == null){
                        datList = new ArrayList<CommentItemData>();
                    }
                    if (listResult != null && listResult.comments != null && listResult.comments.size() > 0) {
                        // The adapter holds datList itself, so addData appends the page into it.
                        view.addData(listResult.comments);
                    }
                    view.setCouldLoadMore(listResult != null && datList.size() < listResult.totalCount);

                }
                // A page with no result leaves the tab counts as they were.
                if (listResult != null)
                    view.setResultData(listResult);
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap iServiceMap, RequestParam requestParam) {
        // All four failure callbacks share this handling. param is set by the requestData call
        // that sent the request, and a failed page 3 returns the counter to 2, so the next
        // load-more asks for 3 again.
        if (param.pageNum == 0) {
            view.firstLoadError();
        } else {
            view.loadMoreError();
            param.pageNum = Math.max(0, param.pageNum - 1);
        }
    }

    @Override
    public void onResponseFailure(IServiceMap iServiceMap, RequestParam requestParam, String errorCode, String errorMsg) {
        if (param.pageNum == 0) {
            view.firstLoadError();
        } else {
            view.loadMoreError();
            param.pageNum = Math.max(0, param.pageNum - 1);
        }
    }

    @Override
    public void onError(IServiceMap iServiceMap, RequestParam requestParam, RequestResult requestResult) {
        if (param.pageNum == 0) {
            view.firstLoadError();
        } else {
            view.loadMoreError();
            param.pageNum = Math.max(0, param.pageNum - 1);
        }
    }

    @Override
    public void onNetworkInvalid(IServiceMap iServiceMap, RequestParam requestParam) {
        if (param.pageNum == 0) {
            view.firstLoadError();
        } else {
            view.loadMoreError();
            param.pageNum = Math.max(0, param.pageNum - 1);
        }
    }

    @Override
    public void onFinish(IServiceMap iServiceMap, RequestParam requestParam) {
        // Runs for every finished request, first page or later, ending the refresh on the view.
        view.setRefreshDone();
    }
}
