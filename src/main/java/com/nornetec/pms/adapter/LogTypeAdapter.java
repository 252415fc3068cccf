/*
 * A ListView adapter that lists log action types by name and shows a check image beside the entry
 * whose name equals checkedType. setActionTypes swaps only the list. setDatas swaps both the list
 * and the checked name, and each call refreshes the view. Rows reuse convert views through a
 * tagged ViewHolder.
 */
package com.nornetec.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.LogActionType;

import java.util.List;

public class LogTypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<LogActionType> actionTypes;
    /**
     * Compared against LogActionType.name. A null value leaves every row unchecked.
     */
    private String checkedType;

    public LogTypeAdapter(Context context, String checkedType) {
        mLayoutInflater = LayoutInflater.from(context);
        this.checkedType = checkedType;
    }

    public void setActionTypes(List<LogActionType> actionTypes) {
        this.actionTypes = actionTypes;
        notifyDataSetChanged();
    }

    public void setDatas(List<LogActionType> actionTypes, String checkedType) {
        this.actionTypes = actionTypes;
        this.checkedType = checkedType;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Until a list is set, getCount is 0 and getItem returns null, so the list shows empty.
        return actionTypes == null ? null : actionTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return actionTypes == null ? 0 : actionTypes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row's XML layout
            // parameters.
            convertView = mLayoutInflater.inflate(R.layout.item_log_type, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvLogType = (TextView) convertView.findViewById(R.id.tv_log_type);
            viewHolder.imgLogType = (ImageView) convertView.findViewById(R.id.img_log_type_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reads actionTypes without a null check. This relies on getView being called only for
        // positions below getCount, which is 0 while the list is unset.
        LogActionType logActionType = actionTypes.get(position);
        viewHolder.tvLogType.setText(logActionType.name);
        // Both branches must run on every bind, because a recycled row may still show the check
        // image from its earlier position. INVISIBLE keeps the image's space, so the names stay
        // aligned.
        if (checkedType != null && checkedType.equals(logActionType.name))
            viewHolder.imgLogType.setVisibility(View.VISIBLE);
        else
            viewHolder.imgLogType.setVisibility(View.INVISIBLE);

        return convertView;
    }

    class ViewHolder {
        TextView tvLogType;
        ImageView imgLogType;

    }
}
