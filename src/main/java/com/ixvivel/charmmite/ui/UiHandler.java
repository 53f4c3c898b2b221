package com.ixvivel.charmmite.ui;

import android.os.Handler;
import android.os.Message;

import com.alipay.android.appDemo4.Result;
import com.ixvivel.libs.utils.ToastUtil;

/**
 * The web tab's pay results (what = the pay stand-in's Result code, obj = reason), as
 * APPWebActivity's messageHandler shows them: a toast, then the page goes back to its pay page.
 */
final class UiHandler extends Handler {
    private final WebFragment fragment;

    UiHandler(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // The result can arrive after the view is gone; a null webView drops it without a toast.
        if (fragment.webView == null) {
            return;
        }
        if (msg.what == Result.RESULT_OK) {
            ToastUtil.showToastShort(fragment.getActivity(), "充值成功！");
        } else if (msg.what == Result.RESULT_CANCEL) {
            ToastUtil.showToastShort(fragment.getActivity(), "已取消充值");
        } else if (msg.what == Result.RESULT_FAILURE) {
            ToastUtil.showToastShort(fragment.getActivity(), "充值失败！失败原因：" + msg.obj);
        } else {
            // Unknown codes leave here, so only the three known outcomes make the page go back to
            // its pay page.
            return;
        }
        // 通知网页返回支付页
        fragment.webView.loadUrl("javascript:cmjs.backPayPage('');");
    }
}
