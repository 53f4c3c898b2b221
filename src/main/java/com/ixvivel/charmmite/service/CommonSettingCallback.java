package com.ixvivel.charmmite.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.bean.CommonSetting;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of the common settings request: cached under common_setting_data (read back by the
 * service at the next start) and set as the app's settings; the service stops itself.
 */
class CommonSettingCallback implements RequestCallback {
	private final GetCommonSettingService service;

	CommonSettingCallback(GetCommonSettingService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String data, int tag) {
		if (TextUtils.isEmpty(data))
			return;
		service.app.settings = JSONObject.parseObject(data, CommonSetting.class);
		PreferencesUtil.make(service.getApplicationContext()).setStringData(
				"common_setting_data", data);
	}

	@Override
	public void onError(String msg, int tag) {
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, String msg,
			boolean isAppErr, int tag) {
	}

	@Override
	public void onAfter(String result, Call call, Response response, Exception e, int tag) {
		service.stopSelf();
	}
}
