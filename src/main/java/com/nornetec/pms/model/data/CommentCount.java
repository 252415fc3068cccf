/*
 * Carries comment totals for each category as strings, with no parsing or arithmetic done here.
 */
package com.nornetec.pms.model.data;

public class CommentCount {
    public String commentCount;
    public String negativeCount;
    public String neutralCount;
    public String positiveCount;
    public String reportedCount;
    public String unReplyCount;
}
