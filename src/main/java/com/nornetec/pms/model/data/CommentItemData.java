/*
 * Holds one comment record with its score, content pieces, report and audit details, reply flag
 * and author, and is parcelable so it can be handed between Android components. writeToParcel and
 * the Parcel constructor mirror each other field by field. The content list goes through
 * CommentItemContentInfo's typed-list support, and the author is nested as its own Parcelable.
 */
package com.nornetec.pms.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentItemData implements Parcelable {
    public String id;
    public String totalScore;
    public String checkInDate;
    public String title;
    public ArrayList<CommentItemContentInfo> content;
    public String commtime;
    public boolean reported;
    /** 举报状态
     * 1,待审核
     * 2,处理中
     * 3,已处理*/
    public String reportAuditStatus;
    /**
     * 举报人
     */
    public String reporter;
    /**
     * 举报原因
     */
    public String reportReason;
    /**
     * 举报时间
     */
    public String reportTime;
    public String reportAuditTime;
    /**
     * 审核备注
     */
    public String reportAuditNote;
    /**
     * 已回复标示
     */
    public boolean hasReply;
    public CommentAuthor author;

    public CommentItemData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.totalScore);
        dest.writeString(this.checkInDate);
        dest.writeString(this.title);
        // writeTypedList writes the list size, or -1 for a null list, followed by each element.
        // createTypedArrayList on the reading side depends on that layout, so a null list comes
        // back as null.
        dest.writeTypedList(this.content);
        dest.writeString(this.commtime);
        // The boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.reported ? (byte) 1 : (byte) 0);
        dest.writeString(this.reportAuditStatus);
        dest.writeString(this.reporter);
        dest.writeString(this.reportReason);
        dest.writeString(this.reportTime);
        dest.writeString(this.reportAuditTime);
        dest.writeString(this.reportAuditNote);
        dest.writeByte(this.hasReply ? (byte) 1 : (byte) 0);
        // writeParcelable records the author's class name before its fields, so a null author
        // reads back as null. For the same reason, the reader must supply a class loader that can
        // find CommentAuthor.
        dest.writeParcelable(this.author, flags);
    }

    /**
     * Must read in the same order writeToParcel writes, byte flags included. A field read one slot
     * off takes its neighbour's value and misaligns everything after it.
     */
    protected CommentItemData(Parcel in) {
        this.id = in.readString();
        this.totalScore = in.readString();
        this.checkInDate = in.readString();
        this.title = in.readString();
        this.content = in.createTypedArrayList(CommentItemContentInfo.CREATOR);
        this.commtime = in.readString();
        this.reported = in.readByte() != 0;
        this.reportAuditStatus = in.readString();
        this.reporter = in.readString();
        this.reportReason = in.readString();
        this.reportTime = in.readString();
        this.reportAuditTime = in.readString();
        this.reportAuditNote = in.readString();
        this.hasReply = in.readByte() != 0;
        this.author = in.readParcelable(CommentAuthor.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommentItemData> CREATOR = new Parcelable.Creator<CommentItemData>() {
        @Override
        public CommentItemData createFromParcel(Parcel source) {
            return new CommentItemData(source);
        }

        @Override
        public CommentItemData[] newArray(int size) {
            return new CommentItemData[size];
        }
    };
}
