/*
 * WeChat callbacks arrive through onCreate or onNewIntent, which pass the intent to the SDK; the
 * SDK then calls onReq or onResp. A successful auth response starts a backend login whose
 * RequestCallback methods either store the user and open the main screen, or toast and close.
 * Other paths finish the activity right away, sending a broadcast first when a response succeeded.
 */
package com.ixvivel.charmmite.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.LoadingActivity;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.bean.UserInfo;
import com.ixvivel.charmmite.ui.MainRouter;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

/**
 * WeChat's answers (the SDK requires this name): a login code is traded at the backend and logs
 * the user in as phone login does; a successful share sends action_share_success_for_charmmite.
 * Anything else just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, RequestCallback {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and reused by onNewIntent when the activity receives a later callback.
		api = WXAPIFactory.createWXAPI(this, WeChatShareHelper.appId, false);
		// handleIntent returns false when the intent is not a WeChat callback, and nothing else
		// would close the activity in that case.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest callback when the activity is reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The activity stays open while the code is traded; onSuccess, onError or handleNetErr
			// finish it.
			if (resp instanceof SendAuth.Resp) {
				login(((SendAuth.Resp) resp).code);
				return;
			}
			// Any other successful response is reported as a share success.
			sendBroadcast(new Intent("action_share_success_for_charmmite"));
		}
		finish();
	}

	private void login(String code) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		// The stored client id is added only when one is saved.
		String cid = PreferencesUtil.make(this).getStringData("clientid", "");
		if (!TextUtils.isEmpty(cid)) {
			params.put("client_id", cid);
		}
		// Tag 0 marks the only request sent from here, so the callbacks ignore their tag.
		HttpUtils.postCustomFixedParams("http://api.example/v1/Login/wechat",
				HttpUtils.customSignRequestParamsMLXC(params), 0, this);
	}

	@Override
	public void onSuccess(String data, int tag) {
		ToastUtil.showToastShort(this, "登录成功");
		MLXCApplication application = (MLXCApplication) getApplication();
		application.isLogin = true;
		application.userInfo = JSONObject.parseObject(data, UserInfo.class);
		PreferencesUtil preferences = PreferencesUtil.make(this);
		preferences.setBooleanData("isLogin", true);
		// The same response body is parsed into userInfo and saved unchanged, so both copies come
		// from one answer.
		preferences.setStringData("userinfo", data);
		MainRouter.toMain(this, 0);
		finish();
		// Also closes LoadingActivity if it is still alive, after routing to the main screen.
		if (LoadingActivity._instance != null && !LoadingActivity._instance.isFinishing())
			LoadingActivity._instance.finish();
	}

	@Override
	public void onError(String msg, int tag) {
		ToastUtil.showToastShort(this, msg);
		finish();
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
		ToastUtil.showToastShort(this, "网络连接失败，请稍后重试");
		finish();
	}

	@Override
	public void onAfter(String result, Call call, Response response, Exception e, int tag) {
	}
}
