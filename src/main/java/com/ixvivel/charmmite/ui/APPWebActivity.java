/*
 * Hosts a web page in a WebView and bridges it to native features. Pages reach native code in
 * three ways. They can call methods on the object registered as "jkyjs", which are posted to
 * jsHandler and run on the main thread. They can navigate to URLs starting with protocolPrefix,
 * "tel:" or "sms:", which handleUrlScheme intercepts. They can also trigger alert, confirm, prompt
 * and file-chooser callbacks, which CustomChromeClient answers. The page callbacks and
 * loadTimeoutHandler share loadError and switch between the progress bar, the error layout and the
 * page. Payment results return through messageHandler, which sends the page back to its pay page.
 */
package com.ixvivel.charmmite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alipay.android.appDemo4.Result;
import com.ixvivel.charmmite.MainActivity;
import com.ixvivel.charmmite.ui.account.PhoneLoginActivity;
import com.ixvivel.charmmite.BaseActivity;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.AccountInfo;
import com.ixvivel.charmmite.share.ShareManager;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.libs.photos.PhotoDialogUtil;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.photos.PhotoSelectConfig;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.AppUtil;
import com.ixvivel.libs.views.frescophotoview.FrescoBigerDialog;
import com.ixvivel.libs.utils.BitmapUtil;
import com.ixvivel.libs.utils.CommonUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.DialogUtil.OnClickDialogClickListener;
import com.ixvivel.libs.utils.DialogUtil.OnDialogCancelListener;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.SDCardUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class APPWebActivity extends BaseActivity {
	/**
	 * Pull-to-refresh WebView that every page load goes through; assigned in onCreate before any
	 * other member touches it.
	 */
	PullableWebView webView;
	/**
	 * Thin bar whose width is set in proportion to load progress in onPageStart and
	 * onProgressChanged.
	 */
	View progressView;
	/**
	 * Picture-source dialog most recently shown by a file-chooser callback; photoPickListener
	 * cancels it on any button click.
	 */
	Dialog photoDialog;
	Tencent tencent;

	/**
	 * Starting URL, read from the "link" extra; jsHandler reloads it on logout and compares its
	 * host before launching native screens.
	 */
	private String link; // 连接
	private RelativeLayout contentLayout;
	/**
	 * Shown in place of webView when a load fails or times out; hidden again once progress passes
	 * 60 without an error.
	 */
	LinearLayout errorLayout;
	PullToRefreshLayout refreshLayout;
	/**
	 * Second URL to load once the first page finishes; onPageDone loads it and then clears it, so
	 * only one follow-up load happens.
	 */
	String pendingLoadUrl;
	/**
	 * Set by onReceivedError and the load timeout, and cleared at each page start; while set,
	 * onProgressChanged leaves the error layout showing.
	 */
	boolean loadError;
	/**
	 * While true, loadTimeoutHandler ignores its timeout message.
	 */
	boolean loadStopped;
	boolean pageFinished;
	String payCallbackUrl;
	/**
	 * Last URL seen by onPageStart; a new URL resets the title to the loading text.
	 */
	private String currentUrl;
	/**
	 * Raw query string of the last show_share_btn command; cleared, with the share icon hidden, at
	 * every page start.
	 */
	private String shareParams;
	/**
	 * Screen width in pixels, used to scale progressView.
	 */
	private int screenWidth;
	private CustomWebViewClient webViewClient;
	private CustomChromeClient chromeClient;
	/**
	 * Folder on external storage where a picked image is rescaled and saved before it is handed to
	 * the page.
	 */
	public final String cacheDir = Environment.getExternalStorageDirectory().toString()
			+ "/jky/webusecamora";
	/**
	 * Navigations starting with this prefix are commands for handleUrlScheme, never pages to load.
	 */
	final String protocolPrefix = "jkyprotocol://";
	/**
	 * Each code below matches one JsInterface method and one case in jsHandler; both payment codes
	 * share a single case there.
	 */
	private final int MSG_GO_BACK = 1;
	private final int MSG_COPY_TEXT = 2;
	private final int MSG_SHARE_DIALOG = 3;
	private final int MSG_SHARE = 4;
	private final int MSG_NATIVE_ACTIVITY = 5;
	private final int MSG_BIG_IMAGE = 6;
	private final int MSG_LOGIN = 7;
	private final int MSG_LOGOUT = 8;
	private final int MSG_TAB_POS = 9;
	private final int MSG_OPEN_QQ = 10;
	private final int MSG_OPEN_QQ_GROUP = 11;
	private final int MSG_REFRESH = 12;
	private final int MSG_ALIPAY = 20;
	private final int MSG_WECHAT_PAY = 21;

	/**
	 * Set while stepping back through history so onPageStart keeps the title taken from history;
	 * cleared on touch handling and logout.
	 */
	private boolean goingBack;
	private String specifiedAction;
	/**
	 * callbackType and contentType come from the last share command and are read by
	 * shareSuccessReceiver when a share-success broadcast arrives.
	 */
	private String callbackType;
	private String contentType;
	/**
	 * Value passed to the page's backPayPage after a payment result; showData clears it for
	 * request tag 2.
	 */
	private String pendingValue;

	/**
	 * Its methods are called from page JavaScript as jkyjs.*, on a WebView thread rather than the
	 * main thread, so each one only packs its arguments into a Message for jsHandler, which does
	 * the view work. A single argument travels in obj and several travel in a Bundle.
	 */
	public final class JsInterface {

		@JavascriptInterface
		public final void goBack(boolean isClose) {
			Message msg = new Message();
			msg.what = MSG_GO_BACK;
			// Autoboxed here; jsHandler casts obj back to Boolean and unboxes it.
			msg.obj = isClose;
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void copyText(String text) {
			Message msg = new Message();
			msg.what = MSG_COPY_TEXT;
			msg.obj = text;
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void shareDialog(String type, String shareInfo) {
			Message msg = new Message();
			msg.what = MSG_SHARE_DIALOG;
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("shareInfo", shareInfo);
			msg.setData(bundle);
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void share(String type, String shareInfo) {
			Message msg = new Message();
			msg.what = MSG_SHARE;
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("shareInfo", shareInfo);
			msg.setData(bundle);
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void goNativeActivity(String clsName, String paramsJson) {
			Message msg = new Message();
			msg.what = MSG_NATIVE_ACTIVITY;
			Bundle bundle = new Bundle();
			bundle.putString("clsName", clsName);
			bundle.putString("paramsJson", paramsJson);
			msg.setData(bundle);
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void refresh() {
			jsHandler.sendEmptyMessage(MSG_REFRESH);
		}

		@JavascriptInterface
		public final void img_to_big(String imgUrl) {
			Message msg = new Message();
			msg.what = MSG_BIG_IMAGE;
			msg.obj = imgUrl;
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void login() {
			jsHandler.sendEmptyMessage(MSG_LOGIN);
		}

		@JavascriptInterface
		public final void logout() {
			jsHandler.sendEmptyMessage(MSG_LOGOUT);
		}

		@JavascriptInterface
		public final void goTabPos(int pos, String VCName) {
			Message msg = new Message();
			msg.what = MSG_TAB_POS;
			Bundle bundle = new Bundle();
			bundle.putInt("pos", pos);
			// VCName is stored under the key "paramsJson", and jsHandler reads that same key back
			// as the class name, so the two must stay in step.
			bundle.putString("paramsJson", VCName);
			msg.setData(bundle);
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void openAppointedQQ(String content) {
			Message msg = new Message();
			msg.obj = content;
			msg.what = MSG_OPEN_QQ;
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void openAppointedQQGroup(String group_id) {
			Message msg = new Message();
			msg.obj = group_id;
			msg.what = MSG_OPEN_QQ_GROUP;
			jsHandler.sendMessage(msg);
		}

		/**
		 * @param orderId
		 *            订单id
		 * @param subject
		 *            主题
		 * @param body
		 *            描述
		 * @param price
		 *            价格
		 * @param callBack
		 *            回调
		 **/
		@JavascriptInterface
		public final void pay_alipay(String orderId, String subject,
				String body, String price, String callBack) {
			LogUtil.i("tradeNo = " + orderId + " subject = " + subject + " price = "
					+ price);
			// jsHandler hands this whole Bundle to Result.pay, so the key names tradeNo, subject,
			// body, price and callbackUrl are the contract with that call.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("tradeNo", orderId);
			bundle.putString("subject", subject);
			bundle.putString("body", body);
			bundle.putString("price", price);
			bundle.putString("callbackUrl", callBack);
			msg.setData(bundle);
			msg.what = MSG_ALIPAY;
			jsHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public final void pay_wechat(String orderId, String time) {
			LogUtil.i("tradeNo = " + orderId);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("tradeNo", orderId);
			bundle.putString("time", time);
			msg.setData(bundle);
			msg.what = MSG_WECHAT_PAY;
			jsHandler.sendMessage(msg);
		}

	}

	/**
	 * Forwards page start and finish to onPageStart and onPageDone, and routes each navigation
	 * through handleUrlScheme before any load.
	 */
	final class CustomWebViewClient extends WebViewClient {

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageDone();
		}

		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			// An empty or blank navigation is taken as a request to step back one page.
			if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
				getWebGoBack();
				return true;
			}
			if (handleUrlScheme(url)) {
				return true;
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// For http and https the base class returns false, which lets the WebView load the
				// URL itself.
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onPageStart(url);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// This is the older four-argument callback; it switches to the error layout and sets
			// loadError so later progress updates do not hide that layout.
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("onReceivedError：" + description);
			hideLoading();
			loadError = true;
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

	}

	/**
	 * Resets per-page state: shows the loading indicator, arms a 30-second timeout, starts the bar
	 * at 5% width and clears loadError and the share button.
	 */
	protected final void onPageStart(String url) {
		showLoading();
		LogUtil.i("onPageStarted isGoback=" + goingBack);
		// The title resets only for a new URL that was not reached by going back; getWebGoBack
		// sets the title from history instead.
		if ((currentUrl == null || !currentUrl.equals(url)) && !goingBack) {
			titleText.setText("加载中...");
		}
		currentUrl = url;
		LogUtil.i("onPageStarted url=" + url);
		// Message 0 fires after 30,000 ms unless onProgressChanged removes it once progress passes
		// 60; otherwise loadTimeoutHandler flags the page as failed.
		loadTimeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);
		ViewGroup.LayoutParams pLayoutParams = progressView
				.getLayoutParams();
		// For example, a 1080-pixel screen gives a starting bar of 54 pixels.
		pLayoutParams.width = (int) (screenWidth * 0.05f);
		progressView.setLayoutParams(pLayoutParams);
		progressView.setVisibility(View.VISIBLE);
		loadError = false;
		shareParams = null;
		titleRightIcon.setVisibility(View.GONE);
	}

	/**
	 * If a follow-up URL is waiting, it is loaded now and the content stays hidden; the content is
	 * shown only when a page finishes with nothing pending.
	 */
	protected final void onPageDone() {
		hideLoading();
		refreshLayout.refreshFinish(0);
		if (!TextUtils.isEmpty(pendingLoadUrl)) {
			webView.loadUrl(pendingLoadUrl);
			pendingLoadUrl = null;
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理scheme
	 */
	@SuppressWarnings("deprecation")
	private boolean handleUrlScheme(String url) {
		// Returns true when url was used up as a command and must not be loaded, and false to let
		// the caller load it. Command names are checked with startsWith against what follows the
		// prefix. A prefixed URL whose name matches no branch falls through to false. During
		// navigation shouldOverrideUrlLoading still swallows it, but in onCreate and onNewIntent
		// it is loaded as a page.
		LogUtil.e("url = " + url);
		if (url.startsWith(protocolPrefix)) {
			// For example, prefix + "share?{...}" becomes "share?{...}".
			url = url.substring(protocolPrefix.length());
			if (url.startsWith("wx_share")) {
				try {
					// The whole remainder is decoded first, so percent-encoded JSON after "?"
					// becomes parseable.
					url = URLDecoder.decode(url, "utf-8");
					LogUtil.i("url:" + url);
					// Keeps everything after the first "?"; with no "?" indexOf gives -1 and the
					// whole remainder is kept.
					wxShareParams = url.substring(url.indexOf("?") + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DialogUtil.showDialog(this, "",
						"下载商品图片到手机，去微信发朋友圈赚高额佣金", "下载", "取消",
						new OnClickDialogClickListener() {

							@Override
							public void onClick(int which) {
								// Only the first button (index 0, download) acts; the JSON is
								// parsed only now, when the user taps.
								if (which == 0) {
									if (TextUtils.isEmpty(wxShareParams)) {
										ToastUtil.showToastShort(APPWebActivity.this,
												"分享错误，请稍后重试");
										return;
									}
									try {
										// Expects an object holding an "imageurls" array of
										// strings; a missing array, or an element that is not a
										// String, ends in the error toast.
										JSONObject jObject = new JSONObject(
												wxShareParams);
										org.json.JSONArray jsonArray = jObject
												.optJSONArray("imageurls");
										String[] imgUrls = null;
										if (jsonArray != null) {
											imgUrls = new String[jsonArray.length()];
											for (int i = 0; i < jsonArray
													.length(); i++) {
												imgUrls[i] = (String) jsonArray
														.get(i);
											}
										} else {
											ToastUtil.showToastShort(
													APPWebActivity.this,
													"分享错误，请稍后重试");
											return;
										}
										// Downloads every listed image through ShareManager, using
										// the download share type.
										ShareManager
												.getInstance()
												.setShareType(
														APPWebActivity.this,
														ShareManager.SHARE_TYPE_DOWNLOAD)
												.downloadImages(
														APPWebActivity.this,
														imgUrls, null);
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtil.showToastShort(APPWebActivity.this,
												"分享错误，请稍后重试");
										return;
									}
								}
							}
						}, false, true);
				// Returns true at once, although any download happens later on the user's tap.
				return true;
			} else if (url.startsWith("show_share_btn")) {
				// The query is stored undecoded; the next onPageStart hides the icon and clears it
				// again.
				shareParams = url.substring(url.indexOf("?") + 1);
				titleRightIcon.setVisibility(View.VISIBLE);
				titleRightIcon.setImageResource(R.drawable.ic_index_video_share);
				return true;
			} else if (url.startsWith("share")) {
				try {
					url = URLDecoder.decode(url, "utf-8");
					LogUtil.i("url:" + url);
					String shareJson = url.substring(url.indexOf("?") + 1);
					JSONObject jsonObject = new JSONObject(shareJson);
					// Only a "code" of "success" leads to a share; anything else shows the failure
					// toast.
					String code = jsonObject.optString("code");
					if ("success".equals(code)) {
						String shareType = jsonObject.optString("share");
						String shareUrl = jsonObject.optString("link");
						String token = jsonObject.optString("token");

						callbackType = jsonObject.optString("callback_type");
						contentType = jsonObject.optString("content_type");

						LogUtil.i("callback_type = " + callbackType);
						LogUtil.i("content_type = " + contentType);

						String title = jsonObject.optString("title");
						String desc = jsonObject.optString("intro");
						String photo = jsonObject.optString("image");

						// optInt gives 0 when "account" is missing. A matching account's appid
						// replaces the static WeChatShareHelper.appId for later shares, and with
						// no match the previous value stays.
						int accountId = jsonObject.optInt("account");

						String wxAppid = "";
						List<AccountInfo> accounts = application.settings
								.getAccount();
						if (accounts != null) {
							for (int i = 0; i < accounts.size(); i++) {
								if (accountId == accounts.get(i).getId()) {
									wxAppid = accounts.get(i).getAppid();
									break;
								}
							}
						}

						LogUtil.i("appweb share appid = " + wxAppid);
						if (!TextUtils.isEmpty(wxAppid)) {
							WeChatShareHelper.appId = wxAppid;
						}

						// "imageurls" is optional here: a missing or bad array leaves urls null
						// and the share dialog still opens.
						List<String> urls = null;
						try {
							String imageUrlsJson = jsonObject
									.getString("imageurls");
							urls = JSONArray.parseArray(imageUrlsJson, String.class);
						} catch (Exception e) {
						}

						// The shared link is "link" followed directly by "token"; for example
						// "p?t=" and "abc" give "p?t=abc".
						ShareManager.getInstance()
								.setShareType(this, shareType)
								.showShareDialogSell(
										this,
										new StringBuilder(shareUrl).append(
												token).toString(), title, desc,
										photo, urls);
					} else {
						showIconToast("分享信息获取失败");
					}
				} catch (Exception e) {
					showIconToast("分享信息获取失败");
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("img_to_big")) {
				// The decoded query is the image URL shown full screen; this decode overload uses
				// the platform default charset.
				String params = url.substring(url.indexOf("?") + 1);
				params = URLDecoder.decode(params);
				new FrescoBigerDialog(this, params);
				return true;
			} else if (url.startsWith("clipboard")) {
				try {
					// The raw, still-encoded query is what lands on the clipboard.
					String params = url.substring(url.indexOf("?") + 1);
					CommonUtil.copyTOClipboard(this, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("specified_action")) {
				// Starts an activity of this package. With need_login, the first &-separated part
				// is the class name itself. Without it, the first part is "key=ClassName" and only
				// the text after "=" is used. Each later part is "name=value=Type".
				specifiedAction = url;
				if (url.contains("need_login")) { // 需要登录
					// If login is needed but the user is not logged in, nothing starts, yet the
					// command still counts as handled.
					if (application.isLogin) {
						// 需要登录并且已经登录，才进行跳转
						try {
							String params = url.substring(url.indexOf("?") + 1);
							String[] paramsArr = params.split("&");
							Intent intent = new Intent();
							intent.setClassName(getPackageName(),
									paramsArr[0]);
							if (paramsArr.length > 1) {
								for (int i = 1; i < paramsArr.length; i++) {
									String[] paramsArr2 = paramsArr[i]
											.split("=");
									// For example, "count=5=Int" adds the int extra count=5; a
									// Type other than String, Bool, Int, Long, Float or Double
									// adds nothing.
									if ("String".equals(paramsArr2[2])) {
										intent.putExtra(paramsArr2[0],
												paramsArr2[1]);
									} else if ("Bool".equals(paramsArr2[2])) {
										intent.putExtra(
												paramsArr2[0],
												Boolean.parseBoolean(paramsArr2[1]));
									} else if ("Int".equals(paramsArr2[2])) {
										intent.putExtra(paramsArr2[0],
												Integer.parseInt(paramsArr2[1]));
									} else if ("Long".equals(paramsArr2[2])) {
										intent.putExtra(paramsArr2[0],
												Long.parseLong(paramsArr2[1]));
									} else if ("Float".equals(paramsArr2[2])) {
										intent.putExtra(paramsArr2[0],
												Float.parseFloat(paramsArr2[1]));
									} else if ("Double".equals(paramsArr2[2])) {
										intent.putExtra(paramsArr2[0],
												Double.parseDouble(paramsArr2[1]));
									}
								}
							}
							startActivity(intent);
							AnimUtil.pushLeftInAndOut(this);
						} catch (Exception e) {
							// Any parse error or missing activity class ends here with a toast
							// instead of an exception.
							ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
						}
					}
				} else {
					try {
						String params = url.substring(url.indexOf("?") + 1);
						String[] paramsArr = params.split("&");
						Intent intent = new Intent();
						String[] paramsArr2 = paramsArr[0].split("=");
						intent.setClassName(getPackageName(), paramsArr2[1]);
						if (paramsArr.length > 1) {
							for (int i = 1; i < paramsArr.length; i++) {
								paramsArr2 = paramsArr[i].split("=");
								if ("String".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											paramsArr2[1]);
								} else if ("Bool".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											Boolean.parseBoolean(paramsArr2[1]));
								} else if ("Int".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											Integer.parseInt(paramsArr2[1]));
								} else if ("Long".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											Long.parseLong(paramsArr2[1]));
								} else if ("Float".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											Float.parseFloat(paramsArr2[1]));
								} else if ("Double".equals(paramsArr2[2])) {
									intent.putExtra(paramsArr2[0],
											Double.parseDouble(paramsArr2[1]));
								}
							}
						}
						startActivity(intent);
						AnimUtil.pushLeftInAndOut(this);
					} catch (Exception e) {
						ToastUtil.showToastLong(this, "暂无响应");
					}
				}
				return true;
			} else if (url.contains("back_1")) {
				exitActivity();
				return true;
			} else if (url.contains("back_all")) {
				finish();
				return true;
			}
		} else if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (url.startsWith("sms:")) {
			try {
				// Everything after "sms:" is taken as the recipient and rewritten for
				// ACTION_SENDTO; for example "sms:123" becomes "smsto:123".
				int phoneNumberEnd = url.indexOf("sms:") + "sms:".length();
				Uri smsToUri = Uri.parse("smsto:"
						+ url.substring(phoneNumberEnd));
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(sendIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 弹出分享对话框
	 */
	private void openShareDialog(String shareType, String shareInfo) {
		// Reached through jsHandler from jkyjs.shareDialog. It reads the same fields as the share
		// command, but takes images from "images_url" and uses the link without a token; malformed
		// JSON shows the failure toast.
		try {
			LogUtil.i("shareDialog shareType:" + shareType);
			LogUtil.i("shareDialog shareInfo:" + shareInfo);
			JSONObject jsonObject = new JSONObject(shareInfo);
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("intro");
			String shareUrl = jsonObject.optString("link");
			String photo = jsonObject.optString("image");
			List<String> urls = null;
			try {
				urls = JSONArray.parseArray(jsonObject.getString("images_url"), String.class);
			} catch (Exception e) {
			}
			ShareManager.getInstance().setShareType(this, shareType)
					.showShareDialogSell(this, shareUrl, title, desc, photo, urls);
		} catch (Exception e) {
			showIconToast("分享信息获取失败");
			e.printStackTrace();
		}
	}

	/**
	 * 直接分享到微信好友、朋友圈或多图分享
	 */
	private void shareTo(String shareType, String shareInfo) {
		// "wechat" passes scene 0 and "wechat_friend" passes scene 1 to WeChatShareHelper, while
		// "wechat_system" shares several images; any other type does nothing. Here a missing
		// "images_url" throws and shows the failure toast.
		try {
			LogUtil.i("shareType:" + shareType);
			LogUtil.i("shareInfo:" + shareInfo);
			JSONObject jsonObject = new JSONObject(shareInfo);
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("intro");
			String shareUrl = jsonObject.optString("link");
			if ("wechat".equals(shareType)) {
				String photo = jsonObject.optString("image");
				new WeChatShareHelper(this).wechatShare(0, shareUrl, title, desc, photo);
			} else if ("wechat_friend".equals(shareType)) {
				String photo = jsonObject.optString("image");
				new WeChatShareHelper(this).wechatShare(1, shareUrl, title, desc, photo);
			} else if ("wechat_system".equals(shareType)) {
				List<String> urls = JSONArray.parseArray(jsonObject.getString("images_url"), String.class);
				ShareManager.getInstance().duotuWechatShare(this, urls,
						"下载商品图片到手机，去微信发朋友圈赚高额佣金", title + "\n" + desc);
			}
		} catch (Exception e) {
			showIconToast("分享信息获取失败");
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void syncCookies() {
		// Writes cookies for the one hard-coded domain; onCreate calls it before the clients are
		// set and before the first loadUrl, so the first request already carries them.
		try {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// setAcceptThirdPartyCookies exists only from API 21 (Lollipop).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}
			ArrayList<String> domains = new ArrayList<String>();
			domains.add(".shop.example");

			int versionCode = AppUtil.getCurrentVersionCode(this);
			for (String domain : domains) {
				// uid, openid and wechat_id are written only when logged in, each with its own
				// setCookie call, since one call sets one cookie. Under the cookie standard
				// Max-Age overrides expires, so each lasts an hour.
				if (application.isLogin) {
					String cookie = "uid=" + application.userInfo.getCookies().getUid() + "; " + //
							"expires=Sun, 17-Apr-2099 10:45:35 GMT" + "; " + //
							"Max-Age=3600" + "; " + //
							"path=" + "/" + "; " + //
							"domain=" + domain;

					cookieManager.setCookie(domain, cookie);

					String openidCookie = "openid=" + application.userInfo.getCookies().getOpenid() + "; " + //
							"expires=Sun, 17-Apr-2099 10:45:35 GMT" + "; " + //
							"Max-Age=3600" + "; " + //
							"path=" + "/" + "; " + //
							"domain=" + domain;

					cookieManager.setCookie(domain, openidCookie);

					String wechatOpenidCookie = "wechat_id=" + application.userInfo.getCookies().getWechat_id() + "; " + //
							"expires=Sun, 17-Apr-2099 10:45:35 GMT" + "; " + //
							"Max-Age=3600" + "; " + //
							"path=" + "/" + "; " + //
							"domain=" + domain;
					cookieManager.setCookie(domain, wechatOpenidCookie);
				}
				// app_version is written whether or not the user is logged in.
				cookieManager.setCookie(domain, "app_version=" + versionCode);
			}

			// Pushes the pending cookie changes to storage through the older sync manager.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除Cookie
	 */
	final void clearCookies() {
		// Called from onDestroy; CookieManager is shared by the whole app, so this removes every
		// WebView cookie, not only the ones syncCookies set.
		try {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网页回退
	 * */
	public boolean getWebGoBack() {
		// Returns true after a step back, and false when there is no history so callers can close
		// the activity instead. It hides the error layout so the earlier page shows, and sets
		// goingBack so onPageStart keeps the history title.
		if (webView != null && webView.canGoBack()) {
			goingBack = true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.goBack();
			WebBackForwardList history = webView.copyBackForwardList();
			String originalUrl = history.getCurrentItem().getOriginalUrl();
			// If the history entry is the fixed landing page used for pending loads, it steps back
			// once more and then falls through to return false, so callers such as exitActivity
			// also close.
			if (originalUrl.contains("www.baidu.com")) {
				webView.goBack();
			} else {
				String title = history.getCurrentItem().getTitle();
				LogUtil.e("title11=" + title);
				titleText.setText(title);
				webView.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return false;
	}

	/**
	 * Jumps straight to the first history entry. The step count is 1 minus the history size; with
	 * 4 entries that is -3. The title comes from entry 0.
	 */
	public boolean getWebGoBackIndex() {
		if (webView != null && webView.canGoBack()) {
			goingBack = true;
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			WebBackForwardList history = webView.copyBackForwardList();
			int stepCount = -history.getSize() + 1;
			webView.goBackOrForward(stepCount);
			String title = history.getItemAtIndex(0).getTitle();
			LogUtil.e("title11=" + title);
			titleText.setText(title);
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("fragment.....");
		if (resultCode != RESULT_OK) {
			if (requestCode == PhotoPicker.REQUEST_CAMERA
					|| requestCode == PhotoPicker.REQUEST_ALBUM) {
				// API 21+ uses the Uri[] callback stored by onShowFileChooser and older versions
				// the single-Uri one; answering the wrong one would leave the stored callback
				// unanswered.
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
			return;
		}
		switch (requestCode) {
		case PhotoPicker.REQUEST_CAMERA:
			// The camera writes to the path held by PhotoPicker; data may be null here, and
			// loadPickedImage handles that.
			if (!TextUtils.isEmpty(PhotoPicker.getInstance().getCameraPath())) {
				loadPickedImage(data, PhotoPicker.getInstance().getCameraPath());
			} else if (Build.VERSION.SDK_INT >= 21) {
				chromeClient.setOnReceiveValue5(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
			break;
		case PhotoPicker.REQUEST_ALBUM:
			// The album returns its paths under "select_result"; only the first is used.
			List<String> list = data
					.getStringArrayListExtra("select_result");
			if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
				LogUtil.i("picture = " + list.get(0));
				loadPickedImage(data, list.get(0));
			} else {
				showShortToast("图片选择失败，请重新选择");
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
			break;
		}
	}

	/**
	 * Set by the wx_share command and read later, when the user taps download in that command's
	 * dialog.
	 */
	String wxShareParams = null;

	private void loadPickedImage(Intent data, String imgPath) {
		// Scales the image with bounds 800 and 800 and saves it under one fixed file name in
		// cacheDir, so each upload replaces the last one. It then hands that file's Uri to the
		// page.
		try {
			if (!TextUtils.isEmpty(imgPath)) {
				Bitmap bmp = BitmapUtil.getSizedBitmap(800, 800, imgPath);
				SDCardUtil.saveBmpToSDCard(bmp, 100, cacheDir, "upload_image_cache_small.jpg");
				// The bitmap is no longer needed once it is saved; the page gets the file Uri, not
				// the bitmap.
				bmp.recycle();
				Uri imageUri = Uri.fromFile(new File(cacheDir, "upload_image_cache_small.jpg"));
				// Camera results can arrive without an Intent, so one is created to carry the Uri
				// for FileChooserParams.parseResult.
				if (data == null) {
					data = new Intent();
				}
				data.setData(imageUri);
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(data);
				} else {
					chromeClient.setOnReceiveValue(imageUri);
				}
			} else {
				ToastUtil.showToastShort(this, "图片加载失败，请重试");
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
		} catch (Exception e) {
			// Any failure still answers the callback with null so the page is not left waiting.
			ToastUtil.showToastShort(this, "图片加载失败，请重试");
			if (Build.VERSION.SDK_INT >= 21) {
				chromeClient.setOnReceiveValue5(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
	}

	@Override
	protected final void initData() {
		link = getIntent().getStringExtra("link");
		// Both values are read once; onNewIntent replaces link.
		screenWidth = ScreenInfo.getInstance(this).screenWidth;
	}

	@Override
	protected final void hideKeyboardIfOutside(MotionEvent ev) {
		super.hideKeyboardIfOutside(ev);
		// Every call clears goingBack, so after the user touches the screen the next page start
		// resets the title again.
		goingBack = false;
	}

	@Override
	protected final void initViews() {
		titleLeftIcon.setImageResource(R.drawable.ic_title_back);
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.GONE);
		titleText.setText("加载中...");
	}

	@Override
	protected final void handleClick(int viewId) {
		switch (viewId) {
		case R.id.title_iv_left:
			// The left title icon acts as back: it leaves a full-screen view first, then web
			// history, then the activity.
			exitActivity();
			break;
		case R.id.act_webview_error_btn:
			webView.reload();
			break;
		case R.id.page_tv_hint:
			// Steps back in web history, or closes the activity when there is none.
			if (!getWebGoBack()) {
				super.exitActivity();
			}
			break;
		}
	}

	@Override
	protected final void showData(String message, int requestTag) {
		super.showData(message, requestTag);
		// Tag 2 clears pendingValue, so the next payment result sends an empty value to the page.
		if (requestTag == 2) {
			pendingValue = null;
			try {
				JSONObject jsonObject = new JSONObject(message);
				String status = jsonObject.optString("ret");
				CommonUtil.string2float(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void exitActivity() {
		boolean handled = false;
		// Order matters: a full-screen custom view is closed first, then web history is tried, and
		// only then does the activity close.
		if (chromeClient.customView != null) {
			chromeClient.onHideCustomView();
			handled = true;
		}
		if (!handled && !getWebGoBack()) {
			super.exitActivity();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler jsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_QQ_GROUP:
				String group_id = (String) msg.obj;
				int ret = CommonUtil.joinGroup(APPWebActivity.this, group_id);
				// A return of 0 from joinGroup shows a confirmation toast; other values show
				// nothing.
				if (ret == 0) {
					ToastUtil.showToastShort(APPWebActivity.this, "您已加入该群");
				}
				break;
			case MSG_OPEN_QQ:
				String qq = (String) msg.obj;
				CommonUtil.openQQ(APPWebActivity.this, qq, true);
				break;
			case MSG_TAB_POS:
				Bundle tabBundle = msg.getData();
				int pos = tabBundle.getInt("pos");
				String className = tabBundle.getString("paramsJson");
				Intent intent = new Intent(APPWebActivity.this, MainActivity.class);
				intent.putExtra("tabPosition", pos);
				intent.putExtra("VCName", className);
				// Tabs 0 and 3 clear every activity before MainActivity starts; other tabs finish
				// only this one.
				if (pos == 0 || pos == 3) {
					finishAllActivity();
					startActivity(intent);
					finish();
				} else {
					finish();
					startActivity(intent);
				}
				AnimUtil.pushLeftInAndOut(APPWebActivity.this);
				break;
			case MSG_LOGOUT:
				// After logging out it drops the back history and reloads the starting link with
				// goingBack cleared.
				logoutAccount(APPWebActivity.this);
				currentUrl = link;
				goingBack = false;
				errorLayout.setVisibility(View.GONE);
				webView.clearHistory();
				webView.loadUrl(currentUrl);
				break;
			case MSG_LOGIN:
				// Opens the phone login screen with an empty "token" extra, and only when not
				// already logged in.
				if (!application.isLogin) {
					Intent loginIntent = new Intent(APPWebActivity.this, PhoneLoginActivity.class);
					loginIntent.putExtra("token","");
					startActivity(loginIntent);
					AnimUtil.pushLeftInAndOut(APPWebActivity.this);
				}
				break;
			case MSG_BIG_IMAGE:
				String params = (String) msg.obj;
				new FrescoBigerDialog(APPWebActivity.this, URLDecoder
						.decode(params));
				break;
			case MSG_REFRESH:
				refreshLayout.autoRefresh();
				break;
			case MSG_NATIVE_ACTIVITY:
				// Acts only while the current page has the same host as the starting link.
				// String.valueOf turns a null getUrl into "null", so Uri.parse never gets null.
				if (!TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
					break; // a page followed to another site
				}
				Bundle nativeBundle = msg.getData();
				String nativeClassName = nativeBundle.getString("clsName");
				String paramsJson = nativeBundle.getString("paramsJson");
				Intent nativeIntent = new Intent();
				nativeIntent.setClassName(getPackageName(), nativeClassName);
				try {
					JSONObject jObject = new JSONObject(paramsJson);
					// Boolean values become boolean extras and Integer values int extras; anything
					// else, such as longs, doubles or nested objects, is stored as its string
					// form. For example {"id":5,"vip":true} gives an int and a boolean extra.
					Iterator<String> keyIterator = jObject.keys();
					while (keyIterator.hasNext()) {
						String key = keyIterator.next();
						Object value = jObject.get(key);
						if (value instanceof Boolean) {
							nativeIntent.putExtra(
									key,
									jObject.optBoolean(key,
											false));
						} else if (value instanceof Integer) {
							nativeIntent.putExtra(
									key,
									jObject.optInt(key, -1));
						} else {
							nativeIntent.putExtra(
									key,
									jObject.optString(key, ""));
						}
					}
					startActivity(nativeIntent);
					AnimUtil.pushLeftInAndOut(APPWebActivity.this);
				} catch (Exception e) {
					ToastUtil.showToastLong(APPWebActivity.this, "暂无响应，请稍后重试");
				}
				break;
			case MSG_SHARE_DIALOG:
				openShareDialog(msg.getData().getString("type"), msg.getData().getString("shareInfo"));
				break;
			case MSG_SHARE:
				shareTo(msg.getData().getString("type"), msg.getData().getString("shareInfo"));
				break;
			case MSG_GO_BACK:
				Boolean isClose = (Boolean) msg.obj;
				// With no history to go back through, isClose true closes the activity and false
				// leaves the page as it is.
				if (!getWebGoBack()) {
					if (isClose) {
						exitActivity();
					}
				}
				break;
			case MSG_COPY_TEXT:
				String text = (String) msg.obj;
				CommonUtil.copyTOClipboard(APPWebActivity.this, text);
				showShortToast("已复制");
				if (Build.VERSION.SDK_INT >= 21) {
					// Runs jkyjs.copyCallback in the page, passing the document title.
					webView.loadUrl("javascript:jkyjs.copyCallback(document.title.toString());");
				} else {
					webView.loadUrl("javascript:jkyjs.copyCallback(document.title.toString());");
				}
				break;
			case MSG_ALIPAY:
			case MSG_WECHAT_PAY:
				// Both payment codes pass the raw Bundle to Result.pay; the outcome comes back
				// through messageHandler.
				Result.pay(APPWebActivity.this, msg.getData(), messageHandler);
				break;
			}
			return;
		}

	};

	@SuppressLint("NewApi")
	public final class CustomChromeClient extends WebChromeClient {
		/**
		 * Non-null while a full-screen view has taken webView's place in its parent.
		 */
		public View customView = null;
		private CustomViewCallback customViewCallback = null;

		private ValueCallback<Uri[]> uploadMessages;// >=android 5.0
		private ValueCallback<Uri> uploadMessage;// <android 5.0

		public final ValueCallback<Uri> getUploadMessage() {
			return uploadMessage;
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			DialogUtil.showDialog(APPWebActivity.this, "温馨提示", origin + " 请求获取您的位置信息", "允许", "拒绝",
					new OnClickDialogClickListener() {
						@Override
						public void onClick(int which) {
							// Button 0 grants location access and any other button refuses; the
							// final false means the choice is not remembered, so the next request
							// asks again.
							callback.invoke(origin, which == 0, false);
						}
					}, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public final void onHideCustomView() {
			super.onHideCustomView();
			LogUtil.d("WidgetChromeClient",
					"sam debug in hideCustom Ex: "
							+ Thread.currentThread().getId());
			// Puts webView back into the parent that held the custom view and tells WebView the
			// view is gone; on any error it clears the state and steps back instead.
			if (customView == null) {
				return;
			}
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			try {
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			} catch (Exception e) {
				customView = null;
				webView.goBack();
			}
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			LogUtil.i("message = " + message);
			try {
				// The message is expected to be URL-encoded JSON with "msg" and "btn"; anything
				// else falls back to the default alert. Only the OK button answers the result.
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jsonObject = new JSONObject(message);
				String msg = jsonObject.optString("msg");
				String btnOk = jsonObject.optString("btn");
				DialogUtil.showDialog(APPWebActivity.this,
						null, msg, btnOk, null,
						new OnClickDialogClickListener() {

							@Override
							public void onClick(int which) {
								if (which == 0) {
									result.confirm();
								}
							}
						}, false);
				return true;
			} catch (Exception e) {
				return super.onJsAlert(view, url, message, result);
			}
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {
			try {
				// Expects URL-encoded JSON with "msg", "btn_ok" and "btn_cancel". Button 0
				// confirms, button 1 cancels and dismissing the dialog cancels, so every path
				// answers result and the page's confirm() returns.
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jsonObject = new JSONObject(message);
				String msg = jsonObject.optString("msg");
				String btnOk = jsonObject.optString("btn_ok");
				String btnCancel = jsonObject.optString("btn_cancel");
				DialogUtil.showDialog(APPWebActivity.this,
						null, msg, btnOk, btnCancel,
						new OnClickDialogClickListener() {

							@Override
							public void onClick(int which) {
								if (which == 0) {
									result.confirm();
								} else if (which == 1) {
									result.cancel();
								}
							}
						}, true, false, false, false, new OnDialogCancelListener() {

							@Override
							public void onCancel() {
								result.cancel();
							}
						});
				return true;
			} catch (Exception e) {
				return super.onJsConfirm(view, url, message, result);
			}
		}

		/**
		 * 处理prompt弹出框，html 弹框的一种方式
		 */
		@Override
		public final boolean onJsPrompt(WebView view, String url,
				String message, String defaultValue, final JsPromptResult result) {
			// Shows the plain message with a single-line field filled in with defaultValue. OK
			// returns the typed text; the neutral button and dismissing the dialog cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			builder.setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm(et.getText().toString());
						}

					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.i("url = " + view.getUrl());
			LogUtil.i("newProgress = " + newProgress);
			ViewGroup.LayoutParams pLayoutParams = progressView
					.getLayoutParams();
			// Width is progress/100 times the screen width; for example 45 on a 1080-pixel screen
			// gives 486 pixels.
			pLayoutParams.width = (int) ((newProgress / 100f) * screenWidth);
			progressView.setLayoutParams(pLayoutParams);
			if (newProgress >= 100) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
			// Past 60% with no error, the page counts as loaded: the error layout hides and the
			// 30-second timeout is cancelled.
			if (newProgress > 60 && !loadError) {
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				loadTimeoutHandler.removeMessages(0);
			}
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Titles containing the fixed marker text, which marks the landing page, show the
			// loading text while the real URL is pending.
			if (title.contains("百度一下")) {
				titleText.setText("加载中...");
			} else {
				titleText.setText(title);
			}
		}

		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// If a custom view callback is already held, this request only dismisses it and shows
			// nothing. Otherwise webView is swapped out of its parent for the new view.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				LogUtil.d("WidgetChromeClient",
						"sam debug in showCustomView Ex: "
								+ Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webView.getParent();
				LogUtil.d("WidgetChromeClient",
						"sam debug Ex: " + parent.getClass().getName());
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}


		@Override
		// >=android 5.0
		public final boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			 LogUtil.i("openFileChooser 5.0++");
				String[]  types = fileChooserParams.getAcceptTypes();
				String type = "image/*";
				
				if (types != null) {
					type = types[0];
				}
			 LogUtil.i("openFileChooser 5.0++execute"+type);
			 // Stored before the dialog opens so the later picker result can answer it.
			 uploadMessages = filePathCallback;
					if ("image/*".equals(type)) {
						photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
						photoDialog.show();
					} else {
						showShortToast("不支持的文件类型");
						filePathCallback.onReceiveValue(null);
					}
			return true;
		}


		/**
		 * The overloads below serve older WebView versions; this single-argument one opens the
		 * picker without checking the type.
		 */
		public final void openFileChooser(ValueCallback<Uri> valueCallback) {
			uploadMessage = valueCallback;
			LogUtil.i("openFileChooser <3.0");
			LogUtil.i("openFileChooser <3.0  execute");
			photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this,
					photoPickListener);
			photoDialog.show();
		}

		public final void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType) {
			 LogUtil.i("openFileChooser 3.0--4.0");
			 LogUtil.i("openFileChooser 3.0--4.0 execute");
			 uploadMessage = valueCallback;
					if ("image/*".equals(acceptType)) {
						photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
						photoDialog.show();
					} else {
						showShortToast("不支持的文件类型");
						valueCallback.onReceiveValue(null);
					}
		}

		@Override
		public final void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType, String capture) {
			LogUtil.i("openFileChooser 4.0++"+acceptType);
			 LogUtil.i("openFileChooser 4.0++execute"+acceptType);
				uploadMessage = valueCallback;
				if ("image/*".equals(acceptType)) {
					photoDialog = PhotoDialogUtil.makeDialogForGetPic(APPWebActivity.this, photoPickListener);
					photoDialog.show();
				} else {
					showShortToast("不支持的文件类型");
					valueCallback.onReceiveValue(null);
				}
		}


		
		/**
		 * Both branches pass uri straight through; uploadMessage must already be set by one of the
		 * openFileChooser overloads.
		 */
		public final void setOnReceiveValue(Uri uri) {
			if (uri != null) {
				uploadMessage.onReceiveValue(uri);
			} else {
				uploadMessage.onReceiveValue(null);
			}
		}
		
		public final void setOnReceiveValue5(Intent data){
			if (data != null) {
				// parseResult turns the Intent's data Uri into the Uri[] the callback expects;
				// null tells the page the choice was cancelled.
				uploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, data));
			} else {
				uploadMessages.onReceiveValue(null);
			}
        }
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (webView != null) {

				int resultCode = msg.what;
				if (resultCode == Result.RESULT_OK) {
					showShortToast("充值成功！");
				} else if (resultCode == Result.RESULT_CANCEL) {
					showShortToast("已取消充值");
				} else if (msg.what == Result.RESULT_FAILURE) {
					showShortToast("充值失败！失败原因：" + msg.obj);
				} else {
					return;
				}
				// 通知网页返回支付页
				if (!TextUtils.isEmpty(pendingValue)) {
					webView.loadUrl("javascript:cmjs.backPayPage('" + pendingValue + "');");
				} else {
					webView.loadUrl("javascript:cmjs.backPayPage('');");
				}
			}
		}

	};

	/**
	 * Runs 30 seconds after a page start unless progress passed 60 first. It flags loadError;
	 * below 20% progress it only stops loading, otherwise it shows the error layout.
	 */
	Handler loadTimeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadStopped) {
				return;
			}
			loadError = true;
			if (webView.getProgress() < 20) {
				webView.stopLoading();
				return;
			}
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

	};

	public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (webView.getProgress() < 20) {
					webView.stopLoading();
					return;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: cookies are written and the JS interface is added before the first
		// loadUrl, so the first request carries cookies and the page can call jkyjs at once.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_webview_layout);
		if (Build.VERSION.SDK_INT >= 11) {
			// permitAll turns off StrictMode checks for this thread, so disk and network calls on
			// the main thread are not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().setFlags(0x1000000, 0x1000000);
		}

		// Share results arrive as this custom broadcast and are handled by shareSuccessReceiver;
		// both receivers are unregistered in onDestroy.
		registerReceiver(shareSuccessReceiver, new IntentFilter(
				"action_share_success_for_charmmite"));
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		contentLayout = (RelativeLayout) findViewById(R.id.act_webView_content);
		webView = (PullableWebView) findViewById(R.id.activity_main_webview);

		progressView = findViewById(R.id.activity_main_webview_tv_progress);

		errorLayout = (LinearLayout) findViewById(R.id.act_webview_error);
		bindClick(R.id.act_webview_error_btn);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.act_webview_refresh_view);
		webView.setLoad(false);
		webView.setRefresh(false);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮

		webSettings.setDatabaseEnabled(true);

		String appCacheDir = getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(appCacheDir);
		webSettings.setDomStorageEnabled(true);

		String originalAgent = webSettings.getUserAgentString();
		// Appends a fixed marker to the default user agent, so every request from this WebView
		// carries it.
		String customAgent = originalAgent + " mlxc safari webkit;";
		webSettings.setUserAgentString(customAgent);

		syncCookies();

		webViewClient = new CustomWebViewClient();
		webView.setWebViewClient(webViewClient);
		chromeClient = new CustomChromeClient();
		webView.setWebChromeClient(chromeClient);

		webView.setDownloadListener(new WebDownloadListener(this));

		// The name "jkyjs" is the page-side object name, and the copy callback in jsHandler uses
		// it too.
		webView.addJavascriptInterface(new JsInterface(), "jkyjs");

		// If the starting link is itself a command, it is run and the activity closes without
		// loading a page.
		if (handleUrlScheme(link)) {
			finish();
			return;
		}

		// Links holding the marker text load a fixed landing page first and keep the real link in
		// pendingLoadUrl. Content stays hidden until onPageDone loads that link and the page
		// finishes.
		if (link.contains("p.qiao.baidu")) {
			pendingLoadUrl = link;
			webView.loadUrl("https://www.baidu.com/");
			contentLayout.setVisibility(View.GONE);
		} else {
			webView.loadUrl(link);
		}

		// 检查网络，如果没有网络
		if (!NetworkUtil.getInstacne(APPWebActivity.this).isAvailable()) {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
	private final BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A report is sent only when the last share command had callback_type "give_coins" and
			// a non-empty content_type; both keep their values until the next share command.
			if (!TextUtils.isEmpty(callbackType)) {
				if ("give_coins".equals(callbackType) && !TextUtils.isEmpty(contentType)) {
					shareReport(contentType);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every cookie in the app's WebView store when this screen is destroyed.
		clearCookies();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; any such failure is ignored.
			unregisterReceiver(shareSuccessReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the start-up load for the new link; initViews resets the title and hides the
		// right-hand title controls first.
		link = intent.getStringExtra("link");
		initViews();
		if (handleUrlScheme(link)) {
			finish();
			return;
		}
		if (link.contains("p.qiao.baidu")) {
			pendingLoadUrl = link;
			webView.loadUrl("https://www.baidu.com/");
			contentLayout.setVisibility(View.GONE);
		} else {
			webView.loadUrl(link);
		}
		// 检查网络，如果没有网络
		if (!NetworkUtil.getInstacne(APPWebActivity.this).isAvailable()) {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The WebView's public onPause is looked up by reflection, so a missing method or a
			// failing call is only logged.
			Method pauseMethod = webView.getClass().getMethod("onPause");
			pauseMethod.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Same reflective lookup as onPause, this time for onResume.
			Method resumeMethod = webView.getClass().getMethod("onResume");
			resumeMethod.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener photoPickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			photoDialog.cancel();
			switch (id) {
			case R.id.btn_camera:
				PhotoPicker.getInstance().goCamera(APPWebActivity.this);
				break;
			case R.id.btn_album:
				PhotoPicker.getInstance().goAlbum(APPWebActivity.this,
						PhotoSelectConfig.FUNCTION_SELECT_SINGLEPIC, null);
				break;
			default:
				if (Build.VERSION.SDK_INT >= 21) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
				break;
			}
		}
	};
}
