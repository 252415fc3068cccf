/*
 * Binds comment records into a pull-to-refresh RecyclerView list, where each row shows a score, a
 * title, a date label and the comment text. setData replaces the backing list and addData appends
 * a further page to it, and both refresh the list. The base adapter asks for rows through
 * getAdapterItemCount and getItemType. It then builds each row with createItemViewHolder and fills
 * it through setItemHolderData. No head view is supplied, since getHeadView returns null.
 */
package com.nornetec.pms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.CommentItemContentInfo;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.view.pulltorefresh.BasePullToRefreshAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * description : 评论列表适配器
 */
public class CommentAdapter extends BasePullToRefreshAdapter {

    /**
     * setData stores the caller's list reference itself, so a later addData appends into that same
     * list object.
     */
    private ArrayList<CommentItemData> dataList = new ArrayList<>();
    private Context context;


    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<CommentItemData> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CommentItemData> data) {
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getHeadViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getHeadView(int headViewType) {
        return null;
    }

    @Override
    public void setHeadHolderData(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * The position indexes dataList directly, so it must be below getAdapterItemCount, and the
     * holder must come from createItemViewHolder for the cast to hold.
     */
    @Override
    public void setItemHolderData(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        CommentItemData data = dataList.get(position);
        if (data == null || viewHolder == null) {
            return;
        }
        // Only entries of type "text" are shown; when several match, each overwrites the last, so
        // the final one is displayed. With none the row shows no text, not a recycled row's.
        viewHolder.contentText.setText("");
        for (CommentItemContentInfo commentItemContentInfo : data.content) {//评论内容
            if ("text".equals(commentItemContentInfo.type)) {
                viewHolder.contentText.setText(commentItemContentInfo.content);
            }
        }
        viewHolder.titleText.setText(data.title);//评论标题
        // commtime must match the pattern yyyy-MM-dd HH:mm:ss for the date label to be derived
        // from it.
        Date date = QTools.parseDate("yyyy-MM-dd HH:mm:ss", data.commtime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // -1 shows 昨天, 0 shows 今天 and any other value shows the date as yyyy/MM/dd.
        int dateType = QTools.getCalendarsMessage(calendar);
        switch (dateType) {
            case -1:
                viewHolder.dateText.setText("昨天");
                break;
            case 0:
                viewHolder.dateText.setText("今天");
                break;
            default:
                viewHolder.dateText.setText(QTools.formatDate("yyyy/MM/dd", calendar));
                break;
        }
        // totalScore must be integer text, or parseInt throws NumberFormatException. For example,
        // "3" or "5" gets theme_color and "2" gets theme_color_5.
        if (Integer.parseInt(data.totalScore) >= 3) {
            viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.theme_color));// 3分及以上
        } else {
            // 低于3分
            viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.theme_color_5));
        }
        // The score is shown with 分 appended, so "4" appears as "4分".
        viewHolder.scoreText.setText(data.totalScore + "分");

    }

    /**
     * Reads straight from dataList, so an index outside 0 to size minus 1 throws.
     */
    public CommentItemData getItmeData(int index) {
        return dataList.get(index);
    }

    /**
     * Bottom rows use type 1, which keeps them apart from the item type 0 returned by getItemType.
     */
    @Override
    public int getBottomViewType(int position) {
        return 1;
    }

    @Override
    public int getAdapterItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_* attributes on the root of item_comment are
        // not applied against the RecyclerView.
        View contentView = View.inflate(context, R.layout.item_comment, null);
        return new CommentViewHolder(contentView);
    }


    /**
     * Looks up the four TextViews once per inflated row, so rebinding a recycled row only sets
     * their text and colour.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView scoreText;
        TextView titleText;
        TextView dateText;
        TextView contentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.scoreText = (TextView) itemView.findViewById(R.id.item_score);
            this.titleText = (TextView) itemView.findViewById(R.id.item_title);
            this.dateText = (TextView) itemView.findViewById(R.id.date_text);
            this.contentText = (TextView) itemView.findViewById(R.id.item_content);
        }
    }
}
