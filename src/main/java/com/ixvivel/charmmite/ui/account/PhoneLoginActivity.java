/*
 * Logs a user in with a phone number and an SMS code. The code button validates the number, starts
 * a 60-second countdown on a Timer and posts the send-code request with tag 1. The login button
 * validates both fields and posts the login request with tag 0. Responses come back to showData
 * and failures to showLongToast or handleNetErr, and each branches on that tag. requestInProgress
 * is indexed by the same tag, which blocks a second request of the same kind.
 */
package com.ixvivel.charmmite.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.charmmite.BaseActivity;
import com.ixvivel.charmmite.LoadingActivity;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.UserInfo;
import com.ixvivel.charmmite.ui.MainRouter;
import com.ixvivel.libs.utils.StringUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import java.util.Timer;

public class PhoneLoginActivity extends BaseActivity {
	private ClearEditText phoneInput, codeInput;
	private String phone, code;
	TextView getCodeButton;
	Timer countDownTimer;
	/**
	 * Seconds left on the countdown. It is set to 60 when a countdown starts and to 0 when a code
	 * request fails.
	 */
	int countdownSeconds;
	/**
	 * Set when a countdown starts. While it is true, another tap sends the request again but
	 * starts no second Timer.
	 */
	boolean counting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_login_layout);
		phoneInput = (ClearEditText) findViewById(R.id.act_login_edt_phone);
		codeInput = (ClearEditText) findViewById(R.id.act_login_edt_msg_code);
		getCodeButton = (TextView) findViewById(R.id.act_login_tv_get_msg_code);

		phoneInput.setClearOtherEditText(true, codeInput);

		bindClick(R.id.act_login_btn_ok);
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected final void initViews() {
		titleText.setText("手机登录");
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected final void initData() {
	}

	@Override
	protected final void handleClick(int v) {
		super.handleClick(v);
		switch (v) {
		case R.id.act_login_tv_get_msg_code:
			phone = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showIconToast("请输入手机号码");
			} else if (!StringUtil.isMobileNO(phone)) {
				showIconToast("手机号输入错误");
			} else {
				if (!requestInProgress[1]) {
					if (!counting) {
						counting = true;
						getCodeButton.setEnabled(false);
						countdownSeconds = 60;
						CountdownCallback countdownCallback = new CountdownCallback(this);
						countDownTimer = new Timer();
						// Runs the countdown task at once and then every 1000 ms on the Timer's
						// own thread.
						countDownTimer.schedule(new CountdownTask(this, countdownCallback), 0, 1000);
					}
					requestInProgress[1] = true;

					RequestParams requestparams = new RequestParams();
					requestparams.put("mobile", phone);
					RequestParams postParams = HttpUtils.customSignRequestParamsMLXC(requestparams);
					HttpUtils.postCustomFixedParams("http://api.example/v1/Login/sendcode", postParams, 1, this);
				}
			}
			break;
		case R.id.act_login_btn_ok:
			phone = phoneInput.getText().toString().trim();
			code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showIconToast("请输入手机号码");
			} else if (!StringUtil.isMobileNO(phone)) {
				showIconToast("手机号输入错误");
			} else if (TextUtils.isEmpty(code)) {
				showIconToast("请输入验证码");
			} else {
				if (requestInProgress[0]) {
					showShortToast("正在登录，请稍后");
					return;
				}
				requestInProgress[0] = true;
				showLoading();
				RequestParams requestparams = new RequestParams();
				requestparams.put("mobile", phone);
				requestparams.put("code", code);
				// The push client id is read from preferences first and then from the push SDK. It
				// is sent only if one of them gives a non-empty value.
				String cid=preferences.getStringData("clientid", "");
				if(TextUtils.isEmpty(cid)){
					cid= PushManager.getInstance().getClientid(this);
				}
				if(!TextUtils.isEmpty(cid)){
					requestparams.put("client_id", cid+"");
				}
				RequestParams postParams = HttpUtils.customSignRequestParamsMLXC(requestparams);
				HttpUtils.postCustomFixedParams("http://api.example/v1/Login/mobile", postParams, 0, this);
			}
			break;
		}
	}

	@Override
	protected final void showData(String data, int tag) {
		super.showData(data, tag);
		if (tag == 0) {
			showShortToast("登录成功");
			application.isLogin = true;
			// The raw response is parsed into UserInfo for this session and also saved unparsed
			// under "userinfo", along with the isLogin flag.
			application.userInfo = JSONObject.parseObject(data,UserInfo.class);
			preferences.setBooleanData("isLogin", true);
			preferences.setStringData("userinfo", data);
			MainRouter.toMain(this, 0);
			finish();
			// Also closes LoadingActivity when an instance exists and is not already finishing.
			if (LoadingActivity._instance != null && !LoadingActivity._instance.isFinishing())
				LoadingActivity._instance.finish();
		} else {
			showShortToast("发送成功");
		}
	}

	@Override
	protected final void showLongToast(String msg, int tag) {
		showIconToast(msg);
		if (tag == 1) {
			// A failed send-code request sets the remaining countdown to 0; a failed login (tag 0)
			// only shows the toast.
			countdownSeconds = 0;
		}
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception err, String msg, boolean isAppErr, int tag) {
		super.handleNetErr(call, response, err, msg, isAppErr, tag);
		if (tag == 1) {
			countdownSeconds = 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer so that its task no longer runs after the activity is destroyed.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}
}
