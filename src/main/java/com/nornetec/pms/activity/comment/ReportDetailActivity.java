/*
 * Shows the details of one report on a comment, using a CommentItemData passed in the inherited
 * bundle under "commentInfo". It maps the numeric audit status to a status label, fills in the
 * reason and the time, and reveals the audit note only when there is one.
 */
package com.nornetec.pms.activity.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CommentItemData;

public class ReportDetailActivity extends QBaseActivity {
    @Find(R.id.report_status)
    private TextView reportStatusText;
    @Find(R.id.report_reason)
    private TextView reportReason;
    @Find(R.id.report_date)
    private TextView reportDate;
    @Find(R.id.report_audit)
    private TextView reportAudit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // mBundle comes from the base activity. The parcelable must be present and its
        // reportAuditStatus must parse as an integer; otherwise parseInt throws.
        CommentItemData commentItemData = (CommentItemData)mBundle.getParcelable("commentInfo");

        // reportAuditStatus is a numeric string (see CommentItemData); other values keep the layout's
        // text.
        switch (Integer.parseInt(commentItemData.reportAuditStatus)) {
            // Codes 0 to 3 each map to one status label.
            case 0:
                reportStatusText.setText("举报成功");
                break;
            case 1:
                reportStatusText.setText("待审核");
                break;
            case 2:
                reportStatusText.setText("处理中");
                break;
            case 3:
                reportStatusText.setText("已处理");
                break;
        }

        reportReason.setText(commentItemData.reportReason);
        reportDate.setText(commentItemData.reportTime);

        // With an empty or null note, the audit view keeps whatever visibility the layout gives
        // it.
        if (!TextUtils.isEmpty(commentItemData.reportAuditNote)) {
            reportAudit.setVisibility(View.VISIBLE);
            reportAudit.setText(commentItemData.reportAuditNote);
        }
    }
}
