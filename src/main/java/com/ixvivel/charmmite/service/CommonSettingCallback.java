package com.ixvivel.charmmite.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.bean.CommonSetting;
import com.ixvivel.libs.utils.PreferencesUtil;

/**
 * Answer of the common settings request: cached under common_setting_data (read back by the
 * service at the next start) and set as the app's settings; the service stops itself.
 */
class CommonSettingCallback extends StopSelfCallback {
	private final GetCommonSettingService service;

	CommonSettingCallback(GetCommonSettingService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onSuccess(String data, int tag) {
		// An empty answer leaves both the running settings and the cached copy as they were.
		if (TextUtils.isEmpty(data))
			return;
		// Parsed before caching, so if parsing throws, the previously cached data is kept.
		service.app.settings = JSONObject.parseObject(data, CommonSetting.class);
		PreferencesUtil.make(service.getApplicationContext()).setStringData(
				"common_setting_data", data);
	}
}
