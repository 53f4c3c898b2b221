// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served here).
// As with the real SDK, a share request is handed to the QQ app with startActivityForResult;
// the QQ app's answer comes back as that activity result and onActivityResultData turns it into
// the listener's answer: RESULT_OK -> onComplete, RESULT_CANCELED -> onCancel, else onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "mqqapi://share/to_fri", params, REQUEST_QQ_SHARE, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "mqqapi://share/to_qzone", params, REQUEST_QZONE_SHARE, listener);
	}

	private void share(Activity activity, String uri, Bundle params, int requestCode, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("app_id", appId);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-6, "QQ未安装", null));
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			// Unlike the real SDK, which parses the QQ app's reply from data, this stub ignores
			// data and always answers {"ret": 0}.
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
			} catch (Exception e) {
			}
			listener.onComplete(response);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(resultCode, "分享失败", null));
		}
		return true;
	}
}
