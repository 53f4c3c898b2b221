/*
 * Loads common app settings on each start command. Settings saved in preferences are first parsed
 * into app.settings, so they are usable before the network reply. A signed request then goes to
 * the URL supplied by app.cacheManager, and the reply is handled by CommonSettingCallback.
 */
package com.ixvivel.charmmite.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.bean.CommonSetting;
import com.ixvivel.charmmite.cache.DataCache;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

public class GetCommonSettingService extends Service {
	MLXCApplication app;
	private final RequestCallback settingCallback = new CommonSettingCallback(this);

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
		LogUtil.e("开启获取公共配置服务");
		app = (MLXCApplication) getApplication();
		String settingData =PreferencesUtil.make(getApplicationContext()).getStringData("common_setting_data", "");
		// A DataCache is created here only when saved settings exist. Otherwise the existing
		// app.cacheManager is used as is.
		if(!TextUtils.isEmpty(settingData)){
			app.settings = JSONObject.parseObject(settingData, CommonSetting.class);
			if(app.cacheManager==null){
				app.cacheManager = new DataCache();
			}
		}
		RequestParams params = new RequestParams();
		params.put("app", "mlxc");
		// params is replaced by the signed set, so the signature covers the "app" entry.
		params = HttpUtils.customSignRequestParamsMLXC(params);
		// The endpoint comes from the cache manager rather than a constant, so it follows whatever
		// that object holds.
		HttpUtils.postCustomFixedParams(app.cacheManager.getCommonSettingUrl(), params, 0, settingCallback);
		return super.onStartCommand(intent, flags, startId);
	}
	
}
