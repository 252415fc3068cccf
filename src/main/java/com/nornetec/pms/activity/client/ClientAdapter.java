/*
 * Binds customer records to list rows, using one of two row layouts for every row. setData
 * replaces the backing list with a shallow copy, and addData appends to it. Both also store the
 * layout selector mChooseItem and notify the list. getItemViewType turns that selector into type 0
 * or 1, and getView inflates the matching layout, fills the fields the two layouts share, then
 * fills the type-specific ones. Each inflated row keeps its ViewHolder in its tag, so a recycled
 * row skips the findViewById lookups.
 */
package com.nornetec.pms.activity.client;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.CustomerItemData;
import com.nornetec.pms.utils.QTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对客户首页适配器
 */
public class ClientAdapter extends BaseAdapter
{
    private ArrayList<CustomerItemData> clientList;
    private Context mContext;
    /**
     * One value for the whole list: 0 selects the layout with the mobile number, and any other
     * value selects the layout with stay dates.
     */
    private int mChooseItem;

    public ClientAdapter(Context context) {
        this.mContext = context;
        clientList = new ArrayList<CustomerItemData>();
    }

    public void setData(ArrayList<CustomerItemData> customerList, int chooseItem) {
        // ArrayList.clone copies the list but not the items, so the caller can later change its
        // own list without changing these rows. customerList must be non-null.
        this.clientList = (ArrayList<CustomerItemData>) customerList.clone();
        this.mChooseItem = chooseItem;
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    public void addData(List<CustomerItemData> customerList, int choose) {
        this.mChooseItem = choose;
        // Appends after the rows already present, as for a next page, and keeps the existing
        // items.
        this.clientList.addAll(customerList);
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return clientList == null ? 0 : clientList.size();
    }

    @Override
    public CustomerItemData getItem(int position) {
        return clientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across setData or addData.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is 0 and 1,
        // so that ListView keeps separate recycle pools for the two layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored. Every row gets the same type, decided only by mChooseItem.
        int type = 0;
        if (mChooseItem == 0) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);  
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            switch (type)
            {
                case 0:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.client_item_layout, null);
                    viewHolder.guestMobile = (TextView) convertView.findViewById(R.id.tv_guest_mobile);
                    break;
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.client_item_two_layout, null);
                    viewHolder.checkInTime = (TextView) convertView.findViewById(R.id.tv_check_in_time);
                    viewHolder.checkOutTime = (TextView) convertView.findViewById(R.id.tv_check_out_time);
                    break;
                default:
                    break;
            }
            
            // These ids are looked up in whichever layout was inflated, so both layout files must
            // contain them.
            viewHolder.roomTypeName = (TextView) convertView.findViewById(R.id.tv_room_type_name);
            viewHolder.doorNo = (TextView) convertView.findViewById(R.id.tv_room_type_doorNo);
            viewHolder.guestName = (TextView) convertView.findViewById(R.id.tv_guest_name);
            viewHolder.nightCount = (TextView) convertView.findViewById(R.id.tv_night_count);
            viewHolder.realPrice = (TextView) convertView.findViewById(R.id.tv_real_price);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.roomTypeName.setText(clientList.get(position).roomTypeName);
        // Shows the door number in parentheses, or else the room count with a 间 suffix. Otherwise
        // the text is cleared so that a recycled row does not keep an earlier value.
        if (!TextUtils.isEmpty(clientList.get(position).doorNo))
            viewHolder.doorNo.setText("(" + clientList.get(position).doorNo + ")");
        else if (!TextUtils.isEmpty(clientList.get(position).roomNum))
            viewHolder.doorNo.setText("(" + clientList.get(position).roomNum + "间)");
        else
            viewHolder.doorNo.setText("");

        viewHolder.guestName.setText(clientList.get(position).guestName);
        // For example, a nightCount of 3 is shown as "3晚".
        viewHolder.nightCount.setText(clientList.get(position).nightCount + "晚");
        viewHolder.realPrice.setText("￥" + QTools.formatMonty(clientList.get(position).realPrice));

        switch (type)
        {
            case 0:
                viewHolder.guestMobile.setText(clientList.get(position).guestMobile);
                break;
            case 1:
                //时间
                viewHolder.checkInTime.setText("");
                // Clearing both dates first matters on recycled rows, because a failed substring
                // below would otherwise leave the previous row's dates showing.
                viewHolder.checkOutTime.setText("");
                try
                {
                    // substring(5, 10) keeps characters 5 to 9, which is "MM-dd" from a
                    // "yyyy-MM-dd" prefix. A null or shorter string throws and is caught, and the
                    // row is still returned, with that date left empty.
                    viewHolder.checkInTime.setText(clientList.get(position).checkInTime.substring(5, 10));
                    // Both dates share one try block, so if the check-in date fails, the check-out
                    // date is not set either. The check-out date gets a leading dash, so the pair
                    // reads as a range.
                    viewHolder.checkOutTime.setText("-" + clientList.get(position).checkOutTime.substring(5, 10));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                break;
            default:
                break;
        }
        
        return convertView;
    }

    /**
     * Only the views of the inflated layout are filled in. guestMobile is set only for type 0, and
     * checkInTime and checkOutTime only for type 1. The others stay null, which is why getView
     * touches them only in the matching switch branch.
     */
    class ViewHolder
    {
        TextView roomTypeName;//房型名字
        TextView doorNo;//房间号
        TextView guestName;//客户名称
        TextView guestMobile;//手机号
        TextView realPrice;//价格
        TextView nightCount;//住几晚
        TextView checkInTime;
        TextView checkOutTime;
    }
}
