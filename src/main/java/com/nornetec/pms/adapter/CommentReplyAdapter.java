/*
 * A ListView adapter for the replies to a comment. setData keeps a copy of the given list and
 * addData appends to the current one, and each call refreshes the list. getView reuses convert
 * views through a tagged holder. Each row shows the replier line, the reply text and a shortened
 * reply time.
 */
package com.nornetec.pms.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.CommentReplyData;

import java.util.ArrayList;

/**
 * description :评论回复列表控制
 */
public class CommentReplyAdapter extends BaseAdapter {

    private ArrayList<CommentReplyData> list;
    private LayoutInflater inflater;


    public CommentReplyAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
    }

    public void setData(ArrayList<CommentReplyData> list) {
        // ArrayList.clone makes a shallow copy, so the caller's later add or remove calls on its
        // own list do not change this adapter, although the reply objects are shared.
        this.list = (ArrayList<CommentReplyData>) list.clone();
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CommentReplyData> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentReplyData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReplyViewHolder viewHolder = null;
        if (view == null) {
            // The row is inflated with a null root, and the holder stored as the tag lets the
            // convert-view branch skip the findViewById calls.
            view = inflater.inflate(R.layout.item_comment_reply, null);
            viewHolder = new ReplyViewHolder();
            viewHolder.nickNameText = (TextView) view.findViewById(R.id.reply_nick_name);
            viewHolder.contentText = (TextView) view.findViewById(R.id.reply_content);
            viewHolder.dateText = (TextView) view.findViewById(R.id.reply_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ReplyViewHolder) view.getTag();
        }
        // With no repliedUser the nickname line is only the replier. The time is cut to its first
        // 16 characters, so a value in the form yyyy-MM-dd HH:mm:ss loses its seconds, and a
        // shorter value is shown whole.
        CommentReplyData commentReplyData = getItem(i);
        // 回复小标题
        if (TextUtils.isEmpty(commentReplyData.repliedUser)) {
            viewHolder.nickNameText.setText(commentReplyData.replier);
        } else {
            // Html.fromHtml renders the text "replier 回复 repliedUser", with 回复 in a grey font, so
            // any markup inside either name is interpreted too.
            viewHolder.nickNameText.setText(Html.fromHtml(commentReplyData.replier + "<font color = \"#333333\">回复</font>" + commentReplyData.repliedUser));
        }
        // 回复内容
        viewHolder.contentText.setText(commentReplyData.replyContent);
        // 显示回复评论的时间
        viewHolder.dateText.setText(TextUtils.isEmpty(commentReplyData.replyTime) ? ""
                : commentReplyData.replyTime.substring(0, Math.min(commentReplyData.replyTime.length(), 16)));
        return view;
    }

    private class ReplyViewHolder {
        TextView nickNameText;
        TextView contentText;
        TextView dateText;
    }
}
