package com.ixvivel.charmmite.service;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.bean.VersionInfo;
import com.ixvivel.charmmite.ui.UpdateDialogActivity;

/**
 * Answer of the version check: the server sends version info only when a newer version exists;
 * then the update dialog opens. The service stops itself whatever the answer.
 */
class VersionCheckCallback extends StopSelfCallback {
	private final CheckNewVersionService service;

	VersionCheckCallback(CheckNewVersionService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onSuccess(String data, int tag) {
		if (TextUtils.isEmpty(data))
			return;
		service.versionInfo = JSONObject.parseObject(data, VersionInfo.class);
		// The dialog opens only when the answer carries a download address. The parsed info stays
		// on the service either way.
		if (service.versionInfo == null
				|| TextUtils.isEmpty(service.versionInfo.getDownload_url()))
			return;
		Intent intent = new Intent(service, UpdateDialogActivity.class);
		// Needed to start an activity from a service context, which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("version", service.versionInfo);
		service.startActivity(intent);
	}
}
