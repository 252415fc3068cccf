/*
 * Result holding a list of CommentItemData, a CommentCount and a total count. The total count is 0
 * until set, and the list and count stay null until assigned.
 */
package com.nornetec.pms.model.result;

import com.Nornetec.netcenter.RequestResult;
import com.nornetec.pms.model.data.CommentCount;
import com.nornetec.pms.model.data.CommentItemData;

import java.util.ArrayList;

public class CommentListResult extends RequestResult {
    public int totalCount = 0;
    public ArrayList<CommentItemData> comments;
    public CommentCount count;


}
