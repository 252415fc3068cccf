/*
 * Pairs a code with a display name for one kind of logged action, and is parcelable so it can be
 * passed between Android components. The Parcel constructor reads code then name, the same order
 * writeToParcel writes them, so swapping either side would exchange the two values.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LogActionType implements Parcelable {
    public String code;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    public LogActionType() {
    }

    protected LogActionType(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<LogActionType> CREATOR = new Parcelable.Creator<LogActionType>() {
        @Override
        public LogActionType createFromParcel(Parcel source) {
            return new LogActionType(source);
        }

        @Override
        public LogActionType[] newArray(int size) {
            return new LogActionType[size];
        }
    };
}
