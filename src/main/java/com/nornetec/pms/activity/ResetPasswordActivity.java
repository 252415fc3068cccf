/*
 * Drives a two-step password reset screen: the user enters an account and requests a verification
 * code, then submits that code with a new password. Tapping the code button starts a 60-second
 * countdown on a Handler that reposts itself every second, while getNum sends the request. The
 * VerificationCodeResult that comes back supplies the actionId that setPassword later sends. Three
 * text watchers and the code-success callback decide whether submit is enabled: it needs a
 * non-empty account, a non-empty code, a password of at least six characters and a received code
 * result. The request callbacks, switched on the ServiceMap value, restore the buttons on failure,
 * show a progress dialog around the reset request and close the screen on success.
 */
package com.nornetec.pms.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Nornetec.netcenter.IServiceMap;
import com.Nornetec.netcenter.RequestResult;
import com.Nornetec.netcenter.RequestServer;
import com.Nornetec.viewinject.annotation.Find;
import com.nornetec.pms.R;
import com.nornetec.pms.base.QBaseActivity;
import com.nornetec.pms.model.param.ResetPasswordParam;
import com.nornetec.pms.model.param.VerificationCodeParam;
import com.nornetec.pms.model.result.VerificationCodeResult;
import com.nornetec.pms.utils.DialogUtils;
import com.nornetec.pms.utils.ServiceMap;

public class ResetPasswordActivity extends QBaseActivity {
    @Find(R.id.user_name_edit)
    private EditText nameEdit;
    @Find(R.id.message_num_edit)
    private EditText messageNumEdit;
    @Find(R.id.num_btn)
    private TextView numBtn;
    @Find(R.id.password_edit)
    private EditText passwordEdit;
    @Find(R.id.show_btn)
    private ImageView showBtn;
    @Find(R.id.set_btn)
    private Button setBtn;
    private Dialog loadDialog;
    /**
     * Seconds left in the countdown. It is reset to 60 on each tap and decremented once per
     * handler message, so the label shows 60s at once and 59s one second later.
     */
    private int time = 60;
    /**
     * Set only when the code request succeeds. While it is null the submit button stays disabled,
     * which keeps setPassword from reading actionId from a null result.
     */
    private VerificationCodeResult verificationCodeResult;
    /**
     * True while a countdown runs. The account watcher checks it so that typing does not re-enable
     * the code button mid-countdown.
     */
    private boolean getNuming = false;
    /**
     * Each message decrements time. Above zero it updates the label and schedules the next tick
     * one second later; at zero it stops rescheduling, clears getNuming and re-enables the code
     * button only if an account is entered. Starting from 60, the 60th tick reaches 0 and ends the
     * loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time--;
            if (time > 0) {
                setNumText();
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getNuming = false;
                numBtn.setText("获取验证码");
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    numBtn.setEnabled(false);
                } else {
                    numBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * The guard keeps the label from showing a zero or negative count; the zero case is handled by
     * the handler's reset branch instead.
     */
    private void setNumText() {
        if (time > 0) {
            numBtn.setText("正在获取验证码（" + time + "s）");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("重置密码");
        setContentView(R.layout.reset_password_layout);
        numBtn.setEnabled(false);
        setBtn.setEnabled(false);
        // The button is disabled in the same tap that queues the first tick, so it cannot be
        // tapped again while a delayed message is pending; a second queued tick would make the
        // count drop two seconds at a time.
        numBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time = 60;
                setNumText();
                handler.sendEmptyMessageDelayed(0, 1000);
                numBtn.setEnabled(false);
                getNum();
                getNuming = true;
            }
        });
        // Submit disables itself right after sending; onFinish and the failure callbacks enable it
        // again.
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
                setBtn.setEnabled(false);
            }
        });
        // The account watcher gates both buttons: submit by the full field rule, and the code
        // button by a non-empty account unless a countdown is active.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(messageNumEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString()) || passwordEdit.getText().toString().length() < 6 || verificationCodeResult == null) {
                    setBtn.setEnabled(false);
                } else {
                    setBtn.setEnabled(true);
                }
                if (TextUtils.isEmpty(s)) {
                    numBtn.setEnabled(false);
                } else {
                    if (!getNuming) {
                        numBtn.setEnabled(true);
                    }
                }
            }
        });
        // The code and password watchers only recompute submit. Each reads its own field from the
        // Editable and the others from their views, so every edit re-checks all conditions. A
        // five-character password keeps submit disabled; the sixth character enables it if the
        // rest hold.
        messageNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString()) || passwordEdit.getText().toString().length() < 6 || verificationCodeResult == null) {
                    setBtn.setEnabled(false);
                } else {
                    setBtn.setEnabled(true);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(messageNumEdit.getText().toString()) || TextUtils.isEmpty(s.toString()) || s.toString().length() < 6 || verificationCodeResult == null) {
                    setBtn.setEnabled(false);
                } else {
                    setBtn.setEnabled(true);
                }
            }
        });
        // Toggles the password field between plain text and hidden password input
        showBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares the exact input type, so only the plain-text state set by the else
                // branch counts as visible. Any other type, including a password type from the
                // layout, is treated as hidden and switched to visible on the first tap.
                if (passwordEdit.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    showBtn.setImageResource(R.mipmap.ic_show);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showBtn.setImageResource(R.mipmap.ic_show_open);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }

    /**
     * Sends the account as the code request. The result arrives through the shared callback and is
     * routed under VERIFICATION_CODE in the overrides below.
     */
    private void getNum() {
        VerificationCodeParam param = new VerificationCodeParam();
        param.account = nameEdit.getText().toString();
        RequestServer.request(param, ServiceMap.VERIFICATION_CODE, this, callback);
    }

    /**
     * Pairs the typed code, sent as token, with the actionId from the earlier code response. It
     * relies on submit being enabled only after verificationCodeResult is set.
     */
    private void setPassword() {
        ResetPasswordParam passwordParam = new ResetPasswordParam();
        passwordParam.account = nameEdit.getText().toString();
        passwordParam.token = messageNumEdit.getText().toString();
        passwordParam.password = passwordEdit.getText().toString();
        passwordParam.actionId = verificationCodeResult.actionId;
        RequestServer.request(passwordParam, ServiceMap.RESET_PASSWORD, this, callback);
    }

    /**
     * onError, onRequestFailure and onNetError share the same recovery. For the code request they
     * stop the countdown, reset the label, clear getNuming and enable the code button only if an
     * account is present. For the reset request they re-enable submit so the user can retry.
     */
    @Override
    public void onError(IServiceMap serviceMap) {
        super.onError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case VERIFICATION_CODE:
                showToast("网络失败，点击重新发送");
                // Removing the queued tick is what stops the countdown; without it the handler
                // would keep counting and later overwrite the reset label.
                handler.removeMessages(0);
                // This unconditional enable is overridden just below by the account check.
                numBtn.setEnabled(true);
                getNuming = false;
                numBtn.setText("获取验证码");
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    numBtn.setEnabled(false);
                } else {
                    numBtn.setEnabled(true);
                }
                break;
            case RESET_PASSWORD:
                showToast("网络失败,请重新设置");
                setBtn.setEnabled(true);
                break;
        }
    }

    @Override
    public void onSuccess(IServiceMap serviceMap, RequestResult result) {
        super.onSuccess(serviceMap, result);
        switch ((ServiceMap) serviceMap) {
            case VERIFICATION_CODE:
                showToast("验证码已发送");
                // The countdown keeps running here, so a new code can be requested only after it
                // ends, even though this one has already arrived.
                verificationCodeResult = (VerificationCodeResult) result;
                if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(messageNumEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString()) && passwordEdit.getText().length() >= 6) {
                    setBtn.setEnabled(true);
                } else {
                    setBtn.setEnabled(false);
                }
                break;
            case RESET_PASSWORD:
                showToast("密码重置成功，请重新登录");
                finish();
                break;
        }
    }

    /**
     * The server rejected the request. Recovery is the same as for a network failure, but the
     * toast shows the message returned with the response instead of a fixed text.
     */
    @Override
    public void onResponseFailure(IServiceMap serviceMap, String code, String message) {
        super.onResponseFailure(serviceMap, code, message);
        switch ((ServiceMap) serviceMap) {
            case VERIFICATION_CODE:
                showToast(message);
                handler.removeMessages(0);
                numBtn.setEnabled(true);
                getNuming = false;
                numBtn.setText("获取验证码");
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    numBtn.setEnabled(false);
                } else {
                    numBtn.setEnabled(true);
                }
                break;
            case RESET_PASSWORD:
                showToast(message);
                setBtn.setEnabled(true);
                break;
        }
    }

    @Override
    public void onRequestFailure(IServiceMap serviceMap) {
        super.onRequestFailure(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case VERIFICATION_CODE:
                showToast("网络失败，点击重新发送");
                handler.removeMessages(0);
                numBtn.setEnabled(true);
                getNuming = false;
                numBtn.setText("获取验证码");
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    numBtn.setEnabled(false);
                } else {
                    numBtn.setEnabled(true);
                }
                break;
            case RESET_PASSWORD:
                showToast("网络失败,请重新设置");
                setBtn.setEnabled(true);
                break;
        }
    }

    @Override
    public void onNetError(IServiceMap serviceMap) {
        super.onNetError(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case VERIFICATION_CODE:
                showToast("网络失败，点击重新发送");
                handler.removeMessages(0);
                numBtn.setEnabled(true);
                getNuming = false;
                numBtn.setText("获取验证码");
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    numBtn.setEnabled(false);
                } else {
                    numBtn.setEnabled(true);
                }
                break;
            case RESET_PASSWORD:
                showToast("网络失败,请重新设置");
                setBtn.setEnabled(true);
                break;
        }
    }

    /**
     * Only the reset request uses the dialog. The null check covers a finish that arrives without
     * a prior onStart having created it.
     */
    @Override
    public void onFinish(IServiceMap serviceMap) {
        super.onFinish(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case RESET_PASSWORD:
                setBtn.setEnabled(true);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Creates the progress dialog lazily on the first reset request and reuses it afterwards; the
     * isShowing check avoids showing it twice.
     */
    @Override
    public void onStart(IServiceMap serviceMap) {
        super.onStart(serviceMap);
        switch ((ServiceMap) serviceMap) {
            case RESET_PASSWORD:
                if (loadDialog == null) {
                    loadDialog = DialogUtils.createProgressBar(this);
                }
                if (!loadDialog.isShowing()) {
                    loadDialog.show();
                }
                break;
        }
    }

    /**
     * Removes pending countdown ticks before destruction, so the handler neither touches this
     * screen's views afterwards nor keeps the activity referenced for up to another second.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }
}
