/*
 * Asks DistributionDataSource for data through an anonymous RequestHandler made in start, and
 * passes its outcome to the view. Only the four failure callbacks act, and each calls
 * view.showError. The success, start and finish callbacks are empty, so a successful response
 * changes nothing on the view. The constructor must run before start, since it creates the data
 * source that start uses.
 */
package com.nornetec.pms.presentation;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestHandler;
import com.Nornetec.netcenter.RequestParam;
import com.Nornetec.netcenter.RequestResult;
import com.facebook.common.internal.Preconditions;
import com.nornetec.pms.data.remote.DistributionDataSource;

/**
 * Presenter for the distribution list. Data comes through DistributionDataSource.
 */
public class DistributionPresenter implements DistributionContract.Presenter {

    /**
     * Set once in the constructor and non-null from then on. The handler made in start reads it to
     * report errors.
     */
    private DistributionContract.View view;

    private DistributionDataSource dataSource;


    public DistributionPresenter(DistributionContract.View view) {
        dataSource = new DistributionDataSource();
        // A null view fails here at construction: checkNotNull throws NullPointerException.
        this.view = Preconditions.checkNotNull(view);
        // Registers itself with the view so the view holds this presenter and can call start.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Each call to start sends a new request with a new anonymous handler.
        dataSource.getData(new RequestHandler() {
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
            protected void onFinish(IServiceMap iServiceMap, RequestParam requestParam) {

            }

            // Left empty, so no result reaches the view through this handler and nothing marks the
            // load as finished.
            @Override
            protected void onSuccess(IServiceMap iServiceMap, RequestParam requestParam, RequestResult requestResult) {

            }

            // Each of the four failure kinds ends in the same showError call. No error code,
            // message or result is passed on, so the view cannot tell them apart.
            @Override
            protected void onError(IServiceMap iServiceMap, RequestParam requestParam, RequestResult requestResult) {
                view.showError();
            }

            @Override
            protected void onNetworkInvalid(IServiceMap iServiceMap, RequestParam requestParam) {
                view.showError();
            }

            @Override
            protected void onRequestFailure(IServiceMap iServiceMap, RequestParam requestParam) {
                view.showError();
            }

            @Override
            protected void onResponseFailure(IServiceMap iServiceMap, RequestParam requestParam, String errorCode, String errorMsg) {
                view.showError();
            }
        });
    }
}
