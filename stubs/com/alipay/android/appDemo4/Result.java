// Stand-in for Alipay's demo SDK class com.alipay.android.appDemo4.Result and its pay call
// (the Alipay SDK and app are not served here). The result codes are Alipay's resultStatus
// values; pay() always answers unpaid: RESULT_FAILURE with its reason, sent to the handler that
// shows pay results (msg.what = code, msg.obj = reason), as the pay SDK's answer would arrive.
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class Result {
	public static final int RESULT_OK = 9000;
	public static final int RESULT_CANCEL = 6001;
	public static final int RESULT_FAILURE = 4000;

	/**
	 * Pays the order (tradeNo, subject, body, price, callbackUrl or tradeNo, time as the page
	 * gave them); no pay service is reachable here, so the order stays unpaid.
	 */
	public static void pay(Activity activity, Bundle order, Handler resultHandler) {
		resultHandler.obtainMessage(RESULT_FAILURE, "支付服务不可用，订单" + order.getString("tradeNo") + "未支付")
				.sendToTarget();
	}
}
