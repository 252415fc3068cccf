/*
 * Shows DistributionInfo rows in a RecyclerView and acts as the view side of DistributionContract.
 * onCreateView inflates the list and onActivityCreated builds the adapter and the presenter. The
 * presenter then delivers rows through onSuccess, which hands them to the adapter.
 */
package com.nornetec.pms.activity.reputation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.internal.Preconditions;
import com.nornetec.pms.R;
import com.nornetec.pms.adapter.DistributionAdapter;
import com.nornetec.pms.base.BaseFragment;
import com.nornetec.pms.model.data.DistributionInfo;
import com.nornetec.pms.presentation.DistributionContract;
import com.nornetec.pms.presentation.DistributionPresenter;

import java.util.ArrayList;
import java.util.List;

public class DistributionFragment extends BaseFragment implements DistributionContract.View {
    private RecyclerView recyclerView;
    private List<DistributionInfo> distributionInfoList;
    private DistributionAdapter distributionAdapter;
    private DistributionContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view is cast directly, so fragment_reputation must consist of a single
        // RecyclerView.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_reputation, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        distributionInfoList = new ArrayList<>();
        // The adapter starts with an empty list and shows nothing until onSuccess supplies data.
        distributionAdapter = new DistributionAdapter(-1, distributionInfoList);
        recyclerView.setAdapter(distributionAdapter);

        // mPresenter is only set through setPresenter, so this constructor must call it back with
        // the new presenter before start() runs on the next line.
        new DistributionPresenter(this);
        mPresenter.start();
    }

    @Override
    public void setPresenter(DistributionContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so mPresenter is never assigned null here.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Loading and error states leave the list as it is.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void onSuccess(List<DistributionInfo> distributionInfoList) {
        distributionAdapter.setData(distributionInfoList);
    }
}
