/*
 * Pairs a view interface with a presenter that pages through the replies to one comment and sends
 * new replies. The presenter keeps one CommentReplyParam holding the comment id, hotel number and
 * page counter. requestData resets or advances that counter before each list request, and every
 * list failure callback steps it back, so a retried load-more asks for the same page. Network
 * callbacks are routed by service: list results go to setData or addData, and a successful reply
 * reloads the first page. Replies reuse the id and hotel number stored in the list param.
 */
package com.nornetec.pms.presentation;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.BaseView;
import com.nornetec.pms.base.PMSApplication;
import com.nornetec.pms.model.data.CommentReplyData;
import com.nornetec.pms.model.param.CommentReplyParam;
import com.nornetec.pms.model.param.ReplyMessageParam;
import com.nornetec.pms.model.result.CommentReportListResult;
import com.nornetec.pms.utils.ServiceMap;

import java.util.ArrayList;

public class CommentDetailReplyContract {

    public interface View extends BaseView<Presenter> {
        void setNoData();

        void finishRefresh();

        void setData(ArrayList<CommentReplyData> list);

        void firstLoadError();

        void addData(ArrayList<CommentReplyData> list);

        void setCouldLoadMore(boolean couldLoadMore);

        void loadMoreError();

        void showMessageToast(String msg);

        void setReplyHint(String content);

        void showReplyDialog();

        void dismissReplyDialog();

        void replySuccess();
    }

    /**
     * Acts as the RequestHandler for both the list and the reply requests it sends, so each
     * callback switches on the ServiceMap; other services fall through with no effect.
     */
    public static class Presenter extends RequestHandler implements BasePresenter {
        private CommentReplyParam param;
        private View view;
        /**
         * Replies shown so far. A first page replaces it and later pages extend it, and its size
         * is compared to totalCount to decide whether more can load.
         */
        private ArrayList<CommentReplyData> list;

        private CommentReplyData replyObject;

        public Presenter(View view, String cid, String hotelNo){
            this.view = view;
            list = new ArrayList<CommentReplyData>();
            param = new CommentReplyParam();
            param.cid = cid;
            param.hotelNo = hotelNo;
        }

        @Override
        public void start() {
            requestData(false);
        }

        public void requestData(boolean isAdd){
            if(param == null) {
                param = new CommentReplyParam();
            }
            // A refresh asks for page 0; load-more asks for the next page, so after pages 0 and 1
            // the next call requests page 2.
            param.pageNumber = isAdd ? param.pageNumber + 1 : 0;
            RequestServer.request(param, ServiceMap.COMMENT_REPLY_LIST, PMSApplication.getContext(), Presenter.this);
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
        public void onSuccess(IServiceMap serviceMap, RequestParam param, RequestResult result) {
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    CommentReportListResult replyResult = (CommentReportListResult) result;
                    // The callback's own param argument shadows the field, so this.param reads the
                    // presenter's page counter, which tells a first page from an appended one.
                    if (this.param.pageNumber == 0) {
                        if (replyResult == null || replyResult.reply == null || replyResult.reply.size() == 0) {
                            view.setNoData();
                        } else {
                            list = replyResult.reply;
                            view.setData(list);
                        }
                    } else if (replyResult != null && replyResult.reply != null) {
                        list.addAll(replyResult.reply);
                        view.addData(replyResult.reply);
                    }
                    // More can load while the loaded count is below totalCount; 20 loaded of 45
                    // gives true. A page with no result ends the loading.
                    view.setCouldLoadMore(replyResult != null && list.size() < replyResult.totalCount);
                    break;
                case REPLY_COMMENT:
                    // Reloads page 0 so the list is rebuilt from the server after the reply.
                    requestData(false);
                    view.replySuccess();
                    view.showMessageToast("回复成功");
                    break;
            }

        }

        @Override
        public void onResponseFailure(IServiceMap serviceMap, RequestParam param, String errorCode, String errorMsg) {
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    if (this.param.pageNumber == 0) {
                        view.firstLoadError();
                    } else {
                        view.loadMoreError();
                        // Rolls back the page that failed: if page 2 fails the counter returns to
                        // 1, so the next load-more asks for 2 again; the floor of 0 keeps the
                        // counter from going negative.
                        this.param.pageNumber = Math.max(0,this.param.pageNumber - 1);
                    }
                    break;
                case REPLY_COMMENT:
                    view.showMessageToast("回复失败,请重试");
                    break;
            }

        }

        @Override
        public void onError(IServiceMap serviceMap, RequestParam param, RequestResult result) {
            // Same handling as a response failure: a failed first page shows the first-load error,
            // and a failed later page shows the load-more error and steps the counter back.
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    if (this.param.pageNumber == 0) {
                        view.firstLoadError();
                    } else {
                        view.loadMoreError();
                        this.param.pageNumber = Math.max(0,this.param.pageNumber - 1);
                    }
                    break;
                case REPLY_COMMENT:
                    view.showMessageToast("回复失败,请重试");
                    break;
            }
        }

        @Override
        protected void onRequestFailure(IServiceMap iServiceMap, RequestParam requestParam) {
            switch ((ServiceMap)iServiceMap) {
                case COMMENT_REPLY_LIST:
                    // Here the parameter is named requestParam, so plain param already refers to
                    // the field.
                    if (param.pageNumber == 0) {
                        view.firstLoadError();
                    } else {
                        view.loadMoreError();
                        param.pageNumber = Math.max(0,param.pageNumber - 1);
                    }
                    break;
                case REPLY_COMMENT:
                    view.showMessageToast("回复失败,请重试");
                    break;
            }
        }

        @Override
        public void onNetworkInvalid(IServiceMap serviceMap, RequestParam param) {
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    if (this.param.pageNumber == 0) {
                        view.firstLoadError();
                    } else {
                        view.loadMoreError();
                        this.param.pageNumber = Math.max(0,this.param.pageNumber - 1);
                    }
                    break;
                case REPLY_COMMENT:
                    view.showMessageToast("回复失败,请重试");
                    break;
            }
        }

        @Override
        public void onStart(IServiceMap serviceMap, RequestParam param) {
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    break;
                case REPLY_COMMENT:
                    // The reply dialog is shown while a reply is being sent; onFinish dismisses
                    // it.
                    view.showReplyDialog();
                    break;
            }
        }

        @Override
        public void onFinish(IServiceMap serviceMap, RequestParam param) {
            switch ((ServiceMap)serviceMap) {
                case COMMENT_REPLY_LIST:
                    // List loads end the refresh here rather than in each outcome callback.
                    view.finishRefresh();
                    break;
                case REPLY_COMMENT:
                    view.dismissReplyDialog();
                    break;
            }
        }

        public void replyMessage(String msg){
            ReplyMessageParam param = new ReplyMessageParam();
            param.content = msg;
            // The id and hotel number come from the list param set in the constructor.
            param.cid = this.param.cid;
            param.hotelNo = this.param.hotelNo;
            RequestServer.request(param,ServiceMap.REPLY_COMMENT,PMSApplication.getContext(),Presenter.this);
        }

        public void setReplyObject(CommentReplyData replyObject) {
            this.replyObject = replyObject;
            // A null reply object resets the hint to the original comment; otherwise the hint
            // names the replier.
            if (this.replyObject != null) {
                view.setReplyHint("回复" + replyObject.replier);
            } else {
                view.setReplyHint("回复原点评");
            }
        }
    }
}
