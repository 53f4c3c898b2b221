package com.ixvivel.charmmite.service;

/**
 * Answer of the client id upload: nothing to keep, the service stops itself.
 */
class ClientIdCallback extends StopSelfCallback {

	/**
	 * Adds no handling of its own; it only ties the stop-on-answer to this service.
	 */
	ClientIdCallback(UpLoadClientidService service) {
		super(service);
	}
}
