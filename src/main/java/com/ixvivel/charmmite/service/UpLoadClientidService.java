/*
 * Sends the push client id to the login endpoint's reset call whenever the service is started with
 * a non-null intent. The reply goes to ClientIdCallback.
 */
package com.ixvivel.charmmite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

public class UpLoadClientidService extends Service {
	private MLXCApplication app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips the upload entirely; only the default start result is returned.
		if(intent!=null){
			Context context = getApplicationContext();
			app = (MLXCApplication) getApplication();
			RequestParams params = new RequestParams();
			// The id saved by GeTuiPushReceiver is preferred. An empty value falls back to asking
			// the push SDK directly.
			String cid = PreferencesUtil.make(context).getStringData("clientid",
					"");
			if(TextUtils.isEmpty(cid))
				cid = PushManager.getInstance().getClientid(this);
			params.put("client_id", cid);
			// Each start sends a fresh request with its own callback built on this service.
			HttpUtils.postCustomFixedParams("http://api.service.example/v1/login/resetClientId", HttpUtils
					.customSignRequestParamsMLXC(params), 0,
					new ClientIdCallback(this));
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("上传设备信息结束");
	}
}
