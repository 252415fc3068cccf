/*
 * Fills the comment detail header view from one CommentItemData. It passes the author nickname,
 * reformats the comment and check-in dates, colours the score prefix by its value, sends text and
 * image content items to the view in order, and shows the report notice when the comment is
 * flagged. getImageList reads the same content list again and returns image URLs and their tags as
 * two parallel lists, so an image index given to the view matches its position in those lists.
 */
package com.nornetec.pms.presentation;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nornetec.pms.R;
import com.nornetec.pms.model.data.CommentItemContentInfo;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.utils.QTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CommentDetailHeadPresenter implements CommentDetailHeadPresenterContract.Presenter {
    private CommentDetailHeadPresenterContract.View view;
    private CommentItemData commentItemData;

    public CommentDetailHeadPresenter(CommentDetailHeadPresenterContract.View view,CommentItemData commentItemData) {
        this.view = view;
        this.commentItemData = commentItemData;
    }

    @Override
    public void start() {
        view.setNickName(commentItemData.author.nickname);
        String fotmat="yyyy-MM-dd HH:mm:ss";
        // The comment time is parsed in dash-separated form with seconds and reformatted below
        // with slashes; the check-in date later takes the same parse-then-format path without a
        // time.
        Date date = QTools.parseDate(fotmat,this.commentItemData.commtime);
        Calendar createCalendar=Calendar.getInstance();
        createCalendar.setTime(date);
        view.setCreateDate(QTools.formatDate("yyyy/MM/dd HH:mm:ss",createCalendar));

        String totalScoreStr = commentItemData.totalScore+"分";
        String totalScoreWithTitle = totalScoreStr + " " + commentItemData.title;
        SpannableString ss = new SpannableString(totalScoreWithTitle);

        ForegroundColorSpan span = null;
        // totalScore must be an integer string. A score of 4 with title Clean gives the text 4分
        // Clean, whose first two characters take theme_color; a score of 2 takes theme_color_5
        // instead.
        if(Integer.parseInt(commentItemData.totalScore)>=3){
            span = new ForegroundColorSpan(view.getColor(R.color.theme_color));
            ss.setSpan(span, 0, totalScoreStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }else{
            span = new ForegroundColorSpan(view.getColor(R.color.theme_color_5));
            ss.setSpan(span, 0, totalScoreStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        view.setScoreAndTitle(ss);

        int currentIndex=0;

        // Items of other types are skipped, and each image gets the next index from 0, counting
        // images only: in text, image, text, image the images get 0 and 1, matching their
        // positions in getImageList.
        for(CommentItemContentInfo info:commentItemData.content){
            if("text".equals(info.type)){
                view.setContent(info.content);
            }else if("image".equals(info.type)){
                view.addImage(info.content,Integer.parseInt(info.width),Integer.parseInt(info.height),currentIndex++);
            }
        }

        fotmat="yyyy-MM-dd";
        date = QTools.parseDate(fotmat,this.commentItemData.checkInDate);
        Calendar checkInCalendar=Calendar.getInstance();
        checkInCalendar.setTime(date);
        view.setCheckInInfo(QTools.formatDate("yyyy/MM/dd",checkInCalendar));
        if (commentItemData.reported) {
            view.showReportInfo();
        }
    }


    public HashMap<String, ArrayList<String>> getImageList() {
        ArrayList<String> imageUrlList = new ArrayList<>();
        ArrayList<String> imageDescList = new ArrayList<>();
        for(CommentItemContentInfo info:commentItemData.content){
            if("image".equals(info.type)){
                imageUrlList.add(info.content);
                imageDescList.add(info.tagStr);
            }
        }
        HashMap<String ,ArrayList<String>> map = new HashMap<>();
        map.put("name", imageDescList);
        map.put("image", imageUrlList);
        return map;
    }
}
