package com.ixvivel.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of one request, always on the main thread: onSuccess, onError or handleNetErr, then onAfter.
 */
public interface RequestCallback {
	/** data: the envelope's data as JSON text, the string itself when it is a string, "" when absent. */
	void onSuccess(String data, int tag);

	/** The server refused: the envelope's code was not 0. */
	void onError(String msg, int tag);

	/** Network failure (isAppErr false) or an answer that could not be read (isAppErr true). */
	void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag);

	/** Always last; result is the raw answer text or null. */
	void onAfter(String result, Call call, Response response, Exception e, int tag);
}
