/*
 * Holds a hotel's number and name with the list of module names it may use, and is parcelable for
 * passing between Android components.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotelPermissionData implements Parcelable {
    public String no;
    public String name;
    public ArrayList<String> modules;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.no);
        dest.writeString(this.name);
        // writeStringList writes the size, or -1 for a null list, then each string.
        // createStringArrayList reads that back, so a null list returns as null and an empty list
        // returns as an empty ArrayList.
        dest.writeStringList(this.modules);
    }

    public HotelPermissionData() {
    }

    protected HotelPermissionData(Parcel in) {
        this.no = in.readString();
        this.name = in.readString();
        this.modules = in.createStringArrayList();
    }

    public static final Parcelable.Creator<HotelPermissionData> CREATOR = new Parcelable.Creator<HotelPermissionData>() {
        @Override
        public HotelPermissionData createFromParcel(Parcel source) {
            return new HotelPermissionData(source);
        }

        @Override
        public HotelPermissionData[] newArray(int size) {
            return new HotelPermissionData[size];
        }
    };
}
