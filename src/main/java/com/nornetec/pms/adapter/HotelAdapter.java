/*
 * Supplies the rows for a hotel drop-down. The constructor reads the hotel list and the
 * highlighted position once, and getView reuses row views and sets both the name and the
 * background on every call.
 */
package com.nornetec.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.HotelPermissionData;
import com.nornetec.pms.user.UserInfo;

import java.util.ArrayList;

/**
 * Drop-down rows of the user's hotels (names); the row at selectedPos gets the theme background.
 * The list is a snapshot taken when built; a null list becomes empty.
 */
public class HotelAdapter extends BaseAdapter {

    private ArrayList<HotelPermissionData> hotelList;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; there is no setter, so moving the highlight needs a new adapter.
     */
    private int selectedPos;

    public HotelAdapter(Context context, int selectedPos) {
        this.selectedPos = selectedPos;
        inflater = LayoutInflater.from(context);
        // Read once here, so later changes to the stored hotels are not shown.
        hotelList = UserInfo.getHotelList(context);
        if (hotelList == null) {
            hotelList = new ArrayList<HotelPermissionData>();
        }
    }

    @Override
    public int getCount() {
        return hotelList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_drop_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.drop_text);
        name.setText(hotelList.get(position).name);
        // Both branches set a background because a reused convertView may still carry the
        // highlight from another position.
        if (selectedPos == position) {
            name.setBackgroundResource(R.drawable.list_item_bg_theme);
        } else {
            name.setBackgroundResource(R.drawable.list_item_bg);
        }
        return convertView;
    }
}
