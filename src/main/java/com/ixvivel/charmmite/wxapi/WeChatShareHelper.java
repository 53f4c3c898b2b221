package com.ixvivel.charmmite.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvivel.libs.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * WeChat login and web page sharing through the WeChat OpenSDK. WeChat answers both in
 * WXEntryActivity.
 */
public class WeChatShareHelper {
	/** The WeChat app id in use; the share flows switch it to the account the common settings name. */
	public static String appId = "wx0000000000000000";

	private final Context context;
	private final IWXAPI api;

	public WeChatShareHelper(Context context) {
		this.context = context;
		// appId is read once here; each request also passes the current appId to registerApp.
		api = WXAPIFactory.createWXAPI(context, appId, false);
	}

	/** True when WeChat is installed; otherwise a toast says it is missing. */
	public boolean checkWXAppInstalled() {
		if (api.isWXAppInstalled()) {
			return true;
		}
		ToastUtil.showToastShort(context, "您还未安装微信客户端");
		return false;
	}

	/** Asks WeChat for a login code (scope snsapi_userinfo). */
	public void wxLogin() {
		if (!checkWXAppInstalled()) {
			return;
		}
		api.registerApp(appId);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "charmmite_login";
		api.sendReq(req);
	}

	/**
	 * Shares a web page.
	 *
	 * @param flag 0: to a WeChat friend, 1: to Moments
	 */
	public void wechatShare(final int flag, final String url, final String title, final String desc,
			final String imageUrl) {
		if (!checkWXAppInstalled()) {
			return;
		}
		// A main-looper handler, so the request is built and sent on the UI thread even though the
		// thumbnail thread posts it.
		final Handler handler = new Handler(Looper.getMainLooper());
		// the thumbnail is fetched off the main thread; the request is sent from it
		new Thread() {
			@Override
			public void run() {
				// A slow download delays the share; a failed one only drops the thumbnail.
				final Bitmap thumb = loadThumb(imageUrl);
				handler.post(new Runnable() {

					@Override
					public void run() {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = desc;
						if (thumb != null) {
							msg.setThumbImage(thumb);
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The time-stamped transaction ("webpage" plus the millisecond clock)
						// tells this request apart from others in WeChat's answer.
						req.transaction = "webpage" + System.currentTimeMillis();
						req.message = msg;
						// Any flag other than 0 goes to Moments.
						req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
								: SendMessageToWX.Req.WXSceneTimeline;
						api.registerApp(appId);
						api.sendReq(req);
					}
				});
			}
		}.start();
	}

	/** The share picture scaled to 120x120, or null without one. */
	private static Bitmap loadThumb(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		try {
			InputStream in = new URL(imageUrl).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scaled to exactly 120x120, so a non-square picture is stretched.
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
