/*
 * Screen for reporting a comment: the user picks one of five reasons and must type an extra note.
 * The menu action then sends a REPORT_COMMENT request built from the note, the chosen reason's
 * text, and the comment and hotel passed in the activity's bundle. The five radio buttons and
 * their row layouts share index tags, so either kind of click can find the matching button and
 * uncheck the others. The request callbacks show a progress dialog while the request runs, close
 * the screen on success, and show a toast on each kind of failure.
 */
package com.nornetec.pms.activity.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CommentItemData;
import com.nornetec.pms.model.param.ReportParam;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.ServiceMap;

public class AddCommentReportActivity extends QBaseActivity {

    /**
     * Parallel arrays: index i of reportReasons and index i of reportReasonViews belong to the
     * same reason, and i is also the tag set on both views.
     */
    private AppCompatRadioButton[] reportReasons;
    private View[] reportReasonViews;
    @Find(R.id.report_extra)
    private AppCompatEditText extraEdit;
    private Dialog loadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);
        reportReasons = new AppCompatRadioButton[5];
        reportReasonViews = new View[5];
        reportReasons[0]= (AppCompatRadioButton) findViewById(R.id.report_radio1);
        reportReasons[1]= (AppCompatRadioButton) findViewById(R.id.report_radio2);
        reportReasons[2]= (AppCompatRadioButton) findViewById(R.id.report_radio3);
        reportReasons[3]= (AppCompatRadioButton) findViewById(R.id.report_radio4);
        reportReasons[4]= (AppCompatRadioButton) findViewById(R.id.report_radio5);
        reportReasonViews[0]=findViewById(R.id.report_audit_layout1);
        reportReasonViews[1]=findViewById(R.id.report_audit_layout2);
        reportReasonViews[2]=findViewById(R.id.report_audit_layout3);
        reportReasonViews[3]=findViewById(R.id.report_audit_layout4);
        reportReasonViews[4]=findViewById(R.id.report_audit_layout5);
        for (int i = 0; i < reportReasons.length; i++) {
            // The tag carries the index into the listener, because the loop variable i is not
            // final and cannot be captured by the anonymous class.
            reportReasons[i].setTag(i);
            reportReasons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (int) buttonView.getTag();
                    // Checking one button unchecks the other four; those setChecked(false) calls
                    // fire this listener again with isChecked false, which does nothing, so the
                    // calls do not loop.
                    if (isChecked) {
                        for (int j = 0; j < reportReasons.length; j++) {
                            if (position != j) {
                                reportReasons[j].setChecked(false);
                            }
                        }
                    }
                }
            });
            reportReasonViews[i].setTag(i);
            reportReasonViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // Tapping a row selects its reason; tapping a row that is already selected
                    // leaves it selected, so a reason cannot be cleared this way.
                    if (!reportReasons[position].isChecked()) {
                        reportReasons[position].setChecked(true);
                        for (int j = 0; j < reportReasons.length; j++) {
                            if (position != j) {
                                reportReasons[j].setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.add_report){
            // An empty note stops the submit with a toast asking for the report reason; the menu
            // event is still consumed.
            if (TextUtils.isEmpty(extraEdit.getText().toString())){
                Toast.makeText(this,"请填写举报原因", Toast.LENGTH_SHORT).show();
            }else {
                ReportParam param=new ReportParam();
                // The comment and hotel come from CommentDetailActivity's extras.
                param.cid = ((CommentItemData) mBundle.getParcelable("data")).id;
                param.hotelNO = mBundle.getString("hotelNo");
                param.note = extraEdit.getText().toString();
                // Only one button can be checked, so at most one text is taken; when none is
                // checked, type keeps whatever value ReportParam starts with.
                for (AppCompatRadioButton reason : reportReasons) {
                    if (reason.isChecked()) {
                        param.type = reason.getText().toString();
                    }
                }
                // The result comes back through the callbacks below, each of which acts only for
                // REPORT_COMMENT.
                RequestServer.request(param, ServiceMap.REPORT_COMMENT,this,callback);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap){
            case REPORT_COMMENT:
                // A successful report closes the screen; no result is passed back to the caller.
                finish();
                break;
        }
    }

    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                // The dialog is created once and then reused, so repeated submits show the same
                // dialog.
                if (loadDialog==null){
                    loadDialog= DialogUtils.createProgressBar(this);
                }
                loadDialog.show();
                break;
        }
    }

    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                // The null and isShowing checks skip dismiss when no dialog is up.
                if (loadDialog!=null&&loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                // Request, response and general errors all show the same "failed, tap to post
                // again" toast; only onNetError uses a network-error text. The form stays filled
                // in, so the user can submit again from the menu.
                Toast.makeText(this,"发表失败,点击重新发表", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap serviceMap, String errorNo, String message) {
        super.onResponseFailure(serviceMap, errorNo, message);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                Toast.makeText(this,"发表失败,点击重新发表", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                Toast.makeText(this,"发表失败,点击重新发表", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap)serviceMap){
            case REPORT_COMMENT:
                Toast.makeText(this,"网络错误,点击重新发表", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
