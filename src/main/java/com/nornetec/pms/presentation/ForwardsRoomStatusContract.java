/*
 * Pairs a room-status view with a presenter that fetches forward room status through
 * ForwardsRoomStatusDataSource and turns each network outcome into a view call. start sets up the
 * view, shows the first dialog and the title, then asks the view to begin a request; requestData
 * is the call that sends it. The outcome callbacks act only on FORWARDS_ROOM_STATUS, while
 * onFinish ends the request and the refresh for any service.
 */
package com.nornetec.pms.presentation;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.BaseView;
import com.nornetec.pms.data.remote.ForwardsRoomStatusDataSource;
import com.nornetec.pms.model.result.ForwardsRoomStatusResult;
import com.nornetec.pms.utils.ServiceMap;

public class ForwardsRoomStatusContract {

    public interface View extends BaseView {

        void initView() ;
        void setData(ForwardsRoomStatusResult result);
        void responseFailure(String message);
        void onNetError();
        void onRequestFail() ;
        void onRequestFinish() ;
        void onDataSuccess() ;
        void showFirstDialog();
        void beginRequest();
        void stopRefresh();
        void initTitle();
    }

    public static class Presenter extends RequestHandler implements BasePresenter {

        private View view;

        /**
         * Created once per presenter and reused for every request.
         */
        private ForwardsRoomStatusDataSource roomStatusDataSource ;

        public Presenter(View mView) {
            this.view = mView ;
            roomStatusDataSource = new ForwardsRoomStatusDataSource();
        }

        @Override
        public void start() {
            // The view is set up and its dialog and title shown before beginRequest is called.
            view.initView();
            view.showFirstDialog();
            view.initTitle();
            view.beginRequest();
        }

        public void requestData(String date , String hotelNo){

            // The data source takes the hotel number before the date, the reverse of this method's
            // parameter order.
            roomStatusDataSource.getData(this , hotelNo ,date);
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
        public void onSuccess(IServiceMap serviceMap, RequestParam param, RequestResult result) {
            switch ((ServiceMap) serviceMap) {
                case FORWARDS_ROOM_STATUS:
                    // Data is handed over before onDataSuccess, so the view already holds the
                    // result when told it arrived.
                    view.setData((ForwardsRoomStatusResult) result);
                    view.onDataSuccess();
                    break;
            }
        }

        @Override
        public void onNetworkInvalid(IServiceMap serviceMap, RequestParam param) {
            switch ((ServiceMap) serviceMap) {
                case FORWARDS_ROOM_STATUS:
                    view.onNetError();
                    // network-invalid is followed by no onFinish
                    view.onRequestFinish();
                    view.stopRefresh();
                    break;
            }
        }

        @Override
        public void onRequestFailure(IServiceMap serviceMap, RequestParam param) {
            switch ((ServiceMap) serviceMap) {
                case FORWARDS_ROOM_STATUS:
                    // A failed request and an error result both end in onRequestFail; only a
                    // response failure passes the server message on.
                    view.onRequestFail();
                    break;
            }
        }

        @Override
        public void onResponseFailure(IServiceMap serviceMap, RequestParam param, String code, String message) {
            switch ((ServiceMap) serviceMap) {
                case FORWARDS_ROOM_STATUS:
                    view.responseFailure(message);
                    break;
            }
        }

        @Override
        public void onError(IServiceMap serviceMap, RequestParam param, RequestResult result) {
            switch ((ServiceMap) serviceMap) {
                case FORWARDS_ROOM_STATUS:
                    view.onRequestFail();
                    break;
            }
        }

        @Override
        public void onFinish(IServiceMap iServiceMap, RequestParam requestParam) {
            // Both calls run for any service, so whichever request finishes also stops the
            // refresh.
            view.onRequestFinish();
            view.stopRefresh();
        }
    }
}
