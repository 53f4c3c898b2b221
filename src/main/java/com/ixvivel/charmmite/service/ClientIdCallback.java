package com.ixvivel.charmmite.service;

import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of the client id upload: nothing to keep, the service stops itself.
 */
class ClientIdCallback implements RequestCallback {
	private final UpLoadClientidService service;

	ClientIdCallback(UpLoadClientidService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String data, int tag) {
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
