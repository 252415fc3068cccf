/*
 * Runs the login screen. It keeps the login button enabled only while both the account and
 * password fields hold text, and sends a LOGIN request through RequestServer with this activity
 * receiving the request callbacks. Those callbacks show and dismiss a shared progress dialog and
 * toast any error. On success the result, with the typed password added, goes to UserInfo.login,
 * and MainActivity replaces this screen. The request is sent from the click handler when
 * checkSysPermission() returns true, or else from sysPermissionCallback(), which builds the same
 * parameters.
 */
package com.nornetec.pms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.param.LoginParam;
import com.nornetec.pms.model.result.LoginResult;
import com.nornetec.pms.user.UserInfo;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.QTools;
import com.nornetec.pms.utils.ServiceMap;

public class LoginActivity extends QBaseActivity {

	private EditText userNameEdit;
	private EditText mPasswordView;
	private Button loginBtn;
	private LinearLayout mainLayout;
	private LinearLayout contentLayout;
	@Find(R.id.ignore_text)
	private TextView ignoreText;
	@Find(R.id.logon_btn)
	private TextView logonBtn;
	@Find(R.id.debug_set)
	private Button debugSet;
	
	@Find(R.id.account_btn)
	private ImageView accountBtn;
	
	@Find(R.id.password_btn)
	private ImageView passwordBtn;
	
	/**
	 * Created on the first request start and then reused for later requests.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate so they are already in place while the base
		// class's onCreate runs.
		mHasBack = false;
		mHasActionBar = false;
		setTitleColor(getResources().getColor(R.color.theme_color_4));
		super.onCreate(savedInstanceState);
		setTitle("登录");
		setContentView(R.layout.activity_login);
		userNameEdit = (EditText) findViewById(R.id.user_name_edit);
		mPasswordView = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// Starts disabled; only the two text watchers below enable it again.
		loginBtn.setEnabled(false);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the check returns false nothing is sent here; the same request is built in
				// sysPermissionCallback() instead.
				if(checkSysPermission()){
					LoginParam param = new LoginParam();
					param.account = userNameEdit.getText().toString();
					param.password = mPasswordView.getText().toString();
					RequestServer.request(param, ServiceMap.LOGIN, LoginActivity.this, callback);
				}
			}
		});

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher tests its own new text against the other field's current text, so
				// the button follows both fields. For example, typing "a" as the account while the
				// password is empty keeps it disabled.
				if (!TextUtils.isEmpty(s)
						&& !TextUtils.isEmpty(mPasswordView.getText().toString())) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
				
				// The clear icon shows only while the field has text; INVISIBLE keeps its space in
				// the layout.
				if(TextUtils.isEmpty(s)){
					accountBtn.setVisibility(View.INVISIBLE);
				}else{
					accountBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)
						&& !TextUtils.isEmpty(userNameEdit.getText().toString())) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
				
				if(TextUtils.isEmpty(s)){
					passwordBtn.setVisibility(View.INVISIBLE);
				}else{
					passwordBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mainLayout = (LinearLayout) findViewById(R.id.login_main_layout);
		contentLayout = (LinearLayout) findViewById(R.id.login_content);
		// Pin the content height to the main layout's first measured height
		mainLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener reads the first measured height and removes itself at once,
						// so the pinning runs a single time and later height changes of the main
						// layout are not copied.
						int h = mainLayout.getHeight();
						mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
						// The params are FrameLayout.LayoutParams, so contentLayout's parent must
						// be a FrameLayout for the fixed height to apply.
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, h);
						layoutParams.height = h;

						contentLayout.setLayoutParams(layoutParams);
						contentLayout.setMinimumHeight(h);

						// Returning true lets the current draw go ahead.
						return true;
					}
				});

		ignoreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		logonBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
		
		debugSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The target is named by a string, so this class holds no compile-time reference
				// to the debug activity.
				intent.setClassName(LoginActivity.this, "com.nornetec.pms.debug.DebugSetActivity");
				startActivity(intent);
			}
		});
		// In other builds the button keeps whatever visibility the layout gives it.
		if(QTools.isDebug(this)){
			debugSet.setVisibility(View.VISIBLE);
		}
		accountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view.getVisibility() == View.VISIBLE){
					// Clearing the text also fires the account watcher, which disables the login
					// button.
					userNameEdit.setText("");
					accountBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		passwordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(view.getVisibility() == View.VISIBLE){
					mPasswordView.setText("");
					passwordBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onStart(IServiceMap service) {
		super.onStart(service);
		// Built once and reused, so repeated logins do not stack dialogs.
		if(progressDialog == null){
			progressDialog = DialogUtils.createProgressBar(this);
		}
		progressDialog.show();
	}

	@Override
	public void onError(IServiceMap service) {
		super.onError(service);
		showToast("登录失败，请点击重新登录");
	}

	@Override
	public void onFinish(IServiceMap service) {
		super.onFinish(service);
		// This relies on onStart having run first, since progressDialog stays null until then.
		progressDialog.dismiss();
	}

	@Override
	public void onNetError(IServiceMap service) {
		super.onNetError(service);
		showToast(getResources().getString(R.string.net_error));
	}

	@Override
	public void onRequestFailure(IServiceMap service) {
		super.onRequestFailure(service);
		showToast(getResources().getString(R.string.net_error));
	}

	@Override
	public void onResponseFailure(IServiceMap service, String err_code, String err_info) {
		super.onResponseFailure(service, err_code, err_info);
		showToast(err_info);
	}

	@Override
	public void onSuccess(IServiceMap service, RequestResult result) {
		super.onSuccess(service, result);
		// Only LOGIN is handled; any other service falls through with no action.
		switch ((ServiceMap) service) {
		case LOGIN:
			LoginResult loginResult = (LoginResult) result;
			// The typed password is stored on the result before it is passed to UserInfo.login.
			loginResult.password = mPasswordView.getText().toString();
			UserInfo.login(this, loginResult);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the login screen, so going back from MainActivity does not return
			// here.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void sysPermissionCallback() {
		super.sysPermissionCallback();
		// The fields are read when this callback runs, so edits made since the click are sent.
		LoginParam param = new LoginParam();
		param.account = userNameEdit.getText().toString();
		param.password = mPasswordView.getText().toString();
		RequestServer.request(param, ServiceMap.LOGIN, LoginActivity.this, callback);
	}
}
