/*
 * Tag, name and flag entry that can be written to and rebuilt from an Android Parcel. The CREATOR
 * field is the static hook Android requires to rebuild single instances and arrays of this type.
 */
package com.nornetec.pms.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionResultData implements Parcelable {

    public String tag;
    public String name;
    public int flag;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeString(this.name);
        dest.writeInt(this.flag);
    }

    public PermissionResultData() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A change to one method without the
     * other would misread the values, for example by taking name as tag.
     */
    protected PermissionResultData(Parcel in) {
        this.tag = in.readString();
        this.name = in.readString();
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<PermissionResultData> CREATOR = new Parcelable.Creator<PermissionResultData>() {
        @Override
        public PermissionResultData createFromParcel(Parcel source) {
            return new PermissionResultData(source);
        }

        @Override
        public PermissionResultData[] newArray(int size) {
            return new PermissionResultData[size];
        }
    };
}
