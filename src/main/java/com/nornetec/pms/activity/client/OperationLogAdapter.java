/*
 * List adapter for operation log entries, one row per LogInfo showing its action, user, shift and
 * formatted creation time; setData or addData fill the rows, and notifyDataSetChanged redraws
 * them.
 */
package com.nornetec.pms.activity.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.LogInfo;
import com.nornetec.pms.utils.QTools;

import java.util.ArrayList;
import java.util.List;

public class OperationLogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty but can become null through setData, which is why getCount and getView check
     * for null.
     */
    private List<LogInfo> logList;

    public OperationLogAdapter(Context context) {
        mContext = context;
        logList=new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, so a later addData adds to that same list. A null list
     * is allowed here and shows as empty through getCount; a later addData then starts a new list.
     */
    public void setData(List<LogInfo> data){
        logList=data;
        notifyDataSetChanged();
    }
    public void addData(List<LogInfo> data){
        // Creates a new list when setData left none; data itself must not be null, because addAll
        // would throw.
        if (logList == null) logList = new ArrayList<>();
        logList.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return logList==null?0:logList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here because the list view only asks for positions below
        // getCount, and getCount is 0 while the list is null.
        return logList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.operation_item_layout, null);
            holder = new ViewHolder();
            holder.tvLogTitle = (TextView) convertView.findViewById(R.id.tv_log_title);
            holder.tvLogUserName= (TextView) convertView.findViewById(R.id.tv_log_user_name);
            holder.tvLogShift= (TextView) convertView.findViewById(R.id.tv_log_shift);
            holder.tvLogTime= (TextView) convertView.findViewById(R.id.tv_log_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (logList!=null) {
            LogInfo item = logList.get(position);
            holder.tvLogTitle.setText(item.actionName);
            holder.tvLogUserName.setText(item.userName);
            holder.tvLogShift.setText(item.shiftsName);
            holder.tvLogTime.setText(QTools.dateFamat(item.createTime));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvLogTitle;
        TextView tvLogUserName;
        TextView tvLogShift;
        TextView tvLogTime;
    }

}
