/*
 * Declares a view that shows loading, an error or a list of DistributionInfo, and a presenter with
 * nothing beyond BasePresenter.
 */
package com.nornetec.pms.presentation;

import com.nornetec.pms.base.BasePresenter;
import com.nornetec.pms.base.BaseView;
import com.nornetec.pms.model.data.DistributionInfo;

import java.util.List;

public class DistributionContract {

    public interface View extends BaseView<Presenter> {
        void showLoading();
        void showError();
        void onSuccess(List<DistributionInfo> list);
    }

    public interface Presenter extends BasePresenter {

    }
}
