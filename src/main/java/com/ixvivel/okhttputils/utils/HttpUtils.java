/*
 * Callers build RequestParams and pass them through a customSign method. That method copies them
 * together with the shared common params, a timestamp, the app key and an MD5 signature, and
 * postCustomFixedParams then posts the result. The OkHttp callback reads the answer envelope, and
 * deliver turns it into one of the callback's outcomes on the main thread. The singleton's common
 * params and key pair apply to every later signing, so they are set before the first request.
 */
package com.ixvivel.okhttputils.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signed form POSTs to the backend on one shared OkHttp client; answers come back on the main thread.
 * Envelope: {"code":0,"msg":"","data":...}, code 0 is success.
 */
public class HttpUtils {
	private static HttpUtils instance;
	private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
	private final RequestParams commonParams = new RequestParams();
	private String appKey = "", appSecret = "";

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized HttpUtils getInstance() {
		if (instance == null)
			instance = new HttpUtils();
		return instance;
	}

	/** Parameters every signed request carries from now on. */
	public void addCommonParams(RequestParams params) {
		// Copies the entries; a key added again replaces its earlier value.
		commonParams.getParams().putAll(params.getParams());
	}

	public void setAppkeyandAppsecret(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public static RequestParams customSignRequestParamsMLXC(RequestParams params) {
		return getInstance().sign(params);
	}

	/** Used by the version check; signed the same way as the others. */
	public static RequestParams customSignRequestParamsXHT(RequestParams params) {
		return getInstance().sign(params);
	}

	/** A copy of params with the common params, timestamp (seconds), appkey and sign added. */
	private RequestParams sign(RequestParams params) {
		RequestParams signed = new RequestParams();
		signed.getParams().putAll(commonParams.getParams());
		// Order matters: request params override common ones with the same key, and timestamp and
		// appkey override any the caller put.
		signed.getParams().putAll(params.getParams());
		signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		signed.put("appkey", appKey);
		// The sign key is added after hashing, so it is not part of its own input.
		signed.put("sign", sign(signed.getParams(), appSecret));
		return signed;
	}

	/** Lower-case hex MD5 of the params sorted by key as k=v joined with &, followed by the secret. */
	private static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			// E.g. params b=2 and a=1 with secret k hash the text a=1&b=2k.
			byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + secret).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts the params as given, in insertion order; signing is a separate step the caller takes
	 * first.
	 */
	public static void postCustomFixedParams(String url, RequestParams params, final int tag, final RequestCallback callback) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.getParams().entrySet())
			body.add(e.getKey(), e.getValue());
		client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// No response exists, so deliver routes this to handleNetErr with isAppErr false.
				deliver(callback, tag, call, null, e, null, null, "网络连接失败，请检查网络设置", false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String text = null;
				try {
					// Read before the status check, so onAfter also gets the text of an error
					// page.
					text = response.body().string();
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					JSONObject envelope = JSON.parseObject(text, Feature.OrderedField);
					Object data = envelope.get("data");
					// fastjson's getIntValue reads a missing code as 0, so it counts as success.
					// data may be an object, array, string or absent; e.g. {"a":1} is passed on as
					// the text {"a":1}.
					if (envelope.getIntValue("code") == 0)
						deliver(callback, tag, call, response, null, text,
								data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data), null, false);
					else
						deliver(callback, tag, call, response, null, text, null, envelope.getString("msg"), false);
				} catch (Exception e) {
					// A non-2xx status, an unreadable body or unparseable JSON all end here and
					// are reported as an app error.
					deliver(callback, tag, call, response, e, text, null, "服务器数据异常", true);
				}
			}
		});
	}

	/** On the main thread: onSuccess (data != null), onError (appErr false, no exception) or handleNetErr; then onAfter. */
	private static void deliver(final RequestCallback callback, final int tag, final Call call, final Response response,
			final Exception e, final String text, final String data, final String msg, final boolean appErr) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (data != null)
						callback.onSuccess(data, tag);
					else if (e == null && response != null)
						callback.onError(msg, tag);
					else
						callback.handleNetErr(call, response, e, msg, appErr, tag);
				} finally {
					// In finally, so onAfter runs even if the outcome callback throws.
					callback.onAfter(text, call, response, e, tag);
				}
			}
		});
	}
}
