package com.ixvivel.charmmite.service;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.bean.VersionInfo;
import com.ixvivel.charmmite.ui.UpdateDialogActivity;
import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of the version check: the server sends version info only when a newer version exists;
 * then the update dialog opens. The service stops itself whatever the answer.
 */
class VersionCheckCallback implements RequestCallback {
	private final CheckNewVersionService service;

	VersionCheckCallback(CheckNewVersionService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String data, int tag) {
		if (TextUtils.isEmpty(data))
			return;
		service.versionInfo = JSONObject.parseObject(data, VersionInfo.class);
		if (service.versionInfo == null
				|| TextUtils.isEmpty(service.versionInfo.getDownload_url()))
			return;
		Intent intent = new Intent(service, UpdateDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("version", service.versionInfo);
		service.startActivity(intent);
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
