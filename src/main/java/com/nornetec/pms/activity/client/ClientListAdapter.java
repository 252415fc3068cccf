/*
 * List adapter that renders one row per CustomerItemData: room type and door number, stay dates,
 * nights, guest name, order status and total spend. setData swaps in a shallow copy of the given
 * list and addData appends to that copy, and both then redraw the list. getView inflates a row
 * once, caches its TextViews in a ViewHolder, and rewrites every text and the guest-name
 * visibility on each call, so recycled rows carry nothing over.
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

public class ClientListAdapter extends BaseAdapter {
	private ArrayList<CustomerItemData> clientList;
	private Context mContext;

	public ClientListAdapter(Context context) {
		this.mContext = context;
		clientList = new ArrayList<CustomerItemData>();
	}

	/**
	 * ArrayList.clone makes a shallow copy, so later changes to the caller's list do not show
	 * here, though the items themselves are shared. Passing null throws.
	 */
	public void setData(ArrayList<CustomerItemData> data) {
		clientList = (ArrayList<CustomerItemData>) data.clone();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the adapter's own copy, leaving the caller's list untouched.
	 */
	public void addData(List<CustomerItemData> data) {
		clientList.addAll(data);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; a recycled row gives back its
		// ViewHolder through its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.client_list_item_layout, null);
			holder = new ViewHolder();
			holder.roomTypeName = (TextView) convertView
					.findViewById(R.id.tv_room_type_name);
			holder.doorNo = (TextView) convertView
					.findViewById(R.id.tv_room_type_name_id);
			holder.checkInTime = (TextView) convertView
					.findViewById(R.id.tv_check_in_time);
			holder.checkOutTime = (TextView) convertView
					.findViewById(R.id.tv_check_out_time);
			holder.nightCount = (TextView) convertView
					.findViewById(R.id.tv_night_count);
			holder.guestName = (TextView) convertView
					.findViewById(R.id.tv_guest_name);
			holder.orderStatusName = (TextView) convertView
					.findViewById(R.id.tv_order_status_name);
			holder.realPrice = (TextView) convertView
					.findViewById(R.id.tv_real_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 房型
		holder.roomTypeName.setText(clientList.get(position).roomTypeName);
		// A door number shows in parentheses, so "305" becomes "(305)". An empty or null value
		// clears the view.
		if (!TextUtils.isEmpty(clientList.get(position).doorNo)) {
			holder.doorNo.setText("("+clientList.get(position).doorNo+")");
		} else {
			holder.doorNo.setText("");
		}
		// Takes characters 5–9, so "yyyy-MM-dd HH:mm" becomes "MM-dd". A null or short value
		// throws here. Both views are emptied first, so neither keeps what a recycled row last
		// showed, and check-out is skipped if check-in fails.
		holder.checkInTime.setText("");
		holder.checkOutTime.setText("");
		try {
			holder.checkInTime.setText(clientList.get(position).checkInTime
					.substring(5, 10));
			holder.checkOutTime.setText("-"+clientList.get(position).checkOutTime
					.substring(5, 10));	
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.nightCount.setText(clientList.get(position).nightCount + "晚");
		holder.guestName.setText(clientList.get(position).guestName);
		// A status of 挂账 gets the red background; every other status, null included, gets the
		// theme background.
		if ("挂账".equals(clientList.get(position).orderStatusName)) {
			holder.orderStatusName.setBackgroundResource(R.drawable.bg_red_radius);
		} else {
			holder.orderStatusName.setBackgroundResource(R.drawable.bg_theme_radius_normal);
		}
		holder.orderStatusName
				.setText(clientList.get(position).orderStatusName);
		holder.realPrice.setText("总消费￥"
				+ QTools.formatMonty(clientList.get(position).sumMoney));
		// Hides the guest name when the name and the amount together exceed 10 characters. For
		// example, a 4-character name plus "1234.56" (7) gives 11, so the name is hidden. If
		// either value is empty, the name is shown.
		if (!TextUtils.isEmpty(clientList.get(position).guestName)&&!TextUtils.isEmpty(clientList.get(position).sumMoney)) {
			int guestNameLength = clientList.get(position).guestName.length();
			int equalLength = guestNameLength + clientList.get(position).sumMoney.length();
			if (equalLength > 10) {
				holder.guestName.setVisibility(View.GONE);
			} else {
				holder.guestName.setVisibility(View.VISIBLE);
			}
		} else {
			holder.guestName.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView roomTypeName;// 房间类型
		TextView doorNo;// 门牌号
		TextView checkInTime;// 开始住店时间
		TextView checkOutTime;// 结束住店时间
		TextView nightCount;// 入住晚数
		TextView guestName;// 客人名字
		TextView orderStatusName;// 订单状态
		TextView realPrice;// 总消费
	}
}
