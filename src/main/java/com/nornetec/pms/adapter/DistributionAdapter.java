/*
 * Hands DistributionInfo items and a row layout id to BaseRecyclerViewAdapter. doBindViewHolder
 * sets nothing, so each row shows its layout exactly as inflated.
 */
package com.nornetec.pms.adapter;

import com.nornetec.pms.model.data.DistributionInfo;
import com.nornetec.pms.view.recyclerview.BaseRecyclerViewAdapter;
import com.nornetec.pms.view.recyclerview.BaseViewHolder;

import java.util.List;

public class DistributionAdapter extends BaseRecyclerViewAdapter<DistributionInfo> {

    public DistributionAdapter(int layoutResId, List<DistributionInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void doBindViewHolder(BaseViewHolder helper, DistributionInfo item) {

    }
}
