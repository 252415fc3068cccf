/*
 * Loads and shows the detail of one shift handover: totals, the business date and operator, plus
 * separate income and expense breakdown lists. The caller passes the hotel number, a title name
 * and a HandOverItemData in the intent. getData builds the request from these, and the inherited
 * callback then routes the response to the overridden success or failure handlers. A
 * ViewStateHelper switches between the loading, content and error views, and tapping the error
 * view sends the request again.
 */
package com.nornetec.pms.activity.handover;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.HandOverItemData;
import com.nornetec.pms.model.param.HandOverDetailParam;
import com.nornetec.pms.model.result.HandOverDetailResult;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;

public class HandOverDetailActivity extends QBaseActivity {
    @Find(R.id.total_out_text)
    private TextView totalOutText;
    @Find(R.id.total_in_text)
    private TextView totalInText;
    @Find(R.id.date_text)
    private TextView dateText;
    @Find(R.id.control_name_text)
    private TextView nameText;
    @Find(R.id.ll_loading)
    private View loadView;
    @Find(R.id.ll_error)
    private View errorView;
    @Find(R.id.content_layout)
    private View contentView;
    @Find(R.id.load_error_text)
    private TextView errorText;
    @Find(R.id.out_content_layout)
    private LinearLayout outContentLayout;
    @Find(R.id.in_content_layout)
    private LinearLayout inContentLayout;
    @Find(R.id.out_line_text)
    private View outLineText;
    @Find(R.id.in_line_text)
    private View inLineText;
    @Find(R.id.out_title_layout)
    private View outTitleLayout;
    @Find(R.id.in_title_layout)
    private View inTitleLayout;
    private ViewStateHelper viewStateHelper;
    /**
     * Taken from the system service once in onCreate and used by setData to inflate one row per
     * list entry.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set from the "name" extra before the layout is attached.
        this.setTitle(getIntent().getStringExtra("name"));
        setContentView(R.layout.activity_handover_detail_layout);
        viewStateHelper = new ViewStateHelper(contentView, errorView, loadView);
        // Loading is set before every request, success on success and error on every failure path.
        viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        getData();
        // Tapping the error view retries: it returns to loading and sends the request again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
                getData();
            }
        });
    }

    /**
     * Reads the "data" extra on every call, so a retry sends the same date, user and shift code as
     * the first request. The extra must be present, or its fields cannot be read.
     */
    private void getData() {
        HandOverDetailParam requestParam = new HandOverDetailParam();
        requestParam.hotelNo = getIntent().getStringExtra("hotelNo");
        HandOverItemData data = getIntent().getParcelableExtra("data");
        requestParam.date = data.createDate;
        requestParam.userGuid = data.userGuid;
        requestParam.shiftsCode = data.shiftsCode;
        // Uses the base activity's callback; the results arrive in the overridden on* methods
        // below, filtered by ServiceMap.
        RequestServer.request(requestParam, ServiceMap.HAND_OVER_DETAIL, this, callback);
    }

    @Override
    public void onSuccess(IServiceMap smap, RequestResult entity) {
        super.onSuccess(smap, entity);
        ServiceMap serviceMap = (ServiceMap) smap;
        // Responses for other services fall through untouched, so only HAND_OVER_DETAIL changes
        // this screen.
        switch (serviceMap) {
            case HAND_OVER_DETAIL:
                viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
                setData((HandOverDetailResult) entity);
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap smap) {
        super.onNetError(smap);
        ServiceMap serviceMap = (ServiceMap) smap;
        switch (serviceMap) {
            case HAND_OVER_DETAIL:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }

    @Override
    public void onResponseFailure(IServiceMap smap, String type, String errorMessage) {
        super.onResponseFailure(smap, type, errorMessage);
        ServiceMap serviceMap = (ServiceMap) smap;
        switch (serviceMap) {
            case HAND_OVER_DETAIL:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(errorMessage);
                break;
        }
    }

    @Override
    public void onError(IServiceMap smap) {
        super.onError(smap);
        ServiceMap serviceMap = (ServiceMap) smap;
        switch (serviceMap) {
            case HAND_OVER_DETAIL:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.error));
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap smap) {
        super.onRequestFailure(smap);
        ServiceMap serviceMap = (ServiceMap) smap;
        switch (serviceMap) {
            case HAND_OVER_DETAIL:
                viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
                errorText.setText(getResources().getString(R.string.net_error));
                break;
        }
    }


    /**
     * The header totals, date and operator come from the intent's item data, not from the result;
     * only the two lists come from the response.
     */
    public void setData(HandOverDetailResult detail) {
        HandOverItemData data = getIntent().getParcelableExtra("data");
        // An empty debit or credit amount is formatted as "0", so the total still shows a value.
        // Debit is shown in the expense total and credit in the income total.
        totalOutText.setText(Html.fromHtml("合计 <font color=#58bc62>￥" + QTools.formatMonty(TextUtils.isEmpty(data.debit) ? "0" : data.debit) + "</font>"));
        totalInText.setText(Html.fromHtml("合计 <font color=#ff3300>￥" + QTools.formatMonty(TextUtils.isEmpty(data.credit) ? "0" : data.credit) + "</font>"));
        dateText.setText("营业日: " + data.createDate);
        // The local nameText inside the loops below shadows this field; those assignments change
        // the row labels, not the operator text.
        nameText.setText("操作人: " + (TextUtils.isEmpty(data.userName) ? "暂无" : data.userName));

        if (detail.creditList != null && detail.creditList.size() > 0) {
            int creditCount = detail.creditList.size();
            // Each entry adds a 0.5dp divider and then a row, so 3 credit entries append 6
            // children to inContentLayout. Rows are appended to whatever the layout already holds.
            for (int i = 0; i < creditCount; i++) {
                View view_line = new View(this);
                view_line.setBackgroundColor(getResources().getColor(R.color.device_line));
                inContentLayout.addView(view_line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QTools.dip2px(this, 0.5f)));
                // Inflated with a null parent, so the row's own root layout params are dropped and
                // addView applies its defaults.
                View view = inflater.inflate(R.layout.hand_over_detail_item, null);
                TextView nameText = (TextView) view.findViewById(R.id.name_text);
                TextView priceText = (TextView) view.findViewById(R.id.price_text);
                TextView timesText = (TextView) view.findViewById(R.id.times_text);
                nameText.setText(detail.creditList.get(i).accountsItemName);
                priceText.setText(QTools.formatMonty(detail.creditList.get(i).sumMoney));
                timesText.setText(detail.creditList.get(i).sumAccounts);
                inContentLayout.addView(view);
            }
        } else {
            // With no credit entries, both the income title and its line are hidden, instead of
            // showing an empty section.
            inTitleLayout.setVisibility(View.GONE);
            inLineText.setVisibility(View.GONE);
        }

        // Same row building for the debit entries, into outContentLayout.
        if (detail.debitList != null && detail.debitList.size() > 0) {
            int debitCount = detail.debitList.size();
            for (int i = 0; i < debitCount; i++) {
                View view_line = new View(this);
                view_line.setBackgroundColor(getResources().getColor(R.color.device_line));
                outContentLayout.addView(view_line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QTools.dip2px(this, 0.5f)));
                View view = inflater.inflate(R.layout.hand_over_detail_item, null);
                TextView nameText = (TextView) view.findViewById(R.id.name_text);
                TextView priceText = (TextView) view.findViewById(R.id.price_text);
                TextView timesText = (TextView) view.findViewById(R.id.times_text);
                nameText.setText(detail.debitList.get(i).accountsItemName);
                priceText.setText(QTools.formatMonty(detail.debitList.get(i).sumMoney));
                timesText.setText(detail.debitList.get(i).sumAccounts);
                outContentLayout.addView(view);
            }
        } else {
            // With no debit entries, both the expense title and its line are hidden.
            outTitleLayout.setVisibility(View.GONE);
            outLineText.setVisibility(View.GONE);
        }


    }
}
