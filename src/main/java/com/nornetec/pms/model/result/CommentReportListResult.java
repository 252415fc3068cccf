/*
 * Result pairing one CommentItemData with a list of CommentReplyData entries and a total count
 * defaulting to 0. The list and the item stay null until assigned.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.data.CommentReplyData;

import java.util.ArrayList;

public class CommentReportListResult extends RequestResult {
    public int totalCount = 0;
    public ArrayList<CommentReplyData> reply;
    public CommentItemData comment;
}
