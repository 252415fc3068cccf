/*
 * Holds one revenue figure identified by key, with a display title, today's value, the
 * month-to-date value and a unit, all as strings. It is parcelable, and writeToParcel and the
 * Parcel constructor move the five fields in one fixed order. A field that is added or moved must
 * change on both sides together.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RevenueItemData implements Parcelable {
    /** 返回的键
     * 总收入：TotalRevenueMoney
     * 净收入：FinalRevenueMoney
     * 收款：ReceivableMoney
     * 退款：RefundsMoney
     * 每日营收：EveryDayRevenueMoney
     */
    public String key;
    /** 前台返回的名称用于显示*/
    public String title;
    /** 今天的值*/
    public String today;
    /** 月累计的值*/
    public String month;
    /** 对应单位：元*/
    public String unit;

    public RevenueItemData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeString(this.today);
        dest.writeString(this.month);
        dest.writeString(this.unit);
    }

    /**
     * Reads key, title, today, month, unit in that order. A mismatch would, for example, put the
     * month total into today.
     */
    protected RevenueItemData(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.today = in.readString();
        this.month = in.readString();
        this.unit = in.readString();
    }

    public static final Parcelable.Creator<RevenueItemData> CREATOR = new Parcelable.Creator<RevenueItemData>() {
        @Override
        public RevenueItemData createFromParcel(Parcel source) {
            return new RevenueItemData(source);
        }

        @Override
        public RevenueItemData[] newArray(int size) {
            return new RevenueItemData[size];
        }
    };
}
