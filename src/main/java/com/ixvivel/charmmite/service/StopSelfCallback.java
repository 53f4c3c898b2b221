package com.ixvivel.charmmite.service;

import android.app.Service;

import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of a service's request: a refusal or a failure needs nothing, and the service stops
 * itself whatever the answer.
 */
class StopSelfCallback implements RequestCallback {
	private final Service owner;

	StopSelfCallback(Service owner) {
		this.owner = owner;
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
		// Every service that uses this callback stops after its one request. Subclasses override
		// only onSuccess, so this stop always stays in place.
		owner.stopSelf();
	}
}
