/*
 * Asks the server, once per service creation, whether a newer version exists. It posts a signed
 * request with an app identifier and the device model, OS version and SDK version, and hands the
 * reply to VersionCheckCallback.
 */
package com.ixvivel.charmmite.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivel.charmmite.bean.VersionInfo;
import com.ixvivel.libs.utils.DeviceInfo;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

public class CheckNewVersionService extends Service {

	private final String tag = "CheckNewVersionService";
	/**
	 * The callback is built with this service, so it can reach the service when the reply arrives.
	 */
	private RequestCallback versionCallback = new VersionCheckCallback(this);

	VersionInfo versionInfo;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RequestParams params = new RequestParams();
		params.put("app", "xiaohuatuo");
		// If DeviceInfo throws, the rest of the device fields are left out, but the request is
		// still sent.
		try {
			params.put("model", DeviceInfo.getInstance(this).model+"");
			params.put("osversion", DeviceInfo.getInstance(this).osVersion+"");
			params.put("sdkversion", DeviceInfo.getInstance(this).sdkVersion+"");
		} catch (Exception e) {
		}

		// Runs in onCreate, so starting the service again while it is alive does not send another
		// request.
		HttpUtils.postCustomFixedParams(
				"http://api.service.example/v1/common/version",
				HttpUtils.customSignRequestParamsXHT(params), 0, versionCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(tag, "stopCheckVersionService");
	}
}
