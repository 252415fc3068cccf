package com.nornetec.pms.view.pulltorefresh;

/**
 * Receives the data index stored as the row tag, with header rows already subtracted.
 */
public interface ListItemClickListener {
    /**
     * 单击事件的点击回调
     *
     * @param position 数据列表的 position  不包含header view 和 loadmore view 和 bottom view
     */
    void OnItemClick(int position);
}
