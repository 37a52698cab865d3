package com.dorviria.xscan.net.listener;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/*===================================================
 *  The user needs to implement this interface
 *  to perform the request with their own service.
 *===================================================
 */
@Keep
public interface IProxyRegisterNetRequest {

	/**
	 * Implementations send face to their own service and must hand the raw reply JSON back through
	 * netResult.
	 */
	void proxyRequest(String face, @NonNull IProxyRegisterNetResult netResult);

	/**
	 * Receives the unparsed JSON reply of the proxied request.
	 */
	interface IProxyRegisterNetResult {

		void proxyRequestResult(String json);
	}

	/*===================================================
	 *  Callback of the result of registering face data processing
	 *===================================================
	 */
	interface IRegisterResult {


		void registerResult(String guid);
	}
}
