/*
 * Carries out the web page's bridge requests once they reach the main thread as Messages.
 * handleMessage switches on msg.what and reads the payload either from msg.obj as a String or from
 * the message's Bundle. Most cases start a screen, copy text or call back into WebFragment through
 * its url, webView, refreshLayout, uiHandler and share methods, so the fragment must be attached
 * when a message arrives. The share cases save callbackType and contentType before handing off,
 * and those values stay until the next share.
 */
package com.ixvivel.charmmite.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alipay.android.appDemo4.Result;
import com.ixvivel.charmmite.BaseActivity;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.MainActivity;
import com.ixvivel.charmmite.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.CommonUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.views.frescophotoview.FrescoBigerDialog;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Iterator;

/**
 * The web tab's bridge calls (jkyjs), on the main thread: the same cases as APPWebActivity's
 * jsHandler, with WebFragment's message numbers. It also keeps the callback_type and
 * content_type of the last share, which ShareSuccessReceiver reports.
 */
final class JsMessageHandler extends Handler {
    private static final int MSG_GO_BACK = 1;
    private static final int MSG_COPY_TEXT = 2;
    private static final int MSG_SHARE_DIALOG = 3;
    private static final int MSG_SHARE = 4;
    private static final int MSG_NATIVE_ACTIVITY = 5;
    private static final int MSG_BIG_IMAGE = 6;
    private static final int MSG_LOGIN = 7;
    private static final int MSG_LOGOUT = 8;
    private static final int MSG_TAB_POS = 9;
    private static final int MSG_OPEN_QQ = 10;
    private static final int MSG_OPEN_QQ_GROUP = 11;
    private static final int MSG_REFRESH = 12;
    private static final int MSG_ALIPAY = 20;
    private static final int MSG_WECHAT_PAY = 21;

    private final WebFragment fragment;
    /**
     * Visible to the package and overwritten by every share or share-panel message; both stay null
     * until the first one.
     */
    String callbackType;
    String contentType;

    JsMessageHandler(WebFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The one-argument URLDecoder.decode used in the big-image case is deprecated, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
        FragmentActivity activity = fragment.getActivity();
        MLXCApplication application = fragment.application;
        switch (msg.what) {
            case MSG_OPEN_QQ_GROUP:
                // The group key arrives as msg.obj; only a result of 0 from joinGroup shows the
                // toast.
                if (CommonUtil.joinGroup(activity, (String) msg.obj) == 0) {
                    ToastUtil.showToastShort(activity, "您已加入该群");
                }
                break;
            case MSG_OPEN_QQ:
                CommonUtil.openQQ(activity, (String) msg.obj, true);
                break;
            case MSG_TAB_POS:
                // The target tab and the extra sent as VCName come from the Bundle; the current
                // activity finishes before MainActivity starts.
                Intent tabIntent = new Intent(activity, MainActivity.class);
                tabIntent.putExtra("tabPosition", msg.getData().getInt("pos"));
                tabIntent.putExtra("VCName", msg.getData().getString("paramsJson"));
                activity.finish();
                activity.startActivity(tabIntent);
                AnimUtil.pushLeftInAndOut(activity);
                break;
            case MSG_LOGOUT:
                // the saved login goes, MainActivity leaves for the login screen
                BaseActivity.logoutAccount(activity);
                break;
            case MSG_LOGIN:
                if (!application.isLogin) {
                    Intent loginIntent = new Intent(activity, PhoneLoginActivity.class);
                    loginIntent.putExtra("token", "");
                    activity.startActivity(loginIntent);
                    AnimUtil.pushLeftInAndOut(activity);
                }
                break;
            case MSG_BIG_IMAGE:
                new FrescoBigerDialog(activity, URLDecoder.decode((String) msg.obj));
                break;
            case MSG_REFRESH:
                fragment.refreshLayout.autoRefresh();
                break;
            case MSG_NATIVE_ACTIVITY:
                // Compares the host of the fragment's starting url with the host the web view
                // shows now; String.valueOf turns a null current url into text, so Uri.parse never
                // gets null.
                if (!TextUtils.equals(Uri.parse(fragment.url).getHost(), Uri.parse(String.valueOf(fragment.webView.getUrl())).getHost())) {
                    break; // a page followed to another site
                }
                Intent intent = new Intent();
                // The component is this app's own package with the class name from the message.
                intent.setClassName(activity.getPackageName(), msg.getData().getString("clsName"));
                try {
                    JSONObject params = new JSONObject(msg.getData().getString("paramsJson"));
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = params.get(key);
                        // The JSON value's type picks the extra's type: Boolean gives a boolean,
                        // Integer an int, and anything else, such as a Long, a Double or a nested
                        // object, a string through optString. For {"id":5,"vip":true,"n":1.5} that
                        // gives int id 5, boolean vip true and string n "1.5".
                        if (value instanceof Boolean) {
                            intent.putExtra(key, params.optBoolean(key, false));
                        } else if (value instanceof Integer) {
                            intent.putExtra(key, params.optInt(key, -1));
                        } else {
                            intent.putExtra(key, params.optString(key, ""));
                        }
                    }
                    activity.startActivity(intent);
                    AnimUtil.pushLeftInAndOut(activity);
                } catch (Exception e) {
                    ToastUtil.showToastLong(activity, "暂无响应，请稍后重试");
                }
                break;
            case MSG_SHARE_DIALOG:
                keepShareCallback(msg.getData());
                fragment.showShareDialog(msg.getData().getString("type"), msg.getData().getString("shareInfo"));
                break;
            case MSG_SHARE:
                keepShareCallback(msg.getData());
                fragment.shareToWechat(msg.getData().getString("type"), msg.getData().getString("shareInfo"));
                break;
            case MSG_GO_BACK:
                fragment.getWebGoBack();
                break;
            case MSG_COPY_TEXT:
                CommonUtil.copyTOClipboard(activity, (String) msg.obj);
                ToastUtil.showToastShort(activity, "已复制");
                if (Build.VERSION.SDK_INT >= 21) {
                    fragment.webView.loadUrl("javascript:jkyjs.copyCallback(document.title.toString());");
                } else {
                    fragment.webView.loadUrl("javascript:jkyjs.copyCallback(document.title.toString());");
                }
                break;
            case MSG_ALIPAY:
            case MSG_WECHAT_PAY:
                // Both pay numbers make the same call with the whole Bundle and the fragment's
                // uiHandler.
                Result.pay(activity, msg.getData(), fragment.uiHandler);
                break;
        }
    }

    /**
     * optString gives an empty string for a missing key, while shareInfo that is absent or not
     * JSON makes the constructor throw, and both fields are cleared to null.
     */
    private void keepShareCallback(Bundle data) {
        try {
            JSONObject shareInfo = new JSONObject(data.getString("shareInfo"));
            callbackType = shareInfo.optString("callback_type");
            contentType = shareInfo.optString("content_type");
        } catch (Exception e) {
            callbackType = null;
            contentType = null;
        }
    }
}
