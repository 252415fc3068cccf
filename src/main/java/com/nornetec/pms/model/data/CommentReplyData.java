/*
 * Holds one reply to a comment: who replied, to whom, what was said and when, all as strings.
 */
package com.nornetec.pms.model.data;

public class CommentReplyData {
    public String id;
    public String repliedUser;
    public String replier;
    public String replyContent;
    public String replyTime;
}
