/*
 * Holds one shift handover record (shift, user, creation date, credit and debit) and is parcelable
 * so it can be passed between Android components. The seven strings go through the Parcel by
 * position, so writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HandOverItemData implements Parcelable {
    public String shiftsCode;
    public String shiftsName;
    public String userName;
    public String userGuid;
    public String createDate;
    /**
     * credit and debit stay as strings; no amount is parsed or checked here, so callers must
     * convert them before doing any arithmetic.
     */
    public String credit;
    public String debit;


    public HandOverItemData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shiftsCode);
        dest.writeString(this.shiftsName);
        dest.writeString(this.userName);
        dest.writeString(this.userGuid);
        dest.writeString(this.createDate);
        dest.writeString(this.credit);
        dest.writeString(this.debit);
    }

    /**
     * Mirrors writeToParcel: shiftsCode, shiftsName, userName, userGuid, createDate, credit,
     * debit. A field read in a different slot silently takes its neighbour's value.
     */
    protected HandOverItemData(Parcel in) {
        this.shiftsCode = in.readString();
        this.shiftsName = in.readString();
        this.userName = in.readString();
        this.userGuid = in.readString();
        this.createDate = in.readString();
        this.credit = in.readString();
        this.debit = in.readString();
    }

    public static final Parcelable.Creator<HandOverItemData> CREATOR = new Parcelable.Creator<HandOverItemData>() {
        @Override
        public HandOverItemData createFromParcel(Parcel source) {
            return new HandOverItemData(source);
        }

        @Override
        public HandOverItemData[] newArray(int size) {
            return new HandOverItemData[size];
        }
    };
}
