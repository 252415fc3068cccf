/*
 * Holds one typed piece of a comment's content and is parcelable, so it can travel inside
 * CommentItemData's content list. The seven strings are written and read in the same fixed order.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentItemContentInfo implements Parcelable {
    public String type;
    public String content;
    public String tagStr;
    public String title;
    public String id;
    /**
     * width and height start as "100" only for objects built with the no-argument constructor. The
     * Parcel constructor overwrites them with whatever was written, including null.
     */
    public String width="100";
    public String height="100";

    public CommentItemContentInfo() {
    }

    /**
     * Field order here must match writeToParcel exactly: type, content, tagStr, title, id, width,
     * height. Adding a field means inserting it at the same position in both methods.
     */
    protected CommentItemContentInfo(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
        this.tagStr = in.readString();
        this.title = in.readString();
        this.id = in.readString();
        this.width = in.readString();
        this.height = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.tagStr);
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeString(this.width);
        dest.writeString(this.height);
    }

    public static final Parcelable.Creator<CommentItemContentInfo> CREATOR = new Parcelable.Creator<CommentItemContentInfo>() {
        @Override
        public CommentItemContentInfo createFromParcel(Parcel source) {
            return new CommentItemContentInfo(source);
        }

        @Override
        public CommentItemContentInfo[] newArray(int size) {
            return new CommentItemContentInfo[size];
        }
    };
}
