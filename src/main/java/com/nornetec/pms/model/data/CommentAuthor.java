/*
 * Holds the four text fields that describe a comment's author and lets Android pass them between
 * components through a Parcel. The Parcel carries values by position, not by name, so
 * writeToParcel and the Parcel constructor must keep the same field order. CREATOR is the entry
 * point the platform uses to rebuild instances.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentAuthor implements Parcelable {
    public String userName;
    public String nickname;
    public String identity;
    public String avatar;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.nickname);
        dest.writeString(this.identity);
        dest.writeString(this.avatar);
    }

    public CommentAuthor() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: userName, nickname, identity, avatar.
     * Reordering either side alone shifts every value into the wrong field.
     */
    protected CommentAuthor(Parcel in) {
        this.userName = in.readString();
        this.nickname = in.readString();
        this.identity = in.readString();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<CommentAuthor> CREATOR = new Parcelable.Creator<CommentAuthor>() {
        @Override
        public CommentAuthor createFromParcel(Parcel source) {
            return new CommentAuthor(source);
        }

        @Override
        public CommentAuthor[] newArray(int size) {
            return new CommentAuthor[size];
        }
    };
}
