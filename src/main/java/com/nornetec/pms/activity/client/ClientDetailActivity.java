/*
 * Shows the details of one stay as a list of label and value rows. onCreate reads hotelNo and
 * stayNo from the intent, shows the loading state and sends a CUSTOMER_LIST_DETAIL request. On
 * success, onSuccess builds one horizontal row per returned item inside the injected layout, then
 * switches ViewStateHelper to the content. The request-failure, response-failure and network-error
 * callbacks switch it to the error view instead.
 */
package com.nornetec.pms.activity.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.data.CustomerDetailItemData;
import com.nornetec.pms.model.param.CustomerDetailParam;
import com.nornetec.pms.model.result.CustomerListDetailResult;
import com.nornetec.pms.utils.ChannelStatusName;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;
import com.nornetec.pms.utils.ViewStateHelper;

import java.util.ArrayList;

/**
 * 针对 客户管理状态
 */
public class ClientDetailActivity extends QBaseActivity {
	@Find(R.id.ll_cleint_detail)
	private LinearLayout layout;
	@Find(R.id.ll_error)
	private View errorView;
	@Find(R.id.ll_loading)
	private View loadView;
	private CustomerDetailParam customerDetailParam;
	private String mHotelNo;
	private String mStayNo;
	private ViewStateHelper viewStateHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("订单详情");
		setContentView(R.layout.activity_client_detail);
		// getStringExtra returns null when the extra is absent, and the value is passed on to the
		// request unchanged.
		mHotelNo = getIntent().getStringExtra("hotelNo");
		mStayNo = getIntent().getStringExtra("stayNo");
		viewStateHelper = new ViewStateHelper(layout, errorView, loadView);
		// The state is set before the request starts. Only the success path sets STATE_SUCCESS,
		// and the failure callbacks set STATE_ERROR.
		viewStateHelper.setState(ViewStateHelper.STATE_LOADING);
		getData();
	}

	public void getData() {
		customerDetailParam = new CustomerDetailParam();
		customerDetailParam.hotelNo = mHotelNo;
		customerDetailParam.stayNo = mStayNo;
		// The reply comes back through the callback overrides below, where it is matched on
		// ServiceMap.CUSTOMER_LIST_DETAIL.
		RequestServer.request(customerDetailParam,
				ServiceMap.CUSTOMER_LIST_DETAIL, this, callback);
	}

	@Override
	public void onSuccess(IServiceMap serviceMap, RequestResult result) {
		super.onSuccess(serviceMap, result);
		// Only CUSTOMER_LIST_DETAIL is handled, and any other service reaching here changes
		// nothing.
		switch ((ServiceMap) serviceMap) {
		case CUSTOMER_LIST_DETAIL:
			CustomerListDetailResult customerListDetailResult = (CustomerListDetailResult) result;
			// 客户详细信息
			ArrayList<CustomerDetailItemData> list = customerListDetailResult.list;
			// Each item becomes one row appended to layout. An empty list adds no rows but still
			// reaches the success state.
			for (int i = 0; i < list.size(); i++) {
				// 最外层布局
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setPadding(0, QTools.dip2px(this, 10), 0, 0);
				
				// 标题描述
				LinearLayout titleLayout = new LinearLayout(this);
				titleLayout.setOrientation(LinearLayout.HORIZONTAL);
				// 提取标题中的每个字符
				char[] names = list.get(i).name.toCharArray();
				int num = names.length;
				for (int j = 0; j < num; j++) {
					TextView mName = new TextView(this);
					LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					textLayoutParams.weight = 1;
					// 对齐方式
					if (j == 0) {
						mName.setGravity(Gravity.LEFT);
					} else if (j == num - 1) {
						mName.setGravity(Gravity.RIGHT);
					} else {
						mName.setGravity(Gravity.CENTER);
					}
					mName.setText(names[j] + "");
					mName.setTextColor(getResources().getColor(
							R.color.theme_color_1));
					titleLayout.addView(mName, textLayoutParams);
				}
				// 冒号
				LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView endText = new TextView(this);
				endText.setText(":");
				endText.setTextColor(getResources().getColor(
						R.color.theme_color_1));
				// The colon is wrap_content, so it keeps its own width and the character cells
				// share the rest.
				titleLayout.addView(endText, endParams);

				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT);
				titleLayoutParams.weight = 1;
				// The title has weight 1 and the value weight 4, so the title takes about one
				// fifth of the row, less the value's 10dp left margin.
				linearLayout.addView(titleLayout, titleLayoutParams);

				// 标题值
				TextView mValue = new TextView(this);
				mValue.setTextColor(getResources().getColor(
						R.color.theme_color_1));
				// Takes this branch when the item's name occurs within that label. The value is
				// then formatted as money and recoloured with theme_color_5 instead of
				// theme_color_1.
				if ("房价".contains(list.get(i).name)) {
					mValue.setText(QTools.formatMonty(list.get(i).value));
					mValue.setTextColor(getResources().getColor(
							R.color.theme_color_5));
				} else
					mValue.setText(list.get(i).value);
				//添加渠道logo
				if (!TextUtils.isEmpty(list.get(i).iconCode)
						&& ChannelStatusName.getImageLogo(list.get(i).iconCode) != -1) {
					mValue.setCompoundDrawablesRelativeWithIntrinsicBounds(
							ChannelStatusName.getImageLogo(list.get(i).iconCode),
							0, 0, 0);
					mValue.setCompoundDrawablePadding(QTools.dip2px(this, 5));
				}
				LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT);
				valueLayoutParams.weight = 4;
				valueLayoutParams.leftMargin = QTools.dip2px(this, 10);
				linearLayout.addView(mValue, valueLayoutParams);
				layout.addView(linearLayout);
			}
			// Set only after every row has been added, so the content appears once and complete.
			viewStateHelper.setState(ViewStateHelper.STATE_SUCCESS);
			break;
		}
	}

	@Override
	public void onError(IServiceMap serviceMap) {
		super.onError(serviceMap);
	}

	@Override
	public void onRequestFailure(IServiceMap serviceMap) {
		super.onRequestFailure(serviceMap);
		// Request failure, response failure and network error each show the error view, replacing
		// the loading state set in onCreate.
		viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
	}

	@Override
	public void onResponseFailure(IServiceMap serviceMap, String code,
			String message) {
		super.onResponseFailure(serviceMap, code, message);
		viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
	}

	@Override
	public void onNetError(IServiceMap serviceMap) {
		super.onNetError(serviceMap);
		viewStateHelper.setState(ViewStateHelper.STATE_ERROR);
	}

	@Override
	public void onFinish(IServiceMap serviceMap) {
		super.onFinish(serviceMap);
	}
}
